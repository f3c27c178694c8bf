package com.valviza.talklive;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.messaging.RemoteMessage;
import com.valviza.talklive.services.MyFirebaseMessagingService;
import com.valviza.talklive.ui.activities.MainActivity;
import com.valviza.talklive.util.SessionPreferences;

import java.util.Map;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.Backend;

/** Jobs of a signed-in customer: the sign-in and purchases before the job go through RestOpsService as the screens send them. */
public abstract class CustomerJobTest extends JobTest {

    /**
     * Incremented before use, so the first phone is 9800000001; a fresh phone per sign-up keeps
     * signUp from finding the number already registered.
     */
    private static long phones = 9800000000L;

    /** Signs a new customer up and in, keeps the session as SigninActivity does; returns the phone. */
    protected static String signIn() {
        String phone = String.valueOf(++phones);
        send("signUp", "name", "Asha", "phone", phone, "password", "pw", "email", "asha@example.com");
        // The OTP is read from the backend record, because signIn before verification answers
        // "resendOTP" instead of signing in.
        send("verifyOtpSignup", "phone", phone, "otp", Backend.customers.get(phone).otp);
        Intent user = send("signIn", "phone", phone, "password", "pw");
        // buy and home read the access token and user id from this saved session.
        new SessionPreferences(app()).saveUser(user.getStringExtra("name"), phone, "pw", user.getStringExtra("access_token"),
                user.getStringExtra("userId"), user.getStringExtra("email"), user.getStringExtra("credits"));
        return phone;
    }

    /** Buys a package through a paid Razorpay order. */
    protected static void buy(String packageId) throws Exception {
        SessionPreferences session = new SessionPreferences(app());
        Intent order = send("createRazorpayOrder", "access_token", session.getAccessToken(), "packageId", packageId, "userId", session.getUserId());
        // The Razorpay order id sits inside the order's "json" extra, and result "true" marks the
        // order paid so credits are added.
        send("verifySignatureRazorpay", "access_token", session.getAccessToken(), "paymentId", "pay",
                "orderId", new JSONObject(order.getStringExtra("json")).getString("razorpayOrderId"), "result", "true");
    }

    /** Opens home as its callers do, for entertainment (BuddyChat), and serves its fetches. */
    protected static ActivityController<MainActivity> home() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class)
                .putExtra("selected-service", "entertainment").putExtra("type", "BuddyChat")).setup();
        // Served after setup so the fetches MainActivity starts are answered before the caller
        // checks the screen.
        serve();
        return home;
    }

    protected static AlertDialog dialog() {
        // Throws a ClassCastException if the latest dialog is not an androidx AlertDialog, and
        // returns null if no dialog was shown, so text and click then fail.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static String text(int id) {
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    protected static void click(int button) {
        dialog().getButton(button).performClick();
        // Idle so whatever the click handler posts has run before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands a push's data map to the app as Firebase would. */
    protected static void push(Map<String, String> data) {
        Bundle bundle = new Bundle();
        // Only string values are carried, as in a Firebase data message.
        for (Map.Entry<String, String> entry : data.entrySet()) bundle.putString(entry.getKey(), entry.getValue());
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(bundle));
        // Idle so broadcasts and notifications posted by the service are delivered before the
        // caller looks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
