/*
 * Lists a student's pending fee bills, lets the student choose bills and optionally part-pay each
 * one, and then takes the chosen total through the gateway set in Flags.paymentGateway (PAYTM,
 * TECHPROCESS or DOKU). Loading runs populateFeeHeadContents into setAdapter, which preselects
 * every bill, filters bills by currency and fetches gateway settings. Paying runs the terms
 * dialog, and then callAPIWithPermission registers an online payment whose returned id becomes the
 * order id used by every gateway request. Each gateway's success path ends in
 * populateTransactionIdUpdate and populateTransationUpdate, which mark the payment paid and create
 * the receipt before the dashboard opens.
 */
package com.oblaro.academiaanantu.Modules.Fees.Fragments

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.Layout
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.doku.sdkocov2.DirectSDK
import com.doku.sdkocov2.interfaces.iPaymentCallback
import com.doku.sdkocov2.model.PaymentItems
import com.google.firebase.analytics.FirebaseAnalytics
import com.paynimo.android.payment.PaymentModesActivity
import com.paynimo.android.payment.model.Checkout
import com.paytm.pgsdk.PaytmOrder
import com.paytm.pgsdk.PaytmPGService
import com.paytm.pgsdk.PaytmPaymentTransactionCallback
import com.oblaro.academiaanantu.FastNetworking.NetworkCalls
import com.oblaro.academiaanantu.Helpers.AcademiaApp
import com.oblaro.academiaanantu.Helpers.Enums.PaymentCurrencyType
import com.oblaro.academiaanantu.Helpers.Enums.PaymentGateway
import com.oblaro.academiaanantu.Helpers.Logger
import com.oblaro.academiaanantu.Interfaces.OnItemClickListener2
import com.oblaro.academiaanantu.Manager.FeeManager
import com.oblaro.academiaanantu.Manager.SharedPrefrenceManager
import com.oblaro.academiaanantu.Manager.TranslationManager
import com.oblaro.academiaanantu.Modules.Dashboard.DashboardActivity
import com.oblaro.academiaanantu.Modules.Fees.Adapters.FeeHeadAdapter
import com.oblaro.academiaanantu.Modules.Fees.Models.TechProcess_Dto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.SqliteDB.DbHelper
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.DokuAppUtils
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.FeesListBinding

import java.io.Serializable

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The fragment implements PaytmPaymentTransactionCallback itself and passes `this` to
 * startPaymentTransaction, so Paytm results and errors arrive in the override methods near the end
 * of the class.
 */
class FeeHeadFragment : Fragment(), PaytmPaymentTransactionCallback {
    /**
     * Assigned in onCreateView, so every view access in the methods below is valid only after the
     * view has been created.
     */
    lateinit var binding: FeesListBinding

    lateinit var sharedPrefrenceManager: SharedPrefrenceManager
    lateinit var translationManager: TranslationManager
    lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var dbHelper: DbHelper
    lateinit var feeManager: FeeManager

    /**
     * Built with a plain BaseActivity() constructor in Initialize; the shown code uses it only to
     * show and hide the progress dialog around network calls.
     */
    lateinit var baseActivity2: BaseActivity
    lateinit var firebaseAnalytics: FirebaseAnalytics
    lateinit var mContext: Context

    /**
     * Row positions in dueFeeList that are currently marked for payment. The same list instance is
     * handed to FeeHeadAdapter and set as its indicesOfSelectedItems, so the adapter sees every
     * change made here without a new list being passed.
     */
    var indicesOfDueInvoicesSelectedForPayments: MutableList<Int>? = null
    var feeHeadAdapter: FeeHeadAdapter? = null

    var position = 0
    lateinit var jsonResponse: JSONObject
    /**
     * Rows that will actually be paid. Only rows whose currency passes checkCurrencyId are added,
     * and callAPIWithPermission serialises exactly this list into the payment request.
     */
    var selectedFeeList: ArrayList<JSONObject>? = null
    /**
     * Every row from the last successful load. It is replaced only when the fetch succeeds, so a
     * failed refresh rebuilds the screen from the previous data, or shows the empty state if
     * nothing has loaded yet.
     */
    private var dueFeeList: ArrayList<JSONObject>? = null
    /**
     * True when the summed balances of all rows are zero or less; callEvents then hides the pay
     * bar and the select-all row.
     */
    private var allDuesCleared = false
    /**
     * Rows whose currency matches Flags.paymentCurrencyType. updateGrandTotal compares the
     * selection size with this list's size to decide whether the select-all box shows as checked.
     */
    private var inrFeeList: ArrayList<JSONObject>? = null
    private var totalFeeAmount: Double = 0.toDouble()
    /**
     * Amount being paid now, which is partAmount where set and the full balance otherwise. It
     * feeds TXN_AMOUNT and the receiptAmount, and the pay button stays disabled unless it is above
     * 0.0.
     */
    private var totalPayableAmount: Double = 0.toDouble()
    /**
     * Id returned by the payment-create call; it stays 0 until that call succeeds. ORDER_ID and
     * every later status update are derived from it.
     */
    private var paymentID: Int = 0
    var env = ""
    /**
     * Paytm merchant settings filled by populatePaymentGatewayDetails. They keep their previous
     * values, which start as empty strings, when the response lacks "environment", and the MID,
     * CHANNEL_ID, WEBSITE, INDUSTRY_TYPE_ID and CALLBACK_URL getters read them.
     */
    private var mid = ""
    private var channelID = ""
    private var website = ""
    private var industryType = ""
    private var callbackURL = ""
    /**
     * Set from the checksum response, and must be non-null before initiatePayTMTransaction runs,
     * because that method dereferences it with !!.
     */
    private var CHECKSUMHASH: String? = null
    var currencySymbol = ""
    var status = ""
    /**
     * Gateway transaction id from Paytm or DOKU, used in the Paid status update and in the Paytm
     * payment-data update.
     */
    private var TXNID: String? = null
    private val TAG = "FeeHeadFragment"
    /**
     * Filled from the "Doku" dropdown rows in populateDokuConfiguration and reused both for the
     * SDK signature and for the server request that follows a successful SDK response.
     */
    var DOKU_MERCHANT_CODE = ""
    var DOKU_SHARED_KEY = ""

    var productId = ""
    /**
     * Kept as a field so the SDK object created in connectDokuSDK stays reachable while its
     * payment callback is pending.
     */
    var directSDK: DirectSDK? = null

    /**
     * Inflates the binding without a parent and ignores the passed inflater and container, so the
     * fragment manager attaches the returned root view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FeesListBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // mContext must be set before Initialize, because every manager, helper and network call
        // below is built from it.
        mContext = requireActivity()
        Initialize()
        // true asks NetworkCalls to show its loading indicator on the first load; swipe refresh
        // passes false because the swipe spinner already shows progress.
        populateFeeHeadContents(true)
    }

    /**
     * Creates the helpers this fragment uses and sets up the list and static labels. The pay bar
     * and select-all row start hidden, and callEvents shows them only once loaded data has
     * something due.
     */
    private fun Initialize() {
        baseActivity2 = BaseActivity()
        dbHelper = DbHelper(mContext)
        feeManager = FeeManager(mContext)
        translationManager = TranslationManager(mContext)
        sharedPrefrenceManager = SharedPrefrenceManager(mContext)
        firebaseAnalytics = FirebaseAnalytics.getInstance(mContext)

        linearLayoutManager = LinearLayoutManager(mContext)
        binding.run {
            recyclerView.layoutManager = linearLayoutManager
            recyclerView.itemAnimator = DefaultItemAnimator()
            recyclerView.isNestedScrollingEnabled = false
            tvForPayableAmount.text = "0"
            linearLayoutCheckbox.visibility = View.GONE
            rlBottom.visibility = View.GONE

            tvAmountToPay.text = translationManager.AMOUNTTOPAY_KEY
            btnPayNow.text = translationManager.PAYNOW_KEY

            val color = ContextCompat.getColor(mContext, R.color.colorPrimary)
            swipeContainer.setColorSchemeColors(color)

            // Pull-to-refresh logs an analytics event and reloads without the blocking indicator;
            // the response handler turns the spinner off again.
            swipeContainer.setOnRefreshListener {
                firebaseEventLog("REFRESH")
                populateFeeHeadContents(false)
            }
        }

    }

    /**
     * Fetches the student's pending receivable bills as a single unpaged result (start 0, limit
     * -1) and hands the rows to setAdapter. isLoading only controls whether NetworkCalls shows its
     * loading indicator.
     */
    private fun populateFeeHeadContents(isLoading: Boolean) {
        val net = NetworkCalls(mContext)
        val params = HashMap<String, String>()
        params["id"] = net.studentId.toString()
        params["billedUserType"] = "STUDENT"
        params["showAllSettlement"] = "Pending"
        params["adjustmentType"] = "Bill%20Receivable"
        params["isRequestFromMobile"] = "true"
        params["page"] = "1"
        params["start"] = "0"
        params["limit"] = "-1"
        net.getResponseWithGetMethod(mContext, "https://erp.institute.example/rest/billHeader/gridDataBillAdjustmentForOnlinePayment", isLoading, params) { status, message, response ->
            binding.swipeContainer.isRefreshing = false
            if (status) {
                // A fresh list is created only on success; an exception after this point leaves a
                // partly filled or empty list, which setAdapter then treats as the data to show.
                dueFeeList = ArrayList<JSONObject>()
                try {
                    val jsonObject = JSONObject(response.toString())
                    val jsonArray: JSONArray
                    // The rows may come under "whatever" or "rows"; if neither key exists,
                    // getJSONArray throws and the catch below still calls setAdapter.
                    if (jsonObject.has("whatever")) {
                        jsonArray = jsonObject.getJSONArray("whatever")
                    } else {
                        jsonArray = jsonObject.getJSONArray("rows")
                    }
                    if (jsonArray.length() > 0) {
                        for (i in 0 until jsonArray.length()) {
                            val rowobj = jsonArray.getJSONObject(i)
                            dueFeeList!!.add(rowobj)
                        }
                    }
                    // setAdapter is called on all three paths (success, parse failure, request
                    // failure), so the screen always leaves its loading state.
                    setAdapter()
                } catch (e: Exception) {
                    Logger.e(TAG, e.message)
                    setAdapter()
                }

            } else {
                setAdapter()
                ProjectUtils.showLog(TAG, message)
            }
        }
    }

