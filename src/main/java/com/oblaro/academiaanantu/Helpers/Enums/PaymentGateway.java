/*
 * Three field-less constants, one for each gateway the app can use.
 */
package com.oblaro.academiaanantu.Helpers.Enums;

/** The online payment gateway the fee screens pay through. */
public enum PaymentGateway {
    PAYTM, TECHPROCESS, DOKU
}
