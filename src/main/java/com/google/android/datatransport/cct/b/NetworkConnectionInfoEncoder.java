/*
 * Writes network info as two optional string fields, each holding an enum constant name such as
 * LTE or MOBILE. A null enum leaves its field out. mobileSubtype is added first, so it comes
 * before networkType in the JSON.
 */
package com.google.android.datatransport.cct.b;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

public final class NetworkConnectionInfoEncoder implements ObjectEncoder<NetworkConnectionInfo> {
    @Override
    public void encode(NetworkConnectionInfo info, ObjectEncoderContext context) throws EncodingException, IOException {
        if (info.getMobileSubtype() != null) {
            context.add("mobileSubtype", info.getMobileSubtype().name());
        }
        if (info.getNetworkType() != null) {
            context.add("networkType", info.getNetworkType().name());
        }
    }
}
