// Stand-in for Fast Android Networking (com.androidnetworking): a failed request; errorCode is the HTTP
// status, or 0 when no reply came.
package com.androidnetworking.error;

/**
 * Carries no error body or error detail, unlike the library's error.
 */
public class ANError extends Exception {

    private final int errorCode;

    public ANError(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
