/*
 * IntentService that posts the stored device token and user id as JSON to the devices endpoint.
 * Both values come from SessionPreferences, so the token has to be saved before the service
 * starts. onHandleIntent runs on a worker thread, which allows the blocking HTTP call. The
 * response is read and discarded, and only I/O failures are logged.
 */
package com.valviza.talklive.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.valviza.talklive.util.SessionPreferences;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFirebaseIdService extends IntentService {

    public RegisterFirebaseIdService() {
        super("RegisterFirebaseIdService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i("RegisterFirebaseService", "===========================STARTING UPDATE SERVICE===========================");

        //Initialize http client
        OkHttpClient client = new OkHttpClient();

        //request body
        JSONObject json = new JSONObject();

        //get user id from preferences
        String user_id = new SessionPreferences(getApplicationContext()).getUserId();
        // The intent carries nothing, and both values are read from preferences at the moment the
        // service runs.
        String refreshedToken = new SessionPreferences(getApplicationContext()).getDeviceId();

        // org.json's put with a null value removes the key. For example, with no stored user id
        // the body becomes {"device_id":"…"} without customer_id.
        try {
            json.put("device_id", refreshedToken);
            json.put("customer_id", user_id);
            String data = json.toString();
        } catch (JSONException | NullPointerException e) {
            e.getLocalizedMessage();
        }

        // The body is serialised after the try block, so anything put before a failure is still
        // sent.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());

        Request.Builder builder = new Request.Builder();

        builder.header("Content-Type", "application/json");
        builder.url(RestOpsService.backendUrl("https://backend.example/api/v1.0/devices"));
        builder.post(body);

        Request req = builder.build();


        try {
            // The call blocks until the response arrives. Reading the body as a string consumes
            // it, and a non-2xx status does not throw, so it is not logged.
            String responseMsg = "FIRE_ID_RES : " + client.newCall(req).execute().body().string();

        }catch (IOException e){
            // Only I/O failures are caught here; any other exception leaves this method.
            Log.e("RegisterFirebaseService", "ERROR :" + e.getLocalizedMessage());
        }
        Log.i("RegisterFirebaseService", "===========================STOPPING UPDATE SERVICE===========================");
    }
}
