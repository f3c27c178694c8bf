/*
 * Shows the signed-in user's transaction list. Each time the screen resumes, it asks
 * RestOpsService to fetch transactions, passing the stored access token and user id. A receiver
 * registered for the same span turns the reply into list rows, a no-internet image or an error
 * toast. The progress dialog opened by the request is closed by whichever of the three replies
 * arrives. The JSON reply is kept in transactionsJson only until showTransactions parses it into
 * the adapter.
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

import com.valviza.talklive.R;
import com.valviza.talklive.adapters.TransactionAdapter;
import com.valviza.talklive.model.RateItem;
import com.valviza.talklive.common.ProgressHelper;
import com.valviza.talklive.services.RestOpsService;
import com.valviza.talklive.util.ApiResponseParser;
import com.valviza.talklive.util.SessionPreferences;

import java.util.ArrayList;

public class MyTransactions extends AppCompatActivity {

    private static final String TAG = MyTransactions.class.getSimpleName();

    private RecyclerView transactionsList;
    /**
     * Raw JSON from the latest fetched broadcast. It is overwritten on each fetch and read only by
     * showTransactions.
     */
    private String transactionsJson;
    private TransactionAdapter transactionAdapter;
    private ArrayList<RateItem> transactions;
    private Toolbar toolbar;
    private SessionPreferences sessionManager;
    private ImageView noInternetImage;

    /**
     * Lists the three replies a fetch can produce; no other action reaches the receiver.
     */
    private static IntentFilter buildIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valviza.talklive-transactionsFetched");
        filter.addAction("com.valviza.talklive-noInternet");
        filter.addAction("com.valviza.talklive-serverError");
        return filter;
    }

    private final BroadcastReceiver transactionsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every one of the three replies ends the wait started in requestTransactions, so the
            // dialog is closed before branching.
            ProgressHelper.toggleProgress(context, false, "Please Wait...");
            // Hidden first so that an image left from an earlier no-internet reply disappears once
            // a later reply succeeds or fails differently.
            noInternetImage.setVisibility(View.INVISIBLE);
            switch (intent.getAction()) {
                case "com.valviza.talklive-transactionsFetched":
                    transactionsJson = intent.getStringExtra("transactionsListJSON");
                    showTransactions();
                    break;
                case "com.valviza.talklive-noInternet":
                    noInternetImage.setVisibility(View.VISIBLE);
                    break;
                case "com.valviza.talklive-serverError":
                    Toast.makeText(context, "Something went wrong.", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * Called from onResume, so every return to this screen triggers a new fetch. The result comes
     * back only through transactionsReceiver, which onResume registers just before this call.
     */
    private void requestTransactions() {
        ProgressHelper.toggleProgress(this, true, "Please Wait...");
        Intent intent = new Intent(this, RestOpsService.class);
        intent.setAction("com.valviza.talklive-fetchTransactions");
        intent.putExtra("access_token", sessionManager.getAccessToken());
        intent.putExtra("userId", sessionManager.getUserId());
        startService(intent);
    }

    /**
     * Replaces the whole list with the parsed reply rather than appending, so repeated fetches
     * never duplicate rows. notifyDataSetChanged then redraws every row at once.
     */
    private void showTransactions() {
        transactions = ApiResponseParser.parseSubscriptions(transactionsJson);
        transactionAdapter.setItems(transactions);
        transactionAdapter.notifyDataSetChanged();
    }

    private void setupRecyclerView() {
        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(MyTransactions.this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // specify an adapter
        transactionAdapter = new TransactionAdapter();
        transactionsList.setLayoutManager(mLayoutManager);
        transactionsList.setAdapter(transactionAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_transactions);
        transactionsList = findViewById(R.id.recyclerview_transactions);
        noInternetImage = findViewById(R.id.img_no_internet);
        noInternetImage.setVisibility(View.INVISIBLE);
        setSupportActionBar(toolbar = findViewById(R.id.toolbar));
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        sessionManager = new SessionPreferences(this);
        transactions = new ArrayList<>();
        // Must run after transactionsList is looked up above, because it attaches the layout
        // manager and adapter to that view.
        setupRecyclerView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume. Unregistering a receiver that is not
        // registered throws IllegalArgumentException, so the two calls must stay balanced.
        unregisterReceiver(transactionsReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        toolbar.setTitle("My Transactions");
        // Registered before the request is sent so the reply cannot arrive with no receiver in
        // place. RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
        ContextCompat.registerReceiver(this, transactionsReceiver, buildIntentFilter(), ContextCompat.RECEIVER_NOT_EXPORTED);
        requestTransactions();
    }
}
