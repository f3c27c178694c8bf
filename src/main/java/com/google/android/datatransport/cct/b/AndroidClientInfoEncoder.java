/*
 * Writes device details as named fields into the encoder context, in a fixed order that becomes
 * the key order of the output. A property that is unset is left out entirely. For the int SDK
 * version, unset means Integer.MIN_VALUE. For each string, unset means null. ClientInfoEncoder
 * reaches this encoder through its androidClientInfo field.
 */
package com.google.android.datatransport.cct.b;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

public final class AndroidClientInfoEncoder implements ObjectEncoder<AndroidClientInfo> {
    @Override
    public void encode(AndroidClientInfo info, ObjectEncoderContext context) throws EncodingException, IOException {
        // Integer.MIN_VALUE marks an unset version, so a version of 0 is still written.
        if (info.getSdkVersion() != Integer.MIN_VALUE) {
            context.add("sdkVersion", info.getSdkVersion());
        }
        if (info.getModel() != null) {
            context.add("model", info.getModel());
        }
        if (info.getHardware() != null) {
            context.add("hardware", info.getHardware());
        }
        if (info.getDevice() != null) {
            context.add("device", info.getDevice());
        }
        if (info.getProduct() != null) {
            context.add("product", info.getProduct());
        }
        if (info.getOsBuild() != null) {
            context.add("osBuild", info.getOsBuild());
        }
        if (info.getManufacturer() != null) {
            context.add("manufacturer", info.getManufacturer());
        }
        if (info.getFingerprint() != null) {
            context.add("fingerprint", info.getFingerprint());
        }
    }
}
