package com.google.android.datatransport.cct.b;

import java.util.List;

// Stand-in for the CCT transport backend's batched log request value (not the vendor's code).
public final class e_2 {
    private final List<h_2> logRequests;

    public e_2(List<h_2> logRequests) {
        this.logRequests = logRequests;
    }

    public List<h_2> b() {
        return this.logRequests;
    }
}
