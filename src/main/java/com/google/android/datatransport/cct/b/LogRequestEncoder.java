/*
 * Writes one log request. Request time and uptime are always written. Client info, log source,
 * source name, the event list and the QoS tier are written only when set. An int log source equal
 * to Integer.MIN_VALUE counts as unset, and objects count as unset when null.
 */
package com.google.android.datatransport.cct.b;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

public final class LogRequestEncoder implements ObjectEncoder<LogRequest> {
    @Override
    public void encode(LogRequest request, ObjectEncoderContext context) throws EncodingException, IOException {
        context.add("requestTimeMs", request.getRequestTimeMs());
        context.add("requestUptimeMs", request.getRequestUptimeMs());
        if (request.getClientInfo() != null) {
            context.add("clientInfo", request.getClientInfo());
        }
        if (request.getLogSource() != Integer.MIN_VALUE) {
            context.add("logSource", request.getLogSource());
        }
        if (request.getLogSourceName() != null) {
            context.add("logSourceName", request.getLogSourceName());
        }
        if (request.getLogEvents() != null) {
            context.add("logEvent", request.getLogEvents());
        }
        if (request.getQosTier() != null) {
            // The tier goes out as its enum constant name, such as DEFAULT, not as its ordinal.
            context.add("qosTier", request.getQosTier().name());
        }
    }
}
