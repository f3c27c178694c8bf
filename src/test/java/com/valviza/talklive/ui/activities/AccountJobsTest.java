/*
 * Walks through the account screens as a user would: splash, sign-in, sign-up, the OTP screens,
 * forgotten password, sign-out and forced logout. Each test launches a screen, types into fields
 * and clicks. It then calls serve, so the RestOpsService intents the screen started are run and
 * their broadcasts reach it. Results are read from field errors, the latest toast, the next
 * started activity or SessionPreferences. Backend.customers is used to read OTPs and to block or
 * unblock a phone during a test.
 */
package com.valviza.talklive.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.valviza.talklive.R;
import com.valviza.talklive.util.SessionPreferences;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.Backend;

public class AccountJobsTest extends ScreenJobTest {

    // Clicks and returns the error the field then shows.
    private static String errorAfter(Activity screen, int button, int field) {
        click(screen, button);
        CharSequence error = ((TextView) screen.findViewById(field)).getError();
        return error == null ? null : error.toString();
    }

    private static SigninActivity signin() {
        // Launched with a plain intent, as if the screen were opened directly.
        return launch(SigninActivity.class, new Intent(app(), SigninActivity.class));
    }

    @Test
    public void launchOpensSignInOrGuestHome() throws Exception {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // The launcher intent is passed so the splash screen starts as it would from the home
        // screen.
        ImageView splash = launch(SplashScreen.class, launcher).findViewById(R.id.image_splash);
        // Polls at most 100 times, each time with 10 ms of real time and 10 ms of looper time,
        // which is about one second in all.
        for (int i = 0; i < 100 && splash.getDrawable() == null; i++) {   // Picasso decodes splash_bg on its own threads
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertNotNull(splash.getDrawable());
        // Nothing opens until 3 seconds of looper time have passed; with first launch still set,
        // the splash then opens sign-in.
        assertNull(shadowOf(app()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        opened(SigninActivity.class);

        // Once first launch is cleared, the same splash leads to GuestHomeActivity instead.
        new SessionPreferences(app()).setFirstTimeLaunch(false);
        launch(SplashScreen.class, launcher);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        opened(GuestHomeActivity.class);
    }

    @Test
    public void signInChecksItsFields() {
        SigninActivity signin = signin();
        // Checks run in order: empty phone, then empty password, then phone format. "98765" is
        // rejected as invalid, while "9876543210" passes in the sign-up test.
        assertEquals("Please enter the phone number.", errorAfter(signin, R.id.button_signin, R.id.edittext_phone));
        type(signin, R.id.edittext_phone, "98765");
        assertEquals("Please enter password.", errorAfter(signin, R.id.button_signin, R.id.edit_password));
        type(signin, R.id.edit_password, "pw");
        assertEquals("Invalid phone number.", errorAfter(signin, R.id.button_signin, R.id.edittext_phone));
        // Failed checks start no service, so nothing reaches the Backend.
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void signInOpensHomeOrSaysWhy() {
        // signedUp gives a phone that has signed up but has not yet verified its OTP.
        String phone = signedUp();
        SigninActivity signin = signin();
        click(signin, R.id.forgot_password);
        opened(ForgotPasswordActivity.class);
        type(signin, R.id.edittext_phone, phone);
        type(signin, R.id.edit_password, "wrong");
        click(signin, R.id.button_signin);
        serve();
        // A wrong password shows the toast, and the next step still finds the OTP screen as the
        // first opened activity.
        assertEquals("Incorrect Phone/Password.", ShadowToast.getTextOfLatestToast());

        type(signin, R.id.edit_password, "pw");
        // An unverified account signing in is sent to the OTP screen with fromLogin set, its phone
        // and an access token.
        click(signin, R.id.button_signin);
        serve();
        Intent otp = opened(SignupOtpActivity.class);
        assertTrue(otp.getBooleanExtra("fromLogin", false));
        assertEquals(phone, otp.getStringExtra("phone"));
        assertNotNull(otp.getStringExtra("access_token"));

        // The OTP is verified through the service directly, skipping the OTP screen.
        send("verifyOtpSignup", "phone", phone, "otp", Backend.customers.get(phone).otp);
        // Blocking the phone on the Backend makes the next sign-in show the blocked toast.
        Backend.customers.get(phone).blocked = true;
        click(signin, R.id.button_signin);
        serve();
        assertEquals("Your account has been blocked. Please contact support.", ShadowToast.getTextOfLatestToast());

        Backend.customers.get(phone).blocked = false;
        click(signin, R.id.button_signin);
        serve();
        Intent home = opened(MainActivity.class);
        // Home opens on the entertainment service with type BuddyChat, and first launch stays set.
        assertEquals("entertainment", home.getStringExtra("selected-service"));
        assertEquals("BuddyChat", home.getStringExtra("type"));
        SessionPreferences session = new SessionPreferences(app());
        assertEquals(phone, session.getPhone());
        assertNotEquals("default", session.getAccessToken());
        assertTrue(session.isFirstTimeLaunch());
        // With a stored session, opening sign-in goes straight on to home.
        signin();
        opened(MainActivity.class);
    }

    @Test
    public void signUpChecksItsFields() {
        SignupActivity signup = launch(SignupActivity.class, new Intent(app(), SignupActivity.class));
        int verify = R.id.button_verify;
        assertEquals("Please enter the phone number.", errorAfter(signup, verify, R.id.edittext_phone));
        type(signup, R.id.edittext_phone, "98765");
        assertEquals("Please enter password.", errorAfter(signup, verify, R.id.edit_password));
        type(signup, R.id.edit_password, "pw");
        assertEquals("Invalid phone number.", errorAfter(signup, verify, R.id.edittext_phone));
        // A ten-digit number passes the phone check, so the name check comes next.
        type(signup, R.id.edittext_phone, "9876543210");
        assertEquals("Please enter name.", errorAfter(signup, verify, R.id.edit_name));
        type(signup, R.id.edit_name, "Ravi");
        type(signup, R.id.edit_email, "ravi@");
        assertEquals("Please enter correct email.", errorAfter(signup, verify, R.id.edit_email));
        // A blank email passes the email check, and the unticked terms box then stops sign-up with
        // a toast.
        type(signup, R.id.edit_email, " ");
        click(signup, verify);
        assertEquals("Please accept Terms of Use & Privacy Policy", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void signUpFromSignInOpensTheOtpScreen() {
        String phone = newPhone();
        click(signin(), R.id.sign_up);
        // The screen is launched with the intent that sign-in started, so it gets whatever sign-in
        // put into it.
        SignupActivity signup = launch(SignupActivity.class, opened(SignupActivity.class));
        type(signup, R.id.edittext_phone, phone);
        type(signup, R.id.edit_password, "pw");
        type(signup, R.id.edit_name, "Ravi");
        type(signup, R.id.edit_email, "ravi@example.com");
        click(signup, R.id.checkBox);
        click(signup, R.id.button_verify);
        serve();
        assertEquals(phone, opened(SignupOtpActivity.class).getStringExtra("phone"));
        assertNotNull(Backend.customers.get(phone).otp);

        // While the OTP is still unverified, a second verify opens the OTP screen again.
        click(signup, R.id.button_verify);
        serve();
        opened(SignupOtpActivity.class);
        send("verifyOtpSignup", "phone", phone, "otp", Backend.customers.get(phone).otp);
        // After verification, the same form is refused with the already-registered toast.
        click(signup, R.id.button_verify);
        serve();
        assertEquals("User already registered. Press back to sign in.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signUpOtpVerifiesAndOpensHome() {
        String phone = signedUp();
        SignupOtpActivity otp = launch(SignupOtpActivity.class, new Intent(app(), SignupOtpActivity.class).putExtra("phone", phone));
        // An empty OTP fails with a field error; "x" reaches the Backend and fails with a toast.
        assertEquals("Please enter the OTP.", errorAfter(otp, R.id.button_verify, R.id.edittext_phone));
        type(otp, R.id.edittext_phone, "x");
        click(otp, R.id.button_verify);
        serve();
        assertEquals("Wrong OTP.", ShadowToast.getTextOfLatestToast());
        // Clearing the stored OTP shows that the resend button sets a new one on the Backend,
        // which is then typed in.
        Backend.customers.get(phone).otp = null;
        click(otp, R.id.button_otp_resend);
        serve();
        type(otp, R.id.edittext_phone, Backend.customers.get(phone).otp);
        click(otp, R.id.button_verify);
        serve();
        assertEquals("OTP Verified.", ShadowToast.getTextOfLatestToast());
        assertEquals(phone, new SessionPreferences(app()).getPhone());

        // The verified user is sent home, and rows is expected to return 2 for the launched home
        // screen.
        assertEquals(2, rows(launch(MainActivity.class, opened(MainActivity.class))));
    }

    @Test
    public void forgotPasswordOpensTheOtpScreen() {
        // Here newCustomer returns the phone of a customer who is fully signed up.
        String phone = newCustomer();
        click(signin(), R.id.forgot_password);
        ForgotPasswordActivity forgot = launch(ForgotPasswordActivity.class, opened(ForgotPasswordActivity.class));
        assertEquals("Please enter your mobile number.", errorAfter(forgot, R.id.button_verify, R.id.edittext_phone));
        type(forgot, R.id.edittext_phone, phone);
        // A known phone opens OtpActivity with that phone and leaves a fresh OTP on the Backend.
        click(forgot, R.id.button_verify);
        serve();
        assertEquals(phone, opened(OtpActivity.class).getStringExtra("phone"));
        assertNotNull(Backend.customers.get(phone).otp);

        // A phone the Backend has never seen gets the generic error toast instead of an OTP
        // screen.
        type(forgot, R.id.edittext_phone, newPhone());
        click(forgot, R.id.button_verify);
        serve();
        assertEquals("Something went wrong.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newPasswordChecksItsFields() {
        OtpActivity otp = launch(OtpActivity.class, new Intent(app(), OtpActivity.class).putExtra("phone", "9876543210"));
        int verify = R.id.button_verify;
        // Checks run in order: password, re-entry, OTP, then match. "neW" differs from "new" only
        // in case, and the mismatch is reported only once all fields are filled.
        assertEquals("Please enter the password.", errorAfter(otp, verify, R.id.edittext_password));
        type(otp, R.id.edittext_password, "new");
        assertEquals("Please re-enter the password.", errorAfter(otp, verify, R.id.edittext_reenter_password));
        type(otp, R.id.edittext_reenter_password, "neW");
        assertEquals("Please enter the OTP.", errorAfter(otp, verify, R.id.edittext_phone));
        type(otp, R.id.edittext_phone, "1234");
        assertEquals("Password mismatch.", errorAfter(otp, verify, R.id.edittext_reenter_password));
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void newPasswordIsSetByOtpAndSignsIn() {
        String phone = newCustomer();
        OtpActivity otp = launch(OtpActivity.class, new Intent(app(), OtpActivity.class).putExtra("phone", phone));
        // Resend stores a fresh OTP on the Backend before the wrong and then the right attempt.
        click(otp, R.id.button_resend_otp);
        serve();
        type(otp, R.id.edittext_password, "new");
        type(otp, R.id.edittext_reenter_password, "new");
        type(otp, R.id.edittext_phone, "x");
        click(otp, R.id.button_verify);
        serve();
        assertEquals("Wrong OTP.", ShadowToast.getTextOfLatestToast());
        type(otp, R.id.edittext_phone, Backend.customers.get(phone).otp);
        click(otp, R.id.button_verify);
        serve();
        assertEquals("OTP Verified.", ShadowToast.getTextOfLatestToast());

        // After the reset the screen opens sign-in, where the new password leads to home.
        SigninActivity signin = launch(SigninActivity.class, opened(SigninActivity.class));
        type(signin, R.id.edittext_phone, phone);
        type(signin, R.id.edit_password, "new");
        click(signin, R.id.button_signin);
        serve();
        opened(MainActivity.class);
    }

    @Test
    public void signOutResetsTheSession() {
        // signedIn's intent launches home, and serve runs whatever home started on launch.
        MainActivity home = launch(MainActivity.class, signedIn());
        serve();
        drawer(home, R.id.nav_signout);
        opened(SigninActivity.class);
        // Signing out from the drawer finishes home, resets the phone and token to "default", and
        // leaves first launch cleared.
        assertTrue(home.isFinishing());
        SessionPreferences session = new SessionPreferences(app());
        assertEquals("default", session.getPhone());
        assertEquals("default", session.getAccessToken());
        assertFalse(session.isFirstTimeLaunch());
        // With no session left, sign-in no longer redirects anywhere.
        signin();
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void sessionEndSendsHomeAndCallToSignIn() {
        signedIn();
        SessionPreferences session = new SessionPreferences(app());
        String phone = session.getPhone();
        // forceLogout ends the session on the Backend, while SessionPreferences still holds the
        // old token.
        send("forceLogout", "custId", session.getUserId());
        VideoCallActivity call = launch(VideoCallActivity.class, new Intent(app(), VideoCallActivity.class)
                .putExtra("user1", "A1").putExtra("user2", session.getUserId()).putExtra("access_token", session.getAccessToken()));
        // Serving the call screen's requests finishes it and leaves sign-in as the next opened
        // screen.
        serve();
        assertTrue(call.isFinishing());
        launch(SigninActivity.class, opened(SigninActivity.class));   // the stored session still stands: on to home
        MainActivity home = launch(MainActivity.class, opened(MainActivity.class));
        // Home's requests now fail, so serving them finishes home and opens sign-in.
        serve();
        assertTrue(home.isFinishing());
        Intent next = opened(SigninActivity.class);
        while (shadowOf(app()).peekNextStartedActivity() != null) opened(SigninActivity.class);   // one for each 401 the home got
        SigninActivity signin = launch(SigninActivity.class, next);
        // Launching sign-in from the first of those intents opens nothing further, and the stored
        // phone has changed.
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertNotEquals(phone, session.getPhone());
        // Signing in again with the original password restores a session and opens home.
        type(signin, R.id.edittext_phone, phone);
        type(signin, R.id.edit_password, "pw");
        click(signin, R.id.button_signin);
        serve();
        opened(MainActivity.class);
    }
}
