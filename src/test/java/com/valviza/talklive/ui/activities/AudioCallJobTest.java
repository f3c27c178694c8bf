/*
 * Checks that a customer with no credits is sent from the audio call confirmation to recharging,
 * and that after buying a package the same button ends in a dial intent.
 */
package com.valviza.talklive.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.valviza.talklive.CustomerJobTest;
import com.valviza.talklive.R;

import org.junit.Test;

public class AudioCallJobTest extends CustomerJobTest {

    @Test
    public void audioCallAsksToRechargeThenDialsTheNumberGiven() throws Exception {
        signIn();
        MainActivity home = home().get();
        View audioCall = home.findViewById(R.id.button_audiocall);
        audioCall.performClick();
        serve();
        assertEquals("Confirm Audio Call at Rs. 12/min?", text(android.R.id.message));
        click(DialogInterface.BUTTON_POSITIVE);
        serve();
        assertEquals("Please recharge in order to proceed.", text(android.R.id.message));
        click(DialogInterface.BUTTON_POSITIVE);
        // This read consumes the AddCreditsActivity intent, so the read at the dial step sees only
        // what the second call attempt started.
        assertEquals(AddCreditsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        buy("P1");
        audioCall.performClick();
        serve();
        // With credits bought there is no recharge prompt, so a single positive tap on the
        // confirmation leads straight to the dial.
        click(DialogInterface.BUTTON_POSITIVE);
        serve();
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+911100000000", dial.getDataString());
    }
}
