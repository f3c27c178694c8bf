/*
 * Runs one paid video call from fetching credentials to the final billing report. onCreate asks
 * RestOpsService for credentials and shows a connecting dialog, and actionReceiver handles the
 * broadcasts that come back: it stores the OpenTok key, session id and token, then checks camera,
 * microphone and internet permissions before connecting. Once connected, the local camera is
 * published. The first remote stream is subscribed, which dismisses the dialog, cancels the
 * connect timeout, arms the allowed-minutes timeout and starts a one-second billing ticker. The
 * end button, a dropped stream, a phone call, a connectivity change, leaving the app, the timeout
 * and server broadcasts all end in onBackPressed or endCall, which stop the timers and send the
 * final report. The flags subscribed, ending, publishing and userBusy are shared by these
 * callbacks, and all of them run on the main thread.
 */
package com.valviza.talklive.ui.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.valviza.talklive.R;
import com.valviza.talklive.common.ProgressHelper;
import com.valviza.talklive.listeners.ConnectivityListener;
import com.valviza.talklive.listeners.ConnectivityMonitor;
import com.valviza.talklive.listeners.ScreenReceiver;
import com.valviza.talklive.services.RestOpsService;
import com.valviza.talklive.util.SessionPreferences;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.opentok.android.BaseVideoRenderer;
import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;
import com.opentok.android.PublisherKit;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.Subscriber;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Serves as both the session and the publisher listener, so OpenTok delivers connection, stream
 * and error events straight to the methods below.
 */
