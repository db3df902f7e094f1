/*
 * Runs a form where a student or parent asks to withdraw from one or more courses, then submits
 * the request as one JSON POST. On start, three GET calls run in a chain: requester details, then
 * request settings, then programs. populateData builds the requester summary, the mandatory
 * document rows and the program spinner from their JSON. Picking a program loads its courses into
 * a multi-select dialog. Two result launchers add uploaded document paths to shared lists, and
 * tempList counts the mandatory rows that have an upload. The submit button checks the remark,
 * program, courses and upload count in that order before submitRequestDetails posts
 * jsonBasicDetails together with the form state.
 */
package com.oblaro.academiaanantu.Modules.MyRequest.Transfer.WithdrawCourse

import android.app.Activity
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
import android.widget.ListView
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView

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
import com.oblaro.academiaanantu.Modules.MyRequest.Transfer.WithdrawCourse.Adapters.MultiCourseAdapter
import com.oblaro.academiaanantu.Modules.MyRequest.Transfer.WithdrawCourse.Adapters.WCVoluntaryDocumentsAdapter
import com.oblaro.academiaanantu.Modules.MyRequest.Transfer.WithdrawCourse.Models.MultiCourse_Dto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.WithdrawCourseAddActivityBinding

import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

/**
 * Implements the adapter's RemoveItem callback so the mandatory list can call onClickRemove. Taps
 * on the three views registered in Initialize arrive in the onClick override, which also calls the
 * BaseActivity version first.
 */
class AddWithdrawCourseActivity : BaseActivity(), MandatoryDocumentsAddAdapter.RemoveItem {

