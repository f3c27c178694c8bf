package com.google.android.datatransport.cct.b;

import java.io.IOException;

public final class v implements e.a.b.f.c_2<j_2> {
    @Override
    public void a(Object obj, Object encoderContext) throws e.a.b.f.b, IOException {
        j_2 info = (j_2) obj;
        e.a.b.f.d_2 context = (e.a.b.f.d_2) encoderContext;
        if (info.b() != null) {
            context.e("mobileSubtype", info.b().name());
        }
        if (info.c() != null) {
            context.e("networkType", info.c().name());
        }
    }
}
