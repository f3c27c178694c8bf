/*
 * Holds eight device fields set once by the constructor; each getter returns its field as given,
 * null included.
 */
package com.google.android.datatransport.cct.b;

// Stand-in for the CCT transport backend's android client info value (not the vendor's code).
public final class AndroidClientInfo {
    private final int sdkVersion;
    private final String model;
    private final String hardware;
    private final String device;
    private final String product;
    private final String osBuild;
    private final String manufacturer;
    private final String fingerprint;

    public AndroidClientInfo(int sdkVersion, String model, String hardware, String device, String product,
            String osBuild, String manufacturer, String fingerprint) {
        this.sdkVersion = sdkVersion;
        this.model = model;
        this.hardware = hardware;
        this.device = device;
        this.product = product;
        this.osBuild = osBuild;
        this.manufacturer = manufacturer;
        this.fingerprint = fingerprint;
    }

    public int getSdkVersion() {
        return this.sdkVersion;
    }

    public String getModel() {
        return this.model;
    }

    public String getHardware() {
        return this.hardware;
    }

    public String getDevice() {
        return this.device;
    }

    public String getProduct() {
        return this.product;
    }

    public String getOsBuild() {
        return this.osBuild;
    }

    public String getManufacturer() {
        return this.manufacturer;
    }

    public String getFingerprint() {
        return this.fingerprint;
    }
}
