package com.valviza.talklive.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valviza.talklive.JobTest;
import com.valviza.talklive.R;
import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;

import stubs.backend.Backend;

/** What the screen job tests share: launching a screen, typing, clicking, reading the screen it opened. */
public abstract class ScreenJobTest extends JobTest {

    /**
     * setup() runs create, start, postCreate, resume and visible, so the screen's views exist and
     * anything it requests while starting has been sent before the caller serves.
     */
    public static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    public static void type(Activity screen, int field, String text) {
        ((TextView) screen.findViewById(field)).setText(text);
    }

    public static void click(Activity screen, int view) {
        screen.findViewById(view).performClick();
    }

    // Picks a drawer item as a tap on it does, then serves what it asked for.
    public static void drawer(MainActivity home, int item) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        serve();
    }

    // Serves what the screen asked for, then counts the rows of its home list.
    public static int rows(Activity screen) {
        // Serving first lets the replies reach the adapter, so the count is of the rows shown
        // after them.
        serve();
        return ((RecyclerView) screen.findViewById(R.id.common_recycler_view)).getAdapter().getItemCount();
    }

    // A row of a list as the user sees it, the list laid out on a phone-sized screen.
    public static View row(Activity screen, int list, int position) {
        RecyclerView view = screen.findViewById(list);
        // A RecyclerView creates no row views until it is measured and laid out, and
        // findViewByPosition gives null without this. Only rows that fit in the 800 px height
        // exist, so a position further down also gives null.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        return view.getLayoutManager().findViewByPosition(position);
    }

    public static String text(Object parent, int view) {
        // Activity, Dialog and View each declare their own findViewById, so the parent is cast to
        // the one it is. An id that is not a TextView fails with ClassCastException.
        TextView text = parent instanceof Activity ? ((Activity) parent).findViewById(view)
                : parent instanceof Dialog ? ((Dialog) parent).findViewById(view) : ((View) parent).findViewById(view);
        return text.getText().toString();
    }

    // The next screen started, which must be of the given class.
    public static Intent opened(Class<? extends Activity> screen) {
        // getNextStartedActivity removes the intent it returns, so each screen started is checked
        // once, in order. With none started, the assertion fails against null instead of throwing.
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(screen.getName(), next == null ? null : next.getComponent().getClassName());
        return next;
    }

    public static String newPhone() {
        // Takes the first number from 7000000000 up that no customer has, so each call yields a
        // fresh account, e.g. "7000000000", then "7000000001" once that one signs up.
        long phone = 7000000000L;
        while (Backend.customers.containsKey(String.valueOf(phone))) phone++;
        return String.valueOf(phone);
    }

    // Signs a new customer up through the backend, the OTP not yet verified; returns the phone (password "pw").
    public static String signedUp() {
        String phone = newPhone();
        send("signUp", "name", "Asha", "phone", phone, "password", "pw", "email", "null");
        return phone;
    }

    // Signs a new customer up and verifies the OTP through the backend; returns the phone (password "pw").
    public static String newCustomer() {
        String phone = signedUp();
        // The backend keeps the OTP on the customer, so it is read from there.
        send("verifyOtpSignup", "phone", phone, "otp", Backend.customers.get(phone).otp);
        return phone;
    }

    // Signs a new customer in on the sign-in screen; returns the intent it opens MainActivity with.
    public static Intent signedIn() {
        String phone = newCustomer();
        SigninActivity signin = launch(SigninActivity.class, new Intent(app(), SigninActivity.class));
        type(signin, R.id.edittext_phone, phone);
        type(signin, R.id.edit_password, "pw");
        click(signin, R.id.button_signin);
        // Serving lets the sign-in reply arrive before the check for which screen opened.
        serve();
        return opened(MainActivity.class);
    }
}
