/*
 * Rebuilds a StatusCodeParcelable from the safe-parcel layout that its writeToParcel produces.
 * Fields are read in whatever order they appear, up to the end position given by the header. Ids 1
 * and 2 fill the two ints, id 3 fills the Bundle, and any other id is skipped. A field that never
 * appears keeps its default of 0 or null.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class StatusCodeParcelableCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int versionCode = 0;
        int statusCode = 0;
        Bundle bundle = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 1) {
                versionCode = SafeParcelReader.readInt(parcel, header);
            } else if (fieldId == 2) {
                statusCode = SafeParcelReader.readInt(parcel, header);
            } else if (fieldId != 3) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                bundle = SafeParcelReader.createBundle(parcel, header);
            }
        }
        // Checks that reading stopped exactly at the header's end position; the library throws
        // when it did not.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new StatusCodeParcelable(versionCode, statusCode, bundle);
    }

    @Override
    public final Object[] newArray(int size) {
        return new StatusCodeParcelable[size];
    }
}
