/*
 * Holds one currency's id, name and code as strings, set once in the constructor and only read
 * through getters afterwards; the id is text, so lookups by id compare strings.
 */
package com.oblaro.academiaanantu.Modules.Dashboard.Models;

/**
 * One active currency from the fee plan list, cached in the local database by the dashboard and
 * looked up by id in the fee screens.
 */
public class CurrencyDto {
    private String id;
    private String name;
    private String currencyCode;

    public CurrencyDto(String id, String name, String currencyCode) {
        this.id = id;
        this.name = name;
        this.currencyCode = currencyCode;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }
}
