/*
 * Runs the main screen after sign-in: a drawer chooses which fragment fills one container, and the
 * toolbar icon switches between drawer and Back. Server work is never done here; each request
 * starts RestOpsService with an action and the access token, and results come back as broadcasts
 * to the receiver, which is registered in onResume and unregistered in onPause. onResume also
 * starts a 5-second poll that, while isHomeVisible is true, requests agents or astrologers again,
 * fetches credits and checks for an immediate Play update. The show methods swap the fragment and
 * set isHomeVisible, which the receiver, the poll and Back all read. initViews, called from
 * onCreate, must run first because it creates the session, views and runnable used later.
 */
package com.valviza.talklive.ui.activities;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valviza.talklive.R;
import com.valviza.talklive.common.HomeInteractionListener;
import com.valviza.talklive.fragments.AboutFragment;
import com.valviza.talklive.fragments.AstrologerProfileFragment;
import com.valviza.talklive.fragments.CallLogsFragment;
import com.valviza.talklive.fragments.HomeFragment;
import com.valviza.talklive.fragments.MyProfileFragment;
import com.valviza.talklive.fragments.NoInternetFragment;
import com.valviza.talklive.fragments.SupportFragment;
import com.valviza.talklive.services.RegisterFirebaseIdService;
import com.valviza.talklive.services.RestOpsService;
import com.valviza.talklive.util.SessionPreferences;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragments call back into this activity through HomeInteractionListener, using setLoading,
 * showAstrologerDetails and startCall.
 */
