package com.google.android.gms.auth.api.signin.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class d_2 implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = com.google.android.gms.common.internal.b0.b.u(parcel);
        int versionCode = 0;
        int statusCode = 0;
        Bundle bundle = null;
        while (parcel.dataPosition() < end) {
            int header = com.google.android.gms.common.internal.b0.b.n(parcel);
            int fieldId = com.google.android.gms.common.internal.b0.b.h(header);
            if (fieldId == 1) {
                versionCode = com.google.android.gms.common.internal.b0.b.p(parcel, header);
            } else if (fieldId == 2) {
                statusCode = com.google.android.gms.common.internal.b0.b.p(parcel, header);
            } else if (fieldId != 3) {
                com.google.android.gms.common.internal.b0.b.t(parcel, header);
            } else {
                bundle = com.google.android.gms.common.internal.b0.b.a(parcel, header);
            }
        }
        com.google.android.gms.common.internal.b0.b.g(parcel, end);
        return new a(versionCode, statusCode, bundle);
    }

    @Override
    public final Object[] newArray(int size) {
        return new a[size];
    }
}
