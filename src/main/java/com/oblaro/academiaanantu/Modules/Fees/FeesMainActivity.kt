/*
 * Shows a student's fee summary (billed total and received total) and opens the invoice, receipt
 * and payment screens. onCreate reads the module permissions first, then sets up the toolbar and
 * listeners, then fetches pending bills; that callback fetches received payments, and only when
 * both have arrived does setInvoiceAndReceipt sum them through FeeManager and show totals for a
 * single currency. Showing the summary also requests the configuration of the gateway chosen in
 * Flags, and the result sets an "empty" flag that the pay button checks. With the make-payment
 * permission, paying fetches bills and then fee heads before opening MakePaymentActivity on a tab
 * chosen from which lists have rows.
 */
package com.oblaro.academiaanantu.Modules.Fees

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.core.content.ContextCompat

import com.oblaro.academiaanantu.FastNetworking.NetworkCalls
import com.oblaro.academiaanantu.Helpers.AcademiaApp
import com.oblaro.academiaanantu.Helpers.Enums.PaymentGateway
import com.oblaro.academiaanantu.Manager.FeeManager
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.FeesMainBinding

import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet

import org.json.JSONArray
import org.json.JSONObject

/**
 * Uses BaseActivity for translationManager, sharedPrefrenceManager, dbHelper, the progress and
 * alert dialogs, and the onClick handler that the views register with this activity.
 */
class FeesMainActivity : BaseActivity() {

    /**
     * Assigned in onCreate before any other method runs; every access uses !!, so nothing that
     * touches the views may run before the inflate.
     */
    var binding: FeesMainBinding? = null

    private var mContext: Context? = null

    private val TAG = "FeesMainActivity";
    /**
     * Holds the module permission ids loaded in permissionSetup; setInvoiceAndReceipt declares a
     * local list of the same name for currency ids, which hides this field inside that method.
     */
    var list = ArrayList<Int>();

    /**
     * True means the gateway's configuration request failed, could not be parsed or reported
     * nothing usable; onClick reads these flags for pay now, and each one starts false and keeps
     * its last value until its own request's callback runs.
     */
    private var isPaytmEmpty = false
    private var isTechProcessEmpty = false
    private var isDokuEmpty = false

    /**
     * Set in setInvoiceAndReceipt, either from the local currency table or from shared
     * preferences.
     */
    var currencySymbol = ""

    /**
     * Only the Paytm branch of populatePaymentGatewayDetails sets this, to "LIVE" or "STAGING".
     */
    var env = ""

    /**
     * Both are 0/1 switches that permissionSetup resets and then sets; PAY_NOW_VIEW decides
     * whether Initialize shows the pay button, and MAKE_PAYMENT_VIEW decides which payment flow
     * redirectPayment takes.
     */
    var MAKE_PAYMENT_VIEW = 0
    var PAY_NOW_VIEW = 0

    /**
     * Kept as fields because the bill callback fills invoiceList and the later receipt callback
     * needs it to pass both lists on together.
     */
    private var invoiceList: ArrayList<JSONObject>? = null
    private var receiptList: ArrayList<JSONObject>? = null

    private var feeManager: FeeManager? = null

    /**
     * Filled by the two chained requests of the make-payment flow and combined in
     * redirectMakePayment.
     */
    private var billFeeList: ArrayList<JSONObject>? = null
    private var feeHeadList: ArrayList<JSONObject>? = null

    /**
     * Both totals are reset at the start of each setInvoiceAndReceipt, so a refresh recomputes
     * them instead of adding to the last sums.
     */
    private var totalFeeAmount = 0.0
    private var totalReceipt = 0.0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = FeesMainBinding.inflate(layoutInflater)
        setContentView(binding!!.root)

        ProjectUtils.showLog(TAG, "onCreate start");

        //Initialize variable
        mContext = this@FeesMainActivity

        // Must run before Initialize, which reads PAY_NOW_VIEW to show or hide the pay button.
        permissionSetup()

        Initialize()

        // Both summary rows stay hidden until updateUI reveals them after the bill and receipt
        // data has arrived.
        binding!!.llBilled.visibility = View.GONE
        binding!!.llReceipt.visibility = View.GONE

