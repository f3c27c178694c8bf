/*
 * Robolectric tests of paid video calls against the in-process Backend. A call is opened, the
 * session push Backend queued for DEVICE is handed to the app, the permission request is answered,
 * the remote stream is delivered and the main looper's clock is advanced so billing and timers
 * run. The summary dialog, toasts and Backend's call records are then checked for charge, balance,
 * status and end reason. Pushes are consumed as they are taken, and closed(...) tears each screen
 * down before the next call(...). Together these let one test run several calls in a row on the
 * same customer and balance.
 */
package com.valviza.talklive.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.opentok.android.Session;
import com.valviza.talklive.CustomerJobTest;
import com.valviza.talklive.R;
import com.valviza.talklive.util.SessionPreferences;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.Backend;

public class VideoCallJobsTest extends CustomerJobTest {

    /**
     * start(...) takes the pushes queued under this id, so each test stores it as the device id
     * before any call is made.
     */
    private static final String DEVICE = "video-device";

    private static void idle(Duration duration) {
        // idleFor runs every task due within the duration while advancing the clock, so per-minute
        // and timeout timers fire as if that much time had passed.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    // Opens the call screen as MainActivity does and serves the createCall it sends.
    private static ActivityController<VideoCallActivity> call(String host) {
        SessionPreferences session = new SessionPreferences(app());
        Intent intent = new Intent(app(), VideoCallActivity.class).putExtra("user1", host).putExtra("user2", session.getUserId())
                .putExtra("access_token", session.getAccessToken());
        ActivityController<VideoCallActivity> call = Robolectric.buildActivity(VideoCallActivity.class, intent).setup();
        serve();
        return call;
    }

    // The screen finished itself; the host closes it.
    private static void closed(ActivityController<VideoCallActivity> call) {
        assertTrue(call.get().isFinishing());
        // Driving pause, stop and destroy leaves no live call screen behind when the next
        // call(...) builds a new one.
        call.pause().stop().destroy();
    }

    private static void stream(Map<String, String> session) {
        Session.deliverStream(session.get("sessionId"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Hands the session push to the app and answers the permission request, if asked; returns the session push.
    private static Map<String, String> start(Activity call, boolean grant) {
        // takePushes removes the device's list, so a second call in the same test sees only its
        // own push. Precondition: createCall must have queued one, otherwise the list is empty and
        // get(0) throws.
        Map<String, String> session = Backend.takePushes(DEVICE).get(0);
        push(session);
        // Robolectric gives null here when the screen requested no permission.
        ShadowActivity.PermissionsRequest asked = shadowOf(call).getLastRequestedPermission();
        if (asked != null) {
            // A new int[] is all zeros, and PERMISSION_GRANTED is 0, so only the denied case needs
            // filling. Granting on the shadow app as well makes later permission checks pass.
            int[] results = new int[asked.requestedPermissions.length];
            if (grant) shadowOf(app()).grantPermissions(asked.requestedPermissions);
            else Arrays.fill(results, PackageManager.PERMISSION_DENIED);
            call.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return session;
    }

    @Test
    public void videoCallFromHomeIsBilledPerMinuteAndSummedUp() throws Exception {
        signIn();
        buy("P1");
        new SessionPreferences(app()).setDeviceId(DEVICE);
        ActivityController<MainActivity> home = home();
        RecyclerView list = home.get().findViewById(R.id.common_recycler_view);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.video_call_button).performClick();
        assertEquals("Confirm Video Call?", text(android.R.id.message));
        click(DialogInterface.BUTTON_POSITIVE);
        home.pause();
        // Home is paused as it leaves the foreground, and the call screen is built from the exact
        // intent the confirm button sent.
        VideoCallActivity call = Robolectric.buildActivity(VideoCallActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup().get();
        serve();

        Map<String, String> session = start(call, true);
        assertEquals(1, ((FrameLayout) call.findViewById(R.id.publisher_container)).getChildCount());
        stream(session);
        // 61 s is two started minutes in Backend's close: (61 + 59) / 60 = 2, at Rs. 10 each. So
        // the 100 credits held after buying drop to 80.
        idle(Duration.ofSeconds(61));
        serve();
        call.findViewById(R.id.fab_end_call).performClick();
        serve();
        assertEquals("Call duration: 1 min 1 sec. Amount charged: Rs. 20. Balance: 80 credits.", text(android.R.id.message));
        assertEquals("80", new SessionPreferences(app()).getCredits());
        assertEquals("CUSTOMER_DISCONNECTED", Backend.calls.get(session.get("callLogId")).reason);
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(call.isFinishing());
    }

    @Test
    public void videoCallRefusedOrTimedOut() throws Exception {
        signIn();
        new SessionPreferences(app()).setDeviceId(DEVICE);
        ActivityController<VideoCallActivity> call = call("A1");
        // Right after sign-in nothing is bought, so createCall finds fewer credits than the host's
        // minute rate, answers 16 and the recharge dialog is expected.
        assertEquals("Please recharge in order to proceed.", text(R.id.alertTitle));
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(AddCreditsActivity.class.getName(), shadowOf(call.get()).getNextStartedActivity().getComponent().getClassName());
        closed(call);

        buy("P1");
        call = call("A2");
        // A2's listed status is not ONLINE, so createCall answers 21 with the name and lowercased
        // status as message, shown as a toast.
        assertEquals("Arjun is offline right now.", ShadowToast.getTextOfLatestToast());
        closed(call);

        call = call("A1");
        // With the permission denied and no stream delivered, the screen must report a timeout
        // within 40 s and Backend must record TIMEOUT.
        String callLogId = start(call.get(), false).get("callLogId");
        call.pause().resume();   // as the permission dialog does
        idle(Duration.ofSeconds(40));
        serve();
        assertEquals("Video call timed out.", ShadowToast.getTextOfLatestToast());
        assertEquals("TIMEOUT", Backend.calls.get(callLogId).status);
        closed(call);
    }

    @Test
    public void videoCallEndedByHostOrLimit() throws Exception {
        signIn();
        buy("P1");
        new SessionPreferences(app()).setDeviceId(DEVICE);
        ActivityController<VideoCallActivity> call = call("A1");
        Map<String, String> session = start(call.get(), true);
        stream(session);
        idle(Duration.ofSeconds(30));
        serve();
        push(Map.of("type", "CALL_DISCONNECT"));
        serve();
        assertEquals("AGENT_DISCONNECTED", Backend.calls.get(session.get("callLogId")).reason);
        // 30 s is one started minute, since (30 + 59) / 60 = 1 at Rs. 10, which leaves 90 of the
        // 100 credits.
        assertEquals("Call duration: 0 min 30 sec. Amount charged: Rs. 10. Balance: 90 credits.", text(android.R.id.message));
        click(DialogInterface.BUTTON_POSITIVE);
        closed(call);

        call = call("A1");
        session = start(call.get(), true);
        // Backend computes allowedMinutes as credits / price, here 90 / 10 = 9.
        assertEquals("9", session.get("allowedMinutes"));
        stream(session);
        // Letting the allowed 9 minutes pass uses up all 90 credits, and the summary must appear
        // without pressing end call.
        idle(Duration.ofMinutes(9));
        serve();
        assertEquals("Call duration: 8 min 59 sec. Amount charged: Rs. 90. Balance: 0 credits.", text(android.R.id.message));
    }
}
