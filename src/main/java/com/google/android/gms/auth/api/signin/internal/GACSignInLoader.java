/*
 * Runs sign-in across a set of API clients on a loader background thread and blocks until they
 * report back. onStartLoading clears leftover permits and forces a load. loadInBackground asks
 * each client to start sign-in and counts those that accept. It then waits up to five seconds for
 * that many onComplete calls, each of which releases one permit.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.internal.SignInConnectionListener;

import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public final class GACSignInLoader extends AsyncTaskLoader implements SignInConnectionListener {
    private Semaphore semaphore = new Semaphore(0);
    private Set<GoogleApiClient> clients;

    public GACSignInLoader(Context context, Set<GoogleApiClient> set) {
        super(context);
        this.clients = set;
    }

    private final Void signInAndWait() {
        int i = 0;
        for (GoogleApiClient client : this.clients) {
            if (client.maybeSignIn(this)) {
                i++;
            }
        }
        try {
            // The boolean from tryAcquire is not checked, so a timeout returns null just as
            // success does; if no client started sign-in, acquiring zero permits succeeds at once.
            this.semaphore.tryAcquire(i, 5, TimeUnit.SECONDS);
            return null;
        } catch (InterruptedException e) {
            Log.i("GACSignInLoader", "Unexpected InterruptedException", e);
            // Restores the interrupt flag so code further up the thread can still see the
            // interruption.
            Thread.currentThread().interrupt();
            return null;
        }
    }

    @Override
    public final void onComplete() {
        this.semaphore.release();
    }

    @Override
    public final Object loadInBackground() {
        return signInAndWait();
    }

    @Override
    protected final void onStartLoading() {
        // Drops permits left from an earlier load so they cannot count toward this one.
        this.semaphore.drainPermits();
        forceLoad();
    }
}
