/*
 * Shows a student's pending bills, lets them pick bills and optional part amounts, and pays the
 * selected total through the gateway chosen by Flags.paymentGateway (Paytm, TechProcess or Doku).
 * Loading runs from onViewCreated through populateBillContents to setAdapter, which computes dues,
 * wires the pay bar and list, and prefetches Paytm settings. Pay Now opens a terms dialog;
 * agreeing runs callAPIWithPermission, which creates a server payment record whose id becomes
 * paymentID and then starts the gateway-specific chain. Every successful gateway result ends in
 * populateTransactionIdUpdate, then populateTransationUpdate, then the dashboard. The fields
 * totalPayableAmount, selectedFeeList and paymentID are shared by all these steps, so the amount
 * and order id a gateway sees are whatever those fields hold when its request is built.
 */
package com.oblaro.academiaanantu.Modules.Fees.Fragments

import android.app.Activity
import android.app.Dialog
import android.content.Context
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
import com.oblaro.academiaanantu.Modules.Fees.Adapters.BillAdapter
import com.oblaro.academiaanantu.Modules.Fees.Models.TechProcess_Dto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.SqliteDB.DbHelper
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.DokuAppUtils
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.FeesListBinding
import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Besides showing bills, the fragment is itself the Paytm transaction callback, so the Paytm SDK
 * reports results straight to the overrides near the end of the class.
 */
class BillsFragment : Fragment(), PaytmPaymentTransactionCallback {
    /**
     * Set in onCreateView and dereferenced with !! throughout, so every view update assumes the
     * fragment's view exists.
     */
    var binding: FeesListBinding? = null
    /**
     * The host activity, assigned in onViewCreated before Initialize; every manager, network call
     * and dialog in this class receives it.
     */
    var mContext: Context? = null
    /**
     * A BaseActivity built directly in Initialize; here it is only used for showProgressDialog and
     * hideProgressDialog around the network chain.
     */
    var baseActivity2: BaseActivity? = null
    var dbHelper: DbHelper? = null
    var feeManager: FeeManager? = null
    /**
     * Every bill returned by the last successful fetch; null until the first response, replaced by
     * a fresh list on each success.
     */
    private var dueFeeList: ArrayList<JSONObject>? = null
    var billAdapter: BillAdapter? = null
    var linearLayoutManager: LinearLayoutManager? = null
    var position = 0
    /**
     * Positions in dueFeeList that BillAdapter draws as checked; it holds every position,
     * including bills that checkCurrencyId rejects.
     */
    var indicesOfDueInvoicesSelectedForPayments: MutableList<Int>? = null
    /**
     * Sum of the balance amounts of all due bills; only used to derive allDuesCleared.
     */
    private var totalFeeAmount = 0.0
    var currencySymbol = ""
    var status = ""
    /**
     * True when totalFeeAmount is zero or less, in which case the pay bar and the select-all row
     * stay hidden.
     */
    private var allDuesCleared = false
    /**
     * The amount charged: the sum of partAmount, or balanceAmount when there is no part amount,
     * over the selected bills. It becomes receiptAmount in the payment record and, through
     * getTXN_AMOUNT, the amount sent to every gateway.
     */
    private var totalPayableAmount = 0.0
    var directSDK: DirectSDK? = null
    /**
     * Last parsed Doku SDK success payload.
     */
    var jsonResponse: JSONObject? = null
    /**
     * DOKU_MERCHANT_CODE and DOKU_SHARED_KEY are filled from the dropDown configuration in
     * populateDokuConfiguration and later sent in the Doku server request.
     */
    var DOKU_MERCHANT_CODE = ""
    var DOKU_SHARED_KEY = ""
    /**
     * Id of the online payment record returned by createAtBillLevel. It is 0 until a record is
     * created and feeds the order id, the callback URL and the status updates, so those must be
     * built only after it is stored.
     */
    private var paymentID: Int = 0
    private val TAG: String = "BillsFragment"

    //PayTMpay
    private var mid = ""
    /**
     * The Paytm settings here are filled by populatePaymentGatewayDetails; they stay empty strings
     * if that request fails or its reply has no "environment" key.
     */
    private var channelID = ""
    private var website = ""
    private var industryType = ""
    private var callbackURL = ""
    /**
     * Checksum returned by the server for the current Paytm order; set in populatePaytmChecksum
     * right before initiatePayTMTransaction reads it.
     */
    private var CHECKSUMHASH: String? = null
    /**
     * "LIVE" or "STAGING", sent both when fetching Paytm settings and when requesting the
     * checksum.
     */
    var env: String = ""
    /**
     * Transaction id reported by Paytm or Doku, sent to the server after payment.
     */
    private var TXNID: String? = null
    /**
     * Bills chosen for payment. They are the same JSONObject instances held in dueFeeList, so a
     * partAmount written into one is seen through both lists.
     */
    var selectedFeeList: ArrayList<JSONObject>? = null
    /**
     * Bills that pass checkCurrencyId; updateGrandTotal compares its size with selectedFeeList to
     * decide whether the select-all box shows checked.
     */
    private var inrFeeList: ArrayList<JSONObject>? = null
    var translationManager: TranslationManager? = null

    //Sharedpreference manager
    var sharedPrefrenceManager: SharedPrefrenceManager? = null

    //Firebase Analytics
    var firebaseAnalytics: FirebaseAnalytics? = null

    /**
     * Inflates through the fragment's own layoutInflater and keeps the binding for all later view
     * work.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FeesListBinding.inflate(layoutInflater)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be assigned before Initialize, because every helper built there takes this context.
        mContext = activity

        Initialize()

        // The first load passes true so NetworkCalls shows its loading indicator; swipe refreshes
        // pass false because the swipe spinner already shows progress.
        populateBillContents(true)
    }

    /**
     * Builds the helpers, configures the list and puts the screen in its empty starting state;
     * callEvents later reveals the pay bar and select-all row once bills with a balance arrive.
     */
    private fun Initialize() {

        baseActivity2 = BaseActivity()
        dbHelper = DbHelper(mContext)
        feeManager = FeeManager(mContext)
        translationManager = TranslationManager(mContext)
        sharedPrefrenceManager = SharedPrefrenceManager(mContext)

        //Firebase Analytics
        firebaseAnalytics = FirebaseAnalytics.getInstance(mContext!!)

        linearLayoutManager = LinearLayoutManager(mContext)
        binding!!.recyclerView.layoutManager = linearLayoutManager
        binding!!.recyclerView.itemAnimator = DefaultItemAnimator()
        binding!!.recyclerView.isNestedScrollingEnabled = false

        // Starting state: payable total shows 0 while the select-all row and the bottom pay bar
        // stay hidden until bills load.
        binding!!.tvForPayableAmount.text = "0"
        binding!!.linearLayoutCheckbox.visibility = View.GONE
        binding!!.rlBottom.visibility = View.GONE

        // Label and button texts come from TranslationManager rather than string resources.
        binding!!.tvAmountToPay.text = translationManager!!.AMOUNTTOPAY_KEY
        binding!!.btnPayNow.text = translationManager!!.PAYNOW_KEY

        // Changing Colors
        val colorPrimary: Int = ContextCompat.getColor(mContext!!, R.color.colorPrimary)
        // Pulling to refresh logs an analytics event and reloads the bills without the loading
        // dialog; the spinner is stopped in the response callback.
        binding!!.swipeContainer.setColorSchemeColors(colorPrimary)
        binding!!.swipeContainer.setOnRefreshListener {
            firebaseEventLog("REFRESH")
            populateBillContents(false)
        }
    }

    /**
     * Requests the student's pending bills and always ends in setAdapter, on success, parse error
     * or failure, so the screen settles into either the list or the empty state.
     */
    private fun populateBillContents(isLoading: Boolean) {
        val networkCalls = NetworkCalls(mContext)
        val params = HashMap<String, String>()
        // The student id comes from NetworkCalls; the other parameters fix the query to receivable
        // bills for a student requested from mobile, with the same paging values used by the other
        // list requests here.
        params["id"] = networkCalls.studentId.toString()
        params["billedUserType"] = "STUDENT"
        params["raiseBillCategory"] = "BILL_RECEIVABLE"
        params["isRequestFromMobile"] = "true"
        params["page"] = "1"
        params["start"] = "0"
        params["limit"] = "-1"

        networkCalls.getResponseWithGetMethod(
            mContext,
            "https://erp.example/rest/billFeePlanRuleStage/findPendindBillDetailsForOnlinePayment",
            isLoading,
            params,
            { isSuccess, responseMessage, response ->
                binding!!.swipeContainer.isRefreshing = false
                // On failure dueFeeList is left as it was, so setAdapter redraws the previous
                // bills, or the empty state if none were ever loaded.
                if (isSuccess) {
                    // A new list each time keeps a refresh from appending bills to the previous
                    // ones.
                    dueFeeList = ArrayList()
                    val jsonObject: JSONObject
                    val responseArray: JSONArray
                    try {
                        jsonObject = JSONObject(response.toString())
                        // Rows are read from "whatever" when present, otherwise from "rows"; if
                        // neither exists getJSONArray throws, the catch below runs, and setAdapter
                        // shows the empty state because the new list is still empty.
                        responseArray = if (jsonObject.has("whatever")) {
                            jsonObject.getJSONArray("whatever")
                        } else {
                            jsonObject.getJSONArray("rows")
                        }
                        if (responseArray.length() > 0) {
                            for (i in 0 until responseArray.length()) {
                                val responseObj = responseArray.getJSONObject(i)
                                dueFeeList!!.add(responseObj)
                            }
                        }
                        // setAdapter runs on every path so the list always reflects the latest
                        // state.
                        setAdapter()

                    } catch (e: Exception) {
                        Logger.e(TAG, e.message)
                        setAdapter()
                    }
                } else {
                    setAdapter()
                    ProjectUtils.showLog(TAG, responseMessage)
                }
            })
    }

