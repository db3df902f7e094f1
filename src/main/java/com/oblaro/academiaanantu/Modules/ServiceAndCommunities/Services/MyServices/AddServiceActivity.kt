/*
 * Lets a student opt into a service by walking a chain of dropdowns (service, then fee plan, fee
 * plan rule and fee plan stage), each filled by a GET request whose answer populates the next
 * spinner. Choosing a stage fetches the amount to be paid. Start and end dates come from date
 * pickers, and each picker bounds the other through the shared timestamp fields. Submitting
 * validates every selection, builds a JSON payload from the stored ids and dates, then posts a
 * coverage check and, only if that passes, a create request. The id strings, date fields and
 * spinner lists are activity state shared between the request callbacks and the click handler.
 */
package com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Services.MyServices

import android.app.DatePickerDialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import com.oblaro.academiaanantu.CommonClass.ParentAdapter
import com.oblaro.academiaanantu.CommonClass.Parent_Dto
import com.oblaro.academiaanantu.FastNetworking.NetworkCalls
import com.oblaro.academiaanantu.Helpers.AcademiaApp
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.ServiceAddActivityBinding
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Calendar

/**
 * The screen state lives in mutable fields: spinner listeners write ids that the submit branch of
 * onClick later reads.
 */
class AddServiceActivity : BaseActivity() {
    /**
     * Assigned in onCreate before any other method touches the views, so every later use of
     * binding depends on onCreate having run first.
     */
    lateinit var binding: ServiceAddActivityBinding
    /**
     * Set to this activity in onCreate and passed to every network call, dialog and date-format
     * helper.
     */
    private lateinit var mContext: Context
    private val TAG = "AddServiceActivity"

    /**
     * Holds the payload last built by the submit branch; it is rebuilt from scratch on every valid
     * submit.
     */
    var jsonObject: JSONObject? = null
    /**
     * Each adapter is replaced, not updated, whenever its level's request succeeds again.
     */
    var serviceNameAdapter: ParentAdapter? = null
    var feePlanAdapter: ParentAdapter? = null
    var feePlanRuleAdapter: ParentAdapter? = null
    var feePlanStageAdapter: ParentAdapter? = null

    /**
     * Each list starts with a placeholder Parent_Dto(0, "Select") at index 0, and the server rows
     * follow from index 1.
     */
    var serviceNameList: ArrayList<Parent_Dto>? = null
    var feePlanList: ArrayList<Parent_Dto>? = null
    var feePlanRuleList: ArrayList<Parent_Dto>? = null
    var feePlanStageList: ArrayList<Parent_Dto>? = null


    /**
     * Display-formatted dates computed from dateFrom and dateTo; they are refreshed whenever a
     * picker is confirmed.
     */
    var startDate: String = ""
    var endDate: String = ""
    /**
     * Ids of the current non-placeholder selection at each level, stored as strings and converted
     * with toInt only when the payload is built.
     */
    var serviceNameId: String = ""
    var feePlanId: String = ""
    var feePlanRuleId: String = ""
    var feePlanStageId: String = ""
    /**
     * Dates converted from the display text into the request format, set only during submit.
     */
    var fromDate: String = ""
    var tillDate: String = ""

    /**
     * Year, month and day that the start picker opens on; they are updated on each pick, so
     * reopening the picker shows the last choice. Months are zero-based, as in Calendar.
     */
    var mYear = 0
    var mMonth = 0
    var mDay = 0
    /**
     * Same as above for the end picker, kept separate so the two pickers can hold different dates.
     */
    var mYear1 = 0
    var mMonth1 = 0
    var mDay1 = 0
    /**
     * dateFrom is always non-null after Initialize, which lets the end picker's minDate use it
     * without a null check.
     */
    var dateFrom: Long? = null // timestamp format
    var dateTo: Long? = null    // timestamp format
    var dateCurrent: Long? = null // timestamp format
    /**
     * Read only in Initialize to seed both date triples with today's date.
     */
    var calendarDefault: Calendar? = null
    /**
     * Becomes true only after an end date is confirmed; until then the start picker has no upper
     * bound.
     */
    var isToDateSet = false

