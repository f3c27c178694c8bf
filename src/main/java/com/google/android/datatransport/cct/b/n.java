package com.google.android.datatransport.cct.b;

import java.io.IOException;

public final class n implements com.google.firebase.encoders.ObjectEncoder<f_2> {
    @Override
    public void encode(f_2 obj, com.google.firebase.encoders.ObjectEncoderContext encoderContext) throws com.google.firebase.encoders.EncodingException, IOException {
        f_2 info = (f_2) obj;
        com.google.firebase.encoders.ObjectEncoderContext context = encoderContext;
        if (info.c() != null) {
            context.add("clientType", info.c().name());
        }
        if (info.b() != null) {
            context.add("androidClientInfo", info.b());
        }
    }
}
