/*
 * Lets the user edit one opted service record, which arrives as the intent extra selected_data, by
 * showing its remark and dates, refilling four linked spinners and an amount, and posting the
 * edited record. The spinners load through a chain of asynchronous GET calls: the service list
 * loads first and its selection starts the fee plan load, and each later spinner's selection
 * listener then starts the next level, ending with the amount field. At each level the entry whose
 * id matches the id stored on the edited record (the ...Id1 fields) is preselected, and its
 * position (the ...Id2 fields) is kept so the dropdown can shade it. Submitting gathers the
 * current selections, dates, amount, opt-out box and remark into one JSON body. That body is first
 * sent to a duplicate check and only then to the update call.
 */
package com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Services.MyServices

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.DatePicker
import androidx.core.content.ContextCompat
import com.oblaro.academiaanantu.CommonClass.ParentAdapter
import com.oblaro.academiaanantu.CommonClass.Parent_Dto
import com.oblaro.academiaanantu.FastNetworking.NetworkCalls
import com.oblaro.academiaanantu.Helpers.AcademiaApp
import com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Services.MyServices.Models.MyService_Dto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.ServiceEditActivityBinding
import java.util.Calendar
import org.json.JSONObject

class EditServiceActivity : BaseActivity() {
    /**
     * View binding for the edit layout. It is set in onCreate before any other method touches it,
     * so the many !! dereferences depend on onCreate having run first.
     */
    var binding: ServiceEditActivityBinding? = null
    @JvmField
    var mContext: Context? = null
    /**
     * The record being edited, read from the intent in Initialize. Its id and version go into the
     * submitted body.
     */
    var myService_dto: MyService_Dto? = null
    var calendarDefault: Calendar? = null
    /**
     * Day, month and year of the start date as the date picker uses them. The month is zero-based,
     * following Calendar. They begin as today's date and are replaced by the record's start date
     * in setData.
     */
    var mYear = 0
    var mMonth = 0
    var mDay = 0
    /**
     * Day, month and year of the end date, kept apart from the start date parts so that each
     * picker opens on its own date.
     */
    var mYear1 = 0
    var mMonth1 = 0
    var mDay1 = 0
    var dateCurrent: Long? = null
    /**
     * Start date as a long built by ProjectUtils.getLongDateFormat. The end date picker uses it as
     * its minimum date.
     */
    var dateFrom: Long? = null
    var startDate: String? = ""
    var startDate1: String? = ""
    /**
     * End date as a long. The start date picker uses it as its maximum date, but only once
     * isToDateSet is true.
     */
    var dateTo: Long? = null
    var endDate: String? = ""
    var endDate1: String? = ""
    /**
     * Becomes true only when the user picks an end date on this screen. Until then the start date
     * picker has no upper limit.
     */
    var isToDateSet: Boolean? = false
    /**
     * Each spinner level keeps the same group of fields: the loaded list, its adapter, the id of
     * the current selection as a string, the id stored on the edited record (suffix 1), and that
     * id's position in the list (suffix 2). The position stays 0 when no entry matches, so the
     * first entry is then selected.
     */
    var serviceNameList: ArrayList<Parent_Dto>? = null
    var serviceNameAdapter: ParentAdapter? = null
    var serviceNameId: String? = ""
    var serviceNameId1: Int? = 0
    var serviceNameId2: Int? = 0
    var feePlanList: ArrayList<Parent_Dto>? = null
    var feePlanAdapter: ParentAdapter? = null
    var feePlanId: String? = ""
    var feePlanId1: Int? = 0
    var feePlanId2: Int? = 0
    var feePlanRuleList: ArrayList<Parent_Dto>? = null
    var feePlanRuleAdapter: ParentAdapter? = null
    var feePlanRuleId: String? = ""
    var feePlanRuleId1: Int? = 0
    var feePlanRuleId2: Int? = 0
    var feePlanStageList: ArrayList<Parent_Dto>? = null
    var feePlanStageAdapter: ParentAdapter? = null
    var feePlanStageId: String? = ""
    var feePlanStageId1: Int? = 0
    var feePlanStageId2: Int? = 0
    var fromDate: String? = ""
    var tillDate: String? = ""
    /**
     * Equal to the negation of the opt-out checkbox at submit time. After a successful update it
     * decides which value goes into AcademiaApp.DATA_UPDATE.
     */
    var isOpted: Boolean? = true
    /**
     * The request body built on submit. The same object goes to the duplicate check and then to
     * the update.
     */
    var jsonObject: JSONObject? = null
    private val TAG: String = "EditServiceActivity"

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ServiceEditActivityBinding.inflate(layoutInflater)
        setContentView(binding!!.getRoot())
        ProjectUtils.showLog(TAG, "onCreate")
        mContext = this
        // Initialize has to run before the service list is requested, because setData, which
        // Initialize calls, stores the ids that the response handlers match against.
        Initialize()
        populateServiceNameContents()

