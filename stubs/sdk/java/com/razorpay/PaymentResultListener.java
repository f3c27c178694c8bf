// Stand-in for Razorpay's PaymentResultListener (not the vendor's code).
package com.razorpay;

public interface PaymentResultListener {
    void onPaymentSuccess(String razorpayPaymentId);

    void onPaymentError(int code, String response);
}
