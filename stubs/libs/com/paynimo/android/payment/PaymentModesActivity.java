// Stand-in for the Paynimo/TechProcess SDK (com.paynimo.android.payment): no payment screen here, so the
// activity finishes at once with RESULT_CANCELED (unpaid).
// Test hook: a test may set testStatusCode (and testIdentifier); the next start then returns RESULT_OK
// with the intent's "checkoutData" carrying that status code and transaction identifier (once; both
// fields are cleared on use).
package com.paynimo.android.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.paynimo.android.payment.model.Checkout;

public class PaymentModesActivity extends Activity {

    /** Set by a test only: the status code of the next payment, e.g. "0300". */
    public static String testStatusCode;
    /** Set by a test only: the transaction identifier of the next payment. */
    public static String testIdentifier;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String statusCode = testStatusCode;
        String identifier = testIdentifier;
        testStatusCode = null;
        testIdentifier = null;
        if (statusCode != null) {
            Checkout checkout = (Checkout) getIntent().getSerializableExtra("checkoutData");
            Checkout.PaymentTransaction transaction = checkout.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction();
            transaction.setStatusCode(statusCode);
            transaction.setIdentifier(identifier == null ? "" : identifier);
            setResult(RESULT_OK, new Intent().putExtra("checkoutData", checkout));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    public static class Factory {
        public static Intent getAuthorizationIntent(Context context, boolean isTest) {
            return new Intent(context, PaymentModesActivity.class);
        }
    }

    public static class Settings implements Parcelable {

        public Settings() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        public static final Creator<Settings> CREATOR = new Creator<Settings>() {
            @Override
            public Settings createFromParcel(Parcel in) {
                return new Settings();
            }

            @Override
            public Settings[] newArray(int size) {
                return new Settings[size];
            }
        };
    }
}