        firebaseEventLog("MY_SERVICES_EDIT")
    }

    private fun Initialize() {
        binding!!.header.tvTitle.setText("EDIT SERVICE")
        ProjectUtils.changeStatusBarColorNew(this, R.color.colorServices)

        binding!!.tvServiceName1.setText(translationManager.SERVICE_NAME_KEY)
        binding!!.tvStartDate1.setText(translationManager.START_DATE_KEY)
        binding!!.tvEndDate1.setText(translationManager.END_DATE_KEY)
        binding!!.tvFeePlan1.setText(translationManager.FEE_PLAN_KEY)
        binding!!.tvFeePlanRule1.setText(translationManager.FEE_PLAN_RULE_KEY)
        binding!!.tvFeePlanStage1.setText(translationManager.FEE_PLAN_STAGE_KEY)
        binding!!.tvAmountToBePaid1.setText(translationManager.AMOUNT_KEY)
        binding!!.tvRemark1.setText(translationManager.REMARK_KEY)

        binding!!.header.ivClose.setOnClickListener(this)
        binding!!.tvStartDate.setOnClickListener(this)
        binding!!.tvEndDate.setOnClickListener(this)
        binding!!.btnSubmit.setOnClickListener(this)

        // Both dates first default to today, so the labels and pickers have values even when the
        // record's dates turn out to be empty.
        calendarDefault = Calendar.getInstance()

        mYear = calendarDefault!!.get(Calendar.YEAR)
        mMonth = calendarDefault!!.get(Calendar.MONTH)
        mDay = calendarDefault!!.get(Calendar.DAY_OF_MONTH)
        dateCurrent = ProjectUtils.getLongDateFormat(mYear, mMonth, mDay)

        dateFrom = ProjectUtils.getLongDateFormat(mYear, mMonth, mDay)
        startDate = ProjectUtils.getAcademiaFormatLongDate(dateFrom!!, mContext)
        binding!!.tvStartDate.setText(startDate)

        mYear1 = calendarDefault!!.get(Calendar.YEAR)
        mMonth1 = calendarDefault!!.get(Calendar.MONTH)
        mDay1 = calendarDefault!!.get(Calendar.DAY_OF_MONTH)
        dateTo = ProjectUtils.getLongDateFormat(mYear1, mMonth1, mDay1)
        endDate = ProjectUtils.getAcademiaFormatLongDate(dateTo!!, mContext)
        binding!!.tvEndDate.setText(endDate)

        // The three dependent spinners begin disabled, and each one is enabled once its own list
        // has loaded.
        ProjectUtils.disableSpinner2(binding!!.spnFeePlan, false)
        ProjectUtils.disableSpinner2(binding!!.spnFeePlanRule, false)
        ProjectUtils.disableSpinner2(binding!!.spnFeePlanStage, false)

        // The cast fails with an exception if the extra is missing or of another type, so this
        // screen must be started with a MyService_Dto under selected_data.
        myService_dto = getIntent().getSerializableExtra("selected_data") as MyService_Dto
        setData(myService_dto)
    }

    @SuppressLint("SetTextI18n")
    private fun setData(myService_dto: MyService_Dto?) {
        if (myService_dto != null) {
            serviceNameId1 = myService_dto.getServiceNameId()
            feePlanId1 = myService_dto.getFeePlanId()
            feePlanRuleId1 = myService_dto.getFeePlanRuleId()
            feePlanStageId1 = myService_dto.getFeePlanRuleStageId()
            binding!!.etRemark.setText(ProjectUtils.getCorrectedString(myService_dto.getRemark()))

            startDate1 = ProjectUtils.convertTimestampToDate3(myService_dto.getStartDate())
            if (!startDate1.equals("", ignoreCase = true)) {
                // day-month-year parts
                var parts = startDate1!!.split("-".toRegex()).toTypedArray()
                val dd = parts[0]
                val mm = parts[1]
                val yy = parts[2]
                mDay = Integer.parseInt(dd)
                // Subtracting one turns the one-based month text into Calendar's zero-based month.
                // For example, a month part of "03" becomes mMonth 2, which then goes to
                // getLongDateFormat and to the date picker.
                mMonth = Integer.parseInt(mm) - 1
                mYear = Integer.parseInt(yy)
                // dateCurrent and dateFrom both get the record's start date here. The picker and
                // the submit body only use dateFrom.
                dateCurrent = ProjectUtils.getLongDateFormat(mYear, mMonth, mDay)

                dateFrom = ProjectUtils.getLongDateFormat(mYear, mMonth, mDay)
                startDate = ProjectUtils.getAcademiaFormatLongDate(dateFrom!!, mContext)
                binding!!.tvStartDate.setText(startDate)
            }
            // The end date is split the same way as the start date, but into the end date fields,
            // so each picker opens on the record's own date.
            endDate1 = ProjectUtils.convertTimestampToDate3(myService_dto.getEndDate())
            if (!endDate1.equals("", ignoreCase = true)) {
                val parts =
                    endDate1!!.split("-".toRegex()).toTypedArray()
                val dd = parts[0]
                val mm = parts[1]
                val yy = parts[2]
                mDay1 = Integer.parseInt(dd)
                mMonth1 = Integer.parseInt(mm) - 1
                mYear1 = Integer.parseInt(yy)

                dateTo = ProjectUtils.getLongDateFormat(mYear1, mMonth1, mDay1)
                endDate = ProjectUtils.getAcademiaFormatLongDate(dateTo!!, mContext)
                binding!!.tvEndDate.setText(endDate)
            }
        }
    }

    /**
     * Starts the chain by loading every service location for the program batch seat type. limit -1
     * together with page 1 and start 0 asks for the full list in one response.
     */
    private fun populateServiceNameContents() {
        val mNetworkCalls = NetworkCalls(mContext)
        val getParams = HashMap<String, String>()
        getParams.put(
            "progBatchSeatTypeId",
            mNetworkCalls.programBatchSeatTypeId.toString()
        )
        getParams.put("page", "1")
        getParams.put("start", "0")
        getParams.put("limit", "-1")

        mNetworkCalls.getResponseWithGetMethod(
            mContext,
            "https://portal.example/rest/serviceLocation/findByProgramBatchSeatConfig",
            false,
            getParams
        ) { status, message, response ->
            if (status) {
                try {
                    val resultObject = JSONObject(response.toString())
                    val `object` = resultObject.getJSONArray("whatever")
                    // A new list is built on every response, so a reload replaces the old entries
                    // rather than adding to them. Entries without an id get 0 from optInt, and
                    // entries without a value get an empty string from optString.
                    serviceNameList = ArrayList<Parent_Dto>()
                    var i = 0
                    while (i < `object`.length()) {
                        val jsonObj = `object`.optJSONObject(i)
                        serviceNameList!!.add(
                            Parent_Dto(
                                jsonObj.optInt("id"),
                                jsonObj.optString("value")
                            )
                        )
                        i++
                    }

                    val size = serviceNameList!!.size
                    ProjectUtils.spinnerModified(size, binding!!.spnServiceName)
                    if (serviceNameList != null) {
                        if (serviceNameList!!.size > 0) {
                            // A linear search for the position of the record's stored service id.
                            // It stops at the first match, so when ids repeat, the earliest one
                            // wins.
                            var i = 0
                            while (i < serviceNameList!!.size) {
                                val pd = serviceNameList!!.get(i)
                                val id = pd.getId()
                                if (id == serviceNameId1) {
                                    serviceNameId2 = i
                                    break
                                }
                                i++
                            }
                            // The adapter shades the row at the saved position grey and every
                            // other row white. Both branches set a color, so each row drawn gets
                            // the right background.
                            serviceNameAdapter = object : ParentAdapter(mContext, serviceNameList) {
                                override fun getDropDownView(
                                    position: Int,
                                    convertView: View?,
                                    parent: ViewGroup
                                ): View {
                                    val mView = super.getDropDownView(position, null, parent)
                                    if (serviceNameId2 != null && position == serviceNameId2) {
                                        mView.setBackgroundColor(
                                            ContextCompat.getColor(
                                                mContext!!,
                                                R.color.colorGreylight
                                            )
                                        )
                                    } else {
                                        mView.setBackgroundColor(
                                            ContextCompat.getColor(
                                                mContext!!,
                                                R.color.colorWhite
                                            )
                                        )
                                    }
                                    return mView
                                }
                            }
                            ProjectUtils.disableSpinner3(binding!!.spnServiceName)
                            binding!!.spnServiceName.setAdapter(serviceNameAdapter)
                            serviceNameAdapter!!.notifyDataSetChanged()
                            // Preselects the record's own service. When no id matched, the index
                            // is still 0 and the first service is selected.
                            binding!!.spnServiceName.setSelection(serviceNameId2!!)
                        }
                    }

                    // Reads back whichever item is now selected and loads the fee plans for it
                    // straight away. With an empty list the selected item is null, the cast
                    // throws, and the catch below disables the spinner.
                    val service_name_dto = binding!!.spnServiceName.getSelectedItem() as Parent_Dto
                    serviceNameId = service_name_dto.getId().toString()
                    populateFeePlanContent(serviceNameId!!)
                } catch (e: Exception) {
                    e.printStackTrace()
                    ProjectUtils.showLog(TAG, "" + e.message)
                    ProjectUtils.disableSpinner2(binding!!.spnServiceName, false)
                }
            } else {
                ProjectUtils.showLog(TAG, message)
                ProjectUtils.disableSpinner2(binding!!.spnServiceName, false)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun populateFeePlanContent(id: String) {
        val mNetworkCalls = NetworkCalls(mContext)
        val getParams = HashMap<String, String>()
        getParams.put("serviceId", id)
        getParams.put(
            "id",
            mNetworkCalls.studentId.toString()
        )
        getParams.put(
            "billedUserType",
            "STUDENT"
        )
        getParams.put(
            "academyLocationId",
            mNetworkCalls.academyLocationId.toString()
        )
        getParams.put("page", "1")
        getParams.put("start", "0")
        getParams.put("limit", "-1")

        mNetworkCalls.getResponseWithGetMethod(
            mContext,
            "https://portal.example/rest/feePlan/findAllFeePlanAndFeeAmountDetails",
            false,
            getParams
        ) { status, message, response ->
            if (status) {
                try {
                    val resultObject = JSONObject(response.toString())
                    val `object` = resultObject.getJSONArray("whatever")
                    // The fee plan spinner is enabled only after the response parses as a JSON
                    // object containing the array. On any earlier failure it stays disabled
                    // through the catch.
                    ProjectUtils.disableSpinner2(binding!!.spnFeePlan, true)
                    feePlanList = ArrayList<Parent_Dto>()
                    var i = 0
                    while (i < `object`.length()) {
                        val jsonObj = `object`.optJSONObject(i)
                        feePlanList!!.add(
                            Parent_Dto(
                                jsonObj.optInt("id"),
                                jsonObj.optString("value")
                            )
                        )
                        i++
                    }

                    val size = feePlanList!!.size
                    ProjectUtils.spinnerModified(size, binding!!.spnFeePlan)
                    if (feePlanList != null) {
                        // The same match and shading as for services, keyed on the record's fee
                        // plan id.
                        if (feePlanList!!.size > 0) {
                            var i = 0
                            while (i < feePlanList!!.size) {
                                val pd = feePlanList!!.get(i)
                                val id = pd.getId()
                                if (id == feePlanId1) {
                                    feePlanId2 = i
                                    break
                                }
                                i++
                            }
                            feePlanAdapter = object : ParentAdapter(mContext, feePlanList) {
                                override fun getDropDownView(
                                    position: Int,
                                    convertView: View?,
                                    parent: ViewGroup
                                ): View {
                                    val mView = super.getDropDownView(position, null, parent)
                                    if (feePlanId2 != null && position == feePlanId2) {
                                        mView.setBackgroundColor(
                                            ContextCompat.getColor(
                                                mContext!!,
                                                R.color.colorGreylight
                                            )
                                        )
                                    } else {
                                        mView.setBackgroundColor(
                                            ContextCompat.getColor(
                                                mContext!!,
                                                R.color.colorWhite
                                            )
                                        )
                                    }
                                    return mView
                                }
                            }
                            binding!!.spnFeePlan.setAdapter(feePlanAdapter)
                            feePlanAdapter!!.notifyDataSetChanged()
                            binding!!.spnFeePlan.setSelection(feePlanId2!!)
                        }
                    }
                    // The listener is attached after the initial selection is set. Each selection
                    // it receives stores the chosen fee plan id and loads that plan's rules,
                    // replacing the rule list each time.
                    binding!!.spnFeePlan.onItemSelectedListener =
                        object : AdapterView.OnItemSelectedListener {
                            override fun onItemSelected(
                                adapterView: AdapterView<*>?,
                                view: View?,
                                position: Int,
                                l: Long
                            ) {
                                val fee_plan_dto = binding!!.spnFeePlan.getSelectedItem() as Parent_Dto
                                feePlanId = fee_plan_dto.getId().toString()
                                populateFeePlanRuleContent(feePlanId!!)
                            }

                            override fun onNothingSelected(adapterView: AdapterView<*>?) {
                            }
                        }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ProjectUtils.showLog(TAG, "" + e.message)
                    ProjectUtils.disableSpinner2(binding!!.spnFeePlan, false)
                }
            } else {
                ProjectUtils.showLog(TAG, message)
                ProjectUtils.disableSpinner2(binding!!.spnFeePlan, false)
            }
        }
    }

    /**
     * Loads the fee plan rules for one fee plan id. It runs each time a fee plan is selected, so
     * changing the plan reloads the rules and, through the rule listener, the stages and amount.
     */
    fun populateFeePlanRuleContent(id: String) {
        val mNetworkCalls = NetworkCalls(mContext)
        val getParams = HashMap<String, String>()
        getParams.put("feePlanId", id)
        getParams.put("page", "1")
        getParams.put("start", "0")
        getParams.put("limit", "-1")

        mNetworkCalls.getResponseWithGetMethod(
            mContext,
            "https://portal.example/rest/feePlanRule/findAllSequenceDetailsByFeePlanId",
            false,
            getParams
        ) { status, message, response ->
            if (status) {
                try {
                    val resultObject = JSONObject(response.toString())
                    val `object` = resultObject.getJSONArray("whatever")
                    // Enables the rule spinner once the response holds the array.
                    ProjectUtils.disableSpinner2(binding!!.spnFeePlanRule, true)
                    feePlanRuleList = ArrayList<Parent_Dto>()
                    var i = 0
                    while (i < `object`.length()) {
                        val jsonObj = `object`.optJSONObject(i)
                        feePlanRuleList!!.add(
                            Parent_Dto(
                                jsonObj.optInt("id"),
                                jsonObj.optString("value")
                            )
                        )
                        i++
                    }

                    val size = feePlanRuleList!!.size
                    ProjectUtils.spinnerModified(size, binding!!.spnFeePlanRule)
                    if (feePlanRuleList != null) {
                        if (feePlanRuleList!!.size > 0) {
                            // Finds the position of the record's stored rule id so that the
                            // record's own rule is preselected and shaded.
                            var i = 0
                            while (i < feePlanRuleList!!.size) {
                                val pd = feePlanRuleList!!.get(i)
                                val id = pd.getId()
                                if (id == feePlanRuleId1) {
                                    feePlanRuleId2 = i
                                    break
                                }
                                i++
                            }
                            feePlanRuleAdapter = object : ParentAdapter(mContext, feePlanRuleList) {
                                override fun getDropDownView(
                                    position: Int,
                                    convertView: View?,
                                    parent: ViewGroup
                                ): View {
                                    val mView = super.getDropDownView(position, null, parent)
                                    if (feePlanRuleId2 != null && position == feePlanRuleId2) {
                                        mView.setBackgroundColor(
                                            ContextCompat.getColor(
                                                mContext!!,
                                                R.color.colorGreylight
                                            )
                                        )
                                    } else {
                                        mView.setBackgroundColor(
                                            ContextCompat.getColor(
                                                mContext!!,
                                                R.color.colorWhite
                                            )
                                        )
                                    }
                                    return mView
                                }
                            }
                            binding!!.spnFeePlanRule.setAdapter(feePlanRuleAdapter)
                            feePlanRuleAdapter!!.notifyDataSetChanged()
                            binding!!.spnFeePlanRule.setSelection(feePlanRuleId2!!)
                        }
                    }
                    // A rule selection stores its id and loads the stages for that rule. Setting a
                    // new listener replaces the one from any earlier load.
                    binding!!.spnFeePlanRule.onItemSelectedListener =
                        object : AdapterView.OnItemSelectedListener {
                            override fun onItemSelected(
                                adapterView: AdapterView<*>?,
                                view: View?,
                                position: Int,
                                l: Long
                            ) {
                                val fee_plan_rule_dto =
                                    binding!!.spnFeePlanRule.getSelectedItem() as Parent_Dto
                                feePlanRuleId = fee_plan_rule_dto.getId().toString()
                                populateFeePlanStageContent(feePlanRuleId!!)
                            }

                            override fun onNothingSelected(adapterView: AdapterView<*>?) {
                            }
                        }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ProjectUtils.showLog(TAG, "" + e.message)
                    ProjectUtils.disableSpinner2(binding!!.spnFeePlanRule, false)
                }
            } else {
                ProjectUtils.showLog(TAG, message)
                ProjectUtils.disableSpinner2(binding!!.spnFeePlanRule, false)
            }
        }
    }

    /**
     * Loads the stages of one fee plan rule. It runs on each rule selection and ends in the amount
     * lookup for the selected stage.
     */
    fun populateFeePlanStageContent(id: String) {
        val mNetworkCalls = NetworkCalls(mContext)
        val getParams = HashMap<String, String>()
        getParams.put("feePlanRuleId", id)
        getParams.put("page", "1")
        getParams.put("start", "0")
        getParams.put("limit", "-1")

        mNetworkCalls.getResponseWithGetMethod(
            mContext,
            "https://portal.example/rest/feePlanRuleStage/findById",
            false,
            getParams
        ) { status, message, response ->
            if (status) {
                try {
                    val resultObject = JSONObject(response.toString())
                    val `object` = resultObject.getJSONArray("whatever")
                    ProjectUtils.disableSpinner2(binding!!.spnFeePlanStage, true)
                    feePlanStageList = ArrayList<Parent_Dto>()
                    var i = 0
                    while (i < `object`.length()) {
                        val jsonObj = `object`.optJSONObject(i)
                        feePlanStageList!!.add(
                            Parent_Dto(
                                jsonObj.optInt("id"),
                                jsonObj.optString("value")
                            )
                        )
                        i++
                    }
                    val size = feePlanStageList!!.size
                    ProjectUtils.spinnerModified(size, binding!!.spnFeePlanStage)
                    if (feePlanStageList != null) {
                        if (feePlanStageList!!.size > 0) {
                            var i = 0
                            // Matches against feePlanRuleStageId from the record, which setData
                            // copied into feePlanStageId1.
                            while (i < feePlanStageList!!.size) {
                                val pd = feePlanStageList!!.get(i)
                                val id = pd.getId()
                                if (id == feePlanStageId1) {
                                    feePlanStageId2 = i
                                    break
                                }
                                i++
                            }
                            feePlanStageAdapter =
                                object : ParentAdapter(mContext, feePlanStageList) {
                                    override fun getDropDownView(
                                        position: Int,
                                        convertView: View?,
                                        parent: ViewGroup
                                    ): View {
                                        val mView = super.getDropDownView(position, null, parent)
                                        if (feePlanStageId2 != null && position == feePlanStageId2) {
                                            mView.setBackgroundColor(
                                                ContextCompat.getColor(
                                                    mContext!!,
                                                    R.color.colorGreylight
                                                )
                                            )
                                        } else {
                                            mView.setBackgroundColor(
                                                ContextCompat.getColor(
                                                    mContext!!,
                                                    R.color.colorWhite
                                                )
                                            )
                                        }
                                        return mView
                                    }
                                }
                            binding!!.spnFeePlanStage.setAdapter(feePlanStageAdapter)
                            binding!!.spnFeePlanStage.setSelection(feePlanStageId2!!)
                        }
                    }
                    // A stage selection stores its id, which submit later sends as
                    // feePlanRuleStage, and refreshes the amount field.
                    binding!!.spnFeePlanStage.onItemSelectedListener =
                        object : AdapterView.OnItemSelectedListener {
                            override fun onItemSelected(
                                adapterView: AdapterView<*>?,
                                view: View?,
                                position: Int,
                                l: Long
                            ) {
                                val fee_plan_stage_dto =
                                    binding!!.spnFeePlanStage.getSelectedItem() as Parent_Dto
                                feePlanStageId = fee_plan_stage_dto.getId().toString()
                                populateFeePlanAmountContent(feePlanStageId!!)
                            }

                            override fun onNothingSelected(adapterView: AdapterView<*>?) {
                            }
                        }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ProjectUtils.showLog(TAG, "" + e.message)
                    ProjectUtils.disableSpinner2(binding!!.spnFeePlanStage, false)
                }
            } else {
                ProjectUtils.showLog(TAG, message)
                ProjectUtils.disableSpinner2(binding!!.spnFeePlanStage, false)
            }
        }
    }

    /**
     * Fills the amount field for one fee plan rule stage. Only the first object in the returned
     * array is used.
     */
    fun populateFeePlanAmountContent(id: String) {
        val networkCalls = NetworkCalls(mContext)
        val getParams = HashMap<String, String>()
        getParams.put("feePlanRuleStageId", id)
        getParams.put("aiseBillCategory", "BILL_RECEIVABLE")
        getParams.put("raiseBillType", "P_AND_C_FEE")

        networkCalls.getResponseWithGetMethod(
            mContext,
            "https://portal.example/rest/feeStageHeadConfig/findAllFeeStagesHeadConfigByFeePlanStageIdForServiceOptInScreen",
            false,
            getParams
        ) { status, message, response ->
            if (status) {
                try {
                    val resultObject = JSONObject(response.toString())
                    val jsonArray = resultObject.getJSONArray("whatever")
                    // An empty array makes getJSONObject(0) throw, and the catch then clears the
                    // amount field.
                    val jsonObject = jsonArray.getJSONObject(0)
                    // When the field is missing or is not a number, optDouble gives NaN, which
                    // toString turns into the text NaN before getCorrectedString is applied. A
                    // present value such as 1500 turns into "1500.0".
                    var amount = jsonObject.optDouble("sumofFeeStageHeadAmount").toString()
                    amount = ProjectUtils.getCorrectedString(amount)

                    binding!!.etAmountToBePaid.setText(amount)
                } catch (e: Exception) {
                    e.printStackTrace()
                    binding!!.etAmountToBePaid.setText("")
                }
            } else {
                ProjectUtils.showLog(TAG, message)
                binding!!.etAmountToBePaid.setText("")
            }
        }
    }

    /**
     * Handles the four clickable views registered in Initialize, after the base class has handled
     * the click.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        when (v!!.id) {
            // Builds the update body from the current screen state and passes it to the duplicate
            // check. The amount, dates and remark are read from the views at this moment, so
            // manual edits to them are included.
            R.id.btnSubmit -> {
                jsonObject = JSONObject()
                try {
                    jsonObject!!.put("id", "" + myService_dto!!.getId())
                    jsonObject!!.put("version", "" + myService_dto!!.getVersion())
                    jsonObject!!.put("billedUserType", "STUDENT")
                    // serviceNameId, feePlanId and feePlanStageId hold the ids of the current
                    // spinner selections as strings. Each stays empty until its list has loaded
                    // and an item has been selected.
                    val service_id = serviceNameId!!.toInt()
                    val service_id_json = JSONObject()
                    service_id_json.put("id", service_id)
                    jsonObject!!.put("service", service_id_json)
                    // The labels show dates in the app's display format. getDateFormat converts
                    // that text back using the same format string, so the display format and this
                    // conversion have to stay in step.
                    val format = ProjectUtils.getAcademiaFormatDate(mContext)
                    fromDate = ProjectUtils.getDateFormat(format, binding!!.tvStartDate.getText().toString().trim())
                    tillDate = ProjectUtils.getDateFormat(format, binding!!.tvEndDate.getText().toString().trim())
                    jsonObject!!.put("fromDate", fromDate)
                    jsonObject!!.put("tillDate", tillDate)
                    val fee_plan_id = feePlanId!!.toInt()
                    val fee_plan_id_json = JSONObject()
                    fee_plan_id_json.put("id", fee_plan_id)
                    jsonObject!!.put("feePlan", fee_plan_id_json)
                    val fee_plan_rule_stage_id = feePlanStageId!!.toInt()
                    val fee_plan_rule_id_json = JSONObject()
                    fee_plan_rule_id_json.put("id", fee_plan_rule_stage_id)
                    jsonObject!!.put("feePlanRuleStage", fee_plan_rule_id_json)
                    jsonObject!!.put("amountToBePaid", binding!!.etAmountToBePaid.getText().toString().trim())
                    // The checkbox is an opt-out, so a checked box sends isOpted false.
                    isOpted = !binding!!.cbOptOut.isChecked()
                    jsonObject!!.put("isOpted", isOpted!!)
                    jsonObject!!.put("remarks", binding!!.etRemark.getText().toString().trim())

                    val person_id_json = JSONObject()
                    // The person reference comes from the stored login data and not from the
                    // edited record.
                    person_id_json.put("id", sharedPrefrenceManager.personIDFromKey)
                    jsonObject!!.put("person", person_id_json)

                    checkPersonCovered(jsonObject!!)
                } catch (e: Exception) {
                    e.printStackTrace()
                    // An error while building the body ends the submit before any request is
                    // sent.
                    hideProgressDialog()
                    ProjectUtils.showLog(TAG, e.message)
                }
            }
            // Asks for confirmation before leaving. Confirming finishes the activity without
            // saving, and cancelling only closes the dialog.
            R.id.ivClose -> {
                ProjectUtils.showDialog2(
                    mContext, "", getString(R.string.confirmation_message),
                    { dialogInterface, i -> finish() },
                    { dialogInterface, i -> dialogInterface.dismiss() },
                    false
                )
            }
            // Opens the end date picker on the current end date parts. Picking a date updates the
            // label and the long value, and also sets isToDateSet.
            R.id.tvEndDate -> {
                ProjectUtils.hideKeyboard(this)
                val datePickerDialog = DatePickerDialog(
                    this, R.style.DatePickerTheme1,
                    { datePicker: DatePicker, i: Int, i1: Int, i2: Int ->
                        mYear1 = i
                        mMonth1 = i1
                        mDay1 = i2
                        dateTo = ProjectUtils.getLongDateFormat(mYear1, mMonth1, mDay1)
                        endDate = ProjectUtils.getAcademiaFormatLongDate(dateTo!!, mContext)
                        binding!!.tvEndDate.setText(endDate)

                        isToDateSet = true
                    }, mYear1, mMonth1, mDay1
                )
                // The start label is filled in Initialize, so in practice this check passes and
                // the end date can never be set earlier than the start date.
                if (binding!!.tvStartDate.getText().length != 0) {
                    val view = datePickerDialog.datePicker
                    view.setMinDate(dateFrom!!)
                }
                datePickerDialog.setTitle("")
                datePickerDialog.show()
            }
            // Opens the start date picker on the current start date parts. It is limited above by
            // the end date only after the user has picked an end date here, so a record's stored
            // end date alone does not limit it.
            R.id.tvStartDate -> {
                ProjectUtils.hideKeyboard(this)
                val datePickerDialog = DatePickerDialog(
                    this, R.style.DatePickerTheme1,
                    { datePicker: DatePicker, i: Int, i1: Int, i2: Int ->
                        mYear = i
                        mMonth = i1
                        mDay = i2
                        dateFrom = ProjectUtils.getLongDateFormat(mYear, mMonth, mDay)
                        startDate = ProjectUtils.getAcademiaFormatLongDate(dateFrom!!, mContext)
                        binding!!.tvStartDate.setText(startDate)
                    }, mYear, mMonth, mDay
                )
                if (isToDateSet!!) {
                    val view = datePickerDialog.datePicker
                    view.setMaxDate(dateTo!!)
                }
                datePickerDialog.setTitle("")
                datePickerDialog.show()
            }
        }
    }

    /**
     * Shows the progress dialog and posts the body to the coverage check. A response of "-1"
     * counts as no conflicting record and goes on to the update while the dialog stays open. Any
     * other value is reported as a duplicate record.
     */
    private fun checkPersonCovered(jsonObject: JSONObject) {
        showProgressDialog(mContext)
        val mNetworkCalls = NetworkCalls(mContext)
        mNetworkCalls.getResponseWithPostJSONObjectMethod(
            mContext,
            "https://portal.example/rest/personServiceOpted/checkPersonCovered",
            false,
            jsonObject
        ) { status, message, response ->
            if (status) {
                try {
                    val result_obj = JSONObject(response.toString())
                    val result = result_obj.optString("response")
                    // The response value is compared as a string, so a numeric -1 and a text "-1"
                    // both match after optString.
                    if (result == "-1") {
                        updateService(jsonObject)
                    } else {
                        hideProgressDialog()
                        ProjectUtils.showLong(mContext, getString(R.string.duplicate_record))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    hideProgressDialog()
                }
            } else {
                hideProgressDialog()
                ProjectUtils.showLog(TAG, "" + message)
            }
        }
    }

    /**
     * Posts the body as the update. The progress dialog opened by checkPersonCovered is hidden
     * first in every outcome.
     */
    private fun updateService(jsonObject: JSONObject) {
        val mNetworkCalls = NetworkCalls(mContext)
        mNetworkCalls.getResponseWithPostJSONObjectMethod(
            mContext,
            "https://portal.example/rest/personServiceOpted/update",
            false,
            jsonObject
        ) { status, message, response ->
            hideProgressDialog()
            if (status) {
                try {
                    val result_obj = JSONObject(response.toString())
                    val result = result_obj.optInt("response")
                    // A positive response number counts as success. A missing value gives 0 from
                    // optInt and is treated as a failure.
                    if (result > 0) {
                        ProjectUtils.showLong(mContext, getString(R.string.service_updated_successfully))
                        // Records in AcademiaApp.DATA_UPDATE whether the service is still opted
                        // (0) or was opted out (1) before leaving the screen.
                        if (isOpted!!) {
                            AcademiaApp.DATA_UPDATE = 0
                        } else {
                            AcademiaApp.DATA_UPDATE = 1
                        }
                        onBackPressed()
                    } else {
                        ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ProjectUtils.showLong(mContext, translationManager.SERVER_ERROR_MESSAGE_KEY)
                }
            } else {
                // When the request fails, the error is only logged and no message is shown to the
                // user.
                ProjectUtils.showLog(TAG, "" + message)
            }
        }
    }

    /**
     * Every exit uses finish, so the slide-out animation here runs on back navigation and on the
     * close confirmation alike.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top)
    }

    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        // The back press is handled by the base class first. Calling finish afterwards makes sure
        // the activity closes with the custom animation.
        super.onBackPressed()
        finish()
    }
}
