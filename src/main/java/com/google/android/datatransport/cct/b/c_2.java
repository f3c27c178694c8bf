package com.google.android.datatransport.cct.b;

import java.io.IOException;

public final class c_2 implements com.google.firebase.encoders.ObjectEncoder<d_2> {
    @Override
    public void encode(d_2 obj, com.google.firebase.encoders.ObjectEncoderContext encoderContext) throws com.google.firebase.encoders.EncodingException, IOException {
        d_2 info = (d_2) obj;
        com.google.firebase.encoders.ObjectEncoderContext context = encoderContext;
        if (info.i() != Integer.MIN_VALUE) {
            context.add("sdkVersion", info.i());
        }
        if (info.f() != null) {
            context.add("model", info.f());
        }
        if (info.d() != null) {
            context.add("hardware", info.d());
        }
        if (info.b() != null) {
            context.add("device", info.b());
        }
        if (info.h() != null) {
            context.add("product", info.h());
        }
        if (info.g() != null) {
            context.add("osBuild", info.g());
        }
        if (info.e() != null) {
            context.add("manufacturer", info.e());
        }
        if (info.c() != null) {
            context.add("fingerprint", info.c());
        }
    }
}
