/*
 * Loads the student's pending receivable bills, lists them with an all, due or paid filter, and
 * sends the pay button to one of two payment screens. onCreate runs Initialize, then
 * permissionSetup, which sets PAY_NOW_VIEW and MAKE_PAYMENT_VIEW from stored module permission
 * ids, then the bill request, then callEvents. The bill callback fills feeList and calls
 * setAdapter, which splits it into paid and due lists by balanceAmount, binds the adapter for
 * screenMode and requests the gateway settings that set the is*Empty flags. With MAKE_PAYMENT_VIEW
 * at 1, paying chains two more requests under one progress dialog before opening
 * MakePaymentActivity.
 */
package com.oblaro.academiaanantu.Modules.Fees

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.oblaro.academiaanantu.FastNetworking.NetworkCalls
import com.oblaro.academiaanantu.Helpers.Enums.PaymentGateway
import com.oblaro.academiaanantu.Interfaces.OnItemClickListener
import com.oblaro.academiaanantu.Modules.Dashboard.DashboardActivity
import com.oblaro.academiaanantu.Modules.Fees.Adapters.InvoiceAdapter
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.FeesInvoiceListActivityBinding

import java.util.ArrayList
import java.util.HashMap

import org.json.JSONArray
import org.json.JSONObject

class InvoiceActivity : BaseActivity() {
    lateinit var binding: FeesInvoiceListActivityBinding
    lateinit var mContext: Context
    lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * Raw bill rows from the last successful response; populateOtherFeeLists derives paidFeeList
     * and dueFeeList from it, so those two are only as fresh as the last setAdapter call.
     */
    private var feeList: ArrayList<JSONObject>? = null
    private var paidFeeList: ArrayList<JSONObject>? = null
    private var dueFeeList: ArrayList<JSONObject>? = null
    private var billFeeList: ArrayList<JSONObject>? = null
    private var feeHeadList: ArrayList<JSONObject>? = null
    /**
     * Filter shown in the list: 0 all, 1 due, 2 paid. The radio listener sets it and setAdapter
     * reads it.
     */
    private var screenMode: Int = 0
    /**
     * Gateway-settings flags read by the pay button. They start false and are only set when a
     * settings response arrives, so the pay button skips the alert until that happens.
     */
    private var isPaytmEmpty = false
    private var isTechProcessEmpty = false
    private var isDokuEmpty = false
    private val TAG = "InvoiceActivity"
    lateinit var invoiceAdapter: InvoiceAdapter
    /**
     * Set to LIVE or STAGING only when the Paytm branch of populatePaymentGatewayDetails runs.
     */
    var env: String = ""
    var list: ArrayList<Int> = ArrayList()
    /**
     * 1 when a pay-now permission id is present; onCreate uses it to show or hide the pay button.
     */
    var PAY_NOW_VIEW: Int = 0
    /**
     * 1 when a make-payment permission id is present; redirectPayment then loads bill and fee head
     * data before opening MakePaymentActivity instead of MakePaymentActivity2.
     */
    var MAKE_PAYMENT_VIEW: Int = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = FeesInvoiceListActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        ProjectUtils.showLog(TAG, "onCreate Start")
        mContext = this

