package com.google.android.datatransport.cct.b;

// Stand-in for the CCT transport backend's android client info value (not the vendor's code).
public final class d_2 {
    private final int sdkVersion;
    private final String model;
    private final String hardware;
    private final String device;
    private final String product;
    private final String osBuild;
    private final String manufacturer;
    private final String fingerprint;

    public d_2(int sdkVersion, String model, String hardware, String device, String product, String osBuild,
            String manufacturer, String fingerprint) {
        this.sdkVersion = sdkVersion;
        this.model = model;
        this.hardware = hardware;
        this.device = device;
        this.product = product;
        this.osBuild = osBuild;
        this.manufacturer = manufacturer;
        this.fingerprint = fingerprint;
    }

    public int i() {
        return this.sdkVersion;
    }

    public String f() {
        return this.model;
    }

    public String d() {
        return this.hardware;
    }

    public String b() {
        return this.device;
    }

    public String h() {
        return this.product;
    }

    public String g() {
        return this.osBuild;
    }

    public String e() {
        return this.manufacturer;
    }

    public String c() {
        return this.fingerprint;
    }
}
