/*
 * Lets the user set a password and confirm it with a one-time code tied to the phone number in the
 * launching intent's "phone" extra. Button clicks send requests to RestOpsService, and replies
 * come back as broadcasts to otpReceiver while the screen is resumed. A received code is filled
 * into the code field. A positive verification opens SigninActivity and closes this screen, and
 * the other replies show a toast. Resending the code reuses the same phone extra.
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

public class OtpActivity extends AppCompatActivity {

    private EditText otpField;

    /**
     * Covers the replies to both the resend and verify requests, plus the two shared failure
     * broadcasts.
     */
    private static IntentFilter buildIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valviza.talklive-otpRecieved");
        filter.addAction("com.valviza.talklive-otpVerifyResponse");
        filter.addAction("com.valviza.talklive-noInternet");
        filter.addAction("com.valviza.talklive-serverError");
        return filter;
    }

    private final BroadcastReceiver otpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A broadcast with no action cannot match any case, so it is ignored without touching
            // the progress dialog.
            if (action == null) {
                return;
            }
            // Closed for every reply before branching, whichever request that reply answers.
            ProgressHelper.toggleProgress(context, false, "");
            Toast toast;
            switch (action) {
                case "com.valviza.talklive-otpRecieved":
                    // Fills the code field automatically; the user still has to press verify to
                    // send it.
                    otpField.setText(intent.getStringExtra("otp"));
                    break;
                case "com.valviza.talklive-otpVerifyResponse":
                    // A missing extra counts as false, so a reply without the flag is reported as
                    // a wrong code.
                    if (intent.getBooleanExtra("otpVerifyResponse", false)) {
                        toast = Toast.makeText(context, "OTP Verified.", Toast.LENGTH_LONG);
                        toast.show();
                        Intent signinIntent = new Intent(OtpActivity.this, SigninActivity.class);
                        startActivity(signinIntent);
                        // Removes this screen, so pressing back from sign-in does not return to
                        // code entry.
                        finish();
                    } else {
                        toast = Toast.makeText(context, "Wrong OTP.", Toast.LENGTH_LONG);
                        toast.show();
                    }
                    break;
                case "com.valviza.talklive-noInternet":
                    toast = Toast.makeText(context, "No internet available.", Toast.LENGTH_LONG);
                    toast.show();
                    break;
                case "com.valviza.talklive-serverError":
                    toast = Toast.makeText(context, "Something went wrong.", Toast.LENGTH_LONG);
                    toast.show();
                    break;
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Balanced with the registration in onResume; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(otpReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts sent from this app.
        ContextCompat.registerReceiver(this, otpReceiver, buildIntentFilter(), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Only the resend button calls this. It opens no progress dialog, so nothing on screen waits
     * for the reply.
     */
    private void requestOtp() {
        Intent intent = new Intent(this, RestOpsService.class);
        intent.setAction("com.valviza.talklive-requestOtp");
        intent.putExtra("phone", getIntent().getStringExtra("phone"));
        startService(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        EditText pwdField = findViewById(R.id.edittext_password);
        EditText reEnterPwdField = findViewById(R.id.edittext_reenter_password);
        otpField = findViewById(R.id.edittext_phone);
        Button verifyOtpButton = findViewById(R.id.button_verify);
        Button resendOtpButton = findViewById(R.id.button_resend_otp);
        otpField.requestFocus();
        // Checks run in order and stop at the first failure: empty password, empty re-entry, empty
        // code, then mismatch. Emptiness is tested on trimmed text but the match compares
        // untrimmed text, so "abc" and "abc " both pass as non-empty yet fail as a mismatch.
        verifyOtpButton.setOnClickListener(v -> {
            if (pwdField.getText().toString().trim().equalsIgnoreCase("")) {
                pwdField.setError("Please enter the password.");
                return;
            }
            if (reEnterPwdField.getText().toString().trim().equalsIgnoreCase("")) {
                reEnterPwdField.setError("Please re-enter the password.");
                return;
            }
            if (otpField.getText().toString().trim().equalsIgnoreCase("")) {
                otpField.setError("Please enter the OTP.");
                return;
            }
            if (!pwdField.getText().toString().equals(reEnterPwdField.getText().toString())) {
                reEnterPwdField.setError("Password mismatch.");
                return;
            }
            Intent intent = new Intent(OtpActivity.this, RestOpsService.class);
            intent.setAction("com.valviza.talklive-verifyOtp");
            intent.putExtra("phone", getIntent().getStringExtra("phone"));
            intent.putExtra("password", pwdField.getText().toString());
            intent.putExtra("otp", otpField.getText().toString());
            // Opened just before the service starts; otpReceiver closes it on whichever reply
            // arrives.
            ProgressHelper.toggleProgress(OtpActivity.this, true, "Please Wait...");
            startService(intent);
        });
        resendOtpButton.setOnClickListener(v -> requestOtp());
    }
}
