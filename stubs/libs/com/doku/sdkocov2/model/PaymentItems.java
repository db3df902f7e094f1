// Stand-in for the DOKU SDK (com.doku.sdkocov2): the payment data (amount, basket, words, keys...).
package com.doku.sdkocov2.model;

public class PaymentItems {

    private String dataAmount;
    private String dataBasket;
    private String dataCurrency;
    private String dataWords;
    private String dataMerchantChain;
    private String dataSessionID;
    private String dataTransactionID;
    private String dataMerchantCode;
    private String dataImei;
    private String mobilePhone;
    private String dataEmail;
    private String publicKey;
    private boolean production;

    public String getDataAmount() {
        return dataAmount;
    }

    public void setDataAmount(String dataAmount) {
        this.dataAmount = dataAmount;
    }

    public String getDataBasket() {
        return dataBasket;
    }

    public void setDataBasket(String dataBasket) {
        this.dataBasket = dataBasket;
    }

    public String getDataCurrency() {
        return dataCurrency;
    }

    public void setDataCurrency(String dataCurrency) {
        this.dataCurrency = dataCurrency;
    }

    public String getDataWords() {
        return dataWords;
    }

    public void setDataWords(String dataWords) {
        this.dataWords = dataWords;
    }

    public String getDataMerchantChain() {
        return dataMerchantChain;
    }

    public void setDataMerchantChain(String dataMerchantChain) {
        this.dataMerchantChain = dataMerchantChain;
    }

    public String getDataSessionID() {
        return dataSessionID;
    }

    public void setDataSessionID(String dataSessionID) {
        this.dataSessionID = dataSessionID;
    }

    public String getDataTransactionID() {
        return dataTransactionID;
    }

    public void setDataTransactionID(String dataTransactionID) {
        this.dataTransactionID = dataTransactionID;
    }

    public String getDataMerchantCode() {
        return dataMerchantCode;
    }

    public void setDataMerchantCode(String dataMerchantCode) {
        this.dataMerchantCode = dataMerchantCode;
    }

    public String getDataImei() {
        return dataImei;
    }

    public void setDataImei(String dataImei) {
        this.dataImei = dataImei;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getDataEmail() {
        return dataEmail;
    }

    public void setDataEmail(String dataEmail) {
        this.dataEmail = dataEmail;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public void isProduction(boolean production) {
        this.production = production;
    }
}
