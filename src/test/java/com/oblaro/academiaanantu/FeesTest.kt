/*
 * Drives the student's fee screens from the dashboard's fees tile: the fees home totals, invoices
 * with filters and PDF download, receipts with ZIP download, and bill and fee-head selection with
 * part amounts. It also makes full payments through the PAYTM, TECHPROCESS and DOKU gateways. A
 * payment test sets the gateway in Flags, opens make-payment once the gateway settings have loaded
 * and pays. That first attempt is cancelled; the test then sets a test response on the SDK class
 * and pays again. assertUnsettled and assertSettled check the store afterwards: the payment's
 * status and transaction id, the stored receipts and the balance left on each fee line.
 */
package com.oblaro.academiaanantu

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import backend.BackendStandIn
import com.doku.sdkocov2.DirectSDK
import com.google.android.material.tabs.TabLayout
import com.oblaro.academiaanantu.Helpers.Enums.PaymentGateway
import com.oblaro.academiaanantu.Manager.TranslationManager
import com.oblaro.academiaanantu.Modules.Dashboard.DashboardActivity
import com.oblaro.academiaanantu.Modules.Fees.FeesMainActivity
import com.oblaro.academiaanantu.Modules.Fees.InvoiceActivity
import com.oblaro.academiaanantu.Modules.Fees.InvoiceDetailsActivity
import com.oblaro.academiaanantu.Modules.Fees.MakePaymentActivity
import com.oblaro.academiaanantu.Modules.Fees.MakePaymentActivity2
import com.oblaro.academiaanantu.Modules.Fees.ReceiptActivity
import com.oblaro.academiaanantu.Utils.Flags
import com.paynimo.android.payment.PaymentModesActivity
import com.paytm.pgsdk.PaytmPGService
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.nio.file.Paths

class FeesTest : StandInTest() {

    /**
     * The request path for the campus's gateway settings; tests count its calls to know when the
     * settings were asked for.
     */
    private val gatewayPath = "rest/paymentGatewayMobileApplication/findByEnvironmentAndAcedemyLocationId"

    /**
     * Flags is global, so without this reset a gateway chosen by one test would carry into the
     * next.
     */
    @After fun mainGateway() {
        Flags.paymentGateway = PaymentGateway.PAYTM
    }

    private fun store() = BackendStandIn.store()

    private fun <T : Activity> next(a: Activity, cls: Class<T>) = launch(cls, started(a, cls))

