/*
 * Lets the user enter the one-time code for the phone number the screen was started with, send it
 * to RestOpsService for checking, or ask for a new code. Results come back as broadcasts to
 * otpReceiver, which is registered in onResume and removed in onPause. onResume also reads the
 * user details from the launching intent and wires up the buttons. A positive verify response
 * saves those details through SessionPreferences and moves on to MainActivity, while an
 * otpRecieved broadcast fills in the code field automatically.
 */
package com.valviza.talklive.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.valviza.talklive.R;
import com.valviza.talklive.common.ProgressHelper;
import com.valviza.talklive.services.RestOpsService;
import com.valviza.talklive.util.SessionPreferences;

public class SignupOtpActivity extends AppCompatActivity {

    private EditText otpField;
    private SessionPreferences sessionManager;

    /**
     * Filled from the launching intent's extras in onResume and read only when a successful verify
     * response is saved.
     */
    private String name, phone, password, email, credits, accessToken, userId;

    private final BroadcastReceiver otpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // 0 verify response, 1 no internet, 2 OTP received, 3 server error
            int event = -1;

            // A switch on a null string would throw, so a null action is dropped before the
            // progress indicator is touched.
            if(action == null) {
                return;
            }

            ProgressHelper.toggleProgress(context, false, "");

            // An action outside these four leaves event at -1, which matches no case below, so
            // hiding the progress is the only effect.
            switch (action) {
                case "com.valviza.talklive-otpVerifyResponse":
                    event = 0;
                    break;

                case "com.valviza.talklive-noInternet":
                    event = 1;
                    break;

                case "com.valviza.talklive-otpRecieved":
                    event = 2;
                    break;

                case "com.valviza.talklive-serverError":
                    event = 3;
                    break;
            }

            String msg = "";
            switch (event) {
                case 0:
                    // A missing extra counts as false, so a response without otpVerifyResponse is
                    // treated as a wrong OTP.
                    if(intent.getBooleanExtra("otpVerifyResponse", false)) {
                        msg = "OTP Verified.";
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                        /*
                         * Saves the user's details in local store via session manager.
                         */
                        sessionManager.saveUser(name, phone, password, accessToken, userId, email, credits);
                        openMainActivity();
                        finish();
                    } else {
                        msg = "Wrong OTP.";
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                    }
                    break;

                case 1:
                    msg = "No internet available.";
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                    break;

                case 2:
                    ProgressHelper.toggleProgress(context, false, "");
                    // Puts the code delivered by the service into the entry field. The user still
                    // has to press verify to send it.
                    otpField.setText(intent.getStringExtra("otp"));
                    break;

                case 3:
                    msg = "Something went wrong.";
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * Covers the four actions the receiver's first switch recognizes. An action left out here
     * never reaches onReceive.
     */
    private static IntentFilter createOtpFilter() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.valviza.talklive-otpRecieved");
        filter.addAction("com.valviza.talklive-otpVerifyResponse");
        filter.addAction("com.valviza.talklive-noInternet");
        filter.addAction("com.valviza.talklive-serverError");

        return filter;
    }

    /**
     * Opens main activity
     */
    private void openMainActivity() {
        Bundle bundle = new Bundle();
        // These values are fixed, so every completed signup opens MainActivity with the same
        // entertainment and BuddyChat selection.
        bundle.putString("selected-service", "entertainment");
        bundle.putString("type", "BuddyChat");

        Intent mainIntent = new Intent(this, MainActivity.class);
        mainIntent.putExtras(bundle);
        startActivity(mainIntent);
        finish();
    }

    /**
     * Requests a new OTP for the phone number.
     */
    private void requestOtp() {
        Intent otpIntent = new Intent(this, RestOpsService.class);
        otpIntent.setAction("com.valviza.talklive-requestOtp");
        // Reads the phone from the launching intent, not from a field, so a resend always targets
        // the number this screen was opened with.
        otpIntent.putExtra("phone", getIntent().getStringExtra("phone"));

        startService(otpIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_otp);
        // Created once here and used by otpReceiver when a verification succeeds.
        sessionManager = new SessionPreferences(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(otpReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // RECEIVER_NOT_EXPORTED limits delivery to the app's own broadcasts. Registering here and
        // unregistering in onPause keeps the receiver active only while the screen is in the
        // foreground.
        ContextCompat.registerReceiver(this, otpReceiver, createOtpFilter(), ContextCompat.RECEIVER_NOT_EXPORTED);

        otpField = findViewById(R.id.edittext_phone);

        final Button verifyBtn = findViewById(R.id.button_verify);
        final Button resendBtn = findViewById(R.id.button_otp_resend);

        // The extras are read again on every resume, so the fields always match the intent this
        // activity currently holds.
        phone = getIntent().getStringExtra("phone");
        name = getIntent().getStringExtra("name");
        password = getIntent().getStringExtra("password");
        accessToken = getIntent().getStringExtra("access_token");
        email = getIntent().getStringExtra("email");
        credits = getIntent().getStringExtra("credits");
        userId = getIntent().getStringExtra("userId");

        //Sends data to server and awaits OTP verification confirmation
        verifyBtn.setOnClickListener(v -> {
            // Only a blank check is made here. Whether the code is correct is decided by the
            // service's verify response.
            if (otpField.getText().toString().trim().equalsIgnoreCase("")) {
                otpField.setError("Please enter the OTP.");
            } else {
                //Verifies the entered OTP
                Intent otpIntent = new Intent(SignupOtpActivity.this, RestOpsService.class);
                otpIntent.setAction("com.valviza.talklive-verifyOtpSignup");
                otpIntent.putExtra("otp", otpField.getText().toString());
                otpIntent.putExtra("phone", getIntent().getStringExtra("phone"));

                // Stays visible until otpReceiver hides it on the next result broadcast.
                ProgressHelper.toggleProgress(SignupOtpActivity.this, true, "Please Wait...");
                startService(otpIntent);
            }
        });

        //Resends OTP
        resendBtn.setOnClickListener(v -> requestOtp());
    }
}
