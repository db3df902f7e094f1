/*
 * Holds four strings fixed by the constructor; it has getters only, so an instance never changes
 * after it is built. It holds both texts but does not choose between them; whoever reads it makes
 * that choice.
 */
package com.oblaro.academiaanantu.Modules.Login;

/**
 * One mobile translation from the server: the key a label is known by, its default text and the
 * text the school defined for it (which wins when present).
 */
public class TranslationKeys {
    private String id;
    private String keyName;
    private String defaultValue;
    private String customerDefineValue;

    public TranslationKeys(String id, String keyName, String defaultValue, String customerDefineValue) {
        this.id = id;
        this.keyName = keyName;
        this.defaultValue = defaultValue;
        this.customerDefineValue = customerDefineValue;
    }

    public String getId() {
        return id;
    }

    public String getKeyName() {
        return keyName;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getCustomerDefineValue() {
        return customerDefineValue;
    }
}