    /**
     * Rebuilds the whole screen from dueFeeList. With no rows it shows the empty state and stops
     * before any selection or gateway work; otherwise it resets the selection, rebuilds the
     * adapter through callEvents, fills inrFeeList and fetches the gateway settings.
     */
    private fun setAdapter() {
        // A null list (first load failed) and an empty list (nothing due) both end here; the
        // selection lists and totals stay untouched.
        if (dueFeeList == null || dueFeeList!!.size == 0) {
            baseActivity2.hideProgressDialog()
            binding.run {
                rlFeeGroup.visibility = View.GONE
                superStateView.visibility = View.VISIBLE
                superStateView.setTitleText("No Fee Head Found!")
            }
            return
        }

        binding.run {
            rlFeeGroup.visibility = View.VISIBLE
            superStateView.visibility = View.GONE
        }

        // Selection state is reset before callEvents, because callEvents repopulates it through
        // setDueInvoicesInAdapter.
        indicesOfDueInvoicesSelectedForPayments = ArrayList()
        selectedFeeList = ArrayList()
        inrFeeList = ArrayList()
        populateAllDuesCleared()
        callEvents()
        // inrFeeList runs a currency lookup per row, so with three rows where two match the
        // configured currency it ends with those two, in row order.
        for (i in dueFeeList!!.indices) {
            if (checkCurrencyId(i, dueFeeList!!)) {
                val jsonObject = dueFeeList!![i]
                inrFeeList!!.add(jsonObject)
            }
        }

        // Gateway settings are fetched again on every rebuild, including refreshes, so the Paytm
        // fields reflect the latest server values.
        populatePaymentGatewayDetails()
    }

    /**
     * Sums FeeManager.getTotalBalanceAmount over all rows, whatever their currency. For example,
     * balances of 500 and -500 sum to 0, which marks all dues as cleared.
     */
    private fun populateAllDuesCleared() {
        totalFeeAmount = 0.0
        for (i in dueFeeList!!.indices) {
            totalFeeAmount += feeManager.getTotalBalanceAmount(dueFeeList!!.get(i))
        }
        if (totalFeeAmount <= 0.0) allDuesCleared = true
        else allDuesCleared = false

    }

    /**
     * Sets the pay bar's visibility, preselects every row through setDueInvoicesInAdapter, and
     * wires the select-all box and the pay button. It must run after dueFeeList is filled, because
     * it indexes that list with !!.
     */
    private fun callEvents() {
        if (!allDuesCleared) {
            binding.rlBottom.visibility = View.VISIBLE
            binding.linearLayoutCheckbox.visibility = View.VISIBLE
            binding.cbForSelectAll.isChecked = false
        } else {
            binding.rlBottom.visibility = View.GONE
            binding.linearLayoutCheckbox.visibility = View.GONE
        }
        // The total is zeroed and the button disabled first; setDueInvoicesInAdapter then
        // recomputes both from the preselected rows.
        totalPayableAmount = 0.0
        binding.tvForPayableAmount.text = ProjectUtils.getAmountWithComma(totalPayableAmount)
        btnPayClick(totalPayableAmount > 0.0)
        val select_all = true
        binding.cbForSelectAll.isChecked = select_all
        setDueInvoicesInAdapter(dueFeeList!!, select_all)
        // When AcademiaApp.SELECT_ALL is false, the box stays checked but cannot be tapped. When
        // it is true, tapping it rebuilds the adapter with every row selected or none.
        if (!AcademiaApp.SELECT_ALL) {
            binding.cbForSelectAll.isClickable = false;
            binding.cbForSelectAll.isEnabled = false;
        } else {
            binding.cbForSelectAll.isClickable = true;
            binding.cbForSelectAll.isEnabled = true;
            binding.cbForSelectAll.setOnClickListener { view: View? ->
                setDueInvoicesInAdapter(dueFeeList!!, (view as CheckBox).isChecked)
            }
        }
        // The click is guarded by the current total, so with nothing selected a toast appears and
        // no dialog opens; preventTwoClick is applied before the terms dialog to avoid opening it
        // twice.
        binding.btnPayNow.setOnClickListener {
            if (totalPayableAmount > 0.0) {
                ProjectUtils.preventTwoClick(binding.btnPayNow)
                displayTAndCPopUp()
            } else
                ProjectUtils.showLong(mContext, getString(R.string.please_select_at_least_one_invoice))
        }
    }

    /**
     * Loads the Paytm merchant settings for the student's academy location in the environment
     * chosen by Flags.ENABLE_PAYTM_PRODUCTION. Errors are only logged, so later Paytm calls use
     * whatever values the fields already hold.
     */
    private fun populatePaymentGatewayDetails() {
        env = if (Flags.ENABLE_PAYTM_PRODUCTION) "LIVE" else "STAGING"
        val net = NetworkCalls(mContext)
        val params = HashMap<String, String>()
        params["type"] = env
        params["academyLocationIds"] = net.academyLocationId.toString()
        params["isActive"] = "true"
        net.getResponseWithGetMethod(mContext, "https://erp.institute.example/rest/paymentGatewayMobileApplication/findByEnvironmentAndAcedemyLocationId", false, params) { status, message, response ->
            if (status) {
                try {
                    val jsonObject = JSONObject(response.toString())
                    // Values are copied only when "environment" is present; any missing key then
                    // becomes an empty string through optString.
                    if (jsonObject.has("environment")) {
                        mid = jsonObject.optString("mid")
                        channelID = jsonObject.optString("channelID")
                        website = jsonObject.optString("website")
                        industryType = jsonObject.optString("industryType")
                        callbackURL = jsonObject.optString("callbackURL")
                    }
                } catch (e: Exception) {
                    Logger.e(TAG, e.message)
                    ProjectUtils.showLog(TAG, "" + e.message)
                }
            } else {
                ProjectUtils.showLog(TAG, message)
            }
        }
    }

    /**
     * Switches the pay button between its active look (white text, enabled) and its inactive look
     * (black text, disabled); every total change goes through here.
     */
    private fun btnPayClick(isEnable: Boolean) {
        if (isEnable) {
            binding.run {
                btnPayNow.background = ContextCompat.getDrawable(mContext, R.drawable.rounded_corner_pay_button_active)
                btnPayNow.setTextColor(ContextCompat.getColor(mContext, R.color.colorWhite))
                btnPayNow.isEnabled = true
            }
        } else {
            binding.run {
                btnPayNow.background = ContextCompat.getDrawable(mContext, R.drawable.rounded_corner_pay_button_inactive)
                btnPayNow.setTextColor(ContextCompat.getColor(mContext, R.color.colorBlack))
                btnPayNow.isEnabled = false
            }
        }
    }

