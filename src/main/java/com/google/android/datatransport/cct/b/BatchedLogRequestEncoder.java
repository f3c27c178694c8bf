/*
 * Writes a batch as one field, logRequest, holding the list of requests. Each element goes through
 * the encoder registered for LogRequest. The field is added without a null check.
 */
package com.google.android.datatransport.cct.b;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

public final class BatchedLogRequestEncoder implements ObjectEncoder<BatchedLogRequest> {
    @Override
    public void encode(BatchedLogRequest request, ObjectEncoderContext context) throws EncodingException, IOException {
        context.add("logRequest", request.getLogRequests());
    }
}
