/*
 * Each constant's name is a three-letter ISO 4217 currency code.
 */
package com.oblaro.academiaanantu.Helpers.Enums;

/** Currency sent to the payment gateway. */
public enum PaymentCurrencyType {
    INR, IDR, KWD
}
