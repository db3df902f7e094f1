/*
 * Shows a filter form, as an activity styled like a dialog, for narrowing a list of requests by
 * request id, status, type and a date range, and returns the chosen filters to its caller.
 * onCreate builds the view, resets the fields to defaults, then fills them from the filters the
 * caller passed in. The request id suggestions come from shared preferences, and the status and
 * type spinners are loaded by two network calls that run one after the other. The picked values
 * live in activity fields until Apply turns them into a RequestFilter_Dto list, which goes back as
 * a result with RESULT_OK.
 */
package com.oblaro.academiaanantu.Modules.MyRequest.Filter

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.Spinner
import androidx.core.content.ContextCompat
import com.google.firebase.analytics.FirebaseAnalytics
import com.oblaro.academiaanantu.FastNetworking.NetworkCalls
import com.oblaro.academiaanantu.Manager.SharedPrefrenceManager
import com.oblaro.academiaanantu.Manager.TranslationManager
import com.oblaro.academiaanantu.Modules.MyRequest.Filter.Adapters.RequestIdAdapter
import com.oblaro.academiaanantu.Modules.MyRequest.Filter.Adapters.RequestStatusAdapter
import com.oblaro.academiaanantu.Modules.MyRequest.Filter.Adapters.RequestTypeAdapter
import com.oblaro.academiaanantu.Modules.MyRequest.Filter.Models.RequestStatus_Dto
import com.oblaro.academiaanantu.Modules.MyRequest.Filter.Models.RequestType_Dto
import com.oblaro.academiaanantu.Modules.MyRequest.Main.Models.RequestFilter_Dto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.MyrequestFilterLayoutBinding
import org.json.JSONObject
import java.io.Serializable
import java.util.Calendar

/**
 * Handles every click through onClick, so each clickable view registered in IntializeView must
 * have a matching branch there.
 */
class MyRequestFilterDialog : Activity(), View.OnClickListener {
    var binding: MyrequestFilterLayoutBinding? = null
    private val TAG = MyRequestFilterDialog::class.java.simpleName
    @JvmField
    var mContext: Context? = null
    var baseActivity: BaseActivity? = null
    var sharedPrefrenceManager: SharedPrefrenceManager? = null
    var requestIdAdapter: RequestIdAdapter? = null
    /**
     * Suggestions for the request id box, read from shared preferences under "request_id_list".
     */
    var requestIdList: ArrayList<String>? = null
    var requestStatusList: ArrayList<RequestStatus_Dto>? = null
    var requestStatusAdapter: RequestStatusAdapter? = null
    /**
     * Status id chosen in the spinner, or 0 when the "Select" row is chosen; Apply adds a STATUS
     * filter only when it is not 0.
     */
    var requestStatusId: Int? = 0
    /**
     * Status id to preselect when the spinner loads: -1 after setupData, which matches the
     * "Select" placeholder, or the id read from the incoming filters.
     */
    var requestStatusId1: Int? = 0
    /**
     * Spinner row index that matches requestStatusId1; it sets the initial selection and the
     * highlighted row in the dropdown.
     */
    var requestStatusId2: Int? = 0
    var requestTypeList: ArrayList<RequestType_Dto>? = null
    var requestTypeAdapter: RequestTypeAdapter? = null
    /**
     * Same three-field scheme as the status fields above: chosen id (0 = none), id to preselect,
     * and its row index.
     */
    var requestTypeId: Int? = 0
    var requestTypeId1: Int? = 0
    var requestTypeId2: Int? = 0
    /**
     * Filters built on Apply and returned to the caller; setupData replaces it with an empty list.
     */
    var requestFilterList: ArrayList<RequestFilter_Dto>? = null
    /**
     * Filters passed in by the caller under "request_filter_list", used only to prefill the form.
     */
    var newRequestFilterList: ArrayList<RequestFilter_Dto>? = null
    var calendarDefault: Calendar? = null
    /**
     * Year, month and day for the "from" picker; the month is zero-based, as Calendar and
     * DatePickerDialog use.
     */
    private var mYear = 0
    private var mMonth = 0
    private var mDay = 0
    /**
     * Year, month and day for the "to" picker, kept apart from the "from" values so each picker
     * opens on its own last date.
     */
    private var mYear1 = 0
    private var mMonth1 = 0
    private var mDay1 = 0
    /**
     * Values from ProjectUtils.getLongDateFormat, used as the "from" and "to" bounds of the date
     * pickers.
     */
    var dateFrom: Long? = null
    var dateTo: Long? = null
    var fromDate = ""
    var toDate = ""
    /**
     * Becomes true only when the user picks a "to" date in the picker; only then is the "from"
     * picker capped at dateTo.
     */
    var isToDateSet: Boolean? = false
    var filterDate = ""
    var translationManager: TranslationManager? = null
    var firebaseAnalytics: FirebaseAnalytics? = null