        // Initialize must come first because it sets up the layout manager and refresh listener
        // that the request callback relies on; permissionSetup must finish before the visibility
        // check below reads PAY_NOW_VIEW.
        Initialize()
        permissionSetup()
        populateInvoiceContents(true)
        callEvents()
        // The pay button appears only when one of the pay-now permission ids was found.
        // Make-payment ids alone leave it hidden.
        if (PAY_NOW_VIEW == 0) {
            binding.btnForSelectOrCancel.visibility = View.GONE
        } else {
            binding.btnForSelectOrCancel.visibility = View.VISIBLE
        }

    }

    /**
     * method to initialize views and fields
     */
    private fun Initialize() {
        // Toolbar title comes from the translation manager in upper case. The fees color is
        // applied only when the color flag is on.
        binding.includeTB.groupToolbar.setTitle(translationManager.INVOICE_KEY.uppercase())
        setSupportActionBar(binding.includeTB.groupToolbar)
        if (supportActionBar != null) supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        if(Flags.COLOR_FLAG) {
            setScreenThemeColor(R.color.colorFees, binding.includeTB.groupToolbar)
        }

        linearLayoutManager = LinearLayoutManager(mContext)
        binding.includeRV.recyclerView.setLayoutManager(linearLayoutManager)
        binding.includeRV.recyclerView.setItemAnimator(DefaultItemAnimator())
        // Nested scrolling is turned off so the list scrolls along with its parent rather than on
        // its own.
        binding.includeRV.recyclerView.setNestedScrollingEnabled(false)

        firebaseEventLog("INVOICES")
        val color: Int = ContextCompat.getColor(mContext, R.color.colorPrimary)
        binding.includeRV.swipeContainer.setColorSchemeColors(color)
        // Pulling to refresh reloads the bills without the loader, because the swipe spinner is
        // already showing. The callback clears that spinner.
        binding.includeRV.swipeContainer.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
            firebaseEventLog("REFRESH")
            getNotifications()
            populateInvoiceContents(false)
        })
    }

    /**
     * method to call invoice details api and handle response
     * @param showLoader Boolean
     */
    private fun populateInvoiceContents(showLoader: Boolean) {
        // onCreate passes showLoader true and the swipe refresh passes false. Every response, good
        // or bad, stops the refresh spinner before anything else.
        val networkCalls = NetworkCalls(mContext)
        val params: MutableMap<String, String> = HashMap()
        params["id"] = "" + networkCalls.studentId
        params["billedUserType"] = "STUDENT"
        params["raiseBillCategory"] = "BILL_RECEIVABLE"
        params["page"] = "1"
        params["start"] = "0"
        // Pagination values are sent as fixed strings. The student id comes from NetworkCalls, and
        // an empty id still produces a request.
        params["limit"] = "-1"
        networkCalls.getResponseWithGetMethod(mContext, "https://campus.example/rest/billHeader/pendingBillForMobileOnlinePayment", showLoader, params) { isResponse: Boolean, message: String?, response: String? ->
            binding.includeRV.swipeContainer.isRefreshing = false
            if (isResponse) {
                // A fresh list replaces the old one before parsing, so rows from an earlier load
                // are never mixed with new ones.
                feeList = ArrayList()
                try {
                    val jsonObject = JSONObject(response.toString())
                    // Rows are read from the "whatever" array when that key exists, else from
                    // "rows". If neither exists, getJSONArray throws, and the catch shows the
                    // empty state.
                    val jsonArray: JSONArray = if (jsonObject.has("whatever")) {
                        jsonObject.getJSONArray("whatever")
                    } else {
                        jsonObject.getJSONArray("rows")
                    }
                    if (jsonArray.length() > 0) {
                        for (i in 0 until jsonArray.length()) {
                            val jsonObject1: JSONObject = jsonArray.getJSONObject(i)
                            feeList!!.add(jsonObject1)
                        }
                    }
                    // An empty array still reaches setAdapter, which sees size 0 and shows the
                    // empty state itself.
                    setAdapter()

                } catch (e: Exception) {
                    e.printStackTrace()
                    checkEmpty(true)
                }
            } else {
                checkEmpty(true)
                ProjectUtils.showLog(TAG, message)
            }
        }
    }

    /**
     * method to set click events
     */
    private fun callEvents() {
        binding.btnForSelectOrCancel.text = translationManager.PAY_KEY
        binding.rbAll.text = translationManager.ALL_KEY
        binding.rbDue.text = translationManager.DUE_KEY
        binding.rbPaid.text = translationManager.PAID_KEY
        //button click to redirect to payment screen
        binding.btnForSelectOrCancel.setOnClickListener {
            // Each gateway proceeds only when its settings flag is not empty; otherwise an alert
            // explains that settings are missing. If paymentGateway matches none of the three,
            // nothing opens, but the event below is still logged.
            if (Flags.paymentGateway == PaymentGateway.PAYTM) {
                if (!isPaytmEmpty) {
                    redirectPayment()
                } else {
                    showAlertDialog(mContext, getString(R.string.oops), getString(R.string.payment_settings_not_configured_kindly_contact_the_admin))
                }
            } else if (Flags.paymentGateway == PaymentGateway.TECHPROCESS) {
                if (!isTechProcessEmpty) {
                    redirectPayment()
                } else {
                    showAlertDialog(mContext, getString(R.string.oops), getString(R.string.payment_settings_not_configured_dropdown_kindly_contact_the_admin))
                }
            } else if (Flags.paymentGateway == PaymentGateway.DOKU) {
                if (!isDokuEmpty) {
                    redirectPayment()
                } else {
                    showAlertDialog(mContext, getString(R.string.oops), getString(R.string.payment_settings_not_configured_dropdown_kindly_contact_the_admin))
                }
            }
            firebaseEventLog("PMNT_FROM_INVOICE_LIST_SCREEN")
        }

        //filter the invoice list by the selected radio button
        binding.radioGroup.setOnCheckedChangeListener { group: RadioGroup, checkedId: Int ->
            // This will get the radiobutton that has changed in its check state
            val checkedRadioButton = group.findViewById<View>(checkedId) as RadioButton
            // Re-checking rbAll in the branches below fires this listener again with rbAll, which
            // resets screenMode to 0 and rebuilds the all-invoices list.
            if (checkedRadioButton == binding.rbAll) {
                screenMode = 0
                setAdapter()
            } else if (checkedRadioButton == binding.rbDue) {
                // dueFeeList stays null until the first non-empty load, so the due filter shows
                // the no-invoices alert before then.
                if (dueFeeList != null && dueFeeList!!.size > 0) {
                    screenMode = 1
                    setAdapter()
                } else {
                    binding.rbAll.isChecked = true
                    showAlertDialog(mContext, "", getString(R.string.no_invoices_due))
                }
            } else {
                if (paidFeeList != null && paidFeeList!!.size > 0) {
                    screenMode = 2
                    setAdapter()
                } else {
                    binding.rbAll.isChecked = true
                    showAlertDialog(mContext, "", getString(R.string.no_invoices_paid))
                }
            }
        }
        // Starts in the all filter, the same value setAdapter reads when the first response
        // arrives.
        screenMode = 0
    }

    /**
     * With MAKE_PAYMENT_VIEW at 1, the payment screen opens only after two requests succeed.
     * Otherwise MakePaymentActivity2 opens at once with no extras.
     */
    private fun redirectPayment() {
        if (MAKE_PAYMENT_VIEW == 1) {
            populateBillContents()
        } else {
            val intent = Intent(mContext, MakePaymentActivity2::class.java)
            startActivity(intent)
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        }
    }

    /**
     * method to call bill details api and handle response
     */
    private fun populateBillContents() {
        // First of two chained requests. The dialog is shown here and the loader is off in the
        // call, so one dialog covers both requests. It is hidden here on failure, otherwise by
        // populateFeeHeadContents.
        val networkCalls = NetworkCalls(mContext)
        val params: MutableMap<String, String> = HashMap()
        params["id"] = "" + networkCalls.studentId
        params["billedUserType"] = "STUDENT"
        params["raiseBillCategory"] = "BILL_RECEIVABLE"
        params["isRequestFromMobile"] = "true"
        params["page"] = "1"
        params["start"] = "0"
        params["limit"] = "-1"
        showProgressDialog(mContext)
        networkCalls.getResponseWithGetMethod(mContext, "https://campus.example/rest/billFeePlanRuleStage/findPendindBillDetailsForOnlinePayment", false, params) { isResponse: Boolean, message: String?, response: String? ->
            if (isResponse) {
                billFeeList = ArrayList()
                try {
                    val jsonObject = JSONObject(response.toString())
                    // Same row lookup as populateInvoiceContents. An empty array still moves on to
                    // the fee head request, because redirectMakePayment decides what to do with
                    // empty lists.
                    val jsonArray: JSONArray = if (jsonObject.has("whatever")) {
                        jsonObject.getJSONArray("whatever")
                    } else {
                        jsonObject.getJSONArray("rows")
                    }
                    if (jsonArray.length() > 0) {
                        for (i in 0 until jsonArray.length()) {
                            val jsonObject1: JSONObject = jsonArray.getJSONObject(i)
                            billFeeList!!.add(jsonObject1)
                        }
                    }
                    populateFeeHeadContents()
                } catch (e: Exception) {
                    e.printStackTrace()
                    hideProgressDialog()
                }
            } else {
                hideProgressDialog()
                ProjectUtils.showLog(TAG, message)
            }
        }
    }

    /**
     * method to call fee head details api and handle response
     */
    private fun populateFeeHeadContents() {
        // Second request of the chain, run only after billFeeList is built. The callback hides the
        // shared progress dialog first, whatever the outcome.
        val networkCalls = NetworkCalls(mContext)
        val params: MutableMap<String, String> = HashMap()
        params["id"] = "" + networkCalls.studentId
        params["billedUserType"] = "STUDENT"
        params["showAllSettlement"] = "Pending"
        // The value already holds a percent-encoded space; whether it is encoded again depends on
        // NetworkCalls.
        params["adjustmentType"] = "Bill%20Receivable"
        params["isRequestFromMobile"] = "true"
        params["page"] = "1"
        params["start"] = "0"
        params["limit"] = "-1"
        networkCalls.getResponseWithGetMethod(mContext, "https://campus.example/rest/billHeader/gridDataBillAdjustmentForOnlinePayment", false, params) { isResponse: Boolean, message: String?, response: String? ->
            hideProgressDialog()
            if (isResponse) {
                feeHeadList = ArrayList()
                try {
                    val jsonObject = JSONObject(response.toString())
                    val jsonArray: JSONArray = if (jsonObject.has("whatever")) {
                        jsonObject.getJSONArray("whatever")
                    } else {
                        jsonObject.getJSONArray("rows")
                    }
                    if (jsonArray.length() > 0) {
                        for (i in 0 until jsonArray.length()) {
                            val jsonObject1: JSONObject = jsonArray.getJSONObject(i)
                            feeHeadList!!.add(jsonObject1)
                        }
                    }
                    // billFeeList was assigned in populateBillContents' success path just before
                    // this request, so it is set whenever this line runs.
                    redirectMakePayment(billFeeList!!, feeHeadList!!)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                ProjectUtils.showLog(TAG, message)
            }
        }
    }

    /**
     * Chooses the starting tab of MakePaymentActivity from which lists have data. For example, 2
     * bills and 0 fee heads give tab 1, and 0 bills with 3 fee heads give tab 2. Tab 3, when both
     * are empty, opens nothing and shows the no-dues alert.
     */
    private fun redirectMakePayment(billList: ArrayList<JSONObject>, feeHeadList: ArrayList<JSONObject>) {
        var selectedTab = 0
        if (billList.size > 0 && feeHeadList.size > 0) {
            //both data present
            selectedTab = 0
        } else if (billList.size > 0) {
            //only bill list present
            selectedTab = 1
        } else if (feeHeadList.size > 0) {
            //only fee head list present
            selectedTab = 2
        } else {
            //both fee head and bill not available
            selectedTab = 3
        }
        if (selectedTab == 3) {
            showAlertDialog(mContext, translationManager.INFORMATION_TITLE_KEY, getString(R.string.no_invoices_due))
        } else {
            val intent = Intent(mContext, MakePaymentActivity::class.java)
            intent.putExtra("SelectedTab", selectedTab)
            startActivity(intent)
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        }
    }

    /**
     * method to display adapter changes
     */
    private fun setAdapter() {
        // With no rows, any progress dialog still showing is closed and the empty state appears.
        // The gateway request is skipped, so the is*Empty flags keep their earlier values.
        if (feeList == null || feeList!!.size == 0) {
            hideProgressDialog()
            checkEmpty(true)
        } else {
            checkEmpty(false)
            // The paid and due lists are rebuilt on every call, including each filter change, so
            // the counts always follow the current feeList.
            populateOtherFeeLists()
            if (screenMode == 0) {
                setAllInvoicesInAdapter(feeList!!)
            } else if (screenMode == 1) {
                setDueInvoicesInAdapter(dueFeeList)
            } else if (screenMode == 2) {
                setPaidInvoicesInAdapter(paidFeeList)
            }
            // Runs on every non-empty setAdapter, so each filter change sends the gateway settings
            // request again.
            populatePaymentGatewayDetails()
        }
    }

    /**
     * check if response is empty or not
     * @param empty Boolean
     */
    private fun checkEmpty(empty: Boolean) {
        // The empty state hides both the list and the llTop bar and shows the state view with the
        // translated error title. The non-empty branch reverses all three.
        if (empty) {
            binding.includeRV.recyclerView.visibility = View.GONE
            binding.llTop.visibility = View.GONE
            binding.includeRV.superStateView.visibility = View.VISIBLE
            binding.includeRV.superStateView.titleText = translationManager.INVOICE_INFO_ERROR_KEY
        } else {
            binding.includeRV.recyclerView.visibility = View.VISIBLE
            binding.llTop.visibility = View.VISIBLE
            binding.includeRV.superStateView.visibility = View.GONE
        }
    }

    /**
     * method to decide payment gateway based on flag
     */
    private fun populatePaymentGatewayDetails() {
        // Exactly one settings request runs for the configured gateway. Only Paytm uses an
        // environment, chosen by the production flag.
        when {
            Flags.paymentGateway == PaymentGateway.PAYTM -> {
                env = if (Flags.ENABLE_PAYTM_PRODUCTION) "LIVE" else "STAGING"
                populatePaytmConfiguration(env)
            }
            Flags.paymentGateway == PaymentGateway.TECHPROCESS -> {
                populateTechProcessConfiguration()
            }
            Flags.paymentGateway == PaymentGateway.DOKU -> {
                populateDokuConfiguration()
            }
        }
    }

    /**
     * method to call paytm environment api and handle response
     * @param env String
     */
    private fun populatePaytmConfiguration(env: String?) {
        val networkCalls = NetworkCalls(mContext)
        val params: MutableMap<String, String> = HashMap()
        // env is never null here, because populatePaymentGatewayDetails always passes LIVE or
        // STAGING. The academy location id filters which settings are returned.
        params["type"] = env!!
        params["academyLocationIds"] = "" + networkCalls.academyLocationId
        params["isActive"] = "true"
        networkCalls.getResponseWithGetMethod(mContext, "https://campus.example/rest/paymentGatewayMobileApplication/findByEnvironmentAndAcedemyLocationId", false, params) { isResponse: Boolean, message: String?, response: String? ->
            if (isResponse) {
                try {
                    val jsonObject = JSONObject(response.toString())
                    // Without "environment" the gateway counts as empty. If "isActive" is missing,
                    // optBoolean returns false, so the gateway counts as empty too.
                    if (jsonObject.has("environment")) {
                        isPaytmEmpty = !jsonObject.optBoolean("isActive")
                    } else {
                        isPaytmEmpty = true
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // A parse failure, like a failed request, marks Paytm as not configured, so
                    // the pay button shows the alert.
                    isPaytmEmpty = true
                }
            } else {
                isPaytmEmpty = true
                ProjectUtils.showLog(TAG, message)
            }
        }
    }

    /**
     * method to call techprocess api and populate values
     */
    private fun populateTechProcessConfiguration() {
        val networkCalls = NetworkCalls(mContext)
        val params: MutableMap<String, String> = HashMap()
        // TechProcess counts as configured when the dropdown lookup for its type returns at least
        // one row. For example, 0 rows set the flag true and 2 rows set it false.
        params["type"] = "Techprocess"
        params["page"] = "1"
        params["start"] = "0"
        params["limit"] = "-1"
        networkCalls.getResponseWithGetMethod(mContext, "https://campus.example/rest/dropDown/findAll", false, params) { isResponse: Boolean, message: String?, response: String? ->
            if (isResponse) {
                try {
                    val jsonObject = JSONObject(response.toString())
                    val jsonArray: JSONArray = if (jsonObject.has("whatever")) {
                        jsonObject.getJSONArray("whatever")
                    } else {
                        jsonObject.getJSONArray("rows")
                    }
                    isTechProcessEmpty = !(jsonArray.length() > 0)
                } catch (e: Exception) {
                    e.printStackTrace()
                    isTechProcessEmpty = true
                }
            } else {
                isTechProcessEmpty = true
                ProjectUtils.showLog(TAG, message)
            }
        }
    }

    /**
     * method to call doku payment gateway api and populate values
     */
    private fun populateDokuConfiguration() {
        val networkCalls = NetworkCalls(mContext)
        val params: MutableMap<String, String> = HashMap()
        // Same rule as TechProcess with the Doku dropdown type. An error or missing array also
        // marks it empty.
        params["type"] = "Doku"
        params["page"] = "1"
        params["start"] = "0"
        params["limit"] = "-1"
        networkCalls.getResponseWithGetMethod(mContext, "https://campus.example/rest/dropDown/findAll", false, params) { isResponse: Boolean, message: String?, response: String? ->
            if (isResponse) {
                try {
                    val jsonObject = JSONObject(response.toString())
                    val jsonArray: JSONArray = if (jsonObject.has("whatever")) {
                        jsonObject.getJSONArray("whatever")
                    } else {
                        jsonObject.getJSONArray("rows")
                    }
                    isDokuEmpty = !(jsonArray.length() > 0)
                } catch (e: Exception) {
                    e.printStackTrace()
                    isDokuEmpty = true
                }
            } else {
                isDokuEmpty = true
                ProjectUtils.showLog(TAG, message)
            }
        }
    }

    /**
     * A new adapter is created on each call rather than updating the old one. Clicks open the
     * details screen with the row's billId, where optInt gives 0 if it is missing, plus the whole
     * row as a JSON string.
     */
    private fun setAllInvoicesInAdapter(feeList: ArrayList<JSONObject>) {
        firebaseEventLog("INVOICES_ALL")
        invoiceAdapter = InvoiceAdapter(mContext, feeList)
        binding.includeRV.recyclerView.adapter = invoiceAdapter
        invoiceAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(itemView: View, position: Int) {
                val intent = Intent(mContext, InvoiceDetailsActivity::class.java)
                // CLEAR_TOP removes activities above an existing details screen in the back stack
                // rather than stacking another one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                val jsonObject = feeList[position]
                intent.putExtra("billId", jsonObject.optInt("billId"))
                intent.putExtra("jsonObject", jsonObject.toString())
                startActivity(intent)
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            }
        })
    }

    /**
     * Called with paidFeeList, so the parameter and the field it is built from point to the same
     * list, and clicks index rows by adapter position.
     */
    private fun setPaidInvoicesInAdapter(feeList: ArrayList<JSONObject>?) {
        firebaseEventLog("INVOICES_PAID")
        invoiceAdapter = InvoiceAdapter(mContext, paidFeeList)
        binding.includeRV.recyclerView.adapter = invoiceAdapter
        invoiceAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(itemView: View, position: Int) {
                val intent = Intent(mContext, InvoiceDetailsActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                val jsonObject = feeList!![position]
                intent.putExtra("billId", jsonObject.optInt("billId"))
                intent.putExtra("jsonObject", jsonObject.toString())
                startActivity(intent)
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            }
        })
    }

    /**
     * Clicks read dueFeeList by position, which is the list passed in from setAdapter.
     */
    private fun setDueInvoicesInAdapter(feeList: ArrayList<JSONObject>?) {
        firebaseEventLog("INVOICES_DUE")
        invoiceAdapter = InvoiceAdapter(mContext, feeList)
        binding.includeRV.recyclerView.adapter = invoiceAdapter
        invoiceAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(itemView: View, position: Int) {
                val intent = Intent(mContext, InvoiceDetailsActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                val jsonObject = dueFeeList!![position]
                intent.putExtra("billId", jsonObject.optInt("billId"))
                intent.putExtra("jsonObject", jsonObject.toString())
                startActivity(intent)
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            }
        })
    }

    /**
     * method to populate fee details based on due, paid amount
     */
    private fun populateOtherFeeLists() {
        // Each row goes to exactly one list. optDouble gives NaN for a missing or non-numeric
        // balanceAmount, and NaN never equals 0.0, so such rows count as due. Example:
        // balanceAmount 0 is paid, 150.5 is due.
        paidFeeList = ArrayList()
        dueFeeList = ArrayList()
        for (i in feeList!!.indices) {
            val jsonObject = feeList!![i]
            if (jsonObject.optDouble("balanceAmount") == 0.0) {
                paidFeeList!!.add(jsonObject)
            } else {
                dueFeeList!!.add(jsonObject)
            }
        }
    }

    private fun permissionSetup() {
        list = sharedPrefrenceManager.getModulePermissionList("module_permission")
        // Both flags are reset before scanning, so only the ids in the stored list count. Ids in
        // neither pair are ignored, and in an else-if one id can set only one flag.
        PAY_NOW_VIEW = 0
        MAKE_PAYMENT_VIEW = 0
        for (i in list.indices) {
            val id = list[i]
            if (id == 9028 || id == 9045) {
                PAY_NOW_VIEW = 1
            } else if (id == 9988 || id == 9989) {
                MAKE_PAYMENT_VIEW = 1
            }
        }
    }


    /**
     * The refresh menu item is hidden, so reloading goes only through the swipe gesture set up in
     * Initialize.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        val editMenu = menu.findItem(R.id.refresh)
        editMenu.isVisible = false
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Home goes through onBackPressed so the reverse slide animation runs.
            android.R.id.home -> onBackPressed()
            R.id.dashboardMenu -> {
                val intent = Intent(this, DashboardActivity::class.java)
                // CLEAR_TASK with NEW_TASK starts the dashboard as the only activity in a new
                // task, and finish closes this screen too.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The animation is set after super so the closing transition slides the opposite way from
        // the opening one.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        finish()
    }
}
