package com.google.android.datatransport.cct.b;

public class o {
    public static e.a.b.f.a a() {
        e.a.b.f.g.c_2 builder = new e.a.b.f.g.c_2();
        builder.f(e_2.class, new l());
        builder.f(h_2.class, new s());
        builder.f(f_2.class, new n());
        builder.f(g_2.class, new q());
        builder.f(d_2.class, new c_2());
        builder.f(j_2.class, new v());
        return builder.c();
    }
}
