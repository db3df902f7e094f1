/*
 * Only two states: a term is either pending or completed.
 */
package com.oblaro.academiaanantu.Helpers.Enums;

/** Re-registration status of a payment term. */
public enum RegistrationStatusType {
    PENDING, COMPLETED
}
