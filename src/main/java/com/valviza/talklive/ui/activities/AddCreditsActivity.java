/*
 * Lists credit packages and takes payment for the one the user taps, using the Razorpay or Paytm
 * SDK according to the "selector" extra. Each server call is an action-tagged Intent sent to
 * RestOpsService, and results come back as broadcasts to one receiver that is registered in
 * onResume and removed in onPause. onResume fetches packages, and the receiver loads them into the
 * adapter. A tap stores the price and package id and asks for an order; the "createdOrder" reply
 * fills the order and transaction fields and opens the chosen SDK, whose callback sends a
 * verification request and closes the screen. The fields carry state between these asynchronous
 * steps, so each step depends on the previous one having set them.
 */
package com.valviza.talklive.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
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
import com.valviza.talklive.adapters.PackageAdapter;
import com.valviza.talklive.model.PlanItem;
import com.valviza.talklive.common.ProgressHelper;
import com.valviza.talklive.services.RestOpsService;
import com.valviza.talklive.util.ApiResponseParser;
import com.valviza.talklive.util.SessionPreferences;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;
import com.paytm.pgsdk.TransactionManager;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PaymentResultListener so that a checkout opened with this activity reports back
 * through onPaymentSuccess and onPaymentError.
 */
public class AddCreditsActivity extends AppCompatActivity implements PaymentResultListener {

    private static final String TAG = AddCreditsActivity.class.getSimpleName();

    private Toolbar toolbar;
    private ImageView noInternetImage;

    private PackageAdapter packageAdapter;

    private SessionPreferences session;

    /**
     * Rebuilt from scratch on every startRazorpayCheckout call; it holds only the options of the
     * latest checkout.
     */
    private JSONObject checkoutOptions;
    /**
     * Set from the latest "packagesFetched" reply; click positions index into it, so it is null
     * until the first reply arrives.
     */
    private ArrayList<PlanItem> packages;

    private String razorpayKeyId;
    private String razorpayKeySecret;
    private String packagesJson;
    /**
     * Filled from the "createdOrder" reply and read later by the payment callbacks, which pass it
     * to verification.
     */
    private String orderId;
    /**
     * Price string of the tapped package; the Razorpay path parses it as a whole number and
     * multiplies it by 100, while the Paytm path passes it on unchanged.
     */
    private String amount;
    /**
     * Holds the tapped item's getDescription() value, which is sent as "packageId" in the order
     * request and shown in the checkout description.
     */
    private String packageId;
    private String callbackUrl;
    /**
     * Taken from "token" in the Paytm order reply and from "transactionId" in the Razorpay order
     * reply.
     */
    private String transactionId;
    private String merchantId;
    // 0 = Razorpay, 1 = Paytm, taken from the "selector" extra
    private int paymentMode = -1;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Checkout checkout;

    /**
     * The pull-to-refresh spinner doubles as the loading indicator; the check skips a redundant
     * state change.
     */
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

    /**
     * Sends the outcome as the string "true" or "false", then closes the activity at once without
     * waiting for a reply.
     */
    private void verifyPaytmSignature(String paymentId, String orderId, Boolean result) {
        showProgress();
        Intent intent = new Intent(AddCreditsActivity.this, RestOpsService.class);
        intent.setAction("com.valviza.talklive-verifySignaturePaytm");
        intent.putExtra("access_token", session.getAccessToken());
        intent.putExtra("paymentId", paymentId);
        intent.putExtra("orderId", orderId);
        intent.putExtra("result", result.toString());
        startService(intent);
        finish();
    }

    /**
     * Same request as the Paytm variant but with the Razorpay action; both checkout callbacks use
     * it, and only the result flag differs.
     */
    private void verifyRazorpaySignature(String paymentId, String orderId, Boolean result) {
        showProgress();
        Intent intent = new Intent(AddCreditsActivity.this, RestOpsService.class);
        intent.setAction("com.valviza.talklive-verifySignatureRazorpay");
        intent.putExtra("access_token", session.getAccessToken());
        intent.putExtra("paymentId", paymentId);
        intent.putExtra("orderId", orderId);
        intent.putExtra("result", result.toString());
        startService(intent);
        finish();
    }

