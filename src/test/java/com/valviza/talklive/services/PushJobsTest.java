/*
 * Checks how pushes become broadcasts or notifications, and how a new Firebase token reaches the
 * Backend. The first test posts data maps through the push helper of CustomerJobTest. It then
 * reads either the latest broadcast or the notification posted for the map, along with the screen
 * its tap would open. The second test registers a token, places a video call with send, feeds the
 * push that the Backend queued for that token back in, and checks the session broadcast that
 * results.
 */
package com.valviza.talklive.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.valviza.talklive.CustomerJobTest;
import com.valviza.talklive.ui.activities.AddCreditsActivity;
import com.valviza.talklive.ui.activities.BroadcastListActivity;
import com.valviza.talklive.ui.activities.SigninActivity;
import com.valviza.talklive.ui.activities.SplashScreen;
import com.valviza.talklive.util.SessionPreferences;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.backend.Backend;

public class PushJobsTest extends CustomerJobTest {

    /**
     * Needs at least one recorded broadcast; with none, get(-1) throws.
     */
    private static Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    // Posts a message push; returns what a tap on its notification opens.
    private static Intent tap(String type) {
        Map<String, String> data = Map.of("type", type, "title", "TalkLive", "body", "Hello");
        push(data);
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up with data.hashCode() as its id, so this map must be equal
        // to the one pushed. The pending intent's saved intent is the screen a tap would open.
        return shadowOf(shadowOf(manager).getNotification(data.hashCode()).contentIntent).getSavedIntent();
    }

    @Test
    public void pushesBecomeBroadcastsOrNotifications() {
        push(Map.of("type", "CALL_DISCONNECT"));
        assertEquals("com.valviza.talklive-disconnectCall", lastBroadcast().getAction());
        // A push type the app does not handle is expected to come out as the serverError
        // broadcast.
        push(Map.of("type", "UNKNOWN"));
        assertEquals("com.valviza.talklive-serverError", lastBroadcast().getAction());

        assertEquals(SplashScreen.class.getName(), tap("general").getComponent().getClassName());
        assertEquals(BroadcastListActivity.class.getName(), tap("broadcast").getComponent().getClassName());
        // While first launch is still set, a recharge push opens AddCreditsActivity with type
        // BuddyChat. After setFirstTimeLaunch(false), the same push opens SigninActivity instead.
        Intent recharge = tap("recharge");
        assertEquals(AddCreditsActivity.class.getName(), recharge.getComponent().getClassName());
        assertEquals("BuddyChat", recharge.getStringExtra("type"));
        new SessionPreferences(app()).setFirstTimeLaunch(false);
        assertEquals(SigninActivity.class.getName(), tap("recharge").getComponent().getClassName());
    }

    @Test
    public void newTokenIsRegisteredAndSessionPushesReachIt() throws Exception {
        String phone = signIn();
        buy("P1");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token-1");
        SessionPreferences session = new SessionPreferences(app());
        assertEquals("token-1", session.getDeviceId());
        // Takes the next started service intent and runs it through RegisterFirebaseIdService,
        // after which the Backend's record for the phone holds token-1.
        Robolectric.buildIntentService(RegisterFirebaseIdService.class, shadowOf(app()).getNextStartedService()).create().handleIntent();
        assertEquals("token-1", Backend.customers.get(phone).device);

        // The call uses the stored session's user, access token and device id, so the Backend
        // queues its session push under token-1.
        String callLogId = send("getVideoCallCredentials", "user1", "G1", "user2", session.getUserId(), "access_token", session.getAccessToken(),
                "deviceId", session.getDeviceId()).getStringExtra("callLogId");
        push(Backend.takePushes("token-1").get(0));
        Intent start = lastBroadcast();
        assertEquals("com.valviza.talklive-startVideoSession", start.getAction());
        // The session id is expected to be "session-" followed by the call log id.
        assertEquals("session-" + callLogId, start.getStringExtra("session-id"));
        // Ends the call with a timeout; the broadcast it returns is not checked.
        send("timeout", "callLogId", callLogId);
    }
}
