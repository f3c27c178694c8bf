/*
 * Signs a user in by phone and password and sends them on to the next screen. On create, a stored
 * phone other than "default" counts as an existing session and jumps straight to MainActivity.
 * Otherwise the sign-in button validates the fields and sends a sign-in request to RestOpsService.
 * Replies arrive as broadcasts to signinReceiver while the screen is resumed. Success stores the
 * returned user fields and opens MainActivity, an account that needs its code is sent to
 * SignupOtpActivity, and failures show a toast.
 */
package com.valviza.talklive.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.valviza.talklive.R;
import com.valviza.talklive.common.ProgressHelper;
import com.valviza.talklive.services.RestOpsService;
import com.valviza.talklive.util.SessionPreferences;

public class SigninActivity extends AppCompatActivity {
    private static final String TAG = SigninActivity.class.getSimpleName();

    /**
     * Created in initSession, which onCreate runs before any listener or receiver can use it.
     */
    private SessionPreferences sessionManager;

    /**
     * Lists every reply the sign-in request can produce; each one gets its own branch in
     * signinReceiver.
     */
    private static IntentFilter buildIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valviza.talklive-signedIn");
        filter.addAction("com.valviza.talklive-noInternet");
        filter.addAction("com.valviza.talklive-profileUpdated");
        filter.addAction("com.valviza.talklive-signInFailed");
        filter.addAction("com.valviza.talklive-userBlocked");
        filter.addAction("com.valviza.talklive-resendOTP");
        filter.addAction("com.valviza.talklive-serverError");
        return filter;
    }

    private final BroadcastReceiver signinReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            // Closes the dialog opened by the sign-in button before any reply is handled.
            ProgressHelper.toggleProgress(context, false, "Signing In...");
            Toast toast;
            switch (action) {
                case "com.valviza.talklive-signedIn":
                    // All seven returned values are stored before leaving, so the next launch
                    // finds a phone other than "default" and skips this screen.
                    sessionManager.saveUser(
                            intent.getStringExtra("name"),
                            intent.getStringExtra("phone"),
                            intent.getStringExtra("password"),
                            intent.getStringExtra("access_token"),
                            intent.getStringExtra("userId"),
                            intent.getStringExtra("email"),
                            intent.getStringExtra("credits")
                    );
                    openMainActivity();
                    break;
                case "com.valviza.talklive-signInFailed":
                    toast = Toast.makeText(context, "Incorrect Phone/Password.", Toast.LENGTH_LONG);
                    toast.show();
                    break;
                case "com.valviza.talklive-userBlocked":
                    // The toast text comes from the reply's "msg" extra rather than from a fixed
                    // string.
                    toast = Toast.makeText(context, intent.getStringExtra("msg"), Toast.LENGTH_LONG);
                    toast.show();
                    break;
                case "com.valviza.talklive-resendOTP":
                    // Forwards the returned user fields to the code screen with fromLogin set,
                    // instead of signing in.
                    openSignupOtp(
                            intent.getStringExtra("name"),
                            intent.getStringExtra("phone"),
                            intent.getStringExtra("email"),
                            intent.getStringExtra("userId"),
                            intent.getStringExtra("access_token"),
                            intent.getStringExtra("credits")
                    );
                    break;
                case "com.valviza.talklive-serverError":
                    toast = Toast.makeText(context, R.string.res_something_wrong, Toast.LENGTH_LONG);
                    toast.show();
                    break;
                case "com.valviza.talklive-noInternet":
                    toast = Toast.makeText(context, R.string.res_no_internet, Toast.LENGTH_LONG);
                    toast.show();
                    break;
            }
        }
    };

    private void initSession() {
        sessionManager = new SessionPreferences(this);
        // The "default" value marks that no user is stored. Any other phone opens MainActivity at
        // once, even though onCreate has already set the layout.
        if (!sessionManager.getPhone().equals("default")) {
            openMainActivity();
        }
    }

    private void setupListeners() {
        TextView forgotPassword = findViewById(R.id.forgot_password);
        EditText phoneField = findViewById(R.id.edittext_phone);
        EditText passField = findViewById(R.id.edit_password);
        Button signinBtn = findViewById(R.id.button_signin);
        // Checks stop at the first failure: empty phone, empty password, then length. Length is
        // measured on the untrimmed text, so "9876543210" passes while a nine-digit number, or ten
        // digits with a trailing space, fails.
        signinBtn.setOnClickListener(view -> {
            if (phoneField.getText().toString().trim().equalsIgnoreCase("")) {
                phoneField.setError("Please enter the phone number.");
                return;
            }
            if (passField.getText().toString().trim().equalsIgnoreCase("")) {
                passField.setError("Please enter password.");
                return;
            }
            if (phoneField.getText().toString().length() != 10) {
                phoneField.setError("Invalid phone number.");
                return;
            }
            Intent intent = new Intent(SigninActivity.this, RestOpsService.class);
            intent.setAction("com.valviza.talklive-signIn");
            intent.putExtra("phone", phoneField.getText().toString());
            intent.putExtra("password", passField.getText().toString());
            // Shown just before the request; signinReceiver closes it when any reply arrives.
            ProgressHelper.toggleProgress(this, true, "Signing In...");
            startService(intent);
        });
        forgotPassword.setOnClickListener(v -> {
            Intent intent = new Intent(SigninActivity.this, ForgotPasswordActivity.class);
            startActivity(intent);
        });
        findViewById(R.id.sign_up).setOnClickListener(v -> startActivity(new Intent(SigninActivity.this, SignupActivity.class)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin);
        initSession();
        setupListeners();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Balanced with the registration in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(signinReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts sent from this app.
        ContextCompat.registerReceiver(this, signinReceiver, buildIntentFilter(), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void openMainActivity() {
        // Sets the first-launch flag to true whenever it is currently false, so the flag is true
        // by the time MainActivity starts.
        if (!sessionManager.isFirstTimeLaunch()) {
            sessionManager.setFirstTimeLaunch(true);
        }
        Bundle bundle = new Bundle();
        bundle.putString("selected-service", "entertainment");
        bundle.putString("type", "BuddyChat");
        Intent mainIntent = new Intent(SigninActivity.this, MainActivity.class);
        mainIntent.putExtras(bundle);
        // CLEAR_TASK together with NEW_TASK empties the task first, so pressing back from
        // MainActivity cannot return to sign-in or any earlier screen.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mainIntent);
        finish();
    }

    private void openSignupOtp(String name, String phone, String email, String userId, String access_token, String credits) {
        Intent otpIntent = new Intent(SigninActivity.this, SignupOtpActivity.class);
        otpIntent.putExtra("fromLogin", true);
        otpIntent.putExtra("name", name);
        otpIntent.putExtra("phone", phone);
        otpIntent.putExtra("email", email);
        otpIntent.putExtra("userId", userId);
        otpIntent.putExtra("access_token", access_token);
        otpIntent.putExtra("credits", credits);
        startActivity(otpIntent);
        // Finished so the code screen replaces sign-in rather than stacking on top of it.
        finish();
    }
}