public class VideoCallActivity extends AppCompatActivity
        implements Session.SessionListener, PublisherKit.PublisherListener {

    private static final int RC_CALL = 124;
    /**
     * 40000 ms, so the call waits 40 seconds for a remote stream.
     */
    private static final long CONN_TIMEOUT = 40000L;

    private CallStateListener callStateListener;
    /**
     * Stays null until a gotCallLogId or addedCallLog broadcast arrives. reportCallMinute skips
     * its report while it is null, but the logging, timeout and dropped-call intents send the
     * value as it is.
     */
    private String callLogId = null;
    private static final String TAG = VideoCallActivity.class.getName();
    /**
     * Counted up by billingRunnable once per second from the moment of subscription, and sent as
     * durationInSeconds.
     */
    private int elapsedSeconds = 0;
    /**
     * Becomes true when ending starts, so the report sent from onBackPressed or endCall carries
     * "true" and the earlier per-minute reports carry "false".
     */
    private boolean callEnded = false;
    private Handler timerHandler;
    private Handler connectTimeoutHandler;
    private Handler billingHandler;
    private Runnable timeoutRunnable;
    private Runnable billingRunnable;
    private Runnable connectTimeoutRunnable;
    private String apiKey;
    private String sessionId;
    private String token;
    private int allowedMinutes;
    private Session session;
    private Publisher publisher;
    private Subscriber subscriber;
    private SessionPreferences sPref;
    private ConnectivityMonitor connectMon;
    private BroadcastReceiver screenReceiver = null;
    private FrameLayout publisherContainer;
    private FrameLayout subscriberContainer;
    private ProgressDialog progressDialog;
    /**
     * Set to true only after permissions are granted. From then on, onPause ends the call unless
     * the screen is off.
     */
    private boolean publishing = false;
    /**
     * Set by the userBusy and noInternet broadcasts. While true, timeoutRunnable does not call
     * onBackPressed.
     */
    private boolean userBusy = false;
    /**
     * Set at the end of onBackPressed so that later calls return early and the final report is
     * sent once.
     */
    private boolean ending = false;
    /**
     * subscribed is true from the first remote stream until the stream drops, the retry Cancel
     * runs, or the final updatedCallLog arrives. It gates the connect-timeout repost, the
     * phone-call hang-up and the branch endCall takes. sessionStarted is set when credentials
     * arrive, and the retry Cancel button acts only while it is false.
     */
    private boolean subscribed = false, sessionStarted = false;

    /**
     * Used for the 401 and forceLogout broadcasts. finish() keeps the call screen off the back
     * stack behind sign-in.
     */
    private void returnToSignin() {
        Intent i = new Intent(VideoCallActivity.this, SigninActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Registered in onStart with the filter from buildActionFilter, and dispatches on the action
     * string.
     */
    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case "com.valviza.talklive-startVideoSession":
                        sessionStarted = true;
                        apiKey = intent.getStringExtra("api-key");
                        sessionId = intent.getStringExtra("session-id");
                        token = intent.getStringExtra("token");
                        // allowedMinutes arrives as a string. For example, "5" is parsed to 5, and
                        // onStreamReceived later turns that into 300 seconds.
                        allowedMinutes = Integer.parseInt(intent.getStringExtra("allowedMinutes"));
                        Log.d(TAG, "SessionID: " + sessionId);
                        // Connecting starts only here, once credentials exist. requestPermissions
                        // either connects at once or asks the user and runs again after the grant.
                        requestPermissions();
                        break;
                    // Both actions carry the id under the same "callLogId" extra.
                    case "com.valviza.talklive-gotCallLogId":
                    case "com.valviza.talklive-addedCallLog":
                        callLogId = intent.getStringExtra("callLogId");
                        break;
                    case "com.valviza.talklive-updatedCallLog":
                        // "false" marks the closing update: the returned credits replace the
                        // stored balance, every other user field is saved back unchanged, and the
                        // summary dialog follows. "true" only extends the timer. Any other value
                        // does nothing.
                        if (intent.getStringExtra("newRecharge").equals("false")) {
                            subscribed = false;
                            ProgressHelper.toggleProgress(context, false, "");
                            sPref.saveUser(sPref.getName(), sPref.getPhone(), sPref.getPassword(),
                                    sPref.getAccessToken(), sPref.getUserId(), sPref.getEmail(),
                                    intent.getStringExtra("credits"));
                            showCallSummary(intent.getStringExtra("msg"));
                        } else if (intent.getStringExtra("newRecharge").equals("true")) {
                            // A missing extra defaults to 0, which would post the timeout with no
                            // delay.
                            extendCallTimer(intent.getIntExtra("newAllowedMinutes", 0));
                        }
                        break;
                    case "com.valviza.talklive-userBusy":
                        // finish() here still runs the lifecycle callbacks, and userBusy keeps a
                        // pending timeoutRunnable from also ending the call.
                        Toast.makeText(context, intent.getStringExtra("msg"), Toast.LENGTH_LONG).show();
                        userBusy = true;
                        finish();
                        break;
                    case "com.valviza.talklive-callInsufficientBal":
                        showRechargeDialog();
                        break;
                    case "com.valviza.talklive-401":
                    case "com.valviza.talklive-forceLogout":
                        returnToSignin();
                        break;
                    case "com.valviza.talklive-serverError":
                        finish();
                        Toast.makeText(context, "Something went wrong.", Toast.LENGTH_LONG).show();
                        break;
                    case "com.valviza.talklive-noInternet":
                        Toast.makeText(context, "No Internet.", Toast.LENGTH_LONG).show();
                        // userBusy is set before onBackPressed, so a timeoutRunnable that is still
                        // pending will not call it again.
                        userBusy = true;
                        onBackPressed();
                        break;
                    case "com.valviza.talklive-disconnectCall":
                        // The disconnect reason is logged before onBackPressed sends the final
                        // minute report.
                        logCallEnd("AGENT_DISCONNECTED");
                        onBackPressed();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Both the OK button and any dismissal run finish(), so closing the summary in any way closes
     * the call screen.
     */
    private void showCallSummary(String callSummaryMsg) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Call Summary");
        alertDialogBuilder.setMessage(callSummaryMsg);

        alertDialogBuilder.setPositiveButton(android.R.string.ok, (dialog, id) -> finish());
        alertDialogBuilder.setOnDismissListener(dismissListener);
        alertDialogBuilder.show();
    }

    /**
     * Drops the pending timeout and restarts it from now. For example, 3 minutes becomes 3 × 60 ×
     * 1000 = 180000 ms.
     */
    private void extendCallTimer(int newAllowedMinutes) {
        timerHandler.removeCallbacks(timeoutRunnable);
        timerHandler.postDelayed(timeoutRunnable, newAllowedMinutes * 60 * 1000);
    }

    /**
     * Shared by the summary and recharge dialogs, so dismissing either one finishes the activity.
     */
    private DialogInterface.OnDismissListener dismissListener =
            (dialog) -> finish();

    /**
     * Sends elapsedSeconds and callEnded as strings to the addCallMinute action, with the access
     * token read from preferences. Ticks that come before callLogId is known send nothing.
     */
    private void reportCallMinute() {
        if (callLogId == null) return;
        Intent i = new Intent(this, RestOpsService.class);
        SessionPreferences sPref = new SessionPreferences(this);
        i.setAction("com.valviza.talklive-addCallMinute");
        i.putExtra("callLogId", callLogId);
        i.putExtra("durationInSeconds", elapsedSeconds + "");
        i.putExtra("callEnded", callEnded + "");
        i.putExtra("access_token", sPref.getAccessToken());
        startService(i);
    }

    private void showRechargeDialog() {
        // Closes the connecting dialog first, so it does not stay on screen behind the recharge
        // prompt.
        progressDialog.dismiss();
        Intent intent = new Intent(this, AddCreditsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("type", "astrologers");
        bundle.putString("type", "agents");
        intent.putExtras(bundle);
        DialogInterface.OnClickListener listener = (dialog, which) -> {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    startActivity(intent);
                case DialogInterface.BUTTON_NEGATIVE:
                    finish();
                    break;
            }
        };

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Please recharge in order to proceed.");
        alertDialogBuilder.setPositiveButton("RECHARGE NOW", listener);
        alertDialogBuilder.setNegativeButton("CANCEL", listener);
        // After either button, the dialog's dismissal also runs finish() through dismissListener.
        alertDialogBuilder.setOnDismissListener(dismissListener);
        alertDialogBuilder.show();
    }

    /**
     * Must list every action that actionReceiver switches on, because a case whose action is
     * missing here never receives a broadcast.
     */
    private static IntentFilter buildActionFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valviza.talklive-startVideoSession");
        filter.addAction("com.valviza.talklive-gotCallLogId");
        filter.addAction("com.valviza.talklive-addedCallLog");
        filter.addAction("com.valviza.talklive-updatedCallLog");
        filter.addAction("com.valviza.talklive-disconnectCall");
        filter.addAction("com.valviza.talklive-userBusy");
        filter.addAction("com.valviza.talklive-callInsufficientBal");
        filter.addAction("com.valviza.talklive-serverError");
        filter.addAction("com.valviza.talklive-noInternet");
        filter.addAction("com.valviza.talklive-forceLogout");
        filter.addAction("com.valviza.talklive-401");
        return filter;
    }

    /**
     * The first tick fires one second after subscription, and billingRunnable then reposts itself
     * every second until it is removed.
     */
    private void startBillingTicker() {
        billingHandler.postDelayed(billingRunnable, 1000);
    }

    @AfterPermissionGranted(RC_CALL)
    private void requestPermissions() {
        String[] perms = {Manifest.permission.INTERNET, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO};
        // Connects only when all three permissions are held. Otherwise the user is asked, and a
        // grant reruns this method.
        if (EasyPermissions.hasPermissions(this, perms)) {
            // set to true only at this stage to indicate that we intend to publish
            publishing = true;

            // initialize view objects and connect to the session
            publisherContainer = findViewById(R.id.publisher_container);
            subscriberContainer = findViewById(R.id.subscriber_container);
            session = new Session.Builder(this, apiKey, sessionId).build();
            // The listener is set before connect so that onConnected and onError reach this
            // activity.
            session.setSessionListener(this);
            session.connect(token);
        } else {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.rationale_cam_mic_internet),
                    RC_CALL, perms);
        }
    }

    /**
     * Converts seconds to ms. For example, 10 minutes gives 600 s and then 600000 ms.
     */
    private void scheduleCallTimeout(int callDurationInSeconds) {
        timerHandler.postDelayed(timeoutRunnable, callDurationInSeconds * 1000);
    }

    /**
     * Forwards user1, user2 and access_token from the launching intent, plus the device id. The
     * activity then waits for the startVideoSession broadcast that actionReceiver handles.
     */
    private void fetchVideoCallCredentials() {

        showConnectingDialog(false);
        Intent i = new Intent(this, RestOpsService.class);
        i.setAction("com.valviza.talklive-getVideoCallCredentials");
        i.putExtra("user1", getIntent().getStringExtra("user1"));
        i.putExtra("user2", getIntent().getStringExtra("user2"));
        i.putExtra("access_token", getIntent().getStringExtra("access_token"));
        SessionPreferences sPref = new SessionPreferences(this);
        i.putExtra("deviceId", sPref.getDeviceId());
        startService(i);
    }

    public void showConnectingDialog(boolean isRetry) {
        // Each call replaces the progressDialog field, which the connect timeout,
        // onStreamReceived, showRechargeDialog and endCall later dismiss.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Please Wait");
        progressDialog.setMessage("Connecting call...");
        progressDialog.setCancelable(false);
        if (isRetry) {
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", (dialog, id) -> {
                // Cancel works only before credentials have arrived. It reports the call as
                // dropped with whatever callLogId is known, then closes the screen.
                if (!sessionStarted) {
                    if (subscriber != null) {
                        subscribed = false;
                        subscriber = null;
                        subscriberContainer.removeAllViews();
                    }
                    Intent intent = new Intent(VideoCallActivity.this, RestOpsService.class);
                    intent.setAction("com.valviza.talklive-calldropped");
                    intent.putExtra("callLogId", callLogId);
                    startService(intent);
                    progressDialog.dismiss();
                    finish();
                }
            });
        }
        progressDialog.show();
    }


    /**
     * Sends the end reason with callLogId, which may still be null if no call-log broadcast has
     * arrived.
     */
    public void logCallEnd(String callEndReason) {
        Intent i = new Intent(VideoCallActivity.this, RestOpsService.class);
        i.setAction("com.valviza.talklive-logging");
        i.putExtra("reason", callEndReason);
        i.putExtra("callLogId", callLogId);
        startService(i);
    }

    @Override
    public void onBackPressed() {
        if (ending) return;
        ProgressHelper.toggleProgress(this, true,
                "Ending call...");
        // Set before reportCallMinute so that this report is sent with callEnded "true".
        callEnded = true;
        reportCallMinute();
        publishing = false;
        timerHandler.removeCallbacks(timeoutRunnable);
        billingHandler.removeCallbacks(billingRunnable);
        ending = true;
    }

    @Override
    public void onConnected(Session session) {
        Log.d(TAG, "onConnected: Connected to session: " + session.getSessionId());

        // initialize Publisher and set this object to listen to Publisher events

        publisher = new Publisher.Builder(this).build();
        publisher.setPublisherListener(this);

        // set publisher video style to fill view
        publisher.getRenderer().setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE,
                BaseVideoRenderer.STYLE_VIDEO_FILL);
        publisherContainer.addView(publisher.getView());
        // Keeps the local preview drawn above the remote view when the renderer uses a
        // GLSurfaceView.
        if (publisher.getView() instanceof GLSurfaceView) {
            ((GLSurfaceView) publisher.getView()).setZOrderOnTop(true);
        }

        this.session.publish(publisher);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE blocks screenshots and screen recording of the call window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_video_call);

        callStateListener = new CallStateListener();

        TextView marqueeTextView = findViewById(R.id.marqueeTextView);
        // A marquee scrolls only while its view is selected and single-line.
        marqueeTextView.setSelected(true);
        marqueeTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        marqueeTextView.setSingleLine(true);
        String disclaimerMsg = "Important: Any Vulgar, pornographic, anti-national, "
                + "communal, nudity or any such kind of talks and actions are strictly not "
                + "allowed and against the law. Our team continuously monitors and in case you "
                + "are found doing any of the above, your account can be blocked and you can "
                + "be barred to use this application and your money will not be refunded. "
                + "You are using this application at your own will and responsibility. "
                + "We are not responsible for actions of any person on this application.";
        marqueeTextView.setText(disclaimerMsg);

        // All three Handlers are built on the main looper, so their runnables run on the UI thread
        // together with the callbacks that change the same flags.
        timerHandler = new Handler();
        connectTimeoutHandler = new Handler();
        billingHandler = new Handler();
        billingRunnable = () -> {
            elapsedSeconds++;
            // Reports on ticks 1, 61, 121 and so on. For example, elapsedSeconds reaching 61 gives
            // 61 % 60 == 1, so the second minute is reported as it begins.
            if (elapsedSeconds % 60 == 1) reportCallMinute();
            billingHandler.postDelayed(billingRunnable, 1000);
        };

        // Fires once the allowed minutes run out and ends the call, unless a busy or no-internet
        // broadcast came first.
        timeoutRunnable = () -> {
            if (!userBusy) onBackPressed();
        };

        // Reports the timeout for the current callLogId and closes the screen.
        connectTimeoutRunnable = () -> {
            Toast.makeText(this, "Video call timed out.", Toast.LENGTH_LONG)
                    .show();
            progressDialog.dismiss();
            Intent intent = new Intent(this, RestOpsService.class);
            intent.setAction("com.valviza.talklive-timeout");
            intent.putExtra("callLogId", callLogId);
            startService(intent);
            finish();
        };
        // If no remote stream arrives within 40 seconds, the call is reported as timed out and the
        // screen closes; onStreamReceived, onPause and onStop cancel it, and onResume posts it
        // again.
        connectTimeoutHandler.postDelayed(connectTimeoutRunnable, CONN_TIMEOUT);

        connectMon = new ConnectivityMonitor(this);
        // Both connectivity callbacks end the call through endCall. Monitoring starts in onResume
        // and stops in onPause.
        connectMon.setListener(new ConnectivityListener() {
            @Override
            public void onConnected() {
                Log.d(TAG, "onConnected");
                endCall();
            }

            @Override
            public void onDisconnected() {
                Log.d(TAG, "onDisconnected");
                endCall();
            }
        });

        sPref = new SessionPreferences(this);
        FloatingActionButton fabEndCall = findViewById(R.id.fab_end_call);
        // Acts only while a session exists. It clears both video views, disconnects, logs the
        // customer hang-up and then runs the usual ending steps.
        fabEndCall.setOnClickListener(v -> {
            if (session != null) {
                if (subscriber != null) {
                    subscriber = null;
                    subscriberContainer.removeAllViews();
                }
                if (publisher != null) {
                    publisher = null;
                    publisherContainer.removeAllViews();
                }
                session.disconnect();
                session = null;
                logCallEnd("CUSTOMER_DISCONNECTED");
                onBackPressed();
            }
        });

        // Keeps the display awake for the length of the call.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Runs after the handlers, dialog owners and listeners are set up, so every broadcast
        // reply finds them ready.
        fetchVideoCallCredentials();

        final IntentFilter screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // Registered for screen on and off. onPause does not end the call while
        // ScreenReceiver.screenOff is true.
        screenReceiver = new ScreenReceiver();
        registerReceiver(screenReceiver, screenStateFilter);

    }

    @Override
    protected void onDestroy() {
        // Releases only the screen receiver registered in onCreate, because actionReceiver is
        // handled in onStop.
        unregisterReceiver(screenReceiver);
        super.onDestroy();
    }

    // SessionListener methods

    @Override
    public void onDisconnected(Session session) {
        Log.i(TAG, "Session Disconnected");
    }

    @Override
    public void onError(PublisherKit publisherKit, OpentokError opentokError) {
        Log.e(TAG, "Publisher error: " + opentokError.getMessage());
    }

    @Override
    public void onError(Session session, OpentokError opentokError) {
        Log.e(TAG, "Session error: " + opentokError.getMessage());
    }

    @Override
    protected void onPause() {
        TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        if (telephonyManager != null) {
            // Phone-state events stop while paused, and onResume listens again.
            telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        }

        // The connect timeout is also cancelled when the activity pauses; onResume posts it again
        // while no remote stream is subscribed.
        connectTimeoutHandler.removeCallbacks(connectTimeoutRunnable);
        connectMon.stopMonitoring();

        // Leaving the app while publishing ends the call and removes the task, but a screen
        // turning off leaves the call running.
        if (publishing && !ScreenReceiver.screenOff) {
            onBackPressed();
            finishAndRemoveTask();
        }

        super.onPause();
    }

    // EasyPermissions handling

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The timeout is removed before it is posted, so at most one stays pending. It is not
        // posted once a stream is subscribed.
        connectTimeoutHandler.removeCallbacks(connectTimeoutRunnable);
        if (!subscribed) connectTimeoutHandler.postDelayed(connectTimeoutRunnable, CONN_TIMEOUT);
        connectMon.startMonitoring();
        TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        if (telephonyManager != null) {
            telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // RECEIVER_NOT_EXPORTED means broadcasts from other apps cannot reach actionReceiver.
        ContextCompat.registerReceiver(this, actionReceiver, buildActionFilter(),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onStop() {
        if (!subscribed) this.unregisterReceiver(actionReceiver);
        // Stops all three timers, so nothing is billed or timed while the activity is stopped.
        connectTimeoutHandler.removeCallbacks(connectTimeoutRunnable);
        billingHandler.removeCallbacks(billingRunnable);
        timerHandler.removeCallbacks(timeoutRunnable);

        // Removes the video views and disconnects the session. session is set to null, so the end
        // button does nothing afterwards.
        if (session != null) {
            if (subscriber != null) {
                subscriber = null;
                subscriberContainer.removeAllViews();
            }
            if (publisher != null) {
                publisher = null;
                publisherContainer.removeAllViews();
            }
            session.disconnect();
            session = null;
        }
        super.onStop();
    }

    // PublisherListener methods

    @Override
    public void onStreamCreated(PublisherKit publisherKit, Stream stream) {
        Log.i(TAG, "Publisher onStreamCreated");

    }

    @Override
    public void onStreamDestroyed(PublisherKit publisherKit, Stream stream) {
        Log.i(TAG, "Publisher onStreamDestroyed");
    }

    @Override
    public void onStreamDropped(Session session, Stream stream) {
        // The remote side left, so the subscriber is cleared, the drop is logged and the call ends
        // through onBackPressed.
        if (subscriber != null) {
            subscribed = false;
            subscriber = null;
            subscriberContainer.removeAllViews();
        }
        logCallEnd("STREAM_DROPPED");
        onBackPressed();
    }

    @Override
    public void onStreamReceived(Session session, Stream stream) {
        Log.i(TAG, "Stream Received");

        // Only the first remote stream is subscribed, and later streams are ignored while a
        // subscriber exists.
        if (subscriber == null) {
            connectTimeoutHandler.removeCallbacks(connectTimeoutRunnable);
            subscribed = true;
            subscriber = new Subscriber.Builder(this, stream).build();
            this.session.subscribe(subscriber);
            subscriberContainer.addView(subscriber.getView());
            progressDialog.dismiss();
            // For example, an allowedMinutes of 5 gives 300 seconds, which becomes a 300000 ms
            // timeout.
            scheduleCallTimeout(allowedMinutes * 60);
            startBillingTicker();
        }
    }

    /**
     * When the phone goes off-hook during a subscribed call, the video call is logged as a
     * customer hang-up, ended, and its task removed.
     */
    public class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            super.onCallStateChanged(state, phoneNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (subscribed) {
                        logCallEnd("CUSTOMER_DISCONNECTED");
                        onBackPressed();
                        finishAndRemoveTask();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * If a stream was subscribed, this marks the call ended, logs the reason, sends the final
     * report and stops the timers. Otherwise it reports a dropped call and closes the dialog. Both
     * branches then remove the task.
     */
    public void endCall() {
        if (subscribed) {
            callEnded = true;
            logCallEnd("CUSTOMER_DISCONNECTED");
            reportCallMinute();
            timerHandler.removeCallbacks(timeoutRunnable);
            billingHandler.removeCallbacks(billingRunnable);
        } else {
            Intent intent = new Intent(this, RestOpsService.class);
            intent.setAction("com.valviza.talklive-calldropped");
            intent.putExtra("callLogId", callLogId);
            startService(intent);
            progressDialog.dismiss();
        }
        finishAndRemoveTask();

    }
}
