/*
 * Builds the JSON DataEncoder for a batch of log requests by registering one ObjectEncoder per
 * type in the tree.
 */
package com.google.android.datatransport.cct.b;

import com.google.firebase.encoders.DataEncoder;
import com.google.firebase.encoders.json.JsonDataEncoderBuilder;

public class CctEncoders {
    /**
     * When an encoder adds a nested object, the built encoder picks the one registered for that
     * object's class. A batch is therefore written top-down: batch, requests, client info, events,
     * network info.
     */
    public static DataEncoder createDataEncoder() {
        JsonDataEncoderBuilder builder = new JsonDataEncoderBuilder();
        builder.registerEncoder(BatchedLogRequest.class, new BatchedLogRequestEncoder());
        builder.registerEncoder(LogRequest.class, new LogRequestEncoder());
        builder.registerEncoder(ClientInfo.class, new ClientInfoEncoder());
        builder.registerEncoder(LogEvent.class, new LogEventEncoder());
        builder.registerEncoder(AndroidClientInfo.class, new AndroidClientInfoEncoder());
        builder.registerEncoder(NetworkConnectionInfo.class, new NetworkConnectionInfoEncoder());
        return builder.build();
    }
}
