/*
 * Robolectric tests that drive the broadcast, service-choice and sub-service screens as a user
 * would, then check the toasts, dialogs, titles, stored preference and started intents that
 * result. Each following screen is launched with the intent that opened(...) returns for it, so
 * extras pass between screens as they do on a device. In serviceChoiceOpensHomeOrBroadcasts one
 * step stores the service choice and a later launch reads it back, so those steps must stay in
 * order.
 */
package com.valviza.talklive.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.valviza.talklive.R;
import com.valviza.talklive.util.SessionPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ServiceChoiceJobsTest extends ScreenJobTest {

    @Test
    public void broadcastsListedFromHomeAndTheLiveOneOpens() {
        MainActivity home = launch(MainActivity.class, signedIn());
        serve();
        click(home, R.id.button_broadcast);
        BroadcastListActivity list = launch(BroadcastListActivity.class, opened(BroadcastListActivity.class));
        serve();
        // Row 0 must be the live broadcast and row 1 a scheduled one; every check below depends on
        // that order.
        View live = row(list, R.id.recyclerview, 0), later = row(list, R.id.recyclerview, 1);
        assertEquals("Evening Aarti", text(live, R.id.textview_broadcast));
        assertEquals(View.VISIBLE, live.findViewById(R.id.live_indicator).getVisibility());
        // Tapping the scheduled row gives the schedule toast instead of opening a player.
        later.performClick();
        assertEquals("We'll be Live on the specified schedule.", ShadowToast.getTextOfLatestToast());
        live.performClick();
        // The player is built from the intent the live row started, and setup() takes it through
        // create, start and resume.
        ActivityController<BroadcastWebViewActivity> watch = Robolectric.buildActivity(BroadcastWebViewActivity.class,
                opened(BroadcastWebViewActivity.class)).setup();
        serve();
        assertEquals("Evening Aarti", ((Toolbar) watch.get().findViewById(R.id.toolbar)).getTitle());
        watch.pause().resume();   // as the notification shade does
        serve();
        // The pause/resume round trip must leave the player open and showing the same broadcast
        // title.
        assertFalse(watch.get().isFinishing());
        assertEquals("Evening Aarti", ((Toolbar) watch.get().findViewById(R.id.toolbar)).getTitle());
    }

    @Test
    public void serviceChoiceOpensHomeOrBroadcasts() {
        SelectServiceActivity choice = launch(SelectServiceActivity.class, new Intent(app(), SelectServiceActivity.class));
        click(choice, R.id.cl_broadcast);
        // The returned intent is not inspected; this step only requires that the broadcast list
        // was started.
        opened(BroadcastListActivity.class);
        click(choice, R.id.cl_ent);
        // Choosing entertainment both passes the service as an extra and stores preferred service
        // 1, which the launch on the next lines depends on.
        assertEquals("entertainment", opened(MainActivity.class).getStringExtra("selected-service"));
        assertEquals(1, new SessionPreferences(app()).getPreferredService());
        // With a choice already stored, a fresh launch without extras must forward straight to
        // home with type BuddyChat.
        launch(SelectServiceActivity.class, new Intent(app(), SelectServiceActivity.class));
        assertEquals("BuddyChat", opened(MainActivity.class).getStringExtra("type"));
    }

    @Test
    public void subServiceChoiceOpensHomeWithTheType() {
        SelectSubServiceActivity choice = launch(SelectSubServiceActivity.class,
                new Intent(app(), SelectSubServiceActivity.class).putExtra("selected-service", "entertainment"));
        // Under entertainment, row 0 is expected to be TALK LOVE.
        View talkLove = row(choice, R.id.recyclerview_subservice, 0);
        assertEquals("TALK LOVE", text(talkLove, R.id.textview_subservice));
        // The menu item reopens the service choice and flags that it came from home.
        shadowOf(choice).clickMenuItem(R.id.menu_sel_service);
        assertTrue(opened(SelectServiceActivity.class).getBooleanExtra("fromMainActivity", false));
        talkLove.performClick();
        Intent home = opened(MainActivity.class);
        assertEquals("entertainment", home.getStringExtra("selected-service"));
        assertEquals("BuddyChat", home.getStringExtra("type"));
        // Back shows an exit confirmation; only after its positive button and serve() is the
        // screen finishing.
        choice.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        serve();
        assertTrue(choice.isFinishing());
    }
}
