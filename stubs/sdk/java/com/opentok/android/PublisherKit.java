// Stand-in for the OpenTok Android SDK's PublisherKit: the local camera side, shown as a plain
// brown View (not the vendor's code).
package com.opentok.android;

import android.content.Context;
import android.view.View;

public class PublisherKit {

    PublisherListener listener;
    private final View view;
    private final BaseVideoRenderer renderer = new BaseVideoRenderer();

    public interface PublisherListener {
        void onStreamCreated(PublisherKit publisherKit, Stream stream);

        void onStreamDestroyed(PublisherKit publisherKit, Stream stream);

        void onError(PublisherKit publisherKit, OpentokError opentokError);
    }

    PublisherKit(Context context) {
        view = new View(context);
        view.setBackgroundColor(0xFF8D6E63);
    }

    public void setPublisherListener(PublisherListener listener) {
        this.listener = listener;
    }

    public BaseVideoRenderer getRenderer() {
        return renderer;
    }

    public View getView() {
        return view;
    }
}
