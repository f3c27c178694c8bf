/*
 * Writes one log event. The three long fields (event time, uptime and timezone offset) are always
 * written, even when zero. The event code is omitted when it equals Integer.MIN_VALUE, and the two
 * source extensions and the network info are omitted when null.
 */
package com.google.android.datatransport.cct.b;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

public final class LogEventEncoder implements ObjectEncoder<LogEvent> {
    @Override
    public void encode(LogEvent event, ObjectEncoderContext context) throws EncodingException, IOException {
        // The order of these add calls sets the key order in the JSON, and CctEncodersTest asserts
        // that order exactly.
        context.add("eventTimeMs", event.getEventTimeMs());
        if (event.getEventCode() != Integer.MIN_VALUE) {
            context.add("eventCode", event.getEventCode());
        }
        context.add("eventUptimeMs", event.getEventUptimeMs());
        if (event.getSourceExtension() != null) {
            context.add("sourceExtension", event.getSourceExtension());
        }
        if (event.getSourceExtensionJsonProto3() != null) {
            context.add("sourceExtensionJsonProto3", event.getSourceExtensionJsonProto3());
        }
        context.add("timezoneOffsetSeconds", event.getTimezoneOffsetSeconds());
        if (event.getNetworkConnectionInfo() != null) {
            context.add("networkConnectionInfo", event.getNetworkConnectionInfo());
        }
    }
}
