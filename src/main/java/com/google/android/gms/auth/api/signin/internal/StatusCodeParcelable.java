/*
 * Carries a status code, a version code and an optional Bundle across a Parcel in the safe-parcel
 * layout. writeToParcel writes fields 1 to 3 inside an object header. StatusCodeParcelableCreator,
 * reached through CREATOR, reads them back by the same ids, so the ids on both sides must stay in
 * step.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class StatusCodeParcelable extends AbstractSafeParcelable {
    public static final Parcelable.Creator<StatusCodeParcelable> CREATOR = new StatusCodeParcelableCreator();
    private Bundle extras;
    private int statusCode;
    private final int versionCode;

    StatusCodeParcelable(int versionCode, int statusCode, Bundle extras) {
        this.versionCode = versionCode;
        this.statusCode = statusCode;
        this.extras = extras;
    }

    public int getStatusCode() {
        return this.statusCode;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, this.versionCode);
        SafeParcelWriter.writeInt(parcel, 2, getStatusCode());
        // With false, a null extras writes no field 3, so the reader leaves its bundle null.
        SafeParcelWriter.writeBundle(parcel, 3, this.extras, false);
        // Fills in the total size that beginObjectHeader left open, which the reader uses as its
        // end position.
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
