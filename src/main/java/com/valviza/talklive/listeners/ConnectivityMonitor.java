/*
 * Turns two kinds of system broadcasts into ConnectivityListener calls: closed system dialogs
 * whose reason is a home or recent-apps press, and connectivity changes. The two receivers are
 * registered independently. register and unregister handle the dialog receiver, which exists only
 * after setListener. startMonitoring and stopMonitoring handle the network receiver. Both
 * receivers read the listener field when a broadcast arrives, so a later setListener redirects
 * them without re-registering.
 */
package com.valviza.talklive.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

import com.valviza.talklive.util.ConnectivityChecker;

/**
 * Watches system dialog close broadcasts to detect home and recent-apps presses, and network
 * changes while monitoring.
 */
public class ConnectivityMonitor {

    class DialogReceiver extends BroadcastReceiver {
        final String REASON_KEY = "reason";
        final String GLOBAL_ACTIONS_KEY = "globalactions";
        final String RECENT_APPS_KEY = "recentapps";
        final String HOME_KEY = "homekey";

        @Override
        public void onReceive(android.content.Context context, android.content.Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(REASON_KEY);
                if (reason != null) {
                    Log.w("hg", "action:" + action + ",reason:" + reason);
                    if (listener != null){
                        // Only the exact reasons "homekey" and "recentapps" trigger a callback;
                        // any other reason, such as globalactions, is logged and otherwise
                        // ignored.
                        if (reason.equals(HOME_KEY)) {
                            // Home
                            listener.onHomeKeyPressed();
                        } else if (reason.equals(RECENT_APPS_KEY)) {
                            // Recent apps
                            listener.onRecentAppsPressed();
                        }
                    }
                }
            }

        }
    }


    class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The sticky broadcast delivered on registration tells the current state, not a change.
            if (isInitialStickyBroadcast() || listener == null) {
                return;
            }
            // ConnectivityChecker alone picks the callback. Nothing here remembers the previous
            // state, so two broadcasts reporting the same state fire the same callback twice.
            if (ConnectivityChecker.isConnected(context)) {
                listener.onConnected();
            } else {
                listener.onDisconnected();
            }
        }
    }


    private DialogReceiver receiver;
    private final NetworkReceiver networkReceiver = new NetworkReceiver();
    private Context context;
    private IntentFilter filter;
    private ConnectivityListener listener;

    public ConnectivityMonitor(Context context) {
        this.context = context;
        filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    /**
     * Each call builds a fresh DialogReceiver, and unregister later passes whichever receiver is
     * current. So set the listener before register, and don't set it again while registered.
     */
    public void setListener(ConnectivityListener listener){
        this.listener = listener;
        receiver = new DialogReceiver();
    }

    public void register(){
        // Before setListener there is no receiver, so this silently registers nothing.
        if (receiver != null){
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Must follow a matching register, because Android throws IllegalArgumentException when asked
     * to unregister a receiver that is not registered.
     */
    public void unregister(){
        if (receiver != null){
            context.unregisterReceiver(receiver);
        }
    }

    /**
     * Pair each call with one stopMonitoring; stopping without a prior start throws
     * IllegalArgumentException.
     */
    public void startMonitoring(){
        context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void stopMonitoring(){
        context.unregisterReceiver(networkReceiver);
    }
}
