/*
 * Collects name, phone, password, optional email and a terms checkbox, checks them when the verify
 * button is pressed, then asks RestOpsService to sign up through an intent with action
 * com.valviza.talklive-signUp. The result comes back as a broadcast caught by signupReceiver,
 * which is registered in onResume and removed in onPause, so results that arrive while the screen
 * is paused are not delivered here. A signed-up or resend-OTP broadcast passes the phone number on
 * to SignupOtpActivity and closes this screen; the other results show a toast.
 */
package com.valviza.talklive.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.valviza.talklive.R;
import com.valviza.talklive.common.ProgressHelper;
import com.valviza.talklive.services.RestOpsService;

public class SignupActivity extends AppCompatActivity {

    private static final String TAG = SignupActivity.class.getSimpleName();

    /**
     * Turns a broadcast action into an event code, then turns the code into a reaction: codes 0
     * and 2 both move on to OTP entry, and codes 1, 3, 4 and 5 each choose a toast text.
     */
    private final BroadcastReceiver signupReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // 0 signed up, 1 sign up failed, 2 resend OTP, 3 no internet,
            // 4 already registered, 5 server error, -1 unknown action
            int event = 0;

            // This runs before the action is looked at, so every broadcast turns off the progress
            // that onClick turned on, even one this receiver does not recognize.
            ProgressHelper.toggleProgress(context, false, "");

            switch (action) {
                case "com.valviza.talklive-signedUp":
                    event = 0;
                    break;

                case "com.valviza.talklive-noInternet":
                    event = 3;
                    break;

                case "com.valviza.talklive-resendOTP":
                    event = 2;
                    break;

                case "com.valviza.talklive-signUpFailed":
                    event = 1;
                    break;

                case "com.valviza.talklive-userAlreadyRegistered":
                    event = 4;
                    break;

                case "com.valviza.talklive-serverError":
                    event = 5;
                    break;

                // Reached only by an action outside createSignupFilter, since the receiver is
                // registered with that filter; code -1 then returns from the second switch without
                // a toast.
                default:
                    event = -1;
                    break;
            }

            String msg = "";
            switch (event) {
                case 0:
                case 2:
                    // openOtpActivity reads the phone field at this moment, so it passes on
                    // whatever the field holds when the broadcast arrives, not the value sent at
                    // submit time.
                    openOtpActivity();
                    return;

                case 3:
                    msg = "No internet available.";
                    break;

                case 4:
                    msg = "User already registered. Press back to sign in.";
                    break;

                case 1:
                    msg = "Sign up failed.";
                    break;

                case 5:
                    msg = "Something went wrong.";
                    break;

                default:
                    return;
            }

            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();

        }
    };

    /**
     * Lists the same six actions the receiver's first switch handles. A new result action needs an
     * entry here and a case there, or its broadcast never reaches onReceive.
     */
    private static IntentFilter createSignupFilter() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.valviza.talklive-signedUp");
        filter.addAction("com.valviza.talklive-noInternet");
        filter.addAction("com.valviza.talklive-resendOTP");
        filter.addAction("com.valviza.talklive-signUpFailed");
        filter.addAction("com.valviza.talklive-userAlreadyRegistered");
        filter.addAction("com.valviza.talklive-serverError");

        return filter;
    }

    /**
     * Validates email id
     *
     * @param target input email.
     * @return true if valid else false
     */
    private boolean isValidEmail(CharSequence target) {
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /** Open SignupOtpActivity and pass the entered phone number. */
    private void openOtpActivity() {
        Intent otpIntent = new Intent(SignupActivity.this, SignupOtpActivity.class);
        otpIntent.putExtra("phone", ((EditText) findViewById(R.id.edittext_phone)).getText().toString());
        startActivity(otpIntent);
        // Finishing removes the signup screen, so Back from the OTP screen does not return to it.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_signup);

        ((TextView) findViewById(R.id.textview_terms_of_use)).setMovementMethod(LinkMovementMethod.getInstance());
        ((TextView) findViewById(R.id.textview_privacy_policy)).setMovementMethod(LinkMovementMethod.getInstance());

        final EditText nameField = findViewById(R.id.edit_name);
        final EditText phoneField = findViewById(R.id.edittext_phone);
        final EditText passwordField = findViewById(R.id.edit_password);
        final EditText emailField = findViewById(R.id.edit_email);
        final Button verifyBtn = findViewById(R.id.button_verify);

        // The checks run in a fixed order and stop at the first failure, which sets one error:
        // blank phone, blank password, phone length, blank name, email format, then the checkbox.
        verifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phoneField.getText().toString().trim().equalsIgnoreCase("")) {
                    phoneField.setError("Please enter the phone number.");
                } else {
                    if (passwordField.getText().toString().trim().equalsIgnoreCase("")) {
                        passwordField.setError("Please enter password.");
                    } else {
                        // Counts the characters of the text as typed: "9876543210" has 10 and
                        // passes, while "987654321" has 9 and is rejected.
                        if (phoneField.getText().toString().length() != 10) {
                            phoneField.setError("Invalid phone number.");
                        } else {
                            if (nameField.getText().toString().trim().equalsIgnoreCase("")) {
                                nameField.setError("Please enter name.");
                            } else {
                                // Email is optional. A blank field skips the pattern check, and
                                // any non-blank text must match isValidEmail.
                                if (emailField.getText().toString().trim().equalsIgnoreCase("") || isValidEmail(emailField.getText())) {
                                    if (((CheckBox) findViewById(R.id.checkBox)).isChecked()) {
                                        //Tries to sign up
                                        Intent signupIntent = new Intent(SignupActivity.this, RestOpsService.class);
                                        signupIntent.setAction("com.valviza.talklive-signUp");
                                        signupIntent.putExtra("name", nameField.getText().toString());
                                        signupIntent.putExtra("phone", phoneField.getText().toString());
                                        signupIntent.putExtra("password", passwordField.getText().toString());
                                        // A blank email is sent as the literal string "null", not
                                        // as an empty value.
                                        signupIntent.putExtra("email", emailField.getText().toString().trim().equalsIgnoreCase("") ? "null" : emailField.getText().toString());

                                        // The progress indicator is shown before the service
                                        // starts and stays up until signupReceiver hides it on the
                                        // first result broadcast.
                                        ProgressHelper.toggleProgress(SignupActivity.this, true, "Signing Up...");
                                        startService(signupIntent);
                                    } else {
                                        Toast.makeText(SignupActivity.this, "Please accept Terms of Use & Privacy Policy", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    emailField.setError("Please enter correct email.");
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so each pause removes exactly one registration.
        unregisterReceiver(signupReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out, so only the app's own result
        // actions reach signupReceiver.
        ContextCompat.registerReceiver(this, signupReceiver, createSignupFilter(), ContextCompat.RECEIVER_NOT_EXPORTED);
    }
}
