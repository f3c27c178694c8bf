package com.google.android.datatransport.cct.b;

import java.util.List;

// Stand-in for the CCT transport backend's batched log request value (not the vendor's code).
public final class BatchedLogRequest {
    private final List<LogRequest> logRequests;

    public BatchedLogRequest(List<LogRequest> logRequests) {
        this.logRequests = logRequests;
    }

    public List<LogRequest> getLogRequests() {
        return this.logRequests;
    }
}
