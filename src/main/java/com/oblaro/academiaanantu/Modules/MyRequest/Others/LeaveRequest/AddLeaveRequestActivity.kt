/*
 * Builds and submits a leave request for the signed-in student. onCreate prepares the toolbar,
 * click listeners and default dates, then starts a chain of three GET calls: requester details,
 * then the request settings for the intent's requestId, then leave types. Each success starts the
 * next call, and every place the chain stops calls populateData to fill the form from whatever
 * JSON has arrived. Mandatory uploads are tracked in documentMandatoryList and mirrored in
 * tempList, and submit is refused until the two sizes match. Voluntary uploads collect in
 * documentVoluntaryList, and submitRequestDetails posts everything as one JSON body.
 */
package com.oblaro.academiaanantu.Modules.MyRequest.Others.LeaveRequest

import android.app.DatePickerDialog
import android.app.DatePickerDialog.OnDateSetListener
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.AdapterView.OnItemSelectedListener
import android.widget.DatePicker
import android.widget.TextView
import android.widget.TimePicker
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
import com.oblaro.academiaanantu.Modules.MyRequest.Others.Adapters.LVoluntaryDocumentsAdapter
import com.oblaro.academiaanantu.Modules.MyRequest.Others.Adapters.MandatoryDocumentsAddAdapter
import com.oblaro.academiaanantu.Modules.MyRequest.Others.Models.MandatoryDocument_Dto
import com.oblaro.academiaanantu.Modules.MyRequest.Others.Models.RequesterDetails_Dto
import com.oblaro.academiaanantu.Modules.MyRequest.Others.Models.VoluntaryDocument_Dto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.Utils.ProjectUtils.convertTimestampToDate2
import com.oblaro.academiaanantu.Utils.ProjectUtils.disableSpinner2
import com.oblaro.academiaanantu.Utils.ProjectUtils.getAcademiaFormatLongDate
import com.oblaro.academiaanantu.Utils.ProjectUtils.getCorrectedString
import com.oblaro.academiaanantu.Utils.ProjectUtils.getLongDateFormat
import com.oblaro.academiaanantu.Utils.ProjectUtils.hideKeyboard
import com.oblaro.academiaanantu.Utils.ProjectUtils.showDialog
import com.oblaro.academiaanantu.Utils.ProjectUtils.showLog
import com.oblaro.academiaanantu.Utils.ProjectUtils.showLong
import com.oblaro.academiaanantu.databinding.LeaveRequestActivityBinding
import java.text.DecimalFormat
import java.util.Calendar
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements MandatoryDocumentsAddAdapter.RemoveItem so the mandatory-document list can call back
 * into onClickRemove; BaseActivity supplies onClick, the progress dialog, translationManager and
 * sharedPrefrenceManager used throughout.
 */
class AddLeaveRequestActivity : BaseActivity(), MandatoryDocumentsAddAdapter.RemoveItem {

    private var mContext: Context? = null
    var binding: LeaveRequestActivityBinding? = null
    /**
     * Read from the "requestId" intent extra in onCreate and sent as the requestTypeId parameter
     * of the settings call.
     */
    var requestId: String = ""
    /**
     * Settings response from populateLRBasicDetails; populateData reads defaultAssignee and
     * documentRules from it, and submit reads id and serviceRequestProgramGroupConfig. Stays null
     * if that call fails, which makes btnSubmit refuse to submit.
     */
    var jsonBasicDetails: JSONObject? = null
    /**
     * Requester response from populateRequesterContent; populateData maps it into
     * requesterDetailsDto for the details dialog.
     */
    var jsonRequesterDetails: JSONObject? = null
    private val TAG = "AddLeaveRequestActivity"
    private var requesterDetailsDto: RequesterDetails_Dto? = null
    /**
     * One entry per documentRules element, each starting with an empty path; entries are replaced
     * in place as documents are uploaded or removed.
     */
    var documentMandatoryList: ArrayList<MandatoryDocument_Dto>? = null
    /**
     * Entry whose mandatory document is being picked; set on list item click and read back by
     * myMandatoryLauncher when the dialog returns.
     */
    var list: MandatoryDocument_Dto? = null
    var mandatoryDocumentsAddAdapter: MandatoryDocumentsAddAdapter? = null
    var lVoluntaryDocumentsAdapter: LVoluntaryDocumentsAdapter? = null
    /**
     * Index of the entry held in list, so the launcher can write the updated entry back to the
     * same slot.
     */
    var position = 0
    var fromDate: String = ""
    var toDate: String = ""
    /**
     * Mandatory entries that currently have an uploaded path. Submit compares its size with
     * documentMandatoryList, so adding and removing must stay paired with uploads and removals.
     */
    var tempList: ArrayList<MandatoryDocument_Dto> = ArrayList()
    /**
     * Today's date as a millisecond value; it is the earliest date either date picker allows.
     */
    var dateCurrent: Long? = null
    /**
     * Selected leave start and end dates as millisecond values; they bound each other's pickers
     * and are converted for the request body.
     */
    var dateFrom: Long? = null
    var dateTo: Long? = null
    var timeFrom: Long? = null
    var timeTo: Long? = null
    /**
     * Fields without a suffix hold the from-date and from-time picker state; the fields ending in
     * 1 hold the to-date and to-time state.
     */
    var mYear: Int = 0
    var mDay: Int = 0
    var mMonth: Int = 0
    var mHour: Int = 0
    var mMinute: Int = 0
    var mYear1: Int = 0
    var mDay1: Int = 0
    var mMonth1: Int = 0
    var mHour1: Int = 0
    var mMinute1: Int = 0
    var calendarDefault: Calendar? = null
    /**
     * When true, the from-date picker cannot go past dateTo; Initialize sets it, so the cap
     * applies from the first opening.
     */
    var isToDateSet = false
    /**
     * AM or PM suffix, shared by both time pickers and overwritten by whichever picker was used
     * last.
     */
    var format: String? = null
    /**
     * Voluntary uploads in the order they were added; updateIcon disables adding once it holds
     * five.
     */
    var documentVoluntaryList: ArrayList<VoluntaryDocument_Dto> = ArrayList()
    var leaveTypeAdapter: ParentAdapter? = null
    var jsonObjLeaveType: JSONObject? = null
    var leaveTypeList: ArrayList<Parent_Dto>? = null
    /**
     * Id of the chosen leave type; 0 means the "Select" placeholder and is sent as JSON null.
     */
    var leaveTypeId: Int = 0

