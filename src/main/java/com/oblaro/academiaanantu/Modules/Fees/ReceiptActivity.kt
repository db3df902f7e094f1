/*
 * Plugs the student's receipts into the fee list screen, keyed by the studentId from NetworkCalls.
 * A row with no receiptDate key gets an empty detail line, and the amount comes from
 * FeeManager.getReceiptAmount. A tap downloads that receipt's file, named after its receipt number
 * with a .zip extension.
 */
package com.oblaro.academiaanantu.Modules.Fees

import com.oblaro.academiaanantu.FastNetworking.APIUtils
import com.oblaro.academiaanantu.FastNetworking.NetworkCalls
import com.oblaro.academiaanantu.Manager.FeeManager
import com.oblaro.academiaanantu.Utils.ProjectUtils
import org.json.JSONObject

/** The payments received from the student: receipt number, date and amount; a tap downloads the receipt. */
class ReceiptActivity : FeeRecordListActivity() {
    override fun title(): String = translationManager.RECEIPT_KEY
    override fun url() = "https://portal.example/" + APIUtils.STUDENT_RECEIPTS_METHOD
    override fun params(networkCalls: NetworkCalls) = hashMapOf("studentId" to networkCalls.studentId.toString())
    override fun row(json: JSONObject) = arrayOf(
        json.optString("receiptNumber"),
        if (json.has("receiptDate")) ProjectUtils.getAcademiaFormatLongDate(json.optLong("receiptDate"), this) else "",
        ProjectUtils.getAmountWithComma(FeeManager(this).getReceiptAmount(json)))

    /**
     * A record without an id sends receiptIds=0.
     */
    override fun onRowClick(json: JSONObject) = download("https://portal.example/" + APIUtils.RECEIPT_DOWNLOAD_METHOD +
        "?receiptIds=" + json.optInt("id"), json.optString("receiptNumber") + ".zip")
}
