/*
 * Lets the user choose between the entertainment service, which opens MainActivity, and the
 * broadcast list. When the screen is not opened from the main screen, a stored preferred service
 * below 2 is used to open MainActivity straight away. The stored choice lives in
 * SessionPreferences, which this screen writes during first launch and on each entertainment
 * click.
 */
package com.valviza.talklive.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.valviza.talklive.R;
import com.valviza.talklive.util.SessionPreferences;

public class SelectServiceActivity extends AppCompatActivity {
    private static final String TAG = SelectServiceActivity.class.getSimpleName();
    private SessionPreferences sessionManager;

    /**
     * Maps 0 to "astrology" and 1 to "entertainment" in the "selected-service" extra; any other
     * value sends no such extra. The "type" extra is always "BuddyChat", and finish removes this
     * screen from the back stack.
     */
    private void startMainWithService(int serviceType) {
        // During first launch the chosen value is stored, so a later start with that stored value
        // skips the picker.
        if (sessionManager.isFirstTimeLaunch()) {
            sessionManager.setPreferredService(serviceType);
        }
        String serviceString;
        Bundle bundle = new Bundle();
        if (serviceType == 0) {
            serviceString = "astrology";
            bundle.putString("selected-service", serviceString);
        } else if (serviceType == 1) {
            serviceString = "entertainment";
            bundle.putString("selected-service", serviceString);
        }
        bundle.putString("type", "BuddyChat");
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = new SessionPreferences(this);
        // A stored service choice skips this screen unless it was opened from the main screen
        if (!getIntent().getBooleanExtra("fromMainActivity", false)) {
            // Values 0 and 1 count as a stored choice. For example, a stored 1 opens MainActivity
            // with "entertainment".
            if (sessionManager.getPreferredService() < 2) {
                startMainWithService(sessionManager.getPreferredService());
            }
        }
        setContentView(R.layout.activity_select_service);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.pureWhite));
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.notSoWhite));
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.lightestGray));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Select Your Service");
        }
        toolbar.setTitle("Select Your Service");
        View entertainmentLayout = findViewById(R.id.cl_ent);
        View broadcastLayout = findViewById(R.id.cl_broadcast);
        entertainmentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMainWithService(1);
                // Stored again after the call above, so the entertainment choice is saved even
                // when the launch is not the first one.
                sessionManager.setPreferredService(1);
            }
        });
        broadcastLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is not finished here, so pressing back from the broadcast list
                // returns to the picker.
                Intent broadcastListIntent = new Intent(SelectServiceActivity.this, BroadcastListActivity.class);
                startActivity(broadcastListIntent);
            }
        });
    }
}