    /**
     * The order matters: setupData resets the fields and starts the spinner loads, then
     * setFilterData overwrites those defaults with the incoming filters.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ProjectUtils.showLog(TAG, "onCreate")
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        mContext = this
        baseActivity = BaseActivity()
        sharedPrefrenceManager = SharedPrefrenceManager(mContext)
        firebaseAnalytics = FirebaseAnalytics.getInstance(mContext!!)

        // Together with the empty onBackPressed, this means the form closes only through the close
        // icon or a successful Apply.
        setFinishOnTouchOutside(false)
        binding = MyrequestFilterLayoutBinding.inflate(layoutInflater)
        val view = binding!!.root
        setContentView(view)
        // Portrait is locked only below Android O.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        IntializeView()

        // The cast is unchecked; a missing extra gives null, and setFilterData then does nothing.
        newRequestFilterList = intent.getSerializableExtra("request_filter_list") as ArrayList<RequestFilter_Dto>?
        setupData()

        setFilterData(newRequestFilterList)
    }

    /**
     * Reads each incoming filter by its name, ignoring case, and loads its value into the matching
     * field or view. Names it does not know are skipped.
     */
    private fun setFilterData(newRequestFilterList: ArrayList<RequestFilter_Dto>?) {
        if (newRequestFilterList != null && newRequestFilterList.size > 0) {
            for (requestFilterDto in newRequestFilterList) {
                val dbColumnName = requestFilterDto.name
                if (dbColumnName.equals("REQUEST_ID", ignoreCase = true)) {
                    // With values as an ArrayList, as onClick builds it, toString gives text like
                    // "[12, 15]", and the regex removes brackets, braces and parentheses, leaving
                    // "12, 15". A single status of 7 becomes "[7]" and then "7".
                    val selectedContent = requestFilterDto.values.toString()
                    val regex = Regex("[\\[\\](){}]")
                    val selectedContentInString = regex.replace(selectedContent, "")
                    binding!!.atvRequestId.setText(selectedContentInString)
                }

                if (dbColumnName.equals("STATUS", ignoreCase = true)) {
                    val selectedContent = requestFilterDto.values.toString()
                    val regex = Regex("[\\[\\](){}]")
                    val selectedContentInString = regex.replace(selectedContent, "")
                    // Only the id to preselect is stored here; the spinner callback turns it into
                    // a row index once its list has loaded.
                    requestStatusId1 = selectedContentInString.toInt()
                }

                if (dbColumnName.equals("REQUEST_TYPE_ID", ignoreCase = true)) {
                    val selectedContent = requestFilterDto.values.toString()
                    val regex = Regex("[\\[\\](){}]")
                    val selectedContentInString = regex.replace(selectedContent, "")
                    requestTypeId1 = selectedContentInString.toInt()
                }

                if (dbColumnName.equals("REQUEST_DATE", ignoreCase = true)) {
                    val selectedContent = requestFilterDto.values.toString()
                    val regex = Regex("[\\[\\](){}]")
                    val selectedContentInString = regex.replace(selectedContent, "")
                    // Date values arrive as two year-month-day strings joined by a comma, which
                    // getFilterDates splits.
                    filterDate = selectedContentInString
                    getFilterDates(selectedContentInString)
                }
            }
        }
    }


