/*
 * Writes client info with the client type as its enum constant name, for example ANDROID_FIREBASE,
 * and passes the nested device info to its registered encoder. Either field is omitted when it is
 * null.
 */
package com.google.android.datatransport.cct.b;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

public final class ClientInfoEncoder implements ObjectEncoder<ClientInfo> {
    @Override
    public void encode(ClientInfo info, ObjectEncoderContext context) throws EncodingException, IOException {
        if (info.getClientType() != null) {
            context.add("clientType", info.getClientType().name());
        }
        if (info.getAndroidClientInfo() != null) {
            context.add("androidClientInfo", info.getAndroidClientInfo());
        }
    }
}
