/*
 * Runs the app's server calls on an IntentService worker thread. Each intent action is mapped to
 * one handler, which builds a JSON body, sends it through postRequest with OkHttp, reads the r_c
 * code of the JSON reply and broadcasts an action string back to this app's package. Handlers
 * return nothing; they write results into the shared instance fields and then call sendResult,
 * which picks the extras for that action out of those fields, so a field must be assigned before
 * the sendResult call that reads it. postRequest reports an HTTP 401 as the literal string "401",
 * which most handlers turn into a 401 broadcast, and in most handlers a reply that is not a JSON
 * object with r_c ends in a serverError or failure broadcast. Because intents are handled one at a
 * time, no two handlers write the fields at once, but values from an earlier intent stay in them
 * until overwritten while the service instance lives.
 */
package com.valviza.talklive.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.valviza.talklive.R;
import com.valviza.talklive.util.ConnectivityChecker;
import com.valviza.talklive.util.SessionPreferences;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * As an IntentService, onHandleIntent runs on one background worker thread and handles queued
 * intents one after another, which is why postRequest can make blocking OkHttp calls directly and
 * why handlers share instance fields without locking.
 */
public class RestOpsService extends IntentService {

    /**
     * The fully qualified class name doubles as the worker thread name passed to the superclass
     * and as the notification channel id used by startForegroundNotification.
     */
    private static final String channelId = RestOpsService.class.getName();
    /**
     * Scratch fields shared between handlers and sendResult, several with more than one meaning:
     * phone also holds the device id in signOut and the value returned by initiateAudioCall, name
     * also holds the broadcast name and the audio call price, and payload holds whichever JSON
     * text or server message the next broadcast needs.
     */
    private String name, phone, email, password, userId, accessToken, payload,
            credits, transactionId, transactionToken, callLogId, newRechargeFlag;
    /**
     * Set only by addCallMinute when the server reports a new recharge, and broadcast only while
     * newRechargeFlag is "true".
     */
    private int newAllowedMinutes;
    /**
     * Outcome flag written by the OTP checks, the signature checks and getTransactionStatus;
     * sendResult attaches it only for otpVerifyResponse and gotTransactionStatus.
     */
    private boolean success = false;

    /**
     * IntentService needs a name for its worker thread; reusing channelId keeps both identifiers
     * in one constant.
     */
    public RestOpsService() {super(channelId);}
    /**
     * Promotes the service to the foreground with an ongoing notification, but only on Android O
     * and later, where a notification channel must exist first; on older versions it does nothing.
     * It is called only for the forceLogout action, just before that request is sent.
     */
    private void startForegroundNotification(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // IMPORTANCE_NONE keeps the channel silent; creating a channel whose id already exists
            // does not add a second one, so repeated forceLogout intents reuse the same channel.
            NotificationChannel channel = new NotificationChannel(channelId, "TalkLive", NotificationManager.IMPORTANCE_NONE);
            channel.setLightColor(Color.BLUE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            (getSystemService(NotificationManager.class)).createNotificationChannel(channel);

            // The builder is tied to the same channel id, which on O and later is needed for the
            // notification to be posted.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);

            Notification notification = notificationBuilder.setOngoing(true).setSmallIcon(R.drawable.ic_dsb_nav_logo)
                    .setContentTitle("Communicating with the server.").setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory("service").build();

            // The id 2 identifies this notification for later updates or removal; startForeground
            // requires a non-zero id.
            startForeground(2, notification);
        }
    }

    /**
     * Entry point for every queued intent. The session token is loaded from SessionPreferences
     * first and most cases then replace it with the intent's access_token extra; cases that do
     * not, such as addCallMinute, keep the stored token, and signIn later overwrites it with the
     * token the server returns.
     */
    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        // Preferences are read on each intent, so a token saved after the service was created is
        // still picked up.
        SessionPreferences preferences= new SessionPreferences(getApplicationContext());
        accessToken=preferences.getAccessToken();

