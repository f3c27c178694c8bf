/*
 * Checks that ConnectivityChecker reports online under Robolectric's default connected network and
 * offline once the shadow ConnectivityManager has no active network.
 */
package com.valviza.talklive.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityCheckerTest {

    @Test
    public void onlineOnlyWithAConnectedNetwork() {
        Context context = RuntimeEnvironment.getApplication();
        // No setup is needed for this first check, because Robolectric starts with a connected
        // active network.
        assertTrue(ConnectivityChecker.isConnected(context));

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        assertFalse(ConnectivityChecker.isConnected(context));
    }
}
