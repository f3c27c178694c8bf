package com.google.android.datatransport.cct.b;

import java.io.IOException;

public final class l implements e.a.b.f.c_2<e_2> {
    @Override
    public void a(Object obj, Object encoderContext) throws e.a.b.f.b, IOException {
        ((e.a.b.f.d_2) encoderContext).e("logRequest", ((e_2) obj).b());
    }
}
