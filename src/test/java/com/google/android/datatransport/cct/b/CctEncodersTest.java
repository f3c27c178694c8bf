package com.google.android.datatransport.cct.b;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CctEncodersTest {
    @Test
    public void encodesBatchedLogRequestAsJson() {
        d_2 android = new d_2(35, "Pixel", "ranchu", "emu64", null, "AP3A", "Google", "fp");
        j_2 network = new j_2(j_2.NetworkType.MOBILE, j_2.MobileSubtype.LTE);
        g_2 event = new g_2(1000L, Integer.MIN_VALUE, 20L, new byte[] {1, 2}, null, 3600L, network);
        h_2 request = new h_2(2000L, 30L, new f_2(f_2.ClientType.ANDROID_FIREBASE, android), 7, null,
                Collections.singletonList(event), h_2.QosTier.DEFAULT);

        String json = o.a().encode(new e_2(Collections.singletonList(request)));

        assertEquals("{\"logRequest\":[{\"requestTimeMs\":2000,\"requestUptimeMs\":30,"
                + "\"clientInfo\":{\"clientType\":\"ANDROID_FIREBASE\",\"androidClientInfo\":{\"sdkVersion\":35,"
                + "\"model\":\"Pixel\",\"hardware\":\"ranchu\",\"device\":\"emu64\",\"osBuild\":\"AP3A\","
                + "\"manufacturer\":\"Google\",\"fingerprint\":\"fp\"}},\"logSource\":7,"
                + "\"logEvent\":[{\"eventTimeMs\":1000,\"eventUptimeMs\":20,\"sourceExtension\":\"AQI=\","
                + "\"timezoneOffsetSeconds\":3600,\"networkConnectionInfo\":{\"mobileSubtype\":\"LTE\","
                + "\"networkType\":\"MOBILE\"}}],\"qosTier\":\"DEFAULT\"}]}", json);
    }
}
