/*
 * Shows a full-screen splash image with the action bar hidden. After three seconds it opens
 * GuestHomeActivity or SigninActivity, depending on SessionPreferences.isFirstTimeLaunch, and
 * closes itself.
 */
package com.valviza.talklive.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.valviza.talklive.R;
import com.valviza.talklive.util.SessionPreferences;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class SplashScreen extends AppCompatActivity {

    private ImageView splashImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        splashImage = findViewById(R.id.image_splash);

        // Picasso decodes the drawable, resizes it to 1440x2960 with center cropping, and
        // onlyScaleDown keeps images already smaller than that from being enlarged.
        RequestCreator request = Picasso.with(this).load(R.drawable.splash_bg);
        request.resize(1440, 2960);
        request.centerCrop();
        request.onlyScaleDown();
        request.into(splashImage);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // The no-argument Handler is bound to the looper of the thread that creates it, here the
        // main thread, so the navigation runs there 3000 ms later without blocking the UI.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // This method will be executed once the timer is over
                Intent intent;
                // Note the negation: when isFirstTimeLaunch returns false the guest home opens,
                // and when it returns true the sign-in screen opens.
                if (!new SessionPreferences(SplashScreen.this).isFirstTimeLaunch()) {
                    intent = new Intent(SplashScreen.this, GuestHomeActivity.class);
                } else {
                    intent = new Intent(SplashScreen.this, SigninActivity.class);
                }
                startActivity(intent);

                // close this activity
                finish();
            }
        }, 3000L);

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Only hands the call on to the superclass.
        super.onPostCreate(savedInstanceState);
    }
}
