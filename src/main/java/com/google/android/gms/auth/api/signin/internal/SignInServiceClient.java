/*
 * Connects to the sign-in service and holds the sign-in options used with it. The constructor
 * settles those options once. A null argument yields default options, and scopes requested in the
 * client settings are added on top through a builder copy. The overridden hooks supply the start
 * action, service descriptor, minimum APK version and binder wrapping that the base client uses to
 * connect. getSignInIntent builds its intent from the settled options.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

public final class SignInServiceClient extends GmsClient {
    private final GoogleSignInOptions signInOptions;

    public SignInServiceClient(Context context, Looper looper, ClientSettings settings,
            GoogleSignInOptions googleSignInOptions, GoogleApiClient.ConnectionCallbacks connectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        super(context, looper, 91, settings, connectionCallbacks, connectionFailedListener);
        GoogleSignInOptions resolvedOptions;
        if (googleSignInOptions != null) {
            resolvedOptions = googleSignInOptions;
        } else {
            resolvedOptions = new GoogleSignInOptions.Builder().build();
        }
        // Rebuilds only when scopes were requested; for example, default options plus two
        // requested scopes become a new copy carrying both scopes, while no scopes keeps the
        // original object.
        if (!settings.getAllRequestedScopes().isEmpty()) {
            GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(resolvedOptions);
            for (Scope scope : settings.getAllRequestedScopes()) {
                builder.requestScopes(scope);
            }
            resolvedOptions = builder.build();
        }
        this.signInOptions = resolvedOptions;
    }

    @Override
    public final boolean providesSignIn() {
        return true;
    }

    @Override
    protected final IInterface createServiceInterface(IBinder iBinder) {
        // A null binder gives a null interface instead of a wrapper.
        if (iBinder == null) {
            return null;
        }
        // A binder in the same process returns its local zzu, which is used directly; otherwise a
        // new zzv is built around the raw binder.
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.auth.api.signin.internal.ISignInService");
        if (queryLocalInterface instanceof zzu) {
            return (zzu) queryLocalInterface;
        }
        return new zzv(iBinder);
    }

    @Override
    public final int getMinApkVersion() {
        return 12451000;
    }

    @Override
    protected final String getStartServiceAction() {
        return "com.google.android.gms.auth.api.signin.service.START";
    }

    @Override
    protected final String getServiceDescriptor() {
        return "com.google.android.gms.auth.api.signin.internal.ISignInService";
    }

    public final GoogleSignInOptions getSignInOptions() {
        return this.signInOptions;
    }

    @Override
    public final Intent getSignInIntent() {
        return zzh.zzc(getContext(), this.signInOptions);
    }
}