    /**
     * Splits "from, to" on the comma and parses each non-empty half as year-month-day, putting the
     * parsed date into the picker fields, the bound fields and the date text views. An empty half
     * leaves that side as setupData set it.
     */
    private fun getFilterDates(selectedContentInString: String) {

        val date = selectedContentInString.split(",".toRegex()).toTypedArray()
        val date1InString: String = date[0].trim { it <= ' ' }
        val date2InString = date[1].trim { it <= ' ' }

        if (!date1InString.equals("", ignoreCase = true)) {
            val d1 = date1InString.split("-".toRegex()).toTypedArray()
            val year = d1[0]
            val month = d1[1]
            val day = d1[2]
            mYear = year.toInt()
            // The month in the text is 1-based and the picker is 0-based, so "03" becomes mMonth
            // 2.
            mMonth = month.toInt() - 1
            mDay = day.toInt()
            val longDate = ProjectUtils.getLongDateFormat(mYear, mMonth, mDay)
            dateFrom = ProjectUtils.getLongDateFormat(mYear, mMonth, mDay)
            // The text view shows the academy-formatted date; on Apply, getDateFormat4 turns this
            // text back into the filter value.
            val str = ProjectUtils.getAcademiaFormatLongDate(longDate, mContext);
            binding!!.tvFromDate.setText(str)
        }
        if (!date2InString.equals("", ignoreCase = true)) {
            val d1 = date2InString.split("-".toRegex()).toTypedArray()
            val year = d1[0]
            val month = d1[1]
            val day = d1[2]
            mYear1 = year.toInt()
            mMonth1 = month.toInt() - 1
            mDay1 = day.toInt()
            val longDate = ProjectUtils.getLongDateFormat(mYear1, mMonth1, mDay1)
            dateTo = ProjectUtils.getLongDateFormat(mYear1, mMonth1, mDay1)
            val str = ProjectUtils.getAcademiaFormatLongDate(longDate, mContext);
            binding!!.tvToDate.setText(str)
        }
    }

    /**
     * Registers the click listeners, sets the translated labels and logs the screen-open analytics
     * event.
     */
    private fun IntializeView() {
        val width = WindowManager.LayoutParams.MATCH_PARENT
        val height = WindowManager.LayoutParams.WRAP_CONTENT
        // Full width and content height make the activity sit like a dialog across the screen.
        window.setLayout(width, height)
        translationManager=TranslationManager(this)
        binding!!.btnApply.setOnClickListener(this)
        binding!!.btnReset.setOnClickListener(this)
        binding!!.ivClose.setOnClickListener(this)
        binding!!.tvFromDate.setOnClickListener(this)
        binding!!.tvToDate.setOnClickListener(this)

        binding!!.tvRequestId1.text=translationManager!!.REQUEST_ID_KEY
        binding!!.tvRequestStatus1.text=translationManager!!.SERVICE_REQUEST_STATUS_KEY
        binding!!.tvRequestCategory1.text=translationManager!!.REQUEST_CATEGORY_KEY
        binding!!.tvRequestType1.text=translationManager!!.REQUEST_TYPE_KEY
        binding!!.tvTitle.text=translationManager!!.FILTER_BY_KEY
        firebaseEventLog("MY_REQUEST_FILTER")
    }

