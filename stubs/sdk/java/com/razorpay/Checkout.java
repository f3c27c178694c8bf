// Stand-in for Razorpay's Checkout: no billing service here, so a checkout ends unpaid unless a
// test called payNext() (not the vendor's code).
package com.razorpay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.UUID;

public class Checkout {

    private static boolean payNext;

    /** For tests: the next checkout opened is paid. */
    public static void payNext() {
        payNext = true;
    }

    public static void preload(Context context) {
    }

    public void setImage(int image) {
    }

    public void setKeyID(String keyId) {
    }

    /** Answers the activity, a PaymentResultListener, on the main looper. */
    public void open(Activity activity, JSONObject options) {
        PaymentResultListener listener = (PaymentResultListener) activity;
        boolean paid = payNext;
        payNext = false;
        // Answers with no checkout screen, unlike Razorpay's, which opens one first.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (paid) {
                listener.onPaymentSuccess("pay_" + UUID.randomUUID().toString().replace("-", "").substring(0, 14));
            } else {
                listener.onPaymentError(0, "Payment cancelled");
            }
        });
    }
}
