/*
 * Checks that ScreenReceiver sets its static screenOff flag on a screen-off broadcast and clears
 * it on screen-on. onReceive is called directly, without registering the receiver.
 */
package com.valviza.talklive.listeners;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreenReceiverTest {

    @Test
    public void flagFollowsScreenOffAndOn() {
        Context context = RuntimeEnvironment.getApplication();
        ScreenReceiver receiver = new ScreenReceiver();

        receiver.onReceive(context, new Intent(Intent.ACTION_SCREEN_OFF));
        // The flag is static, so its value carries over to later code in the same process.
        assertTrue(ScreenReceiver.screenOff);
        receiver.onReceive(context, new Intent(Intent.ACTION_SCREEN_ON));
        assertFalse(ScreenReceiver.screenOff);
    }
}
