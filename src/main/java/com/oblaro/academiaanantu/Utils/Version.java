/*
 * Holds a validated numeric version string and orders versions by comparing their parts as
 * numbers. The constructor rejects anything but digit groups separated by dots, so compareTo can
 * parse each part without checking its format.
 */
package com.oblaro.academiaanantu.Utils;

/**
 * A dotted version number such as "2.10.1". Versions compare part by part as numbers, so "2.10" is
 * later than "2.9", and missing parts count as 0 ("1.0" equals "1").
 */
public class Version implements Comparable<Version> {

    private final String version;

    /** Throws IllegalArgumentException for null or for text that is not digits separated by dots. */
    public Version(String version) {
        if (version == null) {
            throw new IllegalArgumentException("Version can not be null");
        }
        // The whole string must match: "1.2" passes, while "1.", ".1", "v1" and the empty string
        // fail.
        if (!version.matches("[0-9]+(\\.[0-9]+)*")) {
            throw new IllegalArgumentException("Invalid version format");
        }
        this.version = version;
    }

    public final String get() {
        return version;
    }

    /** -1, 0 or 1 as this version is earlier than, equal to or later than that one. */
    @Override
    public int compareTo(Version that) {
        // A null argument counts as earlier than any version.
        if (that == null) {
            return 1;
        }
        String[] thisParts = this.get().split("\\.");
        String[] thatParts = that.get().split("\\.");
        // Walks the longer part list and pads the shorter with 0. For "2.10.1" against "2.9", 2
        // equals 2, then 10 beats 9, so the result is 1. Parsing drops leading zeros, so "1.01"
        // equals "1.1". A part above 2147483647 makes parseInt throw NumberFormatException.
        int length = Math.max(thisParts.length, thatParts.length);
        for (int i = 0; i < length; i++) {
            int thisPart = i < thisParts.length ? Integer.parseInt(thisParts[i]) : 0;
            int thatPart = i < thatParts.length ? Integer.parseInt(thatParts[i]) : 0;
            if (thisPart < thatPart) {
                return -1;
            }
            if (thisPart > thatPart) {
                return 1;
            }
        }
        return 0;
    }
}
