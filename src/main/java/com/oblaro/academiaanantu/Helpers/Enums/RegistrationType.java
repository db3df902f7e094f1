/*
 * CURRENT is the term in progress, NEXT the one after it.
 */
package com.oblaro.academiaanantu.Helpers.Enums;

/** The payment term a re-registration is made for. */
public enum RegistrationType {
    CURRENT, NEXT
}
