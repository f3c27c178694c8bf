package com.google.android.datatransport.cct.b;

// Stand-in for the CCT transport backend's network connection info value (not the vendor's code).
public final class j_2 {
    public enum NetworkType { MOBILE, WIFI }

    public enum MobileSubtype { UNKNOWN_MOBILE_SUBTYPE, LTE }

    private final NetworkType networkType;
    private final MobileSubtype mobileSubtype;

    public j_2(NetworkType networkType, MobileSubtype mobileSubtype) {
        this.networkType = networkType;
        this.mobileSubtype = mobileSubtype;
    }

    public MobileSubtype b() {
        return this.mobileSubtype;
    }

    public NetworkType c() {
        return this.networkType;
    }
}
