/*
 * Bound service that hands every client the same static, method-less Binder, so binding only holds
 * a connection open.
 */
package com.valviza.talklive.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class KeepAliveService extends Service {

    private final static Binder binder = new Binder();

    @Override
    public IBinder onBind(Intent intent) {
        return KeepAliveService.binder;
    }
}
