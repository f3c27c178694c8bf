package com.google.android.datatransport.cct.b;

public class o {
    public static com.google.firebase.encoders.DataEncoder a() {
        com.google.firebase.encoders.json.JsonDataEncoderBuilder builder = new com.google.firebase.encoders.json.JsonDataEncoderBuilder();
        builder.registerEncoder(e_2.class, new l());
        builder.registerEncoder(h_2.class, new s());
        builder.registerEncoder(f_2.class, new n());
        builder.registerEncoder(g_2.class, new q());
        builder.registerEncoder(d_2.class, new c_2());
        builder.registerEncoder(j_2.class, new v());
        return builder.build();
    }
}
