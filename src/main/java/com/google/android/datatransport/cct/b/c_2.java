package com.google.android.datatransport.cct.b;

import java.io.IOException;

public final class c_2 implements e.a.b.f.c_2<d_2> {
    @Override
    public void a(Object obj, Object encoderContext) throws e.a.b.f.b, IOException {
        d_2 info = (d_2) obj;
        e.a.b.f.d_2 context = (e.a.b.f.d_2) encoderContext;
        if (info.i() != Integer.MIN_VALUE) {
            context.b("sdkVersion", info.i());
        }
        if (info.f() != null) {
            context.e("model", info.f());
        }
        if (info.d() != null) {
            context.e("hardware", info.d());
        }
        if (info.b() != null) {
            context.e("device", info.b());
        }
        if (info.h() != null) {
            context.e("product", info.h());
        }
        if (info.g() != null) {
            context.e("osBuild", info.g());
        }
        if (info.e() != null) {
            context.e("manufacturer", info.e());
        }
        if (info.c() != null) {
            context.e("fingerprint", info.c());
        }
    }
}
