/*
 * Exercises four sign-in pieces under Robolectric: a parcel round trip through
 * StatusCodeParcelable's creator, scope merging in SignInServiceClient, the blocking wait in
 * GACSignInLoader, and the throwing methods of BaseSignInCallbacks. Each test builds its own
 * objects; only the application context is shared.
 */
package com.google.android.gms.auth.api.signin.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.SignInConnectionListener;
import com.google.android.gms.common.api.internal.zaag;
import com.google.android.gms.common.internal.ClientSettings;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignInInternalsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void parcelReadsBackThroughCreator() {
        Parcel parcel = Parcel.obtain();
        new StatusCodeParcelable(1, 7, new Bundle()).writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data; rewinding lets the creator start
        // reading at the header.
        parcel.setDataPosition(0);
        assertEquals(7, StatusCodeParcelable.CREATOR.createFromParcel(parcel).getStatusCode());
    }

    @Test
    public void clientMergesRequestedScopesIntoOptionsAndIntent() {
        Scope drive = new Scope("https://www.googleapis.com/auth/drive.file");
        // The drive scope goes in through the settings' scope set, and the other arguments are
        // empty or null.
        ClientSettings settings = new ClientSettings(null, Collections.singleton(drive), Collections.emptyMap(), 0,
                null, null, null, null);
        GoogleApiClient.ConnectionCallbacks callbacks = new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle hint) {
            }

            @Override
            public void onConnectionSuspended(int cause) {
            }
        };
        // The options request only email; the drive scope comes from the settings alone.
        SignInServiceClient client = new SignInServiceClient(context, Looper.getMainLooper(), settings,
                new GoogleSignInOptions.Builder().requestEmail().build(), callbacks, result -> { });

        // The client's options must hold both scopes, and the configuration stored in the intent
        // must carry drive too.
        assertTrue(client.getSignInOptions().getScopes().containsAll(Arrays.asList(drive, new Scope("email"))));
        Intent intent = client.getSignInIntent();
        SignInConfiguration config = intent.getBundleExtra("config").getParcelable("config");
        assertTrue(config.zzm().getScopes().contains(drive));
    }

    @Test
    public void loaderReturnsOnceClientsHaveSignedIn() {
        // Counts completed sign-ins. It is atomic because the count is written on another thread
        // and read on the test thread.
        AtomicInteger signedIn = new AtomicInteger();
        GoogleApiClient client = new zaag("test") {
            @Override
            public boolean maybeSignIn(SignInConnectionListener listener) {
                // Returns true at once, then 300 ms later on another thread increments the count
                // and calls onComplete, in that order.
                new Thread(() -> {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        return;
                    }
                    signedIn.incrementAndGet();
                    listener.onComplete();
                }).start();
                return true;
            }
        };
        GoogleApiClient other = new zaag("other") {
            @Override
            public boolean maybeSignIn(SignInConnectionListener listener) {
                // Never calls the listener, so the test finishes within its time bound only if the
                // loader does not wait long on this client.
                return false;
            }
        };
        long start = System.currentTimeMillis();
        new GACSignInLoader(context, new HashSet<>(Arrays.asList(client, other))).loadInBackground();
        // The count is already 1 here only if loadInBackground blocked until onComplete, since the
        // increment happens before that call.
        assertEquals(1, signedIn.get());
        // The 5000 ms bound checks that the wait ends soon after the 300 ms sign-in.
        assertTrue(System.currentTimeMillis() - start < 5000);
    }

    @Test
    public void callbacksThrow() {
        BaseSignInCallbacks callbacks = new BaseSignInCallbacks();
        // Each of the three methods must throw UnsupportedOperationException when given a success
        // status.
        assertThrows(UnsupportedOperationException.class, () -> callbacks.zzc(null, Status.RESULT_SUCCESS));
        assertThrows(UnsupportedOperationException.class, () -> callbacks.zze(Status.RESULT_SUCCESS));
        assertThrows(UnsupportedOperationException.class, () -> callbacks.zzf(Status.RESULT_SUCCESS));
    }
}
