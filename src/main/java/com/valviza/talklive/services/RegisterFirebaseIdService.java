package com.valviza.talklive.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.valviza.talklive.util.SessionPreferences;

import e.b.a.r;
import e.b.a.s;
import e.b.a.u;
import e.b.a.v;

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
        s client = new s();

        //request body
        JSONObject json = new JSONObject();

        //get user id from preferences
        String user_id = new SessionPreferences(getApplicationContext()).getUserId();
        String refreshedToken = new SessionPreferences(getApplicationContext()).getDeviceId();

        try {
            json.put("device_id", refreshedToken);
            json.put("customer_id", user_id);
            String data = json.toString();
        } catch (JSONException | NullPointerException e) {
            e.getLocalizedMessage();
        }

        v body = v.c(r.c("application/json; charset=utf-8"), json.toString());

        u.b builder = new u.b();

        builder.f("Content-Type", "application/json");
        builder.p("http://backend.example/api/v1.0/devices");
        builder.l(body);

        u req = builder.g();


        try {
            String responseMsg = "FIRE_ID_RES : " + client.C(req).b().k().Q();

        }catch (IOException e){
            Log.e("RegisterFirebaseService", "ERROR :" + e.getLocalizedMessage());
        }
        Log.i("RegisterFirebaseService", "===========================STOPPING UPDATE SERVICE===========================");
    }
}