        // Connectivity is checked before the action is even read, so when offline every action,
        // known or not, yields the single noInternet broadcast with no extras.
        if(ConnectivityChecker.isConnected(this)) {

            String action = intent.getAction();

            // An intent without an action is dropped: no request is made and nothing is broadcast.
            if(action == null)
                return;

            // Each case copies its extras into fields or parameters and calls one handler; an
            // action string not listed here matches no case, so no request is made and nothing is
            // broadcast.
            switch (action) {

                // phone and password go into the fields as well as the call, because sendResult
                // echoes those fields in the signedIn and resendOTP broadcasts.
                case "com.valviza.talklive-signIn":
                    phone = intent.getStringExtra("phone");
                    password = intent.getStringExtra("password");

                    signIn(phone, password);
                    break;

                // Unlike signIn, the sign-up values are passed only as parameters and are not
                // stored in the fields.
                case "com.valviza.talklive-signUp":
                    signUp(intent.getStringExtra("name"), intent.getStringExtra("phone"), intent.getStringExtra("password"), intent.getStringExtra("email"));
                    break;

                // The access_token extra is handed to updateProfile as a parameter, so the
                // accessToken field keeps the value read from SessionPreferences, and that field
                // is what the profileUpdated broadcast echoes.
                case "com.valviza.talklive-updateProfile":
                    updateProfile(intent.getStringExtra("name"), intent.getStringExtra("password"), intent.getStringExtra("userId"), intent.getStringExtra("access_token"),intent.getStringExtra("email"));
                    break;

                // Note the mapping: the user1 extra becomes the agentId and user2 the customerId
                // in the request body.
                case "com.valviza.talklive-getVideoCallCredentials":
                    accessToken = intent.getStringExtra("access_token");
                    createVideoCall(intent.getStringExtra("user1"), intent.getStringExtra("user2"), intent.getStringExtra("deviceId"));
                    break;

                // Both user extras are sent unchanged under the keys user1 and user2.
                case "com.valviza.talklive-endVideoCall":
                    accessToken = intent.getStringExtra("access_token");
                    endVideoCall(intent.getStringExtra("user1"), intent.getStringExtra("user2"));
                    break;

                // phone is stored in the field first because initiateAudioCall reads the field,
                // not a parameter, to build its request.
                case "com.valviza.talklive-audioCallInitiate":
                    accessToken = intent.getStringExtra("access_token");
                    phone = intent.getStringExtra("phone");
                    initiateAudioCall(intent.getStringExtra("type"));
                    break;

                // The type extra is sent as-is in the request body; the same pattern serves agents
                // and packages below.
                case "com.valviza.talklive-fetchAstrologers":
                    accessToken = intent.getStringExtra("access_token");
                    fetchAstrologers(intent.getStringExtra("type"));
                    break;

                case "com.valviza.talklive-fetchAgents":
                    accessToken = intent.getStringExtra("access_token");
                    fetchAgents(intent.getStringExtra("type"));
                    break;

                case "com.valviza.talklive-fetchPackages":
                    accessToken = intent.getStringExtra("access_token");
                    fetchPackages(intent.getStringExtra("type"));
                    break;

                case "com.valviza.talklive-createPaytmOrder":
                    accessToken = intent.getStringExtra("access_token");
                    createPaytmOrder(intent.getStringExtra("packageId"), intent.getStringExtra("userId"));
                    break;

                case "com.valviza.talklive-createRazorpayOrder":
                    accessToken = intent.getStringExtra("access_token");
                    createRazorpayOrder(intent.getStringExtra("packageId"), intent.getStringExtra("userId"));
                    break;

                // fetchCallLogs takes no parameters; it reads the phone field set just above.
                case "com.valviza.talklive-fetchCallLogs":
                    accessToken = intent.getStringExtra("access_token");
                    phone = intent.getStringExtra("phone");
                    fetchCallLogs();
                    break;

                // The id and token this returns reach the app in the gotTransactionId broadcast.
                case "com.valviza.talklive-getTransactionId":
                    accessToken = intent.getStringExtra("access_token");
                    getTransactionId(intent.getStringExtra("userId"));
                    break;

                case "com.valviza.talklive-getTransactionStatus":
                    accessToken = intent.getStringExtra("access_token");
                    getTransactionStatus(intent.getStringExtra("transactionId"));
                    break;

                case "com.valviza.talklive-cancelTransaction":
                    accessToken = intent.getStringExtra("access_token");
                    cancelTransaction(intent.getStringExtra("transactionId"));
                    break;

                // Both broadcast-name actions use a GET request, so only the token header travels,
                // with no body.
                case "com.valviza.talklive-getBroadcastName":
                    accessToken = intent.getStringExtra("access_token");
                    fetchBroadcastName();
                    break;

                case "com.valviza.talklive-getBroadcastList":
                    accessToken = intent.getStringExtra("access_token");
                    fetchBroadcastList();
                    break;

                // The OTP request and both OTP checks send no token header, since they pass null
                // to postRequest.
                case "com.valviza.talklive-requestOtp":
                    requestOtp(intent.getStringExtra("phone"));
                    break;

                case "com.valviza.talklive-verifyOtp":
                    verifyForgotPasswordOtp(intent.getStringExtra("phone"), intent.getStringExtra("otp"), intent.getStringExtra("password"));
                    break;

                // The otp extra comes first here, matching verifySignUpOtp's parameter order,
                // which differs from verifyForgotPasswordOtp's.
                case "com.valviza.talklive-verifyOtpSignup":
                    verifySignUpOtp(intent.getStringExtra("otp"), intent.getStringExtra("phone"));
                    break;

                // The result extra is sent to the server under the key status.
                case "com.valviza.talklive-verifySignaturePaytm":
                    accessToken = intent.getStringExtra("access_token");
                    verifyPaytmSignature(intent.getStringExtra("paymentId"), intent.getStringExtra("orderId"), intent.getStringExtra("result"));
                    break;

                case "com.valviza.talklive-verifySignatureRazorpay":
                    accessToken = intent.getStringExtra("access_token");
                    verifyRazorpaySignature(intent.getStringExtra("paymentId"), intent.getStringExtra("orderId"), intent.getStringExtra("result"));
                    break;

                case "com.valviza.talklive-fetchTransactions":
                    accessToken = intent.getStringExtra("access_token");
                    fetchTransactions(intent.getStringExtra("userId"));
                    break;

                // addCallLog and createVideoCall both produce a callLogId, but broadcast it under
                // different actions.
                case "com.valviza.talklive-addCallLog":
                    accessToken = intent.getStringExtra("access_token");
                    addCallLog(intent.getStringExtra("userId"), intent.getStringExtra("astrologerId"));
                    break;

                case "com.valviza.talklive-updateCallLog":
                    accessToken = intent.getStringExtra("access_token");
                    updateCallLog(intent.getStringExtra("callLogId"));
                    break;

                // No access_token extra is read here, so the per-minute update authenticates with
                // the token loaded from SessionPreferences at the top of this method.
                case "com.valviza.talklive-addCallMinute":
                    addCallMinute(intent.getStringExtra("callLogId"), intent.getStringExtra("callEnded"), intent.getStringExtra("durationInSeconds"));
                    break;

                // fetchCredits reads the phone field rather than a parameter.
                case "com.valviza.talklive-getCredits":
                    accessToken = intent.getStringExtra("access_token");
                    phone = intent.getStringExtra("phone");
                    fetchCredits();
                    break;

                // The price request is a GET that sends an empty token header value.
                case "com.valviza.talklive-getAudioCallPrice":
                    fetchAudioCallPrice();
                    break;

                // The timeout, dropped-call and logging reports are fire-and-forget: their
                // handlers send no token header and broadcast nothing back.
                case "com.valviza.talklive-timeout":
                    reportCallTimeout(intent.getStringExtra("callLogId"));
                    break;

                case "com.valviza.talklive-calldropped":
                    reportCallDropped(intent.getStringExtra("callLogId"));
                    break;

                case "com.valviza.talklive-logging":
                    updateDisconnectReason(intent.getStringExtra("reason"), intent.getStringExtra("callLogId"));
                    break;

                // The deviceId extra is parked in the phone field, which signOut sends under the
                // key deviceId.
                case "com.valviza.talklive-signOut":
                    userId = intent.getStringExtra("userId");
                    phone = intent.getStringExtra("deviceId");

                    signOut();
                    break;

                // The foreground notification is posted before the blocking request; this is the
                // only action that calls startForegroundNotification.
                case "com.valviza.talklive-forceLogout":
                    startForegroundNotification();
                    forceLogout(intent.getStringExtra("custId"));
                    break;
            }

        } else
            sendResult("com.valviza.talklive-noInternet");
    }

    // Broadcasts the result action together with the extras that belong to it.
    private void sendResult(String action) {
        // A fresh intent per result; setPackage limits delivery to receivers inside this app's own
        // package.
        Intent intent = new Intent();
        intent.setAction(action);
        intent.setPackage(getPackageName());

        // Only actions listed here get extras; any other action, such as 401, serverError,
        // signedUp, disconnectCall or noInternet, is broadcast with the action alone.
        switch (action) {
            case "com.valviza.talklive-resendOTP":
                // signUp sets accessToken to null before sending resendOTP, so that path
                // broadcasts without extras; signIn sends resendOTP with the token it just parsed,
                // so it gets the full user extras below.
                if (accessToken == null)
                    break;
                // fall through: a pending verification carries the user data as well
            case "com.valviza.talklive-signedIn":
            case "com.valviza.talklive-profileUpdated":
                // For signedIn all values come from signIn. For profileUpdated only name and
                // password are fresh from updateProfile; phone, userId, email and credits are
                // whatever the fields still hold from an earlier intent, or null.
                intent.putExtra("name", name);
                intent.putExtra("phone", phone);
                intent.putExtra("password", password);
                intent.putExtra("access_token", accessToken);
                intent.putExtra("userId", userId);
                intent.putExtra("email", email);
                intent.putExtra("credits", credits);
                break;

            case "com.valviza.talklive-gotCallLogId":
            case "com.valviza.talklive-addedCallLog":
                // Both call-creation paths share this one extra.
                intent.putExtra("callLogId", callLogId);
                break;

            case "com.valviza.talklive-updatedCallLog":
                // newRechargeFlag is "true" only after addCallMinute saw a mid-call recharge;
                // updateCallLog and addCallMinute both reset it to "false" first, so every other
                // updatedCallLog carries the final credits and server message instead.
                if ("true".equals(newRechargeFlag)) {
                    intent.putExtra("newAllowedMinutes", newAllowedMinutes);
                    intent.putExtra("newRecharge", newRechargeFlag);
                } else {
                    intent.putExtra("newRecharge", newRechargeFlag);
                    intent.putExtra("credits", credits);
                    intent.putExtra("msg", payload);
                }
                break;

            case "com.valviza.talklive-videoCallEnded":
            case "com.valviza.talklive-userBusy":
            case "com.valviza.talklive-userBlocked":
                // videoCallEnded, userBusy and userBlocked all carry the server's msg text from
                // payload.
                intent.putExtra("msg", payload);
                break;

            case "com.valviza.talklive-audioCallResponse":
                // At this point phone holds the msg value initiateAudioCall got from the server,
                // not the number the caller sent.
                intent.putExtra("phone", phone);
                break;

            case "com.valviza.talklive-astrologersFetchComplete":
                // The list and log actions pass the server's JSON text through payload under
                // action-specific extra names.
                intent.putExtra("astrologersListJSON", payload);
                break;

            case "com.valviza.talklive-agentsFetchComplete":
                intent.putExtra("agentsListJSON", payload);
                break;

            case "com.valviza.talklive-callLogsFetched":
                intent.putExtra("callLogs", payload);
                break;

            case "com.valviza.talklive-packagesFetched":
                intent.putExtra("packagesListJSON", payload);
                break;

            case "com.valviza.talklive-gotTransactionId":
                intent.putExtra("transactionId", transactionId);
                // token is the transactionToken field, set together with transactionId by
                // getTransactionId.
                intent.putExtra("token", transactionToken);
                break;

            case "com.valviza.talklive-gotTransactionStatus":
                // status is true for r_c 0 and false for r_c 17; credits is sent in both cases.
                intent.putExtra("status", success);
                intent.putExtra("credits", credits);
                break;

            case "com.valviza.talklive-gotBroadcastName":
                // name here is the broadcast name from fetchBroadcastName, not the user's name.
                intent.putExtra("name", name);
                break;

            case "com.valviza.talklive-gotBroadcastList":
                intent.putExtra("broadcastListJSON", payload);
                break;

            case "com.valviza.talklive-otpVerifyResponse":
                intent.putExtra("otpVerifyResponse", success);
                break;

            case "com.valviza.talklive-transactionsFetched":
                intent.putExtra("transactionsListJSON", payload);
                break;

            case "com.valviza.talklive-gotCredits":
                intent.putExtra("credits", credits);
                break;

            case "com.valviza.talklive-checkedUpdate":
                intent.putExtra("version", name);
                break;

            case "com.valviza.talklive-gotAudioCallPrice":
                // The price travels in the name field, where fetchAudioCallPrice stores it.
                intent.putExtra("price", name);
                break;

            case "com.valviza.talklive-createdOrder":
            // Order creation and signature checks share the json extra; the success flag is not
            // attached, so receivers read the outcome from the JSON itself.
            case "com.valviza.talklive-verifySignatureResponse":
                intent.putExtra("json", payload);
                break;
        }

        // Sent even when no case above matched, so every action reaches receivers, with or without
        // extras.
        sendBroadcast(intent);
    }

    /**
     * Asks the server to sign the given customer out. No token header is sent, the reply is kept
     * only in a local string, and no result is broadcast.
     */
    private void forceLogout(String custId) {
        JSONObject requestBody = new JSONObject();
        String response;

        try {
            requestBody.put("custId", custId);

            // getPostType 1 with a null token selects the POST branch without the token header.
            response = postRequest("https://api.backend.example/api/v1.0/customer/force-signout", requestBody.toString(), null, 1);

            String responseLog = "Response Body: " + response;

        } catch (JSONException e) {
            String errorMessage = Objects.requireNonNull(e.getLocalizedMessage());
        }
    }

    /**
     * Reports a call timeout for the given call log; like the other call reports it sends no token
     * and broadcasts nothing.
     */
    private void reportCallTimeout(String callLogId) {
        JSONObject requestBody = new JSONObject();
        String response;

        try {
            requestBody.put("callLogId", callLogId);

            // toString(1) pretty-prints with one space of indentation; it can throw JSONException,
            // which would skip the request entirely since the request sits in the same try block.
            String requestBodyLog = "timeout - " + requestBody.toString(1);

            response = postRequest("https://api.backend.example/api/v1.0/videoCallV2/customer/callTimeout", requestBody.toString(), null, 1);

            String responseLog = "Response Body: " + response;

        } catch (JSONException e) {
            e.getMessage();
        }
    }

    /**
     * Same shape as reportCallTimeout, aimed at the dropped-call endpoint.
     */
    private void reportCallDropped(String callLogId) {
        JSONObject requestBody = new JSONObject();
        String response;

        try {
            requestBody.put("callLogId", callLogId);

            String requestBodyLog = "callDropped - " + requestBody.toString(1);

            response = postRequest("https://api.backend.example/api/v1.0/videoCallV2/customer/callDropped", requestBody.toString(), null, 1);

            String responseLog = "Response Body: " + response;

        } catch (JSONException e) {
            e.getMessage();
        }
    }

    /**
     * Sends the disconnect reason text with its call log id; a JSONException while building the
     * body skips the request.
     */
    private void updateDisconnectReason(String reason, String callLogId) {
        JSONObject requestBody = new JSONObject();
        String response;

        try {
            requestBody.put("reason", reason);
            requestBody.put("callLogId", callLogId);

            String requestBodyLog = "updateDisconnectReason - " + requestBody.toString(1);

            response = postRequest("https://api.backend.example/api/v1.0/callLogsV2/updateDisconnectReason", requestBody.toString(), null, 1);

            String responseLog = "Response Body: " + response;

        } catch (JSONException e) {
            e.getMessage();
        }
    }

    /**
     * Closes out a call log and, when r_c is 0, broadcasts updatedCallLog with the final credits
     * and message.
     */
    private void updateCallLog(String callLogId) {
        JSONObject requestBody = new JSONObject();
        String response;
        // Reset first so sendResult takes the credits-and-message branch of updatedCallLog rather
        // than a recharge flag left by an earlier addCallMinute.
        newRechargeFlag = "false";

        try {
            // An exception from put is caught and the request below still goes out with the keys
            // added so far.
            requestBody.put("callLogId", callLogId);

        } catch (JSONException | NullPointerException e) {
            e.getMessage();
        }

        // ******* Request Post to Server and Await Response *******
        response = postRequest("https://api.backend.example/api/v1.0/callLogs/update", requestBody.toString(), accessToken, 1);

        String responseLog = "updateCallLog Response:" + response;

        // postRequest turns an HTTP 401 into this literal string, which is not a JSON object, so
        // the check has to come before parsing.
        if (response.equals("401")) {
            sendResult("com.valviza.talklive-401");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);

            // getInt throws JSONException when r_c is absent or not a number, which lands in the
            // serverError branch below.
            if (jsonObject.getInt("r_c") == 0) {
                credits = jsonObject.getString("credits");
                payload = jsonObject.getString("msg");
                sendResult("com.valviza.talklive-updatedCallLog");
            } else
                sendResult("com.valviza.talklive-serverError");

        } catch (JSONException | NullPointerException e) {
            e.getLocalizedMessage();
            sendResult("com.valviza.talklive-serverError");
        }

    }

    /**
     * Sends the new name, password and email for userId and broadcasts profileUpdated on r_c 0.
     * The access_token parameter shadows the field: it authenticates this request only, and a null
     * value makes postRequest omit the token header.
     */
    private void updateProfile(String name, String password, String userId, String access_token,String email) {
        JSONObject requestBody = new JSONObject();
        String url, response;
        // name and password are kept in the fields because the profileUpdated broadcast echoes
        // them; email is sent but not stored.
        this.name = name;
        this.password = password;

        try {
            requestBody.put("userId", userId);
            requestBody.put("name", name);
            requestBody.put("password", password);
            requestBody.put("email", email);

            String requestBodyLog = requestBody.toString();

        } catch (JSONException | NullPointerException e) {
            e.getLocalizedMessage();
        }

        // ******* Request Post to Server and Await Response *******
        url = "https://api.backend.example/api/v1.0/customer/update";
        response = postRequest(url, requestBody.toString(), access_token, 1);

        String responseLog = "Update Response:" + response;

        if (response.equals("401")) {
            sendResult("com.valviza.talklive-401");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);

            if (jsonObject.getInt("r_c") == 0)
                sendResult("com.valviza.talklive-profileUpdated");
            else
                sendResult("com.valviza.talklive-serverError");

        } catch (JSONException | NullPointerException e) {
            e.getLocalizedMessage();
            sendResult("com.valviza.talklive-serverError");
        }
    }

    /**
     * Submits the OTP with a new password for the phone. Any reply that has an r_c sets success
     * and broadcasts otpVerifyResponse, so a rejected OTP is reported as false rather than as an
     * error; only an unparseable reply gives serverError.
     */
    private void verifyForgotPasswordOtp(String phone, String otp, String password) {

        JSONObject requestBody = new JSONObject();
        String url, response;

        try {
            requestBody.put("phone", phone);
            requestBody.put("otp", otp);
            requestBody.put("password", password);

            String requestBodyLog = requestBody.toString();

        } catch (JSONException | NullPointerException e) {
            e.getLocalizedMessage();
        }

        // ******* Request Post to Server and Await Response *******
        url = "https://api.backend.example/api/v1.0/customer/verifyForgotPasswordOTP";
        response = postRequest(url, requestBody.toString(), null, 1);

        String responseLog = "OTP Verify Response:" + response;

        // There is no 401 check here: the string "401" is not a JSON object, so it fails to parse
        // and is reported as serverError.
        try {
            JSONObject jsonObject = new JSONObject(response);

            if (jsonObject.getInt("r_c") == 0)
                success = true;
            else
                success = false;

            sendResult("com.valviza.talklive-otpVerifyResponse");

        } catch (JSONException | NullPointerException e) {
            e.getLocalizedMessage();
            sendResult("com.valviza.talklive-serverError");
        }
    }

    /**
     * Checks the sign-up OTP for the phone; the result handling matches verifyForgotPasswordOtp
     * and shares the same broadcast action.
     */
    private void verifySignUpOtp(String otp, String phone) {
        JSONObject requestBody = new JSONObject();
        String url, response;

        try {
            requestBody.put("phone", phone);
            requestBody.put("otp", otp);

            String requestBodyLog = requestBody.toString();

        } catch (JSONException | NullPointerException e) {
            e.getLocalizedMessage();
        }

        url = "https://api.backend.example/api/v1.0/customer/verifySignUpOTP";
        response = postRequest(url, requestBody.toString(), null, 1);

        String responseLog = "OTP Verify Response:" + response;

        try {
            JSONObject jsonObject = new JSONObject(response);

            if (jsonObject.getInt("r_c") == 0)
                success = true;
            else
                success = false;

            sendResult("com.valviza.talklive-otpVerifyResponse");

        } catch (JSONException | NullPointerException e) {
            e.getLocalizedMessage();
            sendResult("com.valviza.talklive-serverError");
        }

    }

    /**
     * Asks the server to verify a payment result. Both r_c outcomes broadcast
     * verifySignatureResponse: on 0 the parsed and re-serialized JSON, otherwise the raw reply
     * text.
     */
    private void verifyPaytmSignature(String paymentId, String orderId, String status) {
        JSONObject requestBody = new JSONObject();
        String url, response;

        try {
            requestBody.put("paymentId", paymentId);
            requestBody.put("orderId", orderId);
            requestBody.put("status", status);

            String requestBodyLog = requestBody.toString();

        } catch (JSONException | NullPointerException e) {
            e.getLocalizedMessage();
        }

        // ******* Request Post to Server and Await Response *******
        url = "https://api.backend.example/api/v1.0/gateway/paytm/verifySignature";
        response = postRequest(url, requestBody.toString(), accessToken, 1);

        String responseLog = "Verify Signature  Response:" + response;

        if (response.equals("401")) {
            sendResult("com.valviza.talklive-401");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);

            if (jsonObject.getInt("r_c") == 0) {
                // Parsing and serializing again yields compact JSON whose key order may differ
                // from the raw reply.
                JSONObject verifyObject = new JSONObject(response);

                payload = verifyObject.toString();
                success = true;
            } else {
                // On a non-zero r_c the raw reply is forwarded unchanged, so the receiver still
                // sees every field the server sent.
                payload = response;
                success = false;
            }

            sendResult("com.valviza.talklive-verifySignatureResponse");

        } catch (JSONException | NullPointerException e) {
            e.getLocalizedMessage();
            sendResult("com.valviza.talklive-serverError");
        }
    }

    /**
     * Same flow as verifyPaytmSignature against the other gateway's endpoint.
     */
    private void verifyRazorpaySignature(String paymentId, String orderId, String status) {
        JSONObject requestBody = new JSONObject();
        String url, response;

        try {
            requestBody.put("paymentId", paymentId);
            requestBody.put("orderId", orderId);
            requestBody.put("status", status);

            String requestBodyLog = requestBody.toString();

        } catch (JSONException | NullPointerException e) {
            e.getLocalizedMessage();
        }

        // ******* Request Post to Server and Await Response *******
        url = "https://api.backend.example/api/v1.0/gateway/razorpay/verifySignature";
        response = postRequest(url, requestBody.toString(), accessToken, 1);

        String responseLog = "Verify Signature  Response:" + response;

        if (response.equals("401")) {
            sendResult("com.valviza.talklive-401");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);

            if (jsonObject.getInt("r_c") == 0) {
                JSONObject verifyObject = new JSONObject(response);

                payload = verifyObject.toString();
                success = true;
            } else {
                payload = response;
                success = false;
            }

            sendResult("com.valviza.talklive-verifySignatureResponse");

        } catch (JSONException | NullPointerException e) {
            e.getLocalizedMessage();
            sendResult("com.valviza.talklive-serverError");
        }
    }

    /**
     * Looks up a transaction. r_c 0 and 17 both broadcast gotTransactionStatus with credits, as
     * true and false respectively; any other code gives serverError. For example
     * {"r_c":17,"credits":"40"} broadcasts status false with credits "40".
     */
    private void getTransactionStatus(String transactionId) {
        JSONObject requestBody = new JSONObject();
        String url, response;

        try {
            requestBody.put("transactionId", transactionId);

        } catch (JSONException | NullPointerException e) {
            e.getMessage();
        }

        // ******* Request Post to Server and Await Response *******
        url = "https://api.backend.example/api/v1.0/gateway/getTransactionStatus";
        response = postRequest(url, requestBody.toString(), accessToken, 1);

        String responseLog = "getTransactionStatus Response:" + response;

        if (response.equals("401")) {
            sendResult("com.valviza.talklive-401");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);

            if (jsonObject.getInt("r_c") == 0) {
                success = true;
                credits = jsonObject.getString("credits");
            } else if (jsonObject.getInt("r_c") == 17) {
                success = false;
                credits = jsonObject.getString("credits");
            } else {
                sendResult("com.valviza.talklive-serverError");
                // Returning here matters: without it the shared gotTransactionStatus broadcast
                // below would follow the serverError.
                return;
            }
            sendResult("com.valviza.talklive-gotTransactionStatus");
        } catch (JSONException | NullPointerException e) {
            e.getLocalizedMessage();
            sendResult("com.valviza.talklive-serverError");
        }
    }

    /**
     * Asks the server for a new transaction for userId; on r_c 0 both the id and its token must be
     * present, or the JSONException path broadcasts serverError instead.
     */
    private void getTransactionId(String userId) {
        JSONObject requestBody = new JSONObject();
        String url, response;

        try {
            requestBody.put("userId", userId);

        } catch (JSONException | NullPointerException e) {
            e.getMessage();
        }

        url = "https://api.backend.example/api/v1.0/gateway/getTransactionId";
        response = postRequest(url, requestBody.toString(), accessToken, 1);

        String responseLog = "getTransactionId Response:" + response;

        if (response.equals("401")) {
            sendResult("com.valviza.talklive-401");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);

            if (jsonObject.getInt("r_c") == 0) {
                transactionId = jsonObject.getString("transactionId");
                transactionToken = jsonObject.getString("token");
                sendResult("com.valviza.talklive-gotTransactionId");
            } else
                sendResult("com.valviza.talklive-serverError");

        } catch (JSONException | NullPointerException e) {
            e.getLocalizedMessage();
            sendResult("com.valviza.talklive-serverError");
        }
    }

    /**
     * GET request for the active broadcast name; the empty body string is passed but never
     * attached, since the GET branch sets no body.
     */
    private void fetchBroadcastName() {
        String response;

        // ******* Request Post to Server and Await Response *******   broadcastName
        response = postRequest("https://api.backend.example/api/v1.0/broadcastName/getActiveBroadcastName", "", accessToken, 0);

        String responseLog = "getBroadcastName Response:" + response;

        if (response.equals("401")) {
            sendResult("com.valviza.talklive-401");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);

            if (jsonObject.getInt("r_c") == 0) {
                // The name field is reused to carry the result to sendResult.
                name = jsonObject.getString("name");
                sendResult("com.valviza.talklive-gotBroadcastName");
            } else
                sendResult("com.valviza.talklive-serverError");

        } catch (JSONException | NullPointerException e) {
            e.getLocalizedMessage();
            sendResult("com.valviza.talklive-serverError");
        }
    }

    /**
     * Fetches all broadcast names by GET and forwards the raw reply text, not a re-serialized
     * copy, as payload.
     */
    private void fetchBroadcastList() {
        String response;

        // ******* Request Post to Server and Await Response *******
        response = postRequest("https://api.backend.example/api/v1.0/broadcastName/getAllBroadcastName", "", accessToken, 0);

        String responseLog = "getBroadcastName Response:" + response;

        if (response.equals("401")) {
            sendResult("com.valviza.talklive-401");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);

            if (jsonObject.getInt("r_c") == 0) {
                payload = response;
                sendResult("com.valviza.talklive-gotBroadcastList");
            } else
                sendResult("com.valviza.talklive-serverError");

        } catch (JSONException | NullPointerException e) {
            e.getLocalizedMessage();
            sendResult("com.valviza.talklive-serverError");
        }
    }

    /**
     * Cancels a transaction. Only an HTTP 401 produces a broadcast; any other reply, success or
     * not, ends without one.
     */
    private void cancelTransaction(String transactionId) {
        JSONObject requestBody = new JSONObject();
        String url, response;

        try {
            requestBody.put("transactionId", transactionId);

        } catch (JSONException | NullPointerException e) {
            e.getMessage();
        }

        // ******* Request Post to Server and Await Response *******
        url = "https://api.backend.example/api/v1.0/gateway/cancelTransaction";
        response = postRequest(url, requestBody.toString(), accessToken, 1);

        if (response.equals("401")) {
            sendResult("com.valviza.talklive-401");
            return;
        }
        String responseLog = "cancelTransaction Response:" + response;
    }

    /**
     * Fetches the user's purchase records from the subscriptions endpoint and forwards the full
     * reply JSON as payload.
     */
    private void fetchTransactions(String userId) {
        JSONObject requestBody = new JSONObject();
        String url, response;

        try {
            requestBody.put("userId", userId);

        } catch (JSONException | NullPointerException e) {
            e.getMessage();
        }

        // ******* Request Post to Server and Await Response *******
        url = "https://api.backend.example/api/v1.0/subscriptions/getSubscriptionsByUser";

        response = postRequest(url, requestBody.toString(), accessToken, 1);

        String responseLog = "Transactions Fetch Response:" + response;

        if (response.equals("401")) {
            sendResult("com.valviza.talklive-401");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);

            if (jsonObject.getInt("r_c") == 0) {
                JSONObject transactionsObject = new JSONObject(response);

                payload = transactionsObject.toString();

                sendResult("com.valviza.talklive-transactionsFetched");
            } else
                sendResult("com.valviza.talklive-serverError");

        } catch (JSONException | NullPointerException e) {
            e.getLocalizedMessage();
            sendResult("com.valviza.talklive-serverError");
        }

    }

    /**
     * Creates a call log for the user and astrologer and broadcasts the new callLogId as
     * addedCallLog.
     */
    private void addCallLog(String userId, String astrologerId) {
        JSONObject requestBody = new JSONObject();
        String url, response;

        try {
            requestBody.put("userId", userId);
            requestBody.put("astrologerId", astrologerId);

        } catch (JSONException | NullPointerException e) {
            e.getMessage();
        }

        // ******* Request Post to Server and Await Response *******

        url = "https://api.backend.example/api/v1.0/callLogs";
        response = postRequest(url, requestBody.toString(), accessToken, 1);

        String responseLog = "getCallLogId Response:" + response;

        if (response.equals("401")) {
            sendResult("com.valviza.talklive-401");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);

            if (jsonObject.getInt("r_c") == 0) {

                callLogId = jsonObject.getString("callLogId");
                sendResult("com.valviza.talklive-addedCallLog");
            } else
                sendResult("com.valviza.talklive-serverError");

        } catch (JSONException | NullPointerException e) {
            e.getLocalizedMessage();
            sendResult("com.valviza.talklive-serverError");
        }

    }

    /**
     * Reports call progress. With r_c 0 and callEnded "true" it broadcasts the final credits and
     * message; otherwise it broadcasts only when the server says newRecharge is "true", carrying
     * newAllowedMinutes. r_c 22 yields a bare disconnectCall broadcast, and any other code
     * serverError.
     */
    private void addCallMinute(String callLogId, String callEnded, String durationInSeconds) {
        JSONObject requestBody = new JSONObject();
        String response;
        // Reset so an ended-call or non-recharge update never inherits "true" from an earlier
        // minute.
        newRechargeFlag = "false";

        try {
            requestBody.put("durationInSeconds", durationInSeconds);
            requestBody.put("callEnded", callEnded);
            requestBody.put("callLogId", callLogId);

            // toString(2) pretty-prints with two-space indentation; a JSONException there ends the
            // try block, though the request below still runs.
            String requestBodyLog = requestBody.toString(2);

        } catch (JSONException | NullPointerException e) {
            e.getMessage();
        }

        // ******* Request Post to Server and Await Response *******
        response = postRequest("https://api.backend.example/api/v1.0/callLogsV2/updateByMinuteV2", requestBody.toString(), accessToken, 1);

        String responseLog = "updateMinuteCallLog Response:" + response;

        if (response.equals("401")) {
            sendResult("com.valviza.talklive-401");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);

            if (jsonObject.getInt("r_c") == 0){
                // callEnded is compared as a string; a null extra throws NullPointerException
                // here, which the catch turns into serverError.
                if (callEnded.equals("true")){
                    credits = jsonObject.getString("credits");
                    payload = jsonObject.getString("msg");
                    sendResult("com.valviza.talklive-updatedCallLog");
                } else {
                    // getString also returns "true" when the server sends a JSON boolean, since
                    // the value is converted to text. For example callEnded "false" with
                    // {"r_c":0,"newRecharge":"true","newAllowedMinutes":5} broadcasts newRecharge
                    // "true" and 5 minutes; with newRecharge "false" nothing is broadcast at all.
                    if(jsonObject.getString("newRecharge").equals("true")){
                        newRechargeFlag = "true";
                        newAllowedMinutes = jsonObject.getInt("newAllowedMinutes");
                        sendResult("com.valviza.talklive-updatedCallLog");
                    }
                }
            }
            else if(jsonObject.getInt("r_c") == 22)
                sendResult("com.valviza.talklive-disconnectCall");
            else
                sendResult("com.valviza.talklive-serverError");
        } catch (JSONException | NullPointerException e) {
            e.getLocalizedMessage();
            sendResult("com.valviza.talklive-serverError");
        }
    }

    /**
     * Fetches call logs for the phone field and forwards the reply JSON as callLogsFetched.
     */
    private void fetchCallLogs() {
        JSONObject requestBody = new JSONObject();
        String url, response;

        try {
            requestBody.put("phone", phone);

        } catch (JSONException | NullPointerException e) {
            e.getMessage();
        }

        // ******* Request Post to Server and Await Response *******
        url = "https://api.backend.example/api/v1.0/callLogs/getCallLogsByUserId";
        response = postRequest(url, requestBody.toString(), accessToken, 1);

        String responseLog = "CallLogs Fetch Response:" + response;

        if (response.equals("401")) {
            sendResult("com.valviza.talklive-401");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);

            if (jsonObject.getInt("r_c") == 0) {
                JSONObject callLogsObject = new JSONObject(response);
                payload = callLogsObject.toString();
                sendResult("com.valviza.talklive-callLogsFetched");
            } else
                sendResult("com.valviza.talklive-serverError");

        } catch (JSONException | NullPointerException e) {
            e.getLocalizedMessage();
            sendResult("com.valviza.talklive-serverError");
        }
    }

    /**
     * Creates a payment order for a package; userId is sent as customerId and the order JSON is
     * broadcast as createdOrder.
     */
    private void createPaytmOrder(String packageId, String userId) {
        JSONObject requestBody = new JSONObject();
        String url, response;

        try {
            requestBody.put("customerId", userId);
            requestBody.put("packageId", packageId);

            String requestBodyLog = requestBody.toString();

        } catch (JSONException | NullPointerException e) {
            e.getMessage();
        }

        // ******* Request Post to Server and Await Response *******
        url = "https://api.backend.example/api/v1.0/gateway/paytm/createOrder";

        response = postRequest(url, requestBody.toString(), accessToken, 1);

        String responseLog = "Create Order Response:" + response;

        if (response.equals("401")) {
            sendResult("com.valviza.talklive-401");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);

            if (jsonObject.getInt("r_c") == 0) {
                JSONObject orderObject = new JSONObject(response);

                payload = orderObject.toString();
                sendResult("com.valviza.talklive-createdOrder");
            } else
                sendResult("com.valviza.talklive-serverError");

        } catch (JSONException | NullPointerException e) {
            e.getLocalizedMessage();
            sendResult("com.valviza.talklive-serverError");
        }
    }

    /**
     * Same flow as createPaytmOrder against the other gateway's order endpoint.
     */
    private void createRazorpayOrder(String packageId, String userId) {
        JSONObject requestBody = new JSONObject();
        String url, response;

        try {
            requestBody.put("customerId", userId);
            requestBody.put("packageId", packageId);

            String requestBodyLog = requestBody.toString();

        } catch (JSONException | NullPointerException e) {
            e.getMessage();
        }

        // ******* Request Post to Server and Await Response *******
        url = "https://api.backend.example/api/v1.0/gateway/razorpay/createOrder";

        response = postRequest(url, requestBody.toString(), accessToken, 1);

        String responseLog = "Create Order Response:" + response;

        if (response.equals("401")) {
            sendResult("com.valviza.talklive-401");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);

            if (jsonObject.getInt("r_c") == 0) {
                JSONObject orderObject = new JSONObject(response);

                payload = orderObject.toString();
                sendResult("com.valviza.talklive-createdOrder");
            } else
                sendResult("com.valviza.talklive-serverError");

        } catch (JSONException | NullPointerException e) {
            e.getLocalizedMessage();
            sendResult("com.valviza.talklive-serverError");
        }
    }

    /**
     * Fetches packages of the given type and forwards the reply JSON as packagesFetched.
     */
    private void fetchPackages(String type) {
        JSONObject requestBody = new JSONObject();
        String url, response;

        try {
            requestBody.put("type", type);
            String TokenLog= "ACCESS TOKEN:  "+ accessToken;

        } catch (JSONException | NullPointerException e) {
            e.getMessage();
        }

        // ******* Request Post to Server and Await Response *******
        url = "https://api.backend.example/api/v1.0/packages/getPackages";
        response = postRequest(url, requestBody.toString(), accessToken, 1);

        String responseLog = "Packages Fetch Response:" + response;

        if (response.equals("401")) {
            sendResult("com.valviza.talklive-401");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);

            if (jsonObject.getInt("r_c") == 0) {
                JSONObject packagesObject = new JSONObject(response);

                payload = packagesObject.toString();
                sendResult("com.valviza.talklive-packagesFetched");
            } else
                sendResult("com.valviza.talklive-serverError");

        } catch (JSONException | NullPointerException e) {
            e.getLocalizedMessage();
            sendResult("com.valviza.talklive-serverError");
        }
    }

    /**
     * Reads the credit balance for the phone field. Unlike most handlers it catches only
     * JSONException, and it uses an else instead of an early return after the 401 broadcast.
     */
    private void fetchCredits() {
        JSONObject requestBody = new JSONObject();
        String url, response;

        try {
            requestBody.put("phone", phone);

        } catch (JSONException e) {
            e.getMessage();
        }

        url = "https://api.backend.example/api/v1.0/customer/getCredits";

        response = postRequest(url, requestBody.toString(), accessToken, 1);

        String responseLog = "getCredits Response:" + response;

        if (response.equals("401")) {
            sendResult("com.valviza.talklive-401");
        } else {
            try {
                JSONObject jsonObject = new JSONObject(response);

                if (jsonObject.getInt("r_c") == 0) {
                    credits = jsonObject.getString("credits");
                    sendResult("com.valviza.talklive-gotCredits");
                } else
                    sendResult("com.valviza.talklive-serverError");

            } catch (JSONException e) {
                e.getLocalizedMessage();
                sendResult("com.valviza.talklive-serverError");
            }
        }
    }

    /**
     * Fetches the audio call cost with a GET whose token header is an empty string, so no session
     * token is sent.
     */
    private void fetchAudioCallPrice() {
        String response;

        // ******* Request Post to Server and Await Response *******
        response = postRequest("https://api.backend.example/api/v1.0/values/audio-call-cost", "", "", 0);

        String responseLog = "AudioCallPrice Response:" + response;

        if (response.equals("401")) {
            sendResult("com.valviza.talklive-401");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);

            if (jsonObject.getInt("r_c") == 0) {
                name = jsonObject.getString("price");
                sendResult("com.valviza.talklive-gotAudioCallPrice");
            } else
                sendResult("com.valviza.talklive-serverError");

        } catch (JSONException | NullPointerException e) {
            e.getLocalizedMessage();
            sendResult("com.valviza.talklive-serverError");
        }
    }

    /**
     * Fetches astrologers of the given type. There is no 401 check, so an expired token ends in
     * serverError because "401" does not parse as a JSON object.
     */
    private void fetchAstrologers(String type) {
        JSONObject requestBody = new JSONObject();
        String url, response;

        try {
            requestBody.put("type", type);

        } catch (JSONException | NullPointerException e) {
            e.getMessage();
        }

        // ******* Request Post to Server and Await Response *******
        url = "https://api.backend.example/api/v1.0/customer/showbypooja";
        response = postRequest(url, requestBody.toString(), accessToken, 1);

        String responseLog = "Astrologers Fetch Response:" + response;

        try {
            JSONObject jsonObject = new JSONObject(response);

            if (jsonObject.getInt("r_c") == 0) {
                JSONObject astrologersObject = new JSONObject(response);

                payload = astrologersObject.toString();
                sendResult("com.valviza.talklive-astrologersFetchComplete");
            } else
                sendResult("com.valviza.talklive-serverError");

        } catch (JSONException | NullPointerException e) {
            e.getLocalizedMessage();
            sendResult("com.valviza.talklive-serverError");
        }
    }

    /**
     * Same flow as fetchAstrologers against the category endpoint, broadcasting
     * agentsFetchComplete.
     */
    private void fetchAgents(String type) {
        JSONObject requestBody = new JSONObject();
        String url, response;

        try {
            requestBody.put("type", type);

        } catch (JSONException | NullPointerException e) {
            e.getMessage();
        }

        // ******* Request Post to Server and Await Response *******
        url = "https://api.backend.example/api/v1.0/customer/showbycategory";
        response = postRequest(url, requestBody.toString(), accessToken, 1);

        String responseLog = "Agents Fetch Response:" + payload;

        try {
            JSONObject jsonObject = new JSONObject(response);

            if (jsonObject.getInt("r_c") == 0) {
                JSONObject agentsObject = new JSONObject(response);

                payload = agentsObject.toString();
                sendResult("com.valviza.talklive-agentsFetchComplete");
            } else
                sendResult("com.valviza.talklive-serverError");

        } catch (JSONException | NullPointerException e) {
            e.getLocalizedMessage();
            sendResult("com.valviza.talklive-serverError");
        }
    }

    /**
     * Requests an OTP for the phone; success broadcasts otpRequestedResponse with no extras.
     */
    private void requestOtp(String phone) {
        JSONObject requestBody = new JSONObject();
        String url, response;

        try {
            requestBody.put("phone", phone);

            String reqBodyLog = requestBody.toString();

        } catch (JSONException | NullPointerException e) {
            e.getLocalizedMessage();
        }

        // ******* Request Post to Server and Await Response *******
        url = "https://api.backend.example/api/v1.0/customer/generateOTP";
        response = postRequest(url, requestBody.toString(), null, 1);

        String responseLog = "OTP Request Response:" + response;

        try {
            JSONObject jsonObject = new JSONObject(response);

            if (jsonObject.getInt("r_c") == 0) {
                sendResult("com.valviza.talklive-otpRequestedResponse");
            } else
                sendResult("com.valviza.talklive-serverError");

        } catch (JSONException | NullPointerException e) {
            e.getLocalizedMessage();
            sendResult("com.valviza.talklive-serverError");
        }
    }

    /**
     * Signs the device out using the deviceId parked in phone and the userId field, both set by
     * the signOut case. Success broadcasts signedOut; any other outcome reuses the signInFailed
     * action.
     */
    private void signOut(){
        JSONObject requestBody = new JSONObject();
        String url, response;

        try{
            requestBody.put("deviceId", phone);
            requestBody.put("userId", userId);
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }

        url = "https://api.backend.example/api/v1.0/customer/sign-out";
        response = postRequest(url, requestBody.toString(), null, 1);

        String responseLog = "SignOut Response:" + response;

        try {
            JSONObject jsonObject = new JSONObject(response);

            if(jsonObject.getInt("r_c") == 0) {
                sendResult("com.valviza.talklive-signedOut");

            } else
                sendResult("com.valviza.talklive-signInFailed");
        } catch (JSONException | NullPointerException e){
            e.getLocalizedMessage();
            sendResult("com.valviza.talklive-signInFailed");
        }
    }

    /**
     * Signs in with phone and password. r_c 0 gives signedIn, 18 gives resendOTP with the same
     * user extras, 8 gives userBlocked with the server message, and anything else or a missing key
     * gives signInFailed.
     */
    private void signIn(String phone, String password) {
        JSONObject requestBody = new JSONObject();
        String url, response;

        try {
            requestBody.put("phone", phone);
            requestBody.put("password", password);
            requestBody.put("platform", "android");

        } catch (JSONException e) {
            e.getLocalizedMessage();
        }

        // ******* Request Post to Server and Await Response *******
        url = "https://api.backend.example/api/v1.0/signIn/customer/v2";
        response = postRequest(url, requestBody.toString(), null, 1);

        String responseLog = "SignIn Response:" + response;

        try {
            JSONObject jsonObject = new JSONObject(response);

            if (jsonObject.getInt("r_c") == 0) {
                // Every user value comes from the nested user object; a missing key throws
                // JSONException and the attempt becomes signInFailed, even though some fields may
                // already have been set.
                accessToken = jsonObject.getString("access_token");
                name = (jsonObject.getJSONObject("user")).getString("name");
                userId = (jsonObject.getJSONObject("user")).getString("userid");
                email = (jsonObject.getJSONObject("user")).getString("email");
                credits = (jsonObject.getJSONObject("user")).getString("credits");

                String loginLog = "Customer:" + userId + " LOGGED IN";

                sendResult("com.valviza.talklive-signedIn");
            } else if (jsonObject.getInt("r_c") == 18) {                    //account not verified
                // The same fields are filled so the resendOTP broadcast, seeing a non-null token,
                // carries the full user extras.
                accessToken = jsonObject.getString("access_token");
                name = (jsonObject.getJSONObject("user")).getString("name");
                userId = (jsonObject.getJSONObject("user")).getString("userid");
                email = (jsonObject.getJSONObject("user")).getString("email");
                credits = (jsonObject.getJSONObject("user")).getString("credits");


                sendResult("com.valviza.talklive-resendOTP");
            } else if(jsonObject.getInt("r_c") == 8) {
                // The server's msg goes into payload for the userBlocked extra.
                payload = jsonObject.getString("msg");
                sendResult("com.valviza.talklive-userBlocked");
            } else
                sendResult("com.valviza.talklive-signInFailed");

        } catch (JSONException | NullPointerException e) {
            e.getLocalizedMessage();
            sendResult("com.valviza.talklive-signInFailed");
        }
    }

    /**
     * Registers a user. r_c 0 gives signedUp, 18 gives resendOTP, 4 gives userAlreadyRegistered,
     * and anything else or an unparseable reply gives signUpFailed; none of these carry extras.
     */
    private void signUp(String name, String phone, String password, String email) {
        JSONObject requestBody = new JSONObject();
        String url, response;

        try {
            requestBody.put("name", name);
            requestBody.put("phone", phone);
            requestBody.put("password", password);
            requestBody.put("email", email);

        } catch (JSONException e) {
            e.getLocalizedMessage();
        }

        url = "https://api.backend.example/api/v1.0/customer/";
        response = postRequest(url, requestBody.toString(), null, 1);

        String responseLog = "SignUp Response:" + response;

        try {
            JSONObject jsonObject = new JSONObject(response);

            if (jsonObject.getInt("r_c") == 0)
                sendResult("com.valviza.talklive-signedUp");
            else if (jsonObject.getInt("r_c") == 18) {
                // Clearing the token makes sendResult send resendOTP without the user extras,
                // which would otherwise echo values left by an earlier sign-in.
                accessToken = null;
                sendResult("com.valviza.talklive-resendOTP");
            } else if (jsonObject.getInt("r_c") == 4)
                sendResult("com.valviza.talklive-userAlreadyRegistered");
            else
                sendResult("com.valviza.talklive-signUpFailed");
        } catch (JSONException e) {
            e.getLocalizedMessage();
            sendResult("com.valviza.talklive-signUpFailed");
        }
    }

    /**
     * Starts a video call with the agent, sending device details along. r_c 0 broadcasts the new
     * callLogId as gotCallLogId, 21 broadcasts userBusy with the server message, 16 maps to
     * callInsufficientBal and anything else to serverError.
     */
    private void createVideoCall(String agentId, String customerId, String deviceId) {
        JSONObject requestBody = new JSONObject();
        String url, response;

        try {
            requestBody.put("agentId", agentId);
            requestBody.put("customerId", customerId);

            requestBody.put("customerDeviceId", deviceId);
            requestBody.put("customerDeviceManufacturer", Build.MANUFACTURER);
            requestBody.put("customerDeviceModel", Build.MODEL);
            // The API level is put as a number and the release as text, so the body holds both
            // types.
            requestBody.put("customerApiLevel",Build.VERSION.SDK_INT);
            requestBody.put("customerAndroidVersion",Build.VERSION.RELEASE);
            requestBody.put("appVersion","4.8");

        } catch (JSONException | NullPointerException e) {
            e.getMessage();
        }

        // ******* Request Post to Server and Await Response *******
        url = "https://api.backend.example/api/v1.0/videoCallV2/customer/createCall";
        response = postRequest(url, requestBody.toString(), accessToken, 1);

        String responseLog = "VideoCall: " + response;

        if (response.equals("401")) {
            sendResult("com.valviza.talklive-401");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);

            if (jsonObject.getInt("r_c") == 0) {
                callLogId = jsonObject.getString("callLogId");
                sendResult("com.valviza.talklive-gotCallLogId");
            } else if (jsonObject.getInt("r_c") == 21) {
                payload = jsonObject.getString("msg");
                sendResult("com.valviza.talklive-userBusy");
            }else if (jsonObject.getInt("r_c") == 16)
                sendResult("com.valviza.talklive-callInsufficientBal");
            else
                sendResult("com.valviza.talklive-serverError");

        } catch (JSONException | NullPointerException e) {
            e.getMessage();
            sendResult("com.valviza.talklive-serverError");
        }
    }

    /**
     * Ends a video call between the two users on the videoCall endpoint and broadcasts the server
     * message as videoCallEnded.
     */
    private void endVideoCall(String user1, String user2) {
        JSONObject requestBody = new JSONObject();
        String url, response;

        try {
            requestBody.put("user1", user1);
            requestBody.put("user2", user2);

        } catch (JSONException | NullPointerException e) {
            e.getMessage();
        }

        // ******* Request Post to Server and Await Response *******
        url = "https://api.backend.example/api/v1.0/videoCall/endCallCustomer";
        response = postRequest(url, requestBody.toString(), accessToken, 1);

        String responseLog = "EndVideoCall: " + response;

        if (response.equals("401")) {
            sendResult("com.valviza.talklive-401");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);

            if (jsonObject.getInt("r_c") == 0) {
                payload = jsonObject.getString("msg");
                sendResult("com.valviza.talklive-videoCallEnded");
            } else
                sendResult("com.valviza.talklive-serverError");

        } catch (JSONException | NullPointerException e) {
            e.getMessage();
            sendResult("com.valviza.talklive-serverError");
        }
    }

    /**
     * Starts an audio call. Unlike the other handlers, the request itself sits inside the try
     * block. On r_c 0 the server's msg replaces the phone field and is broadcast as phone; r_c 16
     * maps to callInsufficientBal.
     */
    private void initiateAudioCall(String type) {
        JSONObject requestBody = new JSONObject();
        String url, response;

        try {
            requestBody.put("phone", phone);
            requestBody.put("type", type);

            // ******* Request Post to Server and Await Response *******
            url = "https://api.backend.example/api/v1.0/customer/audioCallInit";
            response = postRequest(url, requestBody.toString(), accessToken, 1);

            String responseLog = "AudioCall: " + response;

            if (response.equals("401")) {
                sendResult("com.valviza.talklive-401");
                return;
            }
            JSONObject jsonObject = new JSONObject(response);

            if (jsonObject.getInt("r_c") == 0) {

                String audioLog = "Audio Call on :" + jsonObject.getString("msg");
                // Overwriting phone is what carries the server's value into the audioCallResponse
                // broadcast, since sendResult reads only the field.
                phone = jsonObject.getString("msg");

                sendResult("com.valviza.talklive-audioCallResponse");
            }else if(jsonObject.getInt("r_c") == 16)
                sendResult("com.valviza.talklive-callInsufficientBal");
            else
                sendResult("com.valviza.talklive-serverError");
        } catch (JSONException | NullPointerException e) {
            e.getMessage();
            sendResult("com.valviza.talklive-serverError");
        }
    }

    // Points the code's URLs at the backend named by the talklive.backend property (e.g. http://127.0.0.1:8080), if set.
    static String backendUrl(String url) {
        // With the property unset the URL is used unchanged.
        String backend = System.getProperty("talklive.backend");
        // The slash search starts after the scheme prefix, so it finds the slash that ends the
        // host; the path from there, such as /api/v1.0/customer/getCredits, is appended to the
        // property value. Every URL in this class has such a path.
        return backend == null ? url : backend + url.substring(url.indexOf('/', "https://".length()));
    }

    /**
     * Sends one request and returns the reply as text: the body for any status except 401, which
     * becomes the literal "401"; the exception message on an I/O failure; or a fixed error text
     * for an unknown type. getPostType selects GET (0), POST (1) or PUT (2). Callers tell success
     * from failure only by parsing the result as JSON.
     */
    private String postRequest(String Urlstring, String postBody, String accessToken, int getPostType) {
        Urlstring = backendUrl(Urlstring);
        // A new client is built for each call, so nothing is shared between requests.
        OkHttpClient client = new OkHttpClient();
        // The body is encoded as UTF-8 JSON; the GET branch never attaches it.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postBody);

        final String UrlLog = "Endpoint: " + Urlstring;
        final String PostLog = "RequestBody: " + postBody;
        final String PostTypeLog = "getPostType: " + getPostType;

        Response response;

        try {

            switch (getPostType) {
                case 0:

                    String GetRequestLog = "GET Request --> " +Urlstring;

                    Request.Builder builder0 = new Request.Builder();
                    builder0.header("Content-Type", "application/json");
                    // The GET branch always sets the token header, even when the token is an empty
                    // string.
                    builder0.header("token", accessToken);
                    builder0.url(Urlstring);

                    // execute blocks until the reply arrives, which works here because this runs
                    // on the IntentService worker thread.
                    response = client.newCall(builder0.build()).execute();
                    // Any status other than 401, including other error codes, returns the body
                    // text for the caller to parse.
                    if (response.code() == 401)
                        return "401";
                    else
                        return response.body().string();

                case 1:
                    String PostRequestLog = "POST Request --> " +Urlstring;

                    // A null token picks the branch without a token header; this is how calls such
                    // as signIn and requestOtp are sent.
                    if (accessToken != null) {
                        Request.Builder builder1 = new Request.Builder();
                        builder1.header("Content-Type", "application/json");
                        builder1.header("token", accessToken);
                        builder1.url(Urlstring);
                        builder1.post(body);
                        response = client.newCall(builder1.build()).execute();
                        if (response.code() == 401)
                            return "401";
                        else
                            return response.body().string();
                    } else {
                        Request.Builder builder1 = new Request.Builder();
                        builder1.addHeader("Content-Type", "application/json");
                        builder1.url(Urlstring);
                        builder1.post(body);
                        response = client.newCall(builder1.build()).execute();
                        if (response.code() == 401)
                            return "401";
                        else
                            return response.body().string();
                    }

                case 2:
                    String PutRequestLog = "PUT Request --> " +Urlstring;

                    // Same as the authenticated POST branch but with the PUT method.
                    Request.Builder builder2 = new Request.Builder();
                    builder2.header("Content-Type", "application/json");
                    builder2.header("token", accessToken);
                    builder2.url(Urlstring);
                    builder2.put(body);
                    response = client.newCall(builder2.build()).execute();
                    if (response.code() == 401)
                        return "401";
                    else
                        return response.body().string();

                default:
                    // This text is not JSON, so a caller would report it as a parse failure.
                    return "Wrong request type (GET/PUT/POST).";

            }
        } catch (IOException e) {
            // String.valueOf turns a null message into the text "null"; either way the text is not
            // JSON, so most callers then broadcast their error action.
            return String.valueOf(e.getLocalizedMessage());
        }
    }
}
