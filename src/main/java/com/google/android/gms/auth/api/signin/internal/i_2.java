package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;

public final class i_2 extends com.google.android.gms.common.internal.h_2 {
    private final GoogleSignInOptions F;

    public i_2(Context context, Looper looper, com.google.android.gms.common.internal.d_2 settings,
            GoogleSignInOptions googleSignInOptions, com.google.android.gms.common.api.f_2.b connectionCallbacks,
            com.google.android.gms.common.api.f_2.c_2 connectionFailedListener) {
        super(context, looper, 91, settings, connectionCallbacks, connectionFailedListener);
        GoogleSignInOptions resolvedOptions;
        if (googleSignInOptions != null) {
            resolvedOptions = googleSignInOptions;
        } else {
            resolvedOptions = new GoogleSignInOptions.a().a();
        }
        if (!settings.d().isEmpty()) {
            GoogleSignInOptions.a builder = new GoogleSignInOptions.a(resolvedOptions);
            for (Scope scope : settings.d()) {
                builder.d(scope);
            }
            resolvedOptions = builder.a();
        }
        this.F = resolvedOptions;
    }

    @Override
    public final boolean h() {
        return true;
    }

    @Override
    protected final IInterface l(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.auth.api.signin.internal.ISignInService");
        if (queryLocalInterface instanceof s) {
            return (s) queryLocalInterface;
        }
        return new t(iBinder);
    }

    @Override
    public final int o() {
        return 12451000;
    }

    @Override
    protected final String w() {
        return "com.google.android.gms.auth.api.signin.service.START";
    }

    @Override
    protected final String j() {
        return "com.google.android.gms.auth.api.signin.internal.ISignInService";
    }

    public final GoogleSignInOptions t0() {
        return this.F;
    }

    @Override
    public final Intent t() {
        return com.google.android.gms.auth.api.signin.internal.j_2.a(E(), this.F);
    }
}