    /**
     * Chooses between the empty state and the list. For a non-empty list it resets the selection
     * lists, computes whether dues are cleared, wires the pay bar and list, builds inrFeeList and
     * then fetches Paytm settings.
     */
    private fun setAdapter() {
        if (dueFeeList == null || dueFeeList!!.size == 0) {
            // The empty branch returns early, so no selection state, events or gateway settings
            // are set up when there are no bills.
            baseActivity2!!.hideProgressDialog()
            binding!!.rlFeeGroup.visibility = View.GONE
            binding!!.superStateView.visibility = View.VISIBLE
            binding!!.superStateView.setTitleText("No Bill Found!")
            return
        } else {
            binding!!.rlFeeGroup.visibility = View.VISIBLE
            binding!!.superStateView.visibility = View.GONE
        }
        // The lists are created before callEvents, because updateGrandTotal dereferences
        // selectedFeeList and inrFeeList with !!; setDueInvoicesInAdapter creates the first two
        // again.
        indicesOfDueInvoicesSelectedForPayments = ArrayList()
        selectedFeeList = ArrayList()
        inrFeeList = ArrayList()
        populateAllDuesCleared()
        callEvents()

        // Example: with three bills of which two are in the configured payment currency,
        // inrFeeList ends up holding those two.
        for (i in 0 until dueFeeList!!.size) {
            if (checkCurrencyId(i, dueFeeList!!)) {
                val jsonObject = dueFeeList!![i]
                inrFeeList!!.add(jsonObject)
            }
        }
        // Runs after every successful render, including refreshes, so the Paytm settings are
        // re-fetched each time.
        populatePaymentGatewayDetails()
    }

    /**
     * Here we check the fee details and check that a student should be allowed to pay or not.
     */
    private fun populateAllDuesCleared() {
        // Reset first so repeated loads do not accumulate. Example: balances 500, 0 and 250 give
        // 750 and allDuesCleared false; balances that are all 0 give 0 and allDuesCleared true.
        totalFeeAmount = 0.0
        for (i in dueFeeList!!.indices) {
            totalFeeAmount += feeManager!!.getBalanceAmount(dueFeeList!![i])
        }
        allDuesCleared = totalFeeAmount <= 0.0
    }

    /**
     * Shows or hides the pay bar by allDuesCleared, preselects every bill through
     * setDueInvoicesInAdapter, sets up the select-all box according to AcademiaApp.SELECT_ALL and
     * wires the Pay Now button.
     */
    private fun callEvents() {
        // If all dues are cleared then payment button and checkbox is hidden if dues are not cleared, the vice versa happens
        if (!allDuesCleared) {
            binding?.rlBottom?.visibility = View.VISIBLE
            binding!!.linearLayoutCheckbox.visibility = View.VISIBLE
            binding!!.cbForSelectAll.isChecked = false
        } else {
            binding?.rlBottom?.visibility = View.GONE
            binding?.linearLayoutCheckbox!!.visibility = View.GONE
        }
        // The total is zeroed and the button disabled first; setDueInvoicesInAdapter then
        // recomputes the total over the preselected bills and enables the button if it is above
        // zero.
        totalPayableAmount = 0.0
        binding!!.tvForPayableAmount.text = ProjectUtils.getAmountWithComma(totalPayableAmount)
        btnPayClick(totalPayableAmount > 0)
        binding!!.cbForSelectAll.isChecked = true
        // Passing true marks every position as selected and sums the bills whose currency is
        // permitted.
        setDueInvoicesInAdapter(dueFeeList!!, true)


        // With SELECT_ALL off the box is locked, and setDueInvoicesInAdapter attaches no row click
        // listener, so the preselection cannot be changed.
        if (!AcademiaApp.SELECT_ALL) {
            binding!!.cbForSelectAll.isClickable = false
            binding!!.cbForSelectAll.isEnabled = false
        } else {
            binding!!.cbForSelectAll.isClickable = true
            binding!!.cbForSelectAll.isEnabled = true
            // Tapping the box rebuilds the adapter with everything or nothing selected; part
            // amounts already written into the bill objects stay in them.
            binding!!.cbForSelectAll.setOnClickListener { v ->
                setDueInvoicesInAdapter(
                    dueFeeList!!,
                    (v as CheckBox).isChecked
                )
            }
        }

        // Pay button
        binding!!.btnPayNow.setOnClickListener {
            // Even when the button is enabled, a zero total only shows a toast and no dialog
            // opens.
            if (totalPayableAmount > 0.0) {
                ProjectUtils.preventTwoClick(binding!!.btnPayNow)
                displayTAndCPopUp()
            } else {
                ProjectUtils.showLong(
                    mContext,
                    getString(R.string.please_select_at_least_one_invoice)
                )
            }

        }
    }

    /**
     * We identify the payment environment here either it should be STAGING or PRODUCTION
     * and then fetch the payment gateway details for that environment.
     */
    private fun populatePaymentGatewayDetails() {
        // The same flag also chooses the Paytm production or staging service in
        // initiatePayTMTransaction, so the fetched settings and the service used stay on the same
        // side.
        env = if (Flags.ENABLE_PAYTM_PRODUCTION) "LIVE" else "STAGING"

        val networkCalls = NetworkCalls(mContext)
        val params = HashMap<String, String>()
        params["type"] = env
        // Settings are requested for the student's academy location and only for active entries.
        params["academyLocationIds"] = networkCalls.academyLocationId.toString()
        params["isActive"] = "true"
        networkCalls.getResponseWithGetMethod(mContext,
            "https://erp.example/rest/paymentGatewayMobileApplication/findByEnvironmentAndAcedemyLocationId",
            false,
            params,
            { isSuccess, responseMessage, response ->
                if (isSuccess) {
                    try {
                        val jsonObject = JSONObject(response.toString())
                        // Fields are copied only when the reply has "environment"; otherwise the
                        // previous values stay, which are empty strings on the first load.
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
                    ProjectUtils.showLog(TAG, responseMessage)
                }
            })

    }

    /**
     * Enables or disables the pay button.
     * @param isEnable boolean
     */
    private fun btnPayClick(isEnable: Boolean) {
        // Swaps background, text colour and enabled state together, so the button's look always
        // matches whether it can be pressed.
        if (isEnable) {
            binding!!.btnPayNow.background =
                ContextCompat.getDrawable(mContext!!, R.drawable.rounded_corner_pay_button_active)
            binding!!.btnPayNow.setTextColor(ContextCompat.getColor(mContext!!, R.color.colorWhite))
            binding!!.btnPayNow.isEnabled = true
        } else {
            binding!!.btnPayNow.background =
                ContextCompat.getDrawable(
                    mContext!!,
                    R.drawable.rounded_corner_pay_button_inactive
                )
            binding!!.btnPayNow.setTextColor(ContextCompat.getColor(mContext!!, R.color.colorBlack))
            binding!!.btnPayNow.isEnabled = false
        }
    }


    /**
     * A pop-up that displays terms and condition.
     * On clicking cancel, it will close the pop-up
     */
    private fun displayTAndCPopUp() {
        // The dialog is shown first and its message TextView is looked up afterwards, because an
        // AlertDialog only creates its content views when it is shown.
        val textView: TextView? = AlertDialog.Builder(
            ContextThemeWrapper(
                mContext,
                R.style.AlertDialogForPayTMTermsAndConditions
            )
        )
            .setTitle(R.string.payTM_terms_and_conditions_title)
            .setMessage(resources.getString(R.string.payTM_terms_and_conditions_contents))
            .setPositiveButton("Agree") { dialogInterface, i ->
                callAPIWithPermission()

                // Analytics are logged only for Paytm and TechProcess; with Doku no terms events
                // are recorded.
                if (Flags.paymentGateway == PaymentGateway.PAYTM) {
                    firebaseEventLog("PMNT_BILL_PAYTM_ACCEPT_TERMS")
                    firebaseEventLog("PMNT_BILL_PAYTM_PAY_NOW")
                } else if (Flags.paymentGateway == PaymentGateway.TECHPROCESS) {
                    firebaseEventLog("PMNT_BILL_TP_ACCEPT_TERMS")
                    firebaseEventLog("PMNT_BILL_TP_PAY_NOW")
                }

                // Records whether select-all was checked at the moment the user agreed.
                if (binding!!.cbForSelectAll.isChecked) {
                    allSelected()
                } else {
                    allNotSelected()
                }

            }
            .setNegativeButton(
                "Cancel"
            ) { dialogInterface, i ->

                if (Flags.paymentGateway == PaymentGateway.PAYTM) {
                    firebaseEventLog("PMNT_BILL_PAYTM_DECLINE_TERMS")
                } else if (Flags.paymentGateway == PaymentGateway.TECHPROCESS) {
                    firebaseEventLog("PMNT_BILL_TP_DECLINE_TERMS")
                }

            }
            .show()
            .findViewById(android.R.id.message)

        // The message text is reduced; API 26 and newer (above N_MR1) get inter-word
        // justification, API 17 to 25 get start alignment.
        textView!!.textSize = 12f
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            textView.justificationMode = Layout.JUSTIFICATION_MODE_INTER_WORD
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            textView.textAlignment = View.TEXT_ALIGNMENT_TEXT_START
        }
    }

