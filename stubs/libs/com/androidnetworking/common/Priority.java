// Stand-in for Fast Android Networking (com.androidnetworking): request priority (OkHttp has none; kept as given).
package com.androidnetworking.common;

public enum Priority {
    /**
     * Only HIGH; the library also has LOW, MEDIUM and IMMEDIATE.
     */
    HIGH
}