    /**
     * Initialize runs before requestId is read, and the extra must be present because the !!
     * throws otherwise. populateRequesterContent then starts the network chain that finally fills
     * the form.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = LeaveRequestActivityBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        showLog(TAG, "onCreate")
        mContext = this
        Initialize()
        requestId = intent.getStringExtra("requestId")!!
        populateRequesterContent()
    }

    /**
     * Sets the toolbar, wires every clickable view to onClick, puts today's date into both date
     * fields and fills the labels from translationManager.
     */
    private fun Initialize() {
        binding!!.includeTB.groupToolbar.setTitle(getString(R.string.leave_request).uppercase(Locale.ROOT))
        setSupportActionBar(binding!!.includeTB.groupToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        if (Flags.COLOR_FLAG) {
            setScreenThemeColor(R.color.colorPrimary, binding!!.includeTB.groupToolbar)
        }
        binding!!.rlRequesterDetails.setOnClickListener(this@AddLeaveRequestActivity)
        binding!!.tvFromDate.setOnClickListener(this@AddLeaveRequestActivity)
        binding!!.tvToDate.setOnClickListener(this@AddLeaveRequestActivity)
        binding!!.tvFromTime.setOnClickListener(this@AddLeaveRequestActivity)
        binding!!.tvToTime.setOnClickListener(this@AddLeaveRequestActivity)
        binding!!.ivAdd.setOnClickListener(this@AddLeaveRequestActivity)
        binding!!.btnSubmit.setOnClickListener(this@AddLeaveRequestActivity)

        // current year, month and day
        calendarDefault = Calendar.getInstance()
        mYear = calendarDefault!!.get(Calendar.YEAR)
        mMonth = calendarDefault!!.get(Calendar.MONTH)
        mDay = calendarDefault!!.get(Calendar.DATE)
        mHour = calendarDefault!!.get(Calendar.HOUR_OF_DAY)
        mMinute = calendarDefault!!.get(Calendar.MINUTE)
        // dateCurrent and dateFrom start as the same day, so the default from date is also the
        // earliest selectable one.
        dateCurrent = getLongDateFormat(mYear, mMonth, mDay)
        dateFrom = getLongDateFormat(mYear, mMonth, mDay)
        fromDate = getAcademiaFormatLongDate(dateFrom!!, mContext)
        binding!!.tvFromDate.text = fromDate
        // The to-date state starts as a copy of today, so without user input the leave covers one
        // day, and both time pickers open at the creation-time hour and minute.
        mYear1 = calendarDefault!!.get(Calendar.YEAR)
        mMonth1 = calendarDefault!!.get(Calendar.MONTH)
        mDay1 = calendarDefault!!.get(Calendar.DATE)
        mHour1 = calendarDefault!!.get(Calendar.HOUR_OF_DAY)
        mMinute1 = calendarDefault!!.get(Calendar.MINUTE)
        dateTo = getLongDateFormat(mYear1, mMonth1, mDay1)
        toDate = getAcademiaFormatLongDate(dateTo!!, mContext)
        binding!!.tvToDate.text = toDate
        // Setting this here means the from-date picker is capped by dateTo from the first time it
        // opens.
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

        firebaseEventLog("LEAVE_REQUEST")
    }

    /**
     * First call of the chain. It shows the progress dialog, which stays up until a later call or
     * a failure branch hides it. On success it goes on to populateLRBasicDetails; on failure it
     * fills the form right away with only the data that has already arrived.
     */
    private fun populateRequesterContent() {
        val networkCalls = NetworkCalls(mContext)
        val params: MutableMap<String?, String?> = HashMap()
        params["id"] = networkCalls.studentId.toString()
        showProgressDialog(mContext)
        networkCalls.getResponseWithGetMethod(mContext, "https://campus.example/rest/serviceRequest/findStudentRequesterDetails", false, params
        ) { status: Boolean, message: String, response: String? ->
            if (status) {
                // success
                try {
                    jsonRequesterDetails = JSONObject(response.toString())
                    populateLRBasicDetails(requestId)
                } catch (e: Exception) {
                    e.printStackTrace()
                    populateData()
                    hideProgressDialog()
                    showLog(TAG, e.message + "")
                }
            } else {
                // error
                populateData()
                hideProgressDialog()
                showLog(TAG, message)
            }
        }
    }

    /**
     * Second call of the chain. It fetches the request settings for this request type at the
     * student's location and program. Success moves on to populateLeaveType. A parse error or
     * failed call fills the form now and hides the progress dialog. Only JSONException is caught
     * around the parse here.
     */
    private fun populateLRBasicDetails(requestTypeId: String) {
        val networkCalls = NetworkCalls(mContext)
        val param: MutableMap<String?, String?> = HashMap()
        param["requestTypeId"] = requestTypeId
        param["academyLocationId"] = networkCalls.academyLocationId.toString()
        param["serviceRequestCategory"] = "STUDENT_REQUEST"
        param["programId"] = networkCalls.programId.toString()
        param["studentId"] = networkCalls.studentId.toString()
        networkCalls.getResponseWithGetMethod(mContext, "https://campus.example/rest/serviceRequestSettingResource/findIdByRequestTypeId", false, param
        ) { status: Boolean, message: String, response: String? ->
            if (status) {
                // success
                try {
                    jsonBasicDetails = JSONObject(response.toString())
                    populateLeaveType()
                } catch (e: JSONException) {
                    e.printStackTrace()
                    populateData()
                    hideProgressDialog()
                    showLog(TAG, e.message + "")
                }
            } else {
                // error
                populateData()
                hideProgressDialog()
                showLog(TAG, message)
            }
        }
    }

    /**
     * Last call of the chain. It hides the progress dialog before checking the outcome, so the
     * dialog closes on every path. Success and failure both end in populateData; a parse failure
     * also calls disableSpinner2 on the leave-type spinner with false.
     */
    private fun populateLeaveType() {
        val networkCalls = NetworkCalls(mContext)
        val param: MutableMap<String?, String?> = HashMap()
        param["isEmergency"] = "true"
        param["page"] = "1"
        param["start"] = "0"
        param["limit"] = "-1"
        networkCalls.getResponseWithGetMethod(mContext, "https://campus.example/rest/studentLeaveType/findByLeaveType", false, param
        ) { status: Boolean, message: String, response: String? ->
            hideProgressDialog()
            if (status) {
                // success
                try {
                    jsonObjLeaveType = JSONObject(response.toString())
                    populateData()
                } catch (e: Exception) {
                    e.printStackTrace()
                    populateData()
                    showLog(TAG, e.message + "")
                    disableSpinner2(binding!!.spnLeaveType, false)
                }
            } else {
                // error
                populateData()
                showLog(TAG, message)
            }
        }
    }

    /**
     * Maps the loaded JSON onto the form. The whole body runs in one try block, so the first
     * missing piece stops everything after it. For example, a null jsonBasicDetails leaves the
     * assignee, the mandatory documents and the leave-type spinner unset, and the exception is
     * only logged.
     */
    private fun populateData() {
        try {
            requesterDetailsDto = RequesterDetails_Dto()
            val name = jsonRequesterDetails!!.optString("printName")
            val mobile = jsonRequesterDetails!!.optString("mobileNumber")
            val email = jsonRequesterDetails!!.optString("emailId")
            binding!!.tvRequesterName.text = getCorrectedString(name)
            requesterDetailsDto!!.setRequeserName(getCorrectedString(name))
            requesterDetailsDto!!.setMobileNumber(getCorrectedString(mobile))
            requesterDetailsDto!!.setEmailId(getCorrectedString(email))
            val admissionCodeArray = jsonRequesterDetails!!.optJSONArray("admissionCodes")

            // optJSONArray gives null when admissionCodes is absent, and the !! then throws into
            // the catch. Each pass reads index 0, so the stored name always becomes
            // name(firstCode).
            if (!admissionCodeArray!!.isNull(0)) {
                val numAticles = admissionCodeArray.length()
                for (i in 0 until numAticles) {
                    val articleDetail = admissionCodeArray[0] as String
                    requesterDetailsDto!!.setRequeserName(getCorrectedString("$name($articleDetail)")
                    )
                }
            }
            // As with admission codes, every pass reads index 0, so the program shown in the
            // details dialog is the first array entry.
            val programArray = jsonRequesterDetails!!.optJSONArray("programs")
            if (programArray != null) {
                if (programArray.length() > 0) {
                    val numAticles = programArray.length()
                    for (i in 0 until numAticles) {
                        val articleDetail = programArray[0] as String
                        requesterDetailsDto!!.setProgram(getCorrectedString(articleDetail)
                        )
                    }
                }
            }
            // Batch is likewise taken from the first entry of batches; a missing or empty array
            // leaves it unset.
            val batchArray = jsonRequesterDetails!!.optJSONArray("batches")
            if (batchArray != null) {
                if (batchArray.length() > 0) {
                    val numAticles = batchArray.length()
                    for (i in 0 until numAticles) {
                        val articleDetail = batchArray[0] as String
                        requesterDetailsDto!!.setBatch(getCorrectedString(articleDetail)
                        )
                    }
                }
            }
            // The assigned-to text falls back to "-" when defaultAssignee is missing or its
            // corrected value is empty.
            val jsonObjDefaultAssignee = jsonBasicDetails!!.optJSONObject("defaultAssignee")
            if (jsonObjDefaultAssignee != null) {
                var value = jsonObjDefaultAssignee.optString("value")
                value = getCorrectedString(value)
                if (!value.equals("", ignoreCase = true)) {
                    binding!!.tvRequestAssignedTo.text = value
                } else {
                    binding!!.tvRequestAssignedTo.text = "-"
                }
            } else {
                binding!!.tvRequestAssignedTo.text = "-"
            }

            // Each documentRules element contributes its documentType id and value as a mandatory
            // entry with an empty path. A missing documentRules array throws, which stops
            // everything below.
            val jsonArrDocumentRules = jsonBasicDetails!!.optJSONArray("documentRules")
            documentMandatoryList = ArrayList<MandatoryDocument_Dto>()

            val size = jsonArrDocumentRules!!.length()
            if (size > 0) {
                var i = 0
                while (i < size) {
                    val jsonObjDocType = jsonArrDocumentRules.optJSONObject(i)
                        .optJSONObject("documentType")
                    val id = jsonObjDocType!!.optInt("id")
                    val value = jsonObjDocType.optString("value")
                    documentMandatoryList!!.add(MandatoryDocument_Dto(id, value, ""))
                    i++
                }
            }
            // The mandatory section is shown only when at least one rule exists, so with no rules
            // the upload check at submit compares 0 with 0 and passes.
            if (documentMandatoryList != null) {
                if (documentMandatoryList!!.size > 0) {
                    binding!!.llMandatoryDoc.visibility = View.VISIBLE
                    mandatoryDocumentsAddAdapter = MandatoryDocumentsAddAdapter(
                        mContext, documentMandatoryList, this
                    )
                    binding!!.lvMandatory.adapter = mandatoryDocumentsAddAdapter
                    // A tap remembers the tapped index and entry in position and list, then opens
                    // MandatoryDocumentDialog titled with the document name; the result comes back
                    // to myMandatoryLauncher.
                    binding!!.lvMandatory.onItemClickListener = object :
                        AdapterView.OnItemClickListener {
                        override fun onItemClick(
                            parent: AdapterView<*>,
                            view: View?,
                            position: Int,
                            id: Long
                        ) {
                            this@AddLeaveRequestActivity.position = position
                            list = documentMandatoryList!![position]
                            val title = list!!.getValue()
                            val intent = Intent(mContext, MandatoryDocumentDialog::class.java)
                            intent.putExtra("title", title)
                            myMandatoryLauncher.launch(intent)
                        }
                    }
                } else {
                    binding!!.llMandatoryDoc.visibility = View.GONE
                }
            } else {
                binding!!.llMandatoryDoc.visibility = View.GONE
            }

            // Leave types are read from the array under "whatever" in the leave-type response. If
            // it is absent, getJSONArray throws and the spinner keeps its previous state.
            val jSonRes = jsonObjLeaveType!!.getJSONArray("whatever")
            disableSpinner2(binding!!.spnLeaveType, true)
            // The placeholder at index 0 with id 0 shifts the server entries by one, so spinner
            // positions match list indices directly.
            leaveTypeList = ArrayList<Parent_Dto>()
            leaveTypeList!!.add(Parent_Dto(0, "Select"))
            val size1 = jSonRes.length()
            if (size1 > 0) {
                var i1 = 0
                while (i1 < size1) {
                    val object1 = jSonRes.optJSONObject(i1)
                    val id = object1.optInt("id")
                    val value = object1.optString("value")
                    leaveTypeList!!.add(Parent_Dto(id, value))
                    i1++
                }
            }
            leaveTypeAdapter = ParentAdapter(mContext, leaveTypeList)
            binding!!.spnLeaveType.adapter = leaveTypeAdapter
            leaveTypeAdapter!!.notifyDataSetChanged()
            // Every selection, the placeholder included, writes its id to leaveTypeId; choosing
            // "Select" again sets it back to 0.
            binding!!.spnLeaveType.onItemSelectedListener =
                object : OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {
                        hideKeyboard(this@AddLeaveRequestActivity)
                        val itemdata = leaveTypeList!![position]
                        leaveTypeId = itemdata.id
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {}
                }
        } catch (e: Exception) {
            e.printStackTrace()
            showLog(TAG, e.message + "")
        }
    }

    /**
     * Dispatches clicks from the views wired in Initialize after the base class has handled the
     * click.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        when (v!!.id) {
            R.id.rlRequesterDetails -> {
                showRequesterDetailsDialog()
            }

            // The from-date picker opens at the last chosen from date. It allows nothing before
            // today and nothing after the current to date, and a chosen date updates the stored
            // values and the visible text.
            R.id.tvFromDate -> {
                hideKeyboard(this)
                val dpd = DatePickerDialog(
                    this@AddLeaveRequestActivity,
                    R.style.DatePickerTheme,
                    OnDateSetListener { view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int ->
                        mYear = year
                        mMonth = monthOfYear
                        mDay = dayOfMonth
                        dateFrom = getLongDateFormat(year, monthOfYear, dayOfMonth)
                        fromDate = getAcademiaFormatLongDate(dateFrom!!, mContext)

                        binding!!.tvFromDate.text = fromDate
                    },
                    mYear,
                    mMonth,
                    mDay
                )
                dpd.datePicker.minDate = dateCurrent!!
                if (isToDateSet) {
                    dpd.datePicker.maxDate = dateTo!!
                }
                dpd.setTitle("")
                dpd.show()
            }

            // The to-date picker cannot go earlier than the from date. The today bound applies
            // only when the from-date text is empty, which Initialize never leaves it. Choosing a
            // date also sets isToDateSet.
            R.id.tvToDate -> {
                hideKeyboard(this)
                val dpd = DatePickerDialog(
                    this@AddLeaveRequestActivity,
                    R.style.DatePickerTheme,
                    OnDateSetListener { view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int ->
                        mYear1 = year
                        mMonth1 = monthOfYear
                        mDay1 = dayOfMonth
                        dateTo = getLongDateFormat(year, monthOfYear, dayOfMonth)
                        toDate = getAcademiaFormatLongDate(dateTo!!, mContext)

                        binding!!.tvToDate.text = toDate
                        isToDateSet = true
                    },
                    mYear1,
                    mMonth1,
                    mDay1
                )
                if (binding!!.tvFromDate.text.isEmpty()) {
                    dpd.datePicker.minDate = dateCurrent!!
                } else {
                    dpd.datePicker.minDate = dateFrom!!
                }
                dpd.setTitle("")
                dpd.show()
            }

            // Converts the 24-hour picker value to a 12-hour display. Hour 0 shows 12 AM, 12 shows
            // 12 PM, 15 shows 03 PM and 9 shows 09 AM. DecimalFormat("00") pads both parts, so
            // 15:05 reads "03:05 PM". This text is what submit sends.
            R.id.tvFromTime -> {
                hideKeyboard(this)
                var hour = 0
                val tpd = TimePickerDialog(
                    this@AddLeaveRequestActivity, R.style.DatePickerTheme,
                    { view: TimePicker?, hourOfDay: Int, minute: Int ->
                        if (hourOfDay == 0) {
                            hour = hourOfDay + 12
                            format = "AM"
                        } else if (hourOfDay == 12) {
                            format = "PM"
                            hour = hourOfDay
                        } else if (hourOfDay > 12) {
                            hour = hourOfDay - 12
                            format = "PM"
                        } else {
                            hour = hourOfDay
                            format = "AM"
                        }
                        val f = DecimalFormat("00")
                        val cal = Calendar.getInstance()
                        cal[Calendar.HOUR_OF_DAY] = hour
                        cal[Calendar.MINUTE] = minute
                        timeFrom = cal.timeInMillis
                        binding!!.tvFromTime.text =
                            f.format(hour) + ":" + f.format(minute) + " " + format
                    }, mHour, mMinute, false
                )
                tpd.setTitle("")
                tpd.show()
            }

            // Same 12-hour conversion as the from time; it writes tvToTime and timeTo and opens at
            // mHour1 and mMinute1.
            R.id.tvToTime -> {
                hideKeyboard(this)
                var hour = 0
                val tpd = TimePickerDialog(
                    this@AddLeaveRequestActivity, R.style.DatePickerTheme,
                    { view: TimePicker?, hourOfDay: Int, minute: Int ->
                        if (hourOfDay == 0) {
                            hour = hourOfDay + 12
                            format = "AM"
                        } else if (hourOfDay == 12) {
                            format = "PM"
                            hour = hourOfDay
                        } else if (hourOfDay > 12) {
                            hour = hourOfDay - 12
                            format = "PM"
                        } else {
                            hour = hourOfDay
                            format = "AM"
                        }
                        val f = DecimalFormat("00")
                        val cal = Calendar.getInstance()
                        cal[Calendar.HOUR_OF_DAY] = hour
                        cal[Calendar.MINUTE] = minute
                        timeTo = cal.timeInMillis
                        binding!!.tvToTime.text =
                            f.format(hour) + ":" + f.format(minute) + " " + format
                    }, mHour1, mMinute1, false
                )
                tpd.setTitle("")
                tpd.show()
            }

            // Opens VoluntaryDocumentDialog; the returned name and path reach myVoluntaryLauncher.
            R.id.ivAdd -> {
                val intent = Intent(mContext, VoluntaryDocumentDialog::class.java)
                myVoluntaryLauncher.launch(intent)
            }

            // The checks run in order: the remark must not be blank, both the document list and
            // the settings must have loaded, and every mandatory entry must be in tempList. For
            // example, three rules with two uploads shows the upload message and does not submit.
            R.id.btnSubmit -> {
                if (binding!!.etRemark.text.toString().trim().isEmpty()) {
                    showLong(mContext, "Please enter remark")
                    binding!!.etRemark.requestFocus()
                    return
                }
                if (documentMandatoryList == null || jsonBasicDetails == null) {
                    showLong(mContext, getString(R.string.something_went_wrong))
                    return
                }
                if (documentMandatoryList!!.size != tempList.size) {
                    showLong(mContext, "Please upload all mandatory documents")
                    return
                }
                firebaseEventLog("LEAVE_REQUEST_APPLY")
                submitRequestDetails(jsonBasicDetails!!)
            }
        }
    }

    /**
     * Builds the leave-request body from shared preferences, the settings JSON, both document
     * lists, the chosen dates and times and the leave type, then posts it. The local toDate hides
     * the toDate field within this method.
     */
    private fun submitRequestDetails(getJsonData: JSONObject) {
        var toDate = ""
        val networkCalls = NetworkCalls(mContext)
        val jsonobj_request = JSONObject()
        try {
            jsonobj_request.put("id", JSONObject.NULL)
            jsonobj_request.put("version", 0)
            val enteredBy = JSONObject()
            enteredBy.put("id", sharedPrefrenceManager.getUserIDFromKey())
            jsonobj_request.put("enteredBy", enteredBy)
            jsonobj_request.put("requesterType", "STUDENT")
            val requester = JSONObject()
            requester.put("id", sharedPrefrenceManager.getUserIDFromKey())
            requester.put("code", sharedPrefrenceManager.getUserCodeFromKey())
            jsonobj_request.put("requester", requester)
            // One timestamp is taken here and used both as the request date and as the
            // submissionDate of every mandatory document.
            val requestDate = convertTimestampToDate2(System.currentTimeMillis())
            jsonobj_request.put("requestDate", requestDate)
            jsonobj_request.put("remarks", binding!!.etRemark.text.toString().trim())
            jsonobj_request.put("comment", "")
            jsonobj_request.put("isWithdrawn", false)
            // Each program group overwrites the previous pair, so the assignee and approver sent
            // are those of the last group. Missing keys leave null, which is sent as JSON null.
            val arrPrograms = getJsonData.optJSONArray("serviceRequestProgramGroupConfig")
            var defaultAssignee: JSONObject? = null
            var defaultApprover: JSONObject? = null
            if (arrPrograms != null) {
                val size = arrPrograms.length()
                if (size > 0) {
                    var i = 0
                    while (i < size) {
                        val json = arrPrograms.optJSONObject(i)
                        defaultAssignee = json.optJSONObject("defaultAssignee")
                        defaultApprover = json.optJSONObject("defaultApprover")
                        i++
                    }
                }
            }
            val ServiceRequestSettingobj = JSONObject()
            ServiceRequestSettingobj.put("id", getJsonData.optString("id"))
            if (defaultAssignee != null) ServiceRequestSettingobj.put(
                "defaultAssignee", defaultAssignee
            )
            else ServiceRequestSettingobj.put("defaultAssignee", JSONObject.NULL)
            if (defaultApprover != null) ServiceRequestSettingobj.put(
                "defaultApprover", defaultApprover
            )
            else ServiceRequestSettingobj.put("defaultApprover", JSONObject.NULL)
            jsonobj_request.put("serviceRequestSetting", ServiceRequestSettingobj)
            // Each mandatory entry is sent with its id as documentType and its uploaded path; the
            // size check in onClick ensures every path was set by an upload.
            val arr_mandatoryDocuments = JSONArray()
            if (documentMandatoryList != null) {
                if (documentMandatoryList!!.size > 0) {
                    var i = 0
                    val l = documentMandatoryList!!.size - 1
                    while (i <= l) {
                        val mandatoryDocuments = JSONObject()
                        mandatoryDocuments.put("isElectronic", true)
                        mandatoryDocuments.put("isInspectionRequired", false)
                        mandatoryDocuments.put("path", documentMandatoryList!![i].getPath())
                        mandatoryDocuments.put("submissionDate", requestDate)
                        mandatoryDocuments.put("type", "EXT_DOCUMENT")
                        val documentType = JSONObject()
                        documentType.put("id", documentMandatoryList!![i].getId())
                        mandatoryDocuments.put("documentType", documentType)
                        mandatoryDocuments.put("validTillDate", "")
                        arr_mandatoryDocuments.put(mandatoryDocuments)
                        i++
                    }
                }
            }
            jsonobj_request.put("documents", arr_mandatoryDocuments)

            // Voluntary documents go with their name, path and type DOCUMENT; an empty list is
            // sent as an empty array.
            val arr_voluntaryDocuments = JSONArray()
            if (documentVoluntaryList.size > 0) {
                var i = 0
                val l = documentVoluntaryList.size - 1
                while (i <= l) {
                    val voluntaryDocuments = JSONObject()
                    voluntaryDocuments.put("name", documentVoluntaryList[i].getValue())
                    voluntaryDocuments.put("path", documentVoluntaryList[i].getPath())
                    voluntaryDocuments.put("type", "DOCUMENT")
                    arr_voluntaryDocuments.put(voluntaryDocuments)
                    i++
                }
            }
            jsonobj_request.put("voluntaryDocuments", arr_voluntaryDocuments)
            jsonobj_request.put("followupDetails", JSONObject.NULL)
            jsonobj_request.put("approvalDetails", JSONObject.NULL)

            val detailobj = JSONObject()
            detailobj.put("id", "")
            detailobj.put("version", "")
            detailobj.put("assignee", JSONObject.NULL)
            var fromDate = ""
            // dateFrom is set in Initialize, so in practice this branch runs for any non-zero
            // value and converts it for the detail object.
            if (dateFrom == null || dateFrom != 0L) {
                fromDate = convertTimestampToDate2(dateFrom!!)
                detailobj.put("fromDate", fromDate)
            }

            if (dateTo == null || dateTo != 0L) {
                toDate = convertTimestampToDate2(dateTo!!)
                detailobj.put("toDate", toDate)
            }
            // The time fields join the converted date, a space and the displayed text, for example
            // fromDate plus " 03:05 PM". If no time was picked, the literal word undefined follows
            // the date.
            if (binding!!.tvFromTime.text.toString().trim().isEmpty()) {
                detailobj.put("fromTime", "$fromDate undefined")
            } else {
                detailobj.put(
                    "fromTime",
                    fromDate + " " + binding!!.tvFromTime.text.toString().trim())
            }

            if (binding!!.tvToTime.text.toString().trim().isEmpty()) {
                detailobj.put("toTime", "$toDate undefined")
            } else {
                detailobj.put(
                    "toTime", toDate + " " + binding!!.tvToTime.text.toString().trim())
            }

            // Placeholder id 0 is sent as JSON null; any other id is wrapped as an object holding
            // only the id.
            if (leaveTypeId != 0) {
                val leaveId = JSONObject()
                leaveId.put("id", leaveTypeId)
                detailobj.put("studentLeaveType", leaveId)
            } else {
                detailobj.put("studentLeaveType", JSONObject.NULL)
            }
            jsonobj_request.put("detail", detailobj)

            // The response counts as accepted only when its integer "response" is above 0. Then
            // the success message shows, AcademiaApp.IS_UPDATE is set and the screen closes; any
            // other value shows the generic error.
            networkCalls.getResponseWithPostJSONObjectMethod2(
                mContext,
                "https://campus.example/rest/leaveServiceRequest",
                true,
                jsonobj_request
            ) { status: Boolean, message: String, response: String? ->
                if (status) {
                    // success
                    val jsonObject = JSONObject(response.toString())
                    if (jsonObject.optInt("response") > 0) {
                        showLong(
                            mContext, getString(
                                R.string.leave_request_submitted_successfully
                            )
                        )
                        AcademiaApp.IS_UPDATE = true
                        finish()
                    } else {
                        showLong(mContext, getString(R.string.something_went_wrong))
                    }
                } else {
                    // error
                    if (message.contains("_")) {
                        // Server messages have underscores shown as spaces, so A_B displays as A
                        // B.
                        showLong(mContext, message.replace("_", " "))
                    } else {
                        showLong(mContext, message)
                    }
                }
            }
        } catch (e: Exception) {
            // Failures while building the body show the generic error and log a failure event;
            // nothing is posted in that case.
            e.printStackTrace()
            showLong(mContext, getString(R.string.something_went_wrong))
            firebaseEventLog("RAISE_REQUEST_FAIL")
        }
    }

    /**
     * Shows the requester details in a dialog that only the close icon can dismiss. Empty values
     * show "-". If populateData never created requesterDetailsDto, the value views keep their
     * layout defaults.
     */
    private fun showRequesterDetailsDialog() {
        val dialog = Dialog(mContext!!)
        val inflater = layoutInflater
        val view = inflater.inflate(
            R.layout.leave_requester_details_dialog, null
        )
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(view)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val tvTitle = view.findViewById<TextView>(R.id.titleTextView)
        val ivClose = view.findViewById<View>(R.id.ivClose) as AppCompatImageView
        val tvRequesterName1 = view.findViewById<TextView>(R.id.tvRequesterName1)
        val tvBatch1 = view.findViewById<TextView>(R.id.tvBatch1)
        val tvProgram1 = view.findViewById<TextView>(R.id.tvProgram1)
        val tvEmailId1 = view.findViewById<TextView>(R.id.tvEmailId1)
        val tvMobileNumber1 = view.findViewById<TextView>(R.id.tvMobileNumber1)

        tvTitle.text = translationManager.REQUESTER_DETAILS_KEY.uppercase(Locale.ROOT)
        tvRequesterName1.text = translationManager.REQUESTER_NAME_KEY
        tvBatch1.text = translationManager.BATCH_KEY
        tvProgram1.text = translationManager.PROGRAM_KEY
        tvEmailId1.text = translationManager.EMAILID_KEY
        tvMobileNumber1.text = translationManager.MOBILE_NUMBER_KEY

        val tvRequesterName = view.findViewById<TextView>(R.id.tvRequesterName)
        val tvBatch = view.findViewById<TextView>(R.id.tvBatch)
        val tvProgram = view.findViewById<TextView>(R.id.tvProgram)
        val tvEmailId = view.findViewById<TextView>(R.id.tvEmailId)
        val tvMobileNumber = view.findViewById<TextView>(R.id.tvMobileNumber)
        if (requesterDetailsDto != null) {
            val requesterName = getCorrectedString(requesterDetailsDto!!.getRequeserName())
            val requesterBatch = getCorrectedString(requesterDetailsDto!!.getBatch())
            val requesterProgram = getCorrectedString(requesterDetailsDto!!.getProgram())
            val requesterEmailId = getCorrectedString(requesterDetailsDto!!.getEmailId())
            val requesterMobileNumber = getCorrectedString(requesterDetailsDto!!.getMobileNumber())
            if (!requesterName.equals("", ignoreCase = true)) {
                tvRequesterName.text = requesterName
            } else {
                tvRequesterName.text = "-"
            }
            if (!requesterBatch.equals("", ignoreCase = true)) {
                tvBatch.text = requesterBatch
            } else {
                tvBatch.text = "-"
            }
            if (!requesterProgram.equals("", ignoreCase = true)) {
                tvProgram.text = requesterProgram
            } else {
                tvProgram.text = "-"
            }
            if (!requesterEmailId.equals("", ignoreCase = true)) {
                tvEmailId.text = requesterEmailId
            } else {
                tvEmailId.text = "-"
            }
            if (!requesterMobileNumber.equals("", ignoreCase = true)) {
                tvMobileNumber.text = requesterMobileNumber
            } else {
                tvMobileNumber.text = "-"
            }
        }
        ivClose.setOnClickListener { v1: View? -> dialog.dismiss() }
        // The full-width layout is copied from the window's attributes and applied after show().
        val lp = WindowManager.LayoutParams()
        val window = dialog.window
        lp.copyFrom(window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog.show()
        dialog.window!!.attributes = lp
    }

    /**
     * Registered as a field initializer so it exists before the activity starts, as the Activity
     * Result API requires. On RESULT_OK it stores the returned path on the entry chosen by the
     * last item click, writes it back at position and adds it to tempList once. It then rebuilds
     * the list adapter so the document name appears.
     */
    private val myMandatoryLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult? ->
        if (result != null) {
            if (result.resultCode == RESULT_OK) {
                val data = result.data
                val path = data!!.getStringExtra("path")
                list!!.isShowDocName = true
                list!!.setPath(path)
                documentMandatoryList!![position] = list!!
                if (!tempList.contains(list!!)) tempList.add(list!!)
                mandatoryDocumentsAddAdapter = MandatoryDocumentsAddAdapter(
                    mContext, documentMandatoryList, this@AddLeaveRequestActivity
                )
                binding!!.lvMandatory.adapter = mandatoryDocumentsAddAdapter
                mandatoryDocumentsAddAdapter!!.notifyDataSetChanged()
            }
        }
    }

    /**
     * On RESULT_OK it appends the returned docName and path as a voluntary entry, refreshes the
     * add icon for the new count and rebuilds the voluntary list adapter.
     */
    private val myVoluntaryLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult? ->
        if (result != null) {
            if (result.resultCode == RESULT_OK) {
                val data = result.data
                val path = data!!.getStringExtra("path")
                val title = data.getStringExtra("docName")
                documentVoluntaryList.add(VoluntaryDocument_Dto(title, path))
                updateIcon(documentVoluntaryList)
                lVoluntaryDocumentsAdapter = LVoluntaryDocumentsAdapter(
                    mContext, documentVoluntaryList, this@AddLeaveRequestActivity
                )
                binding!!.lvVoluntary.adapter = lVoluntaryDocumentsAdapter
                lVoluntaryDocumentsAdapter!!.notifyDataSetChanged()
            }
        }
    }

