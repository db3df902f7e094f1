// Stand-in for the DOKU SDK (com.doku.sdkocov2): what the payment screen reports back.
package com.doku.sdkocov2.interfaces;

public interface iPaymentCallback {
    void onSuccess(String response);

    void onError(String error);

    void onException(Exception e);
}
