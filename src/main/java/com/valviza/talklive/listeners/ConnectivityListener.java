/*
 * Receives network up and down events; home and recent-apps callbacks default to no-ops.
 */
package com.valviza.talklive.listeners;

public interface ConnectivityListener {
    void onConnected();
    void onDisconnected();
    default void onHomeKeyPressed() {}
    default void onRecentAppsPressed() {}
}
