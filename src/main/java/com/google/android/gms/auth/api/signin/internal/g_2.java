package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;
import android.util.Log;

import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public final class g_2 extends d.l.b.a implements com.google.android.gms.common.api.internal.p {
    private Semaphore o = new Semaphore(0);
    private Set<com.google.android.gms.common.api.f_2> p;

    public g_2(Context context, Set<com.google.android.gms.common.api.f_2> set) {
        super(context);
        this.p = set;
    }

    private final Void E() {
        int i = 0;
        for (com.google.android.gms.common.api.f_2 client : this.p) {
            if (client.m(this)) {
                i++;
            }
        }
        try {
            this.o.tryAcquire(i, 5, TimeUnit.SECONDS);
            return null;
        } catch (InterruptedException e) {
            Log.i("GACSignInLoader", "Unexpected InterruptedException", e);
            Thread.currentThread().interrupt();
            return null;
        }
    }

    @Override
    public final void a() {
        this.o.release();
    }

    @Override
    public final Object B() {
        return E();
    }

    @Override
    protected final void p() {
        this.o.drainPermits();
        i();
    }
}