    /**
     * Puts the form back in its default state; it runs at start-up and on Reset. Both pickers open
     * on today, both date texts are cleared, and the spinners are reloaded with the "Select" row
     * preselected.
     */
    private fun setupData() {
        requestFilterList = ArrayList()
        // -1 is the id of the "Select" placeholder row added in the spinner callbacks, so the
        // reload lands on that row.
        requestStatusId1 = -1
        requestTypeId1 = -1
        populateContents()
        binding!!.atvRequestId.setText("")
        // The box suggests request ids only after three characters are typed.
        binding!!.atvRequestId.setThreshold(3)
        calendarDefault = Calendar.getInstance()
        mYear = calendarDefault!![Calendar.YEAR]
        mMonth = calendarDefault!![Calendar.MONTH]
        mDay = calendarDefault!![Calendar.DAY_OF_MONTH]
        dateFrom = ProjectUtils.getLongDateFormat(mYear, mMonth, mDay)
        mYear1 = calendarDefault!![Calendar.YEAR]
        mMonth1 = calendarDefault!![Calendar.MONTH]
        mDay1 = calendarDefault!![Calendar.DAY_OF_MONTH]
        dateTo = ProjectUtils.getLongDateFormat(mYear1, mMonth1, mDay1)
        binding!!.tvFromDate.setText("")
        binding!!.tvToDate.setText("")
        isToDateSet = false
    }

    /**
     * Binds the stored request ids to the auto-complete box and then starts the status and type
     * loads.
     */
    private fun populateContents() {
        requestIdList = sharedPrefrenceManager!!.getRequestIdList("request_id_list")
        requestIdAdapter = RequestIdAdapter(mContext, R.layout.document_type_item, requestIdList)
        binding!!.atvRequestId.setAdapter(requestIdAdapter)
        requestIdAdapter!!.notifyDataSetChanged()
        // Picking a suggestion hides the keyboard.
        binding!!.atvRequestId.setOnItemClickListener { parent, view, position, id -> ProjectUtils.hideKeyboard2(mContext, binding!!.atvRequestId) }
        populateRequestStatus()
    }

