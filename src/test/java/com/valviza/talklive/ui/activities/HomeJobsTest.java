/*
 * Walks the guest and signed-in home screens through their visible jobs, checked through what the
 * screens show and start. These cover the astrologer and agent lists, profiles and call
 * confirmations, the drawer pages, offline handling and the update check. Screens are built with
 * launch, pending backend requests are answered by serve, and rows are read after the forced
 * layout in ScreenJobTest.row. Tests that need backend data create it with send in the order the
 * backend needs: a signed-in customer first, then an order and its verification, or a call log.
 * Started activities and services come from Robolectric's shadow queues, where each getNext read
 * consumes one entry.
 */
package com.valviza.talklive.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.valviza.talklive.R;
import com.valviza.talklive.fragments.NoInternetFragment;
import com.valviza.talklive.util.SessionPreferences;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class HomeJobsTest extends ScreenJobTest {

    /**
     * Serving after launch answers the requests MainActivity made while starting, so the list and
     * header are filled before a test reads them.
     */
    private static MainActivity home() {
        MainActivity home = launch(MainActivity.class, signedIn());
        serve();
        return home;
    }

    private static String title(MainActivity home) {
        return ((Toolbar) home.findViewById(R.id.toolbar)).getTitle().toString();
    }

    @Test
    public void guestHomeListsAstrologersAndSendsTapsToSignIn() {
        new SessionPreferences(app()).setFirstTimeLaunch(false);
        GuestHomeActivity guest = launch(GuestHomeActivity.class, new Intent(app(), GuestHomeActivity.class));
        // peek leaves the fetch in the queue, so it only inspects the request the guest screen
        // started.
        Intent fetch = shadowOf(app()).peekNextStartedService();
        assertEquals("", fetch.getStringExtra("access_token"));
        assertEquals("BuddyChat", fetch.getStringExtra("type"));
        assertEquals(2, rows(guest));
        View meera = row(guest, R.id.common_recycler_view, 0);
        assertEquals("Meera", text(meera, R.id.textview_name));
        meera.performClick();
        assertEquals("Please sign in first.", ShadowToast.getTextOfLatestToast());
        // Each of the three taps, a row, a row's video call button and the sign-in button, must
        // start SigninActivity, and opened consumes one start per check.
        opened(SigninActivity.class);
        row(guest, R.id.common_recycler_view, 1).findViewById(R.id.video_call_button).performClick();
        opened(SigninActivity.class);
        click(guest, R.id.button_sign_in);
        opened(SigninActivity.class);
    }

    @Test
    public void mainHomeShowsTheUserAndListsAstrologersOrAgents() {
        Intent intent = signedIn();
        MainActivity home = launch(MainActivity.class, intent);
        assertEquals(2, rows(home));
        SessionPreferences session = new SessionPreferences(app());
        assertEquals(session.getPhone(), text(home, R.id.textview_phone));
        assertEquals("Account Balance: 0", text(home, R.id.textview_credits));
        assertEquals("Home", title(home));
        View arjun = row(home, R.id.common_recycler_view, 1);
        // Row 1 is shown with its status overlay, and a video call tap on it only toasts instead
        // of starting a call.
        assertEquals(View.VISIBLE, arjun.findViewById(R.id.status_overlay).getVisibility());
        arjun.findViewById(R.id.video_call_button).performClick();
        assertEquals("Offline right now.", ShadowToast.getTextOfLatestToast());
        // Advancing the main looper clock by five seconds lets the next fetch of astrologers be
        // started, which the service queue then shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("com.valviza.talklive-fetchAstrologers", shadowOf(app()).getNextStartedService().getAction());
    }

    @Test
    public void astrologyHomeListsAgentsAndKeepsTheListWhilePolling() {
        MainActivity astrology = launch(MainActivity.class, signedIn().putExtra("selected-service", "astrology"));
        assertEquals(1, rows(astrology));
        assertEquals("Kavya", text(row(astrology, R.id.common_recycler_view, 0), R.id.textview_agent_name));
        Fragment list = astrology.getFragmentManager().findFragmentById(R.id.fragment_container);
        // After a polling interval the row count is unchanged and the fragment is the same
        // instance, so polling refreshes the data without replacing the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, rows(astrology));
        assertSame(list, astrology.getFragmentManager().findFragmentById(R.id.fragment_container));
    }

    @Test
    public void astrologerProfileShowsTheAstrologerAndConfirmsACall() {
        MainActivity home = home();
        row(home, R.id.common_recycler_view, 1).performClick();
        serve();
        // Row 1's profile offers no video call and only toasts, so the test goes back and opens
        // row 0, whose profile does offer one.
        click(home, R.id.button_videocall);
        assertEquals("Not Available.", ShadowToast.getTextOfLatestToast());
        home.onBackPressed();
        serve();
        row(home, R.id.common_recycler_view, 0).performClick();
        serve();
        assertEquals("Profile", title(home));
        // The per-minute price is read from textview_name, the view this profile screen puts it
        // in.
        assertEquals("Video Call: Rs. 10/min", text(home, R.id.textview_name));
        assertEquals("Lotus Temple", text(home, R.id.textview_temple_name));
        assertEquals("Talks about music and films.", text(home, R.id.textview_bio));
        click(home, R.id.button_videocall);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Confirm Video Call?", text(confirm, android.R.id.message));
        // Confirming starts VideoCallActivity with the astrologer's id A1 as user1 and the
        // signed-in user's id as user2.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        serve();
        Intent call = opened(VideoCallActivity.class);
        assertEquals("A1", call.getStringExtra("user1"));
        assertEquals(new SessionPreferences(app()).getUserId(), call.getStringExtra("user2"));
    }

    @Test
    public void myProfileShowsThePhoneAndPassword() {
        MainActivity home = home();
        drawer(home, R.id.nav_profile);
        assertEquals("My Profile", title(home));
        TextView phone = home.findViewById(R.id.edittext_phone), password = home.findViewById(R.id.edit_password);
        assertEquals(new SessionPreferences(app()).getPhone(), phone.getText().toString());
        assertEquals("pw", password.getText().toString());
        // The assert fails if either field is enabled, so both must be read-only.
        assertFalse(phone.isEnabled() || password.isEnabled());
    }

    @Test
    public void profileUpdateIsStoredAndShown() {
        MainActivity home = home();
        SessionPreferences session = new SessionPreferences(app());
        // The update is sent to the backend directly rather than typed on a screen. The test then
        // checks that home's header and the stored session both take the new name and password.
        send("updateProfile", "name", "Asha Rao", "password", "pw2", "userId", session.getUserId(),
                "access_token", session.getAccessToken(), "email", "asha@example.com");
        assertEquals("Profile updated.", ShadowToast.getTextOfLatestToast());
        assertEquals("Asha Rao", text(home, R.id.textview_phone));
        assertEquals("Asha Rao", session.getName());
        assertEquals("pw2", session.getPassword());
    }

    @Test
    public void supportSendsTheQueryByEmail() {
        MainActivity home = home();
        drawer(home, R.id.nav_help);
        // The name field is prefilled with Asha, the name every test customer signs up with.
        assertEquals("Asha", text(home, R.id.edittext_name));
        type(home, R.id.edittext_comment, "Call dropped.");
        click(home, R.id.fab_send_query);
        Intent email = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("text/plain", email.getType());
        assertEquals("support@mail.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Query by :Asha", email.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body joins the session phone and the typed query with a newline, so it matches only
        // when the phone was stored at sign-in.
        assertEquals("Phone :" + new SessionPreferences(app()).getPhone() + "\nQuery: Call dropped.", email.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aboutHasTappableLinks() {
        MainActivity home = home();
        drawer(home, R.id.nav_about);
        assertEquals("About", title(home));
        assertTrue(((TextView) home.findViewById(R.id.textview_privacy_policy)).getMovementMethod() instanceof LinkMovementMethod);
        assertTrue(((TextView) home.findViewById(R.id.textview_terms_of_use)).getMovementMethod() instanceof LinkMovementMethod);
    }

    // The last broadcast of a result.
    private static Intent result(String action) {
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        // The search runs from the newest broadcast backwards, so a repeated action yields its
        // latest result. If no broadcast matches, the index drops below zero and get throws.
        for (int i = sent.size() - 1; ; i--)
            if (sent.get(i).getAction().equals("com.valviza.talklive-" + action)) return sent.get(i);
    }

    // Buys package P1 (Rs. 99, 100 credits) through a Razorpay order paid as the checkout reports it; returns the order.
    private static String buy() throws Exception {
        SessionPreferences session = new SessionPreferences(app());
        // The backend answers with a createdOrder broadcast whose json extra holds the order id
        // needed to verify the payment.
        send("createRazorpayOrder", "access_token", session.getAccessToken(), "packageId", "P1", "userId", session.getUserId());
        String order = new JSONObject(result("createdOrder").getStringExtra("json")).getString("razorpayOrderId");
        send("verifySignatureRazorpay", "access_token", session.getAccessToken(), "paymentId", "pay", "orderId", order, "result", "true");
        return order;
    }

    @Test
    public void callLogsListTheUsersCalls() throws Exception {
        Intent intent = signedIn();
        // buy reads the session's access token and user id, so the sign-in above has to come
        // first.
        buy();
        SessionPreferences session = new SessionPreferences(app());
        String token = session.getAccessToken();
        send("addCallLog", "access_token", token, "userId", session.getUserId(), "astrologerId", "A1");
        // updateCallLog needs the id the backend broadcast with addedCallLog for the log just
        // added.
        send("updateCallLog", "access_token", token, "callLogId", result("addedCallLog").getStringExtra("callLogId"));
        MainActivity home = launch(MainActivity.class, intent);
        serve();
        drawer(home, R.id.nav_call_logs);
        assertEquals("Call Logs", title(home));
        View log = row(home, R.id.recyclerview_call_logs, 0);
        assertEquals("BuddyChat", text(log, R.id.call_service_type));
        assertEquals("0", text(log, R.id.call_cost));
        // Only one log exists, so findViewByPosition finds no view at position 1 and returns null.
        assertNull(row(home, R.id.recyclerview_call_logs, 1));
    }

    @Test
    public void myTransactionsListsThePayments() throws Exception {
        Intent intent = signedIn();
        String order = buy();
        MainActivity home = launch(MainActivity.class, intent);
        serve();
        // P1 gives 100 credits, so one paid order shows as a balance of 100.
        assertEquals("Account Balance: 100", text(home, R.id.textview_credits));
        drawer(home, R.id.nav_my_transactions);
        // opened consumes the intent the drawer started and checks it targets MyTransactions, and
        // that same intent launches the screen.
        MyTransactions transactions = launch(MyTransactions.class, opened(MyTransactions.class));
        serve();
        View payment = row(transactions, R.id.recyclerview_transactions, 0);
        assertEquals("Rs. 99", text(payment, R.id.textview_amount));
        // The payment row shows the Razorpay order id as its transaction id.
        assertEquals(order, text(payment, R.id.textview_transactionId));
    }

    @Test
    public void offlineScreensShowNoInternet() {
        Intent intent = signedIn();
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online network info is kept so it can be restored later in the same test.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity home = launch(MainActivity.class, intent);
        serve();
        assertEquals("No Internet", title(home));
        assertTrue(home.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof NoInternetFragment);
        // While offline, even a drawer page keeps the No Internet title.
        drawer(home, R.id.nav_about);
        assertEquals("No Internet", title(home));
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // After the network returns, one polling interval is enough for home to reload its two
        // rows and return to the Home title.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(2, rows(home));
        assertEquals("Home", title(home));
        shadowOf(connectivity).setActiveNetworkInfo(null);
        GuestHomeActivity guest = launch(GuestHomeActivity.class, new Intent(app(), GuestHomeActivity.class));
        serve();
        assertTrue(guest.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof NoInternetFragment);
        MyTransactions transactions = launch(MyTransactions.class, new Intent(app(), MyTransactions.class));
        serve();
        // MyTransactions shows an offline image of its own rather than the NoInternetFragment used
        // by the two home screens.
        assertEquals(View.VISIBLE, transactions.findViewById(R.id.img_no_internet).getVisibility());
    }

    @Test
    public void homeChecksForAnAppUpdate() {
        home();
        // Play Core answers the check here with -9: no Play Store on this host, so no update flow starts.
        assertTrue(ShadowLog.getLogsForTag("PlayCore").stream().anyMatch(log -> log.msg.endsWith("AppUpdateService : onError(-9)")));
    }
}
