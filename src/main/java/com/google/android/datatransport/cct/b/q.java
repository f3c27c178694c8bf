package com.google.android.datatransport.cct.b;

import java.io.IOException;

public final class q implements com.google.firebase.encoders.ObjectEncoder<g_2> {
    @Override
    public void encode(g_2 obj, com.google.firebase.encoders.ObjectEncoderContext encoderContext) throws com.google.firebase.encoders.EncodingException, IOException {
        g_2 event = (g_2) obj;
        com.google.firebase.encoders.ObjectEncoderContext context = encoderContext;
        context.add("eventTimeMs", event.c());
        if (event.b() != Integer.MIN_VALUE) {
            context.add("eventCode", event.b());
        }
        context.add("eventUptimeMs", event.d());
        if (event.f() != null) {
            context.add("sourceExtension", event.f());
        }
        if (event.g() != null) {
            context.add("sourceExtensionJsonProto3", event.g());
        }
        context.add("timezoneOffsetSeconds", event.h());
        if (event.e() != null) {
            context.add("networkConnectionInfo", event.e());
        }
    }
}