    /**
     * Fetches the status list with a GET request and fills the status spinner from it. When the
     * callback finishes, whether it succeeded or not, it starts the type load, so the two requests
     * never overlap.
     */
    private fun populateRequestStatus() {
        val networkCalls = NetworkCalls(mContext)
        val httpParams = HashMap<String, String>()
        httpParams["page"] = "1"
        httpParams["start"] = "0"
        httpParams["limit"] = "-1"
        networkCalls.getResponseWithGetMethod(mContext, "https://portal.school.example/rest/requestStatusResource/findAll", true, httpParams) { status: Boolean, response: String?, result: String? ->
            if (status) {
                try {
                    val jsonObject = JSONObject(result.toString())
                    val data = jsonObject.optJSONArray("whatever")
                    ProjectUtils.disableSpinner2(binding!!.spnRequestStatus, true)
                    requestStatusList = ArrayList()
                    // Row 0 is always the "Select" placeholder with id -1, so each server item
                    // sits one row below its array position.
                    requestStatusList!!.add(RequestStatus_Dto(-1, "Select", ""))
                    for (i in 0 until data!!.length()) {
                        val `val` = data.optJSONObject(i)
                        val id = `val`.optInt("id")
                        val code = `val`.optString("code")
                        val value = `val`.optString("value")
                        requestStatusList!!.add(RequestStatus_Dto(id, value, code))
                    }
                    // The spinner is enabled only when the server sent at least one status, so the
                    // list holds more than the placeholder.
                    spinnerModified(requestStatusList!!.size, binding!!.spnRequestStatus)

                    if (requestStatusList != null) {
                        if (requestStatusList!!.size > 0) {
                            // Finds the row whose id equals requestStatusId1; with the list [-1
                            // Select, 3, 7] and requestStatusId1 = 7, requestStatusId2 becomes 2.
                            // If nothing matches, requestStatusId2 keeps its earlier value.
                            for (i in requestStatusList!!.indices) {
                                val requestStatus_dto = requestStatusList!![i]
                                val mStatusId = requestStatus_dto.id
                                if (requestStatusId1 != null && mStatusId == requestStatusId1) {
                                    requestStatusId2 = i
                                }
                            }
                            requestStatusAdapter = object : RequestStatusAdapter(mContext, requestStatusList) {
                                override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                                    // Passing null as convertView builds a fresh view for each
                                    // row, so a reused row never keeps the grey background of the
                                    // preselected row.
                                    val view = super.getDropDownView(position, null, parent)
                                    if (requestStatusId2 == null || position != requestStatusId2) {
                                        view.setBackgroundColor(ContextCompat.getColor(mContext!!, R.color.colorWhite))
                                    } else {
                                        view.setBackgroundColor(ContextCompat.getColor(mContext!!, R.color.colorGreylight))
                                    }
                                    return view
                                }
                            }
                            binding!!.spnRequestStatus.setAdapter(requestStatusAdapter)
                            binding!!.spnRequestStatus.setSelection(requestStatusId2!!)
                        }
                    }

                    binding!!.spnRequestStatus.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                            ProjectUtils.hideKeyboard2(mContext, binding!!.spnRequestStatus)
                            val requestStatus_dto = binding!!.spnRequestStatus.selectedItem as RequestStatus_Dto
                            // Picking the "Select" row sets requestStatusId to 0, which onClick
                            // reads as no status filter.
                            requestStatusId = if (requestStatus_dto.value.equals("Select", ignoreCase = true)) 0 else requestStatus_dto.id
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {}
                    })
                } catch (e: Exception) {
                    e.printStackTrace()
                    ProjectUtils.disableSpinner2(binding!!.spnRequestStatus, false)
                }
            } else {
                ProjectUtils.showLog(TAG, response)
                ProjectUtils.disableSpinner2(binding!!.spnRequestStatus, false)
            }
            populateRequestType()
        }
    }

    /**
     * Works like populateRequestStatus but for request types: it asks only for the OTHER group and
     * the STUDENT_REQUEST category, at the academy location of the current user. It is the last
     * step in the chain and starts no further call.
     */
    private fun populateRequestType() {
        val networkCalls: NetworkCalls = NetworkCalls(mContext)
        val httpParams = HashMap<String, String>()
        httpParams["serviceRequestGroup"] = "OTHER"      // serviceRequestGroup = OTHER
        httpParams["academyLocationId"] = "" + networkCalls.academyLocationId
        httpParams["serviceRequestCategory"] = "STUDENT_REQUEST"        // ServiceRequestCategory = StudentRequest
        httpParams["page"] = "1"
        httpParams["start"] = "0"
        httpParams["limit"] = "-1"
        networkCalls.getResponseWithGetMethod(mContext, "https://portal.school.example/rest/requestTypeResource/requestTypeByGroup", false, httpParams) { status: Boolean, response: String?, result: String? ->
            if (status) {
                try {
                    val jsonObject = JSONObject(result.toString())
                    val data = jsonObject.optJSONArray("whatever")
                    ProjectUtils.disableSpinner2(binding!!.spnRequestType, true)
                    requestTypeList = ArrayList()
                    // As with statuses, "Select" with id -1 is row 0, and requestTypeId1 = -1
                    // therefore preselects it.
                    requestTypeList!!.add(RequestType_Dto(-1, "Select"))
                    for (i in 0 until data!!.length()) {
                        val `val` = data.optJSONObject(i)
                        val id = `val`.optInt("id")
                        val value = `val`.optString("value")
                        requestTypeList!!.add(RequestType_Dto(id, value))
                    }
                    spinnerModified(requestTypeList!!.size, binding!!.spnRequestType)

                    if (requestTypeList != null) {
                        if (requestTypeList!!.size > 0) {
                            for (i in requestTypeList!!.indices) {
                                val requestType_dto = requestTypeList!![i]
                                val mTypeId = requestType_dto.id
                                if (requestTypeId1 != null && mTypeId == requestTypeId1) {
                                    requestTypeId2 = i
                                }
                            }
                            // Highlights the preselected type row in grey in the dropdown, in the
                            // same way as the status adapter.
                            requestTypeAdapter = object : RequestTypeAdapter(mContext, requestTypeList) {
                                override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                                    val view = super.getDropDownView(position, null, parent)
                                    if (requestTypeId2 == null || position != requestTypeId2) {
                                        view.setBackgroundColor(ContextCompat.getColor(mContext!!, R.color.colorWhite))
                                    } else {
                                        view.setBackgroundColor(ContextCompat.getColor(mContext!!, R.color.colorGreylight))
                                    }
                                    return view
                                }
                            }
                            binding!!.spnRequestType.setAdapter(requestTypeAdapter)
                            binding!!.spnRequestType.setSelection(requestTypeId2!!)
                        }
                    }

                    binding!!.spnRequestType.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                            ProjectUtils.hideKeyboard2(mContext, binding!!.spnRequestType)
                            val requestType_dto = binding!!.spnRequestType.selectedItem as RequestType_Dto
                            // "Select" maps to 0, so Apply leaves out the type filter.
                            requestTypeId = if (requestType_dto.value.equals("Select", ignoreCase = true)) 0 else requestType_dto.id
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {}
                    })
                } catch (e: Exception) {
                    e.printStackTrace()
                    ProjectUtils.showLog(TAG, "" + e.message)
                    ProjectUtils.disableSpinner2(binding!!.spnRequestType, false)
                }
            } else {
                ProjectUtils.showLog(TAG, response)
                ProjectUtils.disableSpinner2(binding!!.spnRequestType, false)
            }
        }
    }

    /**
     * Apply builds the filters, Reset reloads the defaults, the close icon finishes with no
     * result, and the two date views open pickers that limit each other.
     */
    override fun onClick(v: View) {

        when (v.id) {
            R.id.btnApply -> {
                // Filters are appended in this order: REQUEST_ID, STATUS, REQUEST_TYPE_ID,
                // REQUEST_DATE. Each is added only when the user set it.
                val requestStr = binding!!.atvRequestId.getText()
                if (requestStr.length > 0) {
                    val requestIdList = java.util.ArrayList<String?>()
                    // The whole typed text goes in as one value, even if it holds several ids.
                    requestIdList.add(binding!!.atvRequestId.getText().toString())
                    requestFilterList!!.add(RequestFilter_Dto("REQUEST_ID", requestIdList, 1))
                }
                if (requestStatusId == null || requestStatusId != 0) {
                    val requestStatusList = java.util.ArrayList<Int?>()
                    requestStatusList.add(requestStatusId!!)
                    requestFilterList!!.add(RequestFilter_Dto("STATUS", requestStatusList, 2))
                }
                if (requestTypeId == null || requestTypeId != 0) {
                    val requestTypeList = java.util.ArrayList<Int?>()
                    requestTypeList.add(requestTypeId!!)
                    requestFilterList!!.add(RequestFilter_Dto("REQUEST_TYPE_ID", requestTypeList, 2))
                }
                val fromDate1 = binding!!.tvFromDate.getText().toString()
                val toDate1 = binding!!.tvToDate.getText().toString()

                // Dates must be given as a pair: with both set, the range is added and the result
                // returned. With only one set, a message is shown and the form stays open. With
                // neither set, the other filters are returned alone.
                if (!fromDate1.equals("", ignoreCase = true) && !toDate1.equals("", ignoreCase = true)) {  // If both Date has Value

                    val fromDate12 = ProjectUtils.getDateFormat4(fromDate1)
                    val toDate12 = ProjectUtils.getDateFormat4(toDate1)
                    val dateList = java.util.ArrayList<String?>()
                    dateList.add(fromDate12)
                    dateList.add(toDate12)
                    requestFilterList!!.add(RequestFilter_Dto("REQUEST_DATE", dateList, 1))
                    val intent = Intent()
                    intent.putExtra("requestFilter", requestFilterList as Serializable?)
                    setResult(RESULT_OK, intent)
                    finish()
                }

               else if (!fromDate1.equals("", ignoreCase = true)) {  // from date has some value and to date is empty
                    ProjectUtils.showLong(mContext, "Please enter till date")
                }
                else if (!toDate1.equals("", ignoreCase = true)) {
                    ProjectUtils.showLong(mContext, "Please enter from date")
                }
               else if (fromDate1.equals("", ignoreCase = true) && toDate1.equals("", ignoreCase = true)) {  // both date are empty
                    val intent = Intent()
                    intent.putExtra("requestFilter", requestFilterList as Serializable?)
                    setResult(RESULT_OK, intent)
                    finish()
                }
                // The apply event is logged on every press of Apply, even when a message kept the
                // form open.
                firebaseEventLog("MY_REQUEST_FILTER_APPLY")
            }

            R.id.btnReset -> {
                // Reset reloads the spinner data over the network and clears the request id and
                // both dates.
                setupData()
            }
            R.id.ivClose -> finish()
            R.id.tvFromDate -> {
                ProjectUtils.hideKeyboard(this)
                // Opens on the last "from" date picked or prefilled, or on today after setupData.
                val datePickerDialog = DatePickerDialog(this, R.style.DatePickerTheme,
                        { view, year, monthOfYear, dayOfMonth ->
                            mYear = year
                            mMonth = monthOfYear
                            mDay = dayOfMonth
                            dateFrom = ProjectUtils.getLongDateFormat(year, monthOfYear, dayOfMonth)
                            fromDate = ProjectUtils.getAcademiaFormatLongDate(dateFrom!!, mContext);
                            binding!!.tvFromDate.setText(fromDate)
                        },
                        mYear, mMonth, mDay)

                // The "from" date cannot be later than the "to" date, but only once the user has
                // picked a "to" date; a prefilled "to" date does not set this cap.
                if (isToDateSet!!){
                    datePickerDialog.datePicker.maxDate = dateTo!!
                }

                datePickerDialog.setTitle("")
                datePickerDialog.show()
            }

            R.id.tvToDate -> {
                ProjectUtils.hideKeyboard(this)
                // The "to" picker opens on its own stored date, which is today unless set by the
                // picker or the incoming filters.
                val datePickerDialog = DatePickerDialog(this, R.style.DatePickerTheme,
                        { view, year, monthOfYear, dayOfYear ->
                            mYear1 = year
                            mMonth1 = monthOfYear
                            mDay1 = dayOfYear
                            dateTo = ProjectUtils.getLongDateFormat(year, monthOfYear, dayOfYear)
                            toDate = ProjectUtils.getAcademiaFormatLongDate(dateTo!!, mContext);
                            binding!!.tvToDate.setText(toDate)
                            isToDateSet = true
                        },
                        mYear1, mMonth1, mDay1)

                // When a "from" date is shown, earlier days cannot be chosen, so a range never
                // ends before it starts.
                if (binding!!.tvFromDate.text.trim().isNotEmpty()) {
                    datePickerDialog.datePicker.minDate = dateFrom!!
                }

                datePickerDialog.setTitle("")
                datePickerDialog.show()
            }
        }
    }

    /**
     * Enables a spinner and gives it the active background when it holds more than the "Select"
     * row. Otherwise it is disabled and gets the plain background.
     */
    private fun spinnerModified(size: Int, spnPeriod: Spinner) {
        if (size > 1) {
            spnPeriod.setEnabled(true)
            spnPeriod.setBackgroundResource(R.drawable.spinner_bg)
        } else {
            spnPeriod.setEnabled(false)
            spnPeriod.setBackgroundResource(R.drawable.spinner_bg_normal)
        }
    }

    /**
     * Left empty, so the back key does nothing and the form stays open.
     */
    override fun onBackPressed() {

    }

    /**
     * Logs an analytics event under the given key, with the current user's id stored in the bundle
     * as "StudentId".
     */
    private fun firebaseEventLog(key: String) {
        var bundle: Bundle = Bundle()
        bundle.putInt("StudentId", sharedPrefrenceManager!!.userIDFromKey)
        firebaseAnalytics!!.logEvent(key, bundle)
    }

}
