/*
 * Logs at error level; String.valueOf turns a null message into "null".
 */
package com.oblaro.academiaanantu.Helpers;

import android.util.Log;

public class Logger {

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
