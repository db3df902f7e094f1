/*
 * Collects and submits a student's section-transfer request in one of two modes: moving to another
 * section of a course, or to another section of a program batch. Loading is a chain of GET calls:
 * requester details, then request settings, then the student's programs, after which populateData
 * fills the form. Each later spinner choice fetches the next list: courses, then target sections.
 * Mandatory document rows track uploads through documentMandatoryList and tempList, and voluntary
 * documents gather in documentVoluntaryList. Each mode keeps its chosen ids in its own set of
 * fields, and Submit checks the remark, that mode's spinners and the upload count before posting
 * one JSON body built from all of this state.
 */
package com.oblaro.academiaanantu.Modules.MyRequest.Transfer.SectionTransfer

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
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
import com.oblaro.academiaanantu.Modules.MyRequest.Transfer.SectionTransfer.Adapters.STCourseAdapter
import com.oblaro.academiaanantu.Modules.MyRequest.Transfer.SectionTransfer.Adapters.STProgramBatchAdapter
import com.oblaro.academiaanantu.Modules.MyRequest.Transfer.SectionTransfer.Adapters.STVoluntaryDocumentsAdapter
import com.oblaro.academiaanantu.Modules.MyRequest.Transfer.SectionTransfer.Models.CourseSection_Dto
import com.oblaro.academiaanantu.Modules.MyRequest.Transfer.SectionTransfer.Models.ProgramBatch_Dto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.Utils.ProjectUtils.convertTimestampToDate2
import com.oblaro.academiaanantu.Utils.ProjectUtils.disableSpinner2
import com.oblaro.academiaanantu.Utils.ProjectUtils.getCorrectedString
import com.oblaro.academiaanantu.Utils.ProjectUtils.hideKeyboard
import com.oblaro.academiaanantu.Utils.ProjectUtils.showLog
import com.oblaro.academiaanantu.Utils.ProjectUtils.showLong
import com.oblaro.academiaanantu.databinding.SectionTransferAddActivityBinding
import org.json.JSONArray
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

/**
 * Implements RemoveItem so the mandatory documents adapter can call onClickRemove when the user
 * clears an uploaded row.
 */