    /**
     * Set in onCreate before anything else runs; every later access uses !!, so no method that
     * touches the views may run before the inflate.
     */
    var binding: WithdrawCourseAddActivityBinding? = null
    private var mContext: Context? = null
    /**
     * Stays null until populateData gets past its early return and rebuilds it from documentRules,
     * one row per rule.
     */
    var documentMandatoryList: ArrayList<MandatoryDocument_Dto>? = null
    var documentVoluntaryList: ArrayList<VoluntaryDocument_Dto> = ArrayList()
    /**
     * Together with position, holds the mandatory row the user last tapped; the list click sets
     * both and myMandatoryLauncher reads both when the upload dialog returns.
     */
    var list: MandatoryDocument_Dto? = null
    var mandatoryDocumentsAddAdapter: MandatoryDocumentsAddAdapter? = null
    var wcVoluntaryDocumentsAdapter: WCVoluntaryDocumentsAdapter? = null
    var position = 0
    /**
     * Holds the mandatory rows that currently have an uploaded document. The submit check compares
     * its size with documentMandatoryList's size, so a row must never be in it twice.
     */
    var tempList: ArrayList<MandatoryDocument_Dto> = ArrayList()
    /**
     * Comes from the "requestId" intent extra and is sent as requestTypeId; the first GET callback
     * passes it on with !!, so the extra must be present.
     */
    var requestId: String? = ""
    private var requesterDetailsDto: RequesterDetails_Dto? = null
    /**
     * Raw JSON from the three chained GETs: requester details, request settings and programs, in
     * that order. populateData reads all three.
     */
    private var jsonRequesterDetails: JSONObject? = null
    private var jsonBasicDetails: JSONObject? = null
    var jsonFrom: JSONObject? = null
    var fromProgramList: ArrayList<FromToProgram_Dto>? = null
    var fromProgramAdapter: FromToProgramAdapter? = null
    /**
     * Id of the program chosen in the spinner; 0 while the "Select" placeholder is chosen.
     * submitRequestDetails sends it as detail.programId.
     */
    var programId: Int = 0
    /**
     * courseList holds every course returned for the chosen program. courseSelectedList is
     * replaced by the adapter's selection when OK is tapped, and its ids become coursesId in the
     * request.
     */
    var courseList: ArrayList<MultiCourse_Dto>? = null
    var courseSelectedList: ArrayList<MultiCourse_Dto>? = null
    var multiCourseAdapter: MultiCourseAdapter? = null
    private val TAG = "AddWithdrawCourseActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = WithdrawCourseAddActivityBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        ProjectUtils.showLog(TAG, "onCreate start")
        mContext = this
        // Runs before the network chain so the toolbar, labels and click listeners exist before
        // any callback writes to the views.
        Initialize()
        // Read before populateRequesterContent starts, because the first callback hands it to
        // populateWCBasicDetails.
        requestId = intent.getStringExtra("requestId")
        populateRequesterContent()
    }

    private fun Initialize() {
        binding!!.includeTB.groupToolbar.title = "WITHDRAW FROM COURSE "
        setSupportActionBar(binding!!.includeTB.groupToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        if (Flags.COLOR_FLAG) {
            setScreenThemeColor(R.color.colorPrimary, binding!!.includeTB.groupToolbar)
        }
        // All three views pass this activity as listener, so their taps are told apart by view id
        // in onClick.
        binding!!.rlRequesterDetails.setOnClickListener(this)
        binding!!.ivAdd.setOnClickListener(this)
        binding!!.btnSubmit.setOnClickListener(this)
        // Caption labels come from translationManager; only the captions are set here, and the
        // value views are filled in populateData.
        binding!!.tvRequesterDetails1.text = translationManager.REQUESTER_DETAILS_KEY
        binding!!.tvRequestAssignedTo1.text = translationManager.ASSIGNED_TO_KEY
        binding!!.tvRequestReason1.text = translationManager.REQUEST_REASON_REMARK_KEY
        binding!!.tvProgram1.text = translationManager.PROGRAM_KEY
        binding!!.tvCourse1.text = translationManager.COURSE_KEY
        binding!!.tvMandatory.text = translationManager.MANDATORY_DOCUMENTS_KEY
        binding!!.tvVoluntory.text = translationManager.VOLUNTARY_DOCUMENT_KEY
        firebaseEventLog("WITHDRAW_FROM_COURSE_REQUEST")
    }

    /**
     * First of three chained GET calls: requester details, then request settings, then the
     * student's programs. The form is built in populateData only after the last one succeeds. The
     * progress dialog opened here stays up until one of the calls fails or the last one returns.
     */
    private fun populateRequesterContent() {
        // Each request builds its own NetworkCalls, and studentId and academyLocationId are taken
        // from that instance.
        val calls = NetworkCalls(mContext)
        val params = HashMap<String, String>()
        params["id"] = calls.studentId.toString()
        // Opened once for the whole chain; it is closed by whichever branch ends the chain, either
        // a failure here or the last call's callback.
        showProgressDialog(mContext)
        calls.getResponseWithGetMethod(
            mContext,
            "https://portal.example/rest/serviceRequest/findStudentRequesterDetails",
            false,
            params
        ) { isTrue, message, `object` ->
            if (isTrue) {
                // Only stored here; the form is not built until settings and programs have also
                // arrived.
                jsonRequesterDetails = JSONObject(`object`.toString())
                populateWCBasicDetails(requestId!!)
            } else {
                // On the first load jsonBasicDetails is still null at this point, so populateData
                // returns at once and the form stays empty apart from its labels.
                populateData()
                hideProgressDialog()
                ProjectUtils.showLog(TAG, message)
            }
        }
    }

    /**
     * Loads the request setting for this request type. Its JSON supplies defaultAssignee and
     * documentRules to populateData, and serviceRequestProgramGroupConfig and id to
     * submitRequestDetails.
     */
    private fun populateWCBasicDetails(requestId: String) {
        val calls = NetworkCalls(mContext)
        val params = HashMap<String, String>()
        params["requestTypeId"] = requestId
        params["academyLocationId"] = calls.academyLocationId.toString()
        // Fixed category sent with every settings lookup.
        params["serviceRequestCategory"] = "STUDENT_REQUEST"
        // Uses the programId stored in NetworkCalls, not the spinner's programId field, which is
        // still 0 at this point.
        params["programId"] = calls.programId.toString()
        params["studentId"] = calls.studentId.toString()
        calls.getResponseWithGetMethod(
            mContext,
            "https://portal.example/rest/serviceRequestSettingResource/findIdByRequestTypeId",
            false,
            params
        ) { isTrue, message, `object` ->
            if (isTrue) {
                try {
                    jsonBasicDetails = JSONObject(`object`.toString())
                    // Programs are fetched only after the settings parsed, which keeps
                    // jsonBasicDetails set before populateData reads it.
                    populateProgram()
                } catch (e: Exception) {
                    e.printStackTrace()
                    // If the JSONObject constructor threw, jsonBasicDetails was never assigned, so
                    // populateData returns early and only the progress dialog is closed.
                    populateData()
                    hideProgressDialog()
                    ProjectUtils.showLog(TAG, "" + e.message)
                }
            } else {
                populateData()
                hideProgressDialog()
                ProjectUtils.showLog(TAG, message)
            }
        }
    }

    private fun populateProgram() {
        val calls = NetworkCalls(mContext)
        val params = HashMap<String, String>()
        params["academyLocationId"] = calls.academyLocationId.toString()
        params["studentId"] = calls.studentId.toString()
        params["page"] = "1"
        params["start"] = "0"
        params["limit"] = "-1"
        calls.getResponseWithGetMethod(
            mContext,
            "https://portal.example/rest/programBatchStudent/findProgramsByStudentId",
            false,
            params
        ) { isTrue, message, `object` ->
            hideProgressDialog()
            if (isTrue) {
                try {
                    // Assigned before populateData runs so the spinner gets the program entries;
                    // without it only the placeholder would appear.
                    jsonFrom = JSONObject(`object`.toString())
                    populateData()
                } catch (e: Exception) {
                    e.printStackTrace()
                    populateData()
                    ProjectUtils.showLog(TAG, "" + e.message)
                    // Called after populateData, so it is applied after populateData's own
                    // disableSpinner2 call with true.
                    ProjectUtils.disableSpinner2(binding!!.spnProgram, false)
                }
            } else {
                populateData()
                ProjectUtils.showLog(TAG, message)
                ProjectUtils.disableSpinner2(binding!!.spnProgram, false)
            }
        }
    }

    /**
     * Builds the requester summary, the assignee label, the mandatory document rows and the
     * program spinner. It returns early when jsonRequesterDetails or jsonBasicDetails is missing,
     * and a missing jsonFrom leaves only the placeholder in the program spinner.
     */
    private fun populateData() {
        // Both JSON objects are needed; a failure earlier in the chain leaves one of them null and
        // nothing is drawn.
        if (jsonRequesterDetails == null || jsonBasicDetails == null) return
        requesterDetailsDto = RequesterDetails_Dto()
        // Counter for the program spinner loop near the end of the method.
        var i = 0
        val uniName = jsonRequesterDetails!!.optString("printName")
        val mobileNumber = jsonRequesterDetails!!.optString("mobileNumber")
        val eMailId = jsonRequesterDetails!!.optString("emailId")
        binding!!.tvRequesterName.text = ProjectUtils.getCorrectedString(uniName)
        requesterDetailsDto!!.requeserName = ProjectUtils.getCorrectedString(uniName)
        requesterDetailsDto!!.mobileNumber = ProjectUtils.getCorrectedString(mobileNumber)
        requesterDetailsDto!!.emailId = ProjectUtils.getCorrectedString(eMailId)
        val admissionCodeArray = jsonRequesterDetails!!.optJSONArray("admissionCodes")
        // When codes exist, the stored name becomes printName followed by the code read at index 0
        // in brackets. For example, printName "N" and code "C1" give "N(C1)". The on-screen name
        // keeps printName alone.
        if (admissionCodeArray != null && !admissionCodeArray.isNull(0) && admissionCodeArray.length() > 0) {
            val jsonLength = admissionCodeArray.length()
            if (jsonLength > 0) {
                var index = 0
                do {
                    val uniId2 = admissionCodeArray[0] as String
                    requesterDetailsDto!!.requeserName =
                        ProjectUtils.getCorrectedString("$uniName($uniId2)")
                    index++
                } while (index < jsonLength)
            }
        }
        // Program and batch in the summary come from the string at index 0 of their arrays; if an
        // array is missing or empty, the field is left unset.
        val programs = jsonRequesterDetails!!.optJSONArray("programs")
        if (programs != null && programs.length() > 0) {
            val jsonLength = programs.length()
            if (jsonLength > 0) {
                var index = 0
                do {
                    val program = programs[0] as String
                    requesterDetailsDto!!.program = ProjectUtils.getCorrectedString(program)
                    index++
                } while (index < jsonLength)
            }
        }
        val batches = jsonRequesterDetails!!.optJSONArray("batches")
        if (batches != null && batches.length() > 0) {
            val jsonLength = batches.length()
            if (jsonLength > 0) {
                var index = 0
                do {
                    val batch = batches[0] as String
                    requesterDetailsDto!!.batch = ProjectUtils.getCorrectedString(batch)
                    index++
                } while (index < jsonLength)
            }
        }
        // The assignee label shows "-" both when defaultAssignee is absent and when its value is
        // blank after getCorrectedString.
        val assigneObject = jsonBasicDetails!!.optJSONObject("defaultAssignee")
        if (assigneObject != null) {
            val assignedTo = ProjectUtils.getCorrectedString(assigneObject.optString("value"))
            if (!assignedTo.equals("", ignoreCase = true)) {
                binding!!.tvRequestAssignedTo.text = assignedTo
            } else {
                binding!!.tvRequestAssignedTo.text = "-"
            }
        } else {
            binding!!.tvRequestAssignedTo.text = "-"
        }
        // Each documentRules entry becomes one row holding its documentType id and value and an
        // empty path. For example, two rules give two rows, and submit then waits for two uploads.
        val jsonGetDocument = jsonBasicDetails!!.optJSONArray("documentRules")
        documentMandatoryList = ArrayList()
        val jsonLength = jsonGetDocument.length()
        if (jsonLength > 0) {
            var index = 0
            do {
                val documentTypeObject = jsonGetDocument.optJSONObject(index).optJSONObject("documentType")
                val docId = documentTypeObject.optInt("id")
                val docName = documentTypeObject.optString("value")
                documentMandatoryList!!.add(MandatoryDocument_Dto(docId, docName, ""))
                index++
            } while (index < jsonLength)
        }
        // The mandatory section is shown only when at least one rule exists; with none, tempList's
        // size 0 matches and submit is not blocked.
        if (documentMandatoryList != null) {
            if (documentMandatoryList!!.size > 0) {
                binding!!.llMandatoryDoc.visibility = View.VISIBLE
                mandatoryDocumentsAddAdapter =
                    MandatoryDocumentsAddAdapter(mContext, documentMandatoryList, this)
                binding!!.lvMandatory.adapter = mandatoryDocumentsAddAdapter
                // Stores the tapped row and its index before launching, because the launcher
                // callback writes the returned path back through list and position.
                binding!!.lvMandatory.onItemClickListener = AdapterView.OnItemClickListener { _, _, i, _ ->
                        position = i
                        list = documentMandatoryList!![position]
                        val title = list!!.value
                        val intent = Intent(mContext, MandatoryDocumentDialog::class.java)
                        intent.putExtra("title", title)
                        myMandatoryLauncher.launch(intent)
                    }
            } else {
                binding!!.llMandatoryDoc.visibility = View.GONE
            }
        } else {
            binding!!.llMandatoryDoc.visibility = View.GONE
        }

        // A missing or failed program response gives an empty array here, so the spinner holds
        // only the placeholder.
        val jsonArrayFrom = jsonFrom?.optJSONArray("whatever") ?: JSONArray()
        ProjectUtils.disableSpinner2(binding!!.spnProgram, true)
        fromProgramList = ArrayList()
        // Placeholder at index 0 with id 0, so spinner positions line up with fromProgramList
        // indices. For example, position 2 is the second program returned by the server.
        fromProgramList!!.add(FromToProgram_Dto("Select", "", 0))
        while (i < jsonArrayFrom.length()) {
            val details = jsonArrayFrom.optJSONObject(i)
            val value = details.optString("value")
            val code = details.optString("code")
            val id = details.optInt("id")
            fromProgramList!!.add(FromToProgram_Dto(value, code, id))
            i++
        }
        fromProgramAdapter = FromToProgramAdapter(mContext, fromProgramList)
        binding!!.spnProgram.adapter = fromProgramAdapter
        fromProgramAdapter!!.notifyDataSetChanged()
        // The placeholder selection sets programId to 0 and loads nothing; submit also rejects
        // position 0.
        binding!!.spnProgram.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                ProjectUtils.hideKeyboard(this@AddWithdrawCourseActivity)
                val dto = fromProgramList!![position]
                programId = dto.id
                if (position != 0) {
                    // Courses are reloaded each time a real program is picked, and that reload
                    // resets the course selection.
                    populateCourse("" + programId)
                }
            }

            override fun onNothingSelected(arg0: AdapterView<*>?) {}
        }
    }

    private fun populateCourse(programId: String) {
        val calls = NetworkCalls(mContext)
        val params = HashMap<String, String>()
        params["academyLocationId"] = calls.academyLocationId.toString()
        params["studentId"] = calls.studentId.toString()
        params["programId"] = programId
        params["page"] = "1"
        params["start"] = "0"
        params["limit"] = "-1"
        calls.getResponseWithGetMethod(
            mContext,
            "https://portal.example/rest/studentCourseEnrollment/findAllCourseOptedByStudent",
            true,
            params
        ) { isTrue, message, `object` ->
            if (isTrue) {
                try {
                    // An exception from getJSONArray or the parse is caught below, and the
                    // previous course state is kept.
                    val jsonObject = JSONObject(`object`.toString())
                    val jsonArray = jsonObject.getJSONArray("whatever")
                    // Fresh lists and an empty tvCourse mean that switching programs drops earlier
                    // choices, and submit blocks until courses are picked again.
                    courseList = ArrayList()
                    courseSelectedList = ArrayList()
                    binding!!.tvCourse.text = ""
                    val jsonLength = jsonArray.length()
                    var i = 0
                    if (jsonLength > 0) {
                        do {
                            val valueObject = jsonArray.optJSONObject(i)
                            val id = valueObject.optInt("id")
                            val value = valueObject.optString("value")
                            val dto = MultiCourse_Dto()
                            dto.id = id
                            dto.value = value
                            // Every course starts unselected; the selection is tracked in
                            // courseSelectedList, which the adapter receives.
                            dto.isSelected = false
                            courseList!!.add(dto)
                            i++
                        } while (i < jsonLength)
                    }
                    // The listener is replaced on each load, so the dialog always uses the lists
                    // from the latest program.
                    binding!!.tvCourse.setOnClickListener(View.OnClickListener {
                        if (courseList != null && courseList!!.size > 0) {
                            val dialogBuilder = AlertDialog.Builder(mContext!!)
                            val inflater = this@AddWithdrawCourseActivity.layoutInflater
                            val dialogView = inflater.inflate(R.layout.disabilities_dialog, null)
                            val listView = dialogView.findViewById<ListView>(R.id.lvDisabilities)
                            // A new adapter is built each time the dialog opens and is given the
                            // current courseSelectedList, so earlier choices are passed back in.
                            multiCourseAdapter =
                                MultiCourseAdapter(mContext, courseList, courseSelectedList)
                            listView.adapter = multiCourseAdapter
                            dialogBuilder.setView(dialogView)
                            dialogBuilder.setTitle("Select Courses")
                            dialogBuilder.setPositiveButton(getString(R.string.ok)) { dialog, which ->
                                dialog.dismiss()
                                // Replaced by the adapter's selection only on OK; Cancel keeps the
                                // previous selection and text.
                                courseSelectedList = multiCourseAdapter!!.selectedIds
                                // Turns the list's toString into plain text by removing the
                                // brackets and joining with commas. For example, items printing as
                                // "X" and "Y" give "X,Y", and an empty selection gives "", which
                                // the submit check rejects.
                                val selectedIds =
                                    courseSelectedList.toString().replace("[", "")
                                        .replace("]", "").replace(", ", ",")
                                binding!!.tvCourse.text = selectedIds
                            }
                            dialogBuilder.setNegativeButton(getString(R.string.cancel)) { dialog, which -> dialog.dismiss() }
                            val b = dialogBuilder.create()
                            b.show()
                            // Set after show, so the dialog can only be closed with OK or Cancel.
                            b.setCancelable(false)
                            b.setCanceledOnTouchOutside(false)
                        } else {
                            ProjectUtils.showLong(mContext, "No records found")
                        }
                    })
                } catch (e: Exception) {
                    e.printStackTrace()
                    ProjectUtils.showLog(TAG, "" + e.message)
                }
            } else {
                ProjectUtils.showLog(TAG, message)
            }
        }
    }

    /**
     * Registered as a property initializer, so registration happens while the activity is
     * constructed, before it is started, as registerForActivityResult requires.
     */
    private val myMandatoryLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result != null && result.resultCode == Activity.RESULT_OK) {
                val data = result.data
                // A RESULT_OK result is expected to carry an intent with a "path" extra.
                val path = data!!.getStringExtra("path")
                // The returned path is written into the row chosen in the list click. tempList
                // grows by one on a row's first upload, and btnSubmit uses that count to decide
                // whether every mandatory document is uploaded.
                list!!.isShowDocName = true
                list!!.path = path
                documentMandatoryList!![position] = list!!
                // Uploading again for the same row finds the same object already present, so
                // tempList does not grow twice for one row.
                if (!tempList.contains(list!!)) tempList.add(list!!)

                // The adapter is rebuilt over the updated list rather than only notified.
                mandatoryDocumentsAddAdapter = MandatoryDocumentsAddAdapter(mContext, documentMandatoryList, this)
                binding!!.lvMandatory.adapter = mandatoryDocumentsAddAdapter
                mandatoryDocumentsAddAdapter!!.notifyDataSetChanged()
            }
        }

    private val myVoluntaryLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result != null && result.resultCode == Activity.RESULT_OK) {
                val data = result.data
                val path = data!!.getStringExtra("path")
                val docName = data.getStringExtra("docName")
                // Each returned document is appended; nothing limits duplicates here, and the add
                // button state controls how many can be added.
                documentVoluntaryList.add(VoluntaryDocument_Dto(docName, path))

                // Disables the add button once the list reaches five entries.
                updateIcon(documentVoluntaryList)

                wcVoluntaryDocumentsAdapter = WCVoluntaryDocumentsAdapter(mContext, documentVoluntaryList, this)
                binding!!.lvVoluntary.adapter = wcVoluntaryDocumentsAdapter
                wcVoluntaryDocumentsAdapter!!.notifyDataSetChanged()
            }
        }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v!!.id) {
            R.id.btnSubmit -> {
                val remark = binding!!.etRemark.text.toString()
                // Checks run in a fixed order and stop at the first failure: remark, program,
                // courses, then mandatory uploads.
                if (remark.trim().length == 0) {
                    ProjectUtils.showLong(
                        mContext,
                        "Please enter " + translationManager.REQUEST_REASON_REMARK_KEY
                    )
                    binding!!.etRemark.requestFocus()
                } else if (binding!!.spnProgram.selectedItemPosition == 0) {
                    ProjectUtils.showLong(mContext, "Please select " + translationManager.PROGRAM_KEY)
                } else if (binding!!.tvCourse.text.toString().length == 0) {
                    ProjectUtils.showLong(mContext, "Please select " + translationManager.COURSE_KEY)
                } else if (documentMandatoryList!!.size != tempList.size) {
                    ProjectUtils.showLong(mContext, "Please upload all mandatory documents")
                } else {
                    firebaseEventLog("WITHDRAW_FROM_COURSE_REQUEST_APPLY")
                    // Passes the settings JSON, whose id and serviceRequestProgramGroupConfig feed
                    // the serviceRequestSetting part of the body.
                    submitRequestDetails(jsonBasicDetails!!)
                }
            }
            R.id.rlRequesterDetails -> showRequesterDetailsDialog()
            R.id.ivAdd -> {
                // No more launches are possible once updateIcon has disabled ivAdd at five
                // voluntary documents.
                val intent = Intent(mContext, VoluntaryDocumentDialog::class.java)
                myVoluntaryLauncher.launch(intent)
            }
        }
    }

    private fun submitRequestDetails(getJsonData: JSONObject) {
        val calls = NetworkCalls(mContext)
        val params = JSONObject()
        try {
            params.put("id", JSONObject.NULL)
            params.put("version", 0)
            val studentDetails = JSONObject()
            // enteredBy and requester both carry the stored user id; only requesterType depends on
            // the parent flag.
            studentDetails.put("id", sharedPrefrenceManager.userIDFromKey)
            params.put("enteredBy", studentDetails)
            if (sharedPrefrenceManager.isParentStatusFromKey) {
                params.put("requesterType", "PARENTS")
            } else {
                params.put("requesterType", "STUDENT")
            }
            val requester = JSONObject()
            requester.put("id", sharedPrefrenceManager.userIDFromKey)
            params.put("requester", requester)
            // Computed once and reused as every mandatory document's submissionDate.
            val requestDate = ProjectUtils.convertTimestampToDate2(System.currentTimeMillis())
            params.put("requestDate", requestDate)
            val remark = binding!!.etRemark.text.toString()
            params.put("remarks", remark.trim())
            params.put("comment", "")
            params.put("isWithdrawn", false)

            /* Service Request Program Group Config; the last entry wins */
            val serviceRequestProgramGroupConfigArray =
                getJsonData.optJSONArray("serviceRequestProgramGroupConfig")
            var defaultApproverObject: JSONObject? = null
            var defaultAssigneeObject: JSONObject? = null
            if (serviceRequestProgramGroupConfigArray != null) {
                val jsonLength = serviceRequestProgramGroupConfigArray.length()
                if (jsonLength > 0) {
                    var i = 0
                    do {
                        val serviceRequestProgramGroupConfigObject =
                            serviceRequestProgramGroupConfigArray.optJSONObject(i)
                        defaultAssigneeObject =
                            serviceRequestProgramGroupConfigObject.optJSONObject("defaultAssignee")
                        defaultApproverObject =
                            serviceRequestProgramGroupConfigObject.optJSONObject("defaultApprover")
                        i++
                    } while (i < jsonLength)
                }
            }
            /* service request */
            val serviceRequestObject = JSONObject()
            // optString gives "" when the settings JSON has no id.
            serviceRequestObject.put("id", getJsonData.optString("id"))
            // A missing assignee or approver is sent as JSON null, so both keys are always
            // present.
            if (defaultAssigneeObject != null) {
                serviceRequestObject.put("defaultAssignee", defaultAssigneeObject)
            } else {
                serviceRequestObject.put("defaultAssignee", JSONObject.NULL)
            }
            if (defaultApproverObject != null) {
                serviceRequestObject.put("defaultApprover", defaultApproverObject)
            } else {
                serviceRequestObject.put("defaultApprover", JSONObject.NULL)
            }
            params.put("serviceRequestSetting", serviceRequestObject)
            val mandatoryDocumentsArray = JSONArray()
            if (documentMandatoryList != null) {
                if (documentMandatoryList!!.size > 0) {
                    // The loop condition compares countI before incrementing it. For example, with
                    // size 3, countJ is 2, the body runs for 0, 1 and 2, and the check 2 < 2 ends
                    // it.
                    var countI = 0
                    val countJ = documentMandatoryList!!.size - 1
                    if (countJ >= 0) {
                        do {
                            val mandatoryDocumentsObject = JSONObject()
                            mandatoryDocumentsObject.put("isElectronic", true)
                            mandatoryDocumentsObject.put("isInspectionRequired", false)
                            // Each mandatory row is sent with whatever path it holds; the submit
                            // check has already required one upload per row.
                            mandatoryDocumentsObject.put("path", documentMandatoryList!![countI].path)
                            mandatoryDocumentsObject.put("submissionDate", requestDate)
                            mandatoryDocumentsObject.put("type", "EXT_DOCUMENT")
                            val documentTypeObject = JSONObject()
                            documentTypeObject.put("id", documentMandatoryList!![countI].id)
                            mandatoryDocumentsObject.put("documentType", documentTypeObject)
                            mandatoryDocumentsObject.put("validTillDate", "")

                            /* mandatory document array */
                            mandatoryDocumentsArray.put(mandatoryDocumentsObject)
                        } while (countI++ < countJ)
                    }
                }
            }
            params.put("documents", mandatoryDocumentsArray)
            val voluntaryDocumentsArray = JSONArray()
            // Uses the same post-increment loop shape as the mandatory documents, with the name
            // taken from each entry's value.
            if (documentVoluntaryList!!.size > 0) {
                var count = 0
                val countJ = documentVoluntaryList!!.size - 1
                if (countJ >= 0) {
                    do {
                        val voluntaryDocumentsObject = JSONObject()
                        voluntaryDocumentsObject.put("name", documentVoluntaryList!![count].value)
                        voluntaryDocumentsObject.put("path", documentVoluntaryList!![count].path)
                        voluntaryDocumentsObject.put("type", "DOCUMENT")
                        /* voluntary document array */
                        voluntaryDocumentsArray.put(voluntaryDocumentsObject)
                    } while (count++ < countJ)
                }
            }
            params.put("voluntaryDocuments", voluntaryDocumentsArray)
            params.put("followupDetails", JSONObject.NULL)
            params.put("approvalDetails", JSONObject.NULL)
            params.put("dueDate", JSONObject.NULL)

            val detailObject = JSONObject()
            detailObject.put("id", "")
            detailObject.put("version", "")
            detailObject.put("assignee", JSONObject.NULL)
            // Spinner selection; the placeholder is excluded by the submit check.
            detailObject.put("programId", programId)
            val coursesIdArray = JSONArray()
            if (courseSelectedList != null) {
                if (courseSelectedList!!.size > 0) {
                    var countI = 0
                    val countJ = courseSelectedList!!.size - 1
                    if (countJ >= 0) {
                        do {
                            // Only course ids are sent; the comma text shown in tvCourse is
                            // display only.
                            coursesIdArray.put(courseSelectedList!![countI].id)
                        } while (countI++ < countJ)
                    }
                }
            }
            detailObject.put("coursesId", coursesIdArray)
            detailObject.put("serviceRequest", JSONObject.NULL)
            params.put("detail", detailObject)
            // The request body is the params object built above.
            calls.getResponseWithPostJSONObjectMethod2(
                mContext,
                "https://portal.example/rest/courseWithdrawalServiceRequest",
                true,
                params
            ) { isTrue, message, `object` ->
                if (isTrue) {
                    val jsonObject = JSONObject(`object`.toString())
                    // A positive "response" value counts as success; AcademiaApp.IS_UPDATE is set
                    // before finish.
                    if (jsonObject.optInt("response") > 0) {
                        ProjectUtils.showLong(
                            mContext,
                            getString(R.string.withdraw_from_course_request_submitted_successfully)
                        )
                        AcademiaApp.IS_UPDATE = true
                        finish()
                    } else {
                        ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))
                    }
                } else {
                    // Underscores in a server message are shown as spaces. For example,
                    // "NOT_ALLOWED" is shown as "NOT ALLOWED".
                    if (message.contains("_")) {
                        val errorMessage = message.replace("_", " ")
                        ProjectUtils.showLong(mContext, errorMessage)
                    } else {
                        ProjectUtils.showLong(mContext, message)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            hideProgressDialog()
            ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))
            firebaseEventLog("RAISE_REQUEST_FAIL")
        }
    }

    /**
     * Shows the requester summary built in populateData. Blank fields show "-". When
     * requesterDetailsDto is null, the value views keep their layout defaults.
     */
    private fun showRequesterDetailsDialog() {
        val dialog = Dialog(mContext!!)
        val inflater = layoutInflater
        // Each tap inflates a new dialog, so its values reflect requesterDetailsDto at the time of
        // the tap.
        val dialogView = inflater.inflate(R.layout.leave_requester_details_dialog, null)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(dialogView)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val title = dialogView.findViewById<TextView>(R.id.titleTextView)
        val ivClose = dialogView.findViewById<AppCompatImageView>(R.id.ivClose)
        val tvRequesterName1 = dialogView.findViewById<TextView>(R.id.tvRequesterName1)
        val tvBatch1 = dialogView.findViewById<TextView>(R.id.tvBatch1)
        val tvProgram1 = dialogView.findViewById<TextView>(R.id.tvProgram1)
        val tvEmailId1 = dialogView.findViewById<TextView>(R.id.tvEmailId1)
        val tvMobileNumber1 = dialogView.findViewById<TextView>(R.id.tvMobileNumber1)

        /* Set Data */
        title.text = translationManager.REQUESTER_DETAILS_KEY.uppercase(Locale.ROOT)
        tvRequesterName1.text = translationManager.REQUESTER_NAME_KEY
        tvBatch1.text = translationManager.BATCH_KEY
        tvProgram1.text = translationManager.PROGRAM_KEY
        tvEmailId1.text = translationManager.EMAILID_KEY
        tvMobileNumber1.text = translationManager.MOBILE_NUMBER_KEY

        /* Populate Data */
        val tvRequesterName = dialogView.findViewById<TextView>(R.id.tvRequesterName)
        val tvBatch = dialogView.findViewById<TextView>(R.id.tvBatch)
        val tvProgram = dialogView.findViewById<TextView>(R.id.tvProgram)
        val tvEmailId = dialogView.findViewById<TextView>(R.id.tvEmailId)
        val tvMobileNumber = dialogView.findViewById<TextView>(R.id.tvMobileNumber)
        if (requesterDetailsDto != null) {
            val requesterName =
                ProjectUtils.getCorrectedString(requesterDetailsDto!!.requeserName)
            val batch = ProjectUtils.getCorrectedString(requesterDetailsDto!!.batch)
            val program = ProjectUtils.getCorrectedString(requesterDetailsDto!!.program)
            val emailId = ProjectUtils.getCorrectedString(requesterDetailsDto!!.emailId)
            val mobileNumber =
                ProjectUtils.getCorrectedString(requesterDetailsDto!!.mobileNumber)
            if (!requesterName.equals("", ignoreCase = true)) {
                tvRequesterName.text = requesterName
            } else {
                tvRequesterName.text = "-"
            }
            if (!batch.equals("", ignoreCase = true)) {
                tvBatch.text = batch
            } else {
                tvBatch.text = "-"
            }
            if (!program.equals("", ignoreCase = true)) {
                tvProgram.text = program
            } else {
                tvProgram.text = "-"
            }
            if (!emailId.equals("", ignoreCase = true)) {
                tvEmailId.text = emailId
            } else {
                tvEmailId.text = "-"
            }
            if (!mobileNumber.equals("", ignoreCase = true)) {
                tvMobileNumber.text = mobileNumber
            } else {
                tvMobileNumber.text = "-"
            }
        }
        ivClose.setOnClickListener { dialog.dismiss() }

        /* Dialog Width */
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(dialog.window!!.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog.show()
        dialog.window!!.attributes = layoutParams
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // Refresh is hidden on this screen; the item is looked up only after super has run.
        menu.findItem(R.id.refresh).isVisible = false
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Up navigation goes through onBackPressed, so it shows the same leave confirmation.
            android.R.id.home -> onBackPressed()
            R.id.dashboardMenu -> {
                val intent = Intent(this, DashboardActivity::class.java)
                // Clearing the task makes the dashboard the only activity left, and this form is
                // also finished.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
            }
            else -> {}
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The keyboard is hidden each time the window gains or loses focus.
        ProjectUtils.hideKeyboard(this)
    }

    fun updateIcon(documentVoluntaryList: ArrayList<VoluntaryDocument_Dto>) {
        // The threshold is five: sizes 0 to 4 keep the button active, and size 5 greys it out and
        // disables it.
        if (documentVoluntaryList.size < 5) {
            binding!!.ivAdd.setImageResource(R.drawable.ic_plus_active)
            binding!!.ivAdd.isEnabled = true
        } else {
            binding!!.ivAdd.setImageResource(R.drawable.ic_plus_inactive)
            binding!!.ivAdd.isEnabled = false
        }
    }

    /**
     * super is not called, so back only opens the confirmation, and the activity finishes only
     * from its positive button.
     */
    override fun onBackPressed() {
        showPopup()
    }

    private fun showPopup() {
        ProjectUtils.showDialog(
            mContext,
            "",
            getString(R.string.confirmation_message),
            DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
                // The slide animation is set just before finish so that it applies to this close.
                this@AddWithdrawCourseActivity.overridePendingTransition(
                    R.anim.slide_in_left,
                    R.anim.slide_out_right
                )
                finish()
            },
            DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
            },
            false
        )
    }

    /**
     * Clears the row's path and name flag and drops the row from tempList. The submit count check
     * then fails until a document is uploaded again.
     */
    override fun onClickRemove(pos: Int, dto: MandatoryDocument_Dto?) {
        dto!!.isShowDocName = false
        dto.path = ""
        documentMandatoryList!![pos] = dto
        // Removal matches the same row object that myMandatoryLauncher added, which brings
        // tempList's size back below the rule count.
        tempList.remove(dto)
        // Rebuilt the same way as after an upload, so the row's name and remove state are redrawn.
        mandatoryDocumentsAddAdapter = MandatoryDocumentsAddAdapter(mContext, documentMandatoryList, this)
        binding!!.lvMandatory.adapter = mandatoryDocumentsAddAdapter
        mandatoryDocumentsAddAdapter!!.notifyDataSetChanged()
    }
}
