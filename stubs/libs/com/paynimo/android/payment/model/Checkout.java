// Stand-in for the Paynimo/TechProcess SDK (com.paynimo.android.payment): the checkout the app fills in and
// the payment screen hands back with its response (empty status code until a payment answers).
package com.paynimo.android.payment.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Checkout implements Serializable {

    private String merchantIdentifier;
    private String consumerIdentifier;
    private String consumerEmailID;
    private String consumerMobileNumber;
    private String consumerAccountNo;
    private final List<String[]> cartItems = new ArrayList<>();
    private final MerchantRequestPayload merchantRequestPayload = new MerchantRequestPayload();
    private final MerchantResponsePayload merchantResponsePayload = new MerchantResponsePayload();

    public void setMerchantIdentifier(String merchantIdentifier) {
        this.merchantIdentifier = merchantIdentifier;
    }

    public void setTransactionIdentifier(String identifier) {
        merchantRequestPayload.transaction.identifier = identifier;
    }

    public void setTransactionReference(String reference) {
        merchantRequestPayload.transaction.reference = reference;
    }

    public void setTransactionType(String type) {
        merchantRequestPayload.transaction.type = type;
    }

    public void setTransactionSubType(String subType) {
        merchantRequestPayload.transaction.subType = subType;
    }

    public void setTransactionCurrency(String currency) {
        merchantRequestPayload.transaction.currency = currency;
    }

    public void setTransactionAmount(String amount) {
        merchantRequestPayload.transaction.amount = amount;
    }

    public void setTransactionDateTime(String dateTime) {
        merchantRequestPayload.transaction.dateTime = dateTime;
    }

    public void setConsumerIdentifier(String consumerIdentifier) {
        this.consumerIdentifier = consumerIdentifier;
    }

    public void setConsumerEmailID(String consumerEmailID) {
        this.consumerEmailID = consumerEmailID;
    }

    public void setConsumerMobileNumber(String consumerMobileNumber) {
        this.consumerMobileNumber = consumerMobileNumber;
    }

    public void setConsumerAccountNo(String consumerAccountNo) {
        this.consumerAccountNo = consumerAccountNo;
    }

    public void addCartItem(String identifier, String amount, String surchargeOrDiscountAmount, String skuAmount,
                            String description, String providerIdentifier, String commissionAmount, String reference) {
        cartItems.add(new String[]{identifier, amount, surchargeOrDiscountAmount, skuAmount, description,
                providerIdentifier, commissionAmount, reference});
    }

    public MerchantRequestPayload getMerchantRequestPayload() {
        return merchantRequestPayload;
    }

    public MerchantResponsePayload getMerchantResponsePayload() {
        return merchantResponsePayload;
    }

    public static class MerchantRequestPayload implements Serializable {
        private final Transaction transaction = new Transaction();

        public Transaction getTransaction() {
            return transaction;
        }
    }

    public static class Transaction implements Serializable {
        private String identifier;
        private String reference;
        private String type;
        private String subType;
        private String currency;
        private String amount;
        private String dateTime;

        public String getType() {
            return type;
        }

        public String getSubType() {
            return subType;
        }
    }

    public static class MerchantResponsePayload implements Serializable {
        private final PaymentMethod paymentMethod = new PaymentMethod();

        public PaymentMethod getPaymentMethod() {
            return paymentMethod;
        }
    }

    public static class PaymentMethod implements Serializable {
        private final PaymentTransaction paymentTransaction = new PaymentTransaction();

        public PaymentTransaction getPaymentTransaction() {
            return paymentTransaction;
        }
    }

    public static class PaymentTransaction implements Serializable {
        private String statusCode = "";
        private String identifier = "";
        private final Instruction instruction = new Instruction();

        public String getStatusCode() {
            return statusCode;
        }

        public void setStatusCode(String statusCode) {
            this.statusCode = statusCode;
        }

        public String getIdentifier() {
            return identifier;
        }

        public void setIdentifier(String identifier) {
            this.identifier = identifier;
        }

        public Instruction getInstruction() {
            return instruction;
        }
    }

    public static class Instruction implements Serializable {
        private String statusCode = "";

        public String getStatusCode() {
            return statusCode;
        }
    }
}
