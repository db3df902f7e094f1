/*
 * Shows one invoice's fee lines through the parent list screen, keyed by the billId extra, and
 * adds a download button for the invoice file. The invoice row arrives as a JSON string extra and
 * is parsed wherever it is needed.
 */
package com.oblaro.academiaanantu.Modules.Fees

import android.os.Bundle
import android.view.View
import com.oblaro.academiaanantu.FastNetworking.APIUtils
import com.oblaro.academiaanantu.FastNetworking.NetworkCalls
import com.oblaro.academiaanantu.Utils.ProjectUtils
import org.json.JSONObject

/**
 * One invoice (extras billId and jsonObject, the invoice row): its fee lines with their balance
 * and amount, under the invoice number; the download button fetches the invoice PDF and opens it.
 */
class InvoiceDetailsActivity : FeeRecordListActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val invoice = JSONObject(intent.getStringExtra("jsonObject") ?: "{}")
        // binding already exists here because super.onCreate has inflated it.
        binding.btnDownload.visibility = View.VISIBLE
        binding.btnDownload.setOnClickListener {
            download("https://portal.example/" + APIUtils.INVOICE_DOWNLOAD_METHOD + "?billId=" + intent.getIntExtra("billId", 0),
                invoice.optString("billNumber", "invoice") + ".pdf")
        }
    }

    /**
     * Parses the extra again because title() runs from the parent's onCreate, before this class's
     * onCreate creates its local invoice. With no extra or no billNumber, the title falls back to
     * INVOICE_KEY.
     */
    override fun title(): String = JSONObject(intent.getStringExtra("jsonObject") ?: "{}").optString("billNumber", translationManager.INVOICE_KEY)
    override fun url() = "https://portal.example/" + APIUtils.INVOICE_DETAILS_METHOD
    /**
     * A missing billId extra becomes "0".
     */
    override fun params(networkCalls: NetworkCalls) = hashMapOf("billId" to intent.getIntExtra("billId", 0).toString())
    override fun row(json: JSONObject) = arrayOf(
        json.optString("feeHeadName"),
        translationManager.BALANCE_AMOUNT_KEY + ": " + ProjectUtils.getAmountWithComma(json.optDouble("balanceAmount", 0.0)),
        ProjectUtils.getAmountWithComma(json.optDouble("totalAmount", 0.0)))
}
