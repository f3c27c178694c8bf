package com.google.android.datatransport.cct.b;

import java.io.IOException;

public final class v implements com.google.firebase.encoders.ObjectEncoder<j_2> {
    @Override
    public void encode(j_2 obj, com.google.firebase.encoders.ObjectEncoderContext encoderContext) throws com.google.firebase.encoders.EncodingException, IOException {
        j_2 info = (j_2) obj;
        com.google.firebase.encoders.ObjectEncoderContext context = encoderContext;
        if (info.b() != null) {
            context.add("mobileSubtype", info.b().name());
        }
        if (info.c() != null) {
            context.add("networkType", info.c().name());
        }
    }
}
