/*
 * Shows the list of broadcasts fetched through RestOpsService and opens the stream screen only for
 * entries marked active. onResume registers the receiver, empties the adapter and requests the
 * list. The "gotBroadcastList" reply is parsed into the broadcasts field and handed to the
 * adapter, and onPause unregisters the receiver. Pulling down repeats the request, and any reply
 * stops the refresh spinner, which serves as the progress indicator.
 */
package com.valviza.talklive.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valviza.talklive.R;
import com.valviza.talklive.adapters.BroadcastAdapter;
import com.valviza.talklive.model.Broadcast;
import com.valviza.talklive.services.RestOpsService;
import com.valviza.talklive.util.ApiResponseParser;
import com.valviza.talklive.util.SessionPreferences;

import java.util.ArrayList;

public class BroadcastListActivity extends AppCompatActivity implements BroadcastAdapter.BroadcastClickListener {

    private static final String TAG = BroadcastListActivity.class.getSimpleName();

    private Toolbar toolbar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ImageView noInternetImage;

    /**
     * Set from the latest reply; onItemClick indexes it by adapter position, so it is null before
     * the first reply.
     */
    private ArrayList<Broadcast> broadcasts;
    private BroadcastAdapter broadcastAdapter;
    private String broadcastListJson;

    /**
     * Reads the token from a fresh SessionPreferences on each call; the reply is handled by the
     * receiver.
     */
    private void fetchBroadcastList() {
        showProgress();
        SessionPreferences session = new SessionPreferences(BroadcastListActivity.this);
        Intent intent = new Intent(BroadcastListActivity.this, RestOpsService.class);
        intent.setAction("com.valviza.talklive-getBroadcastList");
        intent.putExtra("access_token", session.getAccessToken());
        startService(intent);
    }

    /**
     * Replaces the adapter's items with the newly parsed list instead of appending to them.
     */
    private void loadBroadcasts() {
        broadcasts = ApiResponseParser.parseBroadcasts(broadcastListJson);
        broadcastAdapter.setItems(broadcasts);
        broadcastAdapter.refresh();
    }

    /**
     * Called once from onCreate, so one adapter lasts across resumes and onResume only clears it.
     */
    private void setupRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        broadcastAdapter = new BroadcastAdapter();
        broadcastAdapter.setClickListener(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(broadcastAdapter);
    }

    private void showProgress() {
        if (!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }
    }

    private void hideProgress() {
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // The status must equal "ACTIVE" exactly, including case. The stream screen is started
        // with no extras, and any other status shows a schedule notice instead.
        if (broadcasts.get(position).getStatus().equals("ACTIVE")) {
            startActivity(new Intent(BroadcastListActivity.this, BroadcastWebViewActivity.class));
        } else {
            Toast.makeText(BroadcastListActivity.this, "We'll be Live on the specified schedule.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broadcast_list);

        noInternetImage = findViewById(R.id.img_no_internet);
        noInternetImage.setVisibility(View.INVISIBLE);

        toolbar = findViewById(R.id.toolbar);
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

        // Pulling down calls fetchBroadcastList again.
        swipeRefreshLayout = findViewById(R.id.recyclerview_broadcast);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchBroadcastList();
            }
        });
        // Must run before onResume, which calls clear() on the adapter created here.
        setupRecyclerView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so broadcasts reach this screen only while it
        // is in the foreground.
        unregisterReceiver(receiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        toolbar.setTitle("Select Broadcast");
        // The receiver is registered before the fetch so that the reply cannot arrive unheard.
        ContextCompat.registerReceiver(this, receiver, buildReceiverFilter(), ContextCompat.RECEIVER_NOT_EXPORTED);
        broadcastAdapter.clear();
        fetchBroadcastList();
    }

    private static IntentFilter buildReceiverFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.valviza.talklive-gotBroadcastList");
        intentFilter.addAction("com.valviza.talklive-noInternet");
        intentFilter.addAction("com.valviza.talklive-serverError");

        return intentFilter;
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every reply ends the spinner and hides the offline image before its own case runs.
            hideProgress();
            noInternetImage.setVisibility(View.INVISIBLE);
            switch (intent.getAction()) {
                case "com.valviza.talklive-gotBroadcastList": {
                    // Stored so that loadBroadcasts can parse it.
                    broadcastListJson = intent.getStringExtra("broadcastListJSON");
                    String log = "packageJSONArray: " + broadcastListJson;
                    loadBroadcasts();
                }
                break;
                case "com.valviza.talklive-noInternet": {
                    // Shown only for this action and hidden again by the next broadcast.
                    noInternetImage.setVisibility(View.VISIBLE);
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