    /**
     * The order matters: Initialize disables all four spinners before the first request can enable
     * the service spinner.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // View binding inflates the layout; binding.root is what becomes the content view.
        binding = ServiceAddActivityBinding.inflate(layoutInflater)
        val view: View = binding.root
        setContentView(view)
        ProjectUtils.showLog(TAG, "onCreate")
        // mContext must be set before Initialize, because the date formatting there reads it.
        mContext = this@AddServiceActivity

        // initialization
        Initialize()

        // Service Name
        populateServiceNameContents()

        // log screen event
        firebaseEventLog("MY_SERVICES_ADD")
    }

    /**
     * Sets the translated labels, registers this activity as the click listener, seeds both dates
     * with today's date and disables every spinner until its data arrives.
     */
    private fun Initialize() {
        binding.header.tvTitle.text = "ADD SERVICE"
        ProjectUtils.changeStatusBarColorNew(this, R.color.colorServices)
        // translationManager comes from BaseActivity and is force-unwrapped here, so it must
        // already be set when onCreate runs.
        binding.tvServiceName1.text = translationManager!!.SERVICE_NAME_KEY
        binding.tvStartDate1.text = translationManager!!.START_DATE_KEY
        binding.tvEndDate1.text = translationManager!!.END_DATE_KEY
        binding.tvFeePlan1.text = translationManager!!.FEE_PLAN_KEY
        binding.tvFeePlanRule1.text = translationManager!!.FEE_PLAN_RULE_KEY
        binding.tvFeePlanStage1.text = translationManager!!.FEE_PLAN_STAGE_KEY
        binding.tvAmountToBePaid1.text = translationManager!!.AMOUNT_KEY
        binding.tvRemark1.text = translationManager!!.REMARK_KEY

        // set click Listener
        binding.header.ivClose.setOnClickListener(this)

        // The date labels act as buttons, and onClick routes them by view id.
        binding.tvStartDate.setOnClickListener(this)
        binding.tvEndDate.setOnClickListener(this)
        binding.btnSubmit.setOnClickListener(this)

        // get current date
        calendarDefault = Calendar.getInstance()
        mYear = calendarDefault!!.get(Calendar.YEAR)
        mMonth = calendarDefault!!.get(Calendar.MONTH)
        mDay = calendarDefault!!.get(Calendar.DAY_OF_MONTH)
        // Start and end both begin at today, so the first end picker's minDate is today until a
        // start date is chosen. The formatted strings are stored, but Initialize does not write
        // them onto the date views.
        dateCurrent = ProjectUtils.getLongDateFormat(mYear, mMonth, mDay)
        dateFrom = ProjectUtils.getLongDateFormat(mYear, mMonth, mDay)

        //start date
        startDate = ProjectUtils.getAcademiaFormatLongDate(dateFrom!!, mContext)

        // till date
        mYear1 = calendarDefault!!.get(Calendar.YEAR)
        // A second read of the same Calendar gives the end date the same initial day as the start
        // date.
        mMonth1 = calendarDefault!!.get(Calendar.MONTH)
        mDay1 = calendarDefault!!.get(Calendar.DAY_OF_MONTH)
        // dateTo gets a value here, so the start picker's maxDate never sees null once isToDateSet
        // is true.
        dateTo = ProjectUtils.getLongDateFormat(mYear1, mMonth1, mDay1)

        // end date
        endDate = ProjectUtils.getAcademiaFormatLongDate(dateTo!!, mContext)

        // disable spinner
        ProjectUtils.disableSpinner2(binding.spnServiceName, false)
        // Passing false disables a spinner; each populate method passes true on success and false
        // on failure.
        ProjectUtils.disableSpinner2(binding.spnFeePlan, false)
        ProjectUtils.disableSpinner2(binding.spnFeePlanRule, false)
        ProjectUtils.disableSpinner2(binding.spnFeePlanStage, false)
    }

