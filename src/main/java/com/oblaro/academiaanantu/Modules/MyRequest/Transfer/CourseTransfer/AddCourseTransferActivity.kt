/*
 * Builds and submits a course-transfer service request for the signed-in student. On create, three
 * GET calls run in a fixed chain: requester details, then the request settings for the `requestId`
 * extra, then the student's programs. `populateData` then fills the requester summary, the
 * assignee, the mandatory-document list and the program spinner. Choosing a program loads the
 * from-course spinner, and choosing a from-course loads the to-course spinner; each choice clears
 * the spinners below it. Document dialogs report back through two result launchers, `tempList`
 * records which mandatory rows have an upload, and submit checks the form before posting one JSON
 * object.
 */
package com.oblaro.academiaanantu.Modules.MyRequest.Transfer.CourseTransfer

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
import android.widget.TextView

import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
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
import com.oblaro.academiaanantu.Modules.MyRequest.Transfer.CourseTransfer.Adapters.CTVoluntaryDocumentsAdapter
import com.oblaro.academiaanantu.Modules.MyRequest.Transfer.CourseTransfer.Adapters.FromToCourseAdapter
import com.oblaro.academiaanantu.Modules.MyRequest.Transfer.CourseTransfer.Models.FromToCourse_Dto
import com.oblaro.academiaanantu.Modules.MyRequest.Transfer.ProgramTransfer.Adapters.FromToProgramAdapter
import com.oblaro.academiaanantu.Modules.MyRequest.Transfer.ProgramTransfer.Models.FromToProgram_Dto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.CourseTransferAddActivityBinding

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements `MandatoryDocumentsAddAdapter.RemoveItem` so the mandatory-document adapter can call
 * `onClickRemove` on this activity; `this` is passed to each such adapter for that purpose.
 */
