// Stand-in for the DOKU SDK (com.doku.sdkocov2): no payment screen here, so every payment ends unpaid:
// the callback gets onError("Payment cancelled") on the main thread.
// Test hook: a test may set testResponse (the JSON the payment screen returns); the next payment then
// delivers it through onSuccess instead (once; the field is cleared on delivery).
package com.doku.sdkocov2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.doku.sdkocov2.interfaces.iPaymentCallback;
import com.doku.sdkocov2.model.LayoutItems;
import com.doku.sdkocov2.model.PaymentItems;

public class DirectSDK {

    /** Set by a test only: the reply of the next payment. */
    public static String testResponse;

    private LayoutItems layout;
    private PaymentItems cartDetails;
    private int paymentChannel;

    public void setLayout(LayoutItems layout) {
        this.layout = layout;
    }

    public void setCart_details(PaymentItems cartDetails) {
        this.cartDetails = cartDetails;
    }

    public void setPaymentChannel(int paymentChannel) {
        this.paymentChannel = paymentChannel;
    }

    /**
     * Layout, cart and channel go unused; the DOKU SDK opens its payment screen with them.
     */
    public void getResponse(final iPaymentCallback callback, Context context) {
        final String reply = testResponse;
        testResponse = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (reply != null) {
                callback.onSuccess(reply);
            } else {
                callback.onError("Payment cancelled");
            }
        });
    }
}
