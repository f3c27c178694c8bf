// Stand-in for the OpenTok Android SDK's BaseVideoRenderer: there is no video to style (not the vendor's code).
package com.opentok.android;

public class BaseVideoRenderer {

    public static final String STYLE_VIDEO_SCALE = "STYLE_VIDEO_SCALE";
    public static final String STYLE_VIDEO_FILL = "STYLE_VIDEO_FILL";

    BaseVideoRenderer() {
    }

    /**
     * Ignores the style, unlike OpenTok's renderer, which scales or fills its video.
     */
    public void setStyle(String key, String value) {
    }
}
