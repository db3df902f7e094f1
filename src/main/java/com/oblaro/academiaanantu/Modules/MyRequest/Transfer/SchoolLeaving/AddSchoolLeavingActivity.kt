/*
 * Collects and submits a school-leaving service request. On create it runs four GET calls one
 * after another: requester details, the settings for this request type, the reason-for-leaving
 * options and the student's programs. The screen is built from whatever JSON was stored once the
 * last call succeeds or any call fails. Choosing a program starts a further fetch of that
 * program's notice terms. Mandatory documents are attached row by row through a dialog launched
 * for a result, and voluntary ones are appended up to five. Submit checks every field in screen
 * order, then builds one JSON body from the stored settings, selections and document lists and
 * posts it, closing the screen when the server reports a positive count.
 */
package com.oblaro.academiaanantu.Modules.MyRequest.Transfer.SchoolLeaving

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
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
import android.widget.DatePicker
import android.widget.RadioButton
import android.widget.RadioGroup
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
import com.oblaro.academiaanantu.Modules.MyRequest.Others.Adapters.MandatoryDocumentsAddAdapter
import com.oblaro.academiaanantu.Modules.MyRequest.Others.Models.MandatoryDocument_Dto
import com.oblaro.academiaanantu.Modules.MyRequest.Others.Models.RequesterDetails_Dto
import com.oblaro.academiaanantu.Modules.MyRequest.Others.Models.VoluntaryDocument_Dto
import com.oblaro.academiaanantu.Modules.MyRequest.Transfer.ProgramTransfer.Adapters.FromToProgramAdapter
import com.oblaro.academiaanantu.Modules.MyRequest.Transfer.ProgramTransfer.Models.FromToProgram_Dto
import com.oblaro.academiaanantu.Modules.MyRequest.Transfer.SchoolLeaving.Adapters.NoticeTermAdapter
import com.oblaro.academiaanantu.Modules.MyRequest.Transfer.SchoolLeaving.Adapters.SLVoluntaryDocumentsAdapter
import com.oblaro.academiaanantu.Modules.MyRequest.Transfer.SchoolLeaving.Models.NoticeTerm_Dto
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
import com.oblaro.academiaanantu.databinding.SchoolLeavingAddActivityBinding

import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap

import org.json.JSONArray
import org.json.JSONObject

