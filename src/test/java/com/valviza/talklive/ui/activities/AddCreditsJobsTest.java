/*
 * Drives the add-credits path on a Robolectric main looper. The drawer item opens a chooser of
 * payment rows, and the chosen row starts AddCreditsActivity. The first package is bought, and the
 * package screen finishes back to home, where the toast and the balance are checked. Each test
 * runs two checkouts: the first is unpaid, and the second follows the checkout stub's payNext, so
 * credits should appear only after the second. The helpers share one home controller and are
 * called in the order packages, buyFirst, backHome, because each one expects the screen state the
 * previous one leaves.
 */
package com.valviza.talklive.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.paytm.pgsdk.TransactionManager;
import com.razorpay.Checkout;
import com.valviza.talklive.CustomerJobTest;
import com.valviza.talklive.R;
import com.valviza.talklive.util.SessionPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class AddCreditsJobsTest extends CustomerJobTest {

    /**
     * findViewHolderForAdapterPosition yields null for a row with no laid-out holder, so callers
     * use it only on rows the list has already bound.
     */
    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position);
    }

    private static ActivityController<MainActivity> drawer(ActivityController<MainActivity> home, int item) {
        ((NavigationView) home.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // Idling the main looper runs what the menu item posted, such as the chooser dialog,
        // before the caller looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        // Returning the same controller lets a caller chain a lifecycle step, as the transactions
        // check does with pause.
        return home;
    }

    // Picks a payment row in the drawer's chooser; home pauses for the package list, which is served.
    private static ActivityController<AddCreditsActivity> packages(ActivityController<MainActivity> home, int paymentRow) {
        drawer(home, R.id.nav_add_credits);
        ListView choices = dialog().getListView();
        assertTrue(choices.isShown());
        shadowOf(choices).performItemClick(paymentRow);
        shadowOf(Looper.getMainLooper()).idle();
        home.pause();
        ActivityController<AddCreditsActivity> packages = Robolectric.buildActivity(AddCreditsActivity.class,
                shadowOf(home.get()).getNextStartedActivity()).setup();
        serve();
        return packages;
    }

    // Taps the first package and lets the checkout answer.
    private static void buyFirst(ActivityController<AddCreditsActivity> packages) {
        RecyclerView list = packages.get().findViewById(R.id.recyclerview);
        // Checking the label first makes sure the click below buys a known package, the one that
        // later shows as 200 credits.
        assertEquals("Chat Pack", ((TextView) row(list, 0).itemView.findViewById(R.id.textview_package)).getText().toString());
        row(list, 0).itemView.performClick();
        serve();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The package screen finished itself after the checkout; home comes back and the verification is served.
    private static void backHome(ActivityController<AddCreditsActivity> packages, ActivityController<MainActivity> home) {
        // Finishing shows the checkout result was handled. The controller is still walked through
        // pause, stop and destroy so that home resumes as it would on a device.
        assertTrue(packages.get().isFinishing());
        packages.pause().stop().destroy();
        home.resume();
        serve();
    }

    private static String balance(ActivityController<MainActivity> home) {
        return ((TextView) home.get().findViewById(R.id.textview_credits)).getText().toString();
    }

    @Test
    public void razorpayCheckoutAddsCreditsOnlyWhenPaid() {
        signIn();
        ActivityController<MainActivity> home = home();
        ActivityController<AddCreditsActivity> packages = packages(home, 0);
        buyFirst(packages);
        backHome(packages, home);
        // The first checkout was not paid, so the toast reports failure and the balance stays at
        // zero.
        assertEquals("Payment failed.", ShadowToast.getTextOfLatestToast());
        assertEquals("Account Balance: 0", balance(home));

        // payNext makes the checkout stub report the next payment as paid, which is why the second
        // purchase, made through chooser row 1, adds 200 credits.
        Checkout.payNext();
        packages = packages(home, 1);
        buyFirst(packages);
        backHome(packages, home);
        assertEquals("200 credits added.", ShadowToast.getTextOfLatestToast());
        assertEquals("Account Balance: 200", balance(home));
        // A fresh SessionPreferences reads the stored value, so this checks that the credits are
        // persisted and not only displayed.
        assertEquals("200", new SessionPreferences(app()).getCredits());

        drawer(home, R.id.nav_my_transactions).pause();
        MyTransactions transactions = Robolectric.buildActivity(MyTransactions.class, shadowOf(home.get()).getNextStartedActivity()).setup().get();
        serve();
        RecyclerView list = transactions.findViewById(R.id.recyclerview_transactions);
        // Two entries are listed after the two checkouts, and row 1 carries the amount Rs. 199.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Rs. 199", ((TextView) row(list, 1).itemView.findViewById(R.id.textview_amount)).getText().toString());
    }

    @Test
    public void paytmCheckoutAddsCreditsOnlyWhenPaid() {
        signIn();
        ActivityController<MainActivity> home = home();
        ActivityController<AddCreditsActivity> packages = packages(home, 2);
        buyFirst(packages);
        // After a Paytm cancel, the package screen stays open and only toasts the callback name.
        // That is why the second buy reuses the same controller and backHome runs only after the
        // paid attempt.
        assertEquals("onTransactionCancel", ShadowToast.getTextOfLatestToast());

        TransactionManager.payNext();
        buyFirst(packages);
        backHome(packages, home);
        assertEquals("200 credits added.", ShadowToast.getTextOfLatestToast());
        assertEquals("Account Balance: 200", balance(home));
    }
}
