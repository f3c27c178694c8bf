/*
 * Checks purchase flows end to end. An order for package P1 is created, its payment signature is
 * verified with a paid or unpaid result, and the outcome is read back through transaction status
 * and history. The orderId, token and userId fields hold the current test's customer and order for
 * the status and history helpers, so each test fills them before calling those helpers.
 */
package com.valviza.talklive.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.valviza.talklive.util.ApiResponseParser;

import org.json.JSONObject;
import org.junit.Test;

public class RestOpsPaymentsTest extends RestOpsTest {

    /**
     * Set in each test before use; JUnit builds a new instance per test, so no values carry
     * between tests.
     */
    private String orderId, token, userId;

    private Intent status() {
        return expect("gotTransactionStatus", "getTransactionStatus", "access_token", token, "transactionId", orderId);
    }

    /**
     * Title of the first parsed history entry, which the tests compare with SUCCESS or FAILED.
     */
    private String history() {
        return ApiResponseParser.parseSubscriptions(expect("transactionsFetched", "fetchTransactions", "access_token", token, "userId", userId)
                .getStringExtra("transactionsListJSON")).get(0).getTitle();
    }

    private void newCustomerAndOrder(String action, String idField) throws Exception {
        Intent user = newCustomer();
        token = user.getStringExtra("access_token");
        userId = user.getStringExtra("userId");
        // The created order's json extra names its id differently for each gateway:
        // razorpayOrderId for Razorpay and orderId for Paytm.
        orderId = new JSONObject(expect("createdOrder", action, "access_token", token, "packageId", "P1", "userId", userId)
                .getStringExtra("json")).getString(idField);
    }

    @Test
    public void paidRazorpayOrderAddsCredits() throws Exception {
        newCustomerAndOrder("createRazorpayOrder", "razorpayOrderId");
        assertTrue(new JSONObject(expect("verifySignatureResponse", "verifySignatureRazorpay", "access_token", token,
                "paymentId", "pay_1", "orderId", orderId, "result", "true").getStringExtra("json")).has("msg"));
        assertTrue(status().getBooleanExtra("status", false));
        // A new customer starts at 0, so the paid P1 order brings credits to "100".
        assertEquals("100", status().getStringExtra("credits"));
        assertEquals("SUCCESS", history());
    }

    @Test
    public void unpaidPaytmOrderAddsNoCredits() throws Exception {
        newCustomerAndOrder("createPaytmOrder", "orderId");
        // For Paytm, the order id is also passed as the payment id.
        assertTrue(new JSONObject(expect("verifySignatureResponse", "verifySignaturePaytm", "access_token", token,
                "paymentId", orderId, "orderId", orderId, "result", "false").getStringExtra("json")).has("msg"));
        assertFalse(status().getBooleanExtra("status", true));
        assertEquals("0", status().getStringExtra("credits"));
        assertEquals("FAILED", history());
    }

    @Test
    public void cancelledTransactionTakesNoPayment() throws Exception {
        Intent user = newCustomer();
        token = user.getStringExtra("access_token");
        orderId = expect("gotTransactionId", "getTransactionId", "access_token", token, "userId", user.getStringExtra("userId"))
                .getStringExtra("transactionId");
        // cancelTransaction broadcasts nothing. Afterwards, even a paid result finds no pending
        // order, and the status stays false.
        assertNull(send("cancelTransaction", "access_token", token, "transactionId", orderId));
        assertEquals("No such pending order.", new JSONObject(expect("verifySignatureResponse", "verifySignaturePaytm", "access_token", token,
                "paymentId", orderId, "orderId", orderId, "result", "true").getStringExtra("json")).getString("msg"));
        assertFalse(status().getBooleanExtra("status", true));
    }
}
