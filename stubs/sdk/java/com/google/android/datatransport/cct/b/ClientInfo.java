package com.google.android.datatransport.cct.b;

// Stand-in for the CCT transport backend's client info value (not the vendor's code).
public final class ClientInfo {
    public enum ClientType { UNKNOWN, ANDROID_FIREBASE }

    private final ClientType clientType;
    private final AndroidClientInfo androidClientInfo;

    public ClientInfo(ClientType clientType, AndroidClientInfo androidClientInfo) {
        this.clientType = clientType;
        this.androidClientInfo = androidClientInfo;
    }

    public ClientType getClientType() {
        return this.clientType;
    }

    public AndroidClientInfo getAndroidClientInfo() {
        return this.androidClientInfo;
    }
}
