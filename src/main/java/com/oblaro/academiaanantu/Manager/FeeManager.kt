/*
 * Each getter reads one key of a row with optDouble or optInt, so a missing key gives 0 instead of
 * an error. getFeesStatus compares the amount due with the total to pick a status.
 */
package com.oblaro.academiaanantu.Manager

import android.content.Context
import org.json.JSONObject

/**
 * Reads the amounts, currency and status of the fee rows the server sends (invoices, bills, fee
 * heads, receipts), and keeps the rows whose part amount the user edited on the payment screens.
 */
class FeeManager(context: Context?) {

    /** The edited rows, by their position in the list. */
    val editedRows = HashMap<Int, JSONObject>()

    fun getFeeAmount(row: JSONObject): Double = row.optDouble("totalAmount", 0.0)

    fun getReceiptAmount(row: JSONObject): Double = row.optDouble("receiptAmount", 0.0)

    /** What is still due on a bill. */
    fun getBalanceAmount(row: JSONObject): Double = row.optDouble("balanceAmount", 0.0)

    /** What is still due on a fee head. */
    fun getTotalBalanceAmount(row: JSONObject): Double = row.optDouble("totalBalanceAmount", 0.0)

    fun getCurrencyId(row: JSONObject): Int = row.optInt("currencyId")

    /** "Fully Pending" when nothing is paid yet, "Partially Settled" when part is, "Fully Settled" when nothing is due. */
    fun getFeesStatus(row: JSONObject): String {
        // A row that has balanceAmount is treated as a bill, and any other row as a fee head. E.g.
        // a total of 1000 with 400 due gives "Partially Settled", and a row with no amounts has 0
        // due and gives "Fully Settled".
        val due = if (row.has("balanceAmount")) getBalanceAmount(row) else getTotalBalanceAmount(row)
        return when {
            due <= 0.0 -> "Fully Settled"
            due >= getFeeAmount(row) -> "Fully Pending"
            else -> "Partially Settled"
        }
    }

    fun updateNewJSon(position: Int, json: JSONObject) {
        // A later edit at the same position replaces the earlier one.
        editedRows[position] = json
    }
}