class AddSectionTransferActivity : BaseActivity(), MandatoryDocumentsAddAdapter.RemoveItem {
    private val TAG = "AddSectionTransferActivity"
    var binding: SectionTransferAddActivityBinding? = null
    private var mContext: Context? = null
    /**
     * Holds the requester-details response. It stays null until that call succeeds, and
     * populateData returns at its null check while it is null.
     */
    var jsonRequesterDetails: JSONObject? = null
    /**
     * Holds the request-setting response. It gives populateData the default assignee and the
     * document rules, and submitRequestDetails reads its id and program group config from it, so
     * Submit needs it set.
     */
    var jsonBasicDetails: JSONObject? = null
    /**
     * Read from the launching intent in onCreate and sent as requestTypeId when the request
     * settings are fetched.
     */
    var requestId: String = ""
    var requesterDetailsDto: RequesterDetails_Dto? = null
    var radioGroup: RadioGroup? = null
    var mandatoryDocumentsAddAdapter: MandatoryDocumentsAddAdapter? = null
    /**
     * Has one row per document rule and is rebuilt on every populateData run. Each row carries the
     * path returned by the upload dialog, and submitRequestDetails sends every row with whatever
     * path it holds.
     */
    var documentMandatoryList: ArrayList<MandatoryDocument_Dto>? = null
    /**
     * Starts as an empty list rather than null, so the size comparison in onClick works before any
     * upload.
     */
    var tempList: ArrayList<MandatoryDocument_Dto> = ArrayList()
    var stProgramBatchAdapter: STProgramBatchAdapter? = null
    /**
     * Index 0 is a "Select" entry with zero ids and server rows follow it, so a spinner position
     * maps straight to a list index.
     */
    var programBatchList: ArrayList<ProgramBatch_Dto>? = null
    /**
     * Course mode's program and batch, set from the CS program spinner and sent only when
     * radioCourse is checked.
     */
    var programId = 0
    var batchId = 0
    var stCourseAdapter: STCourseAdapter? = null
    var courseSectionList: ArrayList<CourseSection_Dto>? = null
    var documentVoluntaryList = ArrayList<VoluntaryDocument_Dto>()
    var stVoluntaryDocumentsAdapter: STVoluntaryDocumentsAdapter? = null
    /**
     * Both modes share the target list and its adapter. Whichever of populateToSection or
     * populatePBSToSection answered last owns them, and each program or course selection clears
     * them before a new fetch.
     */
    var toSectionAdapter: ParentAdapter? = null
    var toSectionList: ArrayList<Parent_Dto>? = null
    /**
     * Program-batch mode's program and batch, set from the PBS program spinner and sent when
     * radioCourse is not checked.
     */
    var programId2 = 0
    var batchId2 = 0
    /**
     * position and list hold the mandatory row tapped last. myMandatoryLauncher writes its result
     * back into that row, so both must be set before the upload dialog opens.
     */
    var position = 0
    var list: MandatoryDocument_Dto? = null
    /**
     * Holds the programs response, which populateData reads with !!, so it must be set before
     * populateData gets past the settings check.
     */
    var getProgramBatchJson: JSONObject? = null
    /**
     * Course-mode ids taken from the course and target spinners. fromSectionId2 and toSectionId2
     * are the program-batch ids, taken from the program row and the PBS target spinner.
     */
    var courseVariantId = 0
    var fromSectionId = 0
    var toSectionId = 0
    var fromSectionId2 = 0
    var toSectionId2 = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SectionTransferAddActivityBinding.inflate(
            layoutInflater
        )
        setContentView(binding!!.root)
        showLog(TAG, "onCreate start")
        mContext = this
        // Initialize runs before the network chain starts, so the labels, listeners and the first
        // layout are in place when the responses arrive.
        Initialize()
        // The launching intent must carry a requestId extra. Without one the !! throws before any
        // data loads.
        requestId = intent.getStringExtra("requestId")!!
        populateRequesterContent()
    }

    private fun Initialize() {
        // The title, toolbar and translated labels are set here once. The field values come later
        // from populateData and the spinner callbacks.
        binding!!.includeTB.groupToolbar.title = "SECTION TRANSFER"
        setSupportActionBar(binding!!.includeTB.groupToolbar)
        if (getSupportActionBar() != null) {
            getSupportActionBar()!!.setDisplayHomeAsUpEnabled(true)
        }
        if (Flags.COLOR_FLAG) setScreenThemeColor(R.color.colorPrimary, binding!!.includeTB.groupToolbar)

        radioGroup = findViewById(R.id.rg)

        // The activity is the click listener for these three views, and onClick dispatches on
        // their ids.
        binding!!.rlRequesterDetails.setOnClickListener(this)
        binding!!.ivAdd.setOnClickListener(this)
        binding!!.btnSubmit.setOnClickListener(this)

        binding!!.tvRequesterDetails1.text = translationManager.REQUESTER_DETAILS_KEY
        binding!!.tvRequestAssignedTo1.text = translationManager.ASSIGNED_TO_KEY
        binding!!.tvRequestReason1.text = translationManager.REQUEST_REASON_REMARK_KEY
        binding!!.radioProgramBatch.text = translationManager.PROGRAM_BATCH_SECTION_KEY
        binding!!.radioCourse.text = translationManager.COURSE_SECTION_KEY
        binding!!.tvPBSProgram1.text = translationManager.PROGRAM_KEY
        binding!!.tvCSProgram1.text = translationManager.PROGRAM_KEY
        binding!!.tvPBSBatch1.text = translationManager.BATCH_KEY
        binding!!.tvCSBatch1.text = translationManager.BATCH_KEY
        binding!!.tvCSCourse1.text = translationManager.COURSE_KEY
        binding!!.tvPBSFromSection1.text = translationManager.FROM_SECTION_KEY
        binding!!.tvCSFromSection1.text = translationManager.FROM_SECTION_KEY
        binding!!.tvPBSToSection1.text = translationManager.TO_SECTION_KEY
        binding!!.tvCSToSection1.text = translationManager.TO_SECTION_KEY
        binding!!.tvMandatory.text = translationManager.MANDATORY_DOCUMENTS_KEY
        binding!!.tvVoluntory.text = translationManager.VOLUNTARY_DOCUMENT_KEY

        // The course layout is shown and the program-batch layout hidden until the radio group
        // reports a change.
        isCourseUI(true)
        if (radioGroup != null) {
            // A mode change swaps layouts and reloads programs. When the settings response is
            // present, that reload runs populateData again, which rebuilds the mandatory rows with
            // empty paths and clears tempList. Uploads made before the switch then no longer count
            // and must be repeated.
            radioGroup!!.setOnCheckedChangeListener { _, checkId ->
                when (checkId) {
                    R.id.radioProgramBatch -> {
                        isCourseUI(false)
                        // The progress dialog is shown only if it is not already up.
                        // populatePrograms hides it in its callback, whether the call succeeds or
                        // fails.
                        if (!acProgressFlowerDialog!!.isShowing) {
                            showProgressDialog(mContext)
                        }
                        populatePrograms()
                    }

                    R.id.radioCourse -> {
                        isCourseUI(true)
                        if (!acProgressFlowerDialog!!.isShowing) {
                            showProgressDialog(mContext)
                        }
                        populatePrograms()
                    }
                }
            }
        }
        firebaseEventLog("SECTION_TRANSFER_REQUEST")
    }

    /**
     * true shows the course layout (llCS) and false the program-batch layout (llPBS). Exactly one
     * of the two is visible after each call.
     */
    private fun isCourseUI(update: Boolean) {
        if (!update) {
            binding!!.llCS.setVisibility(View.GONE)
            binding!!.llPBS.setVisibility(View.VISIBLE)
        } else {
            binding!!.llCS.setVisibility(View.VISIBLE)
            binding!!.llPBS.setVisibility(View.GONE)
        }
    }

    /**
     * First link of the load chain. On success it stores the response and moves on to the settings
     * call. On failure it still calls populateData so the requester object exists, then hides the
     * progress dialog.
     */
    private fun populateRequesterContent() {
        val calls = NetworkCalls(mContext)
        val map = HashMap<String, String>()
        map["id"] = calls.studentId.toString()
        // One progress dialog covers the whole chain. It is hidden on the failure paths here or in
        // populateSTBasicDetails, or in populatePrograms' callback.
        showProgressDialog(mContext)
        calls.getResponseWithGetMethod(
            mContext,
            "https://portal.example/rest/serviceRequest/findStudentRequesterDetails",
            false,
            map
        ) { status, message, data ->
            if (status) {
                try {
                    jsonRequesterDetails = JSONObject(data.toString())
                    populateSTBasicDetails(requestId)
                } catch (e: Exception) {
                    e.printStackTrace()
                    // If parsing failed, jsonRequesterDetails was never assigned, so populateData
                    // returns at once and the form shows only its labels.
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

    /**
     * Second link: fetches the setting for this request type, location, program and student.
     * Success moves on to populatePrograms. Failure fills only the requester part, since
     * populateData stops at its jsonBasicDetails check.
     */
    private fun populateSTBasicDetails(requestId: String) {
        val calls = NetworkCalls(mContext)
        val map = HashMap<String, String>()
        map["requestTypeId"] = requestId
        map["academyLocationId"] = calls.academyLocationId.toString()
        map["serviceRequestCategory"] = "STUDENT_REQUEST"
        map["programId"] = calls.programId.toString()
        map["studentId"] = calls.studentId.toString()
        calls.getResponseWithGetMethod(
            mContext,
            "https://portal.example/rest/serviceRequestSettingResource/findIdByRequestTypeId",
            false,
            map
        ) { status, message, data ->
            if (status) {
                try {
                    jsonBasicDetails = JSONObject(data.toString())
                    populatePrograms()
                } catch (e: Exception) {
                    e.printStackTrace()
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

    /**
     * Fills the form from the three responses. It stops where jsonRequesterDetails or
     * jsonBasicDetails is not set. getProgramBatchJson must be set, and the arrays programs,
     * batches, documentRules and whatever must be present, or a !! throws. When reached from
     * populatePrograms, such a throw lands in its catch, which clears the batch texts.
     */
    private fun populateData() {
        //Requester Details data
        requesterDetailsDto = RequesterDetails_Dto()
        // Even when this returns early, requesterDetailsDto is already a fresh empty object, so
        // the requester dialog shows "-" for every value.
        if (jsonRequesterDetails == null) return
        val message = jsonRequesterDetails!!.optString("printName")
        val mobileNum = jsonRequesterDetails!!.optString("mobileNumber")
        val email = jsonRequesterDetails!!.optString("emailId")
        var admissionCode: String
        var program: String
        var batch: String
        // The header shows the plain printName. The dialog's name gets the first admission code in
        // parentheses when there is one, so printName X with code C1 becomes "X(C1)".
        binding!!.tvRequesterName.text = getCorrectedString(message)
        requesterDetailsDto!!.requeserName = getCorrectedString(message)
        requesterDetailsDto!!.mobileNumber = getCorrectedString(mobileNum)
        requesterDetailsDto!!.emailId = getCorrectedString(email)
        val admCode = jsonRequesterDetails!!.optJSONArray("admissionCodes")
        if (admCode != null && !admCode.isNull(0)) {
            if (admCode.length() > 0) {
                for (i in 0 until admCode.length()) {
                    admissionCode = admCode.get(0) as String
                    requesterDetailsDto!!.requeserName =
                        getCorrectedString("$message($admissionCode)")
                }
            }
        }
        val programJson = jsonRequesterDetails!!.optJSONArray("programs")
        for (i in 0 until programJson!!.length()) {
            program = programJson[0] as String
            requesterDetailsDto!!.program = getCorrectedString(program)
        }
        val batchJson = jsonRequesterDetails!!.optJSONArray("batches")
        for (i in 0 until batchJson!!.length()) {
            batch = batchJson[0] as String
            requesterDetailsDto!!.batch = getCorrectedString(batch)
        }
        // From here on the settings response is needed. Without it, the assignee text, the
        // document rows and the program spinners keep their earlier state.
        if (jsonBasicDetails == null) return
        // Shows "-" when there is no default assignee object or when its value is empty.
        val default_assignee_data = jsonBasicDetails!!.optJSONObject("defaultAssignee")
        if (default_assignee_data != null) {
            val value = getCorrectedString(default_assignee_data.optString("value"))
            if (!value.equals("", ignoreCase = true)) {
                binding!!.tvRequestAssignedTo.text = value
            } else {
                binding!!.tvRequestAssignedTo.text = "-"
            }
        } else {
            binding!!.tvRequestAssignedTo.text = "-"
        }
        var id: Int
        var value: String
        //Basic Details data
        val dataBasic: JSONArray? = jsonBasicDetails!!.optJSONArray("documentRules")
        // Every row starts with an empty path. For example, two document rules give two rows, and
        // the Submit count check then expects two uploads.
        documentMandatoryList = ArrayList()
        tempList.clear()
        for (i in 0 until dataBasic!!.length()) {
            // Each rule must be an object holding a documentType object, or a !! here throws into
            // the caller's catch.
            val jsonObject = dataBasic.optJSONObject(i)!!
            val document_type_id = jsonObject.optJSONObject("documentType")
            id = document_type_id!!.optInt("id")
            value = document_type_id.optString("value")
            documentMandatoryList!!.add(MandatoryDocument_Dto(id, value, ""))
        }
        if (documentMandatoryList != null) {
            if (documentMandatoryList!!.size > 0) {
                binding!!.llMandatoryDoc.setVisibility(View.VISIBLE)
                mandatoryDocumentsAddAdapter = MandatoryDocumentsAddAdapter(
                    mContext,
                    documentMandatoryList, this
                )
                binding!!.lvMandatory.setAdapter(mandatoryDocumentsAddAdapter)
                // Tapping a row saves its index and object for myMandatoryLauncher, then opens the
                // upload dialog titled with the document's name.
                binding!!.lvMandatory.setOnItemClickListener { parent, view, pos, id ->
                    position = pos
                    list = documentMandatoryList!![position]
                    val title = list!!.value
                    val intent = Intent(mContext, MandatoryDocumentDialog::class.java)
                    intent.putExtra("title", title)
                    myMandatoryLauncher.launch(intent)
                }
            } else {
                binding!!.llMandatoryDoc.setVisibility(View.GONE)
            }
        } else {
            binding!!.llMandatoryDoc.setVisibility(View.GONE)
        }


        //Program-Batch Details data
        val dataProgramBatch: JSONArray? = getProgramBatchJson!!.optJSONArray("whatever")
        // Both program spinners get the flag true before they are filled. populatePrograms'
        // failure paths pass false to both.
        disableSpinner2(binding!!.spnCSProgram, true)
        disableSpinner2(binding!!.spnPBSProgram, true)
        programBatchList = ArrayList()
        // The "Select" entry goes first. With three server entries the list holds four items, and
        // positions 1 to 3 are real choices.
        programBatchList!!.add(ProgramBatch_Dto(0, 0, 0, "Select", "", ""))
        for (i in 0 until dataProgramBatch!!.length()) {
            val jsonObject = dataProgramBatch.optJSONObject(i)!!
            val programId = jsonObject.optInt("programId")
            val batchId = jsonObject.optInt("batchId")
            val sectionId = jsonObject.optInt("sectionId")
            val programName = jsonObject.optString("programName")
            val batchName = jsonObject.optString("batchName")
            val code = jsonObject.optString("sectionCode")
            programBatchList!!.add(
                ProgramBatch_Dto(
                    programId,
                    batchId,
                    sectionId,
                    programName,
                    batchName,
                    code
                )
            )
        }
        // Only the spinner of the mode that is checked gets the adapter and listener. The other
        // spinner is filled after a mode switch, because the radio listener reloads programs,
        // which runs populateData again.
        if (binding!!.radioProgramBatch.isChecked) {
            stProgramBatchAdapter = STProgramBatchAdapter(mContext, programBatchList)
            binding!!.spnPBSProgram.setAdapter(stProgramBatchAdapter)
            stProgramBatchAdapter!!.notifyDataSetChanged()
            binding!!.spnPBSProgram.setOnItemSelectedListener(object :
                AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    hideKeyboard(this@AddSectionTransferActivity)
                    // Position 0 is the "Select" entry, so choosing it sets all three ids to 0.
                    val sectionDto = programBatchList!![position]
                    fromSectionId2 = sectionDto.sectionId
                    programId2 = sectionDto.programId
                    batchId2 = sectionDto.batchId
                    binding!!.tvPBSBatch.setText(sectionDto.batchName)
                    binding!!.tvPBSFromSection.setText(sectionDto.sectionName)
                    // In this mode the student's current section is the from-section, and the
                    // target list is fetched by its id. The "Select" entry fetches nothing.
                    if (position != 0) populatePBSToSection(fromSectionId2.toString() + "")
                    // This runs right after the fetch starts, so the old targets disappear at once
                    // and the callback later puts in a new list. With position 0 the target list
                    // just stays empty. The list and adapter are always assigned together, which
                    // is why the adapter can be used whenever the list exists.
                    if (toSectionList != null) {
                        toSectionList!!.clear()
                        binding!!.spnPBSToSection.setSelection(0)
                        toSectionAdapter!!.notifyDataSetChanged()
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            })
        } else {
            stProgramBatchAdapter = STProgramBatchAdapter(mContext, programBatchList)
            binding!!.spnCSProgram.setAdapter(stProgramBatchAdapter)
            stProgramBatchAdapter!!.notifyDataSetChanged()
            binding!!.spnCSProgram.setOnItemSelectedListener(object :
                AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    hideKeyboard(this@AddSectionTransferActivity)
                    // Course mode fetches courses by the chosen batch. The "Select" entry sets the
                    // ids to 0 and only clears the lists below it.
                    val sectionDto = programBatchList!![position]
                    programId = sectionDto.programId
                    batchId = sectionDto.batchId
                    binding!!.tvCSBatch.setText(sectionDto.batchName)
                    if (position != 0) populateCourse(batchId.toString() + "")
                    // The dependent state is cleared in order, top to bottom: the course list and
                    // its selection, the from-section text, then the shared target list.
                    if (courseSectionList != null) {
                        courseSectionList!!.clear()
                        binding!!.spnCSCourse.setSelection(0)
                        stCourseAdapter!!.notifyDataSetChanged()
                        binding!!.tvCSFromSection.setText("")
                        if (toSectionList != null) {
                            toSectionList!!.clear()
                            binding!!.spnCSToSection.setSelection(0)
                            toSectionAdapter!!.notifyDataSetChanged()
                        }
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            })

        }

    }

    /**
     * Third link of the chain, and it runs again on every mode change. Its callback always hides
     * the progress dialog first, then stores the response and calls populateData. Anything thrown
     * inside populateData ends in the catch below.
     */
    private fun populatePrograms() {
        val calls = NetworkCalls(mContext)
        val map = HashMap<String, String>()
        map["studentId"] = calls.studentId.toString()
        map["academyLocationId"] = calls.academyLocationId.toString()
        map["onlyCurrentRecords"] = "true"
        map["page"] = "1"
        map["start"] = "0"
        map["limit"] = "-1"
        calls.getResponseWithGetMethod(
            mContext,
            "https://portal.example/rest/programBatchStudent/findAllProgramsByStudentId",
            true,
            map
        ) { status, message, data ->
            hideProgressDialog()
            if (status) {
                try {
                    getProgramBatchJson = JSONObject(data.toString())
                    populateData()
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Besides clearing the batch and from-section texts, the catch passes false to
                    // both program spinners, the same as a failed call does.
                    binding!!.tvCSBatch.setText("")
                    binding!!.tvPBSBatch.setText("")
                    binding!!.tvPBSFromSection.setText("")
                    disableSpinner2(binding!!.spnCSProgram, false)
                    disableSpinner2(binding!!.spnPBSProgram, false)
                    showLog(TAG, "" + e.message)
                }
            } else {
                binding!!.tvCSBatch.setText("")
                binding!!.tvPBSBatch.setText("")
                binding!!.tvPBSFromSection.setText("")
                disableSpinner2(binding!!.spnCSProgram, false)
                disableSpinner2(binding!!.spnPBSProgram, false)
                showLog(TAG, message)
            }
        }
    }

    /**
     * Fetches the student's course sections for the given batch. Each row becomes a course choice,
     * with the "Select" entry at index 0.
     */
    private fun populateCourse(batchId: String) {
        val calls = NetworkCalls(mContext)
        val map = HashMap<String, String>()
        map["studentId"] = calls.studentId.toString()
        map["batchId"] = batchId
        map["assignSectionType"] = "CourseSection"
        map["page"] = "1"
        map["start"] = "0"
        map["limit"] = "-1"
        calls.getResponseWithGetMethod(
            mContext,
            "https://portal.example/rest/studentCourseEnrollment/findCourseSectionOptedByStudent",
            true,
            map
        ) { status, message, data ->
            if (status) {
                try {
                    val `object` = JSONObject(data.toString())
                    val dataCourse = `object`.optJSONArray("whatever")
                    disableSpinner2(binding!!.spnCSCourse, true)
                    courseSectionList = ArrayList()
                    // The argument order is id, sectionId, code, sectionCode. The id is the course
                    // variant that is later sent and used to fetch target sections.
                    courseSectionList!!.add(CourseSection_Dto(0, 0, "Select", ""))
                    for (j in 0 until dataCourse!!.length()) {
                        val jsonObject = dataCourse.optJSONObject(j)!!
                        val id = jsonObject.optInt("id")
                        val sectionId = jsonObject.optInt("sectionId")
                        val code2 = jsonObject.optString("code")
                        val code = jsonObject.optString("sectionCode")
                        courseSectionList!!.add(
                            CourseSection_Dto(
                                id,
                                sectionId,
                                code2,
                                code
                            )
                        )
                    }
                    stCourseAdapter = STCourseAdapter(mContext, courseSectionList)
                    binding!!.spnCSCourse.setAdapter(stCourseAdapter)
                    stCourseAdapter!!.notifyDataSetChanged()
                    // Choosing a course sets the variant and the current section, and shows the
                    // section code as the from-section. A real course then fetches targets by
                    // variant, and the old target list is cleared at once.
                    binding!!.spnCSCourse.setOnItemSelectedListener(object :
                        AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(
                            parent: AdapterView<*>?,
                            view: View?,
                            position: Int,
                            id: Long
                        ) {
                            hideKeyboard(this@AddSectionTransferActivity)
                            val courseDto = courseSectionList!![position]
                            courseVariantId = courseDto.id
                            fromSectionId = courseDto.sectionId
                            binding!!.tvCSFromSection.setText(courseDto.sectionCode)
                            if (position != 0) populateToSection(courseVariantId.toString() + "")
                            if (toSectionList != null) {
                                toSectionList!!.clear()
                                binding!!.spnCSToSection.setSelection(0)
                                toSectionAdapter!!.notifyDataSetChanged()
                            }
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {}
                    })
                } catch (e: Exception) {
                    // On failure courseSectionList keeps whatever it held, and the course spinner
                    // gets the flag false.
                    disableSpinner2(binding!!.spnCSCourse, false)
                    e.printStackTrace()
                    showLog(TAG, "" + e.message)
                }
            } else {
                disableSpinner2(binding!!.spnCSCourse, false)
                showLog(TAG, message)
            }
        }
    }

    /**
     * Course-mode targets: sections for the current period and the chosen variant. The new list
     * and adapter replace the shared toSectionList and toSectionAdapter. A selection stores
     * toSectionId, and the "Select" entry stores 0, which Submit rejects by its position.
     */
    fun populateToSection(variantId: String) {
        val calls = NetworkCalls(mContext)
        val map = HashMap<String, String>()
        map["periodId"] = calls.periodId.toString()
        map["variantId"] = variantId
        map["page"] = "1"
        map["start"] = "0"
        map["limit"] = "-1"
        calls.getResponseWithGetMethod(
            mContext,
            "https://portal.example/rest/section/findParameterizedSectionsByVariants",
            true,
            map
        ) { status, message, data ->
            if (status) {
                try {
                    val `object` = JSONObject(data.toString())
                    val dataCourse = `object`.optJSONArray("whatever")
                    disableSpinner2(binding!!.spnCSToSection, true)
                    toSectionList = ArrayList()
                    toSectionList!!.add(Parent_Dto(0, "Select"))
                    for (j in 0 until dataCourse!!.length()) {
                        val jsonObject = dataCourse.optJSONObject(j)!!
                        // Targets here are keyed by sectionId and labelled by sectionCode, while
                        // the program-batch fetch reads id and value.
                        val id = jsonObject.optInt("sectionId")
                        val code = jsonObject.optString("sectionCode")
                        toSectionList!!.add(Parent_Dto(id, code))
                    }
                    toSectionAdapter = ParentAdapter(mContext, toSectionList)
                    binding!!.spnCSToSection.setAdapter(toSectionAdapter)
                    toSectionAdapter!!.notifyDataSetChanged()
                    binding!!.spnCSToSection.setOnItemSelectedListener(object :
                        AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(
                            parent: AdapterView<*>?,
                            view: View?,
                            position: Int,
                            id: Long
                        ) {
                            hideKeyboard(this@AddSectionTransferActivity)
                            toSectionId = toSectionList!![position].id
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {}
                    })
                } catch (e: Exception) {
                    disableSpinner2(binding!!.spnCSToSection, false)
                    e.printStackTrace()
                    showLog(TAG, "" + e.message)
                }
            } else {
                disableSpinner2(binding!!.spnCSToSection, false)
                showLog(TAG, message)
            }
        }
    }

    /**
     * Program-batch targets, fetched by period and the current section id through
     * getResponseWithGetMethod2. It builds the same kind of list as populateToSection, with the
     * "Select" entry first, but a selection stores toSectionId2.
     */
    private fun populatePBSToSection(sectionId: String) {
        val calls = NetworkCalls(mContext)
        val map = HashMap<String, String>()
        map["periodId"] = calls.periodId.toString()
        map["sectionId"] = sectionId
        map["page"] = "1"
        map["start"] = "0"
        map["limit"] = "-1"
        calls.getResponseWithGetMethod2(
            mContext,
            "https://portal.example/rest/section/findAllSectionByBatchId",
            true,
            map
        ) { status, message, data ->
            if (status) {
                try {
                    val `object` = JSONObject(data.toString())
                    val dataCourse = `object`.optJSONArray("whatever")
                    disableSpinner2(binding!!.spnPBSToSection, true)
                    toSectionList = ArrayList()
                    toSectionList!!.add(Parent_Dto(0, "Select"))
                    for (j in 0 until dataCourse!!.length()) {
                        val jsonObject = dataCourse.optJSONObject(j)!!
                        val id = jsonObject.optInt("id")
                        val code = jsonObject.optString("value")
                        toSectionList!!.add(Parent_Dto(id, code))
                    }
                    toSectionAdapter = ParentAdapter(mContext, toSectionList)
                    binding!!.spnPBSToSection.setAdapter(toSectionAdapter)
                    toSectionAdapter!!.notifyDataSetChanged()
                    binding!!.spnPBSToSection.setOnItemSelectedListener(object :
                        AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(
                            parent: AdapterView<*>?,
                            view: View?,
                            position: Int,
                            id: Long
                        ) {
                            hideKeyboard(this@AddSectionTransferActivity)
                            toSectionId2 = toSectionList!![position].id
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {}
                    })
                } catch (e: Exception) {
                    disableSpinner2(binding!!.spnPBSToSection, false)
                    e.printStackTrace()
                    showLog(TAG, "" + e.message)
                }
            } else {
                disableSpinner2(binding!!.spnPBSToSection, false)
                showLog(TAG, message)
            }
        }
    }

    /**
     * The Submit checks run in a fixed order and stop at the first failure. The remark comes
     * first. Course mode then checks program, course and target, and program-batch mode checks
     * program and target. The upload count is checked last.
     */
    override fun onClick(view: View?) {
        super.onClick(view)
        when (view!!.id) {
            R.id.rlRequesterDetails -> showRequesterDetailsDialog()
            R.id.ivAdd -> {
                val intent = Intent(mContext, VoluntaryDocumentDialog::class.java)
                myVoluntaryLauncher.launch(intent)
            }

            R.id.btnSubmit -> {
                val str = binding!!.etRemark.text.toString()
                // A remark of only spaces counts as empty, which matches the trimmed text that is
                // submitted.
                if (str.trim().length == 0) {
                    showLong(
                        mContext,
                        "Please enter " + translationManager.REQUEST_REASON_REMARK_KEY
                    )
                    binding!!.etRemark.requestFocus()
                    return
                }
                if (binding!!.radioCourse.isChecked) {
                    // Position 0 is always the "Select" entry, so it means nothing has been
                    // chosen.
                    if (binding!!.spnCSProgram.selectedItemPosition == 0) {
                        showLong(
                            mContext,
                            "Please select " + translationManager.PROGRAM_KEY
                        )
                        return
                    }
                }
                if (binding!!.radioCourse.isChecked) {
                    if (binding!!.spnCSCourse.selectedItemPosition == 0) {
                        showLong(
                            mContext,
                            "Please select " + translationManager.COURSES_KEY
                        )
                        return
                    }
                }
                if (binding!!.radioCourse.isChecked) {
                    if (binding!!.spnCSToSection.selectedItemPosition == 0) {
                        showLong(
                            mContext,
                            "Please select to " + translationManager.TO_SECTION_KEY
                        )
                        return
                    }
                }
                if (binding!!.radioProgramBatch.isChecked) {
                    if (binding!!.spnPBSProgram.selectedItemPosition == 0) {
                        showLong(
                            mContext,
                            "Please select " + translationManager.PROGRAM_KEY
                        )
                        return
                    }
                }
                if (binding!!.radioProgramBatch.isChecked) {
                    if (binding!!.spnPBSToSection.selectedItemPosition == 0) {
                        showLong(
                            mContext,
                            "Please select " + translationManager.TO_SECTION_KEY
                        )
                        return
                    }
                }
                // Completeness is judged by count alone. tempList gains one entry per uploaded row
                // and loses it on removal; populateData clears it when it rebuilds the rows. With
                // no document rules both sizes are 0, so submission goes ahead.
                if (documentMandatoryList!!.size != tempList.size) {
                    showLong(mContext, "Please upload all mandatory documents")
                } else {
                    firebaseEventLog("SECTION_TRANSFER_REQUEST_APPLY")
                    // jsonBasicDetails is non-null whenever documentMandatoryList is, because
                    // populateData builds that list only after its jsonBasicDetails check.
                    submitRequestDetails(jsonBasicDetails!!)
                }
            }
        }
    }

    /**
     * Registered as a property initializer, so it exists before the activity starts, as the
     * activity result API requires. A RESULT_OK result writes the returned path into the row saved
     * in position and list, and marks its document name as shown.
     */
    private val myMandatoryLauncher =
        registerForActivityResult<Intent, ActivityResult>(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (null != result && result.resultCode == RESULT_OK) {
                val intent = result.data
                val path = intent!!.getStringExtra("path")
                list!!.isShowDocName = true
                list!!.path = path
                documentMandatoryList!![position] = list!!
                // The same row object is added only once, so uploading to one row again leaves the
                // count unchanged. Uploading row 2 twice still raises tempList's size by one.
                if (!tempList.contains(list!!)) tempList.add(list!!)
                // The adapter is rebuilt around the updated list and set again on the ListView,
                // not just notified.
                mandatoryDocumentsAddAdapter = MandatoryDocumentsAddAdapter(
                    mContext, documentMandatoryList, this
                )
                binding!!.lvMandatory.setAdapter(mandatoryDocumentsAddAdapter)
                mandatoryDocumentsAddAdapter!!.notifyDataSetChanged()
            }
        }

    /**
     * Each RESULT_OK adds a voluntary document with the returned docName and path. updateIcon then
     * turns off the add button once there are five.
     */
    private val myVoluntaryLauncher =
        registerForActivityResult<Intent, ActivityResult>(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (null != result && result.resultCode == RESULT_OK) {
                val intent = result.data
                val path = intent!!.getStringExtra("path")
                val name = intent.getStringExtra("docName")
                val dto = VoluntaryDocument_Dto(name, path)
                documentVoluntaryList.add(dto)
                updateIcon(documentVoluntaryList)
                stVoluntaryDocumentsAdapter = STVoluntaryDocumentsAdapter(
                    mContext,
                    documentVoluntaryList, this
                )
                binding!!.lvVoluntary.setAdapter(stVoluntaryDocumentsAdapter)
                stVoluntaryDocumentsAdapter!!.notifyDataSetChanged()
            }
        }

    /**
     * Builds the request body from the form state and posts it. Every value comes from state set
     * earlier: user ids from shared preferences, the remark, the settings config, both document
     * lists and the ids of the mode that is checked.
     */
    private fun submitRequestDetails(getJsonData: JSONObject) {
        val calls = NetworkCalls(mContext)
        val jsonObject = JSONObject()
        try {
            jsonObject.put("id", JSONObject.NULL)
            jsonObject.put("version", 0)
            val enteredBy = JSONObject()
            enteredBy.put("id", sharedPrefrenceManager.userIDFromKey)
            jsonObject.put("enteredBy", enteredBy)
            // requesterType is PARENTS when the stored parent flag is set and STUDENT otherwise.
            // requester and enteredBy both use the stored user id.
            if (sharedPrefrenceManager.isParentStatusFromKey) jsonObject.put(
                "requesterType",
                "PARENTS"
            ) else jsonObject.put("requesterType", "STUDENT")
            val requester = JSONObject()
            requester.put("id", sharedPrefrenceManager.userIDFromKey)
            jsonObject.put("requester", requester)
            // One timestamp is used for requestDate and for every mandatory document's
            // submissionDate.
            val format2UTC = convertTimestampToDate2(System.currentTimeMillis())
            jsonObject.put("requestDate", format2UTC)
            val remark = binding!!.etRemark.text.toString()
            jsonObject.put("remarks", remark.trim())
            jsonObject.put("comment", "")
            jsonObject.put("isWithdrawn", false)
            var default_assignee_data: JSONObject? = null
            var default_approver_data: JSONObject? = null
            // Each config entry overwrites both variables, so only the last one counts. With three
            // entries the third one's assignee and approver are sent, and with none both go out as
            // JSON null.
            val jsonArray = getJsonData.optJSONArray("serviceRequestProgramGroupConfig")
            if (jsonArray != null && jsonArray.length() > 0) {
                for (i in 0 until jsonArray.length()) {
                    val o = jsonArray.optJSONObject(i)
                    default_assignee_data = o!!.optJSONObject("defaultAssignee")
                    default_approver_data = o.optJSONObject("defaultApprover")
                }
            }
            val serviceRequestSetting = JSONObject()
            // The setting id is sent as optString text, so a missing id goes out as an empty
            // string.
            serviceRequestSetting.put("id", getJsonData.optString("id"))
            if (default_assignee_data != null) {
                serviceRequestSetting.put("defaultAssignee", default_assignee_data)
            } else {
                serviceRequestSetting.put("defaultAssignee", JSONObject.NULL)
            }
            if (default_approver_data != null) {
                serviceRequestSetting.put("defaultApprover", default_approver_data)
            } else {
                serviceRequestSetting.put("defaultApprover", JSONObject.NULL)
            }
            jsonObject.put("serviceRequestSetting", serviceRequestSetting)
            val mandatory = JSONArray()
            if (documentMandatoryList != null) {
                if (documentMandatoryList!!.size > 0) {
                    // Every mandatory row is sent with its stored path. The count check in onClick
                    // is what holds back submissions that lack uploads.
                    for (j in 0 until documentMandatoryList!!.size) {
                        val request = JSONObject()
                        request.put("isElectronic", true)
                        request.put("isInspectionRequired", false)
                        request.put("path", documentMandatoryList!![j].path)
                        request.put("submissionDate", format2UTC)
                        request.put("type", "EXT_DOCUMENT")
                        val document = JSONObject()
                        document.put("id", documentMandatoryList!![j].id)
                        request.put("documentType", document)
                        request.put("validTillDate", "")
                        mandatory.put(request)
                    }
                }
            }
            jsonObject.put("documents", mandatory)
            val voluntary = JSONArray()
            if (documentVoluntaryList.size > 0) {
                for (k in 0 until documentVoluntaryList.size) {
                    val requestVoluntry = JSONObject()
                    requestVoluntry.put("name", documentVoluntaryList[k].value)
                    requestVoluntry.put("path", documentVoluntaryList[k].path)
                    requestVoluntry.put("type", "DOCUMENT")
                    voluntary.put(requestVoluntry)
                }
            }
            jsonObject.put("voluntaryDocuments", voluntary)
            jsonObject.put("followupDetails", JSONObject.NULL)
            jsonObject.put("approvalDetails", JSONObject.NULL)
            jsonObject.put("dueDate", JSONObject.NULL)
            // The detail's assignee comes from the same last config entry, or is id 0 when that
            // entry had none.
            val assigneeId =
                if (default_assignee_data != null) default_assignee_data.optInt("id") else 0
            val detail = JSONObject()
            detail.put("id", "")
            detail.put("version", "")
            val assignee = JSONObject()
            assignee.put("id", assigneeId)
            detail.put("assignee", assignee)
            // The checked radio picks the id set. Course mode sends the variant and the ids
            // without a suffix, with isTransferRelatedProgram false. Program-batch mode sends the
            // ids ending in 2, with the flag true and no variant.
            if (binding!!.radioCourse.isChecked) {
                detail.put("isTransferRelatedProgram", false)
                detail.put("programId", programId)
                detail.put("batchId", batchId)
                detail.put("courseVariantId", courseVariantId)
                detail.put("fromSectionId", fromSectionId)
                detail.put("toSectionId", toSectionId)
            } else {
                detail.put("isTransferRelatedProgram", true)
                detail.put("programId", programId2)
                detail.put("batchId", batchId2)
                detail.put("fromSectionId", fromSectionId2)
                detail.put("toSectionId", toSectionId2)
            }
            detail.put("serviceRequest", JSONObject.NULL)
            jsonObject.put("detail", detail)
            //------------------------------------------Add new Request------------------------------------------------------------------//
            calls.getResponseWithPostJSONObjectMethod2(
                mContext,
                "https://portal.example/rest/sectionTransferServiceRequest",
                true,
                jsonObject
            ) { status, message, responseJsonObject ->
                if (status) {
                    // A positive id in response means success: IS_UPDATE is set, then the screen
                    // finishes. A response of 0 or none at all shows the generic error and keeps
                    // the form open.
                    val `object` = JSONObject(responseJsonObject.toString())
                    val id = `object`.optInt("response")
                    if (id > 0) {
                        showLong(
                            mContext,
                            getString(R.string.section_transfer_request_submitted_successfully)
                        )
                        AcademiaApp.IS_UPDATE = true
                        finish()
                    } else {
                        showLong(mContext, getString(R.string.something_went_wrong))
                    }
                } else {
                    // Every underscore in the error becomes a space, so "A_B_C" is shown as "A B
                    // C".
                    if (message.contains("_")) {
                        val newResponse = message.replace("_", " ")
                        showLong(mContext, newResponse)
                    } else {
                        showLong(mContext, message)
                    }
                }
            }
        } catch (e: java.lang.Exception) {
            // If building the body throws, the progress dialog is hidden, a generic error is shown
            // and the failure event is logged.
            e.printStackTrace()
            hideProgressDialog()
            showLong(mContext, getString(R.string.something_went_wrong))
            firebaseEventLog("RAISE_REQUEST_FAIL")
        }
    }


    /**
     * Shows requesterDetailsDto in a dialog that back presses and outside touches can't close,
     * only its close icon. Any empty value is shown as "-", and if the object is null every value
     * field keeps its layout text.
     */
    private fun showRequesterDetailsDialog() {
        val dialog = Dialog(mContext!!)
        val view3 = layoutInflater.inflate(
            R.layout.leave_requester_details_dialog,
            null
        )
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(view3)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val titleTextView = view3.findViewById<TextView>(R.id.titleTextView)
        val close: AppCompatImageView = view3.findViewById(R.id.ivClose)
        val tvRequesterName1 = view3.findViewById<TextView>(R.id.tvRequesterName1)
        val tvBatch1 = view3.findViewById<TextView>(R.id.tvBatch1)
        val tvProgram1 = view3.findViewById<TextView>(R.id.tvProgram1)
        val tvEmailId1 = view3.findViewById<TextView>(R.id.tvEmailId1)
        val tvMobileNumber1 = view3.findViewById<TextView>(R.id.tvMobileNumber1)
        titleTextView.text = translationManager.REQUESTER_DETAILS_KEY.uppercase(Locale.ROOT)
        tvRequesterName1.text = translationManager.REQUESTER_NAME_KEY
        tvBatch1.text = translationManager.BATCH_KEY
        tvProgram1.text = translationManager.PROGRAM_KEY
        tvEmailId1.text = translationManager.EMAILID_KEY
        tvMobileNumber1.text = translationManager.MOBILE_NUMBER_KEY
        val tvRequesterNameValue = view3.findViewById<TextView>(R.id.tvRequesterName)
        val tvBatchValue = view3.findViewById<TextView>(R.id.tvBatch)
        val tvProgramValue = view3.findViewById<TextView>(R.id.tvProgram)
        val tvEmailIdValue = view3.findViewById<TextView>(R.id.tvEmailId)
        val tvMobileNumberValue = view3.findViewById<TextView>(R.id.tvMobileNumber)
        if (requesterDetailsDto != null) {
            val leaveRequesterDetailsDto = requesterDetailsDto!!
            val requesterName = getCorrectedString(leaveRequesterDetailsDto.requeserName)
            val batch = getCorrectedString(leaveRequesterDetailsDto.batch)
            val program = getCorrectedString(leaveRequesterDetailsDto.program)
            val emailId = getCorrectedString(leaveRequesterDetailsDto.emailId)
            val mobileNumber = getCorrectedString(leaveRequesterDetailsDto.mobileNumber)
            if (!requesterName.equals("", ignoreCase = true)) {
                tvRequesterNameValue.text = requesterName
            } else {
                tvRequesterNameValue.text = "-"
            }
            if (!batch.equals("", ignoreCase = true)) {
                tvBatchValue.text = batch
            } else {
                tvBatchValue.text = "-"
            }
            if (!program.equals("", ignoreCase = true)) {
                tvProgramValue.text = program
            } else {
                tvProgramValue.text = "-"
            }
            if (!emailId.equals("", ignoreCase = true)) {
                tvEmailIdValue.text = emailId
            } else {
                tvEmailIdValue.text = "-"
            }
            if (!mobileNumber.equals("", ignoreCase = true)) {
                tvMobileNumberValue.text = mobileNumber
            } else {
                tvMobileNumberValue.text = "-"
            }
        }
        close.setOnClickListener { dialog.dismiss() }
        // The layout params start from the window's current attributes, so only width and height
        // change, and they are applied after show().
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog.show()
        dialog.window!!.attributes = lp
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // This relies on the superclass menu having a refresh item, which is hidden on this
        // screen.
        menu.findItem(R.id.refresh).isVisible = false
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Home goes through onBackPressed, so the up arrow asks for confirmation too.
            android.R.id.home -> onBackPressed()
            R.id.dashboardMenu -> {
                val intent = Intent(this@AddSectionTransferActivity, DashboardActivity::class.java)
                // NEW_TASK together with CLEAR_TASK makes the dashboard the root of a fresh task,
                // which drops this screen and every screen below it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The keyboard is hidden on every window focus change, including when a dialog opens or
        // closes.
        hideKeyboard(this)
    }

    /**
     * Below 5 documents the add icon is active and clickable. At 5 or more it is swapped and
     * disabled, so the fifth upload turns it off.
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

    override fun onBackPressed() {
        // Back never leaves straight away. showPopup asks first, and only its positive button
        // finishes the activity.
        showPopup()

    }

    private fun showPopup() {
        ProjectUtils.showDialog(mContext, "", getString(R.string.confirmation_message),
            { dialog, _ ->
                dialog.dismiss()
                // The slide animation is set before finish so it applies to the closing
                // transition.
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
                finish()
            }, { dialog, _ ->
                dialog.dismiss()
            }, false
        )
    }

    /**
     * Adapter callback for removal. It clears the row's path and shown flag, writes the row back
     * at pos and rebuilds the adapter, so the row must be uploaded again before Submit passes the
     * count check.
     */
    override fun onClickRemove(pos: Int, dto: MandatoryDocument_Dto?) {
        dto!!.setShowDocName(false)
        dto.setPath("")
        documentMandatoryList!![pos] = dto
        // tempList holds only the uploaded documents, so it is not indexed like documentMandatoryList
        tempList.remove(dto)
        mandatoryDocumentsAddAdapter = MandatoryDocumentsAddAdapter(
            mContext, documentMandatoryList, this
        )
        binding!!.lvMandatory.setAdapter(mandatoryDocumentsAddAdapter)
        mandatoryDocumentsAddAdapter!!.notifyDataSetChanged()
    }
}