class AddSchoolLeavingActivity : BaseActivity(), MandatoryDocumentsAddAdapter.RemoveItem {
    /**
     * Null until onCreate inflates it; every later access unwraps it with !!, so views are only
     * touched from onCreate onward.
     */
    var binding: SchoolLeavingAddActivityBinding? = null
    lateinit var mContext: Context
    /**
     * Read once in Initialize to seed both date pickers with today's date.
     */
    var calendarDefault: Calendar? = null
    /**
     * Parsed body of the first fetch; while it is null, populateData only creates an empty
     * requester DTO and returns.
     */
    var jsonRequesterDetails: JSONObject? = null
    /**
     * Request-type settings holding the default assignee, the document rules and the program group
     * config; populateData renders from it and submit builds the request body from it.
     */
    var jsonBasicDetails: JSONObject? = null
    /**
     * Date-of-transfer picker state, updated by the picker callback so the dialog reopens on the
     * last chosen day; the month is zero-based, as Calendar and DatePicker both use.
     */
    var mYear = 0
    var mMonth = 0
    var mDay = 0
    /**
     * Same picker state, kept separately for the term end date.
     */
    var mYear1 = 0
    var mMonth1 = 0
    var mDay1 = 0
    /**
     * Index of the mandatory row whose upload dialog is open; the mandatory result callback writes
     * back to this index.
     */
    var position = 0
    /**
     * The row object at position, taken from documentMandatoryList when the row is tapped and
     * changed in place when a path comes back.
     */
    var list: MandatoryDocument_Dto? = null
    /**
     * One entry per documentRules item from the settings, each starting with an empty path until
     * its document is uploaded.
     */
    var documentMandatoryList: ArrayList<MandatoryDocument_Dto>? = null
    var jsonFrom: JSONObject? = null
    var fromProgramList: ArrayList<FromToProgram_Dto>? = null
    var fromProgramAdapter: FromToProgramAdapter? = null
    /**
     * Id of the chosen program; the Select placeholder at position 0 carries id 0.
     */
    var fromProgramId = 0
    var jsonReasonForLeaving: JSONObject? = null
    var reasonList: ArrayList<Parent_Dto>? = null
    var reasonAdapter: ParentAdapter? = null
    /**
     * Id of the chosen reason, 0 for the placeholder; sent as reasonForLeaving.id.
     */
    var reasonId = 0
    var noticeTermList: ArrayList<NoticeTerm_Dto>? = null
    var noticeTermAdapter: NoticeTermAdapter? = null
    /**
     * Id of the chosen notice term, 0 for the placeholder; sent as noticeTermId.
     */
    var noticeTermId = 0
    var radioGroup: RadioGroup? = null
    /**
     * Epoch values from getLongDateFormat; they stay null until a date is picked, and only
     * non-null, non-zero values go into the request detail.
     */
    var longDOT: Long? = null
    var longTED: Long? = null
    /**
     * Display text of the picked dates in the academia format; submit validation reads the text
     * views, not these fields.
     */
    var stringDOT: String = ""
    var stringTED: String = ""
    /**
     * Filled by the mandatory result callback and emptied row by row in onClickRemove; submit
     * compares its size with the number of mandatory rows.
     */
    var tempList: ArrayList<MandatoryDocument_Dto> = ArrayList()
    /**
     * Grows by one per voluntary dialog result; updateIcon disables the add icon once it holds
     * five entries.
     */
    var documentVoluntaryList: ArrayList<VoluntaryDocument_Dto> = ArrayList()
    var slVoluntaryDocumentsAdapter: SLVoluntaryDocumentsAdapter? = null
    var mandatoryDocumentsAddAdapter: MandatoryDocumentsAddAdapter? = null
    /**
     * Read from the launching intent's requestId extra and sent as requestTypeId to the settings
     * fetch; Kotlin's toString on a missing extra gives the text null.
     */
    var requestId: String = ""
    var requesterDetailsDto: RequesterDetails_Dto? = null
    /**
     * Starts as the upper-cased unknown string and is replaced by the checked radio button's
     * trimmed, upper-cased label.
     */
    var leavingToValue: String = ""
    /**
     * Receives the uploaded document path for the row recorded in position and list; a result that
     * is not RESULT_OK leaves the row and tempList unchanged.
     */
    private val myMandatoryLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult? ->
        if (result != null && result.resultCode == Activity.RESULT_OK) {
            // Handle the Intent
            val data = result.data
            // The data intent is unwrapped with !!, so an OK result from the mandatory dialog must
            // carry an intent with the path extra.
            val docPath = data!!.getStringExtra("path")
            list!!.isShowDocName = true
            list!!.path = docPath
            // list was taken from this same index when the row was tapped, so this write puts the
            // updated object back before the adapter is rebuilt.
            documentMandatoryList!![position] = list!!
            // tempList counts uploaded rows; submit is allowed only when its size equals the number
            // of mandatory documents.
            if (!tempList.contains(list!!)) tempList.add(list!!)
            // A fresh adapter over the same list is set so the row redraws with its document name
            // shown.
            mandatoryDocumentsAddAdapter =
                MandatoryDocumentsAddAdapter(mContext, documentMandatoryList, this)
            binding!!.lvMandatory.adapter = mandatoryDocumentsAddAdapter
            mandatoryDocumentsAddAdapter!!.notifyDataSetChanged()
        }
    }
    /**
     * Each OK result from the voluntary dialog appends a new name and path pair; there is no row
     * index, so every result adds a row.
     */
    private val myVoluntaryLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult? ->
        if (result != null && result.resultCode == RESULT_OK) {
            // Handle the Intent
            val data = result.data
            val docPath = data!!.getStringExtra("path")
            val docName = data.getStringExtra("docName")
            documentVoluntaryList.add(VoluntaryDocument_Dto(docName, docPath))
            // Runs before the adapter rebuild so the add icon matches the new count; for example,
            // the fifth add makes the size 5 and disables the icon.
            updateIcon(documentVoluntaryList)
            slVoluntaryDocumentsAdapter =
                SLVoluntaryDocumentsAdapter(mContext, documentVoluntaryList, this)
            binding!!.lvVoluntary.adapter = slVoluntaryDocumentsAdapter
            slVoluntaryDocumentsAdapter!!.notifyDataSetChanged()
        }
    }
    private val TAG: String = "AddSchoolLeavingActivity"
    /**
     * Order matters here: Initialize wires the views and default dates, and requestId must be read
     * before populateRequesterContent because the second call in the chain sends it.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SchoolLeavingAddActivityBinding.inflate(layoutInflater)
        setContentView(binding!!.getRoot())
        showLog(TAG, "onCreate start")
        // Must be set before the fetch chain, which passes mContext to every NetworkCalls instance
        // and every adapter.
        mContext = this@AddSchoolLeavingActivity
        Initialize()
        // requestId becomes the requestTypeId parameter of populateSLBasicDetails.
        requestId = intent.getStringExtra("requestId").toString()
        populateRequesterContent()
    }

    /**
     * Sets up the toolbar and registers this activity as click handler for five views, all handled
     * in onClick. It also seeds both pickers with today's date, wires the leaving-to radio group
     * and translates the static labels.
     */
    private fun Initialize() {
        binding!!.includeTB.groupToolbar.setTitle("SCHOOL LEAVING")
        setSupportActionBar(binding!!.includeTB.groupToolbar)
        if (supportActionBar != null) supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        if (Flags.COLOR_FLAG) setScreenThemeColor(
            R.color.colorPrimary,
            binding!!.includeTB.groupToolbar
        )

        radioGroup = findViewById(R.id.radio_group)
        // The activity itself is the listener; the override of onClick below tells the views apart
        // by id.
        binding!!.rlRequesterDetails.setOnClickListener(this)
        binding!!.ivAdd.setOnClickListener(this)
        binding!!.btnSubmit.setOnClickListener(this)
        binding!!.tvDOT.setOnClickListener(this)
        binding!!.tvTermEndDate.setOnClickListener(this)

        // DOT
        calendarDefault = Calendar.getInstance()
        // Calendar.MONTH is zero-based, which is the form DatePickerDialog takes as its initial
        // month.
        mYear = calendarDefault!!.get(Calendar.YEAR)
        mMonth = calendarDefault!!.get(Calendar.MONTH)
        mDay = calendarDefault!!.get(Calendar.DATE)

        // Term end date
        mYear1 = calendarDefault!!.get(Calendar.YEAR)
        mMonth1 = calendarDefault!!.get(Calendar.MONTH)
        mDay1 = calendarDefault!!.get(Calendar.DATE)

        // Leaving to
        leavingToValue = getString(R.string.unknown).uppercase()
        // The listener maps each of the three radio ids to its button's label, so the label text,
        // not the id, is what is sent as leavingTo; any other id leaves the value unchanged.
        val radioGroup = findViewById<RadioGroup>(R.id.radio_group)
        if (radioGroup != null) {
            radioGroup.setOnCheckedChangeListener { group, checkedId ->
                when (checkedId) {
                    // For example, a button labelled " Public school " yields PUBLIC SCHOOL after
                    // trim and uppercase.
                    R.id.radioUnknown -> leavingToValue =
                        (findViewById<View>(R.id.radioUnknown) as RadioButton).text.toString()
                            .trim().uppercase()

                    R.id.radioPublicSchool -> leavingToValue =
                        (findViewById<View>(R.id.radioPublicSchool) as RadioButton).text.toString()
                            .trim().uppercase()

                    R.id.radioPrivateSchool -> leavingToValue =
                        (findViewById<View>(R.id.radioPrivateSchool) as RadioButton).text.toString()
                            .trim().uppercase()

                    else -> {}
                }
            }
        }



        //TranslateTextView
        binding!!.tvRequesterDetails1.setText(translationManager.REQUESTER_DETAILS_KEY)
        // These labels and the validation messages in onClick use the same translationManager
        // keys, so a translated field name appears in both places.
        binding!!.tvRequestAssignedTo1.setText(translationManager.ASSIGNED_TO_KEY)
        binding!!.tvRequestReason1.setText(translationManager.REQUEST_REASON_REMARK_KEY)
        binding!!.tvSchoolLeavingTo1.setText(translationManager.SCHOOL_LEAVING_TO_KEY)
        binding!!.tvReasonForLeaving1.setText(translationManager.REASON_FOR_LEAVING_KEY)
        binding!!.tvProgram1.setText(translationManager.PROGRAM_KEY)
        binding!!.tvDOT1.setText(translationManager.DATE_OF_TRANSFER_KEY)
        binding!!.tvNoticeTerm1.setText(translationManager.NOTICE_TERM_KEY)
        binding!!.tvTermEndDate1.setText(translationManager.TERM_END_DATE_KEY)
        binding!!.tvMandatory.setText(translationManager.MANDATORY_DOCUMENTS_KEY)
        binding!!.tvVoluntory.setText(translationManager.VOLUNTARY_DOCUMENT_KEY)

        // One event is logged when the screen is set up; submit logs a separate apply event, and a
        // failure while building the request logs a fail event.
        firebaseEventLog("SCHOOL_LEAVING_REQUEST")
    }

    // 1 MethodName to populate Requester Content
    private fun populateRequesterContent() {
        // First of four chained GETs. The progress dialog opened here is hidden by each failure
        // branch or by populateFromProgram's callback, so every path through the chain hides it.
        val mCall = NetworkCalls(mContext)
        val params = HashMap<String, String>()
        // The student id comes from NetworkCalls; the reply is one requester object with name,
        // contacts and arrays of admission codes, programs and batches.
        params["id"] = mCall.studentId.toString()

        showProgressDialog(mContext)
        mCall.getResponseWithGetMethod(
            mContext,
            "https://academia.university.example/rest/serviceRequest/findStudentRequesterDetails", false, params
        ) { isSuccess: Boolean, message: String?, data: String? ->
            if (isSuccess) {
                try {
                    // A body that is not JSON throws into the catch, and the screen is then
                    // rendered from what has been stored so far.
                    jsonRequesterDetails = JSONObject(data.toString())
                    // The chain continues only on success, passing requestId as the request type
                    // id.
                    populateSLBasicDetails(requestId)
                } catch (e: Exception) {
                    e.printStackTrace()
                    // jsonRequesterDetails is still null on this path, so populateData only
                    // creates an empty requester DTO and returns.
                    populateData()
                    hideProgressDialog()
                    showLog(TAG, "" + e.message)
                }
            } else {
                populateData()
                hideProgressDialog()
                showLog(TAG, message)
            }
        }
    }

    // 2 MethodName to populate BasicDetails
    private fun populateSLBasicDetails(requestTypeId: String) {
        // Second step: fetches the settings for this request type, scoped by academy location,
        // program and student, with a fixed STUDENT_REQUEST category.
        val mCall = NetworkCalls(mContext)
        val params = HashMap<String, String>()
        params["requestTypeId"] = requestTypeId
        params["academyLocationId"] = mCall.academyLocationId.toString()
        params["serviceRequestCategory"] = "STUDENT_REQUEST"
        params["programId"] = mCall.programId.toString()
        params["studentId"] = mCall.studentId.toString()
        mCall.getResponseWithGetMethod(
            mContext,
            "https://academia.university.example/rest/serviceRequestSettingResource/findIdByRequestTypeId", false, params
        ) { isSuccess: Boolean, message: String?, data: String? ->
            if (isSuccess) {
                try {
                    // Stored for both populateData and the body built at submit.
                    jsonBasicDetails = JSONObject(data.toString())
                    populateReasonForLeaving()
                } catch (e: Exception) {
                    e.printStackTrace()
                    // With requester details present but settings null, populateData fills the
                    // requester DTO and name, then stops before the assignee, documents and
                    // dropdowns.
                    populateData()
                    hideProgressDialog()
                    showLog(TAG, "" + e.message)
                }
            } else {
                populateData()
                hideProgressDialog()
                showLog(TAG, message)
            }
        }
    }

    // 3 MethodName to populate ReasonForLeaving
    private fun populateReasonForLeaving() {
        // Third step: loads the ReasonForLeaving dropdown entries, sending the same page, start
        // and limit values as the program and notice-term fetches.
        val mCall = NetworkCalls(mContext)
        val params = HashMap<String, String>()
        params["type"] = "ReasonForLeaving"
        params["page"] = "1"
        params["start"] = "0"
        params["limit"] = "-1"
        mCall.getResponseWithGetMethod(
            mContext,
            "https://academia.university.example/rest/dropDown/findAll", false, params
        ) { isSuccess: Boolean, message: String?, data: String? ->
            if (isSuccess) {
                try {
                    jsonReasonForLeaving = JSONObject(data.toString())
                    populateFromProgram()
                } catch (e: Exception) {
                    e.printStackTrace()
                    populateData()
                    hideProgressDialog()
                    showLog(TAG, "" + e.message)
                    // disableSpinner2 is called with false when options cannot be loaded;
                    // populateData calls it with true once it has built the option list.
                    disableSpinner2(binding!!.spnReasonForLeaving, false)
                }
            } else {
                populateData()
                hideProgressDialog()
                showLog(TAG, message)
                disableSpinner2(binding!!.spnReasonForLeaving, false)
            }
        }
    }

    // 4 MethodName to populate FromProgram
    private fun populateFromProgram() {
        // Last step: fetches the programs linked to the student. The callback hides the progress
        // dialog before any branch, so the dialog closes whether or not parsing succeeds.
        val mCall = NetworkCalls(mContext)
        val params = HashMap<String, String>()
        params["academyLocationId"] = mCall.academyLocationId.toString()
        params["studentId"] = mCall.studentId.toString()
        params["page"] = "1"
        params["start"] = "0"
        params["limit"] = "-1"
        mCall.getResponseWithGetMethod(
            mContext,
            "https://academia.university.example/rest/programBatchStudent/findProgramsByStudentId", false, params
        ) { isSuccess: Boolean, message: String?, data: String? ->
            hideProgressDialog()
            if (isSuccess) {
                try {
                    jsonFrom = JSONObject(data.toString())
                    // All four responses are now stored, so populateData can render every section.
                    populateData()
                } catch (e: Exception) {
                    e.printStackTrace()
                    populateData()
                    showLog(TAG, "" + e.message)
                    disableSpinner2(binding!!.spnProgram, false)
                }
            } else {
                populateData()
                showLog(TAG, message)
                disableSpinner2(binding!!.spnProgram, false)
            }
        }
    }

    /**
     * Renders every section from the stored JSON in a fixed order: requester, assignee, mandatory
     * documents, reasons, programs. It returns at the first missing source, requester details
     * first and then settings. The reason and program sections share one try block, so a failure
     * while parsing reasons also leaves the program spinner without an adapter.
     */
    private fun populateData() {
        //Requester Details
        requesterDetailsDto = RequesterDetails_Dto()
        // The DTO is created before the null check, so the requester dialog always gets an object,
        // possibly with empty fields.
        if (jsonRequesterDetails == null) return
        val printName = jsonRequesterDetails!!.optString("printName")
        val mobileNumber = jsonRequesterDetails!!.optString("mobileNumber")
        val emailId = jsonRequesterDetails!!.optString("emailId")
        binding!!.tvRequesterName.text = getCorrectedString(printName)
        requesterDetailsDto!!.requeserName = getCorrectedString(printName)
        requesterDetailsDto!!.mobileNumber = getCorrectedString(mobileNumber)
        requesterDetailsDto!!.emailId = getCorrectedString(emailId)
        //AdmissionCode
        val admissionCodes =
            jsonRequesterDetails!!.optJSONArray("admissionCodes")
        // The name gains the first admission code in brackets: printName X with codes [A12, B7]
        // gives X(A12) before getCorrectedString. isNull(0) is true for an empty array as well as
        // for a null first entry, and either case keeps the plain name.
        if (admissionCodes != null && !admissionCodes.isNull(0)) {
            val size: Int = admissionCodes.length()
            if (size > 0) {
                for (i in 0 until size) {
                    val admissionCode = admissionCodes[0] as String
                    requesterDetailsDto!!.requeserName =
                        getCorrectedString("$printName($admissionCode)")
                }
            }
        }

        //Program
        val programs = jsonRequesterDetails!!.optJSONArray("programs")
        // Program and batch likewise take the first entry of their arrays; a missing or empty
        // array leaves the DTO field unset.
        if (programs != null && programs.length() > 0) {
            val size: Int = programs.length()
            if (size > 0) {
                for (i in 0 until size) {
                    val programName = programs[0] as String
                    requesterDetailsDto!!.program = getCorrectedString(programName)
                }
            }
        }

        //Batch
        val batches = jsonRequesterDetails!!.optJSONArray("batches")
        if (batches != null && batches.length() > 0) {
            val size: Int = batches.length()
            if (size > 0) {
                for (i in 0 until size) {
                    val batchName = batches[0] as String
                    requesterDetailsDto!!.batch = getCorrectedString(batchName)
                }
            }
        }

        //Request Assigned To
        if (jsonBasicDetails == null) return
        // Without settings nothing below renders: no assignee text, no document list and no
        // dropdowns.
        val defaultAssignee = jsonBasicDetails!!.optJSONObject("defaultAssignee")
        if (defaultAssignee != null) {
            val assignTo = getCorrectedString(defaultAssignee.optString("value"))
            if (!assignTo.equals("", ignoreCase = true)) binding!!.tvRequestAssignedTo.text =
                assignTo
            else binding!!.tvRequestAssignedTo.text = "-"
        } else {
            binding!!.tvRequestAssignedTo.text = "-"
        }
        //Mandatory Document
        val documentRules = jsonBasicDetails!!.optJSONArray("documentRules")
        // Each documentRules entry's documentType id and value becomes one row with an empty path;
        // the settings must carry this array for the section to build.
        documentMandatoryList = ArrayList<MandatoryDocument_Dto>()
        val size: Int = documentRules!!.length()
        if (size > 0) {
            for (i in 0 until size) {
                val key = documentRules.optJSONObject(i).optJSONObject("documentType")
                val id = key!!.optInt("id")
                val value = key.optString("value")
                documentMandatoryList!!.add(MandatoryDocument_Dto(id, value, ""))
            }
        }
        //Show Document List
        if (documentMandatoryList != null) {
            // An empty rule list hides the mandatory section, and tempList then stays empty too,
            // so the submit count check passes with zero documents.
            if (documentMandatoryList!!.size > 0) {
                binding!!.llMandatoryDoc.visibility = View.VISIBLE
                mandatoryDocumentsAddAdapter =
                    MandatoryDocumentsAddAdapter(mContext, documentMandatoryList, this)
                binding!!.lvMandatory.adapter = mandatoryDocumentsAddAdapter
                // Tapping a row records its index and object, then opens the upload dialog titled
                // with the document name; the path comes back through myMandatoryLauncher.
                binding!!.lvMandatory.onItemClickListener =
                    AdapterView.OnItemClickListener { parent: AdapterView<*>?, view: View?, pos: Int, id: Long ->
                        position = pos
                        list = documentMandatoryList!![position]
                        val e_title = list!!.value
                        val intent = Intent(mContext, MandatoryDocumentDialog::class.java)
                        intent.putExtra("title", e_title)
                        myMandatoryLauncher.launch(intent)
                    }
            } else {
                binding!!.llMandatoryDoc.visibility = View.GONE
            }
        } else {
            binding!!.llMandatoryDoc.visibility = View.GONE
        }
        //Reason For Leaving
        try {
            // Options are read from the first key when the response has it, otherwise from rows;
            // each entry's id and value becomes one option.
            val reasonForLeaving: JSONArray = if (jsonReasonForLeaving!!.has("whatever")) {
                jsonReasonForLeaving!!.getJSONArray("whatever")
            } else {
                jsonReasonForLeaving!!.getJSONArray("rows")
            }
            disableSpinner2(binding!!.spnReasonForLeaving, true)
            reasonList = ArrayList<Parent_Dto>()
            // Index 0 is a Select placeholder with id 0, and submit validation rejects it by
            // spinner position.
            reasonList!!.add(Parent_Dto(0, "Select"))
            for (i in 0 until reasonForLeaving.length()) {
                val vdObj = reasonForLeaving.getJSONObject(i)
                val id = vdObj.optInt("id")
                val value = vdObj.optString("value")
                reasonList!!.add(Parent_Dto(id, value))
            }
            reasonAdapter = ParentAdapter(mContext, reasonList)
            binding!!.spnReasonForLeaving.adapter = reasonAdapter
            reasonAdapter!!.notifyDataSetChanged()
            binding!!.spnReasonForLeaving.onItemSelectedListener = object :
                AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    hideKeyboard(mContext as AddSchoolLeavingActivity)
                    // The spinner position indexes reasonList directly because the adapter is
                    // built on that same list.
                    val dto: Parent_Dto = reasonList!![position]
                    reasonId = dto.id
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }

            //From Program
            val fromProgram = jsonFrom!!.getJSONArray("whatever")
            // Programs are read only from that first key; the spinner is turned on before the list
            // is built.
            disableSpinner2(binding!!.spnProgram, true)
            fromProgramList = ArrayList<FromToProgram_Dto>()
            // The placeholder at 0 keeps positions aligned with the adapter, so a position maps
            // straight to a list entry.
            fromProgramList!!.add(FromToProgram_Dto("Select", "", 0))
            val size1: Int = fromProgram.length()
            if (size1 > 0) {
                for (i in 0 until size1) {
                    val `object` = fromProgram.optJSONObject(i)
                    val name = `object`.optString("value")
                    val code = `object`.optString("code")
                    val id = `object`.optInt("id")
                    fromProgramList!!.add(FromToProgram_Dto(name, code, id))
                }
            }
            fromProgramAdapter = FromToProgramAdapter(mContext, fromProgramList)
            binding!!.spnProgram.adapter = fromProgramAdapter
            fromProgramAdapter!!.notifyDataSetChanged()
            binding!!.spnProgram.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    hideKeyboard(mContext as AddSchoolLeavingActivity)
                    val dto: FromToProgram_Dto = fromProgramList!![position]
                    fromProgramId = dto.id
                    // Only a real program triggers the notice-term fetch; going back to the
                    // placeholder sets fromProgramId to 0 but keeps any terms already loaded.
                    if (position != 0) {
                        populateNoticeTerm(fromProgramId.toString())
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            showLog(TAG, "" + ex.message)
        }
    }

    /**
     * Loads the period terms of the chosen program and rebuilds the notice-term list, adapter and
     * listener on every program change, each term keeping its print name, id and end date.
     */
    private fun populateNoticeTerm(programId: String) {
        val mCall = NetworkCalls(mContext)
        val params = HashMap<String, String>()
        params["programId"] = programId
        params["page"] = "1"
        params["start"] = "0"
        params["limit"] = "-1"
        mCall.getResponseWithGetMethod(
            mContext,
            "https://academia.university.example/rest/periodTermDefinition/getPeriodTermDefinationByProgramId", true, params
        ) { isSuccess: Boolean, message: String?, data: String? ->
            if (isSuccess) {
                try {
                    val `object` = JSONObject(data.toString())
                    val NoticeTerm = `object`.getJSONArray("whatever")
                    disableSpinner2(binding!!.spnNoticeTerm, true)
                    noticeTermList = ArrayList<NoticeTerm_Dto>()
                    // Placeholder with id 0 and end date 0L; submit rejects position 0.
                    noticeTermList!!.add(NoticeTerm_Dto(0, "Select", 0L))
                    val size1: Int = NoticeTerm.length()
                    if (size1 > 0) {
                        for (i in 0 until size1) {
                            val objects = NoticeTerm.optJSONObject(i)
                            val name = objects.optString("printName")
                            val id = objects.optInt("id")
                            // optLong yields 0 when a term has no endDate.
                            val endDate = objects.optLong("endDate")
                            noticeTermList!!.add(NoticeTerm_Dto(id, name, endDate))
                        }
                    }
                    noticeTermAdapter = NoticeTermAdapter(mContext, noticeTermList)
                    binding!!.spnNoticeTerm.adapter = noticeTermAdapter
                    noticeTermAdapter!!.notifyDataSetChanged()
                    binding!!.spnNoticeTerm.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(
                            parent: AdapterView<*>?,
                            view: View?,
                            position: Int,
                            id: Long
                        ) {
                            hideKeyboard(this@AddSchoolLeavingActivity)
                            // The id read at submit; the placeholder gives 0.
                            val dto: NoticeTerm_Dto = noticeTermList!![position]
                            noticeTermId = dto.id
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    showLog(TAG, "" + e.message)
                    disableSpinner2(binding!!.spnNoticeTerm, false)
                }
            } else {
                showLog(TAG, message)
                disableSpinner2(binding!!.spnNoticeTerm, false)
            }
        }
    }

    /**
     * Dispatches by view id to the requester dialog, the voluntary upload, submit, or one of the
     * two date pickers. Submit validation runs in screen order and stops at the first failure with
     * a message built from that field's translated label.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        val viewID = v!!.id
        if (viewID == R.id.rlRequesterDetails) {
            showRequesterDetailsDialog()
        } else if (viewID == R.id.ivAdd) {
            val intent = Intent(mContext, VoluntaryDocumentDialog::class.java)
            myVoluntaryLauncher.launch(intent)
        } else if (viewID == R.id.btnSubmit) {
            // Validations
            val schoolLeavingToStr = binding!!.etSchoolLeavingTo.text.toString()
            // The free-text destination must be non-blank after trim, so a value of only spaces
            // fails.
            if (schoolLeavingToStr.trim().length == 0) {
                showLong(
                    mContext,
                    "Please enter " + translationManager.SCHOOL_LEAVING_TO_KEY
                )
                binding!!.etSchoolLeavingTo.requestFocus()
                return
            } else if (binding!!.spnReasonForLeaving.getSelectedItemPosition() == 0) {
                showLong(
                    mContext,
                    "Please select " + translationManager.REASON_FOR_LEAVING_KEY
                )
                return
            }
            val reasonStr = binding!!.etRemark.text.toString()
            if (reasonStr.trim().length == 0) {
                showLong(
                    mContext,
                    "Please enter " + translationManager.REQUEST_REASON_REMARK_KEY
                )
                binding!!.etRemark.requestFocus()
                return
            }
            // Each spinner check treats position 0, the Select placeholder, as no choice.
            if (binding!!.spnProgram.getSelectedItemPosition() == 0) {
                showLong(mContext, "Please select " + translationManager.PROGRAM_KEY)
                return
            }
            // Both date fields are checked by their text, which only the picker callbacks set.
            val dotStr = binding!!.tvDOT.text.toString()
            if (dotStr.trim().length == 0) {
                showLong(
                    mContext,
                    "Please select " + translationManager.DATE_OF_TRANSFER_KEY
                )
                return
            }
            if (binding!!.spnNoticeTerm.getSelectedItemPosition() == 0) {
                showLong(
                    mContext,
                    "Please select " + translationManager.NOTICE_TERM_KEY
                )
                return
            }
            val tedStr = binding!!.tvTermEndDate.text.toString()
            if (tedStr.trim().length == 0) {
                showLong(
                    mContext,
                    "Please select " + translationManager.TERM_END_DATE_KEY
                )
                return
            }

            //validates for Mandatory Document
            if (documentMandatoryList!!.size != tempList.size) {
                // Only counts are compared: three rules with two uploads give 3 against 2 and
                // block submit here.
                showLong(mContext, "Please upload all mandatory documents")
                return
            }

            //Submit Request
            firebaseEventLog("SCHOOL_LEAVING_REQUEST_APPLY")
            // The settings object supplies the service request setting id and the program group
            // config for the body.
            populateRequestAPI(jsonBasicDetails!!)
        } else if (viewID == R.id.tvDOT) {
            hideKeyboard(this@AddSchoolLeavingActivity)
            // Opens on the last chosen day, or today the first time; the chosen day is stored,
            // converted to an epoch value and shown in the academia date format.
            val datePickerDialogFrom = DatePickerDialog(
                this@AddSchoolLeavingActivity, R.style.DatePickerTheme,
                DatePickerDialog.OnDateSetListener { view: DatePicker?, year: Int, month: Int, day: Int ->
                    mYear = year
                    mMonth = month
                    mDay = day
                    // Picking the 5th of March passes month 2, since DatePicker months are
                    // zero-based like Calendar's.
                    longDOT = getLongDateFormat(mYear, mMonth, mDay)
                    stringDOT = getAcademiaFormatLongDate(longDOT!!, mContext)
                    binding!!.tvDOT.text = stringDOT
                }, mYear, mMonth, mDay
            )
            datePickerDialogFrom.setTitle("")
            datePickerDialogFrom.show()
        } else if (viewID == R.id.tvTermEndDate) {
            hideKeyboard(this@AddSchoolLeavingActivity)
            // Same flow as the transfer date, using the separate term-end state so the two pickers
            // do not share a day.
            val datePickerDialogFrom = DatePickerDialog(
                this@AddSchoolLeavingActivity, R.style.DatePickerTheme,
                DatePickerDialog.OnDateSetListener { view: DatePicker?, year: Int, month: Int, day: Int ->
                    mYear1 = year
                    mMonth1 = month
                    mDay1 = day
                    longTED = getLongDateFormat(mYear1, mMonth1, mDay1)
                    stringTED = getAcademiaFormatLongDate(longTED!!, mContext)
                    binding!!.tvTermEndDate.text = stringTED
                }, mYear1, mMonth1, mDay1
            )
            datePickerDialogFrom.setTitle("")
            datePickerDialogFrom.show()
        }
    }

    /**
     * Builds the whole request as one JSON object: common request fields, the service setting with
     * assignee and approver, mandatory and voluntary documents, then the school-leaving detail. It
     * then posts the object. Any exception thrown while building is caught, shown as a generic
     * error and logged as a fail event.
     */
    private fun populateRequestAPI(getJsonData: JSONObject) {
        val mCall = NetworkCalls(mContext)
        val jsonCommon = JSONObject()
        try {
            jsonCommon.put("id", JSONObject.NULL)
            jsonCommon.put("version", 0)
            val enteredBy = JSONObject()
            // The logged-in user id is used for both enteredBy and requester; requesterType
            // depends on whether the session belongs to a parent.
            enteredBy.put("id", sharedPrefrenceManager.getUserIDFromKey())
            jsonCommon.put("enteredBy", enteredBy)
            if (sharedPrefrenceManager.getIsParentStatusFromKey()) {
                jsonCommon.put("requesterType", "PARENTS")
            } else {
                jsonCommon.put("requesterType", "STUDENT")
            }
            val requester = JSONObject()
            requester.put("id", sharedPrefrenceManager.getUserIDFromKey())
            jsonCommon.put("requester", requester)
            // Today's timestamp, reused as every mandatory document's submission date.
            val requestDate =
                convertTimestampToDate2(System.currentTimeMillis())
            jsonCommon.put("requestDate", requestDate)
            val remarksData = binding!!.etRemark.text.toString()
            jsonCommon.put("remarks", remarksData.trim())
            jsonCommon.put("comment", "")
            jsonCommon.put("isWithdrawn", false)
            // When several program group configs exist, the loop leaves the assignee and approver
            // of the last one; with none, both stay null and are sent as JSON null.
            val configurations =
                getJsonData.optJSONArray("serviceRequestProgramGroupConfig") as JSONArray?
            var assignee: JSONObject? = null
            var approver: JSONObject? = null
            if (configurations != null) {
                val size: Int = configurations.length()
                if (size > 0) {
                    for (i in 0 until size) {
                        val jobject = configurations.optJSONObject(i)
                        assignee = jobject.optJSONObject("defaultAssignee")
                        approver = jobject.optJSONObject("defaultApprover")
                    }
                }
            }
            val serviceRequestSetting = JSONObject()
            // The setting id is sent in the string form optString returns.
            serviceRequestSetting.put("id", getJsonData.optString("id"))
            if (assignee != null) serviceRequestSetting.put("defaultAssignee", assignee)
            else serviceRequestSetting.put("defaultAssignee", JSONObject.NULL)
            if (approver != null) serviceRequestSetting.put("defaultApprover", approver)
            else serviceRequestSetting.put("defaultApprover", JSONObject.NULL)
            jsonCommon.put("serviceRequestSetting", serviceRequestSetting)
            val documentsArray = JSONArray()
            // Every mandatory row is sent with the path its upload callback set, as an electronic
            // external document tied to its document type id.
            if (documentMandatoryList != null) {
                if (documentMandatoryList!!.size > 0) {
                    for (i in documentMandatoryList!!.indices) {
                        val documentObj = JSONObject()
                        documentObj.put("isElectronic", true)
                        documentObj.put("isInspectionRequired", false)
                        documentObj.put("path", documentMandatoryList!![i].path)
                        documentObj.put("submissionDate", requestDate)
                        documentObj.put("type", "EXT_DOCUMENT")
                        val documentTypeObj = JSONObject()
                        documentTypeObj.put("id", documentMandatoryList!![i].id)
                        documentObj.put("documentType", documentTypeObj)
                        documentObj.put("validTillDate", "")
                        documentsArray.put(documentObj)
                    }
                }
            }
            jsonCommon.put("documents", documentsArray)
            val voluntaryDocumentsArray = JSONArray()
            // Voluntary documents carry their entered name and the DOCUMENT type instead of a
            // document type id.
            if (documentVoluntaryList.size > 0) {
                for (i in documentVoluntaryList.indices) {
                    val voluntaryDocObj = JSONObject()
                    voluntaryDocObj.put("name", documentVoluntaryList[i].value)
                    voluntaryDocObj.put("path", documentVoluntaryList[i].path)
                    voluntaryDocObj.put("type", "DOCUMENT")
                    voluntaryDocumentsArray.put(voluntaryDocObj)
                }
            }
            jsonCommon.put("voluntaryDocuments", voluntaryDocumentsArray)
            jsonCommon.put("followupDetails", JSONObject.NULL)
            jsonCommon.put("approvalDetails", JSONObject.NULL)
            jsonCommon.put("dueDate", JSONObject.NULL)
            // The detail's assignee id falls back to 0 when no config supplied an assignee.
            var assigneeId: Int
            if (assignee != null) {
                assigneeId = assignee.optInt("id")
            } else {
                assigneeId = 0
            }


            //SchoolLeaving Details
            val details = JSONObject()
            // Here id and version are empty strings, while the common object sends JSON null and
            // 0.
            details.put("id", "")
            details.put("version", "")
            val assigneeObj = JSONObject()
            assigneeObj.put("id", assigneeId)
            details.put("assignee", assigneeObj)


            //Leaving to
            details.put("leavingTo", leavingToValue)
            // Both the radio choice and the trimmed free-text destination are sent.
            details.put(
                "schoolLeavingTo",
                binding!!.etSchoolLeavingTo.getText().toString().trim()
            )
            //Reason for leaving
            val reasonForLeaving = JSONObject()
            // The spinner ids are those kept by the selection listeners; validation has already
            // ruled out the placeholder positions.
            reasonForLeaving.put("id", reasonId)
            details.put("reasonForLeaving", reasonForLeaving)

            //Program
            details.put("programId", fromProgramId)

            //NoticeTerm
            details.put("noticeTermId", noticeTermId)

            //DateOfTransfer
            if (longDOT == null || longDOT != 0L) {
                // Only a picked, non-zero date is added; for example, longDOT still null leaves
                // dateOfTransfer out of the detail entirely.
                if (longDOT != null) {
                    val dateOfTransfer =
                        convertTimestampToDate2(longDOT!!)
                    details.put("dateOfTransfer", dateOfTransfer)
                }
            }

            //Term End Date
            if (longTED == null || longTED != 0L) {
                // Same rule for the term end date: null or 0 means the key is omitted.
                if (longTED != null) {
                    val termEndDate =
                        convertTimestampToDate2(longTED!!)
                    details.put("termEndDate", termEndDate)
                }
            }

            //Service Request
            details.put("serviceRequest", JSONObject.NULL)
            jsonCommon.put("detail", details)
            // The body goes out as a JSON object; the callback treats a positive response count as
            // success.
            mCall.getResponseWithPostJSONObjectMethod2(mContext,
                "https://academia.university.example/rest/schoolLeavingServiceRequest", true, jsonCommon
            ) { isSuccess, message, data ->
                if (isSuccess) {
                    val jsonObject: JSONObject = JSONObject(data.toString())
                    // optInt gives 0 when response is missing, which shows the generic error.
                    val responseCount = jsonObject.optInt("response")
                    if (responseCount > 0) {
                        showLong(
                            mContext,
                            getString(R.string.school_leaving_request_submitted_successfully))
                        AcademiaApp.IS_UPDATE = true
                        finish()
                    } else {
                        showLong(mContext, getString(R.string.something_went_wrong))
                    }
                } else {
                    // Underscores in server messages become spaces; for example,
                    // REQUEST_ALREADY_EXISTS is shown as REQUEST ALREADY EXISTS.
                    if (message.contains("_")) {
                        val msg = message.replace("_", " ")
                        showLong(mContext, msg)
                    } else {
                        showLong(mContext, message)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            showLong(mContext, getString(R.string.something_went_wrong))
            firebaseEventLog("RAISE_REQUEST_FAIL")
        }
    }

    /**
     * Shows the stored requester DTO in a dialog that closes only through its close icon, since
     * back and outside touches are disabled. Labels are translated, and empty values are shown as
     * a dash.
     */
    private fun showRequesterDetailsDialog() {
        val dialog: Dialog = Dialog(mContext)
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.leave_requester_details_dialog, null)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(dialogView)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val tvTitle = dialogView.findViewById<TextView>(R.id.titleTextView)
        val pImageView =
            dialogView.findViewById<View>(R.id.ivClose) as AppCompatImageView
        val pTVReqNameLabel1 = dialogView.findViewById<TextView>(R.id.tvRequesterName1)
        val pTVBatchLabel1 = dialogView.findViewById<TextView>(R.id.tvBatch1)
        val pTVProgramLabel1 = dialogView.findViewById<TextView>(R.id.tvProgram1)
        val pTVEmailLabel1 = dialogView.findViewById<TextView>(R.id.tvEmailId1)
        val pMobileNumberLabel1 = dialogView.findViewById<TextView>(R.id.tvMobileNumber1)
        tvTitle.text = translationManager.REQUESTER_DETAILS_KEY.uppercase()
        pTVReqNameLabel1.text = translationManager.REQUESTER_NAME_KEY
        pTVBatchLabel1.text = translationManager.BATCH_KEY
        pTVProgramLabel1.text = translationManager.PROGRAM_KEY
        pTVEmailLabel1.text = translationManager.EMAILID_KEY
        pMobileNumberLabel1.text = translationManager.MOBILE_NUMBER_KEY
        val pTVReqName = dialogView.findViewById<TextView>(R.id.tvRequesterName)
        val pTVBatch = dialogView.findViewById<TextView>(R.id.tvBatch)
        val pTVProgram = dialogView.findViewById<TextView>(R.id.tvProgram)
        val pTVEmail = dialogView.findViewById<TextView>(R.id.tvEmailId)
        val pTVMobileNumber = dialogView.findViewById<TextView>(R.id.tvMobileNumber)
        if (requesterDetailsDto != null) {
            val requesterName = getCorrectedString(requesterDetailsDto!!.requeserName)
            val batch = getCorrectedString(requesterDetailsDto!!.batch)
            val program = getCorrectedString(requesterDetailsDto!!.program)
            val email = getCorrectedString(requesterDetailsDto!!.emailId)
            val mobileNumber = getCorrectedString(requesterDetailsDto!!.mobileNumber)
            if (!requesterName.equals("", ignoreCase = true)) pTVReqName.text =
                requesterName else pTVReqName.text = "-"
            if (!batch.equals("", ignoreCase = true)) pTVBatch.text =
                batch else pTVBatch.text = "-"
            if (!program.equals("", ignoreCase = true)) pTVProgram.text =
                program else pTVProgram.text = "-"
            if (!email.equals("", ignoreCase = true)) pTVEmail.text =
                email else pTVEmail.text = "-"
            if (!mobileNumber.equals("", ignoreCase = true)) pTVMobileNumber.text =
                mobileNumber else pTVMobileNumber.text = "-"
        }
        pImageView.setOnClickListener { dialog.dismiss() }
        // The window attributes are copied and widened to full width, then applied after show.
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog.show()
        dialog.window!!.attributes = lp
    }

    /**
     * Hides the refresh item in the menu that the base class builds.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menu.findItem(R.id.refresh).isVisible = false
        return true
    }

    /**
     * Home goes through the same confirmation as back; the dashboard item clears the task, starts
     * the dashboard fresh and closes this screen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.getItemId()) {
            android.R.id.home -> {
                onBackPressed()
            }

            R.id.dashboardMenu -> {
                val mIntent = Intent(mContext as AddSchoolLeavingActivity, DashboardActivity::class.java)
                mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(mIntent)
                finish()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Runs on every gain or loss of window focus, including after the pickers and dialogs close,
     * so the keyboard is hidden each time.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        hideKeyboard(mContext as AddSchoolLeavingActivity)
    }

    /**
     * Caps voluntary uploads at five: below five the add icon is active and clickable, and at five
     * or more it is greyed out and disabled.
     */
    fun updateIcon(documentVoluntaryList: ArrayList<VoluntaryDocument_Dto>) {
        if (documentVoluntaryList.size < 5) {
            binding!!.ivAdd.setImageResource(R.drawable.ic_plus_active)
            binding!!.ivAdd.setEnabled(true)
        } else {
            binding!!.ivAdd.setImageResource(R.drawable.ic_plus_inactive)
            binding!!.ivAdd.setEnabled(false)
        }
    }

    /**
     * Back never leaves directly; it always asks for confirmation first.
     */
    public override fun onBackPressed() {
        showPopup()
    }

    private fun showPopup() {
        // The positive answer closes with a slide animation, and the negative answer only
        // dismisses the dialog; the dialog cannot be cancelled any other way.
        showDialog(mContext, "", getString(R.string.confirmation_message), { dialog, which ->
            dialog.dismiss()
            overridePendingTransition(
                R.anim.slide_in_left, R.anim.slide_out_right
            )
            finish()
        }, { dialog: DialogInterface, id: Int -> dialog.dismiss() }, false)
    }

    /**
     * Called by the mandatory adapter when a row's document is removed. It clears the row's path
     * and name flag, drops the row from tempList so the submit count falls, and rebuilds the
     * adapter.
     */
    override fun onClickRemove(position: Int, dto: MandatoryDocument_Dto?) {
        dto!!.isShowDocName = false
        dto.path = ""
        documentMandatoryList!![position] = dto
        // Removes this row's entry from the upload list.
        tempList.remove(dto)
        mandatoryDocumentsAddAdapter =
            MandatoryDocumentsAddAdapter(mContext, documentMandatoryList, this)
        binding!!.lvMandatory.adapter = mandatoryDocumentsAddAdapter
        mandatoryDocumentsAddAdapter!!.notifyDataSetChanged()
    }
}
