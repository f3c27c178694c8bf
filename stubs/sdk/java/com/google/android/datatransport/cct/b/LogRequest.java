/*
 * Holds one request's seven fields as given; getLogEvents returns the list passed to the
 * constructor itself, not a copy.
 */
package com.google.android.datatransport.cct.b;

import java.util.List;

// Stand-in for the CCT transport backend's log request value (not the vendor's code).
public final class LogRequest {
    public enum QosTier { DEFAULT, UNMETERED_ONLY }

    private final long requestTimeMs;
    private final long requestUptimeMs;
    private final ClientInfo clientInfo;
    private final int logSource;
    private final String logSourceName;
    private final List<LogEvent> logEvents;
    private final QosTier qosTier;

    public LogRequest(long requestTimeMs, long requestUptimeMs, ClientInfo clientInfo, int logSource,
            String logSourceName, List<LogEvent> logEvents, QosTier qosTier) {
        this.requestTimeMs = requestTimeMs;
        this.requestUptimeMs = requestUptimeMs;
        this.clientInfo = clientInfo;
        this.logSource = logSource;
        this.logSourceName = logSourceName;
        this.logEvents = logEvents;
        this.qosTier = qosTier;
    }

    public ClientInfo getClientInfo() {
        return this.clientInfo;
    }

    public List<LogEvent> getLogEvents() {
        return this.logEvents;
    }

    public int getLogSource() {
        return this.logSource;
    }

    public String getLogSourceName() {
        return this.logSourceName;
    }

    public QosTier getQosTier() {
        return this.qosTier;
    }

    public long getRequestTimeMs() {
        return this.requestTimeMs;
    }

    public long getRequestUptimeMs() {
        return this.requestUptimeMs;
    }
}
