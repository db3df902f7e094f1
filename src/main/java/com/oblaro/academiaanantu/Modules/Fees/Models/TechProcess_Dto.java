/*
 * Plain holder of twelve string values, each with one getter and one setter. Nothing is checked or
 * derived: values go in through the setters and come back unchanged through the getters, and a
 * field that was never set reads as null.
 */
package com.oblaro.academiaanantu.Modules.Fees.Models;

/** What a TechProcess (Paynimo) payment needs: the merchant settings and this payment's data. */
public class TechProcess_Dto {
    /**
     * Settings fields; no setter checks its argument, so an empty or null string passes straight
     * through.
     */
    private String publicKey, transactionType, transactionSubType, merchantIdentifier, paymentType, productId;
    /**
     * Per-payment fields; amount is text like the others, so a value set as "1500.00" reads back
     * exactly as "1500.00", with no number formatting here.
     */
    private String consumerId, consumerEmailid, consumerMobileNumber, amount, currencyType, orderId;

    public String getPublicKey() { return publicKey; }
    public void setPublicKey(String publicKey) { this.publicKey = publicKey; }
    public String getTransactionType() { return transactionType; }
    public void setTransactionType(String transactionType) { this.transactionType = transactionType; }
    public String getTransactionSubType() { return transactionSubType; }
    public void setTransactionSubType(String transactionSubType) { this.transactionSubType = transactionSubType; }
    public String getMerchantIdentifier() { return merchantIdentifier; }
    public void setMerchantIdentifier(String merchantIdentifier) { this.merchantIdentifier = merchantIdentifier; }
    public String getPaymentType() { return paymentType; }
    public void setPaymentType(String paymentType) { this.paymentType = paymentType; }
    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
    public String getConsumerId() { return consumerId; }
    public void setConsumerId(String consumerId) { this.consumerId = consumerId; }
    public String getConsumerEmailid() { return consumerEmailid; }
    public void setConsumerEmailid(String consumerEmailid) { this.consumerEmailid = consumerEmailid; }
    public String getConsumerMobileNumber() { return consumerMobileNumber; }
    public void setConsumerMobileNumber(String consumerMobileNumber) { this.consumerMobileNumber = consumerMobileNumber; }
    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }
    public String getCurrencyType() { return currencyType; }
    public void setCurrencyType(String currencyType) { this.currencyType = currencyType; }
    public String getOrderId() { return orderId; }
    public void setOrderId(String orderId) { this.orderId = orderId; }
}
