// Stand-in for the OpenTok Android SDK's OpentokError (not the vendor's code).
package com.opentok.android;

public class OpentokError {

    private final String message;

    OpentokError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