public class MainActivity
        extends
        AppCompatActivity
        implements
        NavigationView.OnNavigationItemSelectedListener,
        HomeInteractionListener {

    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Static, so every instance shares it and it lasts as long as the process. showHome and
     * showNoInternet set it; the other show methods and showRecharge clear it. It decides whether
     * the poll fetches, whether list replies reload in place, and where Back leads.
     */
    private static boolean isHomeVisible = false;
    /**
     * Also static. Only the noInternet broadcast sets it false; list, call-log and profile replies
     * set it back to true. While it is false, every drawer selection leads to the No Internet
     * screen.
     */
    private static boolean isOnline = true;
    /**
     * Static; holds the name and password from the latest profileUpdated broadcast.
     */
    private static String userName, password;
    protected boolean isBackArrowShown = false;
    /**
     * True only when the launch extra "selected-service" is "astrology". In that case home
     * requests agents rather than astrologers, and recharge sends type "astrologers".
     */
    protected boolean isAstrology = false;
    /**
     * -1 means no payment option has been picked yet; 0 or 1 once picked. The dialog's dismiss
     * listener resets it to -1 every time.
     */
    private int paymentMethod = -1;
    /**
     * Cached replies. showHome hands both list strings to each new HomeFragment, so they stay null
     * until the first matching broadcast arrives.
     */
    private String agentsJson, astrologersJson, callLogsJson, audioCallPrice;
    /**
     * The launch intent's "type" extra, passed on to list fetches and audio-call requests.
     */
    private String serviceType;
    private SessionPreferences session;
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private DrawerArrowDrawable drawerArrow;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Always the HomeFragment made by the latest showHome. The receiver casts it only when
     * isHomeVisible and isOnline are both true.
     */
    private Fragment homeFragment;
    TextView phoneText, creditsText;
    /**
     * Built in initViews; onResume posts it and onPause removes it.
     */
    private Runnable refreshRunnable;
    /**
     * Created during field setup, on the thread that builds the activity, so the poll runs on that
     * thread.
     */
    final Handler handler = new Handler();
    /**
     * Dispatches broadcast replies by action. Most cases return after updating the UI; only the
     * two list cases break through to showHome.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @SuppressLint("SetTextI18n")
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs before the action is checked, so the refresh spinner stops for every broadcast,
            // including a null or unhandled action.
            hideRefreshing();
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case "com.valviza.talklive-astrologersFetchComplete": {
                        astrologersJson = intent.getStringExtra("astrologersListJSON");
                        String logMessage = "astrologerJSONArray: " + astrologersJson;
                        // When home is already showing, the new list goes straight into the
                        // existing fragment. Otherwise, as on No Internet (isOnline still false),
                        // the break below rebuilds home with the cached JSON.
                        if (isHomeVisible && isOnline) {
                            ((HomeFragment) homeFragment).reloadAstrologers(astrologersJson);
                            return;
                        }
                        // isOnline is restored before showHome runs. The next list reply while
                        // home shows then takes the in-place reload path above.
                        isOnline = true;
                        break;
                    }
                    // The agents reply is handled like the astrologers reply above.
                    case "com.valviza.talklive-agentsFetchComplete": {
                        agentsJson = intent.getStringExtra("agentsListJSON");
                        String logMessage = "agentJSONArray: " + agentsJson;
                        if (isHomeVisible && isOnline) {
                            ((HomeFragment) homeFragment).reloadAgents(agentsJson);
                            return;
                        }
                        isOnline = true;
                        break;
                    }
                    // The call-log screen appears only when this reply arrives; the drawer item
                    // just starts the fetch.
                    case "com.valviza.talklive-callLogsFetched": {
                        isOnline = true;
                        callLogsJson = intent.getStringExtra("callLogs");
                        String logMessage = "callLogsJSONArray: " + callLogsJson;
                        showCallLogs();
                        return;
                    }
                    // showNoInternet sets isHomeVisible true, so the poll keeps fetching. Because
                    // isOnline is now false, the next list reply fails the in-place test and
                    // rebuilds home.
                    case "com.valviza.talklive-noInternet": {
                        isOnline = false;
                        showNoInternet();
                        return;
                    }
                    case "com.valviza.talklive-profileUpdated": {
                        // The name and password written back are the ones the update sent, as the
                        // service returns them. The other values are re-read from the session, so
                        // they stay unchanged.
                        isOnline = true;
                        userName = intent.getStringExtra("name");
                        password = intent.getStringExtra("password");
                        session.saveUser(
                                userName,
                                session.getPhone(),
                                password,
                                session.getAccessToken(),
                                session.getUserId(),
                                session.getEmail(),
                                session.getCredits()
                        );
                        Toast.makeText(context, "Profile updated.", Toast.LENGTH_LONG).show();
                        // The header field named phoneText shows the name here, while initViews
                        // fills it with the phone number.
                        phoneText.setText(session.getName());
                        creditsText.setText("Account Balance: " + session.getCredits());
                        return;
                    }
                    case "com.valviza.talklive-audioCallResponse": {
                        // ACTION_DIAL opens the dialer with the number filled in; the user still
                        // has to start the call.
                        dialPhone(intent.getStringExtra("phone"));
                        return;
                    }
                    // Both actions run the same signOut as the drawer's sign-out item.
                    case "com.valviza.talklive-forceLogout":
                    case "com.valviza.talklive-401": {
                        signOut();
                        return;
                    }
                    case "com.valviza.talklive-gotAudioCallPrice": {
                        // Arrives after startCall(false, …) asks for the price. The confirm dialog
                        // then quotes it per minute.
                        audioCallPrice = intent.getStringExtra("price");
                        showAudioCallConfirm();
                        return;
                    }
                    case "com.valviza.talklive-gotCredits": {
                        // The label first shows the raw extra, then it is redrawn from the session
                        // after saving, so the final text is whatever the session returns.
                        creditsText.setText("Account Balance: " + intent.getStringExtra("credits"));
                        session.setCredits(intent.getStringExtra("credits"));
                        creditsText.setText("Account Balance: " + session.getCredits());
                        return;
                    }
                    case "com.valviza.talklive-serverError": {
                        Toast.makeText(context, "Something went wrong.", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The reply JSON must hold "msg". If parsing fails or the key is missing, the
                    // JSONException is printed and neither the toast nor the credit refresh
                    // happens.
                    case "com.valviza.talklive-verifySignatureResponse": {
                        try {
                            JSONObject json = new JSONObject(intent.getStringExtra("json"));
                            Toast.makeText(context, json.getString("msg"), Toast.LENGTH_SHORT).show();
                            fetchCredits();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                    case "com.valviza.talklive-callInsufficientBal":
                        // With true, showRecharge shows the "recharge now" dialog rather than the
                        // payment chooser.
                        showRecharge(true);
                        return;
                    // Registered actions with no case, such as checkedUpdate and signedOut, end
                    // here with only the spinner hidden.
                    default:
                        return;
                }
                // This is reached only by the "break" cases, which are the astrologers and agents
                // replies while home is hidden or No Internet shows.
                showHome();
            }
        }
    };

    /**
     * Pattern shared by the non-home screens: turn off pull-to-refresh, check the drawer item,
     * clear isHomeVisible, set the title, then fade-replace the container. commitAllowingStateLoss
     * does not throw after the state has been saved, but the change may then be lost on restore.
     */
    private void showCallLogs() {
        disableRefresh();
        navigationView.setCheckedItem(R.id.nav_call_logs);
        isHomeVisible = false;
        toolbar.setTitle("Call Logs");
        Fragment fragment = CallLogsFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putString("callLogs", callLogsJson);
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.animator.opacity_in, R.animator.opacity_out);
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commitAllowingStateLoss();
    }

    private void dialPhone(String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phone));
        startActivity(intent);
    }

    /**
     * Uses audioCallPrice from the last gotAudioCallPrice reply. Confirm starts initiateAudioCall
     * and cancel shows a toast; closing the dialog any other way does neither.
     */
    private void showAudioCallConfirm() {
        DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    initiateAudioCall();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    Toast.makeText(MainActivity.this, "Call Cancelled.", Toast.LENGTH_LONG).show();
                    break;
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Confirm Audio Call at Rs. " + audioCallPrice + "/min?");
        builder.setPositiveButton("CONFIRM", dialogClickListener);
        builder.setNegativeButton("CANCEL", dialogClickListener);
        builder.show();
    }

    private void startVideoCall(String targetId) {
        Intent intent = new Intent(this, VideoCallActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("user1", targetId);
        // The video screen gets the target id as "user1" and this user's id as "user2".
        bundle.putString("user2", session.getUserId());
        bundle.putString("access_token", session.getAccessToken());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Pull-to-refresh is on only for home and the No Internet screen; every other screen turns it
     * off.
     */
    private void disableRefresh() {
        swipeRefresh.setEnabled(false);
    }

    private void enableRefresh() {
        swipeRefresh.setEnabled(true);
    }

    /**
     * Each fetch method returns nothing. Its outcome comes back as a broadcast action to the
     * receiver.
     */
    private void fetchAgents() {
        Intent serviceIntent = new Intent(this, RestOpsService.class);
        serviceIntent.setAction("com.valviza.talklive-fetchAgents");
        serviceIntent.putExtra("access_token", session.getAccessToken());
        serviceIntent.putExtra("type", serviceType);
        startService(serviceIntent);
    }

    private void fetchAstrologers() {
        Intent serviceIntent = new Intent(this, RestOpsService.class);
        serviceIntent.setAction("com.valviza.talklive-fetchAstrologers");
        serviceIntent.putExtra("access_token", session.getAccessToken());
        serviceIntent.putExtra("type", serviceType);
        startService(serviceIntent);
    }

    /**
     * The phone number is sent along with the token; the reply is callLogsFetched, which opens the
     * call-log screen.
     */
    private void fetchCallLogs() {
        Intent serviceIntent = new Intent(this, RestOpsService.class);
        serviceIntent.setAction("com.valviza.talklive-fetchCallLogs");
        serviceIntent.putExtra("access_token", session.getAccessToken());
        serviceIntent.putExtra("phone", session.getPhone());
        startService(serviceIntent);
    }

    private void initiateAudioCall() {
        Intent serviceIntent = new Intent(this, RestOpsService.class);
        serviceIntent.setAction("com.valviza.talklive-audioCallInitiate");
        serviceIntent.putExtra("phone", session.getPhone());
        serviceIntent.putExtra("access_token", session.getAccessToken());
        serviceIntent.putExtra("type", serviceType);
        // The spinner is shown before the request starts. The next broadcast hides it, whether
        // that is audioCallResponse, callInsufficientBal or an error.
        showRefreshing();
        startService(serviceIntent);
    }

    /**
     * No type or phone extra is sent, unlike the list and call requests.
     */
    private void fetchAudioCallPrice() {
        Intent serviceIntent = new Intent(this, RestOpsService.class);
        serviceIntent.setAction("com.valviza.talklive-getAudioCallPrice");
        serviceIntent.putExtra("access_token", session.getAccessToken());
        startService(serviceIntent);
    }

    private void fetchCredits() {
        // call service to fetch credits.
        Intent serviceIntent = new Intent(this, RestOpsService.class);
        serviceIntent.setAction("com.valviza.talklive-getCredits");
        serviceIntent.putExtra("access_token", session.getAccessToken());
        // The reply is gotCredits, which updates both the session and the header label.
        serviceIntent.putExtra("phone", session.getPhone());
        startService(serviceIntent);
    }

    /**
     * Makes a new HomeFragment on every call with the cached lists and the isAstrology flag. It
     * stores the fragment in homeFragment so later in-place reloads reach the one on screen.
     */
    @SuppressLint("SetTextI18n")
    private void showHome() {
        enableRefresh();
        creditsText.setText("Account Balance: " + session.getCredits());
        navigationView.setCheckedItem(R.id.nav_home);
        isHomeVisible = true;
        toolbar.setTitle("Home");
        homeFragment = HomeFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putString("astrologersListJSON", astrologersJson);
        bundle.putString("agentsListJSON", agentsJson);
        // The "selected-service" key holds a boolean here, while in the launch intent the same key
        // holds a string.
        bundle.putBoolean("selected-service", isAstrology);
        homeFragment.setArguments(bundle);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.animator.opacity_in, R.animator.opacity_out);
        transaction.replace(R.id.fragment_container, homeFragment);
        transaction.commitAllowingStateLoss();
    }

    @SuppressLint("SetTextI18n")
    private void initViews() {
        isHomeVisible = false;
        setContentView(R.layout.activity_main);
        session = new SessionPreferences(this);
        toolbar = findViewById(R.id.toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        swipeRefresh = findViewById(R.id.swipe_container);
        swipeRefresh.setColorSchemeResources(R.color.green, R.color.orange, R.color.deep_orange);
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Header 0 of the navigation view holds the phone and balance labels.
        View header = navigationView.getHeaderView(0);
        phoneText = header.findViewById(R.id.textview_phone);
        phoneText.setText(session.getPhone());
        creditsText = header.findViewById(R.id.textview_credits);
        creditsText.setText("Account Balance: " + session.getCredits());
        setSupportActionBar(toolbar);
        // Drawer Toggle Object Made
        drawerArrow = new DrawerArrowDrawable(toolbar.getContext());
        toolbar.setNavigationIcon(drawerArrow);
        // A selected-service other than "astrology" or "entertainment" keeps the layout's default
        // colours and leaves isAstrology false.
        String selectedService = getIntent().getExtras().getString("selected-service");
        serviceType = getIntent().getExtras().getString("type");
        String serviceMessage = "Selected Service: " + selectedService;
        String typeMessage = "Selected Type: " + serviceType;
        if (selectedService.equals("astrology")) {
            isAstrology = true;
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary2));
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark2));
        } else if (selectedService.equals("entertainment")) {
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
        // Reposts itself every 5000 ms whatever the screen; only the fetch depends on
        // isHomeVisible. With home visible for 12 s after being posted, it requests the list at 0,
        // 5 and 10 s. Only onPause stops it.
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                if (isHomeVisible) {
                    if (isAstrology) fetchAgents();
                    else fetchAstrologers();
                }
                handler.postDelayed(this, 5000);
            }
        };
        setListeners();
        // Starts RegisterFirebaseIdService each time the views are built.
        startFirebaseService();
    }

    /**
     * Same pattern as showCallLogs, with no arguments passed to the fragment.
     */
    private void showAbout() {
        disableRefresh();
        navigationView.setCheckedItem(R.id.nav_about);
        isHomeVisible = false;
        toolbar.setTitle("About");
        Fragment fragment = AboutFragment.newInstance();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.animator.opacity_in, R.animator.opacity_out);
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Unlike signOut, this leaves the stored user data untouched.
     */
    private void logoutToSignin() {
        startActivity(new Intent(this, SigninActivity.class));
        finish();
    }

    private void showProfile() {
        disableRefresh();
        navigationView.setCheckedItem(R.id.nav_profile);
        isHomeVisible = false;
        toolbar.setTitle("My Profile");
        Fragment fragment = MyProfileFragment.newInstance();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.animator.opacity_in, R.animator.opacity_out);
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commitAllowingStateLoss();
    }

    private void showTransactions() {
        // Opens the transactions screen with an empty bundle.
        Intent intent = new Intent(this, MyTransactions.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Leaves the drawer's checked item unchanged. Setting isHomeVisible true lets the poll keep
     * fetching and makes Back finish the activity rather than rebuild home.
     */
    private void showNoInternet() {
        enableRefresh();
        isHomeVisible = true;
        toolbar.setTitle("No Internet");
        Fragment fragment = NoInternetFragment.newInstance();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.animator.opacity_in, R.animator.opacity_out);
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commitAllowingStateLoss();
    }

    private void startFirebaseService() {
        Intent serviceIntent = new Intent(this, RegisterFirebaseIdService.class);
        startService(serviceIntent);
    }

    private void setListeners() {
        toolbar.setNavigationOnClickListener(view -> {
            // If the drawer is closed and isBackArrowShown is set by setLoading(), the icon acts as
            // Back instead of opening the drawer.
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.START);
            } else if (isBackArrowShown) {
                onBackPressed();
            } else {
                drawerLayout.openDrawer(Gravity.START);
            }
        });
        // Requests the same list the poll uses; the broadcast reply hides the spinner.
        swipeRefresh.setOnRefreshListener(() -> {
            if (isAstrology) fetchAgents();
            else fetchAstrologers();
        });
    }

    /**
     * Items 0 and 1 both map to 0 and item 2 to 1; for example, "Net Banking" (index 1) gives
     * selector 0. Tapping an item dismisses the dialog. The dismiss listener starts the recharge
     * screen only if an item was chosen, so cancelling by Back or an outside tap starts nothing.
     */
    private void showPaymentChooser(Intent intent) {
        String[] uiOptions =
                {"Credit Card / Debit Card", "Net Banking", "PayTM & UPI"};
        // card and net banking = 0
        // PayTM & UPI = 1
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Pay via");
        builder.setSingleChoiceItems(uiOptions, -1, (dialogInterface, i) -> {
            switch (i) {
                case 0:
                case 1:
                    paymentMethod = 0;
                    break;
                case 2:
                    paymentMethod = 1;
                    break;
            }
            intent.putExtra("selector", paymentMethod);
            dialogInterface.dismiss();
        });
        builder.setOnDismissListener(dialogInterface -> {
            if (paymentMethod == -1) dialogInterface.dismiss();
            else startActivity(intent);
            paymentMethod = -1;
        });
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Writes "default" into all seven user fields, sets first-time-launch false and preferred
     * service 3, then opens sign-in. Because onResume redirects when isFirstTimeLaunch is false,
     * any return to this screen goes back to sign-in.
     */
    private void signOut() {
        session.setFirstTimeLaunch(false);
        session.setPreferredService(3);
        session.saveUser(
                "default",
                "default",
                "default",
                "default",
                "default",
                "default",
                "default"
        );
        startActivity(new Intent(this, SigninActivity.class));
        finish();
    }

    private void showRefreshing() {
        // The check means the refreshing state is set only when it actually changes.
        if (!swipeRefresh.isRefreshing()) swipeRefresh.setRefreshing(true);
    }

    private void hideRefreshing() {
        if (swipeRefresh.isRefreshing()) swipeRefresh.setRefreshing(false);
    }

    private void showHelp() {
        disableRefresh();
        navigationView.setCheckedItem(R.id.nav_help);
        isHomeVisible = false;
        toolbar.setTitle("Help/Support");
        Fragment fragment = SupportFragment.newInstance();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.animator.opacity_in, R.animator.opacity_out);
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Starts the immediate update flow in two cases: an update is available and immediate type is
     * allowed, or a developer-triggered update is in progress. Because && binds tighter than ||,
     * the in-progress case skips the allowed-type check. onActivityResult receives the result
     * under request code 1001.
     */
    private void checkAppUpdate() {
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS ||
                    appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                try {
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo,
                            AppUpdateType.IMMEDIATE, this, 1001);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Clears isHomeVisible without replacing the fragment. After this the poll stops fetching and
     * Back rebuilds home. The same intent goes either to the recharge dialog or to the payment
     * chooser.
     */
    private void showRecharge(boolean isCall) {
        isHomeVisible = false;
        Intent intent = new Intent(this, AddCreditsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("type", isAstrology ? "astrologers" : "agents");
        intent.putExtras(bundle);
        // Only the positive button does anything; CANCEL just closes the dialog.
        DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    startActivity(intent);
                    break;
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (isCall) {
            builder.setMessage("Please recharge in order to proceed.");
            builder.setPositiveButton("RECHARGE NOW", dialogClickListener);
            builder.setNegativeButton("CANCEL", dialogClickListener);
            builder.show();
        } else showPaymentChooser(intent);
    }

    /**
     * Takes its parameters in a different order from showAstrologerDetails and passes price under
     * "min". It slides rather than fades, and leaves Home checked in the drawer.
     */
    private void showAstrologerProfile(String astroId, String name, String templeName, String bio, String url, String status, String price) {
        disableRefresh();
        navigationView.setCheckedItem(R.id.nav_home);
        isHomeVisible = false;
        toolbar.setTitle("Profile");
        Fragment fragment = AstrologerProfileFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putString("astroId", astroId);
        bundle.putString("name", name);
        bundle.putString("templeName", templeName);
        bundle.putString("bio", bio);
        bundle.putString("min", price);
        bundle.putString("url", url);
        bundle.putString("status", status);
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.animator.slide_up, R.animator.slide_down);
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Lists every action the receiver can see. onResume registers it as not exported, so
     * broadcasts from other apps are not delivered to it.
     */
    private static IntentFilter createIntentFilter() {
        IntentFilter i = new IntentFilter();
        i.addAction("com.valviza.talklive-forceLogout");
        i.addAction("com.valviza.talklive-401");
        i.addAction("com.valviza.talklive-gotCredits");
        i.addAction("com.valviza.talklive-checkedUpdate");
        i.addAction("com.valviza.talklive-astrologersFetchComplete");
        i.addAction("com.valviza.talklive-verifySignatureResponse");
        i.addAction("com.valviza.talklive-agentsFetchComplete");
        i.addAction("com.valviza.talklive-callLogsFetched");
        i.addAction("com.valviza.talklive-gotAudioCallPrice");
        i.addAction("com.valviza.talklive-noInternet");
        i.addAction("com.valviza.talklive-profileUpdated");
        i.addAction("com.valviza.talklive-audioCallResponse");
        i.addAction("com.valviza.talklive-signedOut");
        i.addAction("com.valviza.talklive-callInsufficientBal");
        i.addAction("com.valviza.talklive-serverError");
        return i;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        // While offline, every item, sign-out included, shows the No Internet screen. The drawer
        // closes in both cases, and returning true marks the item as selected.
        if (isOnline) {
            switch (id) {
                case R.id.nav_profile: {
                    showProfile();
                    break;
                }
                case R.id.nav_home: {
                    showHome();
                    break;
                }
                case R.id.nav_my_transactions: {
                    showTransactions();
                    break;
                }
                case R.id.nav_about: {
                    showAbout();
                    break;
                }
                case R.id.nav_help: {
                    showHelp();
                    break;
                }
                case R.id.nav_call_logs: {
                    fetchCallLogs();
                    break;
                }
                case R.id.nav_signout: {
                    signOut();
                    break;
                }
                case R.id.nav_add_credits: {
                    showRecharge(false);
                    break;
                }
            }
        } else showNoInternet();
        drawerLayout.closeDrawer(Gravity.START);
        return true;
    }

    @Override
    public void setLoading(boolean isLoading) {
        // Acts only when the state changes, so calling twice with the same value does not restart
        // the animation. The flag changes at once, before the 400 ms arrow animation (0 = drawer
        // icon, 1 = arrow) finishes.
        if (this.isBackArrowShown != isLoading) {
            this.isBackArrowShown = isLoading;
            ValueAnimator animator;
            if (isLoading) animator = ValueAnimator.ofFloat(0f, 1f);
            else animator = ValueAnimator.ofFloat(1f, 0f);
            animator.addUpdateListener(valueAnimator -> {
                float slideOffSet = (Float) valueAnimator.getAnimatedValue();
                drawerArrow.setProgress(slideOffSet);
            });
            animator.setInterpolator(new DecelerateInterpolator());
            animator.setDuration(400);
            animator.start();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A failed or cancelled update leaves the screen as it is. The update is offered again on
        // the next resume because onResume calls checkAppUpdate.
        if (requestCode == 1001) {
            if (resultCode != RESULT_OK) {
                String logMessage = "Update flow failed! Result code: " + resultCode;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // From any non-home screen, Back returns to home. On home or No Internet it first closes
        // an open drawer, then finishes the activity.
        if (!isHomeVisible) {
            showHome();
        } else if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the toolbar shows no options menu.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Broadcasts sent while paused never reach this receiver, and the poll stops with it.
        unregisterReceiver(receiver);
        handler.removeCallbacks(refreshRunnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A false first-time-launch flag sends the user to sign-in. The rest of this method still
        // runs before finish takes effect.
        if (!session.isFirstTimeLaunch())
            logoutToSignin();
        checkAppUpdate();
        // Registered before any request is started, so their replies can be received.
        ContextCompat.registerReceiver(this, receiver, createIntentFilter(),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        handler.post(refreshRunnable);
        // Shows the spinner, requests the list for the current mode, then requests credits.
        showRefreshing();
        if (isAstrology) fetchAgents();
        else fetchAstrologers();
        fetchCredits();
    }

    @Override
    public void showAstrologerDetails(String astroId, String templeName, String name, String url, String bio, String status, String price) {
        // Passes the same values on, reordered to match showAstrologerProfile.
        showAstrologerProfile(astroId, name, templeName, bio, url, status, price);
    }

    @Override
    public void startCall(boolean isVideo, String uid) {
        // Video asks for confirmation and then opens the video screen. Audio first requests the
        // price; the chain continues through gotAudioCallPrice, the confirm dialog,
        // initiateAudioCall and audioCallResponse, which opens the dialer.
        if (isVideo) {
            DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        startVideoCall(uid);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        Toast.makeText(MainActivity.this, "Call Cancelled.", Toast.LENGTH_LONG).show();
                        break;
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Confirm Video Call?");
            builder.setPositiveButton("CONFIRM", dialogClickListener);
            builder.setNegativeButton("CANCEL", dialogClickListener);
            builder.show();
        } else {
            fetchAudioCallPrice();
        }
    }


}
