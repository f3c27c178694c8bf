package com.valviza.talklive.listeners;

public interface ConnectivityListener {
    void onHomeKeyPressed();
    void onRecentAppsPressed();
}
