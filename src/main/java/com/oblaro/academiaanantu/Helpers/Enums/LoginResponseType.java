/*
 * Four outcomes: TRUE, FALSE, and two named reasons for refusal.
 */
package com.oblaro.academiaanantu.Helpers.Enums;

/** Outcome of a login or switch-student chain. */
public enum LoginResponseType {
    TRUE, FALSE, LICENSE_EXPIRE, WRONG_PORTAL_ID
}
