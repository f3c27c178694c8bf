package com.google.android.datatransport.cct.b;

import java.io.IOException;

public final class s implements com.google.firebase.encoders.ObjectEncoder<h_2> {
    @Override
    public void encode(h_2 obj, com.google.firebase.encoders.ObjectEncoderContext encoderContext) throws com.google.firebase.encoders.EncodingException, IOException {
        h_2 request = (h_2) obj;
        com.google.firebase.encoders.ObjectEncoderContext context = encoderContext;
        context.add("requestTimeMs", request.g());
        context.add("requestUptimeMs", request.h());
        if (request.b() != null) {
            context.add("clientInfo", request.b());
        }
        if (request.d() != Integer.MIN_VALUE) {
            context.add("logSource", request.d());
        }
        if (request.e() != null) {
            context.add("logSourceName", request.e());
        }
        if (request.c() != null) {
            context.add("logEvent", request.c());
        }
        if (request.f() != null) {
            context.add("qosTier", request.f().name());
        }
    }
}
