/*
 * Keeps the context in a protected field so that subclasses can reach resources and services.
 */
package com.oblaro.academiaanantu.Manager;

import android.content.Context;

/** Base of the managers that talk to the server: holds the context they work in. */
public class BaseClass {

    protected Context context;

    public BaseClass(Context context) {
        this.context = context;
    }
}