    /* Service Name */
    private fun populateServiceNameContents() {
        // Requests the services available for this student's programme batch seat configuration,
        // which NetworkCalls supplies.
        val networkCalls = NetworkCalls(mContext)
        val urlWithParams = HashMap<String, String>()
        urlWithParams["progBatchSeatTypeId"] = networkCalls.programBatchSeatTypeId.toString()
        urlWithParams["page"] = "1"
        urlWithParams["start"] = "0"
        // Every request in this screen sends the same page, start and limit values.
        urlWithParams["limit"] = "-1"
        // Everything that touches the result, including the spinner setup, runs inside this
        // callback.
        networkCalls.getResponseWithGetMethod(mContext, "https://portal.campus.example/rest/serviceLocation/findByProgramBatchSeatConfig", true, urlWithParams) { status, result, response ->
            if (status) {
                try {
                    // The callback delivers response as an object; it is converted to a string and
                    // parsed again.
                    val jSONObject = JSONObject(response.toString())
                    // getJSONArray throws if the key is missing, which ends in the catch block
                    // below and leaves the spinner disabled.
                    val jSONArray: JSONArray = jSONObject.getJSONArray("whatever")

                    // The spinner is enabled before the list is built, so a parse failure inside
                    // the loop still ends in the catch, which disables it again.
                    ProjectUtils.disableSpinner2(binding.spnServiceName, true)

                    // A fresh list is built on every response. Example: a reply with three
                    // services gives four entries, and only positions 1 to 3 count as a real
                    // choice.
                    serviceNameList = ArrayList()
                    // The placeholder at position 0 is what both the listener's "Select" check and
                    // the submit check for position <= 0 rely on.
                    serviceNameList!!.add(Parent_Dto(0, "Select"))
                    // optInt and optString default to 0 and an empty string when a row lacks id or
                    // value.
                    for (i in 0 until jSONArray.length()) {
                        val jsonObject = jSONArray.optJSONObject(i)
                        val id = jsonObject.optInt("id")
                        val name = jsonObject.optString("value")
                        serviceNameList!!.add(Parent_Dto(id, name))
                    }
                    // A new adapter is attached each time, so any earlier selection on this
                    // spinner is dropped.
                    serviceNameAdapter = ParentAdapter(mContext, serviceNameList)
                    binding.spnServiceName.adapter = serviceNameAdapter
                    serviceNameAdapter!!.notifyDataSetChanged()

                    // The listener is installed after the adapter, and it ignores the placeholder,
                    // including the first selection callback made at position 0.
                    binding.spnServiceName.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                            // The comparison ignores case, so any row whose value is "Select" in
                            // any case is treated as the placeholder.
                            val language_Dto: Parent_Dto = binding.spnServiceName.selectedItem as Parent_Dto
                            // A real choice stores the id, starts the fee-plan request, then
                            // resets the lower spinners to their placeholders and clears the
                            // amount, so stale lower choices cannot be submitted with a new
                            // service.
                            if (!language_Dto.value.equals("Select", true)) {
                                serviceNameId = language_Dto.id.toString()
                                populateFeePlanContent(serviceNameId)

                                // setSelection(0) acts on whatever adapter each lower spinner
                                // holds when this line runs.
                                binding.spnFeePlan.setSelection(0)
                                binding.spnFeePlanRule.setSelection(0)
                                binding.spnFeePlanStage.setSelection(0)
                                binding.etAmountToBePaid.setText("")
                            }
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {}
                    }

                } catch (e: Exception) {
                    // Any exception during parsing or adapter setup is logged and the spinner is
                    // disabled, and the screen stays open.
                    e.printStackTrace()
                    ProjectUtils.showLog(TAG, "" + e.message)

                    ProjectUtils.disableSpinner2(binding.spnServiceName, false)
                }
            } else {
                // On a failed request only the message is logged; the user sees no toast here.
                ProjectUtils.showLog(TAG, result)

                ProjectUtils.disableSpinner2(binding.spnServiceName, false)
            }
        }
    }

    /* Fee Plan Method */
    fun populateFeePlanContent(serviceNameId: String) {

        // Fee plans depend on the chosen service, the student id and the academy location, all
        // sent as query parameters.
        val networkCalls = NetworkCalls(mContext)
        val urlWithParams = HashMap<String, String>()
        urlWithParams["serviceId"] = serviceNameId
        // The student and location ids come from NetworkCalls, not from this screen's state.
        urlWithParams["id"] = networkCalls.studentId.toString()
        urlWithParams["billedUserType"] = "STUDENT"
        urlWithParams["academyLocationId"] = networkCalls.academyLocationId.toString()
        urlWithParams["page"] = "1"
        urlWithParams["start"] = "0"
        urlWithParams["limit"] = "-1"
        // Same parse, fill and listen pattern as the service level, one step further down the
        // chain.
        networkCalls.getResponseWithGetMethod(mContext, "https://portal.campus.example/rest/feePlan/findAllFeePlanAndFeeAmountDetails", true, urlWithParams) { status, result, response ->
            if (status) {
                try {
                    val jSONObject = JSONObject(response.toString())
                    // A missing key ends in the catch, which leaves the fee-plan spinner disabled.
                    val jSONArray: JSONArray = jSONObject.getJSONArray("whatever")

                    // Enabling happens only once a response parses, so before any service is
                    // chosen this spinner stays disabled from Initialize.
                    ProjectUtils.disableSpinner2(binding.spnFeePlan, true)

                    feePlanList = ArrayList()
                    feePlanList!!.add(Parent_Dto(0, "Select"))
                    for (i in 0 until jSONArray.length()) {
                        val jsonObject = jSONArray.optJSONObject(i)
                        val id = jsonObject.optInt("id")
                        val name = jsonObject.optString("value")
                        feePlanList!!.add(Parent_Dto(id, name))
                    }
                    feePlanAdapter = ParentAdapter(mContext, feePlanList)
                    binding.spnFeePlan.adapter = feePlanAdapter
                    feePlanAdapter!!.notifyDataSetChanged()

                    // Replacing the listener on each load keeps only one active listener per
                    // spinner.
                    binding.spnFeePlan.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                            val language_Dto: Parent_Dto = binding.spnFeePlan.selectedItem as Parent_Dto
                            // A real fee plan loads its rules and clears the rule, stage and
                            // amount that belong to the previous plan.
                            if (!language_Dto.value.equals("Select", true)) {
                                feePlanId = language_Dto.id.toString()
                                populateFeePlanRuleContent(feePlanId)

                                // Only the levels below this one are reset; the chosen service is
                                // kept.
                                binding.spnFeePlanRule.setSelection(0)
                                binding.spnFeePlanStage.setSelection(0)
                                binding.etAmountToBePaid.setText("")
                            }
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {}
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                    ProjectUtils.showLog(TAG, "" + e.message)

                    // On failure the fee-plan spinner is disabled again, which also blocks the
                    // levels below it.
                    ProjectUtils.disableSpinner2(binding.spnFeePlan, false)
                }
            } else {
                ProjectUtils.showLog(TAG, result)

                ProjectUtils.disableSpinner2(binding.spnFeePlan, false)
            }
        }
    }

    /* Fee Plan Rule */
    fun populateFeePlanRuleContent(feePlanId: String) {

        // Rules are looked up by fee plan id alone.
        val networkCalls = NetworkCalls(mContext)
        val urlWithParams = HashMap<String, String>()
        urlWithParams["feePlanId"] = feePlanId
        urlWithParams["page"] = "1"
        urlWithParams["start"] = "0"
        urlWithParams["limit"] = "-1"
        // The result fills the rule spinner, whose listener continues the chain to stages.
        networkCalls.getResponseWithGetMethod(mContext, "https://portal.campus.example/rest/feePlanRule/findAllSequenceDetailsByFeePlanId", true, urlWithParams) { status, result, response ->
            if (status) {
                try {
                    val jSONObject = JSONObject(response.toString())
                    val jSONArray: JSONArray = jSONObject.getJSONArray("whatever")

                    ProjectUtils.disableSpinner2(binding.spnFeePlanRule, true)

                    feePlanRuleList = ArrayList()
                    feePlanRuleList!!.add(Parent_Dto(0, "Select"))
                    for (i in 0 until jSONArray.length()) {
                        val jsonObject = jSONArray.optJSONObject(i)
                        val id = jsonObject.optInt("id")
                        val name = jsonObject.optString("value")
                        feePlanRuleList!!.add(Parent_Dto(id, name))
                    }
                    feePlanRuleAdapter = ParentAdapter(mContext, feePlanRuleList)
                    binding.spnFeePlanRule.adapter = feePlanRuleAdapter
                    feePlanRuleAdapter!!.notifyDataSetChanged()

                    // Same listener pattern: the placeholder is ignored, and a real rule triggers
                    // the stage request.
                    binding.spnFeePlanRule.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                            val language_Dto: Parent_Dto = binding.spnFeePlanRule.selectedItem as Parent_Dto
                            // feePlanRuleId is stored here and used for the stage request; the
                            // submit payload does not include it.
                            if (!language_Dto.value.equals("Select", true)) {
                                feePlanRuleId = language_Dto.id.toString()
                                populateFeePlanStageContent(feePlanRuleId)

                                // Changing the rule resets the stage and clears the amount until a
                                // new stage is picked.
                                binding.spnFeePlanStage.setSelection(0)
                                binding.etAmountToBePaid.setText("")
                            }
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {}
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                    ProjectUtils.showLog(TAG, "" + e.message)

                    ProjectUtils.disableSpinner2(binding.spnFeePlanRule, false)
                }
            } else {
                ProjectUtils.showLog(TAG, result)

                ProjectUtils.disableSpinner2(binding.spnFeePlanRule, false)
            }
        }
    }


    /* Fee Plan Stage */
    fun populateFeePlanStageContent(feePlanRuleId: String) {

        // Stages are requested by fee plan rule id.
        val networkCalls = NetworkCalls(mContext)
        val urlWithParams = HashMap<String, String>()
        urlWithParams["feePlanRuleId"] = feePlanRuleId
        urlWithParams["page"] = "1"
        urlWithParams["start"] = "0"
        urlWithParams["limit"] = "-1"
        // This is the last spinner in the chain; its listener leads to the amount lookup instead
        // of another list.
        networkCalls.getResponseWithGetMethod(mContext, "https://portal.campus.example/rest/feePlanRuleStage/findById", true, urlWithParams) { status, result, response ->
            if (status) {
                try {
                    val jSONObject = JSONObject(response.toString())
                    val jSONArray: JSONArray = jSONObject.getJSONArray("whatever")

                    ProjectUtils.disableSpinner2(binding.spnFeePlanStage, true)

                    feePlanStageList = ArrayList()
                    feePlanStageList!!.add(Parent_Dto(0, "Select"))
                    for (i in 0 until jSONArray.length()) {
                        val jsonObject = jSONArray.optJSONObject(i)
                        val id = jsonObject.optInt("id")
                        val name = jsonObject.optString("value")
                        feePlanStageList!!.add(Parent_Dto(id, name))
                    }
                    feePlanStageAdapter = ParentAdapter(mContext, feePlanStageList)
                    binding.spnFeePlanStage.adapter = feePlanStageAdapter
                    feePlanStageAdapter!!.notifyDataSetChanged()

                    // Choosing a real stage triggers the amount request; unlike the levels above,
                    // nothing is reset because no spinner sits below.
                    binding.spnFeePlanStage.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                            val language_Dto: Parent_Dto = binding.spnFeePlanStage.selectedItem as Parent_Dto
                            if (!language_Dto.value.equals("Select", true)) {
                                feePlanStageId = language_Dto.id.toString()
                                // The amount field is filled asynchronously, so submitting before
                                // the reply arrives sends whatever text the field holds at that
                                // moment.
                                populateFeePlanAmountContent(feePlanStageId)
                            }
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {}
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                    ProjectUtils.showLog(TAG, "" + e.message)

                    ProjectUtils.disableSpinner2(binding.spnFeePlanStage, false)
                }
            } else {
                ProjectUtils.showLog(TAG, result)

                ProjectUtils.disableSpinner2(binding.spnFeePlanStage, false)
            }
        }
    }

    /* Amount to be Paid */
    fun populateFeePlanAmountContent(feePlanStageId: String) {

        // Fetches the fee total for a stage and writes it into the amount field.
        val networkCalls = NetworkCalls(mContext)
        val urlWithParams = HashMap<String, String>()
        // The stage id is sent under the name feePlanRuleStageId, and the payload later uses the
        // same id for feePlanRuleStage.
        urlWithParams["feePlanRuleStageId"] = feePlanStageId
        urlWithParams["aiseBillCategory"] = "BILL_RECEIVABLE"
        urlWithParams["raiseBillType"] = "P_AND_C_FEE"
        // The bill category and bill type parameters are fixed strings sent with every amount
        // request.
        networkCalls.getResponseWithGetMethod(mContext, "https://portal.campus.example/rest/feeStageHeadConfig/findAllFeeStagesHeadConfigByFeePlanStageIdForServiceOptInScreen", true, urlWithParams) { status, result, response ->
            if (status) {
                try {
                    val jSONObject = JSONObject(response.toString())
                    val jSONArray: JSONArray = jSONObject.getJSONArray("whatever")
                    // Only the first row is read, and getJSONObject(0) throws on an empty array,
                    // which ends in the catch and clears the field. optDouble gives NaN for a
                    // missing field. Example: 1500 becomes 1500.0, then the string "1500.0".
                    val finalDoubleValue = jSONArray.getJSONObject(0).optDouble("sumofFeeStageHeadAmount").toString()
                    // getCorrectedString reformats that string before it is shown.
                    val finalStringValue = ProjectUtils.getCorrectedString(finalDoubleValue)
                    binding.etAmountToBePaid.setText(finalStringValue)
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Any parse failure leaves the amount empty rather than showing a stale value.
                    binding.etAmountToBePaid.setText("")
                }
            } else {
                // A failed request also clears the amount, so the field never shows a total from
                // an earlier stage.
                ProjectUtils.showLog(TAG, result)
                binding.etAmountToBePaid.setText("")
            }
        }
    }

    /**
     * Calls the BaseActivity handler first, then routes by view id; view is force-unwrapped, so a
     * null view throws.
     */
    override fun onClick(view: View?) {
        super.onClick(view)
        when (view!!.id) {
            R.id.ivClose -> {
                // Asks for confirmation before closing; confirming calls finish, which plays the
                // slide animation, and cancelling only dismisses the dialog.
                ProjectUtils.showDialog2(mContext, "", getString(R.string.confirmation_message), { dialog, which -> finish() }, { dialog, which -> dialog.dismiss() }, false)
            }

            R.id.tvStartDate -> {
                ProjectUtils.hideKeyboard(this)
                // The picker opens on mYear, mMonth and mDay. Confirming updates them, recomputes
                // dateFrom and startDate, and shows the new start date.
                val datePickerDialog = DatePickerDialog(this, R.style.DatePickerTheme1, { view, year, monthOfYear, dayOfMonth ->
                    mYear = year
                    // DatePickerDialog reports zero-based months, matching Calendar, so the value
                    // is stored unchanged.
                    mMonth = monthOfYear
                    mDay = dayOfMonth
                    dateFrom = ProjectUtils.getLongDateFormat(mYear, mMonth, mDay)
                    startDate = ProjectUtils.getAcademiaFormatLongDate(dateFrom!!, mContext)
                    binding.tvStartDate.text = startDate
                }, mYear, mMonth, mDay)
                // The start date can only be capped by an end date the user has actually picked.
                // Before that, any start date is allowed.
                if (isToDateSet) {
                    datePickerDialog.datePicker.maxDate = dateTo!!
                }
                datePickerDialog.setTitle("")
                datePickerDialog.show()
            }

            R.id.tvEndDate -> {
                ProjectUtils.hideKeyboard(this)
                // Confirming sets the end fields, shows the formatted date and turns on the start
                // picker's upper bound.
                val datePickerDialog = DatePickerDialog(this, R.style.DatePickerTheme1, { view, year, monthOfYear, dayOfMonth ->
                    mYear1 = year
                    mMonth1 = monthOfYear
                    mDay1 = dayOfMonth
                    dateTo = ProjectUtils.getLongDateFormat(mYear1, mMonth1, mDay1)
                    endDate = ProjectUtils.getAcademiaFormatLongDate(dateTo!!, mContext)
                    binding.tvEndDate.text = endDate
                    // Set only inside the confirm callback, so opening and cancelling the end
                    // picker leaves the start picker unbounded.
                    isToDateSet = true
                }, mYear1, mMonth1, mDay1)
                // The end date cannot precede the start date once a start date is shown on screen.
                if (binding.tvStartDate.text.isNotEmpty()) {
                    datePickerDialog.datePicker.minDate = dateFrom!!
                }
                datePickerDialog.setTitle("")
                datePickerDialog.show()
            }

            // Validates in screen order and stops at the first missing field with a toast naming
            // it; only a fully valid form builds the payload.
            R.id.btnSubmit -> {
                // Guards against a second tap starting a duplicate submission.
                ProjectUtils.preventTwoClick(binding.btnSubmit)

                // Position 0 is the placeholder, and -1 means nothing is selected, for example
                // when no list has loaded; both count as missing.
                if (binding.spnServiceName.selectedItemPosition <= 0) {
                    ProjectUtils.showLong(mContext, "Please select ${translationManager!!.SERVICE_NAME_KEY}")
                    return
                }

                // The date checks read the visible text, so a date set only by Initialize counts
                // as missing until the user picks one.
                if (binding.tvStartDate.text.toString().trim().equals("", true)) {
                    ProjectUtils.showLong(mContext, "Please select ${translationManager!!.START_DATE_KEY}")
                    return
                }

                if (binding.tvEndDate.text.toString().trim().equals("", true)) {
                    ProjectUtils.showLong(mContext, "Please select ${translationManager!!.END_DATE_KEY}")
                    return
                }


                // The fee plan, rule and stage checks run after the dates, so a missing date is
                // reported first.
                if (binding.spnFeePlan.selectedItemPosition <= 0) {
                    ProjectUtils.showLong(mContext, "Please select ${translationManager!!.FEE_PLAN_KEY}")
                    return
                }

                if (binding.spnFeePlanRule.selectedItemPosition <= 0) {
                    ProjectUtils.showLong(mContext, "Please select ${translationManager!!.FEE_PLAN_RULE_KEY}")
                    return
                }

                // A chosen stage is required, but the amount field is not checked and may be
                // empty.
                if (binding.spnFeePlanStage.selectedItemPosition <= 0) {
                    ProjectUtils.showLong(mContext, "Please select ${translationManager!!.FEE_PLAN_STAGE_KEY}")
                    return
                }

                // Built fresh on every valid submit, so nothing from an earlier attempt carries
                // over.
                jsonObject = JSONObject()
                try {
                    // id and version are sent as empty strings; the request is a create, not an
                    // update.
                    jsonObject!!.put("id", "")
                    jsonObject!!.put("version", "")
                    jsonObject!!.put("billedUserType", "STUDENT")

                    // Converted to Int so the nested service object carries a number, not a
                    // string.
                    val serviceNameIdtemp = serviceNameId.toInt()
                    val serviceNameJsonObject = JSONObject()
                    serviceNameJsonObject.put("id", serviceNameIdtemp)
                    jsonObject!!.put("service", serviceNameJsonObject)

                    // The display text is read back and converted from the app's display format
                    // into the format sent to the server.
                    val format = ProjectUtils.getAcademiaFormatDate(mContext)
                    // The dates come from the visible text, not from dateFrom and dateTo; the two
                    // agree because each picker writes both.
                    fromDate = ProjectUtils.getDateFormat(format, binding.tvStartDate.text.toString().trim())
                    tillDate = ProjectUtils.getDateFormat(format, binding.tvEndDate.text.toString().trim())

                    jsonObject!!.put("fromDate", fromDate)
                    jsonObject!!.put("tillDate", tillDate)

                    val feePlanIdtemp = feePlanId.toInt()
                    val feePlanJsonObject = JSONObject()
                    feePlanJsonObject.put("id", feePlanIdtemp)
                    jsonObject!!.put("feePlan", feePlanJsonObject)

                    // The stage id chosen in the last spinner is sent as the feePlanRuleStage id.
                    val feePlanRuleStageIdtemp = feePlanStageId.toInt()
                    val feePlanRuleJsonObject = JSONObject()
                    feePlanRuleJsonObject.put("id", feePlanRuleStageIdtemp)
                    jsonObject!!.put("feePlanRuleStage", feePlanRuleJsonObject)

                    // The amount is sent as the trimmed text of the field, not as a number, and
                    // may have been edited after it was filled.
                    jsonObject!!.put("amountToBePaid", binding.etAmountToBePaid.text.toString().trim())
                    jsonObject!!.put("isOpted", true)
                    jsonObject!!.put("remarks", binding.etRemark.text.toString().trim())


                    // The person id comes from shared preferences, not from NetworkCalls.
                    val feePlanPersonObject = JSONObject()
                    feePlanPersonObject.put("id", sharedPrefrenceManager.getPersonIDFromKey())
                    jsonObject!!.put("person", feePlanPersonObject)

                    // check person covered or not
                    checkPersonCovered(jsonObject!!)

                } catch (e: JSONException) {
                    // Only JSONException is caught here; on that path the payload is not sent.
                    e.printStackTrace()
                    hideProgressDialog()
                    ProjectUtils.showLog(TAG, e.message)
                }
            }
        }
    }

    /**
     * Starts the progress dialog, which stays up across both this request and createService. Each
     * path that does not go on to createService hides it here.
     */
    private fun checkPersonCovered(jsonObject: JSONObject) {
        // The progress dialog is shown before the request is sent, so every later path must hide
        // it.
        showProgressDialog(mContext)
        NetworkCalls(mContext).getResponseWithPostJSONObjectMethod(mContext, "https://portal.campus.example/rest/personServiceOpted/checkPersonCovered", false, jsonObject) { status, result, response ->
            if (status) {
                try {
                    // Only the exact string "-1" in the response field lets the flow go on to
                    // create. Any other value is reported as a duplicate record.
                    if (JSONObject(response.toString()).optString("response") == "-1") {
                        // create service
                        createService(jsonObject)
                    } else {
                        // Hidden here because no second request follows on this path.
                        hideProgressDialog()
                        ProjectUtils.showLong(mContext, getString(R.string.duplicate_record))
                    }
                } catch (e: Exception) {
                    // A malformed reply hides the dialog without showing the user a message.
                    e.printStackTrace()
                    hideProgressDialog()
                }
            } else {
                // A failed request is only logged, and the user sees the dialog close.
                hideProgressDialog()
                ProjectUtils.showLog(TAG, "" + result)
            }
        }
    }

    /**
     * Posts the same payload that passed the coverage check.
     */
    private fun createService(jsonObject: JSONObject) {
        NetworkCalls(mContext).getResponseWithPostJSONObjectMethod(mContext, "https://portal.campus.example/rest/personServiceOpted/create", false, jsonObject) { status, result, response ->
            hideProgressDialog()

            // The dialog is already hidden at this point, whatever the outcome.
            if (status) {
                try {
                    val jSONObject = JSONObject(response.toString())
                    // optInt returns 0 when the field is missing or not a number, so a reply
                    // without a response field counts as a failure.
                    val responseCode = jSONObject.optInt("response")
                    // Any positive response code counts as success; zero or a negative code shows
                    // a generic error.
                    if (responseCode > 0) {
                        ProjectUtils.showLong(mContext, getString(R.string.service_added_successfully))
                        // Sets an app-wide flag before leaving this screen.
                        AcademiaApp.IS_UPDATE = true

                        // Leaving by the back path also runs the finish override and its
                        // animation.
                        onBackPressed()
                    } else {
                        ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ProjectUtils.showLong(mContext, translationManager!!.SERVER_ERROR_MESSAGE_KEY)
                }
            } else {
                // A failed create request is only logged, and the form stays filled so the user
                // can submit again.
                ProjectUtils.showLog(TAG, "" + result)
            }
        }
    }

    /**
     * Every exit path, including the close dialog and the success return, goes through here, so
     * all of them get the same slide transition.
     */
    override fun finish() {
        super.finish()
        // Called after super.finish so the animation applies to this closing activity.
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top)
    }

    /**
     * Calls finish again after the default back handling, so the back path ends with the slide
     * transition from the finish override.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // super.onBackPressed runs first; the finish call that follows applies the custom
        // animation.
        super.onBackPressed()
        finish()
    }
}
