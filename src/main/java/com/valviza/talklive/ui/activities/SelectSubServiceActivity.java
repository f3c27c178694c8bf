/*
 * Shows the sub-categories of the service named by the "selected-service" extra and opens
 * MainActivity with the chosen category. onCreate reads that extra into serviceType, colours the
 * toolbar to match and wires the list. onResume refills the list each time the screen returns. A
 * row click turns the row position into a type string, which is passed to MainActivity together
 * with the service. Back asks for confirmation, and the menu can reopen SelectServiceActivity in
 * picker mode.
 */
package com.valviza.talklive.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valviza.talklive.R;
import com.valviza.talklive.adapters.ServiceAdapter;
import com.valviza.talklive.model.CountedItem;

import java.util.ArrayList;

public class SelectSubServiceActivity extends AppCompatActivity {
    private static final String TAG = SelectSubServiceActivity.class.getSimpleName();
    private RecyclerView recyclerView;
    private ServiceAdapter adapter;
    private Toolbar toolbar;
    /**
     * 0 for astrology and 1 for anything else. It is set once in onCreate and read by the list
     * loader, the click mapping and openMain.
     */
    private int serviceType = 0;

    /**
     * Uses the same service-to-string mapping as SelectServiceActivity, but the "type" extra comes
     * from the caller. finish keeps this screen off the back stack.
     */
    private void openMain(int serviceType, String type) {
        String serviceString;
        Bundle bundle = new Bundle();
        if (serviceType == 0) {
            serviceString = "astrology";
            bundle.putString("selected-service", serviceString);
        } else if (serviceType == 1) {
            serviceString = "entertainment";
            bundle.putString("selected-service", serviceString);
        }
        bundle.putString("type", type);
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    private void loadSubServices() {
        // Cleared first so that repeated onResume calls do not pile up duplicate rows.
        adapter.clearItems();
        ArrayList<CountedItem> subServiceList = new ArrayList<>();
        // Only service 1 gets a row, so for astrology the list stays empty. The count field here
        // holds a drawable resource id rather than a number.
        if (serviceType == 1) {
            CountedItem talkLive = new CountedItem();
            talkLive.setLabel("TALK LOVE");
            talkLive.setCount(R.drawable.bg_talk_love_grid2);
            subServiceList.add(talkLive);
        }
        adapter.setItems(subServiceList);
        adapter.notifyDataSetChanged();
    }

    private void setupRecyclerView() {
        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(SelectSubServiceActivity.this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // specify an adapter
        adapter = new ServiceAdapter();
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);
        // The listener field is initialised together with the instance, so it is already set when
        // onCreate reaches this call.
        adapter.setItemClickListener(itemClickListener);
    }

    ServiceAdapter.ServiceClickListener itemClickListener = new ServiceAdapter.ServiceClickListener() {
        @Override
        public void onItemClick(View v, int pos) {
            String type ="invalid";
            // Positions shift by one so the first row is case 1. Cases 1 to 4 depend on the
            // service: row 0 gives "BuddyChat" for service 1 and "LOVE" for astrology. Cases 5 to
            // 11 ignore the service, and any other row keeps "invalid".
            switch (pos + 1) {
                case 1:
                    type = (serviceType == 1) ? "BuddyChat" : "LOVE";
                    break;
                case 2:
                    type = (serviceType == 1) ? "LiveAstro" : "CAREER";
                    break;
                case 3:
                    type = (serviceType == 1) ? "Psychology" : "DEBT";
                    break;
                case 4:
                    type = (serviceType == 1) ? "YogGuru" : "WELLNESS";
                    break;
                case 5:
                    type = "MARRY";
                    break;
                case 6:
                    type = "MANGAL";
                    break;
                case 7:
                    type = "SHANI";
                    break;
                case 8:
                    type = "PITRA";
                    break;
                case 9:
                    type = "KAAL";
                    break;
                case 10:
                    type = "ENEMIES";
                    break;
                case 11:
                    type = "COMPETITION";
                    break;
            }
            openMain(serviceType, type);
        }
    };

    @Override
    public void onBackPressed() {
        // Handler for both dialog buttons
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Only YES runs the default back handling; NO lets the dialog close and
                        // keeps the screen.
                        SelectSubServiceActivity.super.onBackPressed();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Exit App?");
        builder.setPositiveButton("YES", dialogClickListener);
        builder.setNegativeButton("NO", dialogClickListener);
        builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_sub_service);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Select Your Category");
        }
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        recyclerView = findViewById(R.id.recyclerview_subservice);
        // Any value other than "astrology" selects 1. The extra must be present, since equals is
        // called on it directly.
        serviceType = getIntent().getStringExtra("selected-service").equals("astrology") ? 0 : 1;
        switch (serviceType) {
            case 0:
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary2));
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark2));
                break;
            case 1:
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
                break;
        }
        setupRecyclerView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.common_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_sel_service) {
            Intent intent = new Intent(SelectSubServiceActivity.this, SelectServiceActivity.class);
            // The flag makes SelectServiceActivity show its picker instead of forwarding to a
            // stored choice.
            intent.putExtra("fromMainActivity", true);
            startActivity(intent);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadSubServices();
        toolbar.setTitle("Select Your Category");
    }
}
