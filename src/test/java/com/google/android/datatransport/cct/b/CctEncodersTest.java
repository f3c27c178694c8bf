/*
 * Encodes one batch holding a request with client, device and event info through CctEncoders. It
 * compares the JSON with an exact string, so it checks field order as well as content.
 */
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
        // product is null, so the expected JSON has no product key.
        AndroidClientInfo android = new AndroidClientInfo(35, "Pixel", "ranchu", "emu64", null, "AP3A", "Google",
                "fp");
        NetworkConnectionInfo network = new NetworkConnectionInfo(NetworkConnectionInfo.NetworkType.MOBILE,
                NetworkConnectionInfo.MobileSubtype.LTE);
        // eventCode is Integer.MIN_VALUE and the JSON-proto extension is null, so neither appears.
        // The byte array appears as a string.
        LogEvent event = new LogEvent(1000L, Integer.MIN_VALUE, 20L, new byte[] {1, 2}, null, 3600L, network);
        // Log source 7 is written, the null source name is left out, and the tier appears as
        // DEFAULT.
        LogRequest request = new LogRequest(2000L, 30L, new ClientInfo(ClientInfo.ClientType.ANDROID_FIREBASE, android),
                7, null, Collections.singletonList(event), LogRequest.QosTier.DEFAULT);

        String json = CctEncoders.createDataEncoder()
                .encode(new BatchedLogRequest(Collections.singletonList(request)));

        assertEquals("{\"logRequest\":[{\"requestTimeMs\":2000,\"requestUptimeMs\":30,"
                + "\"clientInfo\":{\"clientType\":\"ANDROID_FIREBASE\",\"androidClientInfo\":{\"sdkVersion\":35,"
                + "\"model\":\"Pixel\",\"hardware\":\"ranchu\",\"device\":\"emu64\",\"osBuild\":\"AP3A\","
                + "\"manufacturer\":\"Google\",\"fingerprint\":\"fp\"}},\"logSource\":7,"
                + "\"logEvent\":[{\"eventTimeMs\":1000,\"eventUptimeMs\":20,\"sourceExtension\":\"AQI=\","
                + "\"timezoneOffsetSeconds\":3600,\"networkConnectionInfo\":{\"mobileSubtype\":\"LTE\","
                + "\"networkType\":\"MOBILE\"}}],\"qosTier\":\"DEFAULT\"}]}", json);
    }
}
