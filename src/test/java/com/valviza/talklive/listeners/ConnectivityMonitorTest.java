/*
 * Checks that ConnectivityMonitor turns system broadcasts into calls on its ConnectivityListener
 * only between its start and stop calls. Each test records the callbacks as strings in one list,
 * sends broadcasts through the application context, and compares the whole list at the end, so
 * both the order and the count of calls matter. The last broadcast in each test is sent after
 * stopping and must add nothing.
 */
package com.valviza.talklive.listeners;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityMonitorTest {

    /**
     * Callback names in the order they arrived. JUnit builds a new test instance for each test, so
     * every test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();
    private Context context;
    private ConnectivityMonitor monitor;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        monitor = new ConnectivityMonitor(context);
        monitor.setListener(new ConnectivityListener() {
            @Override
            public void onConnected() {
                calls.add("connected");
            }

            @Override
            public void onDisconnected() {
                calls.add("disconnected");
            }

            @Override
            public void onHomeKeyPressed() {
                calls.add("home");
            }

            @Override
            public void onRecentAppsPressed() {
                calls.add("recent");
            }
        });
    }

    /**
     * Idling the main looper hands the broadcast to registered receivers before the next step
     * runs, so each send is fully handled before its assertion.
     */
    private void send(Intent intent) {
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reportsNetworkChangesWhileMonitoring() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so it can be restored later, which makes the second broadcast read as a reconnect
        // after the first read as a loss.
        NetworkInfo connected = manager.getActiveNetworkInfo();
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        monitor.startMonitoring();
        // With no active network, the first broadcast must produce "disconnected".
        shadowOf(manager).setActiveNetworkInfo(null);
        send(change);
        shadowOf(manager).setActiveNetworkInfo(connected);
        send(change);
        // After stopMonitoring, the same change broadcast must leave the list at two entries.
        monitor.stopMonitoring();
        send(change);

        assertEquals(Arrays.asList("disconnected", "connected"), calls);
    }

    @Test
    public void reportsHomeAndRecentAppsWhileRegistered() {
        monitor.register();
        send(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        send(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        // A reason other than homekey or recentapps must produce no callback.
        send(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "globalactions"));
        monitor.unregister();
        send(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));

        assertEquals(Arrays.asList("home", "recent"), calls);
    }
}
