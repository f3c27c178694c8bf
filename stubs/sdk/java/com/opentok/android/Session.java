// Stand-in for the OpenTok Android SDK's Session: connects, publishes and reports streams on
// the main looper, with no video service behind it (not the vendor's code).
package com.opentok.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Connected sessions sit in a static list until disconnect; deliverStream and dropStream give or
 * take one remote stream per listed session with that id, skipping repeats, and listener calls run
 * on the main looper.
 */
public class Session {

    private static final List<Session> connected = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String apiKey;
    private final String sessionId;
    private SessionListener listener;
    private Stream remoteStream;

    public interface SessionListener {
        void onConnected(Session session);

        void onDisconnected(Session session);

        void onStreamReceived(Session session, Stream stream);

        void onStreamDropped(Session session, Stream stream);

        void onError(Session session, OpentokError opentokError);
    }

    public static class Builder {
        private final String apiKey;
        private final String sessionId;

        public Builder(Context context, String apiKey, String sessionId) {
            this.apiKey = apiKey;
            this.sessionId = sessionId;
        }

        public Session build() {
            return new Session(apiKey, sessionId);
        }
    }

    private Session(String apiKey, String sessionId) {
        this.apiKey = apiKey;
        this.sessionId = sessionId;
    }

    /** The video service's part: the other party's stream reaches the clients connected to sessionId. */
    public static void deliverStream(String sessionId) {
        Stream stream = new Stream();
        for (Session session : connected) {
            if (session.sessionId.equals(sessionId) && session.remoteStream == null) {
                session.remoteStream = stream;
                session.handler.post(() -> session.listener.onStreamReceived(session, stream));
            }
        }
    }

    /** The video service's part: the other party's stream leaves the clients connected to sessionId. */
    public static void dropStream(String sessionId) {
        for (Session session : connected) {
            Stream stream = session.remoteStream;
            if (session.sessionId.equals(sessionId) && stream != null) {
                session.remoteStream = null;
                session.handler.post(() -> session.listener.onStreamDropped(session, stream));
            }
        }
    }

    public void setSessionListener(SessionListener listener) {
        this.listener = listener;
    }

    public void connect(String token) {
        // Unlike the OpenTok SDK, which contacts its server, connecting here only checks that the
        // three strings are non-empty.
        if (isEmpty(apiKey) || isEmpty(sessionId) || isEmpty(token)) {
            handler.post(() -> listener.onError(this, new OpentokError("Missing api key, session id or token")));
            return;
        }
        connected.add(this);
        handler.post(() -> listener.onConnected(this));
    }

    public void disconnect() {
        connected.remove(this);
        remoteStream = null;
        handler.post(() -> listener.onDisconnected(this));
    }

    public void publish(PublisherKit publisher) {
        Stream stream = new Stream();
        handler.post(() -> publisher.listener.onStreamCreated(publisher, stream));
    }

    public void subscribe(Subscriber subscriber) {
        // No remote video to render into the subscriber's view.
    }

    public String getSessionId() {
        return sessionId;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