    /**
     * Creates the online payment record for the selected bills and then starts the configured gateway.
     */
    private fun callAPIWithPermission() {
        // The selected bills are turned into their list string and parsed back into a JSONArray
        // below; the string of a list of JSONObjects has the form [{...}, {...}], which JSONArray
        // accepts.
        val selectedFees = selectedFeeList.toString()
        val payableAmount = totalPayableAmount.toString()
        val networkCalls = NetworkCalls(mContext)
        try {
            val requestObject = JSONObject()
            // receiptAmount is the same total the gateways receive through getTXN_AMOUNT.
            requestObject.put("receiptAmount", payableAmount.toDouble())
            val selectedArray = JSONArray(selectedFees)
            val onlinePayments = JSONArray()
            val params = Bundle()
            params.putInt("StudentId", sharedPrefrenceManager!!.userIDFromKey)
            // For each bill with a partAmount, adjustedAmount is that part and balanceAmount is
            // remainBalance; otherwise the whole balance is adjusted and 0 remains. Example:
            // balance 1000 with part 400 gives adjusted 400 and balance 600; without a part it
            // gives adjusted 1000 and balance 0.
            for (i in 0 until selectedArray.length()) {
                val feeObject = selectedArray.optJSONObject(i)
                val paymentObject = JSONObject()
                paymentObject.put("billId", feeObject.optInt("billId"))
                if (feeObject.has("partAmount")) {
                    if (Flags.paymentGateway == PaymentGateway.PAYTM) {
                        // One partial-payment event is logged per partial bill; any gateway other
                        // than Paytm logs the TP event.
                        firebaseAnalytics!!.logEvent("PMNT_BILL_PAYTM_PARTIAL", params)
                    } else {
                        firebaseAnalytics!!.logEvent("PMNT_BILL_TP_PARTIAL", params)
                    }
                    paymentObject.put("adjustedAmount", feeObject.optDouble("partAmount"))
                    paymentObject.put("balanceAmount", feeObject.optDouble("remainBalance"))
                } else {
                    paymentObject.put("adjustedAmount", feeObject.optDouble("balanceAmount"))
                    paymentObject.put("balanceAmount", 0)
                }
                // billFeePlanRuleStageId is sent as an empty string for every bill.
                paymentObject.put("billFeePlanRuleStageId", "")
                onlinePayments.put(paymentObject)
            }
            requestObject.put("onlinePayments", onlinePayments)
            // The progress dialog opened here is closed by whichever step ends the chain, whether
            // it succeeds or fails.
            baseActivity2!!.showProgressDialog(mContext)
            networkCalls.getResponseWithPostJSONObjectMethod(
                mContext,
                "https://erp.example/rest/onlinePaymentMaster/createAtBillLevel",
                false,
                requestObject,
                { isSuccess, responseMessage, response ->
                    if (isSuccess) {
                        try {
                            val resObj = JSONObject(response.toString())
                            if (resObj.has("response")) {
                                // paymentID must be stored before the gateway step, because
                                // getORDER_ID, getCALLBACK_URL and the later status updates all
                                // read it.
                                paymentID = resObj.optInt("response")
                                if (Flags.paymentGateway == PaymentGateway.PAYTM) {
                                    populatePaytmChecksum(
                                        getMID(),
                                        getORDER_ID(),
                                        getCUST_ID(),
                                        getINDUSTRY_TYPE_ID(),
                                        getCHANNEL_ID(),
                                        getTXN_AMOUNT(),
                                        getWEBSITE(),
                                        getCALLBACK_URL(),
                                        env
                                    )
                                } else if (Flags.paymentGateway == PaymentGateway.TECHPROCESS) {
                                    populateTechProcessConfiguration()
                                } else if (Flags.paymentGateway == PaymentGateway.DOKU) {
                                    populateDokuConfiguration()
                                }
                            } else {
                                baseActivity2!!.hideProgressDialog()
                                ProjectUtils.showLong(
                                    mContext,
                                    getString(R.string.unexpected_error)
                                )
                            }
                        } catch (e: Exception) {
                            Logger.e(TAG, e.message)
                            baseActivity2!!.hideProgressDialog()
                            ProjectUtils.showLong(
                                mContext,
                                getString(R.string.something_went_wrong)
                            )
                        }
                    } else {
                        baseActivity2!!.hideProgressDialog()
                        ProjectUtils.showLog(TAG, "" + responseMessage)
                    }
                })
        } catch (e: JSONException) {
            Logger.e(TAG, e.message)
        }
    }

