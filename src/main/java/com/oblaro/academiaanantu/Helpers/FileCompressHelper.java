/*
 * Formats byte counts for display, e.g. 2,621,440 gives "2.5 MB".
 */
package com.oblaro.academiaanantu.Helpers;

import java.text.DecimalFormat;

/** Sizes of files picked for upload. */
public class FileCompressHelper {

    /** A byte count in the largest fitting unit, e.g. 1536 gives "1.5 KB". */
    public static String getReadableFileSize(long size) {
        if (size <= 0) {
            return "0 B";
        }
        String[] units = {"B", "KB", "MB", "GB"};
        // The unit is the whole part of log base 1024 of size, capped at GB, so 5 TB shows as
        // "5,120 GB"; the pattern keeps at most one decimal.
        int unit = Math.min(units.length - 1, (int) (Math.log10(size) / Math.log10(1024)));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, unit)) + " " + units[unit];
    }
}
