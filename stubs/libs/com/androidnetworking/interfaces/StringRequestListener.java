// Stand-in for Fast Android Networking (com.androidnetworking): listener of a request read as a string.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

public interface StringRequestListener {
    void onResponse(String response);

    void onError(ANError anError);
}
