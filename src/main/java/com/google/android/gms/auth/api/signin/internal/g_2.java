package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;
import android.util.Log;

import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public final class g_2 extends androidx.loader.content.AsyncTaskLoader implements com.google.android.gms.common.api.internal.SignInConnectionListener {
    private Semaphore o = new Semaphore(0);
    private Set<com.google.android.gms.common.api.GoogleApiClient> p;

    public g_2(Context context, Set<com.google.android.gms.common.api.GoogleApiClient> set) {
        super(context);
        this.p = set;
    }

    private final Void E() {
        int i = 0;
        for (com.google.android.gms.common.api.GoogleApiClient client : this.p) {
            if (client.maybeSignIn(this)) {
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
    public final void onComplete() {
        this.o.release();
    }

    @Override
    public final Object loadInBackground() {
        return E();
    }

    @Override
    protected final void onStartLoading() {
        this.o.drainPermits();
        forceLoad();
    }
}
