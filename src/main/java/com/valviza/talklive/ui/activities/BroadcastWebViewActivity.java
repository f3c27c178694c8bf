/*
 * Plays a stream page in a WebView and shows a broadcast name, fetched through RestOpsService, as
 * the toolbar title. onCreate configures the WebView with JavaScript and DOM storage, clears its
 * cache and loads a fixed page. onResume resumes the WebView, registers the receiver and requests
 * the name, and the "gotBroadcastName" reply sets the title. onPause unregisters the receiver and
 * pauses the WebView, and onDestroy tears the WebView down.
 */
package com.valviza.talklive.ui.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.valviza.talklive.R;
import com.valviza.talklive.common.ProgressHelper;
import com.valviza.talklive.services.RestOpsService;
import com.valviza.talklive.util.SessionPreferences;

public class BroadcastWebViewActivity extends AppCompatActivity {

    private static final String TAG = BroadcastWebViewActivity.class.getSimpleName();

    private Toolbar toolbar;
    private WebView webView;

    /**
     * Rebuilt on each registration in onResume.
     */
    private static IntentFilter buildReceiverFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.valviza.talklive-gotBroadcastName");
        intentFilter.addAction("com.valviza.talklive-noInternet");
        intentFilter.addAction("com.valviza.talklive-serverError");
        return intentFilter;
    }

    /**
     * Shows no progress itself; each reply still asks ProgressHelper to hide its indicator.
     */
    private void fetchBroadcastName() {
        SessionPreferences session = new SessionPreferences(BroadcastWebViewActivity.this);
        Intent intent = new Intent(BroadcastWebViewActivity.this, RestOpsService.class);
        intent.setAction("com.valviza.talklive-getBroadcastName");
        intent.putExtra("access_token", session.getAccessToken());
        startService(intent);
    }


    @Override
    public void onBackPressed() {
        // Loading a blank page before leaving stops the stream from playing on while the activity
        // closes.
        webView.loadUrl("about:blank");
        super.onBackPressed();
        finish();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broadcast_web_view);

        toolbar = findViewById(R.id.toolbar);
        // Cleared here; onResume later shows a waiting title until the name arrives.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.cobalt));
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.cobalt_dark));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Keeps the display awake for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Toast.makeText(this, "Please rotate your screen.", Toast.LENGTH_LONG).show();

        webView = findViewById(R.id.web_view);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        // The stream page needs JavaScript and DOM storage; the lint warning for enabling
        // JavaScript is suppressed above.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // Passing true also removes cached files on disk, so each launch fetches the page again
        // despite the default cache mode.
        webView.clearCache(true);
        webView.loadUrl("http://stream.example");
    }

    @Override
    protected void onDestroy() {
        // Child views are removed and the WebView destroyed before super.onDestroy(); the field is
        // then set to null.
        webView.removeAllViews();
        webView.destroy();
        webView = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The receiver is removed before the WebView is paused, mirroring the order in onResume.
        unregisterReceiver(receiver);
        webView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the WebView paused in onPause, so the stream continues after returning.
        webView.onResume();
        ContextCompat.registerReceiver(this, receiver, buildReceiverFilter(), ContextCompat.RECEIVER_NOT_EXPORTED);
        // Placeholder title that stays until "gotBroadcastName" replaces it.
        toolbar.setTitle("Please Wait...");
        fetchBroadcastName();
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every reply hides the shared progress indicator before its case runs.
            ProgressHelper.toggleProgress(context, false, "Please Wait...");
            switch (intent.getAction()) {
                case "com.valviza.talklive-gotBroadcastName": {
                    // Sets the toolbar title to the reply's "name" extra, replacing the
                    // placeholder.
                    toolbar.setTitle(intent.getStringExtra("name"));
                }
                break;
                case "com.valviza.talklive-gotTransactionStatus": {
                    Toast.makeText(context, "Payment Successful.", Toast.LENGTH_SHORT).show();
                }
                break;
                case "com.valviza.talklive-noInternet": {
                    String log = TAG;
                }
                break;
                case "com.valviza.talklive-serverError": {
                    Toast.makeText(context, "Something went wrong.", Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    };
}
