/*
 * Collects a hostel leave request from the signed-in student and posts it as one JSON body.
 * onCreate sets today's date in both date fields. It then chains three GET calls: requester
 * details, request-type settings and leave types. Each call starts the next only on success, and
 * populateData fills the form when the chain ends, whether or not it failed. Date and time pickers
 * store their picks in the from/to fields. Document pickers return through two result launchers
 * that update documentMandatoryList, tempList and documentVoluntaryList. Submit reads all of that
 * shared state, so it needs the chain's JSON objects and one upload for every mandatory row.
 */
package com.oblaro.academiaanantu.Modules.MyRequest.Others.HostelLeaveRequest

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.TextView

import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView

import com.oblaro.academiaanantu.CommonClass.ParentAdapter
import com.oblaro.academiaanantu.CommonClass.Parent_Dto
import com.oblaro.academiaanantu.FastNetworking.NetworkCalls
import com.oblaro.academiaanantu.Helpers.AcademiaApp
import com.oblaro.academiaanantu.Modules.Dashboard.DashboardActivity
import com.oblaro.academiaanantu.Modules.MyRequest.Dialogs.MandatoryDocumentDialog
import com.oblaro.academiaanantu.Modules.MyRequest.Dialogs.VoluntaryDocumentDialog
import com.oblaro.academiaanantu.Modules.MyRequest.Others.Adapters.HLVoluntaryDocumentsAdapter
import com.oblaro.academiaanantu.Modules.MyRequest.Others.Adapters.MandatoryDocumentsAddAdapter
import com.oblaro.academiaanantu.Modules.MyRequest.Others.Models.MandatoryDocument_Dto
import com.oblaro.academiaanantu.Modules.MyRequest.Others.Models.RequesterDetails_Dto
import com.oblaro.academiaanantu.Modules.MyRequest.Others.Models.VoluntaryDocument_Dto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.LeaveRequestHostelActivityBinding

import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.Locale

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements MandatoryDocumentsAddAdapter.RemoveItem so the mandatory-documents adapter can clear
 * an uploaded row through onClickRemove.
 */
class AddHostelLeaveRequestActivity : BaseActivity(), MandatoryDocumentsAddAdapter.RemoveItem {
    var binding: LeaveRequestHostelActivityBinding? = null
    private var mContext: Context? = null
    private val TAG = "AddHostelLeaveRequestActivity"
    /**
     * Year, month, day, hour and minute for the "from" side. The from-date picker opens at these
     * and updates the date fields.
     */
    var mYear = 0
    var mMonth = 0
    var mDay = 0
    var mHour = 0
    var mMinute = 0
    /**
     * The same values for the "to" side, used and updated in the same way by the to-date picker.
     */
    var mYear1 = 0
    var mMonth1 = 0
    var mDay1 = 0
    var mHour1 = 0
    var mMinute1 = 0
    /**
     * AM/PM marker, shared by both time pickers. Each pick overwrites it before building its own
     * label.
     */
    var format: String? = null
    var calendarDefault: Calendar? = null
    /**
     * Dates as long values from ProjectUtils.getLongDateFormat. dateCurrent is today and is the
     * lowest date either picker allows.
     */
    var dateFrom: Long? = null
    var dateCurrent: Long? = null
    var timeFrom: Long? = null
    var dateTo: Long? = null
    var timeTo: Long? = null
    /**
     * Initialize sets this to true, so the from-date picker is capped at dateTo from the first
     * time it opens.
     */
    var isToDateSet = false
    /**
     * Request type id from the launching intent. It is sent as requestTypeId when the settings are
     * fetched.
     */
    var requestId: String = ""
    var fromDate = ""
    var toDate = ""
    private var requesterDetailsDto: RequesterDetails_Dto? = null
    var jsonRequesterDetails: JSONObject? = null
    var jsonBasicDetails: JSONObject? = null
    var jsonObjLeaveType: JSONObject? = null
    /**
     * Room id from the requester details, sent as hostelRoomAllotmentId. optInt gives 0 when the
     * id is missing, so the value becomes "0".
     */
    var roomId = ""
    var leaveTypeAdapter: ParentAdapter? = null
    var leaveTypeList: ArrayList<Parent_Dto>? = null
    /**
     * 0 means the "Select" placeholder row. Submit then sends studentLeaveType as JSON null.
     */
    var leaveTypeId = 0
    var mandatoryDocumentsAddAdapter: MandatoryDocumentsAddAdapter? = null
    var hLVoluntaryDocumentsAdapter: HLVoluntaryDocumentsAdapter? = null
    /**
     * One row for each document rule in the settings response. Each row's path stays "" until its
     * upload result arrives.
     */
    var documentMandatoryList: ArrayList<MandatoryDocument_Dto>? = null
    /**
     * Holds each mandatory row that has an uploaded file. Submit compares its size with
     * documentMandatoryList.
     */
    var tempList = ArrayList<MandatoryDocument_Dto>()
    /**
     * Voluntary uploads in the order they were added. updateIcon disables the add button once this
     * list holds five.
     */
    var documentVoluntaryList = ArrayList<VoluntaryDocument_Dto>()
    /**
     * Index and object of the mandatory row last tapped. myMandatoryLauncher writes the returned
     * path into this row, so both must be set before the dialog opens.
     */
    var position = 0
    var list: MandatoryDocument_Dto? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = LeaveRequestHostelActivityBinding.inflate(
            layoutInflater
        )
        // The binding is set before Initialize, which reads its views through binding!!.
        setContentView(binding!!.root)
        ProjectUtils.showLog(TAG, "onCreate")
        mContext = this@AddHostelLeaveRequestActivity

