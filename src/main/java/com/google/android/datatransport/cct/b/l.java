package com.google.android.datatransport.cct.b;

import java.io.IOException;

public final class l implements com.google.firebase.encoders.ObjectEncoder<e_2> {
    @Override
    public void encode(e_2 obj, com.google.firebase.encoders.ObjectEncoderContext encoderContext) throws com.google.firebase.encoders.EncodingException, IOException {
        encoderContext.add("logRequest", ((e_2) obj).b());
    }
}
