// Stand-in for the OpenTok Android SDK's Stream: a published stream, with no media (not the vendor's code).
package com.opentok.android;

public class Stream {

    Stream() {
    }
}
