/*
 * Checks the account actions of RestOpsService: sign-up confirmed by OTP, password reset,
 * blocking, profile and credits, sign-out and forced logout, and Firebase id registration. Each
 * step expects one broadcast action and then reads its extras. Backend.customers is looked up by
 * phone to read the current OTP or to set the blocked flag.
 */
package com.valviza.talklive.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.valviza.talklive.util.SessionPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.backend.Backend;

public class RestOpsAccountsTest extends RestOpsTest {

    @Test
    public void signUpIsVerifiedByOtpBeforeSignIn() {
        String phone = newPhone();
        String[] form = {"name", "Asha", "phone", phone, "password", "pw", "email", "asha@example.com"};
        expect("signedUp", "signUp", form);
        // Signing up again before the OTP is verified answers resendOTP with no access token.
        // Signing in while still unverified also answers resendOTP, but with a token.
        assertNull(expect("resendOTP", "signUp", form).getStringExtra("access_token"));
        assertNotNull(expect("resendOTP", "signIn", "phone", phone, "password", "pw").getStringExtra("access_token"));
        // A wrong OTP must yield false. The default of true means a missing extra also fails the
        // assertion.
        assertFalse(expect("otpVerifyResponse", "verifyOtpSignup", "phone", phone, "otp", "x").getBooleanExtra("otpVerifyResponse", true));
        // The OTP the Backend holds for the phone makes verification true; the default here is
        // false, so a missing extra fails.
        assertTrue(expect("otpVerifyResponse", "verifyOtpSignup", "phone", phone, "otp", Backend.customers.get(phone).otp)
                .getBooleanExtra("otpVerifyResponse", false));
        // Once the account is verified, the same form is refused as already registered.
        expect("userAlreadyRegistered", "signUp", form);
        expect("signInFailed", "signIn", "phone", phone, "password", "wrong");
        Intent user = expect("signedIn", "signIn", "phone", phone, "password", "pw");
        assertEquals("Asha", user.getStringExtra("name"));
        // Credits arrive as a string, and a new account starts at "0".
        assertEquals("0", user.getStringExtra("credits"));
    }

    @Test
    public void forgottenPasswordIsResetByOtp() {
        String phone = newCustomer().getStringExtra("phone");
        expect("otpRequestedResponse", "requestOtp", "phone", phone);
        assertTrue(expect("otpVerifyResponse", "verifyOtp", "phone", phone, "otp", Backend.customers.get(phone).otp, "password", "new")
                .getBooleanExtra("otpVerifyResponse", false));
        expect("signedIn", "signIn", "phone", phone, "password", "new");
    }

    @Test
    public void blockedCustomerGetsTheServerMessage() {
        String phone = newCustomer().getStringExtra("phone");
        Backend.customers.get(phone).blocked = true;
        assertNotNull(expect("userBlocked", "signIn", "phone", phone, "password", "pw").getStringExtra("msg"));
    }

    @Test
    public void profileCreditsAndSessionEnd() {
        Intent user = newCustomer();
        String phone = user.getStringExtra("phone"), id = user.getStringExtra("userId"), token = user.getStringExtra("access_token");
        expect("profileUpdated", "updateProfile", "name", "Asha R", "password", "pw2", "userId", id, "access_token", token, "email", "r@example.com");
        assertEquals("0", expect("gotCredits", "getCredits", "access_token", token, "phone", phone).getStringExtra("credits"));
        // After signOut, the token from sign-in no longer works, so the same getCredits request
        // gets 401.
        expect("signedOut", "signOut", "userId", id, "deviceId", "device-1");
        expect("401", "getCredits", "access_token", token, "phone", phone);

        token = expect("signedIn", "signIn", "phone", phone, "password", "pw2").getStringExtra("access_token");
        // forceLogout broadcasts nothing, yet the fresh token from the new sign-in stops working.
        assertNull(send("forceLogout", "custId", id));
        expect("401", "getCredits", "access_token", token, "phone", phone);
    }

    @Test
    public void firebaseIdIsRegistered() {
        String phone = newCustomer().getStringExtra("phone");
        new SessionPreferences(app()).setDeviceId("device-2");
        // The intent passed is null, so whatever gets registered can only come from
        // SessionPreferences, which newCustomer and setDeviceId filled.
        Robolectric.buildIntentService(RegisterFirebaseIdService.class).create().get().onHandleIntent(null);
        assertEquals("device-2", Backend.customers.get(phone).device);
    }
}