class AddCourseTransferActivity : BaseActivity(),
    MandatoryDocumentsAddAdapter.RemoveItem {
    /**
     * Inflated in `onCreate` and read with `!!` throughout, so no view code may run before
     * `onCreate` has set it.
     */
    var binding: CourseTransferAddActivityBinding? = null

    private var mContext: Context? = null

    /**
     * Filled from the `requestId` intent extra and sent as `requestTypeId` when the request
     * settings are fetched.
     */
    var requestId = ""


    /**
     * Raw replies from the three start-up calls; `populateData` needs both the requester details
     * and the basic details, and treats a missing program reply as an empty list.
     */
    var jsonRequesterDetails: JSONObject? = null
    var requesterDetailsDto: RequesterDetails_Dto? = null
    var jsonBasicDetails: JSONObject? = null
    var jsonFromProgram: JSONObject? = null

    /**
     * Program spinner rows; index 0 is always the "Select" placeholder with id 0, so
     * `fromProgramId` stays 0 until a real program is chosen.
     */
    var fromProgramList: ArrayList<FromToProgram_Dto>? = null
    var fromProgramAdapter: FromToProgramAdapter? = null
    var fromProgramId = 0

    /**
     * From-course rows, rebuilt on each successful from-course reply; `fromCourseId` follows the
     * same id-0 placeholder rule.
     */
    var fromCourseList: ArrayList<FromToCourse_Dto>? = null
    var fromCourseAdapter: FromToCourseAdapter? = null
    var fromCourseId = 0

    /**
     * To-course rows, rebuilt on each successful to-course reply; `toCourseId` is what submit
     * sends as the target course.
     */
    var toCourseList: ArrayList<FromToCourse_Dto>? = null
    var toCourseAdapter: FromToCourseAdapter? = null
    var toCourseId = 0


    /**
     * Built from the settings' `documentRules`; its size is the number of uploads submit requires.
     */
    var documentMandatoryList: ArrayList<MandatoryDocument_Dto>? = null
    var mandatoryDocumentsAddAdapter: MandatoryDocumentsAddAdapter? = null
    /**
     * The mandatory row last tapped and its index; the mandatory launcher callback writes the
     * returned path into this row, so both must be set before that launcher starts.
     */
    var list: MandatoryDocument_Dto? = null
    var position = 0

    /**
     * Mandatory rows that currently hold an upload; submit compares its size with
     * `documentMandatoryList`.
     */
    var tempList: ArrayList<MandatoryDocument_Dto> = ArrayList()

    /**
     * Voluntary uploads in the order added; `updateIcon` disables the add icon once it reaches
     * five entries.
     */
    var documentVoluntaryList: ArrayList<VoluntaryDocument_Dto> = ArrayList()

    var ctVoluntaryDocumentsAdapter: CTVoluntaryDocumentsAdapter? = null

    private val TAG = AddCourseTransferActivity::class.java.getSimpleName()

    /**
     * Sets up the layout and toolbar, reads the request id, then starts the network chain that
     * fills the screen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding =
            CourseTransferAddActivityBinding.inflate(
                layoutInflater
            )
        setContentView(binding!!.getRoot())
        ProjectUtils.showLog(TAG, "onCreate start")
        mContext = this
        Initialize()

        //Getting intent values
        requestId = intent.getStringExtra("requestId")!!

        // The chain's second call sends `requestId`, so the extra must be read before this starts.
        populateRequesterContent()
    }

    private fun Initialize() {
        binding!!.includeTB.groupToolbar.title = "COURSE TRANSFER"
        setSupportActionBar(binding!!.includeTB.groupToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        //Applying Theme Color to Toolbar
        if (Flags.COLOR_FLAG)
            setScreenThemeColor(R.color.colorPrimary, binding!!.includeTB.groupToolbar)

        binding!!.rlRequesterDetails.setOnClickListener(this)
        binding!!.ivAdd.setOnClickListener(this)
        binding!!.btnSubmit.setOnClickListener(this)

        binding!!.tvRequesterDetails1.text = translationManager.REQUESTER_DETAILS_KEY
        binding!!.tvRequestAssignedTo1.text = translationManager.ASSIGNED_TO_KEY
        binding!!.tvRequestReason1.text = translationManager.REQUEST_REASON_REMARK_KEY
        binding!!.tvFromProgram1.text = translationManager.FROM_PROGRAM_KEY
        binding!!.tvFromCourse1.text = translationManager.FROM_COURSE_KEY
        binding!!.tvToCourse1.text = translationManager.TO_COURSE_KEY
        binding!!.tvMandatory.text = translationManager.MANDATORY_DOCUMENTS_KEY
        binding!!.tvVoluntory.text = translationManager.VOLUNTARY_DOCUMENT_KEY

        firebaseEventLog("COURSE_TRANSFER_REQUEST")
    }


    /**
     * First step of the start-up chain: fetches the requester's details by student id and only on
     * success moves to the settings call. The progress dialog shown here is hidden by whichever
     * step of the chain ends it.
     */
    private fun populateRequesterContent() {
        val net = NetworkCalls(mContext)
        val map = HashMap<String, String?>()
        map["id"] = net.studentId.toString()

        //Showing progress dialog
        showProgressDialog(mContext)

        net.getResponseWithGetMethod(
            mContext,
            "https://portal.example/rest/serviceRequest/findStudentRequesterDetails",
            false,
            map
        ) { status, message, response ->
            if (status) {
                // On a parse failure `jsonRequesterDetails` stays null, so the `populateData` call
                // below returns at once and the chain stops with only the dialog hidden.
                try {
                    jsonRequesterDetails = JSONObject(response.toString())
                    populateCTBasicDetails(requestId)
                } catch (e: Exception) {
                    e.printStackTrace()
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

    /**
     * Second step: fetches the service-request settings for this request type, location, program
     * and student, stores them, and moves on to the program list.
     */
    private fun populateCTBasicDetails(requestId: String) {
        val net = NetworkCalls(mContext)
        val map = HashMap<String, String?>()
        map["requestTypeId"] = requestId
        map["academyLocationId"] = net.academyLocationId.toString()
        map["serviceRequestCategory"] = "STUDENT_REQUEST"
        map["programId"] = net.programId.toString()
        map["studentId"] = net.studentId.toString()

        net.getResponseWithGetMethod(
            mContext,
            "https://portal.example/rest/serviceRequestSettingResource/findIdByRequestTypeId",
            false,
            map
        ) { status, message, response ->
            if (status) {
                try {
                    jsonBasicDetails = JSONObject(response.toString())
                    populateFromProgram()
                } catch (e: JSONException) {
                    e.printStackTrace()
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

    /**
     * Last start-up step: fetches every program of the student, then fills the screen whether or
     * not this call succeeds.
     */
    private fun populateFromProgram() {
        val net = NetworkCalls(mContext)
        val map = HashMap<String, String?>()
        map["academyLocationId"] = net.academyLocationId.toString()
        map["studentId"] = net.studentId.toString()
        map["page"] = "1"
        map["start"] = "0"
        map["limit"] = "-1"

        net.getResponseWithGetMethod(
            mContext,
            "https://portal.example/rest/programBatchStudent/findProgramsByStudentId",
            false,
            map
        ) { status, message, response ->

            hideProgressDialog()
            // The progress dialog is closed before the status check, so it closes on every outcome
            // of this step.
            if (status) {
                try {
                    jsonFromProgram = JSONObject(response.toString())
                    populateData()
                } catch (e: Exception) {
                    e.printStackTrace()
                    // If parsing fails, `jsonFromProgram` stays null and `populateData` shows only
                    // the placeholder. `disableSpinner2` with false is called after
                    // `populateData`, which passes true, so the false call is the last one applied
                    // to the program spinner.
                    populateData()
                    ProjectUtils.showLog(TAG, "" + e.message)
                    ProjectUtils.disableSpinner2(binding!!.spnFromProgram, false)
                }
            } else {
                populateData()
                ProjectUtils.showLog(TAG, message)
            }
        }
    }

    /**
     * Fills the screen from the stored replies and wires the mandatory list and the program
     * spinner. The guard lets the failure paths call it freely: it does nothing until both the
     * requester details and the basic details are present.
     */
    private fun populateData() {
        if (jsonRequesterDetails == null || jsonBasicDetails == null) return
        requesterDetailsDto = RequesterDetails_Dto()

        val requesterName = jsonRequesterDetails!!.optString("printName")
        val mobileNumber = jsonRequesterDetails!!.optString("mobileNumber")
        val emailId = jsonRequesterDetails!!.optString("emailId")

        binding!!.tvRequesterName.text = ProjectUtils.getCorrectedString(requesterName)
        requesterDetailsDto!!.requeserName = ProjectUtils.getCorrectedString(requesterName)
        requesterDetailsDto!!.mobileNumber = ProjectUtils.getCorrectedString(mobileNumber)
        requesterDetailsDto!!.emailId = ProjectUtils.getCorrectedString(emailId)

        // When the first admission code is present, the name kept for the details dialog gets that
        // code in brackets (e.g. "A B" with "X1" gives "A B(X1)"). The on-screen name above keeps
        // the plain `printName`.
        var array = jsonRequesterDetails!!.optJSONArray("admissionCodes")
        when {
            array == null || array.isNull(0) -> {

            }
            array.length() > 0 -> {
                for (i in 0 until array.length()) {
                    val admissionCode = array.get(0) as String
                    requesterDetailsDto!!.requeserName =
                        ProjectUtils.getCorrectedString(requesterName + "(" + admissionCode + ")")
                }
            }
        }

        // The program and batch shown in the details dialog are taken from the first entry of
        // their arrays.
        array = jsonRequesterDetails!!.optJSONArray("programs")

        if (array != null && array.length() > 0) {
            for (i in 0 until array.length()) {
                val programName = array.get(0) as String
                requesterDetailsDto!!.program = ProjectUtils.getCorrectedString(programName)
            }
        }

        array = jsonRequesterDetails!!.optJSONArray("batches")

        if (array != null && array.length() > 0) {
            for (i in 0 until array.length()) {
                val batchName = array.get(0) as String
                requesterDetailsDto!!.batch = ProjectUtils.getCorrectedString(batchName)
            }
        }

        //Populating Data
        var objectJSON = jsonBasicDetails!!.optJSONObject("defaultAssignee")

        // An absent `defaultAssignee` object and an empty `value` both show "-".
        if (objectJSON != null) {
            val optString1 = objectJSON.optString("value")
            if (ProjectUtils.getCorrectedString(optString1)
                    .equals("", ignoreCase = true)
            ) binding!!.tvRequestAssignedTo.text = "-" else binding!!.tvRequestAssignedTo.text =
                ProjectUtils.getCorrectedString(optString1)
        } else binding!!.tvRequestAssignedTo.text = "-"

        // Each rule's `documentType` id and value become one row with an empty path. The list is
        // recreated on every call, so earlier uploads in it are dropped when this runs again.
        array = jsonBasicDetails!!.optJSONArray("documentRules")
        documentMandatoryList = ArrayList()
        if (array != null && array.length() > 0) {
            for (i in 0 until array.length()) {
                objectJSON = array.optJSONObject(i)
                objectJSON = objectJSON!!.optJSONObject("documentType")
                val id = objectJSON!!.optInt("id")
                val value = objectJSON.optString("value")
                documentMandatoryList!!.add(
                    MandatoryDocument_Dto(
                        id,
                        value,
                        ""
                    )
                )

            }
        }

        // The mandatory section is shown only when at least one rule exists; otherwise it is
        // hidden and submit's count check compares 0 with `tempList` size.
        if (documentMandatoryList != null) {
            if (documentMandatoryList!!.size > 0) {
                binding!!.llMandatoryDoc.visibility = View.VISIBLE
                mandatoryDocumentsAddAdapter =
                    MandatoryDocumentsAddAdapter(mContext, documentMandatoryList, this)
                binding!!.lvMandatory.adapter = mandatoryDocumentsAddAdapter
                // Stores the tapped row and index in `list` and `position` before opening the
                // upload dialog, because the result callback reads them to know which row to
                // update.
                binding!!.lvMandatory.onItemClickListener =
                    AdapterView.OnItemClickListener { adapterView, view, i, l ->
                        position = i
                        list = documentMandatoryList!![position]
                        val title = list!!.value
                        val intent = Intent(
                            mContext,
                            MandatoryDocumentDialog::class.java
                        )
                        intent.putExtra("title", title)
                        myMandatoryLauncher.launch(intent)
                    }
            } else binding!!.llMandatoryDoc.visibility = View.GONE
        } else binding!!.llMandatoryDoc.visibility = View.GONE

        // A failed lookup or a reply without the key leaves only the placeholder.
        val jsonArrayViewFromPo = jsonFromProgram?.optJSONArray("whatever") ?: JSONArray()
        // Called with true here; the parse-failure path in `populateFromProgram` calls it again
        // with false afterwards.
        ProjectUtils.disableSpinner2(binding!!.spnFromProgram, true)

        //Populating From Program
        fromProgramList = ArrayList()
        // The placeholder keeps index 0, so real programs start at index 1 and a selection
        // position of 0 means nothing chosen.
        fromProgramList!!.add(
            FromToProgram_Dto(
                "Select",
                "",
                0
            )
        )

        // Each program object gives one row from its `value`, `code` and `id`; a missing `id`
        // yields 0, the same id as the placeholder.
        for (i in 0 until jsonArrayViewFromPo.length()) {
            objectJSON = jsonArrayViewFromPo.optJSONObject(i)
            val value = objectJSON!!.optString("value")
            val code = objectJSON.optString("code")
            val id = objectJSON.optInt("id")
            fromProgramList!!.add(
                FromToProgram_Dto(
                    value,
                    code,
                    id
                )
            )

        }
        fromProgramAdapter = FromToProgramAdapter(mContext, fromProgramList)
        binding!!.spnFromProgram.adapter = fromProgramAdapter
        fromProgramAdapter!!.notifyDataSetChanged()
        // Picking a program stores its id, starts the from-course request for it, and empties both
        // course spinners. The old lists are cleared at once, while the request's reply later
        // replaces `fromCourseList` with a new list.
        binding!!.spnFromProgram.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    adapterView: AdapterView<*>?,
                    view: View?,
                    i: Int,
                    l: Long
                ) {
                    ProjectUtils.hideKeyboard(this@AddCourseTransferActivity)

                    //Getting ID
                    val dto =
                        fromProgramList!![i]
                    fromProgramId = dto.id

                    // The placeholder only resets `fromProgramId` to 0, so no course request is
                    // sent for it.
                    if (i != 0) {
                        populateFromCourse(
                            "" + fromProgramId
                        )
                    }


                    //To refresh the course spinners
                    if (fromCourseList != null) {
                        // Both lists are checked for null because they exist only after their
                        // first successful load.
                        fromCourseList!!.clear()
                        binding!!.spnFromCourse.setSelection(0)
                        fromCourseAdapter!!.notifyDataSetChanged()
                    }

                    if (toCourseList != null) {
                        toCourseList!!.clear()
                        binding!!.spnToCourse.setSelection(0)
                        toCourseAdapter!!.notifyDataSetChanged()
                    }
                }

                override fun onNothingSelected(adapterView: AdapterView<*>?) {}
            }
    }

    /**
     * Fetches the student's opted courses for the chosen program and rebuilds the from-course
     * spinner with a placeholder at index 0. `programId` is captured by the listener and passed on
     * to the to-course request.
     */
    private fun populateFromCourse(programId: String) {
        val net = NetworkCalls(mContext)
        val map = HashMap<String, String?>()
        map["academyLocationId"] = net.academyLocationId.toString()
        map["studentId"] = net.studentId.toString()
        map["programId"] = programId
        map["page"] = "1"
        map["start"] = "0"
        map["limit"] = "-1"

        net.getResponseWithGetMethod(
            mContext,
            "https://portal.example/rest/studentCourseEnrollment/findAllOptionalCourseOptedByStudent",
            true,
            map
        ) { status, message, response ->

            if (status) {
                try {
                    val jsonObject = JSONObject(response.toString())
                    // `getJSONArray` throws when the key is absent; the catch below then calls
                    // `disableSpinner2` with false and leaves the old list in place.
                    val jsonArrayViewFromPo = jsonObject.getJSONArray("whatever")
                    ProjectUtils.disableSpinner2(binding!!.spnFromCourse, true)

                    //Populating From Course
                    fromCourseList = ArrayList()
                    fromCourseList!!.add(
                        FromToCourse_Dto(
                            "Select",
                            "",
                            0
                        )
                    )

                    for (i in 0 until jsonArrayViewFromPo.length()) {
                        val objectJSON = jsonArrayViewFromPo.optJSONObject(i)
                        val value = objectJSON!!.optString("value")
                        val code = objectJSON.optString("code")
                        val id = objectJSON.optInt("id")
                        fromCourseList!!.add(
                            FromToCourse_Dto(
                                value,
                                code,
                                id
                            )
                        )

                    }
                    fromCourseAdapter = FromToCourseAdapter(mContext, fromCourseList)
                    binding!!.spnFromCourse.adapter = fromCourseAdapter
                    fromCourseAdapter!!.notifyDataSetChanged()
                    // Picking a from-course stores its id, requests the to-course options for this
                    // program and course, and empties the to-course spinner right away; the
                    // placeholder sends no request.
                    binding!!.spnFromCourse.onItemSelectedListener =
                        object : AdapterView.OnItemSelectedListener {
                            override fun onItemSelected(
                                adapterView: AdapterView<*>?,
                                view: View?,
                                i: Int,
                                l: Long
                            ) {
                                ProjectUtils.hideKeyboard(this@AddCourseTransferActivity)

                                //Getting ID
                                val dto =
                                    fromCourseList!![i]
                                fromCourseId = dto.id

                                if (i != 0) {
                                    populateToCourse("$programId", "" + fromCourseId)
                                }

                                //To refresh the to course spinner

                                if (toCourseList != null) {
                                    toCourseList!!.clear()
                                    binding!!.spnToCourse.setSelection(0)
                                    toCourseAdapter!!.notifyDataSetChanged()
                                }
                            }

                            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
                        }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ProjectUtils.showLog(TAG, "" + e.message)
                    ProjectUtils.disableSpinner2(binding!!.spnFromCourse, false)
                }
            } else {
                hideProgressDialog()
                ProjectUtils.showLog(TAG, message)
            }
        }
    }

    /**
     * Fetches the courses a student may move to for the given program and course, and rebuilds the
     * to-course spinner with a placeholder at index 0. Its listener only stores `toCourseId`.
     */
    fun populateToCourse(programId: String?, courseId: String?) {
        val net = NetworkCalls(mContext)
        val map = HashMap<String, String?>()
        map["courseId"] = courseId
        map["programId"] = programId
        map["page"] = "1"
        map["start"] = "0"
        map["limit"] = "-1"

        net.getResponseWithGetMethod(
            mContext,
            "https://portal.example/rest/programCourse/findOptionalCourseByProgram",
            true,
            map
        ) { status, message, response ->

            if (status) {
                try {
                    val jsonObject = JSONObject(response.toString())
                    // A reply without the key throws here and is handled by the catch, which calls
                    // `disableSpinner2` with false.
                    val jsonArrayViewFromPo = jsonObject.getJSONArray("whatever")
                    ProjectUtils.disableSpinner2(binding!!.spnToCourse, true)

                    //Populating To Course
                    toCourseList = ArrayList()
                    toCourseList!!.add(
                        FromToCourse_Dto(
                            "Select",
                            "",
                            0
                        )
                    )

                    for (i in 0 until jsonArrayViewFromPo.length()) {
                        val objectJSON = jsonArrayViewFromPo.optJSONObject(i)
                        val value = objectJSON!!.optString("value")
                        val code = objectJSON.optString("code")
                        val id = objectJSON.optInt("id")
                        toCourseList!!.add(
                            FromToCourse_Dto(
                                value,
                                code,
                                id
                            )
                        )

                    }
                    toCourseAdapter = FromToCourseAdapter(mContext, toCourseList)
                    binding!!.spnToCourse.adapter = toCourseAdapter
                    toCourseAdapter!!.notifyDataSetChanged()
                    // Index 0 sets `toCourseId` back to 0; submit's position check rejects that
                    // case before the id is used.
                    binding!!.spnToCourse.onItemSelectedListener =
                        object : AdapterView.OnItemSelectedListener {
                            override fun onItemSelected(
                                adapterView: AdapterView<*>?,
                                view: View?,
                                i: Int,
                                l: Long
                            ) {
                                ProjectUtils.hideKeyboard(this@AddCourseTransferActivity)

                                //Getting ID
                                val dto = toCourseList!![i]
                                toCourseId = dto.id
                            }

                            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
                        }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ProjectUtils.showLog(TAG, "" + e.message)
                    ProjectUtils.disableSpinner2(binding!!.spnToCourse, false)
                }
            } else {
                hideProgressDialog()
                ProjectUtils.showLog(TAG, message)
            }
        }
    }

    /**
     * Handles the requester-details row, the voluntary-document add icon, and submit.
     */
    override fun onClick(view: View?) {
        super.onClick(view)
        when (view!!.getId()) {
            R.id.rlRequesterDetails -> showRequesterDetailsDialog()
            R.id.ivAdd -> {
                val intent = Intent(mContext, VoluntaryDocumentDialog::class.java)
                myVoluntaryLauncher.launch(intent)
            }
            // Submit checks one rule at a time in this order: a non-blank remark, then the three
            // spinners off their placeholders, then one upload per mandatory row. Only the first
            // failing rule is reported.
            R.id.btnSubmit -> if (binding!!.etRemark.getText().toString()
                    .trim().isEmpty()
            ) {
                ProjectUtils.showLong(
                    mContext,
                    "Please enter " + translationManager.REQUEST_REASON_REMARK_KEY
                )
                binding!!.etRemark.requestFocus()
            } else if (binding!!.spnFromProgram.selectedItemPosition == 0) {
                ProjectUtils.showLong(mContext, "Please select " + translationManager.FROM_PROGRAM_KEY)
            } else if (binding!!.spnFromCourse.selectedItemPosition == 0) {
                ProjectUtils.showLong(mContext, "Please select " + translationManager.FROM_COURSE_KEY)
            } else if (binding!!.spnToCourse.selectedItemPosition == 0) {
                ProjectUtils.showLong(mContext, "Please select " + translationManager.TO_COURSE_KEY)
            } else if (documentMandatoryList!!.size != tempList.size) {
                ProjectUtils.showLong(mContext, "Please upload all mandatory documents")
            } else {
                firebaseEventLog("COURSE_TRANSFER_REQUEST_APPLY")
                submitRequestDetails(jsonBasicDetails!!)
            }
        }
    }

    /**
     * Builds the course-transfer request body from the settings reply, the form and the uploaded
     * documents, then posts it. A JSON error thrown while building is caught below and reported
     * with a generic message.
     */
    private fun submitRequestDetails(getJsonData: JSONObject) {
        val net = NetworkCalls(mContext)
        val jsonObject = JSONObject()
        try {

            //Common Fields
            jsonObject.put("id", JSONObject.NULL)
            // A null id and version 0 go out for a new request.
            jsonObject.put("version", 0)

            val jsonObjectEnteredBy = JSONObject()
            jsonObjectEnteredBy.put("id", sharedPrefrenceManager.userIDFromKey)
            jsonObject.put("enteredBy", jsonObjectEnteredBy)

            // The same stored user id is sent as both `enteredBy` and `requester`; only
            // `requesterType` depends on the parent flag.
            if (sharedPrefrenceManager.isParentStatusFromKey) {
                jsonObject.put("requesterType", "PARENTS")
            } else {
                jsonObject.put("requesterType", "STUDENT")
            }


            val jsonObjectRequester = JSONObject()
            jsonObjectRequester.put("id", sharedPrefrenceManager.userIDFromKey)
            jsonObject.put("requester", jsonObjectRequester)

            val currentDate = System.currentTimeMillis()
            // One formatted timestamp is used for `requestDate` and for every mandatory document's
            // `submissionDate`.
            val formattedDate = ProjectUtils.convertTimestampToDate2(currentDate)
            jsonObject.put("requestDate", formattedDate)

            jsonObject.put("remarks", binding!!.etRemark.getText().toString().trim())
            jsonObject.put("comment", "")
            jsonObject.put("isWithdrawn", false)

            val jsonArray = getJsonData.optJSONArray("serviceRequestProgramGroupConfig")

            var j: JSONObject? = null
            var jsonObjectDefaultApprover: JSONObject? = null
            var jsonObjectDefaultAssignee: JSONObject? = null
            // Each entry overwrites the assignee and approver, so the values from the last entry
            // are sent (with 3 entries, those of index 2). An empty or absent array leaves both
            // null, and they go out as JSON null.
            if (jsonArray != null) {
                val length = jsonArray.length()
                if (length > 0) {
                    var i = 0
                    while (true) {
                        j = jsonArray.optJSONObject(i)
                        jsonObjectDefaultAssignee = j.optJSONObject("defaultAssignee")
                        jsonObjectDefaultApprover = j.optJSONObject("defaultApprover")
                        if (++i >= length) break
                    }
                }
            }

            j = JSONObject()
            // The setting id is copied as a string from the settings reply.
            j.put("id", getJsonData.optString("id"))
            if (jsonObjectDefaultAssignee != null)
                j.put("defaultAssignee", jsonObjectDefaultAssignee)
            else
                j.put("defaultAssignee", JSONObject.NULL)
            if (jsonObjectDefaultApprover != null)
                j.put("defaultApprover", jsonObjectDefaultApprover)
            else
                j.put("defaultApprover", JSONObject.NULL)
            jsonObject.put("serviceRequestSetting", j)


            val jsonArrayDocuments = JSONArray()
            // Each mandatory row becomes an electronic `EXT_DOCUMENT` with its uploaded path and
            // document type id. The earlier count check makes sure every row has been through the
            // upload callback.
            if (documentMandatoryList != null) if (documentMandatoryList!!.size > 0) {
                var i = 0
                while (i <= documentMandatoryList!!.size - 1) {
                    j = JSONObject()
                    j.put("isElectronic", true)
                    j.put("isInspectionRequired", false)
                    j.put("path", documentMandatoryList!![i].path)
                    j.put("submissionDate", formattedDate)
                    j.put("type", "EXT_DOCUMENT")
                    val documentTypeJSONObject = JSONObject()
                    documentTypeJSONObject.put("id", documentMandatoryList!![i].id)
                    j.put("documentType", documentTypeJSONObject)
                    j.put("validTillDate", "")
                    jsonArrayDocuments.put(j)
                    ++i
                }
            }

            jsonObject.put("documents", jsonArrayDocuments)

            //Voluntary Document
            val jsonArrayVoluntaryDocs = JSONArray()
            // Each voluntary upload goes out by name and path with type `DOCUMENT`; with none, an
            // empty array is sent.
            if (documentVoluntaryList.size > 0) {
                var i = 0
                while (i <= documentVoluntaryList.size - 1) {
                    j = JSONObject()
                    j.put("name", documentVoluntaryList[i].value)
                    j.put("path", documentVoluntaryList[i].path)
                    j.put("type", "DOCUMENT")
                    jsonArrayVoluntaryDocs.put(j)
                    ++i
                }
            }
            jsonObject.put("voluntaryDocuments", jsonArrayVoluntaryDocs)

            jsonObject.put("followupDetails", JSONObject.NULL)
            jsonObject.put("approvalDetails", JSONObject.NULL)
            jsonObject.put("dueDate", JSONObject.NULL)


            // With no default assignee the detail's assignee id is 0.
            var defaultAssigneeId = 0
            if (jsonObjectDefaultAssignee != null) {
                defaultAssigneeId = jsonObjectDefaultAssignee.optInt("id")
            }

            // The transfer detail carries the three spinner ids, which the earlier checks make
            // sure are from real rows.
            j = JSONObject()
            j.put("id", "")
            j.put("version", "")
            val jsonObjectAssignee = JSONObject()
            jsonObjectAssignee.put("id", defaultAssigneeId)
            j.put("assignee", jsonObjectAssignee)
            j.put("programId", fromProgramId)
            j.put("fromCourseId", fromCourseId)
            j.put("toCourseId", toCourseId)
            j.put("serviceRequest", JSONObject.NULL)
            jsonObject.put("detail", j)


            // Success needs both a good status and a positive `response` number in the reply;
            // anything else keeps the screen open.
            net.getResponseWithPostJSONObjectMethod2(
                mContext,
                "https://portal.example/rest/courseTransferServiceRequest",
                true,
                jsonObject
            ) { status, message, response ->
                if (status) {
                    val jsonObject = JSONObject(response.toString())
                    if (jsonObject.optInt("response") > 0) {
                        ProjectUtils.showLong(
                            mContext,
                            getString(R.string.course_transfer_request_submitted_successfully)
                        )
                        // Sets the app-wide update flag before closing so other screens can detect
                        // the new request.
                        AcademiaApp.IS_UPDATE = true
                        finish()
                    } else {
                        ProjectUtils.showLong(
                            mContext,
                            getString(R.string.something_went_wrong)
                        )
                    }
                } else {
                    // Underscores in a failure message are shown as spaces, e.g. "INVALID_REQUEST"
                    // becomes "INVALID REQUEST".
                    if (message.contains("_")) {
                        val newMessage = message.replace("_", " ")
                        ProjectUtils.showLong(mContext, newMessage)
                    } else
                        ProjectUtils.showLong(mContext, message)
                }
            }
        } catch (e: Exception) {
            // Logs a failure event besides the toast.
            e.printStackTrace()
            ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))
            firebaseEventLog("RAISE_REQUEST_FAIL")
        }
    }

    //To show Requester Details in Dialog box
    private fun showRequesterDetailsDialog() {
        // Shows the requester details in a dialog that neither back nor an outside tap closes;
        // only the close icon dismisses it.
        val dialog = Dialog(
            mContext!!
        )
        val view = layoutInflater.inflate(
            R.layout.leave_requester_details_dialog,
            null
        )
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(view)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val titleTextView = view.findViewById<TextView>(R.id.titleTextView)
        val ivClose = view.findViewById<AppCompatImageView>(R.id.ivClose)
        val tvRequesterName1 = view.findViewById<TextView>(R.id.tvRequesterName1)
        val tvBatch1 = view.findViewById<TextView>(R.id.tvBatch1)
        val tvProgram1 = view.findViewById<TextView>(R.id.tvProgram1)
        val tvEmailId1 = view.findViewById<TextView>(R.id.tvEmailId1)
        val tvMobileNumber1 = view.findViewById<TextView>(R.id.tvMobileNumber1)

        titleTextView.text = translationManager.REQUESTER_DETAILS_KEY.uppercase()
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

        // If `populateData` never ran, the DTO is null and the value fields keep their layout
        // text; otherwise each blank value shows "-".
        if (requesterDetailsDto != null) {
            val requesterName = ProjectUtils.getCorrectedString(requesterDetailsDto!!.requeserName)
            val batch = ProjectUtils.getCorrectedString(requesterDetailsDto!!.batch)
            val program = ProjectUtils.getCorrectedString(requesterDetailsDto!!.program)
            val emailId = ProjectUtils.getCorrectedString(requesterDetailsDto!!.emailId)
            val mobileNumber = ProjectUtils.getCorrectedString(requesterDetailsDto!!.mobileNumber)


            if (requesterName.equals("", ignoreCase = true)) tvRequesterName.text =
                "-" else tvRequesterName.text = requesterName
            if (batch.equals("", ignoreCase = true)) tvBatch.text =
                "-" else tvBatch.text = batch
            if (program.equals("", ignoreCase = true)) tvProgram.text =
                "-" else tvProgram.text = program
            if (emailId.equals("", ignoreCase = true)) tvEmailId.text =
                "-" else tvEmailId.text = emailId
            if (mobileNumber.equals("", ignoreCase = true)) tvMobileNumber.text =
                "-" else tvMobileNumber.text = mobileNumber
        }

        ivClose.setOnClickListener(View.OnClickListener
        {
            dialog.dismiss()
        })

        val wlp = WindowManager.LayoutParams()
        // Copies the dialog's current window attributes and changes only the size; they are
        // assigned after `show()`, so the full-width, content-height size is set on the shown
        // window.
        wlp.copyFrom(dialog.window!!.attributes)
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT

        dialog.show()
        dialog.window!!.attributes = wlp
    }


    //To Hide Refresh Icon from Toolbar
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // `findItem` must return the refresh item here, so the menu inflated by the base class has
        // to contain it.
        super.onCreateOptionsMenu(menu)
        menu.findItem(R.id.refresh).isVisible = false
        return true
    }

    //To customize the actions of toolbar such as back and it's action
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up goes through the overridden back handling, which asks for confirmation. The dashboard
        // item clears the task and starts the dashboard fresh. Both cases still fall through to
        // the base handler.
        when (item.getItemId()) {
            android.R.id.home -> onBackPressed()
            R.id.dashboardMenu -> {
                val intent = Intent(this, DashboardActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
            }
        }

        return super.onOptionsItemSelected(item)

    }

    //To Hide Keyboard outside click script
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        // Runs on every focus change, gained or lost, so the keyboard is hidden each time.
        super.onWindowFocusChanged(hasFocus)
        ProjectUtils.hideKeyboard(this@AddCourseTransferActivity)
    }

    //ActivityForResult for getting document
    private val myMandatoryLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult? ->
        if (result != null) {
            // Only a successful result with data is used; a cancelled dialog leaves the row as it
            // was.
            if (result.resultCode == RESULT_OK) {
                // There are no request codes
                val data = result.data
                val path = data!!.getStringExtra("path")
                // `list` is the row object stored at `position`, so this updates the row in place
                // and the assignment below stores the same object again.
                list!!.showDocName = true
                list!!.path = path
                documentMandatoryList!![position] = list!!
                // Each uploaded row is added to this list once, and the submit check compares its
                // size with the mandatory list, so every rule row must have one upload before
                // submit is allowed.
                if (!tempList.contains(list!!)) tempList.add(list!!)
                // A new adapter is built over the same list so the updated row shows its document.
                mandatoryDocumentsAddAdapter =
                    MandatoryDocumentsAddAdapter(
                        mContext,
                        documentMandatoryList,
                        this
                    )
                binding!!.lvMandatory.adapter = mandatoryDocumentsAddAdapter
                mandatoryDocumentsAddAdapter!!.notifyDataSetChanged()
            }
        }
    }

    /**
     * Keeps voluntary uploads at five: with 4 entries the add icon stays active, and with 5 or
     * more it is greyed and disabled.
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
     * Registered as a property initializer, so the launcher exists before the activity starts, as
     * the Activity Result API requires. On success it appends one voluntary document from the
     * returned name and path.
     */
    private val myVoluntaryLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult? ->
        if (result != null) {
            if (result.resultCode == RESULT_OK) {
                // There are no request codes
                val data = result.data
                val path = data!!.getStringExtra("path")
                val docName = data.getStringExtra("docName")
                documentVoluntaryList.add(
                    VoluntaryDocument_Dto(
                        docName,
                        path
                    )
                )
                // Called after each append, so the fifth document disables the add icon.
                updateIcon(documentVoluntaryList)
                ctVoluntaryDocumentsAdapter =
                    CTVoluntaryDocumentsAdapter(
                        mContext,
                        documentVoluntaryList,
                        this
                    )
                binding!!.lvVoluntary.adapter = ctVoluntaryDocumentsAdapter
                ctVoluntaryDocumentsAdapter!!.notifyDataSetChanged()
            }
        }
    }

    /**
     * Back never leaves directly; it opens a confirmation first.
     */
    override fun onBackPressed() {
        showPopup()
    }

    /**
     * Confirming dismisses the dialog, sets a slide-out transition and finishes; the other button
     * only dismisses.
     */
    private fun showPopup() {
        ProjectUtils.showDialog(mContext, "", getString(R.string.confirmation_message),
            DialogInterface.OnClickListener { di, i ->
                di.dismiss()
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
                finish()
            },
            DialogInterface.OnClickListener { di,
                                              i -> di.dismiss() }, false
        )
    }

    /**
     * Called by the mandatory adapter to clear row `pos`: the path is emptied and the name hidden.
     * Submit then fails the count check until the row is uploaded again.
     */
    override fun onClickRemove(pos: Int, dto: MandatoryDocument_Dto?) {
        dto!!.showDocName = false
        dto.path = ""
        // Drop the uploaded entry for this position from the uploaded list
        tempList.remove(documentMandatoryList!![pos])
        documentMandatoryList!![pos] = dto
        mandatoryDocumentsAddAdapter =
            MandatoryDocumentsAddAdapter(
                mContext,
                documentMandatoryList,
                this
            )
        // The list is rebound through a new adapter, as in the upload callback, so the cleared row
        // shows again.
        binding!!.lvMandatory.adapter = mandatoryDocumentsAddAdapter
        mandatoryDocumentsAddAdapter!!.notifyDataSetChanged()
    }
}