    /**
     * Built anew on each onResume registration; it names the reply actions this screen listens
     * for.
     */
    private static IntentFilter buildReceiverFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.valviza.talklive-packagesFetched");
        intentFilter.addAction("com.valviza.talklive-gotTransactionId");
        intentFilter.addAction("com.valviza.talklive-createdOrder");
        intentFilter.addAction("com.valviza.talklive-verifySignatureResponse");
        intentFilter.addAction("com.valviza.talklive-gotTransactionStatus");
        intentFilter.addAction("com.valviza.talklive-noInternet");
        intentFilter.addAction("com.valviza.talklive-serverError");
        return intentFilter;
    }

    /**
     * Carries the package id and user id; the reply arrives as "createdOrder" and is parsed by
     * paymentMode.
     */
    private void requestPaytmOrder(String packageId) {
        showProgress();
        Intent intent = new Intent(AddCreditsActivity.this, RestOpsService.class);
        intent.setAction("com.valviza.talklive-createPaytmOrder");
        intent.putExtra("access_token", session.getAccessToken());
        intent.putExtra("packageId", packageId);
        intent.putExtra("userId", session.getUserId());
        startService(intent);
    }

    private void requestRazorpayOrder(String packageId) {
        showProgress();
        Intent intent = new Intent(AddCreditsActivity.this, RestOpsService.class);
        intent.setAction("com.valviza.talklive-createRazorpayOrder");
        intent.putExtra("access_token", session.getAccessToken());
        intent.putExtra("packageId", packageId);
        intent.putExtra("userId", session.getUserId());
        startService(intent);
    }

    /**
     * Forwards the launching Intent's "type" extra as is; it is null if the caller did not set it.
     */
    private void fetchPackages() {
        showProgress();
        Intent intent = new Intent(AddCreditsActivity.this, RestOpsService.class);
        intent.setAction("com.valviza.talklive-fetchPackages");
        intent.putExtra("access_token", session.getAccessToken());
        intent.putExtra("type", getIntent().getStringExtra("type"));
        startService(intent);
    }

    /**
     * Replaces both the list and the adapter's items, so the old list is never merged with the new
     * one.
     */
    private void loadPackages() {
        packages = ApiResponseParser.parsePackages(packagesJson);
        packageAdapter.setItems(packages);
        packageAdapter.refresh();
    }

    /**
     * Runs on every onResume, so each resume gets a new adapter, which is then cleared and
     * refilled by fetchPackages.
     */
    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        packageAdapter = new PackageAdapter();
        packageAdapter.setClickListener(packageClickListener);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(packageAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_credits);
        // Defaults to -1 when the extra is absent; that value matches neither branch in the click
        // listener or the order reply, so no payment starts.
        paymentMode = getIntent().getIntExtra("selector", -1);

        //  Preload Razorpay checkout
        Checkout.preload(getApplicationContext());

        // This instance receives the key ID in startRazorpayCheckout.
        checkout = new Checkout();
        checkout.setImage(R.drawable.company_logo);

        recyclerView = findViewById(R.id.recyclerview);
        noInternetImage = findViewById(R.id.img_no_internet);
        // Stays hidden until a "noInternet" broadcast arrives; every other broadcast hides it
        // again.
        noInternetImage.setVisibility(View.INVISIBLE);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryPay));
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDarkPay));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Supplies the access token, user id, email and phone used by requests and the checkout
        // prefill.
        session = new SessionPreferences(this);

        // Pulling down refetches the package list.
        swipeRefreshLayout = findViewById(R.id.recyclerview_packs);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchPackages();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; without it, the receiver would stay registered
        // after the activity leaves the foreground.
        unregisterReceiver(receiver);
    }

    @Override
    public void onPaymentError(int code, String response) {
        // Passes the SDK's error response text in the payment id slot and marks the result false.
        verifyRazorpaySignature(response, orderId, Boolean.FALSE);
    }

    @Override
    public void onPaymentSuccess(String razorpayPaymentId) {
        verifyRazorpaySignature(razorpayPaymentId, orderId, Boolean.TRUE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        toolbar.setTitle("Select Package");
        // The receiver is registered before fetchPackages so that a fast reply is not lost.
        ContextCompat.registerReceiver(this, receiver, buildReceiverFilter(), ContextCompat.RECEIVER_NOT_EXPORTED);
        setupRecyclerView();
        packageAdapter.clear();
        fetchPackages();
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast first clears both progress indicators and the offline image, so only
            // the latest outcome is visible.
            hideProgress();
            ProgressHelper.toggleProgress(context, false, "");
            noInternetImage.setVisibility(View.INVISIBLE);
            switch (intent.getAction()) {
                case "com.valviza.talklive-packagesFetched": {
                    packagesJson = intent.getStringExtra("packagesListJSON");
                    String log = "packageJSONArray: " + packagesJson;
                    loadPackages();
                }
                break;
                case "com.valviza.talklive-createdOrder": {
                    try {
                        // A missing key in the reply throws JSONException, which is only printed,
                        // so no payment screen opens.
                        if (paymentMode == 1) {
                            JSONObject jsonObject = new JSONObject(intent.getStringExtra("json"));
                            orderId = jsonObject.getString("orderId");
                            merchantId = jsonObject.getString("mid");
                            transactionId = jsonObject.getString("token");
                            startPaytmPayment();
                        } else if (paymentMode == 0) {
                            JSONObject jsonObject = new JSONObject(intent.getStringExtra("json"));
                            orderId = jsonObject.getString("razorpayOrderId");
                            razorpayKeyId = jsonObject.getString("razorpayKeyId");
                            razorpayKeySecret = jsonObject.getString("razorpayKeySecret");
                            transactionId = jsonObject.getString("transactionId");
                            startRazorpayCheckout();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
                case "com.valviza.talklive-verifySignatureResponse": {
                    try {
                        JSONObject jsonObject = new JSONObject(intent.getStringExtra("json"));
                        Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
                case "com.valviza.talklive-gotTransactionStatus": {
                    // Saves the user again with every stored field unchanged except credits, which
                    // comes from the broadcast.
                    session.saveUser(session.getName(), session.getPhone(), session.getPassword(), session.getAccessToken(), session.getUserId(), session.getEmail(),
                            intent.getStringExtra("credits"));
                    Toast.makeText(context, "Payment Successful.", Toast.LENGTH_SHORT).show();
                }
                break;
                case "com.valviza.talklive-noInternet": {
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

    PackageAdapter.PackageClickListener packageClickListener = new PackageAdapter.PackageClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // The position comes from the adapter, which shows the same packages list, so the
            // index lines up with it.
            amount = packages.get(position).getPrice();
            packageId = packages.get(position).getDescription();
            if (paymentMode == 1) {
                requestPaytmOrder(packageId);
            } else if (paymentMode == 0) {
                requestRazorpayOrder(packageId);
            }
        }
    };

    /**
     * Sets the key on the shared checkout field, then opens a second Checkout instance with
     * options built from the order fields, the package id and the session.
     */
    public void startRazorpayCheckout() {
        checkout.setKeyID(razorpayKeyId);
        Checkout razorpayCheckout = new Checkout();
        razorpayCheckout.setImage(R.drawable.company_logo);
        try {
            checkoutOptions = new JSONObject();
            checkoutOptions.put("name", "Example Merchant");
            checkoutOptions.put("description", "Package ID: " + packageId + "  Customer ID: " + session.getUserId() + " Transaction Id: " + transactionId);
            checkoutOptions.put("image", "https://s3.amazonaws.com/rzp-mobile/images/rzp.png");
            checkoutOptions.put("order_id", orderId);
            checkoutOptions.put("currency", "INR");
            // The price is converted to the smallest currency unit; for example, "499" becomes
            // 49900. A non-numeric price throws NumberFormatException, which the catch below logs,
            // and no checkout opens.
            checkoutOptions.put("amount", Integer.parseInt(amount) * 100);
            JSONObject preFill = new JSONObject();
            preFill.put("email", session.getEmail());
            preFill.put("contact", session.getPhone());
            checkoutOptions.put("prefill", preFill);
            // The SDK reports the outcome to onPaymentSuccess or onPaymentError on this activity.
            razorpayCheckout.open(this, checkoutOptions);
        } catch (Exception e) {
            Log.e(TAG, "Error in starting Razorpay Checkout", e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1000 matches startPaytmPayment. Only a "TXN_SUCCESS" status leads to
        // verification, using the TXNID; other statuses and missing data do nothing.
        if (requestCode == 1000 && data != null) {
            String nativeSdkForMerchantMessage = data.getStringExtra("nativeSdkForMerchantMessage");
            String response = data.getStringExtra("response");

            String msg = "Merchant Message: " + nativeSdkForMerchantMessage;
            msg += "Payment Response: " + response;

            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("STATUS");
                if (status.equals("TXN_SUCCESS")) {
                    String txnId = jsonObject.getString("TXNID");
                    verifyPaytmSignature(txnId, orderId, true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Uses orderId, merchantId, transactionId and amount, all set before this call by the
     * "createdOrder" reply and the package tap; the callback URL carries the order id as ORDER_ID.
     */
    public void startPaytmPayment() {
        callbackUrl = "https://securegw.paytm.in/theia/paytmCallback?ORDER_ID=" + orderId;
        PaytmOrder paytmOrder = new PaytmOrder(orderId, merchantId, transactionId, amount, callbackUrl);
        TransactionManager transactionManager = new TransactionManager(paytmOrder, new PaytmPaymentTransactionCallback() {
            @Override
            public void onBackPressedCancelTransaction() {
                Toast.makeText(AddCreditsActivity.this, "Back pressed. Transaction was cancelled.", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onErrorProceed(String errorMessage) {

            }

            @Override
            public void networkNotAvailable() {
                Toast.makeText(AddCreditsActivity.this, "Network not available.", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onTransactionCancel(String errorMessage, Bundle bundle) {
                Toast.makeText(AddCreditsActivity.this, "onTransactionCancel", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onTransactionResponse(Bundle bundle) {
                String log = "---------------->Txn Response: " + bundle.toString();
                // Treats every transaction response as a success and passes the order id in both
                // the payment id and order id slots.
                verifyPaytmSignature(orderId, orderId, true);
            }

            @Override
            public void someUIErrorOccurred(String errorMessage) {
                Toast.makeText(AddCreditsActivity.this, "someUIErrorOccurred", Toast.LENGTH_LONG).show();
            }
        });
        transactionManager.setShowPaymentUrl("https://securegw.paytm.in/theia/api/v1/showPaymentPage");
        // The SDK result comes back to onActivityResult under request code 1000.
        transactionManager.startTransaction(AddCreditsActivity.this, 1000);
    }
}
