package com.google.android.datatransport.cct.b;

// Stand-in for the CCT transport backend's log event value (not the vendor's code).
public final class g_2 {
    private final long eventTimeMs;
    private final int eventCode;
    private final long eventUptimeMs;
    private final byte[] sourceExtension;
    private final String sourceExtensionJsonProto3;
    private final long timezoneOffsetSeconds;
    private final j_2 networkConnectionInfo;

    public g_2(long eventTimeMs, int eventCode, long eventUptimeMs, byte[] sourceExtension,
            String sourceExtensionJsonProto3, long timezoneOffsetSeconds, j_2 networkConnectionInfo) {
        this.eventTimeMs = eventTimeMs;
        this.eventCode = eventCode;
        this.eventUptimeMs = eventUptimeMs;
        this.sourceExtension = sourceExtension;
        this.sourceExtensionJsonProto3 = sourceExtensionJsonProto3;
        this.timezoneOffsetSeconds = timezoneOffsetSeconds;
        this.networkConnectionInfo = networkConnectionInfo;
    }

    public int b() {
        return this.eventCode;
    }

    public long c() {
        return this.eventTimeMs;
    }

    public long d() {
        return this.eventUptimeMs;
    }

    public j_2 e() {
        return this.networkConnectionInfo;
    }

    public byte[] f() {
        return this.sourceExtension;
    }

    public String g() {
        return this.sourceExtensionJsonProto3;
    }

    public long h() {
        return this.timezoneOffsetSeconds;
    }
}