    /**
     * Shows the terms dialog. Only Agree starts the payment, and both buttons log the
     * gateway-specific analytics events (none are logged for DOKU).
     */
    private fun displayTAndCPopUp() {
        val alertDialog = AlertDialog.Builder(ContextThemeWrapper(mContext, R.style.AlertDialogForPayTMTermsAndConditions))
        alertDialog.setTitle(R.string.payTM_terms_and_conditions_title)
        alertDialog.setMessage(this.resources.getString(R.string.payTM_terms_and_conditions_contents))
        // callAPIWithPermission runs first and is asynchronous, so the analytics calls after it
        // happen while the create request is still in flight.
        val textView = alertDialog.setPositiveButton("Agree") { dialog, which ->
            callAPIWithPermission()
            if (Flags.paymentGateway == PaymentGateway.PAYTM) {
                firebaseEventLog("PMNT_BILL_PAYTM_ACCEPT_TERMS")
                firebaseEventLog("PMNT_BILL_PAYTM_PAY_NOW")
            } else if (Flags.paymentGateway == PaymentGateway.TECHPROCESS) {
                firebaseEventLog("PMNT_BILL_TP_ACCEPT_TERMS")
                firebaseEventLog("PMNT_BILL_TP_PAY_NOW")
            }
            // The select-all state at the moment of agreeing is logged as a separate analytics
            // event.
            if (binding.cbForSelectAll.isChecked)
                allSelected()
            else
                allNotSelected()
        }.setNegativeButton("Cancel") { dialog, which ->
            if (Flags.paymentGateway == PaymentGateway.PAYTM)
                firebaseEventLog("PMNT_BILL_PAYTM_DECLINE_TERMS")
            else if (Flags.paymentGateway == PaymentGateway.TECHPROCESS)
                firebaseEventLog("PMNT_BILL_TP_DECLINE_TERMS")
        }.show().findViewById<TextView>(android.R.id.message)
        // The message view exists only after show(), which is why the lookup is chained onto
        // show() before the text is resized.
        textView!!.textSize = 12f
        // Inter-word justification is used above API 25 (N_MR1); between API 17 and 25 the text is
        // only aligned to the start.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            textView.justificationMode = Layout.JUSTIFICATION_MODE_INTER_WORD
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            textView.textAlignment = View.TEXT_ALIGNMENT_TEXT_START
        }
    }

    /**
     * Registers the payment on the server before any gateway is opened. Each selected row becomes
     * {billId, adjustedAmount, balanceAmount, billFeePlanRuleStageId}, and the returned id becomes
     * paymentID and the order id for the chosen gateway.
     */
    private fun callAPIWithPermission() {
        // The selected rows are turned into a string and parsed back into a JSONArray, so the loop
        // below reads a snapshot and not the live objects.
        val selectedInvoices = selectedFeeList.toString()
        val amtToPay = totalPayableAmount.toString()

        val net = NetworkCalls(mContext)
        try {
            val postParam = JSONObject()
            // receiptAmount is the displayed total, which equals the sum of the adjustedAmount
            // values below because both use partAmount when present and totalBalanceAmount
            // otherwise.
            postParam.put("receiptAmount", java.lang.Double.parseDouble(amtToPay))
            val array = JSONArray(selectedInvoices)
            val mArray = JSONArray()

            val params = Bundle()
            params.putInt("StudentId", sharedPrefrenceManager.userIDFromKey)
            if (array.length() > 0) {
                for (i in 0 until array.length()) {
                    val obj = array.optJSONObject(i)
                    val json = JSONObject()
                    json.put("billId", obj.optInt("billHeaderId"))
                    // Worked example: a bill with totalBalanceAmount 1500 and partAmount 400 sends
                    // adjustedAmount 400 and balanceAmount 1100 (its remainBalance); a bill
                    // without partAmount sends adjustedAmount 1500 and balanceAmount 0.
                    if (obj.has("partAmount")) {
                        if (Flags.paymentGateway == PaymentGateway.PAYTM) {
                            firebaseAnalytics.logEvent("PMNT_FEE_HEAD_PAYTM_PARTIAL", params)
                        } else {
                            firebaseAnalytics.logEvent("PMNT_FEE_HEAD_TP_PARTIAL", params)
                        }
                        json.put("adjustedAmount", obj.optDouble("partAmount"))
                        json.put("balanceAmount", obj.optDouble("remainBalance"))
                    } else {
                        json.put("adjustedAmount", obj.optDouble("totalBalanceAmount"))
                        json.put("balanceAmount", 0)
                    }
                    json.put("billFeePlanRuleStageId", obj.optInt("billFeePlanRuleStageId"))
                    mArray.put(json)
                }
            }
            postParam.put("onlinePayments", mArray)

            // The progress dialog opens here and is closed by the error branches below or by the
            // callback of the gateway step that runs next.
            baseActivity2.showProgressDialog(mContext)
            net.getResponseWithPostJSONObjectMethod(mContext, "https://erp.institute.example/rest/onlinePaymentMaster/create", false, postParam) { status, message, response ->
                if (status) {
                    try {
                        val json = JSONObject(response.toString())
                        if (json.has("response")) {
                            // paymentID must be set before the gateway step, because ORDER_ID,
                            // CALLBACK_URL and the later status updates are all built from it.
                            paymentID = json.optInt("response")
                            if (Flags.paymentGateway == PaymentGateway.PAYTM)
                                populatePaytmChecksum(MID, ORDER_ID, CUST_ID, INDUSTRY_TYPE_ID, CHANNEL_ID, TXN_AMOUNT, WEBSITE, CALLBACK_URL, env)
                            else if (Flags.paymentGateway == PaymentGateway.TECHPROCESS)
                                populateTechProcessConfiguration()
                            else if (Flags.paymentGateway == PaymentGateway.DOKU)
                                populateDokuConfiguration()
                        } else {
                            baseActivity2.hideProgressDialog()
                            ProjectUtils.showLong(mContext, getString(R.string.unexpected_error))
                        }
                    } catch (e: Exception) {
                        Logger.e(TAG, e.message)
                        baseActivity2.hideProgressDialog()
                        ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))
                    }

                } else {
                    baseActivity2.hideProgressDialog()
                    ProjectUtils.showLog(TAG, "" + message)
                }
            }
        } catch (e: JSONException) {
            Logger.e(TAG, e.message)
        }

    }

    /**
     * Requests a checksum for the Paytm order parameters. With CHECKSUMHASH present it launches
     * the Paytm screen and then records the pending payment on the server; without it, it shows an
     * error and stops.
     */
    private fun populatePaytmChecksum(mid: String, orderId: String, custId: String, industryTypeId: String, channelId: String, txnAmount: String, website: String, callbackUrl: String, env: String) {
        val net = NetworkCalls(mContext)
        val params = HashMap<String, String>()
        params["MID"] = mid
        params["ORDER_ID"] = orderId
        params["CUST_ID"] = custId
        params["INDUSTRY_TYPE_ID"] = industryTypeId
        params["CHANNEL_ID"] = channelId
        params["TXN_AMOUNT"] = txnAmount
        params["WEBSITE"] = website
        params["CALLBACK_URL"] = callbackUrl
        params["academyLocationIds"] = net.academyLocationId.toString()
        params["env"] = env
        params["isActive"] = "true"
        net.getResponseWithGetMethod(mContext, "https://erp.institute.example/Paytm_App/generateChecksum.php", false, params) { status, message, response ->
            baseActivity2.hideProgressDialog()
            if (status) {
                try {
                    val jsonObject = JSONObject(response.toString())
                    if (jsonObject.has("CHECKSUMHASH")) {
                        CHECKSUMHASH = jsonObject.optString("CHECKSUMHASH")
                        // CHECKSUMHASH is assigned on the line above because
                        // initiatePayTMTransaction reads it with !!.
                        initiatePayTMTransaction()

                        // The pending-payment record is posted after the Paytm screen has been
                        // started, so a failure here does not stop the transaction already under
                        // way.
                        try {
                            val ja = JSONObject()
                            ja.put("orderId", ORDER_ID)
                            ja.put("onlinePaymentId", "" + paymentID)
                            ja.put("academyLocationIds", "" + sharedPrefrenceManager.academyLocationIDFromKey)
                            ja.put("amount", TXN_AMOUNT)
                            ja.put("name", sharedPrefrenceManager.getUserFirstNameFromKey() + " " + sharedPrefrenceManager.getUserLastNameFromKey())
                            ja.put("email", sharedPrefrenceManager.getUserEmailFromKey())
                            ja.put("phoneNo", sharedPrefrenceManager.contact1FromKey)
                            ja.put("applicantId", "")
                            ja.put("studentId", "" + sharedPrefrenceManager.userIDFromKey)
                            ja.put("code", sharedPrefrenceManager.userCodeFromKey)
                            addPaytmPayment(ja)
                        } catch (e: JSONException) {
                            Logger.e(TAG, e.message)
                            ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))
                        }
                    } else {
                        ProjectUtils.showLong(mContext, getString(R.string.unexpected_error))
                    }
                } catch (e: Exception) {
                    Logger.e(TAG, e.message)
                    ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))
                }
            } else {
                ProjectUtils.showLog(TAG, message)
            }
        }
    }

    /**
     * Posts the pending Paytm payment details. The response's success flag is read but does not
     * change the flow; request failures are only logged.
     */
    private fun addPaytmPayment(ja: JSONObject) {
        val net = NetworkCalls(mContext)
        try {
            net.getResponseWithPostJSONObjectMethod(mContext, "https://erp.institute.example/paymentprocess/addMobilePaymentData.php", false, ja) { status, message, response ->
                if (status) {
                    try {
                        val jsonObject = JSONObject(response.toString())
                        jsonObject.optBoolean("success")
                    } catch (e: Exception) {
                        Logger.e(TAG, e.message)
                    }
                } else {
                    ProjectUtils.showLog(TAG, message)
                }
            }
        } catch (e: Exception) {
            Logger.e(TAG, e.message)
            ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))
        }
    }

    /**
     * Reads TechProcess settings from the dropdown rows, fills a TechProcess_Dto with merchant,
     * transaction, product, consumer and amount values, and starts checkout through
     * creatingCheckOutObjects.
     */
    private fun populateTechProcessConfiguration() {
        val net = NetworkCalls(mContext)
        val params = HashMap<String, String>()
        params["type"] = "Techprocess"
        params["page"] = "1"
        params["start"] = "0"
        params["limit"] = "-1"
        net.getResponseWithGetMethod(mContext, "https://erp.institute.example/rest/dropDown/findAll", false, params) { status, message, response ->
            baseActivity2.hideProgressDialog()
            if (status) {
                try {
                    val jsonObject = JSONObject(response.toString())
                    val jsonArray: JSONArray
                    if (jsonObject.has("whatever")) {
                        jsonArray = jsonObject.getJSONArray("whatever")
                    } else {
                        jsonArray = jsonObject.getJSONArray("rows")
                    }

                    val dto = TechProcess_Dto()
                    val academylocationID = sharedPrefrenceManager.academyLocationIDFromKey.toString()
                    val prog_Id = sharedPrefrenceManager.programGroupIdInSP.toString()
                    // Codes are matched case-insensitively; a code missing from the rows leaves
                    // the matching DTO field unset.
                    for (i in 0 until jsonArray.length()) {
                        val obj = jsonArray.optJSONObject(i)
                        val code = obj.optString("code")
                        val code_value = obj.optString("value")
                        if (code.equals("TECHPROCESS_ENCRYPTION_KEY", ignoreCase = true))
                            dto.setPublicKey(code_value)
                        else if (code.equals("TECHPROCESS_TRANSACTION_TYPE", ignoreCase = true))
                            dto.setTransactionType(code_value)
                        else if (code.equals("TECHPROCESS_TRANSACTION_SUBTYPE", ignoreCase = true))
                            dto.setTransactionSubType(code_value)
                        else if (code.equals("TECHPROCESS_MERCHANT_CODE", ignoreCase = true))
                            dto.setMerchantIdentifier(code_value)
                        else if (code.equals("TECHPROCESS_PAYMENT_TYPE", ignoreCase = true))
                            dto.setPaymentType(code_value)

                        // Product id by academy location, then by program group; "0" is the fallback
                        if (code.equals("TECHPROCESS_JSON", ignoreCase = true)) {
                            // Example: with the value {"12":{"3":"P1","0":"P0"},"0":{"0":"PD"}},
                            // location 12 with program group 3 gets P1, location 12 with program
                            // group 5 gets P0, and location 7 gets PD.
                            val jsonObject = JSONObject(code_value)
                            if (jsonObject.has(academylocationID)) {
                                val jsonChild = jsonObject.optJSONObject(academylocationID);
                                if (jsonChild != null) {
                                    if (jsonChild.has(prog_Id)) {
                                        dto.setProductId(jsonChild.optString(prog_Id));
                                    } else {
                                        dto.setProductId(jsonChild.optString("0"));
                                    }
                                }
                            } else {
                                val jsonChild = jsonObject.optJSONObject("0");
                                if (jsonChild != null) {
                                    dto.setProductId(jsonChild.optString("0"))
                                }
                            }
                        }
                    }


                    // Consumer and order values come from local preferences and the current
                    // paymentID; the currency is always INR for this gateway.
                    dto.setConsumerId(CONSUMER_Id)
                    dto.setConsumerEmailid(sharedPrefrenceManager.getUserEmailFromKey())
                    dto.setConsumerMobileNumber(sharedPrefrenceManager.contact1FromKey)
                    dto.setAmount(TXN_AMOUNT)
                    dto.setCurrencyType("INR")
                    dto.setOrderId(ORDER_ID)

                    creatingCheckOutObjects(dto)
                } catch (e: Exception) {
                    Logger.e(TAG, e.message)
                    ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))
                }

            } else {
                ProjectUtils.showLog(TAG, message)
            }
        }
    }

    /**
     * Loads the DOKU merchant code and shared key from the dropdown rows, then opens the DOKU SDK.
     * Codes are matched case-insensitively, and missing codes leave the fields at their earlier
     * values.
     */
    private fun populateDokuConfiguration() {
        val net = NetworkCalls(mContext)
        val params = HashMap<String, String>()
        params["type"] = "Doku"
        params["page"] = "1"
        params["start"] = "0"
        params["limit"] = "-1"
        net.getResponseWithGetMethod(mContext, "https://erp.institute.example/rest/dropDown/findAll", false, params) { status, message, response ->
            baseActivity2.hideProgressDialog()
            if (status) {
                try {
                    val jsonObject = JSONObject(response.toString())
                    val jsonArray: JSONArray
                    if (jsonObject.has("whatever")) {
                        jsonArray = jsonObject.getJSONArray("whatever")
                    } else {
                        jsonArray = jsonObject.getJSONArray("rows")
                    }

                    val academylocationID = sharedPrefrenceManager.academyLocationIDFromKey.toString()
                    val prog_Id = sharedPrefrenceManager.programGroupIdInSP.toString()

                    if (jsonArray.length() > 0) {
                        for (i in 0 until jsonArray.length()) {
                            val obj = jsonArray.optJSONObject(i)
                            val code = obj.optString("code")
                            val code_value = obj.optString("value")

                            if (code.equals("DOKU_MERCHANT_CODE", ignoreCase = true))
                                DOKU_MERCHANT_CODE = code_value
                            else if (code.equals("DOKU_SHARED_KEY", ignoreCase = true))
                                DOKU_SHARED_KEY = code_value
                        }
                    }
                    // The SDK is opened even when no matching rows were found, using whatever
                    // values the two fields hold.
                    connectDokuSDK(DOKU_MERCHANT_CODE, DOKU_SHARED_KEY)
                } catch (e: Exception) {
                    Logger.e(TAG, e.message)
                    ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))
                }

            } else {
                ProjectUtils.showLog(TAG, message)
            }
        }
    }

    /**
     * Configures a DirectSDK with the app's layout and a cart built by InputCard, and registers
     * the callback. Only a response whose res_response_code is "0000" (case-insensitive) goes on
     * to the server request in populateDokuMerchantResponse.
     */
    private fun connectDokuSDK(merchantCode: String, sharedKey: String) {
        directSDK = DirectSDK()
        val layoutItems = ProjectUtils.setLayout(mContext)
        directSDK!!.setLayout(layoutItems)
        val paymentItems = InputCard(merchantCode, sharedKey)
        directSDK!!.setCart_details(paymentItems)
        directSDK!!.setPaymentChannel(1)
        directSDK!!.getResponse(object : iPaymentCallback {
            override fun onSuccess(response: String?) {
                ProjectUtils.showLog("RESPONSE", response)
                try {
                    // The parsed response is kept in the jsonResponse field and also passed on; an
                    // unparsable response is only logged.
                    jsonResponse = JSONObject(response)
                    if (jsonResponse.getString("res_response_code").equals("0000", ignoreCase = true)) {
                        populateDokuMerchantResponse(jsonResponse)
                    } else {
                        ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))
                    }
                } catch (e: JSONException) {
                    Logger.e(TAG, e.message)
                    ProjectUtils.showLog(TAG, "" + e.message)
                }
            }

            // SDK errors appear as a toast with the SDK's own message, while SDK exceptions are
            // only logged.
            override fun onError(error: String?) {
                ProjectUtils.showLog("onError", error)
                ProjectUtils.showLong(mContext, error)
            }

            override fun onException(e: Exception) {
                e.printStackTrace()
                ProjectUtils.showLog(TAG, "" + e.message)
            }
        }, mContext)
    }

    /**
     * Builds a one-item basket: the student's full name, TXN_AMOUNT as both amount and subtotal,
     * and quantity "1". A JSONException leaves the item partly filled, but it is still added.
     */
    private fun getDataBasket(): String {
        val basket = JSONArray()
        val `object` = JSONObject()
        try {
            `object`.put("name", sharedPrefrenceManager.getUserFirstNameFromKey() + " " + sharedPrefrenceManager.getUserLastNameFromKey())
            `object`.put("amount", TXN_AMOUNT)
            `object`.put("quantity", "1")
            `object`.put("subtotal", TXN_AMOUNT)
        } catch (e: JSONException) {
            Logger.e(TAG, e.message)
        }
        basket.put(`object`)
        return basket.toString()
    }

    /**
     * Fills the DOKU PaymentItems. The amount, order id and device id used here must match those
     * used to compute the words digest, so the same ORDER_ID serves as both the transaction id and
     * the invoice number sent later.
     */
    private fun InputCard(merchantCode: String, sharedKey: String): PaymentItems {
        val datadevice = ProjectUtils.getDeviceId(mContext)
        val databasket = getDataBasket()
        // TXN_AMOUNT is a Double string such as "1400.0", which DokuAppUtils.generateMoneyFormat
        // reformats before it is used in the cart and the digest.
        val dataAmount = DokuAppUtils.generateMoneyFormat(TXN_AMOUNT)

        val paymentItems = PaymentItems()
        paymentItems.setDataAmount(dataAmount)
        paymentItems.setDataBasket(databasket)
        paymentItems.setDataCurrency("360")
        // The digest is SHA-1 over amount, merchant code, shared key, order id, the currency value
        // and the device id, joined in that exact order; changing any part or its order changes
        // the digest.
        paymentItems.setDataWords(DokuAppUtils.SHA1(dataAmount + merchantCode + sharedKey + ORDER_ID + "360" + datadevice))
        paymentItems.setDataMerchantChain("NA")
        // A new random 9-digit number is used as the session id on every call.
        paymentItems.setDataSessionID(DokuAppUtils.nDigitRandomNo(9).toString())
        paymentItems.setDataTransactionID(ORDER_ID)
        paymentItems.setDataMerchantCode(merchantCode)
        paymentItems.setDataImei(datadevice)
        paymentItems.setMobilePhone(sharedPrefrenceManager.contact1FromKey)
        paymentItems.setPublicKey("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAsBkd2EipFMMn3hy/rgQ3UBYs0WFPiei2RFSU0r/ClJXgyh88Eq+BpKtSCivbCjCZE7YOhcdbtYonFIi+isheNv00zqo5msQNCvhT45uYZ2Arvh8+F9xGE+y1KTS7ruYnzsDHYTBv+MHOJxs0Yn1mi3+y0KSMIBhz5iSIPzQgnLdNww0VnhwNdCwlm1EeBBE4ijWAm7IWxrFAsmMynUVCZRzZ5tTU4mb8BEDc854Pu94m1YAugw74f7JzMol7tPf5MO79moXdvDmPKVzNrEvMVFDLk+KnvI/yYe4uReQA4H2glNB+hGRPjqDXztY/6EJBHDo79cjKSBmuU5WGYReRiwIDAQAB")
        paymentItems.isProduction(Flags.ENABLE_DOKU_PRODUCTION)

        return paymentItems
    }

    /**
     * Returns true only when the row's currency id matches a stored currency whose code equals the
     * configured one (INR, IDR or KWD, with INR as the default). An empty currency table or an
     * unknown id gives false. It reads the whole table on every call.
     */
    private fun checkCurrencyId(i: Int, feeList: MutableList<JSONObject>): Boolean {
        var isValid = false
        val cur = if (Flags.paymentCurrencyType == PaymentCurrencyType.INR) "INR" else if (Flags.paymentCurrencyType == PaymentCurrencyType.IDR) "IDR" else if (Flags.paymentCurrencyType == PaymentCurrencyType.KWD) "KWD" else "INR"
        val currencyId = feeManager.getCurrencyId(feeList[i]).toString()
        val currencyDtoses = dbHelper.getAllCurrency()
        if (currencyDtoses != null && currencyDtoses.size > 0) {
            // If several stored currencies share the id, the last one decides the result. For
            // example, id "2" with code "KWD" while INR is configured gives false.
            for (c in currencyDtoses) {
                if (c.getId().equals(currencyId, ignoreCase = true)) {
                    if (c.getCurrencyCode().equals(cur, ignoreCase = true)) isValid = true
                    else isValid = false
                }
            }
        }
        return isValid
    }

    /**
     * Uses the symbol for the row's currency id from the stored currency table, or the symbol
     * saved in preferences when the table is empty.
     */
    private fun getCurrencySymbol(i: Int, feeList: MutableList<JSONObject>): String {
        val sym: String
        val currencyId = feeManager.getCurrencyId(feeList.get(i)).toString()
        val currencyDtoses = dbHelper.getAllCurrency()
        if (currencyDtoses != null && currencyDtoses.size > 0)
            sym = ProjectUtils.getCurrencySymbol(currencyId, currencyDtoses)
        else sym = SharedPrefrenceManager(mContext).currencySymbolFromKey

        return sym
    }

    /**
     * Rebuilds the selection and the adapter. With SELECT_ALL, every index is marked selected but
     * only rows in the right currency are summed and queued for payment; without it nothing is
     * selected and the pay button stays disabled.
     */
    private fun setDueInvoicesInAdapter(dueFeeList: MutableList<JSONObject>, SELECT_ALL: Boolean) {
        indicesOfDueInvoicesSelectedForPayments = ArrayList()
        selectedFeeList = ArrayList()
        totalPayableAmount = 0.0
        // Worked example with INR configured: rows of 1000 INR, 1500 INR with partAmount 400, and
        // 200 KWD give indices [0,1,2], two rows in selectedFeeList and a total of 1400.
        if (SELECT_ALL) {
            for (i in dueFeeList.indices) {
                indicesOfDueInvoicesSelectedForPayments!!.add(i)
                if (checkCurrencyId(i, dueFeeList)) {
                    val jsonObject = dueFeeList[i]
                    val totalDue = if (jsonObject.has("partAmount")) {
                        jsonObject.optDouble("partAmount")
                    } else {
                        jsonObject.optDouble("totalBalanceAmount")
                    }
                    totalPayableAmount += totalDue
                    selectedFeeList!!.add(jsonObject)
                }
            }
            // If no row is in the right currency, the select-all box is unchecked even though
            // every index is marked.
            if (selectedFeeList!!.size == 0)
                binding.cbForSelectAll.isChecked = false
            btnPayClick(totalPayableAmount > 0.0)
            // The adapter gets the same index list that this class changes afterwards, and that
            // list is set again as its indicesOfSelectedItems.
            feeHeadAdapter = FeeHeadAdapter(mContext, dueFeeList, indicesOfDueInvoicesSelectedForPayments)
            feeHeadAdapter!!.indicesOfSelectedItems = indicesOfDueInvoicesSelectedForPayments

            if (AcademiaApp.SELECT_ALL)
                // This listener opens the amount editor for the tapped row and does not recompute
                // the total.
                feeHeadAdapter!!.setOnItemClickListener(object : OnItemClickListener2 {
                    override fun onItemClick(view: View, position: Int, isEdit: Boolean) {
                        status = feeManager.getFeesStatus(dueFeeList[position])
                        currencySymbol = getCurrencySymbol(position, dueFeeList)
                        val json = dueFeeList[position]
                        showEditOption2(view, currencySymbol, status, true, json, object : NewJSon {
                            override fun getNewJSON(jsonObject: JSONObject) {
                            }
                        })
                    }
                })
        } else {
            btnPayClick(false)
            feeHeadAdapter = FeeHeadAdapter(mContext, dueFeeList, indicesOfDueInvoicesSelectedForPayments)
        }

        // The label and the adapter are updated on both branches, so the visible total always
        // matches totalPayableAmount after a rebuild.
        binding.tvForPayableAmount.text = ProjectUtils.getAmountWithComma(totalPayableAmount)
        binding.recyclerView.adapter = feeHeadAdapter


        if (AcademiaApp.SELECT_ALL) {
            // Handles row taps. Rows in another currency only show a gateway-specific toast;
            // isEdit opens the amount editor; other taps toggle the row in or out of the selection
            // and recompute the total.
            feeHeadAdapter!!.setOnItemClickListener(object : OnItemClickListener2 {
                override fun onItemClick(view: View, position: Int, isEdit: Boolean) {
                    status = feeManager.getFeesStatus(dueFeeList[position])
                    currencySymbol = getCurrencySymbol(position, dueFeeList)
                    if (checkCurrencyId(position, dueFeeList)) {
                        if (isEdit) {
                            val json = dueFeeList[position]
                            showEditOption2(view, currencySymbol, status, true, json, object : NewJSon {
                                override fun getNewJSON(jsonObject: JSONObject) {
                                    // The edited object is already in selectedFeeList, so
                                    // recomputing from that list picks up its new partAmount.
                                    updateGrandTotal(selectedFeeList!!)
                                }
                            })
                        } else { // Item Select and Deselect
                            // remove is called with the Int value, so it removes that position's
                            // entry from the list and not the element at that index.
                            if (indicesOfDueInvoicesSelectedForPayments!!.contains(position)) {
                                indicesOfDueInvoicesSelectedForPayments!!.remove(position)
                                view.findViewById<ImageView>(R.id.ivCheckBox).setImageResource(R.drawable.ic_unchecked_rounded)
                                val json = dueFeeList[position]
                                // With isShow false, showEditOption hides the part-amount views
                                // and calls back at once; the callback removes the row and
                                // recomputes, so a deselected row's partAmount no longer counts.
                                showEditOption(view, currencySymbol, status, false, json, object : NewJSon {
                                    override fun getNewJSON(jsonObject: JSONObject) {
                                        selectedFeeList!!.remove(jsonObject)
                                        updateGrandTotal(selectedFeeList!!)
                                    }
                                })
                            } else {
                                indicesOfDueInvoicesSelectedForPayments!!.add(position)
                                view.findViewById<ImageView>(R.id.ivCheckBox).setImageResource(R.drawable.ic_checked_rounded)
                                val json = dueFeeList.get(position)
                                // The row is added before showEditOption, whose immediate callback
                                // recomputes the total including this row's partAmount or full
                                // balance.
                                selectedFeeList!!.add(json)
                                showEditOption(view, currencySymbol, status, true, json, object : NewJSon {
                                    override fun getNewJSON(jsonObject: JSONObject) {
                                        updateGrandTotal(selectedFeeList!!)
                                    }
                                })
                            }
                        }
                    } else {
                        if (Flags.paymentGateway == PaymentGateway.DOKU)
                            ProjectUtils.showLong(mContext, getString(R.string.you_cannot_payment_doku))
                        else
                            ProjectUtils.showLong(mContext, getString(R.string.you_cannot_payment))
                    }
                }
            })
        }
    }

    /**
     * Shows or hides a row's part-amount views and, for pending or partly settled bills that allow
     * mobile part payment, wires the edit icon to the amount dialog. It always calls newJSon once
     * synchronously before returning, and again after each dialog edit.
     */
    private fun showEditOption(view: View, currencySymbol: String, status: String, isShow: Boolean, jsonObject: JSONObject, newJSon: NewJSon) {
        val ivEdit = view.findViewById<ImageView>(R.id.ivEdit)
        val tvDivider = view.findViewById<TextView>(R.id.tvDivider)
        val tvPartAmount = view.findViewById<TextView>(R.id.tvPartAmount)
        if (isShow) {
            if (jsonObject.has("partAmount")) {
                val partAmount = jsonObject.optDouble("partAmount")
                tvDivider.visibility = View.VISIBLE
                tvPartAmount.visibility = View.VISIBLE
                tvPartAmount.text = currencySymbol + " " + ProjectUtils.getAmountWithComma(partAmount)
                ivEdit.visibility = View.VISIBLE
            }
            // Status is matched case-insensitively; any other status leaves the edit icon as it
            // was set above.
            if (status.equals("Fully Pending", ignoreCase = true) || status.equals("Partially Settled", ignoreCase = true)) {
                if (jsonObject.optBoolean("allowPartialPaymentThroughMobileApp")) {
                    ivEdit.visibility = View.VISIBLE
                    ivEdit.setOnClickListener {
                        showPartAmountDialog(currencySymbol, jsonObject, object : NewJSon {
                            override fun getNewJSON(jsonObject: JSONObject) {
                                newJSon.getNewJSON(jsonObject)
                                if (jsonObject.has("partAmount")) {
                                    val partAmount = jsonObject.optDouble("partAmount")
                                    tvDivider.visibility = View.VISIBLE
                                    tvPartAmount.visibility = View.VISIBLE
                                    tvPartAmount.text = currencySymbol + " " + ProjectUtils.getAmountWithComma(partAmount)
                                    ivEdit.visibility = View.VISIBLE
                                } else {
                                    tvDivider.visibility = View.GONE
                                    tvPartAmount.visibility = View.GONE
                                }
                            }
                        })
                    }
                } else
                    ivEdit.visibility = View.GONE
            }
        } else {
            tvDivider.visibility = View.GONE
            tvPartAmount.visibility = View.GONE
            ivEdit.visibility = View.GONE
        }
        // This unconditional callback lets callers update their lists and totals right away,
        // without waiting for the dialog.
        newJSon.getNewJSON(jsonObject)
    }

    /**
     * Works like showEditOption but opens the amount dialog at once for pending or partly settled
     * bills, without checking allowPartialPaymentThroughMobileApp. It also calls newJSon once
     * before returning.
     */
    private fun showEditOption2(view: View, currencySymbol: String, status: String, isShow: Boolean, jsonObject: JSONObject, newJSon: NewJSon) {
        val ivEdit = view.findViewById<ImageView>(R.id.ivEdit)
        val tvDivider = view.findViewById<TextView>(R.id.tvDivider)
        val tvPartAmount = view.findViewById<TextView>(R.id.tvPartAmount)

        if (isShow) {
            if (jsonObject.has("partAmount")) {
                val partAmount = jsonObject.optDouble("partAmount")
                tvDivider.visibility = View.VISIBLE
                tvPartAmount.visibility = View.VISIBLE
                tvPartAmount.text = currencySymbol + " " + ProjectUtils.getAmountWithComma(partAmount)
                ivEdit.visibility = View.VISIBLE
            }
            if (status.equals("Fully Pending", ignoreCase = true) || status.equals("Partially Settled", ignoreCase = true)) {
                // newJSon receives the edited object before the row's views refresh, so the
                // caller's total is recomputed with the new amount.
                showPartAmountDialog(currencySymbol, jsonObject, object : NewJSon {
                    override fun getNewJSON(jsonObject: JSONObject) {
                        newJSon.getNewJSON(jsonObject)
                        if (jsonObject.has("partAmount")) {
                            val partAmount = jsonObject.optDouble("partAmount")
                            tvDivider.visibility = View.VISIBLE
                            tvPartAmount.visibility = View.VISIBLE
                            tvPartAmount.text = currencySymbol + " " + ProjectUtils.getAmountWithComma(partAmount)
                            ivEdit.visibility = View.VISIBLE
                        } else {
                            tvDivider.visibility = View.GONE
                            tvPartAmount.visibility = View.GONE
                        }
                    }
                })
            }
        } else {
            tvDivider.visibility = View.GONE
            tvPartAmount.visibility = View.GONE
            ivEdit.visibility = View.GONE
        }
        newJSon.getNewJSON(jsonObject)
    }

    /**
     * Modal dialog for entering a part amount, limited to the bill's totalBalanceAmount. Done
     * writes partAmount and remainBalance into the row's JSONObject in place, or removes them when
     * the field is empty; the close icon dismisses without any callback.
     */
    private fun showPartAmountDialog(currencySymbol: String, jsonObject: JSONObject, newJson: NewJSon) {
        val dialog = Dialog(mContext)
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.fees_part_amount_dialog, null)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(dialogView)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val titleText = dialogView.findViewById<TextView>(R.id.titleTextView)
        val iv_close = dialogView.findViewById<AppCompatImageView>(R.id.ivClose)
        val tvTotalAmountHead = dialogView.findViewById<TextView>(R.id.tvTotalAmount1)
        val tvBalanceAmountHead = dialogView.findViewById<TextView>(R.id.tvBalanceAmount1)
        val tvEnterAmount1 = dialogView.findViewById<TextView>(R.id.tvEnterAmount1)
        val tvTotalAmount = dialogView.findViewById<TextView>(R.id.tvTotalAmount)
        val tvBalanceAmount = dialogView.findViewById<TextView>(R.id.tvBalanceAmount)
        val etAmount = dialogView.findViewById<EditText>(R.id.etAmount)
        val btn_done = dialogView.findViewById<Button>(R.id.btnDone)

        titleText.text = "EDIT AMOUNT"
        tvTotalAmountHead.text = translationManager.TOTAL_AMOUNT_KEY
        tvBalanceAmountHead.text = translationManager.BALANCE_AMOUNT_KEY

        // The field is prefilled only when a part amount already exists; otherwise it starts
        // empty.
        if (jsonObject.has("partAmount")) {
            val partAmount = jsonObject.optDouble("partAmount")
            etAmount.setText(partAmount.toString())
        }
        // Missing totals become NaN through optDouble and are formatted as they are.
        val totalAmount = jsonObject.optDouble("totalAmount")
        val totalDue = jsonObject.optDouble("totalBalanceAmount")
        tvTotalAmount.text = currencySymbol + " " + ProjectUtils.getAmountWithComma(totalAmount)
        tvBalanceAmount.text = currencySymbol + " " + ProjectUtils.getAmountWithComma(totalDue)

        iv_close.setOnClickListener { dialog.dismiss() }

        btn_done.setOnClickListener {
            ProjectUtils.hideKeyboard2(mContext, btn_done)
            // An empty field means pay in full: both keys are removed, so later totals fall back
            // to totalBalanceAmount.
            if (etAmount.text.toString().length > 0) {
                // Text that does not parse as a number returns without dismissing, so the dialog
                // stays open.
                val partAmount = etAmount.text.toString().trim({ it <= ' ' }).toDoubleOrNull() ?: return@setOnClickListener
                // Example: balance 1500 with 400 entered stores partAmount 400 and remainBalance
                // 1100; entering 1600 shows the error dialog and keeps this one open.
                if (partAmount <= totalDue) {
                    dialog.dismiss()
                    val remainBalance = totalDue - partAmount
                    try {
                        jsonObject.put("partAmount", partAmount)
                        jsonObject.put("remainBalance", remainBalance)
                        newJson.getNewJSON(jsonObject)
                    } catch (e: JSONException) {
                        Logger.e(TAG, e.message)
                    }

                } else {
                    ProjectUtils.showDialog(mContext, "", getString(R.string.amount_entered_cannot_be_greater_than_the_balance_amount), DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() }, false)
                }
            } else {
                dialog.dismiss()
                jsonObject.remove("partAmount")
                jsonObject.remove("remainBalance")
                newJson.getNewJSON(jsonObject)
            }
        }

        // The window attributes are applied after show() so the dialog fills the screen width and
        // wraps its height.
        val lp = WindowManager.LayoutParams()
        val window = dialog.window
        lp.copyFrom(window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog.show()
        dialog.window!!.attributes = lp

    }

    /**
     * Recomputes the payable total from the given list, using partAmount or totalBalanceAmount per
     * row, then updates the label, the button and the select-all box. Example: 1000 plus a
     * partAmount of 400 gives 1400 and enables the button.
     */
    fun updateGrandTotal(selectedFeeList: MutableList<JSONObject>) {
        try {
            var payableAmt = 0.0
            for (i in selectedFeeList.indices) {
                val jsonObject = selectedFeeList.get(i)
                if (jsonObject.has("partAmount")) {
                    payableAmt += jsonObject.optDouble("partAmount")
                } else {
                    payableAmt += jsonObject.optDouble("totalBalanceAmount")
                    val totalDue = jsonObject.optDouble("totalBalanceAmount")
                }
            }
            binding.tvForPayableAmount.text = ProjectUtils.getAmountWithComma(payableAmt)
            val isEnable = payableAmt > 0.0
            btnPayClick(isEnable)
            totalPayableAmount = payableAmt
            // The select-all box shows checked only when every currency-matching row is selected;
            // with three such rows and two selected it shows unchecked.
            binding.cbForSelectAll.isChecked = selectedFeeList.size == inrFeeList!!.size
        } catch (e: Exception) {
            Logger.e(TAG, e.message)
            ProjectUtils.showLog(TAG, "" + e.message)
        }

    }
    /*
     * PAYTM PAYMENT INTEGRATION
     */

    private fun initiatePayTMTransaction() {
        // Starts the Paytm transaction in production or staging according to
        // Flags.ENABLE_PAYTM_PRODUCTION, using the same parameter values that were sent for the
        // checksum; results come back through this fragment's callback methods.
        val paramMap = HashMap<String, String>()
        val service: PaytmPGService
        if (Flags.ENABLE_PAYTM_PRODUCTION) {
            service = PaytmPGService.getProductionService()
        } else {
            service = PaytmPGService.getStagingService()
        }
        paramMap["MID"] = MID
        paramMap["ORDER_ID"] = ORDER_ID
        paramMap["CUST_ID"] = CUST_ID
        paramMap["INDUSTRY_TYPE_ID"] = INDUSTRY_TYPE_ID
        paramMap["CHANNEL_ID"] = CHANNEL_ID
        paramMap["TXN_AMOUNT"] = TXN_AMOUNT
        paramMap["WEBSITE"] = WEBSITE
        paramMap["CALLBACK_URL"] = CALLBACK_URL
        paramMap["CHECKSUMHASH"] = CHECKSUMHASH!!
        service.initialize(PaytmOrder(paramMap), null)
        service.startPaymentTransaction(mContext, true, false, this)
    }

    /**
     * Order id shared by all gateways and server updates; paymentID 57 gives "VendorOrder57", and
     * it stays "VendorOrder0" until the create call returns.
     */
    private val ORDER_ID: String
        get() = "VendorOrder" + paymentID

    /**
     * Customer id made of code, first and last name, email and "_android", joined with
     * underscores, with every space replaced by an underscore.
     */
    private val CUST_ID: String
        get() {
            val userCode = ProjectUtils.getCorrectedString(sharedPrefrenceManager.getUserCodeFromKey())
            val userFirstName = ProjectUtils.getCorrectedString(sharedPrefrenceManager.getUserFirstNameFromKey())
            val userLastName = ProjectUtils.getCorrectedString(sharedPrefrenceManager.getUserLastNameFromKey())
            val userName = "${userFirstName}_$userLastName"
            val userEmail = ProjectUtils.getCorrectedString(sharedPrefrenceManager.getUserEmailFromKey())

            var id = userCode + "_" + userName + "_" + userEmail
            id = id + "_android"
            id = id.replace(" ".toRegex(), "_")

            // Ids of 65 characters or more are cut to their first 60; a 64-character id is kept
            // whole.
            if (id.length > 64)
                id = id.substring(0, 60)
            return id
        }

    /**
     * TechProcess consumer id: a fixed prefix followed by the stored user id.
     */
    private val CONSUMER_Id: String
        get() {
            return "VendorConsumer" + sharedPrefrenceManager.userIDFromKey
        }

    private val MID: String
        get() = this.mid

    private val CHANNEL_ID: String
        get() {
            return this.channelID
        }

    /**
     * Double.toString of the total, for example 1400.0 gives "1400.0"; it is read each time, so it
     * reflects the selection at the moment of the call.
     */
    private val TXN_AMOUNT: String
        get() = totalPayableAmount.toString()

    private val WEBSITE: String
        get() = this.website

    private val INDUSTRY_TYPE_ID: String
        get() = this.industryType

    /**
     * The order id is appended to the stored callback base, so a base ending in "=" with paymentID
     * 57 ends in "=VendorOrder57".
     */
    private val CALLBACK_URL: String
        get() = callbackURL + ORDER_ID

    /**
     * Only RESPCODE "01" counts as success; it stores TXNID and marks the ERP payment paid, while
     * any other code shows RESPMSG.
     */
    override fun onTransactionResponse(inResponse: Bundle) {
        val respCode = inResponse.getString("RESPCODE")
        val respMsg = inResponse.getString("RESPMSG")
        if (respCode == "01") {
            firebaseEventLog("PMNT_FEE_HEAD_PAYTM_SUCCESS_AT_PG")
            TXNID = inResponse.getString("TXNID")
            populateTransactionIdUpdate(TXNID)
        } else {
            firebaseEventLog("PMNT_FEE_HEAD_PAYTM_FAIL_AT_PG")
            ProjectUtils.showLong(mContext, respMsg)
        }
    }

    /**
     * Callback that receives the invoice JSONObject after its part amount changes, so the caller
     * can update the selection and total.
     */
    interface NewJSon {
        fun getNewJSON(jsonObject: JSONObject)
    }

    /**
     * Forwards the SDK's token, device, pairing, amount and contact fields with ORDER_ID and the
     * merchant settings to the server. On "success" equal to "true" it continues to the shared
     * Paid update with the SDK's transaction id.
     */
    private fun populateDokuMerchantResponse(jsonResponse: JSONObject) {
        val net = NetworkCalls(mContext)
        try {
            val postParam = JSONObject()
            // getString throws when any of these response fields is missing; the outer catch then
            // closes the progress dialog without sending anything.
            postParam.put("doku_token", jsonResponse.getString("res_token_id"))
            postParam.put("device_id", jsonResponse.getString("res_device_id"))
            postParam.put("doku_pairing_code", jsonResponse.getString("res_pairing_code"))
            postParam.put("doku_invoice_no", ORDER_ID)
            postParam.put("currency", "360")
            postParam.put("amount", jsonResponse.getString("res_amount"))
            postParam.put("name", jsonResponse.getString("res_name"))
            postParam.put("quantity", "1")
            postParam.put("sub_total", jsonResponse.getString("res_amount"))
            postParam.put("data_phone", jsonResponse.getString("res_data_mobile_phone"))
            postParam.put("data_email", jsonResponse.getString("res_data_email"))
            postParam.put("data_address", "test")
            postParam.put("req_payment_channel", jsonResponse.getString("res_payment_channel"))

            postParam.put("shared_key", DOKU_SHARED_KEY)
            postParam.put("merchant_id", DOKU_MERCHANT_CODE)

            baseActivity2.showProgressDialog(mContext)
            net.getResponseWithPostJSONObjectMethod(mContext, "https://erp.institute.example/paymentprocess/mobilePaymentRequestSendToDoku.php", false, postParam) { status, message, response ->
                if (status) {
                    try {
                        val json = JSONObject(response.toString())
                        val success = json.getString("success")
                        // success is compared as the string "true", so a missing key throws into
                        // the catch and never counts as success.
                        if (success.equals("true")) {
                            TXNID = jsonResponse.getString("res_transaction_id")
                            populateTransactionIdUpdate(TXNID)
                        } else {
                            baseActivity2.hideProgressDialog()
                            ProjectUtils.showLong(mContext, getString(R.string.unexpected_error))
                        }
                    } catch (e: Exception) {
                        Logger.e(TAG, e.message)
                        baseActivity2.hideProgressDialog()
                        ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))
                    }
                } else {
                    baseActivity2.hideProgressDialog()
                }
            }

        } catch (e: Exception) {
            Logger.e(TAG, e.message)
            baseActivity2.hideProgressDialog()
        }

    }

    /**
     * Shared by all three gateways: marks paymentID as Paid with the gateway transaction id and,
     * once the response has "response", creates the receipt through populateTransationUpdate. The
     * progress dialog stays open into that call.
     */
    private fun populateTransactionIdUpdate(TXNID: String?) {
        val net = NetworkCalls(mContext)
        try {
            val postParam = JSONObject()
            postParam.put("status", "Paid")
            postParam.put("id", paymentID)
            postParam.put("txnid", TXNID)

            baseActivity2.showProgressDialog(mContext)
            net.getResponseWithPostJSONObjectMethod(mContext, "https://erp.institute.example/rest/onlinePaymentMaster/updateOnlinePaymentMasterTransactionStatus", false, postParam) { status, message, response ->
                if (status) {
                    try {
                        val json = JSONObject(response.toString())
                        if (json.has("response")) {
                            populateTransationUpdate(paymentID.toString())
                        } else {
                            baseActivity2.hideProgressDialog()
                            ProjectUtils.showLong(mContext, getString(R.string.unexpected_error))
                        }
                    } catch (e: Exception) {
                        Logger.e(TAG, e.message)
                        baseActivity2.hideProgressDialog()
                        ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))
                    }
                } else {
                    baseActivity2.hideProgressDialog()
                    ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))
                }
            }
        } catch (e: Exception) {
            Logger.e(TAG, e.message)
            baseActivity2.hideProgressDialog()
        }

    }

    /**
     * Asks the server to create the receipt and settlement for the paid payment. Paytm then also
     * updates its payment record before the dashboard opens; TechProcess and DOKU go straight to
     * the dashboard.
     */
    private fun populateTransationUpdate(paymentID: String) {
        val net = NetworkCalls(mContext)
        try {
            val postParam = JSONObject()
            postParam.put("id", paymentID)

            net.getResponseWithPostJSONObjectMethod(mContext, "https://erp.institute.example/rest/onlinePaymentMaster/createReceiptAndSettlementForOnlinePaymentByOnlinePaymentMasterId", false, postParam) { status, message, response ->
                if (status) {
                    try {
                        val json = JSONObject(response.toString())
                        if (json.has("response")) {
                            // The payment was already marked Paid before this point, so the Paytm
                            // record update runs only after receipt creation has succeeded.
                            if (Flags.paymentGateway == PaymentGateway.PAYTM) {
                                firebaseEventLog("PMNT_BILL_PAYTM_SUCCESS_AT_ERP")
                                try {
                                    val ja = JSONObject()
                                    ja.put("orderId", ORDER_ID)
                                    ja.put("onlinePaymentId", "" + paymentID)
                                    ja.put("txnId", TXNID)
                                    ja.put("paymentStatus", "Success")
                                    ja.put("receiptStatus", "Success")
                                    populatePaytmUpdatePayment(ja)
                                } catch (e: JSONException) {
                                    Logger.e(TAG, e.message)
                                    baseActivity2.hideProgressDialog()
                                    ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))
                                }

                            } else if (Flags.paymentGateway == PaymentGateway.TECHPROCESS) {
                                // TechProcess and DOKU have no separate payment record here, so
                                // they close the dialog and leave right after receipt creation.
                                firebaseEventLog("PMNT_BILL_TP_SUCCESS_AT_ERP")
                                baseActivity2.hideProgressDialog()
                                gotoDashboard()
                            } else if (Flags.paymentGateway == PaymentGateway.DOKU) {
                                baseActivity2.hideProgressDialog()
                                gotoDashboard()
                            }

                        } else {
                            // Failure analytics are logged only for PAYTM and TECHPROCESS; DOKU
                            // failures show only the toast.
                            baseActivity2.hideProgressDialog()
                            ProjectUtils.showLong(mContext, getString(R.string.unexpected_error))
                            if (Flags.paymentGateway == PaymentGateway.PAYTM) {
                                firebaseEventLog("PMNT_BILL_PAYTM_FAIL_AT_ERP")
                            } else if (Flags.paymentGateway == PaymentGateway.TECHPROCESS) {
                                firebaseEventLog("PMNT_BILL_TP_FAIL_AT_ERP")
                            }
                        }
                    } catch (e: Exception) {
                        Logger.e(TAG, e.message)
                        baseActivity2.hideProgressDialog()
                        ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))
                        if (Flags.paymentGateway == PaymentGateway.PAYTM) {
                            firebaseEventLog("PMNT_BILL_PAYTM_FAIL_AT_ERP")
                        } else if (Flags.paymentGateway == PaymentGateway.TECHPROCESS) {
                            firebaseEventLog("PMNT_BILL_TP_FAIL_AT_ERP")
                        }
                    }
                } else {
                    baseActivity2.hideProgressDialog()
                    ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))
                    if (Flags.paymentGateway == PaymentGateway.PAYTM) {
                        firebaseEventLog("PMNT_BILL_PAYTM_FAIL_AT_ERP")
                    } else if (Flags.paymentGateway == PaymentGateway.TECHPROCESS) {
                        firebaseEventLog("PMNT_BILL_TP_FAIL_AT_ERP")
                    }
                }
            }

        } catch (e: Exception) {
            Logger.e(TAG, e.message)
        }

    }

    /**
     * Marks the Paytm payment record as successful. It opens the dashboard on a successful
     * response, on a parse error and on a failed request; only an explicit success of false keeps
     * the user here with an error.
     */
    private fun populatePaytmUpdatePayment(obj: JSONObject) {
        val net = NetworkCalls(mContext)
        try {
            net.getResponseWithPostJSONObjectMethod(mContext, "https://erp.institute.example/paymentprocess/updateMobilePaymentData.php", false, obj) { status, message, response ->
                baseActivity2.hideProgressDialog()
                if (status) {
                    try {
                        val json = JSONObject(response.toString())
                        ProjectUtils.showLog(TAG, "" + json)
                        if (json.optBoolean("success")) {
                            gotoDashboard()
                        } else {
                            ProjectUtils.showLong(mContext, getString(R.string.unexpected_error))
                        }
                    } catch (e: Exception) {
                        Logger.e(TAG, e.message)
                        gotoDashboard()
                    }
                } else {
                    gotoDashboard()
                    ProjectUtils.showLog(TAG, message)
                }
            }
        } catch (e: Exception) {
            Logger.e(TAG, e.message)
        }

    }

    /**
     * Clearing the task and finishing the activity stop Back from returning to this screen after
     * payment; the success toast is shown on every path that reaches here.
     */
    private fun gotoDashboard() {
        ProjectUtils.showLong(mContext, "Transaction successful!")
        val intent = Intent(mContext, DashboardActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        requireActivity().finish()
    }

    /**
     * The remaining Paytm callbacks only report errors or cancellation; none of them changes the
     * ERP payment, which stays unpaid.
     */
    override fun someUIErrorOccurred(inErrorMessage: String) {
        Toast.makeText(mContext, "UI Error " + inErrorMessage, Toast.LENGTH_LONG).show()
    }

    override fun networkNotAvailable() {
        Toast.makeText(mContext, "Network connection error: Check your internet connectivity", Toast.LENGTH_LONG).show()
    }

    override fun clientAuthenticationFailed(inErrorMessage: String) {
        Toast.makeText(mContext, "Authentication failed: Server error " + inErrorMessage, Toast.LENGTH_LONG).show()
    }

    override fun onErrorLoadingWebPage(iniErrorCode: Int, inErrorMessage: String, inFailingUrl: String) {
        Toast.makeText(mContext, "Unable to load webpage " + inErrorMessage, Toast.LENGTH_LONG).show()
    }

    /**
     * A back press and a cancel both log the same cancel event.
     */
    override fun onBackPressedCancelTransaction() {
        Toast.makeText(mContext, "Transaction cancelled", Toast.LENGTH_LONG).show()
        firebaseEventLog("PMNT_FEE_HEAD_PAYTM_CANCEL_AT_PG")
    }

    override fun onTransactionCancel(inErrorMessage: String, inResponse: Bundle) {
        Toast.makeText(mContext, "Transaction cancelled", Toast.LENGTH_LONG).show()
        firebaseEventLog("PMNT_FEE_HEAD_PAYTM_CANCEL_AT_PG")
    }

    /*
     TechProcess Payment Integration
     */
    private fun creatingCheckOutObjects(techProcess_dto: TechProcess_Dto) {
        // Builds the TechProcess Checkout from the DTO, using ORDER_ID as both transaction
        // identifier and reference and one cart item carrying the product id and the full amount.
        val checkOut = Checkout()
        checkOut.setMerchantIdentifier(techProcess_dto.getMerchantIdentifier())
        checkOut.setTransactionIdentifier(techProcess_dto.getOrderId())
        checkOut.setTransactionReference(techProcess_dto.getOrderId())
        checkOut.setTransactionType(techProcess_dto.getTransactionType())
        checkOut.setTransactionSubType(techProcess_dto.getTransactionSubType())
        checkOut.setTransactionCurrency(techProcess_dto.getCurrencyType())

        // The tax and fee arguments are "0.0", so the cart item's amount equals the transaction
        // amount set below.
        checkOut.addCartItem(techProcess_dto.getProductId(), techProcess_dto.getAmount(), "0.0", "0.0", "", "", "", "https://www.vendor.example/")
        checkOut.setTransactionAmount(techProcess_dto.getAmount())
        checkOut.setTransactionDateTime(ProjectUtils.getCurrentDate())

        checkOut.setConsumerIdentifier(techProcess_dto.getConsumerId())
        checkOut.setConsumerEmailID(techProcess_dto.getConsumerEmailid())
        // The mobile number and account number are sent as empty strings, even though the DTO
        // carries the mobile number.
        checkOut.setConsumerMobileNumber("")
        checkOut.setConsumerAccountNo("")
        callingPaymentActivity(checkOut, techProcess_dto)
    }

    /**
     * Opens the payment-modes screen with the checkout, public key, payment type and default
     * settings; the result returns to onActivityResult under the same request code.
     */
    private fun callingPaymentActivity(checkout: Checkout, techProcess_dto: TechProcess_Dto) {
        val settings = PaymentModesActivity.Settings()

        val intent: Intent = PaymentModesActivity.Factory.getAuthorizationIntent(activity, true)
        intent.putExtra("checkoutData", checkout as Serializable)
        intent.putExtra("paynimo.payment.publicKey", techProcess_dto.getPublicKey())
        intent.putExtra("paynimo.payment.requestedPaymentMode", techProcess_dto.getPaymentType())
        intent.putExtra("settingData", settings as Parcelable)
        // Request code of the TechProcess payment screen
        startActivityForResult(intent, 7281)
    }

    /**
     * Handles the TechProcess result. Success ("0300" on a non-PREAUTH result) continues to the
     * shared Paid update, an error result (-2) or a failed status shows a failure message, and
     * cancellation shows the abort message.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 7281) {
            when (resultCode) {
                Activity.RESULT_OK -> if (data != null) {
                    try {
                        // A missing or wrong-typed checkout extra throws inside the try, and the
                        // exception is only logged.
                        val finalCheckout = data.getSerializableExtra("checkoutData")
                        val responsePayload = finalCheckout as Checkout

                        ProjectUtils.showLog(TAG, responsePayload.getMerchantResponsePayload().toString())
                        val responseTransactionType: String? = responsePayload.getMerchantRequestPayload().getTransaction().getType()
                        val responseTransactionSubType: String? = responsePayload.getMerchantRequestPayload().getTransaction().getSubType()
                        // The PREAUTH with RESERVE case is detected only when both type and
                        // subtype are non-null and match, ignoring case.
                        if (responseTransactionType != null && responseTransactionType.equals("PREAUTH", ignoreCase = true) && responseTransactionSubType != null && responseTransactionSubType.equals("RESERVE", ignoreCase = true)) {
                            // In this branch, status "0200" only logs whether the instruction
                            // started; no payment update follows.
                            if (responsePayload.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getStatusCode().equals("0200", ignoreCase = true)) {
                                val instructionStatusCode: String? = responsePayload.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getInstruction().getStatusCode()
                                if (instructionStatusCode.equals("", ignoreCase = true)) {
                                    Log.v("TRANSACTION SI STATUS=>", "SI Transaction Not Initiated")
                                }
                            } else {
                                Log.v("TRANSACTION STATUS=>", "FAILURE")
                                ProjectUtils.showLong(mContext, "Transaction Status - Failure")
                            }
                        } else {
                            // For all other transaction types, only status code "0300" records the
                            // payment, using the gateway's transaction identifier as the txnid.
                            if (responsePayload.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getStatusCode().equals("0300", ignoreCase = true)) {
                                val transaction_id: String? = responsePayload.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getIdentifier()
                                firebaseEventLog("PMNT_FEE_HEAD_TP_SUCCESS_AT_PG")
                                populateTransactionIdUpdate(transaction_id)
                            } else {
                                firebaseEventLog("PMNT_FEE_HEAD_TP_FAIL_AT_PG")
                                ProjectUtils.showLong(mContext, "Transaction Status - Failure")
                            }
                        }
                    } catch (e: Exception) {
                        Logger.e(TAG, e.message)
                    }
                }
                // Payment error reported by the payment screen
                -2 -> {
                    firebaseEventLog("PMNT_FEE_HEAD_TP_FAIL_AT_PG")
                    // The failure message is shown only when both error extras are present;
                    // otherwise only the analytics event is logged.
                    if (data!!.hasExtra("error_code") && data.hasExtra("error_description")) {
                        val error_msg = data.getStringExtra("error_description")
                        ProjectUtils.showLong(mContext, "Your transaction failed! $error_msg")
                    }
                }
                // A cancelled result logs the cancel event and shows a toast; the created online
                // payment is left as it is.
                Activity.RESULT_CANCELED -> {
                    firebaseEventLog("PMNT_FEE_HEAD_TP_CANCEL_AT_PG")
                    ProjectUtils.showLong(mContext, "Transaction Aborted by User")
                }
            }
        }
    }

    /**
     * Every analytics event carries the student id as "StudentId", so events can be grouped per
     * student.
     */
    private fun firebaseEventLog(key: String) {
        val params = Bundle()
        params.putInt("StudentId", sharedPrefrenceManager.userIDFromKey)
        firebaseAnalytics.logEvent(key, params)
    }

    /**
     * Analytics are logged for PAYTM and TECHPROCESS only; DOKU payments log nothing here or in
     * allNotSelected.
     */
    private fun allSelected() {
        if (Flags.paymentGateway == PaymentGateway.PAYTM)
            firebaseEventLog("PMNT_FEE_HEAD_PAYTM_ALL_SELECTED")
        else if (Flags.paymentGateway == PaymentGateway.TECHPROCESS)
            firebaseEventLog("PMNT_FEE_HEAD_TP_ALL_SELECTED")
    }

    private fun allNotSelected() {
        if (Flags.paymentGateway == PaymentGateway.PAYTM)
            firebaseEventLog("PMNT_FEE_HEAD_PAYTM_ALL_NOT_SELECTED")
        else if (Flags.paymentGateway == PaymentGateway.TECHPROCESS)
            firebaseEventLog("PMNT_FEE_HEAD_TP_ALL_NOT_SELECTED")
    }

}
