package com.google.android.datatransport.cct.b;

import java.io.IOException;

public final class n implements e.a.b.f.c_2<f_2> {
    @Override
    public void a(Object obj, Object encoderContext) throws e.a.b.f.b, IOException {
        f_2 info = (f_2) obj;
        e.a.b.f.d_2 context = (e.a.b.f.d_2) encoderContext;
        if (info.c() != null) {
            context.e("clientType", info.c().name());
        }
        if (info.b() != null) {
            context.e("androidClientInfo", info.b());
        }
    }
}