    /**
     * Asks the server for a checksum over the Paytm order fields plus location, environment and
     * active flag. On success it stores CHECKSUMHASH, starts the Paytm transaction and then posts
     * the order's mobile payment data through addPaytmPayment.
     */
    private fun populatePaytmChecksum(
        mid: String,
        orderId: String,
        custId: String,
        industryTypeId: String,
        channelId: String,
        txnAmount: String,
        website: String,
        callbackUrl: String,
        env: String
    ) {
        val networkCalls = NetworkCalls(mContext)
        val params = HashMap<String, String>()
        params["MID"] = mid
        params["ORDER_ID"] = orderId
        params["CUST_ID"] = custId
        params["INDUSTRY_TYPE_ID"] = industryTypeId
        params["CHANNEL_ID"] = channelId
        params["TXN_AMOUNT"] = txnAmount
        params["WEBSITE"] = website
        params["CALLBACK_URL"] = callbackUrl
        params["academyLocationIds"] = networkCalls.academyLocationId.toString()
        params["env"] = env
        params["isActive"] = "true"
        networkCalls.getResponseWithGetMethod(mContext,
            "https://erp.example/Paytm_App/generateChecksum.php",
            false,
            params,
            { isSuccess, responseMessage, response ->
                baseActivity2!!.hideProgressDialog()
                if (isSuccess) {
                    try {
                        val jsonObject = JSONObject(response.toString())
                        if (jsonObject.has("CHECKSUMHASH")) {
                            CHECKSUMHASH = jsonObject.optString("CHECKSUMHASH")
                            // The Paytm screen is started first; the payment data is then posted
                            // without waiting for the Paytm result.
                            initiatePayTMTransaction()
                            try {
                                // The record ties the order id to paymentID and carries the amount
                                // and the student's name, email, phone, id and code from shared
                                // preferences; applicantId is always empty.
                                val obj = JSONObject()
                                obj.put("orderId", getORDER_ID())
                                obj.put("onlinePaymentId", "" + paymentID)
                                obj.put(
                                    "academyLocationIds",
                                    "" + sharedPrefrenceManager!!.academyLocationIDFromKey
                                )
                                obj.put("amount", getTXN_AMOUNT())
                                obj.put(
                                    "name",
                                    sharedPrefrenceManager!!.userFirstNameFromKey + " " + sharedPrefrenceManager!!.userLastNameFromKey
                                )
                                obj.put("email", sharedPrefrenceManager!!.userEmailFromKey)
                                obj.put("phoneNo", sharedPrefrenceManager!!.contact1FromKey)
                                obj.put("applicantId", "")
                                obj.put("studentId", "" + sharedPrefrenceManager!!.userIDFromKey)
                                obj.put("code", sharedPrefrenceManager!!.userCodeFromKey)
                                addPaytmPayment(obj)
                            } catch (e: JSONException) {
                                Logger.e(TAG, e.message)
                                ProjectUtils.showLong(
                                    mContext,
                                    getString(R.string.something_went_wrong)
                                )
                            }
                        } else {
                            ProjectUtils.showLong(mContext, getString(R.string.unexpected_error))
                        }
                    } catch (e: Exception) {
                        Logger.e(TAG, e.message)
                        ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))
                    }
                } else {
                    ProjectUtils.showLog(TAG, responseMessage)
                }
            })
    }

    /**
     * Posts the Paytm order data to the server. Whatever the reply, the screen does not change;
     * parse errors and failures only go to the log.
     */
    private fun addPaytmPayment(obj: JSONObject) {
        val networkCalls = NetworkCalls(mContext)
        try {
            networkCalls.getResponseWithPostJSONObjectMethod(mContext,
                "https://erp.example/paymentprocess/addMobilePaymentData.php",
                false,
                obj,
                { isSuccess, responseMessage, response ->
                    if (isSuccess) {
                        try {
                            JSONObject(response.toString()).optBoolean("success")
                        } catch (e: Exception) {
                            Logger.e(TAG, e.message)
                        }
                    } else {
                        ProjectUtils.showLog(TAG, responseMessage)
                    }
                })
        } catch (e: Exception) {
            Logger.e(TAG, e.message)
            ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))
        }
    }

    /*
    * Builds the bill adapter and its item click handling
    * */
    private fun setDueInvoicesInAdapter(dueFeeList: List<JSONObject>, selectAll: Boolean) {
        // Selection state and the total are rebuilt from scratch on every call, so earlier choices
        // are discarded.
        indicesOfDueInvoicesSelectedForPayments = ArrayList()

        selectedFeeList = ArrayList()
        totalPayableAmount = 0.0
        if (selectAll) {

            // Every position is marked selected, but only bills that pass checkCurrencyId count
            // toward the total and selectedFeeList. Example: A with balance 500, B with balance
            // 300 and partAmount 100, C in another currency with 200 give positions 0, 1 and 2,
            // total 600, and selectedFeeList holding A and B.
            for (i in dueFeeList.indices) {
                indicesOfDueInvoicesSelectedForPayments!!.add(i)
                if (checkCurrencyId(i, dueFeeList)) {
                    val feesObject = dueFeeList[i]
                    val totalDueAmount = if (feesObject.has("partAmount")) {
                        feesObject.optDouble("partAmount")
                    } else {
                        feesObject.optDouble("balanceAmount")
                    }
                    totalPayableAmount += totalDueAmount
                    selectedFeeList!!.add(feesObject)
                }
            }

            // If no bill passed the currency check, the select-all box is unchecked.
            if (selectedFeeList!!.size == 0) {
                binding!!.cbForSelectAll.isChecked = false
            }
            btnPayClick(totalPayableAmount > 0)
            // The adapter receives the full bill list and the selected positions, and the same
            // positions list is assigned to indicesOfSelectedItems on the next line.
            billAdapter = BillAdapter(
                mContext,
                dueFeeList,
                indicesOfDueInvoicesSelectedForPayments
            )
            billAdapter!!.indicesOfSelectedItems = indicesOfDueInvoicesSelectedForPayments
            if (AcademiaApp.SELECT_ALL)
            // In this listener a row tap goes straight to showEditOption2, which for an editable
            // status opens the part-amount dialog; the total is then recomputed over the whole
            // dueFeeList.
            billAdapter!!.setOnItemClickListener(object : OnItemClickListener2 {
                override fun onItemClick(view: View?, pos: Int, isEdit: Boolean) {
                    status = feeManager!!.getFeesStatus(dueFeeList[pos])
                    currencySymbol = getCurrencySymbol(pos, dueFeeList)
                    val newJSOn = dueFeeList[pos]
                    showEditOption2(view!!,currencySymbol,status,true,newJSOn,object : NewJSon{
                        override fun getNewJSON(jsonObject: JSONObject) {
                            billAdapter!!.notifyItemChanged(pos)
                            updateGrandTotal(dueFeeList)
                        }

                    })

                }
            })
        } else {
            // With nothing selected the total stays 0 and the button is disabled.
            btnPayClick(false)
            billAdapter = BillAdapter(mContext, dueFeeList, indicesOfDueInvoicesSelectedForPayments)
        }
        // Shows the total computed above, or 0 when nothing was selected.
        binding!!.tvForPayableAmount.text = ProjectUtils.getAmountWithComma(totalPayableAmount)
        binding!!.recyclerView.adapter = billAdapter
        if (AcademiaApp.SELECT_ALL)
        // Handles row taps: bills in a non-permitted currency show a toast, edit taps open the
        // part-amount dialog, and other taps toggle the bill in or out of the selection.
        billAdapter!!.setOnItemClickListener(object : OnItemClickListener2 {
            override fun onItemClick(view: View?, pos: Int, isEdit: Boolean) {
                status = feeManager!!.getFeesStatus(dueFeeList[pos])
                currencySymbol = getCurrencySymbol(pos, dueFeeList)
                if (checkCurrencyId(pos, dueFeeList)) {
                    // An edit tap opens the dialog through showEditOption2 and recomputes the
                    // total over selectedFeeList only.
                    if (isEdit) {
                        val newJSOn = dueFeeList[pos]
                        showEditOption2(view!!,currencySymbol,status,true,newJSOn,object : NewJSon{
                            override fun getNewJSON(jsonObject: JSONObject) {
                                billAdapter!!.notifyItemChanged(pos)
                                updateGrandTotal(selectedFeeList!!)
                            }

                        })
                    } else {
                        // The list is a MutableList<Int>, so remove(pos) removes the value pos
                        // rather than the entry at index pos; the value is what identifies the row
                        // here.
                        if (indicesOfDueInvoicesSelectedForPayments!!.contains(
                                pos
                            )
                        ) {
                            indicesOfDueInvoicesSelectedForPayments!!.remove(pos)
                            view!!.findViewById<ImageView>(R.id.ivCheckBox)
                                .setImageResource(R.drawable.ic_unchecked_rounded)

                            var newJSOn = dueFeeList[pos]
                            // With isShow false, showEditOption hides the part-amount views and
                            // calls back at once. The callback strips partAmount and
                            // remainBalance, saves the bill through feeManager, drops it from
                            // selectedFeeList and re-totals. The callback receives the same
                            // instance held in the list, and JSONObject compares by identity, so
                            // remove finds it.
                            showEditOption(view,currencySymbol,status,false,newJSOn,object : NewJSon{
                                override fun getNewJSON(jsonObject: JSONObject) {
                                    newJSOn = jsonObject
                                    if (newJSOn.has("remainBalance")){
                                        newJSOn.remove("remainBalance")
                                    }
                                    if (newJSOn.has("partAmount")){
                                        newJSOn.remove("partAmount")
                                    }
                                    feeManager!!.updateNewJSon(pos,newJSOn)
                                    selectedFeeList!!.remove(newJSOn)
                                    updateGrandTotal(selectedFeeList!!)
                                }

                            })



                        } else {
                            // Selecting adds the position and the bill; showEditOption then shows
                            // any existing part amount and the edit icon where allowed, and its
                            // immediate callback saves the bill and re-totals.
                            indicesOfDueInvoicesSelectedForPayments!!.add(pos)
                            view!!.findViewById<ImageView>(R.id.ivCheckBox)
                                .setImageResource(R.drawable.ic_checked_rounded)
                            val newJSOn = dueFeeList[pos]
                            selectedFeeList!!.add(newJSOn)

                            showEditOption(view,currencySymbol,status,true,newJSOn,object : NewJSon{
                                override fun getNewJSON(jsonObject: JSONObject) {
                                    feeManager!!.updateNewJSon(pos,jsonObject)
                                    updateGrandTotal(selectedFeeList!!)
                                }

                            })
                        }
                    }
                } else {
                    if (Flags.paymentGateway == PaymentGateway.DOKU) {
                        ProjectUtils.showLong(mContext, getString(R.string.you_cannot_payment_doku))
                    } else {
                        ProjectUtils.showLong(mContext, getString(R.string.you_cannot_payment))
                    }
                }

            }
        })

    }

    /**
     * Shows or hides the part amount and the edit option of a bill row.
     * @param currencySymbol From where we identify the currency symbol.
     * @param jsonObject The bill of the row.
     * @param newJSon Receives the bill with the part amount.
     */
    private fun showEditOption(view: View ,currencySymbol:String, status: String, isShow:Boolean, jsonObject: JSONObject,newJSon: NewJSon) {
        val ivEdit = view.findViewById<ImageView>(R.id.ivEdit)
        val tvDivider = view.findViewById<TextView>(R.id.tvDivider)
        val tvPartAmount = view.findViewById<TextView>(R.id.tvPartAmount)
        if (isShow){
            if (jsonObject.has("partAmount")){
                val partAmt = jsonObject.optDouble("partAmount")
                tvDivider.visibility = View.VISIBLE
                tvPartAmount.visibility = View.VISIBLE
                tvPartAmount.text =
                    "$currencySymbol " + ProjectUtils.getAmountWithComma(partAmt)
                ivEdit.visibility = View.VISIBLE
            }
            // The edit icon is offered only for "Fully Pending" or "Partially Settled" bills,
            // compared case-insensitively; other statuses leave the icon as set above.
            if (status.equals("Fully Pending", true) || status.equals("Partially Settled", true)) {
                // Part amount can be edited only when the bill allows partial payment from the mobile app
                if (jsonObject.optBoolean("allowPartialPaymentThroughMobileApp")) {
                    ivEdit.visibility = View.VISIBLE
                    // The dialog result goes to the caller's callback first, then the row shows
                    // the new part amount or hides the part-amount views when it was cleared.
                    ivEdit.setOnClickListener {
                        showPartAmountDialog(currencySymbol,jsonObject,object : NewJSon{
                            override fun getNewJSON(jsonObject: JSONObject) {
                                newJSon.getNewJSON(jsonObject)
                                if (jsonObject.has("partAmount")){
                                    val partAmt = jsonObject.optDouble("partAmount")
                                    tvDivider.visibility = View.VISIBLE
                                    tvPartAmount.visibility = View.VISIBLE
                                    tvPartAmount.text =
                                        "$currencySymbol " + ProjectUtils.getAmountWithComma(partAmt)
                                    ivEdit.visibility = View.VISIBLE
                                }else{
                                    tvDivider.visibility = View.GONE
                                    tvPartAmount.visibility = View.GONE
                                }
                            }

                        })
                    }
                }else{
                    ivEdit.visibility = View.GONE
                }
            }
        }else{
            tvDivider.visibility = View.GONE
            tvPartAmount.visibility = View.GONE
            ivEdit.visibility = View.GONE
        }

        // The callback runs at the end every time, before any dialog result, so the caller updates
        // the selection and total immediately; a later dialog submit calls it again.
        newJSon.getNewJSON(jsonObject)
    }

    /**
     * Same view handling as showEditOption, but for an editable status it opens the part-amount
     * dialog at once without checking allowPartialPaymentThroughMobileApp, then also calls back at
     * the end with the unchanged object.
     */
    private fun showEditOption2(view: View ,currencySymbol:String, status: String, isShow:Boolean, jsonObject: JSONObject,newJSon: NewJSon) {
        val ivEdit = view.findViewById<ImageView>(R.id.ivEdit)
        val tvDivider = view.findViewById<TextView>(R.id.tvDivider)
        val tvPartAmount = view.findViewById<TextView>(R.id.tvPartAmount)
        if (isShow){
            if (jsonObject.has("partAmount")){
                val partAmt = jsonObject.optDouble("partAmount")
                tvDivider.visibility = View.VISIBLE
                tvPartAmount.visibility = View.VISIBLE
                tvPartAmount.text =
                    "$currencySymbol " + ProjectUtils.getAmountWithComma(partAmt)
                ivEdit.visibility = View.VISIBLE
            }
            if (status.equals("Fully Pending", true) || status.equals("Partially Settled", true)) {
                showPartAmountDialog(currencySymbol,jsonObject,object : NewJSon{
                    override fun getNewJSON(jsonObject: JSONObject) {
                        newJSon.getNewJSON(jsonObject)
                        if (jsonObject.has("partAmount")){
                            val partAmt = jsonObject.optDouble("partAmount")
                            tvDivider.visibility = View.VISIBLE
                            tvPartAmount.visibility = View.VISIBLE
                            tvPartAmount.text =
                                "$currencySymbol " + ProjectUtils.getAmountWithComma(partAmt)
                            ivEdit.visibility = View.VISIBLE
                        }else{
                            tvDivider.visibility = View.GONE
                            tvPartAmount.visibility = View.GONE
                        }
                    }

                })
            }
        }else{
            tvDivider.visibility = View.GONE
            tvPartAmount.visibility = View.GONE
            ivEdit.visibility = View.GONE
        }

        newJSon.getNewJSON(jsonObject)
    }


    /**
     * Dialog to enter a part amount. Submitting an empty amount removes the part amount,
     * so the full balance amount is paid.
     */
    private fun showPartAmountDialog(currencySymbol: String,jsonObject: JSONObject,newJson: NewJSon){
        // The dialog cannot be cancelled by back or an outside touch, so only the close icon or
        // Done dismisses it.
        val dialog = Dialog(mContext!!)
        val inflater = layoutInflater
        val dialogView: View = inflater.inflate(R.layout.fees_part_amount_dialog, null)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(dialogView)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val titleTextView = dialogView.findViewById<TextView>(R.id.titleTextView)
        val ivClose = dialogView.findViewById<AppCompatImageView>(R.id.ivClose)
        val tvTotalAmount1 = dialogView.findViewById<TextView>(R.id.tvTotalAmount1)
        val tvBalanceAmount1 = dialogView.findViewById<TextView>(R.id.tvBalanceAmount1)
        val tvEnterAmount1 = dialogView.findViewById<TextView>(R.id.tvEnterAmount1)
        val tvTotalAmount = dialogView.findViewById<TextView>(R.id.tvTotalAmount)
        val tvBalanceAmount = dialogView.findViewById<TextView>(R.id.tvBalanceAmount)
        val etAmount = dialogView.findViewById<EditText>(R.id.etAmount)
        val btnDone = dialogView.findViewById<Button>(R.id.btnDone)

        titleTextView.text = "EDIT AMOUNT"
        tvTotalAmount1.text = translationManager!!.TOTAL_AMOUNT_KEY
        tvBalanceAmount1.text = translationManager!!.BALANCE_AMOUNT_KEY

        // An existing part amount is prefilled so the user edits rather than retypes it.
        if (jsonObject.has("partAmount")) {
            etAmount.setText(jsonObject.optDouble("partAmount").toString())
        }

        // optDouble returns NaN when balanceAmount is missing, and no entered amount compares as
        // <= NaN, so such a bill always gets the too-large message.
        val balanceAmount = jsonObject.optDouble("balanceAmount")

        tvTotalAmount.text = currencySymbol + " " + ProjectUtils.getAmountWithComma(jsonObject.optDouble("totalAmount"))
        tvBalanceAmount.text = currencySymbol + " " + ProjectUtils.getAmountWithComma(balanceAmount)

        ivClose.setOnClickListener { dialog.dismiss() }

        btnDone.setOnClickListener {

            ProjectUtils.hideKeyboard2(mContext, btnDone)
            // An empty field clears the part amount and pays the full balance; text that does not
            // parse as a number returns early with the dialog still open.
            if (etAmount.text.toString().isNotEmpty()) {
                //Pay Amount
                val partAmount = etAmount.text.toString().trim { it <= ' ' }.toDoubleOrNull() ?: return@setOnClickListener
                // Example: balance 1000 and entry 400 give partAmount 400 and remainBalance 600;
                // entry 1000 gives remainBalance 0; entry 1200 shows the message and keeps the
                // dialog open.
                if (partAmount <= balanceAmount) {
                    dialog.dismiss()

                    //Remining Balance Amount
                    val remainBalance = balanceAmount - partAmount
                    try {
                        // The bill object is changed in place, and it is the same instance held in
                        // dueFeeList and selectedFeeList, so the totals pick up the new amount.
                        jsonObject.put("partAmount", partAmount)
                        jsonObject.put("remainBalance", remainBalance)
                        newJson.getNewJSON(jsonObject)
                    } catch (e: JSONException) {
                        Logger.e(TAG, e.message)
                    }
                } else {
                    ProjectUtils.showDialog(
                        mContext,
                        "",
                        getString(R.string.amount_entered_cannot_be_greater_than_the_balance_amount),
                        { di, _ -> di.dismiss() },
                        false
                    )
                }
            } else {
                dialog.dismiss()
                jsonObject.remove("partAmount")
                jsonObject.remove("remainBalance")
                newJson.getNewJSON(jsonObject)
            }

        }

        // The current window attributes are copied, widened to full width and applied after
        // show().
        val lp = WindowManager.LayoutParams()
        val window = dialog.window
        lp.copyFrom(window!!.attributes)
        //This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT

        dialog.show()
        dialog.window!!.attributes = lp
    }

    /**
     * Callback through which the edit helpers and the dialog hand back the bill object after
     * showing or changing it.
     */
    interface NewJSon{
        fun getNewJSON(jsonObject: JSONObject)
    }

    /**
     * Recomputes the payable total over the given list, using partAmount when present or else
     * balanceAmount, then refreshes the label, button, totalPayableAmount and the select-all box.
     * Example: bills with balance 500 and with partAmount 100 give 600.
     */
    fun updateGrandTotal(feeList: List<JSONObject>) {
        try {
            //it reflect changes in the grand total
            var temp_TotalPayableAmount = 0.0
            for (i in feeList.indices) {

                val jsonObject = feeList[i]
                temp_TotalPayableAmount += if (jsonObject.has("partAmount")) {
                    jsonObject.optDouble("partAmount")
                } else {
                    jsonObject.optDouble("balanceAmount")
                }
                jsonObject.optDouble("balanceAmount")
            }

            binding!!.tvForPayableAmount.text =
                ProjectUtils.getAmountWithComma(temp_TotalPayableAmount)

            // The button is enabled only for a positive total.
            if (temp_TotalPayableAmount > 0) {
                btnPayClick(true)
            } else {
                btnPayClick(false)
            }

            totalPayableAmount = temp_TotalPayableAmount
            //To reflect changes in the select all check
            if (selectedFeeList!!.size == inrFeeList!!.size) {
                binding!!.cbForSelectAll.isChecked = true
            } else {
                binding!!.cbForSelectAll.isChecked = false
            }
        }catch (e:Exception){
            // On any exception the label and the stored total keep their previous values.
            Logger.e(TAG,e.message)
            ProjectUtils.showLog(TAG,""+e.message)
        }
    }

    /**
     * Loads TechProcess settings from the dropDown service and maps each code to a TechProcess_Dto
     * field, resolving productId from a JSON table by location and program group. It then adds the
     * student, amount and order id and builds the checkout.
     */
    private fun populateTechProcessConfiguration() {
        val networkCalls = NetworkCalls(mContext)
        val params = HashMap<String, String>()
        params["type"] = "Techprocess"
        params["page"] = "1"
        params["start"] = "0"
        params["limit"] = "-1"
        networkCalls.getResponseWithGetMethod(mContext,
            "https://erp.example/rest/dropDown/findAll",
            false,
            params,
            { success, responseMessage, response ->
                baseActivity2!!.hideProgressDialog()
                if (success) {
                    try {
                        val jsonObject = JSONObject(response.toString())
                        val responseArray: JSONArray
                        if (jsonObject.has("whatever")) {
                            responseArray = jsonObject.getJSONArray("whatever")
                        } else {
                            responseArray = jsonObject.getJSONArray("rows")
                        }

                        val techProcess_dto = TechProcess_Dto()

                        for (i in 0 until responseArray.length()) {
                            val responseObject = responseArray.optJSONObject(i)
                            val code = responseObject.optString("code")
                            val value = responseObject.optString("value")
                            val academyLocationId =
                                sharedPrefrenceManager!!.academyLocationIDFromKey.toString()
                            val programGroupId =
                                sharedPrefrenceManager!!.programGroupIdInSP.toString()
                            // Codes are matched case-insensitively; if a code appears twice, the
                            // later row wins.
                            if (code.equals("TECHPROCESS_ENCRYPTION_KEY", ignoreCase = true)) {
                                techProcess_dto.publicKey = value
                            } else if (code.equals(
                                    "TECHPROCESS_TRANSACTION_TYPE",
                                    ignoreCase = true
                                )
                            ) {
                                techProcess_dto.transactionType = value
                            } else if (code.equals(
                                    "TECHPROCESS_TRANSACTION_SUBTYPE",
                                    ignoreCase = true
                                )
                            ) {
                                techProcess_dto.transactionSubType = value
                            } else if (code.equals("TECHPROCESS_MERCHANT_CODE", ignoreCase = true)) {
                                techProcess_dto.setMerchantIdentifier(value)
                            } else if (code.equals("TECHPROCESS_PAYMENT_TYPE", ignoreCase = true)) {
                                techProcess_dto.paymentType = value
                            }
                            // This is a separate if, not part of the chain above, so every row is
                            // also checked for TECHPROCESS_JSON.
                            if (code.equals("TECHPROCESS_JSON", ignoreCase = true)) {
                                val mainJsonObject = JSONObject(value)
                                // Example: value {"12":{"5":"P1","0":"P0"}} with location 12 and
                                // program group 5 gives P1, group 7 gives P0, and a location
                                // missing from the table falls back to the "0" entry's "0" key.
                                if (mainJsonObject.has(academyLocationId)) { //checked by academyLocationId
                                    val stateObj = mainJsonObject.optJSONObject(academyLocationId)
                                    if (stateObj != null) {
                                        if (stateObj.has(programGroupId)) { //checked by programGroupId
                                            techProcess_dto.productId = stateObj.optString(
                                                programGroupId
                                            )
                                        } else {       //If Programgroup id is null then checked 0 inside jsonobject.'
                                            techProcess_dto.productId = stateObj.optString("0")
                                        }
                                    }
                                } else {
                                    //If academylocation Id and programgroupId, both are 0. So check that 0 value is available or not.
                                    val stateObj = mainJsonObject.optJSONObject("0")
                                    // If neither the location nor a "0" entry exists, productId is
                                    // left unset.
                                    if (stateObj != null) {
                                        techProcess_dto.productId = stateObj.optString("0")
                                    }

                                }
                            }
                        }

                        techProcess_dto.consumerId = getCONSUMER_Id()
                        techProcess_dto.consumerEmailid =
                            sharedPrefrenceManager!!.userEmailFromKey
                        techProcess_dto.consumerMobileNumber =
                            sharedPrefrenceManager!!.contact1FromKey
                        techProcess_dto.amount = getTXN_AMOUNT()
                        // The currency for this gateway is always INR, regardless of
                        // Flags.paymentCurrencyType.
                        techProcess_dto.currencyType = "INR"
                        techProcess_dto.orderId = getORDER_ID()
                        creatingCheckOutObjects(techProcess_dto)

                    } catch (e: Exception) {
                        Logger.e(TAG, e.message)
                        ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))
                    }
                } else {
                    ProjectUtils.showLog(TAG, responseMessage)
                }
            }
        )
    }

    /**
     * Loads the Doku merchant code and shared key from the dropDown service and hands them to
     * connectDokuSDK; a missing code leaves the previous value, an empty string at first.
     */
    private fun populateDokuConfiguration() {
        val networkCalls = NetworkCalls(mContext)
        val params = HashMap<String, String>()
        params["type"] = "Doku"
        params["page"] = "1"
        params["start"] = "0"
        params["limit"] = "-1"
        networkCalls.getResponseWithGetMethod(
            mContext,
            "https://erp.example/rest/dropDown/findAll",
            false,
            params,
            { success, responseMessage, response ->
                baseActivity2!!.hideProgressDialog()
                if (success) {
                    try {
                        val jsonObject = JSONObject(response.toString())
                        val responseArray: JSONArray
                        if (jsonObject.has("whatever")) {
                            responseArray = jsonObject.getJSONArray("whatever")
                        } else {
                            responseArray = jsonObject.getJSONArray("rows")
                        }

                        for (i in 0 until responseArray.length()) {
                            val responseObject = responseArray.optJSONObject(i)
                            val code = responseObject.optString("code")
                            val value = responseObject.optString("value")
                            // Codes are matched case-insensitively; the last matching row wins.
                            when {
                                code.equals("DOKU_MERCHANT_CODE", ignoreCase = true) -> DOKU_MERCHANT_CODE =
                                    value
                                code.equals("DOKU_SHARED_KEY", ignoreCase = true) -> DOKU_SHARED_KEY =
                                    value
                            }
                        }

                        connectDokuSDK(DOKU_MERCHANT_CODE, DOKU_SHARED_KEY)
                    } catch (e: Exception) {
                        Logger.e(TAG, e.message)
                        ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))
                    }
                } else {
                    ProjectUtils.showLog(TAG, responseMessage)
                }
            }
        )
    }

    /**
     * Sets up the Doku DirectSDK with the app layout, the cart built by InputCard and payment
     * channel 1, then registers the callback; only a success with response code "0000" continues
     * to the server request.
     */
    private fun connectDokuSDK(merchantCode: String, sharedKey: String) {
        directSDK = DirectSDK()
        val layout = ProjectUtils.setLayout(mContext)
        directSDK!!.setLayout(layout)
        val parameters = InputCard(merchantCode, sharedKey)
        directSDK!!.setCart_details(parameters)
        directSDK!!.setPaymentChannel(1)

        directSDK!!.getResponse(object : iPaymentCallback {
            override fun onSuccess(s: String) {
                // The response carries payment tokens, so its content is not logged
                ProjectUtils.showLog("RESPONSE", "Doku payment response received")
                try {
                    jsonResponse = JSONObject(s)
                    // getString throws a JSONException when the code is missing, which the catch
                    // below only logs.
                    if (jsonResponse!!.getString("res_response_code").equals("0000", true)) {
                        populateDokuMerchantResponse(jsonResponse!!)
                    } else {
                        ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))
                    }
                } catch (e: JSONException) {
                    Logger.e(TAG, e.message)
                    ProjectUtils.showLog(TAG, "" + e.message)
                }
            }

            override fun onError(s: String) {
                ProjectUtils.showLog("onError", s)
                ProjectUtils.showLong(mContext, s)
            }

            override fun onException(e: Exception) {
                e.printStackTrace()
                ProjectUtils.showLog(TAG, "" + e.message)
            }
        }, mContext)
    }


    /**
     * Builds the basket as a one-item JSON array: the student's full name, the formatted amount,
     * quantity 1 and a subtotal equal to the amount.
     */
    private fun getDataBasket(): String {
        val amount = DokuAppUtils.generateMoneyFormat(getTXN_AMOUNT())
        val testArray = JSONArray()
        val testObj = JSONObject()
        try {
            testObj.put(
                "name",
                sharedPrefrenceManager!!.userFirstNameFromKey + " " + sharedPrefrenceManager!!.userLastNameFromKey
            )
            testObj.put("amount", amount)
            testObj.put("quantity", "1")
            testObj.put("subtotal", amount)
        } catch (e: JSONException) {
            Logger.e(TAG, e.message)
        }
        testArray.put(testObj)
        return testArray.toString()
    }

    /**
     * Fills the Doku PaymentItems. dataWords is the SHA1 of amount, merchant code, shared key,
     * order id, "360" and device id concatenated in that order, from the same strings placed in
     * the other fields, so any change to one field must be mirrored in the hash input.
     */
    private fun InputCard(merchantCode: String, sharedKey: String): PaymentItems {
        val deviceId = ProjectUtils.getDeviceId(mContext)
        val databasket = getDataBasket()
        val isProduction = Flags.ENABLE_DOKU_PRODUCTION
        val amount = DokuAppUtils.generateMoneyFormat(getTXN_AMOUNT())
        val data = PaymentItems()
        data.dataAmount = amount
        data.dataBasket = databasket
        data.dataCurrency = "360"
        data.dataWords =
            DokuAppUtils.SHA1(amount + merchantCode + sharedKey + getORDER_ID() + "360" + deviceId)
        data.dataMerchantChain = "NA"
        // A random 9-digit number is used as the session id.
        data.dataSessionID = DokuAppUtils.nDigitRandomNo(9).toString()
        data.dataTransactionID = getORDER_ID()
        data.dataMerchantCode = merchantCode
        data.dataImei = deviceId
        data.mobilePhone = sharedPrefrenceManager!!.contact1FromKey
        data.dataEmail = sharedPrefrenceManager!!.userEmailFromKey
        data.publicKey =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAsBkd2EipFMMn3hy/rgQ3UBYs0WFPiei2RFSU0r/ClJXgyh88Eq+BpKtSCivbCjCZE7YOhcdbtYonFIi+isheNv00zqo5msQNCvhT45uYZ2Arvh8+F9xGE+y1KTS7ruYnzsDHYTBv+MHOJxs0Yn1mi3+y0KSMIBhz5iSIPzQgnLdNww0VnhwNdCwlm1EeBBE4ijWAm7IWxrFAsmMynUVCZRzZ5tTU4mb8BEDc854Pu94m1YAugw74f7JzMol7tPf5MO79moXdvDmPKVzNrEvMVFDLk+KnvI/yYe4uReQA4H2glNB+hGRPjqDXztY/6EJBHDo79cjKSBmuU5WGYReRiwIDAQAB"
        // Production or test mode follows Flags.ENABLE_DOKU_PRODUCTION.
        data.isProduction(isProduction)
        return data
    }

    /**
     * Checks whether the fee at [i] in the fees list is in the configured payment currency.
     */
    private fun checkCurrencyId(i: Int, feeList: List<JSONObject>): Boolean {
        var ISSUEDCURRENCY = "INR"
        val currencyCode = if (Flags.paymentCurrencyType == PaymentCurrencyType.INR) {
            "INR"
        } else if (Flags.paymentCurrencyType === PaymentCurrencyType.IDR) {
            "IDR"
        } else if (Flags.paymentCurrencyType === PaymentCurrencyType.KWD) {
            "KWD"
        } else {
            ISSUEDCURRENCY
        }

        var isPermitted = false
        val currencyId = feeManager!!.getCurrencyId(feeList[i]).toString()
        val currencyArrayList = dbHelper!!.allCurrency
        if (currencyArrayList != null && currencyArrayList.size > 0) {
            // The whole table is scanned; if several rows share the id, the last one decides.
            for (currencyDto in currencyArrayList) {
                if (currencyId.equals(currencyDto.id, ignoreCase = true)) {
                    isPermitted = currencyCode.equals(currencyDto.currencyCode, ignoreCase = true)
                }
            }
        }
        return isPermitted
    }

    /*
     * Get Currency symbol
    */
    private fun getCurrencySymbol(i: Int, feeList: List<JSONObject>): String {
        var currencySymbol: String
        val currencyId = feeManager!!.getCurrencyId(feeList[i]).toString()
        val currencyDtoArrayList = dbHelper!!.allCurrency
        currencySymbol = if (currencyDtoArrayList != null && currencyDtoArrayList.size > 0) {
            ProjectUtils.getCurrencySymbol(
                currencyId,
                currencyDtoArrayList)
        } else {
            SharedPrefrenceManager(mContext).currencySymbolFromKey
        }
        return currencySymbol
    }

    /**
     * Builds a Paytm order from the same fields that were sent for the checksum, plus the checksum
     * itself, and starts the payment with this fragment as the callback. The production or staging
     * service follows the same flag that set env.
     */
    private fun initiatePayTMTransaction() {
        val params: MutableMap<String, String> = HashMap()
        val service: PaytmPGService = if (Flags.ENABLE_PAYTM_PRODUCTION) {
            PaytmPGService.getProductionService()
        } else {
            PaytmPGService.getStagingService()
        }

        params["MID"] = getMID()
        params["ORDER_ID"] = getORDER_ID()
        params["CUST_ID"] = getCUST_ID()
        params["INDUSTRY_TYPE_ID"] = getINDUSTRY_TYPE_ID()
        params["CHANNEL_ID"] = getCHANNEL_ID()
        params["TXN_AMOUNT"] = getTXN_AMOUNT()
        params["WEBSITE"] = getWEBSITE()
        params["CALLBACK_URL"] = getCALLBACK_URL()
        // CHECKSUMHASH is set in populatePaytmChecksum just before this method is called.
        params["CHECKSUMHASH"] = CHECKSUMHASH!!

        val order = PaytmOrder(params)

        service.initialize(order, null)
        service.startPaymentTransaction(mContext, true, false, this)

    }

    private fun getMID(): String {
        return mid
    }

    /**
     * A fixed prefix followed by paymentID; for example paymentID 152 gives "ExampleOrder152". It
     * is used by all three gateways and the callback URL, so it is only meaningful after
     * createAtBillLevel has returned.
     */
    private fun getORDER_ID(): String {

        val result = "ExampleOrder"
        return "$result$paymentID"
    }

    private fun getCUST_ID(): String {
        val userCode = sharedPrefrenceManager!!.userCodeFromKey
        val firstName = sharedPrefrenceManager!!.userFirstNameFromKey
        val lastName = sharedPrefrenceManager!!.userLastNameFromKey
        val mailId = sharedPrefrenceManager!!.userEmailFromKey
        val correctedUserCode = ProjectUtils.getCorrectedString(userCode)
        val correctedUserName = ProjectUtils.getCorrectedString(firstName).plus("_")
            .plus(ProjectUtils.getCorrectedString(lastName))
        val correctedMailId = ProjectUtils.getCorrectedString(mailId)

        val result = "${correctedUserCode}_${correctedUserName}_${correctedMailId}"
        val common = "_android".trim()
        var finalCustId = result.plus(common)
        finalCustId = finalCustId.replace(" ", "_")
        // IDs longer than 64 characters are cut to 60 characters
        if (finalCustId.length > 64) {
            finalCustId = finalCustId.substring(0, 60)
        }
        return finalCustId
    }

    private fun getCONSUMER_Id(): String {
        val userId = sharedPrefrenceManager!!.userIDFromKey
        // The consumer id for TechProcess is a fixed prefix followed by the student's user id.
        return "ExampleConsumer$userId"
    }

    private fun getCHANNEL_ID(): String {
        return channelID
    }

    /**
     * The Double is formatted with toString, so a total of 1500 is sent as "1500.0" to every
     * gateway and to the Paytm records.
     */
    private fun getTXN_AMOUNT(): String {
        return totalPayableAmount.toString()
    }

    private fun getWEBSITE(): String {
        return website
    }

    private fun getINDUSTRY_TYPE_ID(): String {
        return industryType
    }

    private fun getCALLBACK_URL(): String {
        // The order id is appended to the configured callback base.
        return callbackURL + getORDER_ID()
    }

    /**
     * Only RESPCODE "01" counts as success; its TXNID is stored and the server is told the payment
     * is paid, while any other code shows RESPMSG.
     */
    override fun onTransactionResponse(inResponse: Bundle) {
        var responseCode: String? = null
        var responseMessage: String? = null
        responseCode = inResponse.getString("RESPCODE")
        responseMessage = inResponse.getString("RESPMSG")
        if (responseCode == "01") {
            firebaseEventLog("PMNT_BILL_PAYTM_SUCCESS_AT_PG")
            TXNID = inResponse.getString("TXNID")
            populateTransactionIdUpdate(TXNID)
        } else {
            firebaseEventLog("PMNT_BILL_PAYTM_FAIL_AT_PG")
            ProjectUtils.showLong(mContext, responseMessage)
        }
    }

    /**
     * Forwards the Doku SDK result to the server, mapping the res_ fields and adding the order id,
     * currency, shared key and merchant code. A reply whose "success" reads "true" stores the Doku
     * transaction id and runs the same status update as the other gateways.
     */
    private fun populateDokuMerchantResponse(jsonObject: JSONObject) {
        val networkCalls = NetworkCalls(mContext)
        try {
            val obj = JSONObject()
            obj.put("doku_token", jsonObject.getString("res_token_id"))
            obj.put("device_id", jsonObject.getString("res_device_id"))
            obj.put("doku_pairing_code", jsonObject.getString("res_pairing_code"))
            obj.put("doku_invoice_no", getORDER_ID())
            obj.put("currency", "360")
            obj.put("amount", jsonObject.getString("res_amount"))
            obj.put("name", jsonObject.getString("res_name"))
            obj.put("quantity", "1")
            obj.put("sub_total", jsonObject.getString("res_amount"))
            obj.put("data_phone", jsonObject.getString("res_data_mobile_phone"))
            obj.put("data_email", jsonObject.getString("res_data_email"))
            obj.put("data_address", "test")
            obj.put("req_payment_channel", jsonObject.getString("res_payment_channel"))
            obj.put("shared_key", DOKU_SHARED_KEY)
            obj.put("merchant_id", DOKU_MERCHANT_CODE)
            baseActivity2!!.showProgressDialog(mContext)
            networkCalls.getResponseWithPostJSONObjectMethod(
                mContext,
                "https://erp.example/paymentprocess/mobilePaymentRequestSendToDoku.php",
                false,
                obj,
                { isSuccess, responseMessage, response ->
                    baseActivity2!!.hideProgressDialog()
                    if (isSuccess) {
                        try {

                            val resObj = JSONObject(response.toString())
                            // The success flag is read with getString and compared as text; a
                            // missing key throws and lands in the catch.
                            if (resObj.getString("success").equals("true", ignoreCase = true)) {
                                TXNID = jsonObject.getString("res_transaction_id")
                                populateTransactionIdUpdate(TXNID)
                            } else {
                                baseActivity2!!.hideProgressDialog()
                                ProjectUtils.showLong(
                                    mContext,
                                    getString(R.string.unexpected_error)
                                )
                            }

                        } catch (e: Exception) {
                            Logger.e(TAG, e.message)
                            baseActivity2!!.hideProgressDialog()
                            ProjectUtils.showLong(
                                mContext,
                                getString(R.string.something_went_wrong)
                            )
                        }

                    } else {
                        baseActivity2!!.hideProgressDialog()
                    }
                }
            )
        } catch (e: Exception) {
            Logger.e(TAG, e.message)
            baseActivity2!!.hideProgressDialog()
        }
    }

    /**
     * Shared final step for all gateways: marks the online payment record Paid with the gateway's
     * transaction id, and on a reply containing "response" goes on to receipt creation.
     */
    private fun populateTransactionIdUpdate(transactionID: String?) {
        val networkCalls = NetworkCalls(mContext)
        try {
            val obj = JSONObject()
            obj.put("status", "Paid")
            obj.put("id", paymentID)
            obj.put("txnid", transactionID)
            // The progress dialog is reopened here; populateTransationUpdate or the Paytm update
            // closes it.
            baseActivity2!!.showProgressDialog(mContext)
            networkCalls.getResponseWithPostJSONObjectMethod(mContext,
                "https://erp.example/rest/onlinePaymentMaster/updateOnlinePaymentMasterTransactionStatus",
                false,
                obj,
                { isSuccess, responseMessage, response ->
                    if (isSuccess) {
                        try {
                            val resObj = JSONObject(response.toString())
                            if (resObj.has("response")) {
                                populateTransationUpdate(paymentID.toString())
                            } else {
                                baseActivity2!!.hideProgressDialog()
                                ProjectUtils.showLong(
                                    mContext,
                                    getString(R.string.unexpected_error)
                                )
                            }


                        } catch (e: Exception) {
                            Logger.e(TAG, e.message)
                            baseActivity2!!.hideProgressDialog()
                            ProjectUtils.showLong(
                                mContext,
                                getString(R.string.something_went_wrong)
                            )
                        }
                    } else {
                        baseActivity2!!.hideProgressDialog()
                        ProjectUtils.showLong(
                            mContext,
                            getString(R.string.something_went_wrong)
                        )
                    }
                })
        } catch (e: Exception) {
            Logger.e(TAG, e.message)
            baseActivity2!!.hideProgressDialog()
        }
    }

    /**
     * Asks the server to create the receipt and settlement for the payment record. Paytm then
     * posts its final order data, while TechProcess and Doku go straight to the dashboard.
     */
    private fun populateTransationUpdate(paymentID: String) {
        val networkCalls = NetworkCalls(mContext)
        try {
            val obj = JSONObject()
            obj.put("id", paymentID)
            networkCalls.getResponseWithPostJSONObjectMethod(
                mContext,
                "https://erp.example/rest/onlinePaymentMaster/createReceiptAndSettlementForOnlinePaymentByOnlinePaymentMasterId",
                false,
                obj,
                { isSuccess, responseMessage, response ->
                    if (isSuccess) {
                        try {
                            val resObj = JSONObject(response.toString())
                            if (resObj.has("response")) {
                                if (Flags.paymentGateway == PaymentGateway.PAYTM) {
                                    firebaseEventLog("PMNT_BILL_PAYTM_SUCCESS_AT_ERP")
                                    try {
                                        // This object shadows the request object above and carries
                                        // the Paytm order id, payment id and TXNID, with both
                                        // statuses set to Success.
                                        val obj = JSONObject()
                                        obj.put("orderId", getORDER_ID())
                                        obj.put("onlinePaymentId", "" + paymentID)
                                        obj.put("txnId", TXNID)
                                        obj.put("paymentStatus", "Success")
                                        obj.put("receiptStatus", "Success")
                                        populatePaytmUpdatePayment(obj)
                                    } catch (e: JSONException) {
                                        Logger.e(TAG, e.message)
                                        baseActivity2!!.hideProgressDialog()
                                        ProjectUtils.showLong(
                                            mContext,
                                            getString(R.string.something_went_wrong)
                                        )
                                    }
                                } else if (Flags.paymentGateway == PaymentGateway.TECHPROCESS) {
                                    firebaseEventLog("PMNT_BILL_TP_SUCCESS_AT_ERP")
                                    baseActivity2!!.hideProgressDialog()
                                    gotoDashboard()
                                } else if (Flags.paymentGateway == PaymentGateway.DOKU) {
                                    baseActivity2!!.hideProgressDialog()
                                    gotoDashboard()
                                }
                            } else {
                                baseActivity2!!.hideProgressDialog()
                                ProjectUtils.showLong(
                                    mContext,
                                    getString(R.string.unexpected_error)
                                )

                                if (Flags.paymentGateway == PaymentGateway.PAYTM) {
                                    firebaseEventLog("PMNT_BILL_PAYTM_FAIL_AT_ERP")
                                } else if (Flags.paymentGateway == PaymentGateway.TECHPROCESS) {
                                    firebaseEventLog("PMNT_BILL_TP_FAIL_AT_ERP")
                                }

                            }
                        } catch (e: Exception) {
                            Logger.e(TAG, e.message)
                            baseActivity2!!.hideProgressDialog()
                            ProjectUtils.showLong(
                                mContext,
                                getString(R.string.something_went_wrong)
                            )
                            if (Flags.paymentGateway == PaymentGateway.PAYTM) {
                                firebaseEventLog("PMNT_BILL_PAYTM_FAIL_AT_ERP")
                            } else if (Flags.paymentGateway == PaymentGateway.TECHPROCESS) {
                                firebaseEventLog("PMNT_BILL_TP_FAIL_AT_ERP")
                            }
                        }

                    } else {
                        baseActivity2!!.hideProgressDialog()
                        ProjectUtils.showLong(
                            mContext,
                            getString(R.string.something_went_wrong)
                        )

                        if (Flags.paymentGateway == PaymentGateway.PAYTM) {
                            firebaseEventLog("PMNT_BILL_PAYTM_FAIL_AT_ERP")
                        } else if (Flags.paymentGateway == PaymentGateway.TECHPROCESS) {
                            firebaseEventLog("PMNT_BILL_TP_FAIL_AT_ERP")
                        }
                    }
                })
        } catch (e: Exception) {
            Logger.e(TAG, e.message)
        }
    }

    /**
     * After getting the payment ID from PayTM side we post that to our side.
     * @param obj contains the payment Id related information
     */
    private fun populatePaytmUpdatePayment(obj: JSONObject) {
        val networkCalls = NetworkCalls(mContext)
        try {
            networkCalls.getResponseWithPostJSONObjectMethod(mContext,
                "https://erp.example/paymentprocess/updateMobilePaymentData.php",
                false,
                obj,
                { success, responseMessage, response ->
                    baseActivity2!!.hideProgressDialog()
                    if (success) {
                        try {
                            val jsonObject = JSONObject(response.toString())
                            ProjectUtils.showLog(TAG, "" + jsonObject)
                            // The dashboard is opened on success, on a parse error and on request
                            // failure; only a parsed reply without success true keeps the user
                            // here with an error toast.
                            if (jsonObject.optBoolean("success")) {
                                gotoDashboard()
                            } else {
                                ProjectUtils.showLong(
                                    mContext,
                                    getString(R.string.unexpected_error)
                                )
                            }
                        } catch (e: Exception) {
                            Logger.e(TAG, e.message)
                            gotoDashboard()
                        }
                    } else {
                        gotoDashboard()
                        ProjectUtils.showLog(TAG, responseMessage)
                    }
                })
        } catch (e: Exception) {
            Logger.e(TAG, e.message)
        }
    }

    /**
     * Shows the success toast, opens the dashboard and finishes the host activity, so this screen
     * cannot be reached with back after paying.
     */
    private fun gotoDashboard() {
        ProjectUtils.showLong(mContext, "Transaction successful!")
        val intent = Intent(mContext, DashboardActivity::class.java)
        // Start the dashboard as a fresh task
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        requireActivity().finish()
    }

    /**
     * The Paytm callbacks below only show toasts; the two cancel callbacks also log the same
     * cancel event.
     */
    override fun someUIErrorOccurred(inErrorMessage: String) {
        Toast.makeText(mContext, "UI Error $inErrorMessage", Toast.LENGTH_LONG).show()
    }

    override fun networkNotAvailable() {
        Toast.makeText(
            mContext,
            "Network connection error: Check your internet connectivity",
            Toast.LENGTH_LONG
        ).show()
    }

    override fun clientAuthenticationFailed(inErrorMessage: String) {
        Toast.makeText(
            mContext,
            "Authentication failed: Server error $inErrorMessage",
            Toast.LENGTH_LONG
        ).show()
    }

    override fun onErrorLoadingWebPage(
        iniErrorCode: Int,
        inErrorMessage: String,
        inFailingUrl: String
    ) {
        Toast.makeText(mContext, "Unable to load webpage $inErrorMessage", Toast.LENGTH_LONG)
            .show()
    }

    override fun onBackPressedCancelTransaction() {
        Toast.makeText(mContext, "Transaction cancelled", Toast.LENGTH_LONG).show()
        firebaseEventLog("PMNT_BILL_PAYTM_CANCEL_AT_PG")
    }

    override fun onTransactionCancel(inErrorMessage: String, inResponse: Bundle) {
        Toast.makeText(mContext, "Transaction cancelled", Toast.LENGTH_LONG).show()
        firebaseEventLog("PMNT_BILL_PAYTM_CANCEL_AT_PG")
    }

    /**
     * Copies the TechProcess settings into a Paynimo Checkout. The order id is used as both the
     * transaction identifier and the reference, and one cart item carries the product id and the
     * full amount; the consumer mobile number and account number are sent empty.
     */
    private fun creatingCheckOutObjects(techProcess_dto: TechProcess_Dto) {
        //creating CheckOut
        val checkOut = Checkout()
        checkOut.setMerchantIdentifier(techProcess_dto.merchantIdentifier)
        checkOut.setTransactionIdentifier(techProcess_dto.orderId)
        checkOut.setTransactionReference(techProcess_dto.orderId)
        checkOut.setTransactionType(techProcess_dto.transactionType)
        checkOut.setTransactionSubType(techProcess_dto.transactionSubType)
        checkOut.setTransactionCurrency(techProcess_dto.currencyType)
        checkOut.addCartItem(
            techProcess_dto.productId,
            techProcess_dto.amount,
            "0.0",
            "0.0",
            "",
            "",
            "",
            "https://vendor.example/"
        )
        checkOut.setTransactionAmount(techProcess_dto.amount)
        checkOut.setTransactionDateTime(ProjectUtils.getCurrentDate())
        checkOut.setConsumerIdentifier(techProcess_dto.consumerId)
        checkOut.setConsumerEmailID(techProcess_dto.consumerEmailid)
        checkOut.setConsumerMobileNumber("")
        checkOut.setConsumerAccountNo("")
        callingPaymentActivity(checkOut, techProcess_dto)
    }

    /**
     * Starts the Paynimo payment screen with the checkout, public key and payment mode; 7281 is
     * the request code that onActivityResult matches.
     */
    private fun callingPaymentActivity(checkOut: Checkout, techProcess_dto: TechProcess_Dto) {
        val authIntent: Intent =
            PaymentModesActivity.Factory.getAuthorizationIntent(activity, true)
        authIntent.putExtra("checkoutData", checkOut as Serializable)
        authIntent.putExtra("paynimo.payment.publicKey", techProcess_dto.publicKey)
        authIntent.putExtra(
            "paynimo.payment.requestedPaymentMode",
            techProcess_dto.paymentType
        )
        authIntent.putExtra("settingData", PaymentModesActivity.Settings() as Parcelable)
        startActivityForResult(authIntent, 7281)
    }

    /**
     * Handles the Paynimo result. A PREAUTH/RESERVE transaction only shows a status toast; any
     * other type whose status code is "0300" passes the gateway identifier to
     * populateTransactionIdUpdate, and every other code counts as a failure.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 7281)
            when (resultCode) {
                Activity.RESULT_OK -> if (data != null) {
                    try {
                        val checkOut: Checkout = data.getSerializableExtra("checkoutData") as Checkout
                        ProjectUtils.showLog(TAG, checkOut.merchantResponsePayload.toString())

                        //Check type and sub type as to whether Preauth And Reserve
                        val type: String? = checkOut.merchantRequestPayload.transaction.type
                        val subType: String? =
                            checkOut.merchantRequestPayload.transaction.subType
                        if (type != null && type.equals(
                                "PREAUTH",
                                ignoreCase = true
                            ) && subType != null && subType.equals("RESERVE", ignoreCase = true)
                        ) {
                            if ("0200".equals(
                                    checkOut.merchantResponsePayload.paymentMethod.paymentTransaction.statusCode,
                                    ignoreCase = true
                                )
                            ) {
                                ProjectUtils.showLong(mContext, "Transaction Status - Success")

                                //Check Instruction Status Code for SI Transaction
                                if ("" == checkOut.merchantResponsePayload.paymentMethod.paymentTransaction.instruction.statusCode) {
                                    Log.v("TRANSACTION SI STATUS=>", "SI Transaction Not Initiated")
                                }
                            } else {
                                Log.v("TRANSACTION STATUS=>", "FAILURE")
                                ProjectUtils.showLong(mContext, "Transaction Status - Failure")
                            }
                        } else {
                            if ("0300".equals(
                                    checkOut.merchantResponsePayload.paymentMethod.paymentTransaction.statusCode,
                                    ignoreCase = true
                                )
                            ) {
                                val identifier: String =
                                    checkOut.merchantResponsePayload.paymentMethod.paymentTransaction.identifier
                                firebaseEventLog("PMNT_BILL_TP_SUCCESS_AT_PG")
                                populateTransactionIdUpdate(identifier)
                            } else {
                                firebaseEventLog("PMNT_BILL_TP_FAIL_AT_PG")
                                ProjectUtils.showLog(TAG, "TRANSACTION STATUS=> FAILURE")
                                ProjectUtils.showLong(mContext, "Transaction Status - Failure")
                            }
                        }

                    } catch (e: Exception) {
                        Logger.e(TAG, e.message)
                    }
                }
                // A cancelled payment only logs an event and shows a toast; the payment record is
                // not updated.
                Activity.RESULT_CANCELED -> {
                    firebaseEventLog("PMNT_BILL_TP_CANCEL_AT_PG")
                    ProjectUtils.showLong(mContext, "Transaction Aborted by User")
                }
                // Payment error
                -2 -> {
                    firebaseEventLog("PMNT_BILL_TP_FAIL_AT_PG")
                    // The failure message is shown only when both error_code and error_description
                    // are present.
                    if (data!!.hasExtra("error_code") && data.hasExtra("error_description")) ProjectUtils.showLong(
                        mContext,
                        "Your transaction failed! " + data.getStringExtra("error_description")
                    )
                }
            }
    }

    /**
     * Every analytics event from this screen carries the student's id as StudentId.
     */
    private fun firebaseEventLog(key: String) {
        val params = Bundle()
        params.putInt("StudentId", sharedPrefrenceManager!!.userIDFromKey)
        firebaseAnalytics!!.logEvent(key, params)
    }

    /**
     * Logged when the user agrees to the terms with select-all checked; nothing is logged for
     * Doku.
     */
    private fun allSelected() {
        if (Flags.paymentGateway == PaymentGateway.PAYTM) {
            firebaseEventLog("PMNT_BILL_PAYTM_ALL_SELECTED")
        } else if (Flags.paymentGateway == PaymentGateway.TECHPROCESS) {
            firebaseEventLog("PMNT_BILL_TP_ALL_SELECTED")
        }
    }

    /**
     * Counterpart of allSelected, logged when the select-all box was unchecked at agreement.
     */
    private fun allNotSelected() {
        if (Flags.paymentGateway == PaymentGateway.PAYTM) {
            firebaseEventLog("PMNT_BILL_PAYTM_ALL_NOT_SELECTED")
        } else if (Flags.paymentGateway == PaymentGateway.TECHPROCESS) {
            firebaseEventLog("PMNT_BILL_TP_ALL_NOT_SELECTED")
        }
    }
}
