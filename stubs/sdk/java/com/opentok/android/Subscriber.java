// Stand-in for the OpenTok Android SDK's Subscriber: the remote video, shown as a plain
// light grey View (not the vendor's code).
package com.opentok.android;

import android.content.Context;
import android.view.View;

public class Subscriber {

    private final View view;

    public static class Builder {
        private final Context context;

        public Builder(Context context, Stream stream) {
            this.context = context;
        }

        public Subscriber build() {
            return new Subscriber(context);
        }
    }

    private Subscriber(Context context) {
        view = new View(context);
        view.setBackgroundColor(0xFFCFD8DC);
    }

    public View getView() {
        return view;
    }
}
