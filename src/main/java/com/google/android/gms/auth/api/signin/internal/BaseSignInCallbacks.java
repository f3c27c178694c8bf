/*
 * Gives sign-in callbacks a base in which each of the three overridden callback methods throws
 * UnsupportedOperationException, so a subclass must override every callback it expects to receive.
 */
package com.google.android.gms.auth.api.signin.internal;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

public class BaseSignInCallbacks extends zzt {
    @Override
    public void zzc(GoogleSignInAccount googleSignInAccount, Status status) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void zze(Status status) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void zzf(Status status) {
        throw new UnsupportedOperationException();
    }
}
