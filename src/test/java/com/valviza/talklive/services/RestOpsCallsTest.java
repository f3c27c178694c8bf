/*
 * Checks the call flows of RestOpsService: video call credentials, per-minute billing through
 * addCallMinute, recharge during a call, cut-off when credits run out, audio call setup and
 * closing call logs. Calls need credits, so each test creates a customer and buys package P1
 * before calling. A video session reaches the app as a push that the Backend queues under the
 * device id given in the credentials request.
 */
package com.valviza.talklive.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.valviza.talklive.util.ApiResponseParser;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.backend.Backend;

public class RestOpsCallsTest extends RestOpsTest {

    /**
     * Extras for one addCallMinute report, all as strings: the call log, whether the call has
     * ended, and the seconds elapsed so far.
     */
    private static String[] minute(String callLogId, boolean ended, int seconds) {
        return new String[]{"callLogId", callLogId, "callEnded", String.valueOf(ended), "durationInSeconds", String.valueOf(seconds)};
    }

    @Test
    public void videoCallIsBilledPerMinuteAndExtendedByRecharge() throws Exception {
        Intent user = newCustomer();
        String token = user.getStringExtra("access_token");
        String[] call = {"user1", "A1", "user2", user.getStringExtra("userId"), "access_token", token, "deviceId", "device-3"};
        // Before any purchase the new customer has 0 credits, so the request is refused.
        expect("callInsufficientBal", "getVideoCallCredentials", call);
        buy(user, "P1");
        String callLogId = expect("gotCallLogId", "getVideoCallCredentials", call).getStringExtra("callLogId");
        // A second request while the first call is still open is answered with userBusy and a
        // message.
        assertNotNull(expect("userBusy", "getVideoCallCredentials", call).getStringExtra("msg"));

        // The session comes by push; handed to the app as Firebase would.
        Bundle data = new Bundle();
        // Copies the first push queued for device-3 into a Bundle, because RemoteMessage is built
        // from a Bundle as Firebase delivers it.
        for (Map.Entry<String, String> entry : Backend.takePushes("device-3").get(0).entrySet()) data.putString(entry.getKey(), entry.getValue());
        // Only get() is called, not create(), and onMessageReceived is run directly.
        Robolectric.buildService(MyFirebaseMessagingService.class).get().onMessageReceived(new RemoteMessage(data));
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        Intent session = sent.get(sent.size() - 1);
        assertEquals("com.valviza.talklive-startVideoSession", session.getAction());
        assertEquals(callLogId, session.getStringExtra("callLogId"));
        // One P1 purchase adds 100 credits, as RestOpsPaymentsTest shows, and the session allows
        // 10 minutes.
        assertEquals("10", session.getStringExtra("allowedMinutes"));

        // A mid-call report with credits still left broadcasts nothing.
        assertNull(send("addCallMinute", minute(callLogId, false, 1)));
        buy(user, "P1");
        Intent extended = expect("updatedCallLog", "addCallMinute", minute(callLogId, false, 61));
        // newRecharge is the string "true", while newAllowedMinutes is an int extra. After the
        // second purchase at 61 seconds, 19 minutes are allowed, which fits 20 minutes for 200
        // credits less the minute under way.
        assertEquals("true", extended.getStringExtra("newRecharge"));
        assertEquals(19, extended.getIntExtra("newAllowedMinutes", 0));
        // The expected numbers fit 10 credits a minute: 90 seconds bills two started minutes, so
        // 200 − 20 = 180.
        Intent summary = expect("updatedCallLog", "addCallMinute", minute(callLogId, true, 90));
        assertEquals("false", summary.getStringExtra("newRecharge"));
        assertEquals("180", summary.getStringExtra("credits"));
        // The first fetched call log's getName() is expected to be "20", the same amount the
        // summary implies was billed.
        assertEquals("20", ApiResponseParser.parseCallLogs(expect("callLogsFetched", "fetchCallLogs", "access_token", token,
                "phone", user.getStringExtra("phone")).getStringExtra("callLogs")).get(0).getName());
    }

    @Test
    public void callIsCutWhenCreditsRunOut() throws Exception {
        Intent user = newCustomer();
        buy(user, "P1");
        String callLogId = expect("gotCallLogId", "getVideoCallCredentials", "user1", "G2", "user2", user.getStringExtra("userId"),
                "access_token", user.getStringExtra("access_token"), "deviceId", "device-4").getStringExtra("callLogId");
        // Reports at 1, 61, 121 and 181 seconds (i = 0 to 3) all pass silently on one P1 purchase.
        for (int i = 0; i < 4; i++) assertNull(send("addCallMinute", minute(callLogId, false, 60 * i + 1)));
        // The report at 241 seconds, in the fifth minute, makes the service tell the app to
        // disconnect.
        expect("disconnectCall", "addCallMinute", minute(callLogId, false, 241));
    }

    @Test
    public void audioCallGivesTheNumberToDial() throws Exception {
        Intent user = newCustomer();
        String[] request = {"access_token", user.getStringExtra("access_token"), "phone", user.getStringExtra("phone"), "type", "BuddyChat"};
        // Audio calls are refused without credits too; after a purchase the answer carries a phone
        // number.
        expect("callInsufficientBal", "audioCallInitiate", request);
        buy(user, "P1");
        assertNotNull(expect("audioCallResponse", "audioCallInitiate", request).getStringExtra("phone"));
    }

    @Test
    public void callLogsAreReportedAndClosed() throws Exception {
        Intent user = newCustomer();
        buy(user, "P1");
        String token = user.getStringExtra("access_token"), id = user.getStringExtra("userId");
        String[] call = {"user1", "G1", "user2", id, "access_token", token, "deviceId", "device-5"};

        // addCallLog opens a log for agent G1 without any video session.
        String callLogId = expect("addedCallLog", "addCallLog", "access_token", token, "userId", id, "astrologerId", "G1").getStringExtra("callLogId");
        // logging broadcasts nothing; its effect shows only in the Backend's record of the call.
        assertNull(send("logging", "reason", "CUSTOMER_DISCONNECTED", "callLogId", callLogId));
        assertEquals("CUSTOMER_DISCONNECTED", Backend.calls.get(callLogId).reason);
        Intent updated = expect("updatedCallLog", "updateCallLog", "access_token", token, "callLogId", callLogId);
        assertNotNull(updated.getStringExtra("msg"));
        assertEquals("false", updated.getStringExtra("newRecharge"));

        // Each closed call frees the agent for the next.
        callLogId = expect("gotCallLogId", "getVideoCallCredentials", call).getStringExtra("callLogId");
        // timeout closes the call as TIMEOUT, so the next credentials request for G1 gets a call
        // log rather than userBusy.
        assertNull(send("timeout", "callLogId", callLogId));
        assertEquals("TIMEOUT", Backend.calls.get(callLogId).status);
        callLogId = expect("gotCallLogId", "getVideoCallCredentials", call).getStringExtra("callLogId");
        assertNull(send("calldropped", "callLogId", callLogId));
        assertEquals("DROPPED", Backend.calls.get(callLogId).status);
        // The third call is left open, and endVideoCall closes it by the two user ids.
        expect("gotCallLogId", "getVideoCallCredentials", call);
        assertNotNull(expect("videoCallEnded", "endVideoCall", "access_token", token, "user1", "G1", "user2", id).getStringExtra("msg"));
    }
}
