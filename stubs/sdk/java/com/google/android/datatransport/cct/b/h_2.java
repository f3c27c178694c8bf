package com.google.android.datatransport.cct.b;

import java.util.List;

// Stand-in for the CCT transport backend's log request value (not the vendor's code).
public final class h_2 {
    public enum QosTier { DEFAULT, UNMETERED_ONLY }

    private final long requestTimeMs;
    private final long requestUptimeMs;
    private final f_2 clientInfo;
    private final int logSource;
    private final String logSourceName;
    private final List<g_2> logEvents;
    private final QosTier qosTier;

    public h_2(long requestTimeMs, long requestUptimeMs, f_2 clientInfo, int logSource, String logSourceName,
            List<g_2> logEvents, QosTier qosTier) {
        this.requestTimeMs = requestTimeMs;
        this.requestUptimeMs = requestUptimeMs;
        this.clientInfo = clientInfo;
        this.logSource = logSource;
        this.logSourceName = logSourceName;
        this.logEvents = logEvents;
        this.qosTier = qosTier;
    }

    public f_2 b() {
        return this.clientInfo;
    }

    public List<g_2> c() {
        return this.logEvents;
    }

    public int d() {
        return this.logSource;
    }

    public String e() {
        return this.logSourceName;
    }

    public QosTier f() {
        return this.qosTier;
    }

    public long g() {
        return this.requestTimeMs;
    }

    public long h() {
        return this.requestUptimeMs;
    }
}
