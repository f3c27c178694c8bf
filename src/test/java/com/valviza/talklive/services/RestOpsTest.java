/*
 * Holds the helpers shared by the RestOps tests. send builds an intent with the app's action
 * prefix and extras, runs it synchronously through a new RestOpsService, and returns the newest
 * broadcast. expect adds a check on that broadcast's action. newCustomer and buy chain these calls
 * into a verified sign-in and a paid order. The Backend address is placed in a system property
 * before any test in a subclass runs, and phone numbers come from a static counter.
 */
package com.valviza.talklive.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.valviza.talklive.util.SessionPreferences;

import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.Backend;

/** Runs RestOpsService on intents like the screens send, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class RestOpsTest {

    /**
     * Static, so it keeps counting across every subclass in one JVM. The first number handed out
     * is 9000000001, and no two customers share a phone.
     */
    private static long phones = 9000000000L;

    @BeforeClass
    public static void pointAtBackend() throws Exception {
        // Stores the value Backend.start() returns in the talklive.backend system property before
        // any test in the class runs.
        System.setProperty("talklive.backend", Backend.start());
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    // Runs one action through the service; returns what it broadcast, or null.
    static Intent send(String action, String... extras) {
        Intent intent = new Intent(app(), RestOpsService.class).setAction("com.valviza.talklive-" + action);
        // Extras come in name/value pairs; an odd count makes extras[i + 1] index past the end and
        // throw.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        int before = shadowOf(app()).getBroadcastIntents().size();
        // onHandleIntent runs on the test thread, so every broadcast the action sends is already
        // recorded when the call returns.
        Robolectric.buildIntentService(RestOpsService.class, intent).create().get().onHandleIntent(intent);
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        // When an action sends several broadcasts, only the last is returned; when it sends none,
        // the result is null.
        return sent.size() > before ? sent.get(sent.size() - 1) : null;
    }

    static Intent expect(String result, String action, String... extras) {
        Intent intent = send(action, extras);
        // A missing broadcast fails the assertion with null as the actual action instead of
        // throwing a NullPointerException.
        assertEquals("com.valviza.talklive-" + result, intent == null ? null : intent.getAction());
        return intent;
    }

    static String newPhone() {
        return String.valueOf(++phones);
    }

    // Signs a new customer up, verifies and signs in as the screens do, and keeps the session like SigninActivity.
    static Intent newCustomer() {
        String phone = newPhone();
        expect("signedUp", "signUp", "name", "Asha", "phone", phone, "password", "pw", "email", "asha@example.com");
        // The OTP is read straight from the Backend's record for the phone.
        expect("otpVerifyResponse", "verifyOtpSignup", "phone", phone, "otp", Backend.customers.get(phone).otp);
        Intent user = expect("signedIn", "signIn", "phone", phone, "password", "pw");
        // The signed-in user is stored in SessionPreferences, so later steps that read the session
        // act as this customer.
        new SessionPreferences(app()).saveUser(user.getStringExtra("name"), phone, "pw", user.getStringExtra("access_token"),
                user.getStringExtra("userId"), user.getStringExtra("email"), user.getStringExtra("credits"));
        return user;
    }

    // Buys a package through a paid Razorpay order.
    static void buy(Intent user, String packageId) throws Exception {
        String token = user.getStringExtra("access_token");
        Intent order = expect("createdOrder", "createRazorpayOrder", "access_token", token, "packageId", packageId, "userId", user.getStringExtra("userId"));
        expect("verifySignatureResponse", "verifySignatureRazorpay", "access_token", token, "paymentId", "pay",
                "orderId", new JSONObject(order.getStringExtra("json")).getString("razorpayOrderId"), "result", "true");
    }
}
