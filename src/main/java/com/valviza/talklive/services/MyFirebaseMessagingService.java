/*
 * Handles Firebase messaging callbacks. On a new token it saves the token to SessionPreferences,
 * then starts RegisterFirebaseIdService, which reads the saved value back. Incoming data messages
 * are dispatched on their "type" value. SESSION_TOKEN becomes an in-app call broadcast, and
 * CALL_DISCONNECT becomes a disconnect broadcast. general, broadcast and recharge become a
 * tap-to-open notification. Every other type becomes a server-error broadcast. Any exception while
 * handling a data message is logged and the message is dropped.
 */
package com.valviza.talklive.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.valviza.talklive.R;
import com.valviza.talklive.ui.activities.AddCreditsActivity;
import com.valviza.talklive.ui.activities.BroadcastListActivity;
import com.valviza.talklive.ui.activities.SigninActivity;
import com.valviza.talklive.ui.activities.SplashScreen;
import com.valviza.talklive.util.SessionPreferences;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    /**
     * Starts the registration service with no extras; the service takes the token from
     * preferences, so the token must already be saved.
     */
    private void startRegistrationService(){
        Intent tokenRegistrationIntent = new Intent(this, RegisterFirebaseIdService.class);
        startService(tokenRegistrationIntent);
    }

    /**
     * The token argument is not forwarded. The registration service uses the value saveToken
     * stored, which is why onNewToken saves first.
     */
    private void sendRegistrationToServer(String refreshedToken) {
        startRegistrationService();
        Log.e(TAG, "sendRegistrationToServer");
    }

    /**
     * Stores the messaging token under the device-id preference, where RegisterFirebaseIdService
     * later reads it.
     */
    private void saveToken(String token) {
        SessionPreferences prefs = new SessionPreferences(getApplicationContext());
        prefs.setDeviceId(token);
    }

    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {

        Log.e(TAG, "From: " + remoteMessage.getFrom());

        if (remoteMessage.getNotification() != null) {
            Log.e(TAG, "Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // Only data payloads drive any behaviour; a message with just a notification part is
        // logged and nothing else happens.
        if (remoteMessage.getData().size() > 0) {
            Log.e(TAG, "Data Payload: " + remoteMessage.getData().keySet().toString());
            try {

                Map<String, String> params = remoteMessage.getData();

                // If "type" is absent, the equals call below throws NullPointerException. The
                // catch at the end logs it, so no broadcast or notification follows.
                String type = params.get("type");

                // A SESSION_TOKEN without sessionId fails this test and matches none of the later
                // types. It therefore ends in the server-error broadcast.
                if (type.equals("SESSION_TOKEN") &&
                        params.get("sessionId") != null) {
                    Intent callIntent = new Intent();
                    callIntent.setAction("com.valviza.talklive-startVideoSession");
                    // Setting the package limits delivery of the session broadcast to receivers
                    // inside this app.
                    callIntent.setPackage(getPackageName());

                    callIntent.putExtra("callLogId", params.get("callLogId"));
                    callIntent.putExtra("api-key", params.get("apiKey"));
                    callIntent.putExtra("session-id", params.get("sessionId"));
                    callIntent.putExtra("token", params.get("token"));
                    callIntent.putExtra("callLogId", params.get("callLogId"));
                    // The map values are already strings. If allowedMinutes is missing, this line
                    // throws before sendBroadcast, so no call broadcast is sent.
                    callIntent.putExtra("allowedMinutes", params.get("allowedMinutes").toString());
                    sendBroadcast(callIntent);
                }else if (type.equals("CALL_DISCONNECT")){
                    Intent callIntent = new Intent();
                    // This broadcast carries no extras and, unlike the session broadcast, has no
                    // package set.
                    callIntent.setAction("com.valviza.talklive-disconnectCall");
                    sendBroadcast(callIntent);
                }

                //if type is general, broadcast or recharge create notification
                else if (type.equalsIgnoreCase("general") || type.equalsIgnoreCase("broadcast") || type.equalsIgnoreCase("recharge")){
                    String title = params.get("title");
                    String body = params.get("body");

                    //create object for data payload
                    JSONObject datapayload = new JSONObject();
                    datapayload.put("title", title);
                    datapayload.put("body", body);

                    //put payload above into data
                    JSONObject notification = new JSONObject();
                    notification.put("data", datapayload);

                    Log.i("Notification", "-----------------NOTIFICATION--------------");

                    //initialise notification manager
                    NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

                    //intent for notification on tap
                    Intent intent;

                    //if type is general, start splash screen
                    if (type.equalsIgnoreCase("general")){
                        // general always opens the splash screen, whatever the preference flag
                        // holds.
                        intent = new Intent(getApplicationContext(), SplashScreen.class);
                    }

                    //if type is broadcast and the preference flag is set, start broadcast activity
                    else if (type.equalsIgnoreCase("broadcast") && new SessionPreferences(getApplicationContext()).isFirstTimeLaunch()){
                        intent = new Intent(getApplicationContext(), BroadcastListActivity.class);
                    }

                    //if type is recharge and the preference flag is set, start recharge activity
                    else if (type.equalsIgnoreCase("recharge") && new SessionPreferences(getApplicationContext()).isFirstTimeLaunch()){
                        intent = new Intent(getApplicationContext(), AddCreditsActivity.class);
                        // The recharge screen receives the extra type="BuddyChat".
                        intent.putExtra("type", "BuddyChat");
                    }

                    //otherwise, start sign in screen
                    else {
                        intent = new Intent(getApplicationContext(), SigninActivity.class);
                    }

                    //this is what will be sent to the user when you tap the notification
                    PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);

                    //notification id (set as the hashcode of the message data)
                    int id = params.hashCode();

                    /*    *****************************   BUILDING NOTIFICATION   *****************************    */

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){

                        //create channel (for android 8 and up)
                        String channelId = "my_channel_01";
                        // The channel id is fixed, so every message reuses one channel. Recreating
                        // a channel with an existing id on each message does not duplicate it.
                        CharSequence name = "TalkLive";
                        int importance = NotificationManager.IMPORTANCE_HIGH;
                        NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);

                        //build the notification
                        Notification buildNotification =
                                new Notification.Builder(getApplicationContext())
                                .setContentIntent(pendingIntent)
                                .setContentTitle(title)
                                .setContentText(body)
                                .setStyle(new Notification.BigTextStyle().bigText(body))
                                .setSmallIcon(R.mipmap.ic_launcher)
                                .setChannelId(channelId)
                                .setAutoCancel(true)
                                .build();

                        //send notification
                        manager.createNotificationChannel(mChannel);
                        // On Android 8 and later the channel must be created before posting,
                        // because a notification posted to an unknown channel is not shown.
                        manager.notify(id, buildNotification);
                        Log.i("Notification", "-----------------O-NOTIFICATION--------------");

                    }else {

                        //build the notification
                        Notification.Builder notificationBuilder = new Notification.Builder(this);
                        // Before Android 8 there are no channels, so the builder is used without
                        // one.
                        notificationBuilder.setContentIntent(pendingIntent);
                        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
                        notificationBuilder.setContentTitle(title);
                        notificationBuilder.setContentText(body);
                        notificationBuilder.setStyle(new Notification.BigTextStyle().bigText(body));
                        notificationBuilder.setWhen(0);
                        notificationBuilder.setAutoCancel(true);

                        //send notification
                        manager.notify(
                                id,
                                notificationBuilder.build());
                        Log.i("Notification", "-----------------E-NOTIFICATION--------------");

                    }



                }

                //if type is none of the above, send server error
                else {
                    // Fallback for every unrecognised type, including a SESSION_TOKEN that arrived
                    // without sessionId.
                    Intent serverErrorIntent = new Intent();
                    serverErrorIntent.setAction("com.valviza.talklive-serverError");
                    sendBroadcast(serverErrorIntent);
                }



            } catch (Exception e) {
                // Catches missing keys, JSON errors and anything else from the handling above.
                // Only the message is logged and nothing is rethrown.
                Log.e(TAG, "Exception: " + e.getMessage());
            }
        }
    }

    /**
     * Saves the refreshed token and registers it with the server.
     */
    @Override
    public void onNewToken(String refreshedToken) {
        // Saving must come first, since the registration service reads the token from preferences
        // rather than from its intent.
        saveToken(refreshedToken);
        sendRegistrationToServer(refreshedToken);
    }
}
