/*
 * Locale.US in the amount format keeps a dot as the decimal separator on any device. A non-numeric
 * amount throws NumberFormatException.
 */
package com.oblaro.academiaanantu.Utils

import java.security.MessageDigest
import java.util.Locale
import java.util.Random

/** Helpers for the DOKU payment data: the amount format, the words hash and the session number. */
object DokuAppUtils {

    /** The amount with two decimals, e.g. "1500.0" gives "1500.00". */
    fun generateMoneyFormat(amount: String): String = String.format(Locale.US, "%.2f", amount.toDouble())

    /** The SHA-1 of the text, in lower-case hex. */
    fun SHA1(text: String): String =
        MessageDigest.getInstance("SHA-1").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    /** A random number of n digits (n up to 9). */
    fun nDigitRandomNo(n: Int): Int {
        // low becomes 10^(n-1), and nextInt adds 0 to 9·low−1. So n = 3 gives 100 to 999, and an n
        // of 1 or less gives 1 to 9.
        var low = 1
        repeat(n - 1) { low *= 10 }
        return low + Random().nextInt(9 * low)
    }
}
