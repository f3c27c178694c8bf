/*
 * Tracks screen state in a static flag shared across the process.
 */
package com.valviza.talklive.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Remembers whether the screen was last turned off or on.
 */
public class ScreenReceiver extends BroadcastReceiver {

    /**
     * Starts false, so it reads as on until the first SCREEN_OFF arrives. Other actions leave it
     * unchanged.
     */
    public static boolean screenOff;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            screenOff = true;
        } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            screenOff = false;
        }
    }
}
