// Stand-in for Paytm's TransactionManager: no billing service here, so a transaction ends unpaid
// unless a test called payNext() (not the vendor's code).
package com.paytm.pgsdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class TransactionManager {

    private static boolean payNext;

    private final PaytmOrder order;
    private final PaytmPaymentTransactionCallback callback;

    /** For tests: the next transaction started is paid. */
    public static void payNext() {
        payNext = true;
    }

    public TransactionManager(PaytmOrder order, PaytmPaymentTransactionCallback callback) {
        this.order = order;
        this.callback = callback;
    }

    public void setShowPaymentUrl(String url) {
    }

    /** Answers through the callback on the main looper. */
    public void startTransaction(Activity activity, int requestCode) {
        boolean paid = payNext;
        payNext = false;
        // No payment page is shown, unlike Paytm's SDK, which opens one first.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (paid) {
                Bundle response = new Bundle();
                response.putString("ORDERID", order.orderId);
                response.putString("TXNAMOUNT", order.amount);
                response.putString("STATUS", "TXN_SUCCESS");
                response.putString("TXNID", UUID.randomUUID().toString().replace("-", ""));
                callback.onTransactionResponse(response);
            } else {
                callback.onTransactionCancel("Transaction cancelled", null);
            }
        });
    }
}