    /**
     * Hides the refresh item, which this screen does not use.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menu.findItem(R.id.refresh).isVisible = false
        return true
    }

    /**
     * Home goes through onBackPressed and its confirmation. The dashboard item starts
     * DashboardActivity in a cleared task and finishes this screen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.dashboardMenu -> {
                val intent = Intent(this@AddLeaveRequestActivity, DashboardActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
            }
        }
        return super.onOptionsItemSelected(item)

    }

    /**
     * The add button stays enabled while fewer than five voluntary documents exist. Adding the
     * fifth (size 5) switches it to the inactive icon and disables it.
     */
    fun updateIcon(documentVoluntaryList: ArrayList<VoluntaryDocument_Dto>) {
        if (documentVoluntaryList.size < 5) {
            binding!!.ivAdd.setImageResource(R.drawable.ic_plus_active)
            binding!!.ivAdd.isEnabled = true
        } else {
            binding!!.ivAdd.setImageResource(R.drawable.ic_plus_inactive)
            binding!!.ivAdd.isEnabled = false
        }
    }

    /**
     * Back never closes the screen directly; it always asks for confirmation first.
     */
    override fun onBackPressed() {
        showPopup()
    }

    /**
     * The positive button dismisses, sets the slide transition and finishes. The negative button
     * only dismisses, keeping the form as it was.
     */
    private fun showPopup() {
        showDialog(
            mContext,
            "",
            getString(R.string.confirmation_message),
            { dialog1: DialogInterface, _: Int ->
                dialog1.dismiss()
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
                finish()
            }, { dialog1: DialogInterface, _: Int ->
                dialog1.dismiss()
            }, false
        )
    }

    /**
     * Called by the mandatory adapter when an upload is removed. It clears the path and name flag,
     * writes the entry back at pos and drops it from tempList, so submit is blocked again until it
     * is uploaded once more.
     */
    override fun onClickRemove(pos: Int, dto: MandatoryDocument_Dto?) {
        dto!!.setShowDocName(false)
        dto.setPath("")
        documentMandatoryList!![pos] = dto
        tempList.remove(dto)
        this.mandatoryDocumentsAddAdapter = MandatoryDocumentsAddAdapter(
            mContext, documentMandatoryList, this@AddLeaveRequestActivity
        )
        binding!!.lvMandatory.adapter = mandatoryDocumentsAddAdapter
        mandatoryDocumentsAddAdapter!!.notifyDataSetChanged()
    }
}