    /** Lets the replies already asked for arrive. */
    private fun drain() = repeat(30) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }

    /**
     * Lays the list out and reads the text of view id from each attached row; a row without that
     * view throws NullPointerException.
     */
    private fun texts(list: RecyclerView, id: Int) = list.laidOut().let { rv -> (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(id).text.toString() } }

    /**
     * The error message of the latest dialog, or null when there is no dialog or it has no such
     * view.
     */
    private fun alert() = ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.errorMessageTextView)?.text?.toString()

    /**
     * Waits for a toast with exactly this text; an earlier toast with other text does not count.
     */
    private fun toast(text: String) = await { ShadowToast.getTextOfLatestToast()?.takeIf { it == text } }

    /** The fees home, as the student's dashboard opens it from the fees tile. */
    private fun feesHome(): FeesMainActivity {
        signIn("standin-student-5001")
        val d = launch(DashboardActivity::class.java)
        val tiles = d.findViewById<RecyclerView>(R.id.rvModules)
        val fees = TranslationManager(app).FEES_KEY
        // Finds the fees tile by its translated title. indexOf gives -1 while it is missing, which
        // takeIf turns into null, so await keeps polling.
        await { texts(tiles, R.id.tvTitle).indexOf(fees).takeIf { it >= 0 }?.let { tiles.getChildAt(it) } }.performClick()
        return next(d, FeesMainActivity::class.java)
    }

    /** Pay on the fees home, once the gateway settings are in: the make-payment screen. */
    private fun makePayment(): MakePaymentActivity {
        val f = feesHome()
        await { f.findViewById<View>(R.id.llBilled).takeIf { it.visibility == View.VISIBLE } } // the gateway check is asked for
        // Pay reads the gateway settings, so drain lets their reply arrive before the tap.
        drain()
        f.findViewById<View>(R.id.tvPaynow).performClick()
        return next(f, MakePaymentActivity::class.java)
    }

    private fun total(m: Activity) = m.findViewById<TextView>(R.id.tvForPayableAmount).text.toString()

    private fun rows(m: Activity) = m.findViewById<RecyclerView>(R.id.recyclerView)

    /** Pay now and agree to the terms. */
    private fun payNow(m: Activity) {
        // Moves the main looper's clock on by a second, so work the screen posted with a delay
        // runs before Pay now.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        m.findViewById<View>(R.id.btnPayNow).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /** The bills tab of the make-payment screen with gateway [gateway], paid now with both bills selected. */
    private fun payBills(gateway: PaymentGateway): MakePaymentActivity {
        // The gateway is chosen before the screen opens.
        Flags.paymentGateway = gateway
        val m = makePayment()
        await { total(m).takeIf { it == "2,900.00" } } // the gateway parameters are asked for
        drain()
        payNow(m)
        return m
    }

    /**
     * The bundle of a successful answer, carrying the transaction id that is later checked on the
     * stored payment.
     */
    private fun paytmPaid(txnid: String) = Bundle().apply {
        putString("RESPCODE", "01"); putString("RESPMSG", "Txn Success"); putString("STATUS", "TXN_SUCCESS"); putString("TXNID", txnid)
    }

    /**
     * Payments are counted from 1 in creation order: payment(1) is the first attempt and
     * payment(2) the retry.
     */
    private fun payment(n: Int) = store().list("onlinePayments")[n - 1]

    /**
     * What is left to pay on a fee line is totalAmount minus paidAmount; for example, 2000 total
     * with 1500 paid leaves 500.0.
     */
    private fun balance(line: Int) = store().byId("billFeeLines", line).let { (it["totalAmount"] as Number).toDouble() - (it["paidAmount"] as Number).toDouble() }

    private fun assertUnsettled(n: Int) {
        // A cancelled payment stays Pending and adds no receipt to the two already stored. The
        // four lines keep their balances of 2000, 500, 200 and 200, which sum to 2,900, the
        // make-payment total.
        assertEquals("Pending", payment(n)["status"])
        assertEquals(2, store().list("feeReceipts").size)
        assertEquals(listOf(2000.0, 500.0, 200.0, 200.0), listOf(16101, 16102, 16103, 16104).map { balance(it) })
    }

    /** The payment went through: the dashboard opens, payment n is paid with txnid, its receipt is stored and the lines are paid. */
    private fun assertSettled(m: Activity, n: Int, txnid: String, lines: List<Int>) {
        // After a successful payment the dashboard must have been started.
        started(m, DashboardActivity::class.java)
        toast("Transaction successful!")
        val p = payment(n)
        assertEquals(listOf("Paid", txnid), listOf(p["status"], p["txnid"]))
        val receipt = store().byId("feeReceipts", p["receiptId"])
        // The receipt stored for the payment must carry the same amount, within 0.001.
        assertEquals((p["receiptAmount"] as Number).toDouble(), (receipt["receiptAmount"] as Number).toDouble(), 0.001)
        // Every paid line must end with a balance of zero; lines.map { 0.0 } builds an expected
        // list of the same length.
        assertEquals(lines.map { 0.0 }, lines.map { balance(it) })
    }

    @Test fun feesHomeShowsTotals_andPayOnlyWithAGateway() {
        // without the make-payment view (9988), Pay opens the bill-level payment screen
        store().list("featurePrivileges")[0]["featureIds"] = listOf(9020, 9021, 9028, 10306)
        val f = feesHome()
        val billed = f.findViewById<TextView>(R.id.tvInvoiceTotal)
        // The totals carry a prefix, so only their ends are compared; 4,000.00 billed less
        // 1,100.00 received is 2,900.00.
        await { billed.text.toString().takeIf { it.endsWith(" 4,000.00") } }
        assertTrue(f.findViewById<TextView>(R.id.tvReceiptTotal).text.endsWith(" 1,100.00"))
        await { requests(gatewayPath).takeIf { it > 0 } }
        drain()
        f.findViewById<View>(R.id.tvPaynow).performClick()
        val bills = next(f, MakePaymentActivity2::class.java)
        // This screen offers one tab only, the bills.
        assertEquals(1, bills.findViewById<TabLayout>(R.id.tabLayout).tabCount)
        assertEquals(listOf("INV-2025-0012", "INV-2024-0158"), await { texts(rows(bills), R.id.tvTitle).ifEmpty { null } })

        // the campus's settings switched off: Pay only shows the screen's message
        store().list("paymentGateways")[0]["isActive"] = false
        // A refresh asks for the settings again; a count above 1 confirms the second request has
        // been sent before Pay is tapped.
        pull(f.findViewById(R.id.swipeContainer))
        await { requests(gatewayPath).takeIf { it > 1 } }
        drain()
        f.findViewById<View>(R.id.tvPaynow).performClick()
        assertEquals(f.getString(R.string.payment_settings_not_configured_kindly_contact_the_admin), alert())
    }

    @Test fun invoicesFilterOpenDetailsAndDownloadThePdf() {
        val f = feesHome()
        await { f.findViewById<View>(R.id.llBilled).takeIf { it.visibility == View.VISIBLE } }.performClick()
        val a = next(f, InvoiceActivity::class.java)
        val list = rows(a)
        assertEquals(listOf("INV-2025-0012", "INV-2024-0158", "INV-2024-0101"), await { texts(list, R.id.tvBillNo).ifEmpty { null } })
        // Due and Paid filter the same three invoices. All restores the full list, so row 1 below
        // is the second invoice.
        a.findViewById<RadioButton>(R.id.rbDue).performClick()
        assertEquals(listOf("INV-2025-0012", "INV-2024-0158"), texts(list, R.id.tvBillNo))
        a.findViewById<RadioButton>(R.id.rbPaid).performClick()
        assertEquals(listOf("INV-2024-0101"), texts(list, R.id.tvBillNo))
        a.findViewById<RadioButton>(R.id.rbAll).performClick()

        list.laidOut().getChildAt(1).performClick()
        val d = next(a, InvoiceDetailsActivity::class.java)
        assertEquals(listOf("Library Fee", "Lab Fee"), await { texts(rows(d), R.id.tvTitle).ifEmpty { null } })
        // The amount is the last word of each detail line.
        assertEquals(listOf("200.00", "200.00"), texts(rows(d), R.id.tvDetail).map { it.substringAfterLast(' ') })

        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/storage/emulated/0"))
        d.findViewById<View>(R.id.btnDownload).performClick()
        val viewer = chooser(d)
        assertEquals("application/pdf", viewer.type)
        assertEquals(1, requests("rest/ReportDocumentResource/manageInvoicePdf"))
    }

    @Test fun receiptsListAndDownload() {
        val f = feesHome()
        await { f.findViewById<View>(R.id.llReceipt).takeIf { it.visibility == View.VISIBLE } }.performClick()
        val r = next(f, ReceiptActivity::class.java)
        assertEquals(listOf("RCP-2024-0163", "RCP-2024-0077"), await { texts(rows(r), R.id.tvTitle).ifEmpty { null } })
        // Amounts keep their grouping separators, as 1,000.00 shows.
        assertEquals(listOf("100.00", "1,000.00"), texts(rows(r), R.id.tvAmount))

        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/storage/emulated/0"))
        rows(r).laidOut().getChildAt(1).performClick()
        val viewer = chooser(r)
        // Receipts download as a ZIP archive, not as a PDF.
        assertEquals("application/zip", viewer.type)
        assertEquals(1, requests("rest/ReportDocumentResource/exportReceiptInZip"))
    }

    @Test fun makePaymentSelectionPartAmountAndTotal() {
        val m = makePayment()
        // Waits until the total is no longer the initial "0".
        assertEquals("2,900.00", await { total(m).takeIf { it != "0" } })
        assertEquals(listOf("INV-2025-0012", "INV-2024-0158"), texts(rows(m), R.id.tvTitle))
        val all = m.findViewById<View>(R.id.cbForSelectAll)
        // Select-all toggles: clearing gives 0.00 and selecting again 2,900.00. Unticking the
        // second bill removes its 400, which leaves 2,500.00.
        all.performClick()
        assertEquals("0.00", total(m))
        all.performClick()
        assertEquals("2,900.00", total(m))
        rows(m).laidOut().getChildAt(1).performClick()
        assertEquals("2,500.00", total(m))
        rows(m).laidOut().getChildAt(1).performClick()
        assertEquals("2,900.00", total(m))

        // a part of the first bill: above its balance the screen says so
        rows(m).laidOut().getChildAt(0).findViewById<View>(R.id.ivEdit).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // 3000 is above the first bill's balance of 2,500, so an error dialog shows while the part
        // dialog stays open for a smaller amount.
        dialog.findViewById<EditText>(R.id.etAmount).setText("3000")
        dialog.findViewById<View>(R.id.btnDone).performClick()
        assertEquals(m.getString(R.string.amount_entered_cannot_be_greater_than_the_balance_amount),
            ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
        dialog.findViewById<EditText>(R.id.etAmount).setText("1000")
        dialog.findViewById<View>(R.id.btnDone).performClick()
        // 1000 of the first bill plus the 400 of the second gives 1,400.00.
        assertEquals("1,400.00", total(m))
        all.performClick()
        all.performClick()
        assertEquals("1,400.00", total(m)) // all again: the part of the first bill still counts

        // the fee heads tab lists the pending fee lines
        m.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        // The fee-heads tab shows the four pending lines, whose balances again add up to 2,900.00.
        assertEquals(listOf("Tuition Fee", "Transport Fee", "Library Fee", "Lab Fee"), await { texts(rows(m), R.id.tvTitle).ifEmpty { null } })
        assertEquals("2,900.00", total(m))
    }

    @Test fun payByPaytm() {
        val m = payBills(PaymentGateway.PAYTM)
        toast("Transaction cancelled")
        assertUnsettled(1)
        // The cancelled first attempt was still recorded, with the full 2,900 amount.
        assertEquals(2900.0, (payment(1)["receiptAmount"] as Number).toDouble(), 0.001)

        // A test response on PaytmPGService makes the next payment come back successful.
        PaytmPGService.testResponse = paytmPaid("PTM20250001")
        payNow(m)
        assertSettled(m, 2, "PTM20250001", listOf(16101, 16102, 16103, 16104))
        // The mobile payment record of the second order is marked Success.
        assertEquals("Success", store().find("mobilePayments", "orderId", "ExampleOrder2")["paymentStatus"])
    }

    /** What the TechProcess payment screen hands back to [m]. */
    private fun techProcessAnswers(m: Activity) {
        // Drains the started-for-result queue until the PaymentModesActivity intent turns up,
        // skipping any other starts. If none is there yet, firstOrNull gives null and await polls
        // again.
        val start = await { generateSequence { shadowOf(m).nextStartedActivityForResult }.firstOrNull { it.intent.component?.className == PaymentModesActivity::class.java.name } }
        // Only create is run on the payment screen; its result code and intent are then handed to
        // m as if it had finished.
        val screen = shadowOf(Robolectric.buildActivity(PaymentModesActivity::class.java, start.intent).create().get())
        shadowOf(m).receiveResult(start.intent, screen.resultCode, screen.resultIntent)

    }

    @Test fun payByTechProcess() {
        val m = payBills(PaymentGateway.TECHPROCESS)
        techProcessAnswers(m)
        toast("Transaction Aborted by User")
        assertUnsettled(1)

        // With a status code and identifier set, the next answer settles payment 2 with that
        // identifier as its txnid.
        PaymentModesActivity.testStatusCode = "0300"
        PaymentModesActivity.testIdentifier = "TP88120"
        payNow(m)
        techProcessAnswers(m)
        assertSettled(m, 2, "TP88120", listOf(16101, 16102, 16103, 16104))
    }

    @Test fun payByDoku() {
        val m = payBills(PaymentGateway.DOKU)
        toast("Payment cancelled")
        assertUnsettled(1)

        // res_transaction_id becomes the payment's txnid, and res_token_id is stored on the mobile
        // payment record.
        DirectSDK.testResponse = JSONObject(mapOf("res_response_code" to "0000", "res_token_id" to "tok-51", "res_device_id" to "dev-1",
            "res_pairing_code" to "pair-7", "res_amount" to "2900.00", "res_name" to "Maya Mendez", "res_data_mobile_phone" to "5550101",
            "res_data_email" to "maya.mendez@riverside.example", "res_payment_channel" to "15", "res_transaction_id" to "DK30017")).toString()
        payNow(m)
        assertSettled(m, 2, "DK30017", listOf(16101, 16102, 16103, 16104))
        assertEquals("tok-51", store().find("mobilePayments", "orderId", "ExampleOrder2")["tokenId"])
    }

    @Test fun feeHeadsPayThroughCreate() {
        val m = makePayment()
        m.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        await { total(m).takeIf { it == "2,900.00" } }
        // Waits until more than two settings requests have been sent, then drains their replies.
        await { requests(gatewayPath).takeIf { it > 2 } }
        drain()
        // only the lab fee
        m.findViewById<View>(R.id.cbForSelectAll).performClick()
        rows(m).laidOut().getChildAt(3).performClick()
        assertEquals("200.00", total(m))
        // a part amount of only "." is no number: Done keeps the dialog and the total
        rows(m).laidOut().getChildAt(3).findViewById<View>(R.id.ivEdit).performClick()
        val part = ShadowDialog.getLatestDialog()
        part.findViewById<EditText>(R.id.etAmount).setText(".")
        part.findViewById<View>(R.id.btnDone).performClick()
        // Done with "." keeps the dialog open and leaves the total unchanged; the pair compares
        // both at once.
        assertEquals(true to "200.00", part.isShowing to total(m))
        // Closing the dialog leaves the selection as it was.
        part.findViewById<View>(R.id.ivClose).performClick()
        payNow(m)
        toast("Transaction cancelled")
        assertUnsettled(1)
        // A payment from the fee-heads tab is recorded at level FEE_HEAD.
        assertEquals("FEE_HEAD", payment(1)["level"])

        PaytmPGService.testResponse = paytmPaid("PTM20250002")
        payNow(m)
        assertSettled(m, 2, "PTM20250002", listOf(16104))
        assertEquals(listOf(2000.0, 500.0, 200.0), listOf(16101, 16102, 16103).map { balance(it) })
    }
}
