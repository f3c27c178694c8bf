// Stand-in for Paytm's PaytmPaymentTransactionCallback, the methods the app overrides (not the
// vendor's code).
package com.paytm.pgsdk;

import android.os.Bundle;

public interface PaytmPaymentTransactionCallback {
    void onTransactionResponse(Bundle bundle);

    void networkNotAvailable();

    void onErrorProceed(String errorMessage);

    void someUIErrorOccurred(String errorMessage);

    void onBackPressedCancelTransaction();

    /** bundle is null when there is no transaction response. */
    void onTransactionCancel(String errorMessage, Bundle bundle);
}
