package com.google.android.datatransport.cct.b;

// Stand-in for the CCT transport backend's client info value (not the vendor's code).
public final class f_2 {
    public enum ClientType { UNKNOWN, ANDROID_FIREBASE }

    private final ClientType clientType;
    private final d_2 androidClientInfo;

    public f_2(ClientType clientType, d_2 androidClientInfo) {
        this.clientType = clientType;
        this.androidClientInfo = androidClientInfo;
    }

    public ClientType c() {
        return this.clientType;
    }

    public d_2 b() {
        return this.androidClientInfo;
    }
}
