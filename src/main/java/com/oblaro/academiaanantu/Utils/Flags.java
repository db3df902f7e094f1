/*
 * Process-wide switches that other classes read directly. The final booleans are fixed at build
 * time. CHECK_VERSION and the three enum fields are plain statics, so an assignment anywhere
 * changes what every later reader sees.
 */
package com.oblaro.academiaanantu.Utils;

import com.oblaro.academiaanantu.Helpers.Enums.ClientType;
import com.oblaro.academiaanantu.Helpers.Enums.PaymentCurrencyType;
import com.oblaro.academiaanantu.Helpers.Enums.PaymentGateway;

/** The app's settings. */
public class Flags {

    /** The FastNetworking login stack; false takes the Networking one. */
    public static final boolean NEW_LOGIN = true;
    /** Ask the server for the latest app version at login and on the dashboard. */
    public static boolean CHECK_VERSION = true;
    /** Each module screen takes its own theme colour. */
    public static final boolean COLOR_FLAG = true;
    /** The app is on the store, so "rate" opens the store page. */
    public static final boolean IS_APP_LIVE = true;
    public static final boolean ENABLE_PAYTM_PRODUCTION = false;
    public static final boolean ENABLE_DOKU_PRODUCTION = false;
    /**
     * These defaults hold until some code assigns another gateway, currency or client type.
     */
    public static PaymentGateway paymentGateway = PaymentGateway.PAYTM;
    public static PaymentCurrencyType paymentCurrencyType = PaymentCurrencyType.INR;
    public static ClientType clientType = ClientType.DEFAULT;
}
