/*
 * Two field-less constants; DEFAULT has ordinal 0 and VELOCITY 1.
 */
package com.oblaro.academiaanantu.Helpers.Enums;

/** The client build; VELOCITY has re-registration and a direct mark sheet. */
public enum ClientType {
    DEFAULT, VELOCITY
}
