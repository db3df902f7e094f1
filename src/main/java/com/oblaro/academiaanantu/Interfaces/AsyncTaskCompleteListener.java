/*
 * Receives a finished task's results as string key-value pairs.
 */
package com.oblaro.academiaanantu.Interfaces;

import java.util.HashMap;

public interface AsyncTaskCompleteListener {
    void onTaskComplete(HashMap<String, String> result);
}
