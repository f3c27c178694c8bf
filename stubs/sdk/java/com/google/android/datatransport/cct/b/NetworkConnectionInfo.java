package com.google.android.datatransport.cct.b;

// Stand-in for the CCT transport backend's network connection info value (not the vendor's code).
public final class NetworkConnectionInfo {
    public enum NetworkType { MOBILE, WIFI }

    public enum MobileSubtype { UNKNOWN_MOBILE_SUBTYPE, LTE }

    private final NetworkType networkType;
    private final MobileSubtype mobileSubtype;

    public NetworkConnectionInfo(NetworkType networkType, MobileSubtype mobileSubtype) {
        this.networkType = networkType;
        this.mobileSubtype = mobileSubtype;
    }

    public MobileSubtype getMobileSubtype() {
        return this.mobileSubtype;
    }

    public NetworkType getNetworkType() {
        return this.networkType;
    }
}
