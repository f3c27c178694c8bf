/*
 * Collects a phone number, asks RestOpsService to generate an OTP for it, and waits for the
 * service's broadcast reply. The click handler stores the number and shows a progress indicator.
 * The receiver, registered only between onResume and onPause, hides that indicator. It then either
 * passes the stored number to OtpActivity and closes this screen, or shows a toast for a
 * no-internet or server-error reply.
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

public class ForgotPasswordActivity extends AppCompatActivity {

    private String phoneNumber;

    /**
     * Matches exactly the three reply actions the receiver's switch handles.
     */
    private static IntentFilter buildOtpFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.valviza.talklive-otpRequestedResponse");
        intentFilter.addAction("com.valviza.talklive-noInternet");
        intentFilter.addAction("com.valviza.talklive-serverError");
        return intentFilter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        final EditText phoneField = findViewById(R.id.edittext_phone);
        final Button btnVerifyPhone = findViewById(R.id.button_verify);

        btnVerifyPhone.setOnClickListener(view -> {
            // A blank or whitespace-only entry such as "   " trims to empty and sets a field error
            // instead of starting a request; the number sent on is the untrimmed text.
            if (phoneField.getText().toString().trim().equalsIgnoreCase("")) {
                phoneField.setError("Please enter your mobile number.");
            } else {
                ProgressHelper.toggleProgress(ForgotPasswordActivity.this, true, "Generating OTP");
                // Kept in a field because the receiver needs it later to pass to OtpActivity.
                phoneNumber = phoneField.getText().toString();
                Intent requestOtpIntent = new Intent(this, RestOpsService.class);
                requestOtpIntent.setAction("com.valviza.talklive-requestOtp");
                requestOtpIntent.putExtra("phone", phoneNumber);
                startService(requestOtpIntent);
            }
        });

    }

    private final BroadcastReceiver otpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs before the action check, so any delivered reply, even one without an action,
            // clears the indicator shown on click.
            ProgressHelper.toggleProgress(context, false, "");
            final String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                case "com.valviza.talklive-otpRequestedResponse":
                    final Intent otpIntent = new Intent(ForgotPasswordActivity.this, OtpActivity.class);
                    otpIntent.putExtra("phone", phoneNumber);
                    startActivity(otpIntent);
                    // Finishing removes this screen, so going back from OtpActivity does not
                    // return here.
                    finish();
                    break;
                case "com.valviza.talklive-noInternet":
                    Toast.makeText(context, "No internet available.", Toast.LENGTH_LONG).show();
                    break;
                case "com.valviza.talklive-serverError":
                    Toast.makeText(context, "Something went wrong.", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume so each register has one unregister; replies
        // sent while paused are not received.
        unregisterReceiver(otpReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ContextCompat.registerReceiver(this, otpReceiver, buildOtpFilter(), ContextCompat.RECEIVER_NOT_EXPORTED);
    }
}
