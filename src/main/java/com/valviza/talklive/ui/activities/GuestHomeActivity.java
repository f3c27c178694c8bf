/*
 * Shows a signed-out guest the astrologer list fetched through RestOpsService, with
 * pull-to-refresh and a sign-in button. Each onResume registers the receiver, starts the refresh
 * spinner and requests the list, and a pull repeats the request. The receiver stops the spinner on
 * every delivered broadcast. On success it stores the JSON and swaps in HomeFragment, and when
 * offline it swaps in NoInternetFragment. Taps on an astrologer or a call, reported through
 * HomeInteractionListener, send the guest to SigninActivity with a toast unless SessionPreferences
 * reports a first-time launch.
 */
package com.valviza.talklive.ui.activities;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valviza.talklive.R;
import com.valviza.talklive.common.HomeInteractionListener;
import com.valviza.talklive.fragments.HomeFragment;
import com.valviza.talklive.fragments.NoInternetFragment;
import com.valviza.talklive.services.RestOpsService;
import com.valviza.talklive.util.SessionPreferences;

public class GuestHomeActivity extends AppCompatActivity implements HomeInteractionListener {

    private static final String TAG = GuestHomeActivity.class.getSimpleName();
    private SwipeRefreshLayout swipeContainer;
    private String astrologersListJson;
    private boolean astrologersLoaded;

    /**
     * Nine actions are registered but the receiver's switch acts on three; the other six only stop
     * the refresh spinner.
     */
    private static IntentFilter buildEventFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.valviza.talklive-gotCredits");
        intentFilter.addAction("com.valviza.talklive-astrologersFetchComplete");
        intentFilter.addAction("com.valviza.talklive-agentsFetchComplete");
        intentFilter.addAction("com.valviza.talklive-callLogsFetched");
        intentFilter.addAction("com.valviza.talklive-noInternet");
        intentFilter.addAction("com.valviza.talklive-profileUpdated");
        intentFilter.addAction("com.valviza.talklive-audioCallResponse");
        intentFilter.addAction("com.valviza.talklive-callInsufficientBal");
        intentFilter.addAction("com.valviza.talklive-serverError");
        return intentFilter;
    }

    private void enableSwipeRefresh() {
        swipeContainer.setEnabled(true);
    }

    /**
     * The fetch carries an empty access token and the fixed type "BuddyChat"; its outcome comes
     * back to eventReceiver as a broadcast.
     */
    private void requestAstrologers() {
        final Intent request = new Intent(GuestHomeActivity.this, RestOpsService.class);
        request.setAction("com.valviza.talklive-fetchAstrologers");
        request.putExtra("access_token", "");
        request.putExtra("type", "BuddyChat");
        startService(request);
    }

    @SuppressLint("SetTextI18n")
    private void showAstrologers() {
        // Pull-to-refresh is re-enabled whenever either content fragment is shown.
        enableSwipeRefresh();
        final Fragment fragment = HomeFragment.newInstance();
        final Bundle args = new Bundle();
        // The fragment gets the JSON from the most recent successful fetch and an empty agents
        // list.
        args.putString("astrologersListJSON", astrologersListJson);
        args.putString("agentsListJSON", "");
        args.putBoolean("selected-service", false);
        fragment.setArguments(args);
        final FragmentManager fragmentManager = getFragmentManager();
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.animator.opacity_in, R.animator.opacity_out);
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        // commitAllowingStateLoss lets the swap proceed even after state was saved, accepting that
        // the change can be lost if the activity is recreated.
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void showNoInternet() {
        enableSwipeRefresh();
        final NoInternetFragment noInternetFragment = NoInternetFragment.newInstance();
        final FragmentManager fragmentManager = getFragmentManager();
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.animator.opacity_in, R.animator.opacity_out);
        fragmentTransaction.replace(R.id.fragment_container, noInternetFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void setLoading(boolean loading) {

    }

    private final BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        @SuppressLint("SetTextI18n")
        public void onReceive(final Context context, Intent intent) {
            // Called before the action check so any broadcast, handled or not, stops the spinner
            // started by onResume or a pull.
            hideRefreshing();
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                case "com.valviza.talklive-astrologersFetchComplete":
                    // Set here and cleared on noInternet, so it records whether the latest reply
                    // was a successful fetch.
                    astrologersLoaded = true;
                    astrologersListJson = intent.getStringExtra("astrologersListJSON");
                    showAstrologers();
                    break;
                case "com.valviza.talklive-noInternet":
                    astrologersLoaded = false;
                    showNoInternet();
                    break;
                case "com.valviza.talklive-serverError":
                    // A server error leaves whichever fragment is already shown in place.
                    Toast.makeText(context, "Something went wrong.", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    private void showRefreshing() {
        // Checked first so a second call while the spinner is already running changes nothing.
        if (!swipeContainer.isRefreshing()) {
            swipeContainer.setRefreshing(true);
        }
    }

    private void hideRefreshing() {
        if (swipeContainer.isRefreshing()) {
            swipeContainer.setRefreshing(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest_home);
        swipeContainer = findViewById(R.id.swipe_container);
        // A pull sends a new fetch; the spinner the pull starts is stopped by the receiver's
        // hideRefreshing when a reply arrives.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestAstrologers();
            }
        });
        Button signin = findViewById(R.id.button_sign_in);
        signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent signinIntent = new Intent(GuestHomeActivity.this, SigninActivity.class);
                startActivity(signinIntent);
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so replies sent while paused are not received.
        unregisterReceiver(eventReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        ContextCompat.registerReceiver(this, eventReceiver, buildEventFilter(), ContextCompat.RECEIVER_NOT_EXPORTED);
        // The spinner is shown before the request so it stays visible until the receiver handles
        // the first reply.
        showRefreshing();
        requestAstrologers();
    }

    @Override
    public void showAstrologerDetails(String id, String templeName, String name, String displayPicUrl, String bio, String status, String price) {

        // The flag is read on every tap; when it reports a first-time launch nothing happens,
        // otherwise the guest gets a toast and SigninActivity.
        boolean firstTime = new SessionPreferences(GuestHomeActivity.this).isFirstTimeLaunch();

        if (!firstTime) {

            Toast.makeText(GuestHomeActivity.this, "Please sign in first.", Toast.LENGTH_LONG).show();

            Intent signinIntent = new Intent(GuestHomeActivity.this, SigninActivity.class);
            startActivity(signinIntent);

        }
    }

    @Override
    public void startCall(boolean videoCall, String agentId) {

        // Same gate as showAstrologerDetails: only when SessionPreferences does not report a
        // first-time launch is the guest told to sign in and sent to SigninActivity.
        boolean firstTime = new SessionPreferences(GuestHomeActivity.this).isFirstTimeLaunch();

        if (!firstTime) {

            Toast.makeText(GuestHomeActivity.this, "Please sign in first.", Toast.LENGTH_LONG).show();

            Intent signinIntent = new Intent(GuestHomeActivity.this, SigninActivity.class);
            startActivity(signinIntent);

        }
    }
}