        Initialize()
        // Throws if the launching intent has no "requestId" extra. The value has to be read before
        // the chain below uses it.
        requestId = intent.getStringExtra("requestId")!!
        // Starts the three-call chain. The progress dialog shown there stays up until the chain
        // ends.
        populateRequesterContent()
    }

    private fun Initialize() {
        binding!!.includeTB.groupToolbar.title = getString(R.string.hostel_leave_request)
            .uppercase(Locale.ROOT)
        setSupportActionBar(binding!!.includeTB.groupToolbar)

        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        if (Flags.COLOR_FLAG) {
            binding!!.includeTB.groupToolbar.let { setScreenThemeColor(R.color.colorPrimary, it) }
        }
        // Every listed view reports to this activity, and onClick chooses the action by view id.
        binding!!.rlRequesterDetails.setOnClickListener(this)
        binding!!.tvFromDate.setOnClickListener(this)
        binding!!.tvToDate.setOnClickListener(this)
        binding!!.tvFromTime.setOnClickListener(this)
        binding!!.tvToTime.setOnClickListener(this)
        binding!!.ivAdd.setOnClickListener(this)
        binding!!.btnSubmit.setOnClickListener(this)
        // Both date sides take their values from this one Calendar, so "from" and "to" both start
        // on today's date.
        calendarDefault = Calendar.getInstance()
        mYear = calendarDefault!!.get(Calendar.YEAR)
        mMonth = calendarDefault!!.get(Calendar.MONTH)
        mDay = calendarDefault!!.get(Calendar.DAY_OF_MONTH)
        mHour = calendarDefault!!.get(Calendar.HOUR_OF_DAY)
        mMinute = calendarDefault!!.get(Calendar.MINUTE)
        // Today's value becomes the lower bound for both date pickers.
        dateCurrent = ProjectUtils.getLongDateFormat(mYear, mMonth, mDay)


        dateFrom = ProjectUtils.getLongDateFormat(mYear, mMonth, mDay)

        fromDate = ProjectUtils.getAcademiaFormatLongDate(
            dateFrom!!, mContext
        )
        binding!!.tvFromDate.text = fromDate

        mYear1 = calendarDefault!!.get(Calendar.YEAR)
        mMonth1 = calendarDefault!!.get(Calendar.MONTH)
        mDay1 = calendarDefault!!.get(Calendar.DAY_OF_MONTH)
        mHour1 = calendarDefault!!.get(Calendar.HOUR_OF_DAY)
        mMinute1 = calendarDefault!!.get(Calendar.MINUTE)


        dateTo = ProjectUtils.getLongDateFormat(mYear1, mMonth1, mDay1)

        toDate = ProjectUtils.getAcademiaFormatLongDate(
            dateTo!!, mContext
        )
        binding!!.tvToDate.text = toDate
        // Marks dateTo as set from the start. This keeps the from-date picker's maxDate in force
        // on its first opening.
        isToDateSet = true
        binding!!.tvRequesterDetails1.text = translationManager.REQUESTER_DETAILS_KEY
        binding!!.tvRequestAssignedTo1.text = translationManager.ASSIGNED_TO_KEY
        binding!!.tvRequestReason1.text = translationManager.REQUEST_REASON_REMARK_KEY
        binding!!.tvFromDate1.text = translationManager.LEAVE_REQUEST_FROM_DATE_KEY
        binding!!.tvToDate1.text = translationManager.LEAVE_REQUEST_TO_DATE_KEY
        binding!!.tvFromTime1.text = translationManager.LEAVE_REQUEST_FROM_TIME_KEY
        binding!!.tvToTime1.text = translationManager.LEAVE_REQUEST_TO_TIME_KEY
        binding!!.tvMandatory.text = translationManager.MANDATORY_DOCUMENTS_KEY
        binding!!.tvVoluntory.text = translationManager.VOLUNTARY_DOCUMENT_KEY

        firebaseEventLog("HOSTEL_LEAVE_REQUEST")
    }

    private fun populateRequesterContent() {
        val networkCall = NetworkCalls(mContext)
        val params: HashMap<String, String> = HashMap()
        // The studentId from NetworkCalls is sent as the only parameter, as a string.
        params["id"] = "" + networkCall.studentId
        // Shown once here. The failure branches below hide it, and the last call hides it for
        // every outcome.
        showProgressDialog(mContext)

        networkCall.getResponseWithGetMethod(
            mContext,
            "https://campus.example/rest/serviceRequest/findStudentRequesterDetails",
            false,
            params
        ) { success, type, jsonObjectResult ->
            if (success) {
                try {
                    // Stores the raw result for populateData and showRequesterDetailsDialog, then
                    // moves to the settings call.
                    jsonRequesterDetails = JSONObject(jsonObjectResult.toString())
                    populateHLRBasicDetails(requestId)
                } catch (e: Exception) {
                    e.printStackTrace()
                    // populateData still runs. Its own try/catch stops at the first response that
                    // is null, so later parts of the form stay unset.
                    populateData()
                    hideProgressDialog()
                    ProjectUtils.showLog(TAG, "" + e.message)
                }
            } else {
                populateData()
                hideProgressDialog()
                ProjectUtils.showLog(TAG, type)
            }
        }
    }

    private fun populateHLRBasicDetails(requestId: String) {
        val networkCall = NetworkCalls(mContext)
        val params: HashMap<String, String> = HashMap()
        // Settings are looked up for this request type at the student's academy location, with an
        // empty programId.
        params["requestTypeId"] = requestId
        params["academyLocationId"] = "" + networkCall.academyLocationId
        params["serviceRequestCategory"] = "STUDENT_REQUEST"
        params["programId"] = ""
        params["studentId"] = "" + networkCall.studentId

        networkCall.getResponseWithGetMethod(
            mContext,
            "https://campus.example/rest/serviceRequestSettingResource/findIdByRequestTypeId",
            false,
            params
        ) { success, type, jsonObjectResult ->
            if (success) {
                try {
                    // Kept for later use: defaultAssignee and documentRules in populateData, and
                    // hostelServiceRequestSetting in submitRequestDetails.
                    jsonBasicDetails = JSONObject(jsonObjectResult.toString())
                    populateLeaveType()
                } catch (e: JSONException) {
                    e.printStackTrace()
                    populateData()
                    hideProgressDialog()
                    ProjectUtils.showLog(TAG, "" + e.message)
                }
            } else {
                populateData()
                hideProgressDialog()
                ProjectUtils.showLog(TAG, type)
            }
        }
    }

    private fun populateLeaveType() {
        val networkCall = NetworkCalls(mContext)
        val params: HashMap<String, String> = HashMap()
        params["isEmergency"] = "true"
        params["page"] = "1"
        params["start"] = "0"
        params["limit"] = "-1"

        networkCall.getResponseWithGetMethod(
            mContext, "https://campus.example/rest/studentLeaveType/findByLeaveType", false, params
        ) { success, type, jsonObjectResult ->
            hideProgressDialog()
            if (success) {
                try {
                    // Once this is stored, all three responses are present and populateData can
                    // build the whole form.
                    jsonObjLeaveType = JSONObject(jsonObjectResult.toString())
                    populateData()

                } catch (e: Exception) {
                    e.printStackTrace()
                    populateData()
                    ProjectUtils.showLog(TAG, "" + e.message)
                    // Runs after populateData on a parse failure and passes false for the
                    // leave-type spinner. The success path passes true inside populateData.
                    ProjectUtils.disableSpinner2(binding!!.spnLeaveType, false)
                }
            } else {
                populateData()

                ProjectUtils.showLog(TAG, type)
            }
        }
    }

    private fun populateData() {
        try {
            // A fresh DTO on every call. showRequesterDetailsDialog reads from it, so the dialog
            // shows whatever the last run managed to fill.
            requesterDetailsDto = RequesterDetails_Dto()
            val studentName = jsonRequesterDetails!!.optString("printName")
            val mobileNumber = jsonRequesterDetails!!.optString("mobileNumber")
            val emailId = jsonRequesterDetails!!.optString("emailId")
            val building = jsonRequesterDetails!!.optString("building")
            binding!!.tvRequesterName.text = ProjectUtils.getCorrectedString(studentName)
            binding!!.tvBuildingName.text = ProjectUtils.getCorrectedString(building)

            // Set to the plain name first. The admission code block below may replace it with
            // "name(code)".
            requesterDetailsDto!!.requeserName = ProjectUtils.getCorrectedString(studentName)
            requesterDetailsDto!!.mobileNumber = ProjectUtils.getCorrectedString(mobileNumber)
            requesterDetailsDto!!.emailId = ProjectUtils.getCorrectedString(emailId)

            // optJSONArray returns null when the key is missing, and the !! then throws into the
            // catch below. Nothing after this point is filled in that case.
            val admissionCodes = jsonRequesterDetails!!.optJSONArray("admissionCodes")
            // JSONArray.isNull is also true for an index past the end, so an empty array skips the
            // block.
            if (!admissionCodes!!.isNull(0)) {
                for (i in 0..<admissionCodes.length()) {
                    val code = admissionCodes[0] as String
                    requesterDetailsDto!!.requeserName =
                        ProjectUtils.getCorrectedString("$studentName($code)")
                }
            }

            // The program and batch stay unset unless their arrays exist and have at least one
            // entry.
            val programs = jsonRequesterDetails!!.optJSONArray("programs")
            if (programs != null && programs.length() > 0) {
                for (i in 0..<programs.length()) {
                    val program = programs[0] as String
                    requesterDetailsDto!!.program = ProjectUtils.getCorrectedString(program)
                }
            }

            val batches = jsonRequesterDetails!!.optJSONArray("batches")
            if (batches != null && batches.length() > 0) {
                for (i in 0..<batches.length()) {
                    val batch = batches[0] as String
                    requesterDetailsDto!!.batch = ProjectUtils.getCorrectedString(batch)
                }
            }

            // A missing hostel or room object shows "-" instead of a value.
            val hostelObj = jsonRequesterDetails!!.optJSONObject("hostel")
            if (hostelObj != null) {
                val hostel = hostelObj.optString("value")
                binding!!.tvHostelName.text = ProjectUtils.getCorrectedString(hostel)
            } else {
                binding!!.tvHostelName.text = "-"
            }

            val roomObj = jsonRequesterDetails!!.optJSONObject("room")
            if (roomObj != null) {
                roomId = roomObj.optInt("id").toString()
                val room = roomObj.optString("value")
                binding!!.tvRoomNumber.text = ProjectUtils.getCorrectedString(room)
            } else {
                binding!!.tvRoomNumber.text = "-"
            }

            // The assigned-to text comes from the settings response. A missing assignee or an
            // empty value shows "-".
            val assignee = jsonBasicDetails!!.optJSONObject("defaultAssignee")
            if (assignee != null) {
                val assignedById = assignee.optString("value")
                val assignedTo = ProjectUtils.getCorrectedString(assignedById)
                if (!assignedTo.equals("", ignoreCase = true)) {
                    binding!!.tvRequestAssignedTo.text = assignedTo
                } else {
                    binding!!.tvRequestAssignedTo.text = "-"
                }
            } else {
                binding!!.tvRequestAssignedTo.text = "-"
            }

            var optJObject: JSONObject?
            var optInt = 0
            var optStr: String
            // Each rule's documentType id and value become one row with an empty path. A rule
            // without a documentType throws at optInt.
            val documentRuleArray = jsonBasicDetails!!.optJSONArray("documentRules")
            documentMandatoryList = ArrayList()
            for (i in 0..<documentRuleArray!!.length()) {
                optJObject = documentRuleArray.optJSONObject(i)
                optJObject = optJObject.optJSONObject("documentType")
                optInt = optJObject!!.optInt("id")
                optStr = optJObject.optString("value")
                documentMandatoryList!!.add(MandatoryDocument_Dto(optInt, optStr, ""))
            }

            // The mandatory section is shown only when at least one rule exists.
            if (documentMandatoryList != null) {
                if (documentMandatoryList!!.size > 0) {
                    binding!!.llMandatoryDoc.visibility = View.VISIBLE
                    mandatoryDocumentsAddAdapter =
                        MandatoryDocumentsAddAdapter(mContext, documentMandatoryList, this)
                    binding!!.lvMandatory.setAdapter(mandatoryDocumentsAddAdapter)
                    // The tapped index and row are saved before launching, because the result
                    // callback has no other way to know which row the upload belongs to.
                    binding!!.lvMandatory.setOnItemClickListener({ parent, view, postion, i2 ->
                        position = postion

                        list = documentMandatoryList!! [position]
                        val title = list!!.value

                        val intent = Intent(mContext, MandatoryDocumentDialog::class.java)
                        intent.putExtra("title", title)
                        myMandatoryLauncher.launch(intent)
                    })
                } else {
                    binding!!.llMandatoryDoc.visibility = View.GONE
                }
            } else {
                binding!!.llMandatoryDoc.visibility = View.GONE
            }
            var optJObject1: JSONObject? = null

            // getJSONArray throws when the key is missing. The catch then leaves the leave-type
            // spinner without an adapter.
            val categoryArray = jsonObjLeaveType!!.getJSONArray("whatever")

            ProjectUtils.disableSpinner2(binding!!.spnLeaveType, true)
            leaveTypeList = ArrayList()
            // The placeholder sits at index 0, so spinner position i maps straight to
            // leaveTypeList[i]. Choosing it resets leaveTypeId to 0.
            leaveTypeList!!.add(Parent_Dto(0, "Select"))
            var optStr1: String?
            var optInt1: Int
            if (categoryArray.length() > 0) {
                for (i in 0..<categoryArray.length()) {
                    optJObject1 = categoryArray.optJSONObject(i)
                    optInt1 = optJObject1!!.optInt("id")
                    optStr1 = optJObject1.optString("value")
                    leaveTypeList!!.add(Parent_Dto(optInt1, optStr1))
                }
            }
            leaveTypeAdapter = ParentAdapter(mContext, leaveTypeList)
            binding!!.spnLeaveType.adapter = leaveTypeAdapter
            leaveTypeAdapter!!.notifyDataSetChanged()

            // Only leaveTypeId is stored, and only submit reads it.
            binding!!.spnLeaveType.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, i: Int, l: Long) {
                    ProjectUtils.hideKeyboard(this@AddHostelLeaveRequestActivity as Activity)
                    val dto: Parent_Dto = leaveTypeList!!.get(i)
                    leaveTypeId = dto.id
                }

                override fun onNothingSelected(adapterView: AdapterView<*>?) {
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ProjectUtils.showLog(TAG, "" + e.message)
        }
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        // Handles every click listener set in Initialize. The !! assumes the view is never null.
        when (view!!.id) {
            R.id.rlRequesterDetails -> {
                showRequesterDetailsDialog()
            }

            R.id.tvFromDate -> {
                ProjectUtils.hideKeyboard(this as Activity)
                // Opens at the last picked from-date. The callback stores the picked date in
                // mYear/mMonth/mDay, dateFrom and the label.
                val dialog = DatePickerDialog(
                    this, R.style.DatePickerTheme, { datePicker, year, monthOfYear, dayOfMonth ->
                        mYear = year
                        mMonth = monthOfYear
                        mDay = dayOfMonth
                        dateFrom = ProjectUtils.getLongDateFormat(mYear, mMonth, mDay)
                        fromDate = ProjectUtils.getAcademiaFormatLongDate(
                            dateFrom!!,
                            mContext
                        )
                        binding!!.tvFromDate.text = fromDate
                    }, mYear, mMonth, mDay
                )
                // A from-date before today cannot be picked.
                dialog.datePicker.minDate = dateCurrent!!
                // Always true once Initialize has run, so the from-date can never be later than
                // the current to-date.
                if (isToDateSet) {
                    dialog.datePicker.maxDate = dateTo!!
                }

                dialog.setTitle("")
                dialog.show()
            }

            R.id.tvToDate -> {
                ProjectUtils.hideKeyboard(this as Activity)
                // Opens at the last picked to-date. Picking updates dateTo, which becomes the new
                // cap for the from-date picker.
                val dialogTo = DatePickerDialog(
                    this, R.style.DatePickerTheme, { datePicker, year, monthOfYear, dayOfMonth ->
                        mYear1 = year
                        mMonth1 = monthOfYear
                        mDay1 = dayOfMonth
                        dateTo = ProjectUtils.getLongDateFormat(mYear1, mMonth1, mDay1)
                        toDate = ProjectUtils.getAcademiaFormatLongDate(
                            dateTo!!,
                            mContext
                        )
                        binding!!.tvToDate.text = toDate
                        isToDateSet = true
                    }, mYear1, mMonth1, mDay1
                )
                // tvFromDate is filled in Initialize, so the else branch normally applies and the
                // to-date cannot be earlier than the chosen from-date.
                if (binding!!.tvFromDate.text.length == 0) {
                    dialogTo.datePicker.minDate = dateCurrent!!
                } else {
                    dialogTo.datePicker.minDate = dateFrom!!
                }
                dialogTo.setTitle("")
                dialogTo.show()
            }

            R.id.tvFromTime -> {
                ProjectUtils.hideKeyboard(this as Activity)
                val dialog =
                    TimePickerDialog(this, R.style.DatePickerTheme,
                        { timePicker, hourOfDay, minute ->
                            // Works out the AM/PM marker for the picked hour
                            var hour = hourOfDay
                            // Converts the 24-hour pick into a 12-hour label. For example, 0:05
                            // gives "12:05 AM", 12:30 gives "12:30 PM" and 15:07 gives "03:07 PM".
                            if (hourOfDay == 0) {
                                hour = hourOfDay + 12
                                format = "AM"
                            } else if (hourOfDay == 12) {
                                format = "PM"
                            } else if (hourOfDay > 12) {
                                hour = hourOfDay - 12
                                format = "PM"
                            } else {
                                format = "AM"
                            }
                            // The "00" pattern pads to two digits, so 3 becomes "03". Submit sends
                            // this label text as the time.
                            val numberFormat: NumberFormat = DecimalFormat("00")
                            val datetime = Calendar.getInstance()
                            datetime[Calendar.HOUR_OF_DAY] = hour
                            datetime[Calendar.MINUTE] = minute
                            timeFrom = datetime.timeInMillis
                            binding!!.tvFromTime.text =
                                numberFormat.format(hour.toLong()) + ":" + numberFormat.format(minute.toLong()) + " " + format
                        }, mHour,
                        mMinute, false
                    )
                dialog.setTitle("")
                dialog.show()
            }

            R.id.tvToTime -> {
                ProjectUtils.hideKeyboard(this as Activity)
                val dialogTo =
                    TimePickerDialog(this, R.style.DatePickerTheme,
                        { timePicker, hourOfDay, minute ->
                            // Works out the AM/PM marker for the picked hour
                            var hour = hourOfDay
                            // Same 12-hour conversion as the from-time picker. The result is
                            // written to tvToTime and timeTo.
                            if (hourOfDay == 0) {
                                hour = hourOfDay + 12
                                format = "AM"
                            } else if (hourOfDay == 12) {
                                format = "PM"
                            } else if (hourOfDay > 12) {
                                hour = hourOfDay - 12
                                format = "PM"
                            } else {
                                format = "AM"
                            }
                            val numberFormat: NumberFormat = DecimalFormat("00")
                            val datetime = Calendar.getInstance()
                            datetime[Calendar.HOUR_OF_DAY] = hour
                            datetime[Calendar.MINUTE] = minute
                            timeTo = datetime.timeInMillis
                            binding!!.tvToTime.text =
                                numberFormat.format(hour.toLong()) + ":" + numberFormat.format(minute.toLong()) + " " + format
                        }, mHour1,
                        mMinute1, false
                    )
                dialogTo.setTitle("")
                dialogTo.show()
            }

            R.id.ivAdd -> {
                // Reachable only while ivAdd is enabled, that is, while fewer than five voluntary
                // documents exist.
                val i = Intent(mContext, VoluntaryDocumentDialog::class.java)
                myVoluntaryLauncher.launch(i)
            }

            R.id.btnSubmit -> {
                // The remark check runs first, so the other errors appear only once a remark has
                // been entered.
                if (binding!!.etRemark.text.toString().isEmpty()) {
                    ProjectUtils.showLong(
                        mContext,
                        "Please enter " + translationManager.REQUEST_REASON_REMARK_KEY,
                    )
                    binding!!.etRemark.requestFocus()
                    return
                }

                // Either of these is null when the load chain failed before the settings response
                // or the document rules.
                if (documentMandatoryList == null || jsonBasicDetails == null) {
                    ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))
                    return
                }
                // Mandatory documents count as complete when the counts match. The result launcher
                // adds one tempList entry per uploaded row, and onClickRemove drops that row's
                // entry.
                if (documentMandatoryList!!.size != tempList.size) {
                    ProjectUtils.showLong(mContext, "Please upload all mandatory documents")
                    return
                }

                // Logged only after every check has passed, just before the request is built.
                firebaseEventLog("HOSTEL_LEAVE_REQUEST_APPLY")
                submitRequestDetails(jsonBasicDetails!!)
            }
        }
    }

    /**
     * Builds the body from stored state: the settings object passed in, the document lists,
     * dateFrom/dateTo, the time labels, roomId and leaveTypeId. Any exception while building shows
     * the generic error and logs RAISE_REQUEST_FAIL, and nothing is posted.
     */
    private fun submitRequestDetails(getJsonData: JSONObject) {
        var fromDateTime = ""
        var toDateTime = ""
        val networkCall = NetworkCalls(mContext)
        val jsonObject = JSONObject()
        try {
            // A null id with version 0 marks the body as a new record.
            jsonObject.put("id", JSONObject.NULL)
            jsonObject.put("version", 0)

            val jsonEnteredBy = JSONObject()
            // enteredBy and requester both use the stored user id, and the requester also carries
            // the user code.
            jsonEnteredBy.put("id", sharedPrefrenceManager.getUserIDFromKey())
            jsonObject.put("enteredBy", jsonEnteredBy)
            jsonObject.put("requesterType", "STUDENT")

            val jsonRequester = JSONObject()
            jsonRequester.put("id", sharedPrefrenceManager.getUserIDFromKey())
            jsonRequester.put("code", sharedPrefrenceManager.getUserCodeFromKey())
            jsonObject.put("requester", jsonRequester)
            // One timestamp is used both as requestDate and as each mandatory document's
            // submissionDate.
            val currentDate = ProjectUtils.convertTimestampToDate2(
                System.currentTimeMillis(),
            )
            jsonObject.put("requestDate", currentDate)

            val remarks = binding!!.etRemark.text.toString()
            jsonObject.put("remarks", remarks.trim())
            jsonObject.put("comment", "")
            jsonObject.put("isWithdrawn", false)

            val jsonServiceSetting = JSONObject()
            var jsonHLRRequestSetting: JSONObject?
            val approverDetailsJsonArray = getJsonData.optJSONArray("hostelServiceRequestSetting")
            var defaultAssignee: JSONObject? = null
            var serviceRequestSettingId = 0
            var defaultApprover: JSONObject? = null
            var assigneeDetailsObj: JSONObject? = null
            // If several setting entries exist, the last one's assignee, approver and id are kept.
            // The !! throws into the catch when the array is missing.
            if (approverDetailsJsonArray!!.length() > 0) {
                for (i in 0..<approverDetailsJsonArray.length()) {
                    assigneeDetailsObj = approverDetailsJsonArray.optJSONObject(i)
                    defaultAssignee = assigneeDetailsObj.optJSONObject("defaultAssignee")
                    defaultApprover = assigneeDetailsObj.optJSONObject("defaultApprover")
                    jsonHLRRequestSetting =
                        assigneeDetailsObj.optJSONObject("serviceRequestSetting")
                    serviceRequestSettingId = jsonHLRRequestSetting!!.optInt("id")
                }
            }

            jsonServiceSetting.put("id", serviceRequestSettingId)
            // org.json drops a key whose value is null. With no setting entry, defaultAssignee and
            // defaultApprover are left out and the id is 0.
            jsonServiceSetting.put("defaultAssignee", defaultAssignee)
            jsonServiceSetting.put("defaultApprover", defaultApprover)
            jsonObject.put("serviceRequestSetting", jsonServiceSetting)

            val jsonDocumentArray = JSONArray()
            if (documentMandatoryList != null) {
                if (documentMandatoryList!!.size > 0) {
                    // Every mandatory row is sent with its stored path and document type id. The
                    // submit check has already matched the uploaded count to the row count.
                    for (i in 0..<documentMandatoryList!!.size) {
                        val jsonDocumentObj = JSONObject()
                        jsonDocumentObj.put("isElectronic", true)
                        jsonDocumentObj.put("isInspectionRequired", false)
                        val path = documentMandatoryList!![i].path
                        jsonDocumentObj.put("path", path)
                        jsonDocumentObj.put("submissionDate", currentDate)
                        jsonDocumentObj.put("type", "EXT_DOCUMENT")
                        val jsonDocument = JSONObject()
                        val id = documentMandatoryList!![i].id
                        jsonDocument.put("id", id)
                        jsonDocumentObj.put("documentType", jsonDocument)

                        jsonDocumentObj.put("validTillDate", "")

                        jsonDocumentArray.put(jsonDocumentObj)
                    }
                }
            }
            jsonObject.put("documents", jsonDocumentArray)

            val jsonDocumentVArray = JSONArray()
            if (documentVoluntaryList.size > 0) {
                // Voluntary documents go out by name and path, typed "DOCUMENT", in the order they
                // were added.
                for (i in 0..<documentVoluntaryList.size) {
                    val jsonDocumentObj = JSONObject()
                    jsonDocumentObj.put("name", documentVoluntaryList[i].value)
                    jsonDocumentObj.put("path", documentVoluntaryList[i].path)
                    jsonDocumentObj.put("type", "DOCUMENT")

                    jsonDocumentVArray.put(jsonDocumentObj)
                }
            }

            jsonObject.put("voluntaryDocuments", jsonDocumentVArray)

            jsonObject.put("followupDetails", JSONObject.NULL)
            jsonObject.put("approvalDetails", JSONObject.NULL)
            jsonObject.put("executionDetail", JSONObject.NULL)

            val detailObj = JSONObject()
            detailObj.put("id", "")
            detailObj.put("version", "")
            detailObj.put("assignee", JSONObject.NULL)
            // Sent as a string. It is "" when the requester details had no room object.
            detailObj.put("hostelRoomAllotmentId", roomId)
            var date = ""
            if (dateFrom != 0L) {
                // The formatted date is kept, because the fromTime and toTime strings below start
                // with it.
                date = ProjectUtils.convertTimestampToDate2(dateFrom!!)
                detailObj.put("fromDate", date)
            }
            var date1 = ""
            if (dateTo != 0L) {
                date1 = ProjectUtils.convertTimestampToDate2(dateTo!!)
                detailObj.put("toDate", date1)
            }


            // The time field is "<date> <label>", for example the date followed by "03:07 PM".
            // With no time picked, the word "undefined" takes the label's place.
            if (binding!!.tvFromTime.text.toString().trim().isEmpty()) {
                fromDateTime = "$date undefined"
                detailObj.put("fromTime", fromDateTime)
            } else {
                fromDateTime =
                    "$date ${binding!!.tvFromTime.text.toString().trim()}"
                detailObj.put("fromTime", fromDateTime)
            }

            if (binding!!.tvToTime.text.toString().trim().isEmpty()) {
                toDateTime = "$date1 undefined"
                detailObj.put("toTime", toDateTime)
            } else {
                toDateTime =
                    "$date1 ${binding!!.tvToTime.text.toString().trim()}"
                detailObj.put("toTime", toDateTime)
            }


            // A real leave type is sent as an {"id"} object. The placeholder (0) is sent as JSON
            // null.
            if (leaveTypeId != 0) {
                val leaveTypeObj = JSONObject()
                leaveTypeObj.put("id", leaveTypeId)
                detailObj.put("studentLeaveType", leaveTypeObj)
            } else {
                detailObj.put("studentLeaveType", JSONObject.NULL)
            }

            jsonObject.put("detail", detailObj)

            // The callback runs after this method returns, so the surrounding try/catch does not
            // cover parsing the response.
            networkCall.getResponseWithPostJSONObjectMethod2(
                mContext, "https://campus.example/rest/hostelLeaveRequest", true, jsonObject
            ) { success, responseCode, jsonObjectResult ->
                if (success) {
                    val jsonObject_response = JSONObject(jsonObjectResult.toString())
                    // Any "response" value above 0 counts as success. A missing key gives 0 and
                    // shows the generic error.
                    val isResponseSuccessful = jsonObject_response.optInt("response")
                    if (isResponseSuccessful > 0) {
                        ProjectUtils.showLong(
                            mContext,
                            getString(R.string.hostel_leave_request_submitted_successfully),
                        )
                        // Sets the shared AcademiaApp.IS_UPDATE flag before closing the screen.
                        AcademiaApp.IS_UPDATE = true
                        finish()
                    } else {
                        ProjectUtils.showLong(
                            mContext, getString(R.string.something_went_wrong),
                        )
                    }
                } else {
                    // The server's response code is shown as the message, with underscores turned
                    // into spaces: "A_B" becomes "A B".
                    if (responseCode.contains("_")) {
                        val msg = responseCode.replace("_", " ")
                        ProjectUtils.showLong(mContext, msg)
                    } else {
                        ProjectUtils.showLong(mContext, responseCode)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ProjectUtils.showLong(
                mContext, getString(R.string.something_went_wrong)
            )
            firebaseEventLog("RAISE_REQUEST_FAIL")
        }
    }


    private fun showRequesterDetailsDialog() {
        val dialog = Dialog(mContext!!)
        val inflater = this.layoutInflater
        // Builds a one-off dialog each time. Values come from requesterDetailsDto, not from the
        // raw JSON.
        val view = inflater.inflate(R.layout.leave_requester_details_dialog, null)
        // Remove default dialog title bar
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(view)

        // Back and outside touches do nothing, so ivClose is the only way to close the dialog.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val titleTextView = view.findViewById<TextView>(R.id.titleTextView)
        val ivClose = view.findViewById<AppCompatImageView>(R.id.ivClose)
        // Variables without the 1 suffix hold the views whose ids end in 1 and get the translated
        // captions. Variables ending in 1 hold the value views.
        val tvRequesterName = view.findViewById<TextView>(R.id.tvRequesterName1)
        val tvBatch = view.findViewById<TextView>(R.id.tvBatch1)
        val tvProgram = view.findViewById<TextView>(R.id.tvProgram1)
        val tvEmailId = view.findViewById<TextView>(R.id.tvEmailId1)
        val tvMobileNumber = view.findViewById<TextView>(R.id.tvMobileNumber1)
        val tvRequesterName1 = view.findViewById<TextView>(R.id.tvRequesterName)
        val tvBatch1 = view.findViewById<TextView>(R.id.tvBatch)
        val tvProgram1 = view.findViewById<TextView>(R.id.tvProgram)
        val tvEmailId1 = view.findViewById<TextView>(R.id.tvEmailId)
        val tvMobileNumber1 = view.findViewById<TextView>(R.id.tvMobileNumber)
        titleTextView.text = translationManager.REQUESTER_DETAILS_KEY.uppercase(Locale.ROOT)
        tvRequesterName.text = translationManager.REQUESTER_NAME_KEY
        tvBatch.text = translationManager.BATCH_KEY
        tvProgram.text = translationManager.PROGRAM_KEY
        tvEmailId.text = translationManager.EMAILID_KEY
        tvMobileNumber.text = translationManager.MOBILE_NUMBER_KEY


        // If populateData never created the DTO, the dialog shows only the captions.
        if (requesterDetailsDto != null) {
            val requesterName =
                ProjectUtils.getCorrectedString(requesterDetailsDto!!.requeserName)
            val batch = ProjectUtils.getCorrectedString(requesterDetailsDto!!.batch)
            val program = ProjectUtils.getCorrectedString(requesterDetailsDto!!.program)
            val emailId = ProjectUtils.getCorrectedString(requesterDetailsDto!!.emailId)
            val mobileNumber = ProjectUtils.getCorrectedString(requesterDetailsDto!!.mobileNumber)


            // Each empty value is shown as "-".
            if (!requesterName.equals("", ignoreCase = true)) {
                tvRequesterName1.text = requesterName
            } else {
                tvRequesterName1.text = "-"
            }
            if (!batch.equals("", ignoreCase = true)) {
                tvBatch1.text = batch
            } else {
                tvBatch1.text = "-"
            }
            if (!program.equals("", ignoreCase = true)) {
                tvProgram1.text = program
            } else {
                tvProgram1.text = "-"
            }
            if (!emailId.equals("", ignoreCase = true)) {
                tvEmailId1.text = emailId
            } else {
                tvEmailId1.text = "-"
            }
            if (!mobileNumber.equals("", ignoreCase = true)) {
                tvMobileNumber1.text = mobileNumber
            } else {
                tvMobileNumber1.text = "-"
            }
        }

        // Onclick of cancel button dismiss popup.
        ivClose.setOnClickListener { view1 -> dialog.dismiss() }
        // Copies the current window attributes so that only the width and height change. They are
        // applied after show so the dialog fills the screen width.
        val layoutParams = WindowManager.LayoutParams()
        val window = dialog.window
        layoutParams.copyFrom(window!!.attributes)

        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height =
            WindowManager.LayoutParams.WRAP_CONTENT
        dialog.show()
        window.attributes = layoutParams
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // Hides the refresh action. Returning true makes the menu appear.
        menu.findItem(R.id.refresh).setVisible(false)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.dashboardMenu -> {
                val intent = Intent(this, DashboardActivity::class.java)
                // Dashboard starts in a fresh task with the old activity stack cleared, and this
                // screen finishes.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
            }

            android.R.id.home -> {
                // The toolbar Up arrow goes through the same confirmation as the back button.
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Registered when the field is initialised, which is before the activity starts, as
     * registerForActivityResult requires. Only RESULT_OK is handled.
     */
    private val myMandatoryLauncher = this.registerForActivityResult<Intent, ActivityResult>(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult? ->
        if (result?.resultCode == RESULT_OK) {
            val data: Intent? = result.data
            val path = data!!.getStringExtra("path")
            // list is the same object as documentMandatoryList[position], so this updates the row
            // in place. The assignment below writes back that same reference.
            list!!.isShowDocName = true
            list!!.path = path

            documentMandatoryList!![position] = list!!
            // Re-uploading a row already counted does not add it again, so tempList.size stays one
            // per uploaded row.
            if (!tempList.contains(list!!)) {
                tempList.add(list!!)
            }

            // A new adapter is built and set on each result, so the list redraws with the row's
            // document name shown.
            mandatoryDocumentsAddAdapter =
                MandatoryDocumentsAddAdapter(mContext, documentMandatoryList, this)
            binding!!.lvMandatory.setAdapter(mandatoryDocumentsAddAdapter)
            mandatoryDocumentsAddAdapter!!.notifyDataSetChanged()
        }
    }

    private val myVoluntaryLauncher = this.registerForActivityResult<Intent, ActivityResult>(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult? ->
        if (result?.resultCode == RESULT_OK) {
            val data: Intent? = result.data
            val path = data!!.getStringExtra("path")
            val docName = data.getStringExtra("docName")
            // The name and path from the dialog become one entry. The icon is then updated so that
            // the fifth entry disables the add button.
            documentVoluntaryList.add(VoluntaryDocument_Dto(docName, path))
            updateIcon(documentVoluntaryList)

            // A new adapter is built and set on each result, and it receives this activity as well
            // as the list.
            hLVoluntaryDocumentsAdapter =
                HLVoluntaryDocumentsAdapter(mContext, documentVoluntaryList, this)
            binding!!.lvVoluntary.setAdapter(hLVoluntaryDocumentsAdapter)
            hLVoluntaryDocumentsAdapter!!.notifyDataSetChanged()
        }
    }

    fun updateIcon(documentVoluntaryList: ArrayList<VoluntaryDocument_Dto>) {
        // Four documents keep the button active. Five or more show the inactive icon and disable
        // it.
        if (documentVoluntaryList.size < 5) {
            binding!!.ivAdd.setImageResource(R.drawable.ic_plus_active)
            binding!!.ivAdd.isEnabled = true
        } else {
            binding!!.ivAdd.setImageResource(R.drawable.ic_plus_inactive)
            binding!!.ivAdd.isEnabled = false
        }
    }

    override fun onBackPressed() {
        // The default close is replaced with a confirmation dialog. The screen closes only when
        // the user confirms.
        showPopup()
    }

    private fun showPopup() {
        ProjectUtils.showDialog(mContext,
            "",
            getString(R.string.confirmation_message),
            { dialogInterface, i ->
                dialogInterface.dismiss()
                // The slide transition is set before finish, and it applies only when the user
                // confirms.
                this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
                finish()
            },
            { dialogInterface, i -> dialogInterface.dismiss() },
            false)
    }

    /**
     * Called by MandatoryDocumentsAddAdapter. It clears the row's path and name flag and removes
     * it from tempList, so submit is blocked again until that row is uploaded.
     */
    override fun onClickRemove(pos: Int, dto: MandatoryDocument_Dto?) {
        dto!!.isShowDocName = false
        dto.path = ""
        documentMandatoryList!![pos] = dto
        // This removes the same object the result launcher added, so the count goes down by
        // exactly one for an uploaded row.
        tempList.remove(dto)
        // A new adapter is set so the cleared row redraws without its document name.
        mandatoryDocumentsAddAdapter =
            MandatoryDocumentsAddAdapter(mContext, documentMandatoryList, this)
        binding!!.lvMandatory.setAdapter(mandatoryDocumentsAddAdapter)
        mandatoryDocumentsAddAdapter!!.notifyDataSetChanged()
    }
}
