// Stand-in for the Paytm PG SDK (com.paytm.pgsdk): no payment page here, so every transaction ends
// unpaid: the callback gets onTransactionCancel (STATUS TXN_FAILURE) on the main thread.
// Test hook: a test may set testResponse; the next transaction then delivers that Bundle through
// onTransactionResponse instead (once; the field is cleared on delivery).
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class PaytmPGService {

    /** Set by a test only: the reply of the next transaction. */
    public static Bundle testResponse;

    private PaytmOrder order;

    private PaytmPGService() {
    }

    public static PaytmPGService getProductionService() {
        return new PaytmPGService();
    }

    /**
     * Same as getProductionService here; in the Paytm SDK the staging service works against
     * Paytm's test environment.
     */
    public static PaytmPGService getStagingService() {
        return new PaytmPGService();
    }

    /** certificate: a client certificate, or null for none. */
    public void initialize(PaytmOrder order, Object certificate) {
        this.order = order;
    }

    public void startPaymentTransaction(Context context, boolean hideHeader, boolean sendAllChecksumResponseParamsToPG,
                                        final PaytmPaymentTransactionCallback callback) {
        final Bundle reply = testResponse;
        testResponse = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (reply != null) {
                callback.onTransactionResponse(reply);
                return;
            }
            Bundle response = new Bundle();
            response.putString("ORDERID", order.params.get("ORDER_ID"));
            response.putString("STATUS", "TXN_FAILURE");
            response.putString("RESPMSG", "Transaction cancelled");
            callback.onTransactionCancel("Transaction cancelled", response);
        });
    }
}