        // True shows a progress dialog; the swipe refresh passes false because its own spinner
        // already shows progress.
        populateInvoiceContents(true)

    }

    private fun Initialize() {

        // FeeManager is created here, and setInvoiceAndReceipt dereferences it with !!, so this
        // must happen before any data callback.
        feeManager = FeeManager(mContext)

        //Set Toolbar
        binding!!.includeTB.groupToolbar.title = translationManager.FEES_KEY.uppercase()

        setSupportActionBar(binding!!.includeTB.groupToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The fee colour is applied to the toolbar only when the global colour flag is on.
        if (Flags.COLOR_FLAG) {
            setScreenThemeColor(R.color.colorFees, binding!!.includeTB.groupToolbar);
        }

        binding!!.tvBilled.text = translationManager.BILLED_KEY
        binding!!.tvReceipt.text = translationManager.RECEIPT_KEY
        binding!!.tvPaynow.text = translationManager.PAY_KEY

        //Set listener
        binding!!.tvPaynow.setOnClickListener(this@FeesMainActivity)
        binding!!.llBilled.setOnClickListener(this@FeesMainActivity)
        binding!!.llReceipt.setOnClickListener(this@FeesMainActivity)

        // The pay button is visible only when permissionSetup found one of the pay-now permission
        // ids.
        if (PAY_NOW_VIEW == 0) {
            binding!!.tvPaynow.visibility = View.GONE
        } else {
            binding!!.tvPaynow.visibility = View.VISIBLE
        }

        firebaseEventLog("FEES")


        binding!!.swipeContainer.setColorSchemeColors(
            ContextCompat.getColor(
                mContext!!,
                R.color.colorPrimary
            )
        );

        // A refresh reloads notifications through BaseActivity and restarts the bill and receipt
        // chain; the spinner is stopped in those callbacks, not here.
        binding!!.swipeContainer.setOnRefreshListener {

            firebaseEventLog("REFRESH")

            getNotifications()
            populateInvoiceContents(false)
        };

    }

    /**
     * Requests every pending receivable bill for the current student (page 1, start 0, limit -1).
     * On success it rebuilds invoiceList and hands off to populateReceiptContent, which ends the
     * loading state; on failure or a parse error it stops the spinner and dialog itself.
     */
    private fun populateInvoiceContents(isLoading: Boolean) {
        val networkCall = NetworkCalls(mContext)
        val hashMap: HashMap<String, String> =
            HashMap<String, String>()
        hashMap["id"] = networkCall.studentId.toString()
        hashMap["billedUserType"] = "STUDENT"
        hashMap["raiseBillCategory"] = "BILL_RECEIVABLE"
        hashMap["whetherDeleted"] = "false"
        hashMap["page"] = "1"
        hashMap["start"] = "0"
        hashMap["limit"] = "-1"

        if (isLoading) {
            showProgressDialog(mContext)
        }

        networkCall.getResponseWithGetMethod(
            mContext,
            "https://campus-portal.example/rest/billFeePlanRuleStage/findAllStudentPendingBillDetails",
            false,
            hashMap
        ) { status, message, data ->

            if (status) {

                // A new list for each response, so repeated refreshes don't pile up rows.
                invoiceList = ArrayList();

                try {
                    val jsonObject = JSONObject(data.toString())

                    val rows: JSONArray?

                    rows = if (jsonObject.has("whatever")) {
                        jsonObject.getJSONArray("whatever")
                    } else {
                        jsonObject.getJSONArray("rows")
                    }

                    // An empty result leaves invoiceList empty but still goes on to fetch
                    // receipts, so the receipt total can show without any bills.
                    if (rows.length() > 0) {
                        for (i in 0 until rows.length()) {
                            val data01 = rows.getJSONObject(i)
                            invoiceList!!.add(data01)
                        }
                    }
                    // Receipts are fetched only after the bill response has been parsed, so
                    // invoiceList is always set when the receipt callback uses it.
                    populateReceiptContent()
                } catch (e: Exception) {
                    e.printStackTrace()
                    binding!!.swipeContainer.isRefreshing = false //Stop Animation
                    hideProgressDialog()
                }
            } else {
                binding!!.swipeContainer.isRefreshing = false //Stop Animation
                hideProgressDialog()
                ProjectUtils.showLog(
                    TAG,
                    message
                );
            }
        }
    }

    /**
     * Requests every payment received from the student; its callback first stops the spinner and
     * hides the dialog, on every outcome, which ends the loading started in
     * populateInvoiceContents.
     */
    private fun populateReceiptContent() {
        val networkCall = NetworkCalls(mContext)
        val hashMap: HashMap<String, String> =
            HashMap<String, String>()
        hashMap["studentId"] = networkCall.studentId.toString()
        hashMap["page"] = "1"
        hashMap["start"] = "0"
        hashMap["limit"] = "-1"

        networkCall.getResponseWithGetMethod(
            mContext,
            "https://campus-portal.example/rest/feeAdjustmentMaster/findAllPaymentReceivedFromStudent",
            false,
            hashMap
        ) { status, message, data ->

            binding!!.swipeContainer.isRefreshing = false //Stop Animation
            hideProgressDialog()

            if (status) {

                // A fresh list for each response, built the same way as invoiceList.
                receiptList = ArrayList();

                try {
                    val jsonObject = JSONObject(data.toString())

                    val rows: JSONArray?

                    rows = if (jsonObject.has("whatever")) {
                        jsonObject.getJSONArray("whatever")
                    } else {
                        jsonObject.getJSONArray("rows")
                    }

                    if (rows.length() > 0) {
                        for (i in 0 until rows.length()) {
                            val data01 = rows.getJSONObject(i)
                            receiptList!!.add(data01)
                        }
                    }

                    // Combines this response with the invoiceList stored by the bill callback just
                    // before.
                    setInvoiceAndReceipt(invoiceList, receiptList)
                } catch (e: Exception) {
                    // A parse failure leaves the totals and rows as they were; the loaders are
                    // already stopped above.
                    e.printStackTrace()

                }
            } else {
                ProjectUtils.showLog(
                    TAG,
                    message
                );
            }
        }
    }


    /**
     * Adds up the invoice and receipt amounts through FeeManager and gathers one currency id per
     * entry, then decides whether the totals can be shown. Totals appear only when every entry
     * shares one currency id.
     */
    private fun setInvoiceAndReceipt(
        invoiceList: ArrayList<JSONObject>?,
        receiptList: ArrayList<JSONObject>?
    ) {
        totalFeeAmount = 0.0
        totalReceipt = 0.0

        // Local list of currency ids, one per invoice and receipt entry; duplicates are collapsed
        // later by the HashSet.
        val list = ArrayList<Int>()

        if (invoiceList != null) {

            for (i in invoiceList.indices) {
                //Add Invoice Amount
                totalFeeAmount += feeManager!!.getFeeAmount(invoiceList[i])

                list.add(feeManager!!.getCurrencyId(invoiceList[i]))
            }
            // Sets the click listener again after data arrives; the same listener was already set
            // in Initialize.
            binding!!.llBilled.setOnClickListener(this)
        }

        if (receiptList != null) {

            for (i in receiptList.indices) {
                //Add Receipt Amount
                totalReceipt += feeManager!!.getReceiptAmount(receiptList[i])

                list.add(feeManager!!.getCurrencyId(receiptList[i]))
            }
            binding!!.llReceipt.setOnClickListener(this)
        }

        // At least one list has rows; when both are null or empty, the else branch shows zero
        // totals with the symbol from preferences.
        if (invoiceList != null && invoiceList.isNotEmpty() || receiptList != null && receiptList.isNotEmpty()) {
            if (list.size > 0) {
                val hashSet: Set<Int> = HashSet(list)
                // Example: invoices with currency id 4 and 4 and a receipt with 4 give the set {4}
                // of size 1, so totals are shown; an invoice with 4 and a receipt with 7 give {4,
                // 7} of size 2, so updateUI(true) hides the totals because they would add amounts
                // across currency ids.
                if (hashSet.size == 1) { //for same currency id

                    updateUI(false)

                    var currencyId = ""

                    // The set holds exactly one element here, so the loop just reads it out as a
                    // string.
                    for (i in hashSet) {
                        currencyId = i.toString()
                    }

                    val currencyList = dbHelper.allCurrency

                    // Uses the stored currency table when it has entries, otherwise the symbol
                    // saved in preferences.
                    currencySymbol = if (currencyList != null && currencyList.size > 0) {
                        ProjectUtils.getCurrencySymbol(currencyId, currencyList)
                    } else {
                        sharedPrefrenceManager.currencySymbolFromKey
                    }

                    // A non-zero total is shown as symbol, space and the comma-formatted amount; a
                    // zero total joins the symbol directly to the Double's text, so a symbol "X"
                    // gives "X0.0".
                    if (totalFeeAmount != 0.0) {
                        binding!!.tvInvoiceTotal.text = currencySymbol + " " + ProjectUtils.getAmountWithComma(
                                totalFeeAmount)
                    } else if (totalFeeAmount == 0.0) {
                        binding!!.tvInvoiceTotal.text = currencySymbol + totalFeeAmount
                    }

                    if (totalReceipt != 0.0) {
                        binding!!.tvReceiptTotal.text = currencySymbol + " " + ProjectUtils.getAmountWithComma(totalReceipt)
                    } else if (totalReceipt == 0.0) {
                        binding!!.tvReceiptTotal.text = currencySymbol + totalReceipt
                    }

                } else {
                    updateUI(true)
                }
            } else {
                updateUI(false)
            }

        } else {
            // No rows at all: both totals are still 0.0 from the reset above and are shown through
            // getAmountWithComma.
            updateUI(false)

            currencySymbol = sharedPrefrenceManager.currencySymbolFromKey

            binding!!.tvInvoiceTotal.text = currencySymbol + " " + ProjectUtils.getAmountWithComma(totalFeeAmount)
            binding!!.tvReceiptTotal.text = currencySymbol + " " + ProjectUtils.getAmountWithComma(totalReceipt)
        }
    }

    /**
     * Starts the gateway configuration request and then reveals both summary rows; isDiffCurrency
     * hides only the two total texts. It runs once per completed load or refresh, so the gateway
     * configuration is requested again each time.
     */
    private fun updateUI(isDiffCurrency: Boolean) {

        populatePaymentGatewayDetails()
        binding!!.llBilled.visibility = View.VISIBLE
        binding!!.llReceipt.visibility = View.VISIBLE

        if (isDiffCurrency) {
            binding!!.tvInvoiceTotal.visibility = View.GONE
            binding!!.tvReceiptTotal.visibility = View.GONE
        } else {
            binding!!.tvInvoiceTotal.visibility = View.VISIBLE
            binding!!.tvReceiptTotal.visibility = View.VISIBLE
        }

    }

    /**
     * Dispatches on the gateway chosen in Flags; any other gateway requests nothing and leaves all
     * three flags unchanged.
     */
    private fun populatePaymentGatewayDetails() {
        when (Flags.paymentGateway) {
            PaymentGateway.PAYTM -> {
                // The production flag picks the environment sent as the "type" query value.
                env = if (Flags.ENABLE_PAYTM_PRODUCTION) {
                    "LIVE"
                } else {
                    "STAGING"
                }

                populatePaytmConfiguration(env)
            }
            PaymentGateway.TECHPROCESS -> populateTechProcessConfiguration()
            PaymentGateway.DOKU -> populateDokuConfiguration()
            else -> {}
        }
    }

    /**
     * Asks for the active Paytm configuration of the chosen environment at the student's academy
     * location. A valid response marks Paytm as usable only if it contains "environment" and an
     * isActive of true.
     */
    private fun populatePaytmConfiguration(env: String) {
        val networkCalls = NetworkCalls(mContext)

        val hashMap: HashMap<String, String> =
            HashMap<String, String>()
        hashMap["type"] = env
        hashMap["academyLocationIds"] = networkCalls.academyLocationId.toString()
        hashMap["isActive"] = "true"

        networkCalls.getResponseWithGetMethod(
            mContext,
            "https://campus-portal.example/rest/paymentGatewayMobileApplication/findByEnvironmentAndAcedemyLocationId",
            false,
            hashMap
        ) { status, message, data ->

            if (status) {
                try {

                    val jsonObject = JSONObject(data.toString())
                    // If the response has no "environment" key, Paytm is marked as not
                    // configured.
                    if (jsonObject.has("environment")) {

                        // optBoolean gives false for a missing or non-boolean isActive, so in
                        // either case Paytm is marked empty.
                        isPaytmEmpty = !jsonObject.optBoolean("isActive")

                    } else {
                        isPaytmEmpty = true
                    }
                } catch (e: Exception) {
                    // Any parse error is treated as not configured, as is a failed request below.
                    isPaytmEmpty = true
                    e.printStackTrace()

                }
            } else {
                isPaytmEmpty = true
                ProjectUtils.showLog(
                    TAG,
                    message
                );
            }
        }
    }

    /**
     * Reads the dropdown entries of type "Techprocess"; one or more rows count as configured, and
     * no rows, a missing array or a failed request count as empty.
     */
    private fun populateTechProcessConfiguration() {
        val networkCalls = NetworkCalls(mContext)

        val hashMap: HashMap<String, String> =
            HashMap<String, String>()

        hashMap["type"] = "Techprocess"
        hashMap["page"] = "1"
        hashMap["start"] = "0"
        hashMap["limit"] = "-1"

        networkCalls.getResponseWithGetMethod(
            mContext,
            "https://campus-portal.example/rest/dropDown/findAll",
            false,
            hashMap
        ) { status, message, data ->

            if (status) {
                try {
                    val jsonObject = JSONObject(data.toString())

                    // getJSONArray throws when neither key exists, and the catch then marks
                    // TechProcess as empty.
                    var rows: JSONArray? = null

                    if (jsonObject.has("whatever")) {
                        rows = jsonObject.getJSONArray("whatever")
                    } else {
                        rows = jsonObject.getJSONArray("rows")
                    }

                    if (rows.length() > 0) {
                        isTechProcessEmpty = false
                    } else {
                        isTechProcessEmpty = true
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                    isTechProcessEmpty = true
                }
            } else {
                isTechProcessEmpty = true
                ProjectUtils.showLog(
                    TAG,
                    message
                );
            }
        }
    }

    /**
     * Same check as populateTechProcessConfiguration but for dropdown entries of type "Doku".
     */
    private fun populateDokuConfiguration() {
        val networkCalls = NetworkCalls(mContext)
        val hashMap: HashMap<String, String> =
            HashMap<String, String>()

        hashMap["type"] = "Doku"
        hashMap["page"] = "1"
        hashMap["start"] = "0"
        hashMap["limit"] = "-1"

        networkCalls.getResponseWithGetMethod(
            mContext,
            "https://campus-portal.example/rest/dropDown/findAll",
            false,
            hashMap
        ) { status, message, data ->

            if (status) {
                try {
                    val jsonObject = JSONObject(data.toString())

                    val rows = if (jsonObject.has("whatever")) {
                        jsonObject.getJSONArray("whatever")
                    } else {
                        jsonObject.getJSONArray("rows")
                    }

                    if (rows.length() > 0) {
                        isDokuEmpty = false
                    } else {
                        isDokuEmpty = true
                    }

                } catch (e: Exception) {
                    isDokuEmpty = true
                    e.printStackTrace()

                }
            } else {
                isDokuEmpty = true
                ProjectUtils.showLog(
                    TAG,
                    message
                );
            }
        }
    }

    /**
     * super.onClick runs first so BaseActivity can handle its own views, and then the summary rows
     * and the pay button are routed here.
     */
    override fun onClick(view: View?) {
        super.onClick(view)
        when (view!!.id) {
            R.id.llBilled -> {
                startActivity(Intent(this@FeesMainActivity, InvoiceActivity::class.java))
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            }
            R.id.llReceipt -> {
                startActivity(Intent(this@FeesMainActivity, ReceiptActivity::class.java))
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            }
            R.id.tvPaynow -> {
                // Pay now goes on only if the active gateway's flag says it is configured,
                // otherwise an alert appears; a gateway other than these three does nothing on the
                // tap.
                if (Flags.paymentGateway == PaymentGateway.PAYTM) {
                    if (!isPaytmEmpty) {
                        redirectPayment()
                    } else {
                        showAlertDialog(
                            mContext, getString(R.string.oops),
                            getString(R.string.payment_settings_not_configured_kindly_contact_the_admin)
                        )
                    }
                } else if (Flags.paymentGateway == PaymentGateway.TECHPROCESS) {
                    if (!isTechProcessEmpty) {
                        redirectPayment()
                    } else {
                        showAlertDialog(
                            mContext, getString(R.string.oops),
                            getString(R.string.payment_settings_not_configured_dropdown_kindly_contact_the_admin)
                        )
                    }
                } else if (Flags.paymentGateway == PaymentGateway.DOKU) {
                    if (!isDokuEmpty) {
                        redirectPayment()
                    } else {
                        showAlertDialog(
                            mContext, getString(R.string.oops),
                            getString(R.string.payment_settings_not_configured_dropdown_kindly_contact_the_admin)
                        )
                    }
                }

                // Logged on every pay tap, whether the payment flow started or not.
                firebaseEventLog("PMNT_FROM_MAIN_SCREEN")
            }
        }
    }

    /**
     * With the make-payment permission, it fetches bills and fee heads and then opens
     * MakePaymentActivity; otherwise it opens MakePaymentActivity2 straight away with no request.
     */
    private fun redirectPayment() {
        if (MAKE_PAYMENT_VIEW == 1) {
            populateBillContents()
        } else {
            startActivity(Intent(mContext, MakePaymentActivity2::class.java))
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        }
    }

    /**
     * Shows the dialog and requests the bills pending for online payment; on success it rebuilds
     * billFeeList and chains to populateFeeHeadContents, whose callback hides the dialog. Failure
     * or a parse error hides it here.
     */
    private fun populateBillContents() {
        val networkCalls = NetworkCalls(mContext)
        val hashMap: HashMap<String, String> =
            HashMap<String, String>()

        hashMap["id"] = networkCalls.studentId.toString()
        hashMap["billedUserType"] = "STUDENT"
        hashMap["raiseBillCategory"] = "BILL_RECEIVABLE"
        hashMap["isRequestFromMobile"] = "true"
        hashMap["page"] = "1"
        hashMap["start"] = "0"
        hashMap["limit"] = "-1"

        showProgressDialog(mContext)
        networkCalls.getResponseWithGetMethod(
            mContext,
            "https://campus-portal.example/rest/billFeePlanRuleStage/findPendindBillDetailsForOnlinePayment",
            false,
            hashMap
        ) { status, message, data ->

            if (status) {

                // A new list each time, so taps repeated later don't accumulate bills.
                billFeeList = ArrayList<JSONObject>()

                try {
                    val jsonObject = JSONObject(data.toString())

                    val rows = if (jsonObject.has("whatever")) {
                        jsonObject.getJSONArray("whatever")
                    } else {
                        jsonObject.getJSONArray("rows")
                    }

                    if (rows.length() > 0) {
                        for (i in 0 until rows.length()) {
                            val data01 = rows.getJSONObject(i)
                            billFeeList!!.add(data01)
                        }
                    }

                    // Fee heads are requested only after the bills have been parsed, so
                    // billFeeList is set before redirectMakePayment reads it.
                    populateFeeHeadContents()
                } catch (e: Exception) {

                    e.printStackTrace()
                    hideProgressDialog()
                }
            } else {
                hideProgressDialog()
                ProjectUtils.showLog(
                    TAG,
                    message
                );
            }
        }
    }

    /**
     * Requests the pending bill adjustments for online payment; the dialog opened in
     * populateBillContents is hidden first, whatever the outcome. The adjustmentType value is sent
     * exactly as written, already percent-encoded.
     */
    private fun populateFeeHeadContents() {
        val networkCalls = NetworkCalls(mContext)
        val hashMap: HashMap<String, String> =
            HashMap<String, String>()

        hashMap["id"] = networkCalls.studentId.toString()
        hashMap["billedUserType"] = "STUDENT"
        hashMap["showAllSettlement"] = "Pending"
        hashMap["adjustmentType"] = "Bill%20Receivable"
        hashMap["isRequestFromMobile"] = "true"
        hashMap["page"] = "1"
        hashMap["start"] = "0"
        hashMap["limit"] = "-1"

        networkCalls.getResponseWithGetMethod(
            mContext,
            "https://campus-portal.example/rest/billHeader/gridDataBillAdjustmentForOnlinePayment",
            false,
            hashMap
        ) { status, message, data ->

            hideProgressDialog()
            if (status) {

                feeHeadList = ArrayList<JSONObject>()

                try {
                    val jsonObject = JSONObject(data.toString())

                    val rows = if (jsonObject.has("whatever")) {
                        jsonObject.getJSONArray("whatever")
                    } else {
                        jsonObject.getJSONArray("rows")
                    }

                    if (rows.length() > 0) {
                        for (i in 0 until rows.length()) {
                            val data01 = rows.getJSONObject(i)
                            feeHeadList!!.add(data01)
                        }
                    }

                    // Navigation happens only if the fee-head response parsed; on error the user
                    // simply stays on this screen.
                    redirectMakePayment(billFeeList, feeHeadList)
                } catch (e: Exception) {
                    e.printStackTrace()

                }
            } else {
                ProjectUtils.showLog(
                    TAG,
                    message
                );
            }
        }
    }

    /**
     * Picks the starting tab of MakePaymentActivity from which lists have rows: 0 for both, 1 for
     * bills only, 2 for fee heads only, 3 for neither. Example: 2 bills and 0 fee heads give tab
     * 1; 0 bills and 3 fee heads give tab 2.
     */
    private fun redirectMakePayment(
        billFeeList: ArrayList<JSONObject>?,
        feeHeadList: ArrayList<JSONObject>?
    ) {

        //Tab 3 means there is nothing to pay
        var selectedTab = 0

        // Because of &&, feeHeadList is dereferenced here only when there are bills, so the third
        // branch applies !! to it again.
        if (billFeeList!!.size > 0 && feeHeadList!!.size > 0) {
            selectedTab = 0
        } else if (billFeeList.size > 0) {
            selectedTab = 1
        } else if (feeHeadList!!.size > 0) {
            selectedTab = 2
        } else {
            selectedTab = 3
        }

        // Tab 3 shows a "no invoices due" message instead of opening the payment screen.
        if (selectedTab == 3) {
            showAlertDialog(
                mContext,
                translationManager.INFORMATION_TITLE_KEY,
                getString(R.string.no_invoices_due)
            )
        } else {

            val siIntent = Intent(mContext, MakePaymentActivity::class.java)
            // The receiving screen reads the tab under the key "SelectedTab".
            siIntent.putExtra("SelectedTab", selectedTab)
            startActivity(siIntent)
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        }
    }


    /**
     * Resets the switches and then sets them from the permission list stored in preferences.
     * AcademiaApp.SELECT_ALL is a field on the app class, so the value set here outlives this
     * activity.
     */
    private fun permissionSetup() {

        list = sharedPrefrenceManager.getModulePermissionList("module_permission")

        PAY_NOW_VIEW = 0
        MAKE_PAYMENT_VIEW = 0
        AcademiaApp.SELECT_ALL = false;

        // Each listed pair of ids turns on one switch; ids not listed are ignored, and duplicates
        // or their order change nothing.
        for (i in list.indices) {
            when (list[i]) {
                9988, 9989 -> {
                    MAKE_PAYMENT_VIEW = 1
                }
                10306, 10307 -> {
                    AcademiaApp.SELECT_ALL = true
                }
                9028, 9045 -> {
                    PAY_NOW_VIEW = 1
                }
            }
        }

    }

    /**
     * Hides the refresh item because refresh here happens through the swipe container; this needs
     * the menu built by super to contain that item.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)

        menu.findItem(R.id.refresh).isVisible = false

        return true
    }

    /**
     * The toolbar's up arrow and the dashboard item both behave like back; the item is still
     * passed to super afterwards.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home, R.id.dashboardMenu -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Uses the reverse slide of the forward transitions; finish is called after super's own back
     * handling.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish()
    }
}
