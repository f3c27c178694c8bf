// Stand-in for Paytm's PaytmOrder (not the vendor's code).
package com.paytm.pgsdk;

public class PaytmOrder {

    final String orderId;
    final String amount;

    public PaytmOrder(String orderId, String mid, String txnToken, String amount, String callbackUrl) {
        // mid, txnToken and callbackUrl are dropped here, unlike Paytm's order, which carries
        // them.
        this.orderId = orderId;
        this.amount = amount;
    }
}
