/*
 * Shows the details of one homework assignment and lets the student download its attachments and
 * open the upload screen when a submission is allowed. onCreate reads the Assignment_Dto extra,
 * fills the header fields, and starts two chained requests: first the document list, then the
 * description, after which populateData builds the attachment list. onResume separately fetches
 * the student's submission record, which sets the status label and decides whether the submit
 * button is enabled. A tap on an attachment stores its id and file name in fields;
 * callAPIWithPermission reads them, either at once or after the storage permission result arrives.
 */
package com.oblaro.academiaanantu.Modules.Assignments.Assignment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.core.content.ContextCompat
import com.oblaro.academiaanantu.FastNetworking.DownloadFileFromURLTask
import com.oblaro.academiaanantu.FastNetworking.DownloadListener
import com.oblaro.academiaanantu.Helpers.Objects.ScopedStorageHelper
import com.oblaro.academiaanantu.Modules.Assignments.Assignment.Adapters.DocumentAdapter
import com.oblaro.academiaanantu.Modules.Assignments.Assignment.Models.AssignmentDocument_Dto
import com.oblaro.academiaanantu.Modules.Assignments.Assignment.Models.Assignment_Dto
import com.oblaro.academiaanantu.Modules.Dashboard.DashboardActivity
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.ConnectionDetector.isConnectingToInternet
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.Utils.ProjectUtils.getAcademiaFormatLongDate
import com.oblaro.academiaanantu.Utils.ProjectUtils.getAcademiaFormatLongTime
import com.oblaro.academiaanantu.Utils.ProjectUtils.getCorrectedString
import com.oblaro.academiaanantu.Utils.ProjectUtils.hasAndroid10
import com.oblaro.academiaanantu.Utils.ProjectUtils.hasPermissionInManifest
import com.oblaro.academiaanantu.Utils.ProjectUtils.showDialog
import com.oblaro.academiaanantu.Utils.ProjectUtils.showLog
import com.oblaro.academiaanantu.Utils.ProjectUtils.showLong
import com.oblaro.academiaanantu.databinding.AssignmentDetailActivityBinding
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import org.json.JSONArray
import org.json.JSONObject

/**
 * Dates are epoch milliseconds. The status helpers compare them against System.currentTimeMillis()
 * each time a submission response arrives.
 */
class AssignmentDetailActivity : BaseActivity() {
    /**
     * Parsed document-list response. It is stored here because the description request runs
     * afterwards, and populateData reads both responses together.
     */
    var getHWDocument: JSONObject? = null
    var getHWDescription: JSONObject? = null
    /**
     * Rebuilt by each populateData run; the attachment click handler looks items up by their list
     * position in it.
     */
    var assignmentDocumentList: ArrayList<AssignmentDocument_Dto>? = null
    var documentAdapter: DocumentAdapter? = null
    var assignment_dto: Assignment_Dto? = null
    var binding: AssignmentDetailActivityBinding? = null
    /**
     * Set to this in onCreate before any other use; every network call, dialog and color lookup
     * goes through it.
     */
    private var mContext: Context? = null
    /**
     * Set once from the DTO in showAssignmentData, which runs in onCreate and so before the first
     * onResume response needs it.
     */
    var publishDate: Long = 0
    var submissionDate: Long = 0
    /**
     * Filled from the submission record's resubmissionDueDate. optLong gives 0 when the key is
     * absent, so a missing value always counts as a closed resubmission window.
     */
    var reSubmitDate: Long = 0
    /**
     * Overwritten for every submission row, so after the loop it holds the last row's id. The
     * submit click handlers read this field when clicked, not when attached.
     */
    var groupAssignmentId: Int = 0
    /**
     * Written by downloadDocument and read by callAPIWithPermission. This shared state is what
     * lets a download deferred behind a permission prompt still know which file to fetch.
     */
    var documentId: String? = ""
    var documentName: String? = ""
    /**
     * The raw server value, even when the label falls back to pending text. An unrecognised value
     * therefore still reaches the final branch of the button logic.
     */
    var submissionStatus: String = ""
    private val TAG = "AssignmentDetailActivity"
    /**
     * The order matters: mContext and the labels are set up before showAssignmentData uses them.
     * The caller must put an Assignment_Dto under "assignment_list", because the extra is cast
     * with no check.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AssignmentDetailActivityBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        showLog(TAG, "onCreate")
        mContext = this
        Initialize()
        // This must be assigned here because onResume, which the lifecycle always runs after
        // onCreate, dereferences assignment_dto with !!.
        assignment_dto =
            intent.getSerializableExtra("assignment_list") as Assignment_Dto
        showAssignmentData(assignment_dto!!)
    }

    /**
     * Sets the toolbar title and the static captions from translationManager strings, and records
     * the screen-open event.
     */
    private fun Initialize() {
        binding!!.includeTB.groupToolbar.title = translationManager.HOMEWORK_ASSIGNMENT_KEY.uppercase()
        setSupportActionBar(binding!!.includeTB.groupToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true) //To set the Back arrow
        // The assignment theme color is applied only when the global color flag is on; otherwise
        // the toolbar keeps its default look.
        if (Flags.COLOR_FLAG) setScreenThemeColor(
            R.color.colorAssignment,
            binding!!.includeTB.groupToolbar
        )
        binding!!.tvCourseVariant1.text = translationManager.COURSE_VARIANT_KEY
        binding!!.tvFacultyName1.text = translationManager.FACULTY_KEY
        binding!!.tvCourseStatus1.text = translationManager.COURSE_STATUS_KEY + " - "
        binding!!.tvAttachment1.text = translationManager.ATTACHMENT_KEY
        binding!!.tvPublishedDate1.text = translationManager.PUBLISH_DATE_KEY
        binding!!.tvDueOn1.text = translationManager.DUE_ON_KEY
        firebaseEventLog("HOMEWORK_ASSIGNMENT_DETAIL")
    }

    /**
     * Each header text is replaced only when getCorrectedString yields a non-empty value, so the
     * layout's default text stays otherwise.
     */
    private fun showAssignmentData(assignment_dto: Assignment_Dto) {
        var val_ = getCorrectedString(assignment_dto.courseName)
        if (!val_.equals("", true)) binding!!.tvCourseName.text = val_
        val_ = getCorrectedString(assignment_dto.assignmentName)
        if (!val_.equals("", true)) binding!!.tvAssignmentName.text = val_
        val_ = getCorrectedString(assignment_dto.courseVariant)
        if (!val_.equals("", true)) binding!!.tvCourseVariant.text = val_
        val_ = getCorrectedString(assignment_dto.facultyName)
        if (!val_.equals("", true)) binding!!.tvFacultyName.text = val_

        publishDate = assignment_dto.publish_date_long
        val date = getAcademiaFormatLongDate(publishDate, mContext)
        val time = getAcademiaFormatLongTime(publishDate, mContext)
        // The date and time are joined with a space, but only when the date formatter returns
        // something; the time alone is never shown.
        if (!date.equals("", true)) binding!!.tvPublishedDate.text =
            "$date $time"
        submissionDate = assignment_dto.submission_last_date_long
        val date2 = getAcademiaFormatLongDate(submissionDate, mContext)
        val time2 = getAcademiaFormatLongTime(submissionDate, mContext)
        if (!date2.equals("", true)) binding!!.tvDueOn.text =
            "$date2 $time2"

        // Starts the request chain. Attachments and description load asynchronously after the
        // synchronous header fill above.
        populateAssignmentDocument(assignment_dto.id.toString())
    }

    /**
     * Requests the attachment rows for this assignment and the current admission. Whatever the
     * outcome, it hands off to populateAssignmentDescription, which is where the progress dialog
     * opened here gets hidden.
     */
    private fun populateAssignmentDocument(assignmentId: String) {
        val networkCalls = com.oblaro.academiaanantu.FastNetworking.NetworkCalls(mContext)
        val getPayload = HashMap<String, String>()
        getPayload.put("admissionId", networkCalls.admissionId.toString())
        getPayload.put("courseHomeWorkAssignmentId", assignmentId)
        getPayload.put("page", "1")
        getPayload.put("start", "0")
        getPayload.put("limit", "-1")
        // The dialog shown here is hidden only in the description request's callback. Both
        // requests are therefore covered by a single spinner.
        showProgressDialog(mContext)
        networkCalls.getResponseWithGetMethod(
            mContext,
            "https://portal.example/rest/groupHomeworkAssignmentDocument/findByCriteria",
            false,
            getPayload
        ) { status, message, response ->
            if (status) {
                // A parse failure still continues to the description request, so the description
                // can appear even when the attachment list cannot.
                try {
                    getHWDocument = JSONObject(response.toString())
                    populateAssignmentDescription(assignmentId)
                } catch (e: Exception) {
                    e.printStackTrace()
                    populateAssignmentDescription(assignmentId)
                    binding!!.llAttachment.visibility = View.GONE
                }
            } else {
                // The request failed, so getHWDocument stays null. Attachments are hidden, and the
                // chain continues so the spinner is still dismissed.
                populateAssignmentDescription(assignmentId)
                binding!!.llAttachment.visibility = View.GONE
                showLog(TAG, message)
            }
        }
    }

    /**
     * The second request in the chain. Its callback always hides the progress dialog first, then
     * builds the view only if the body parses.
     */
    private fun populateAssignmentDescription(assignmentId: String) {
        val networkCalls = com.oblaro.academiaanantu.FastNetworking.NetworkCalls(mContext)
        val getPayload = HashMap<String, String>()
        getPayload["id"] = assignmentId
        networkCalls.getResponseWithGetMethod(
            mContext,
            "https://portal.example/rest/courseHomeWorkAssignment/findById",
            false,
            getPayload
        ) { status, message, response ->
            hideProgressDialog()
            // populateData runs only on this success path. If the description fails, the
            // attachment list is never built, even if documents arrived.
            if (status) {
                try {
                    getHWDescription = JSONObject(response.toString())
                    // The description is stored in a field before this call because populateData
                    // reads both stored responses rather than taking parameters.
                    populateData()
                } catch (e: Exception) {
                    e.printStackTrace()
                    binding!!.llDescription.visibility = View.GONE
                }
            } else {
                binding!!.llDescription.visibility = View.GONE
                showLog(TAG, message)
            }
        }
    }

    /**
     * Shows the description, then maps each object in the document response's "rows" array to a
     * DTO and binds the list. Every failure here is caught and logged; whatever visibility was
     * already set on the attachment and description sections is kept.
     */
    private fun populateData() {
        try {
            // optString returns an empty string for a missing key. An absent description therefore
            // hides the section the same way an empty one does.
            val description = getCorrectedString(getHWDescription?.optString("description"))
            if (!description.equals("", true)) {
                binding!!.llDescription.visibility = View.VISIBLE
                binding!!.tvDescription.text = description
            } else {
                binding!!.llDescription.visibility = View.GONE
            }

            var documentArray: JSONArray? = null
            // When no document response was stored, documentArray stays null. The loop below then
            // throws, and the outer catch ends the method after the description step has already
            // run.
            if (getHWDocument != null) documentArray = getHWDocument!!.getJSONArray("rows")
            assignmentDocumentList = ArrayList()
            // Rows are read in order with opt calls, so missing keys become empty strings rather
            // than errors.
            for (i in 0 until documentArray!!.length()) {
                val assignmentDocument = documentArray.optJSONObject(i)
                val documentId = assignmentDocument.optString("documentId")
                val documentName = assignmentDocument.optString("documentName")
                val path = assignmentDocument.optString("path")
                assignmentDocumentList!!.add(
                    AssignmentDocument_Dto(
                        documentId,
                        documentName,
                        path
                    )
                )
            }
            // An empty rows array hides the attachment section, as a failed fetch does.
            if (assignmentDocumentList != null && assignmentDocumentList!!.size > 0) {
                binding!!.llAttachment.visibility = View.VISIBLE
                documentAdapter = DocumentAdapter(mContext, assignmentDocumentList)
                binding!!.attachmentsListView.adapter = documentAdapter
                // The position maps straight to the list used by the adapter, so the tapped row
                // and the downloaded document match.
                binding!!.attachmentsListView.setOnItemClickListener { parent, view, position, id ->
                    val assignmentDocument_dto = assignmentDocumentList!![position]
                    downloadDocument(assignmentDocument_dto)
                }
            } else {
                binding!!.llAttachment.visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
            showLog(TAG, "" + e.message)
        }
    }

    /**
     * Returns 1 while the due time is still in the future, otherwise 0. For example, with due =
     * 2000 a time of 1999 gives 1, while 2000 or later gives 0. A due date of 0 always gives 0.
     */
    private fun getDueStatus(due_date: Long): Int {
        // if due_date > current_date return 1 else 0
        val current_time = System.currentTimeMillis()
        return if (current_time < due_date) {
            1
        } else {
            0
        }
    }

    /**
     * Returns 1 only when now is strictly after the publish time; at publish = 1000, a time of
     * 1000 still gives 0.
     */
    private fun getPublishStatus(publishDate: Long): Int {
        // if current_date > publish_date return 1 else 0
        val current_time = System.currentTimeMillis()
        return if (current_time > publishDate) {
            1
        } else {
            0
        }
    }

    /**
     * Same rule as getDueStatus, applied to the resubmission deadline. A deadline of 0 from a
     * missing field always gives 0.
     */
    private fun getReSubmitStatus(reSubmitDate: Long): Int {
        val currentDate = System.currentTimeMillis()
        return if (currentDate < reSubmitDate) {
            1
        } else {
            0
        }
    }

    /**
     * The submission record is refetched on every resume, so the status and button update after
     * returning from AssignmentUploadActivity.
     */
    override fun onResume() {
        super.onResume()
        populateSavedDocument()
    }

    /**
     * Fetches the student's submission record for this assignment. It sets the colored status
     * label and the submit button's state, message and click target. Every failure path, including
     * an empty row list, shows the pending text in the pending color and leaves the button
     * untouched.
     */
    private fun populateSavedDocument() {
        val assignmentId: String = java.lang.String.valueOf(assignment_dto!!.id)
        val networkCalls = com.oblaro.academiaanantu.FastNetworking.NetworkCalls(mContext)
        val getPayload = HashMap<String, String>()
        getPayload["id"] = assignmentId
        getPayload["docType"] = "SUBMITED_DOC"
        getPayload["userId"] = java.lang.String.valueOf(networkCalls.studentId)
        getPayload["portalId"] = "3"
        networkCalls.getResponseWithGetMethod(
            mContext,
            "https://portal.example/rest/groupHomeWorkAssignment/getGroupHomeWorkAssignment",
            false,
            getPayload
        ) { status, message, response ->
            if (status) {
                try {
                    // getJSONArray throws when the key is absent. That lands in the catch below,
                    // which shows the pending text.
                    val rootObject = JSONObject(response.toString())
                    val rowsArray = rootObject.getJSONArray("whatever")
                    if (rowsArray != null && rowsArray.length() > 0) {
                        var i = 0
                        val size = rowsArray.length()
                        // Each row rewrites the shared fields and the whole UI, so with several
                        // rows only the last one's state remains visible.
                        while (i < size) {
                            val submittedObject = rowsArray.optJSONObject(i)
                            groupAssignmentId = submittedObject.optInt("id")
                            submissionStatus = submittedObject.optString("submissionStatus")
                            reSubmitDate = submittedObject.optLong("resubmissionDueDate")
                            binding!!.tvCourseStatus.text = submissionStatus
                            // Status comparisons ignore case against localized string resources.
                            // "Submitted" and "reSubmitted" share one color, and any other value
                            // is shown as pending.
                            if (submissionStatus.equals(getString(R.string.pending), true)) {
                                binding!!.tvCourseStatus.setTextColor(
                                    ContextCompat.getColor(
                                        mContext!!,
                                        R.color.colorPending
                                    )
                                )
                            } else if (submissionStatus.equals(getString(R.string.saved), true)) {
                                binding!!.tvCourseStatus.setTextColor(
                                    ContextCompat.getColor(
                                        mContext!!,
                                        R.color.colorSaved
                                    )
                                )
                            } else if (submissionStatus.equals(getString(R.string.completed), true)) {
                                binding!!.tvCourseStatus.setTextColor(
                                    ContextCompat.getColor(
                                        mContext!!,
                                        R.color.colorCompleted
                                    )
                                )
                            } else if (submissionStatus.equals(getString(R.string.submitted), true)) {
                                binding!!.tvCourseStatus.setTextColor(
                                    ContextCompat.getColor(
                                        mContext!!,
                                        R.color.colorSubmitted
                                    )
                                )
                            } else if (submissionStatus.equals(
                                    getString(R.string.reSubmitted),
                                    true
                                )
                            ) {
                                binding!!.tvCourseStatus.setTextColor(
                                    ContextCompat.getColor(
                                        mContext!!,
                                        R.color.colorSubmitted
                                    )
                                )
                            } else {
                                // Only the label is replaced; submissionStatus keeps the server
                                // value, so none of the button branches below match it except the
                                // last one.
                                binding!!.tvCourseStatus.text = getString(R.string.pending)
                                binding!!.tvCourseStatus.setTextColor(
                                    ContextCompat.getColor(
                                        mContext!!,
                                        R.color.colorPending
                                    )
                                )
                            }
                            // Whether the button is shown at all depends on the DTO's
                            // hwOnlineSubmissions flag, compared to "Yes" ignoring case.
                            val onlineSubmission = assignment_dto!!.hwOnlineSubmissions
                            // Each status is 0 or 1. For example, with publish = 1000, due = 2000
                            // and now = 1500, due and publish are both 1, so a pending record
                            // enables the button.
                            val dueStatus = getDueStatus(submissionDate)
                            val publishStatus = getPublishStatus(publishDate)
                            val reSubmitStatus = getReSubmitStatus(reSubmitDate)

                            // When online submission is on, the cases decide enabled or disabled
                            // from status, publication and deadlines. Every enabled case opens
                            // AssignmentUploadActivity with groupAssignmentId, assignmentId and
                            // the current reSubmitStatus.
                            if (onlineSubmission.equals("Yes", true)) {
                                binding!!.btnSubmit.visibility = View.VISIBLE
                                if (dueStatus == 1 && publishStatus == 1 && submissionStatus.equals(
                                        getString(R.string.pending),
                                        true
                                    )
                                ) {
                                    binding!!.btnSubmit.isEnabled = true
                                    binding!!.tvSubmitMsg.visibility = View.GONE
                                    binding!!.btnSubmit.background = ContextCompat.getDrawable(
                                        mContext!!,
                                        R.drawable.bg_submit
                                    )
                                    // The listener captures assignmentId and reSubmitStatus as
                                    // they were at this response. groupAssignmentId is read from
                                    // the field when the button is clicked.
                                    binding!!.btnSubmit.setOnClickListener {
                                        val intent =
                                            Intent(
                                                mContext,
                                                AssignmentUploadActivity::class.java
                                            )
                                        intent.putExtra(
                                            "groupAssignmentId",
                                            groupAssignmentId
                                        )
                                        intent.putExtra("assignmentId", assignmentId)
                                        intent.putExtra("reSubmitStatus", reSubmitStatus)
                                        startActivity(intent)
                                    }
                                } else if (dueStatus == 0 && publishStatus == 1 && submissionStatus.equals(
                                        getString(R.string.pending), true
                                    )
                                ) {
                                    // Pending but past due: the button reopens only while the
                                    // resubmission deadline is ahead. For example, with due =
                                    // 2000, resubmit = 3000 and now = 2500, reSubmitStatus is 1,
                                    // which is passed on.
                                    if (reSubmitStatus == 1) {
                                        binding!!.btnSubmit.isEnabled = true
                                        binding!!.tvSubmitMsg.visibility = View.GONE
                                        binding!!.btnSubmit.background =
                                            ContextCompat.getDrawable(mContext!!, R.drawable.bg_submit)
                                        binding!!.btnSubmit.setOnClickListener {
                                            val intent =
                                                Intent(
                                                    mContext,
                                                    AssignmentUploadActivity::class.java
                                                )
                                            intent.putExtra(
                                                "groupAssignmentId",
                                                groupAssignmentId
                                            )
                                            intent.putExtra("assignmentId", assignmentId)
                                            intent.putExtra("reSubmitStatus", reSubmitStatus)
                                            startActivity(intent)
                                        }
                                    } else {
                                        binding!!.btnSubmit.isEnabled = false
                                        binding!!.tvSubmitMsg.visibility = View.VISIBLE
                                        binding!!.tvSubmitMsg.text =
                                            getString(R.string.you_cannot_submit_this_assignment)
                                        binding!!.btnSubmit.background =
                                            ContextCompat.getDrawable(
                                                mContext!!,
                                                R.drawable.bg_submit_disable
                                            )
                                    }
                                } else if (dueStatus == 1 && publishStatus == 1 && submissionStatus.equals(
                                        getString(R.string.saved), true
                                    )
                                ) {
                                    // A saved draft can be submitted only before the due time. A
                                    // saved draft past due matches none of these cases and ends in
                                    // the final else.
                                    binding!!.btnSubmit.isEnabled = true
                                    binding!!.tvSubmitMsg.visibility = View.GONE
                                    binding!!.btnSubmit.background =
                                        ContextCompat.getDrawable(mContext!!, R.drawable.bg_submit)
                                    binding!!.btnSubmit.setOnClickListener {
                                        val intent =
                                            Intent(
                                                mContext,
                                                AssignmentUploadActivity::class.java
                                            )
                                        intent.putExtra(
                                            "groupAssignmentId",
                                            groupAssignmentId
                                        )
                                        intent.putExtra("assignmentId", assignmentId)
                                        intent.putExtra("reSubmitStatus", reSubmitStatus)
                                        startActivity(intent)
                                    }
                                } else if ((dueStatus == 1 || dueStatus == 0) && publishStatus == 1 && submissionStatus.equals(
                                        getString(R.string.submitted), true
                                    )
                                ) {
                                    // The dueStatus test is always true because it only ever
                                    // returns 0 or 1. Submitted records therefore depend only on
                                    // publication and the resubmission deadline.
                                    if (reSubmitStatus == 1) {
                                        binding!!.btnSubmit.isEnabled = true
                                        binding!!.tvSubmitMsg.visibility = View.GONE
                                        binding!!.btnSubmit.background =
                                            ContextCompat.getDrawable(
                                                mContext!!,
                                                R.drawable.bg_submit
                                            )
                                        binding!!.btnSubmit.setOnClickListener {
                                            val intent =
                                                Intent(
                                                    mContext,
                                                    AssignmentUploadActivity::class.java
                                                )
                                            intent.putExtra(
                                                "groupAssignmentId",
                                                groupAssignmentId
                                            )
                                            intent.putExtra("assignmentId", assignmentId)
                                            intent.putExtra("reSubmitStatus", reSubmitStatus)
                                            startActivity(
                                                intent
                                            )
                                        }
                                    } else {
                                        binding!!.btnSubmit.isEnabled = false
                                        binding!!.btnSubmit.background =
                                            ContextCompat.getDrawable(
                                                mContext!!,
                                                R.drawable.bg_submit_disable
                                            )
                                        binding!!.tvSubmitMsg.visibility = View.VISIBLE
                                        binding!!.tvSubmitMsg.text =
                                            getString(R.string.you_have_already_submitted_this_assignment)
                                        binding!!.tvSubmitMsg.setTextColor(
                                            ContextCompat.getColor(
                                                mContext!!,
                                                R.color.colorCompleted
                                            )
                                        )
                                    }
                                } else if ((dueStatus == 1 || dueStatus == 0) && publishStatus == 1 && submissionStatus.equals(
                                        getString(R.string.completed), true
                                    )
                                ) {
                                    // Completed and reSubmitted records always disable the button
                                    // with the already-submitted message, whatever the deadlines
                                    // say.
                                    binding!!.btnSubmit.isEnabled = false
                                    binding!!.btnSubmit.background =
                                        ContextCompat.getDrawable(mContext!!, R.drawable.bg_submit_disable)
                                    binding!!.tvSubmitMsg.visibility = View.VISIBLE
                                    binding!!.tvSubmitMsg.text =
                                        getString(R.string.you_have_already_submitted_this_assignment)
                                    binding!!.tvSubmitMsg.setTextColor(
                                        ContextCompat.getColor(
                                            mContext!!,
                                            R.color.colorCompleted
                                        )
                                    )
                                } else if ((dueStatus == 1 || dueStatus == 0) && publishStatus == 1 && submissionStatus.equals(
                                        getString(
                                            R.string.reSubmitted
                                        ), true
                                    )
                                ) {
                                    binding!!.btnSubmit.isEnabled = false
                                    binding!!.btnSubmit.background = ContextCompat.getDrawable(
                                        mContext!!,
                                        R.drawable.bg_submit_disable
                                    )
                                    binding!!.tvSubmitMsg.visibility = View.VISIBLE
                                    binding!!.tvSubmitMsg.text =
                                        getString(R.string.you_have_already_submitted_this_assignment)
                                    binding!!.tvSubmitMsg.setTextColor(
                                        ContextCompat.getColor(
                                            mContext!!,
                                            R.color.colorCompleted
                                        )
                                    )
                                } else {
                                    // This covers unpublished assignments, saved drafts past due
                                    // and unrecognised statuses. The message view is made visible
                                    // without new text, so it shows whatever text it last held.
                                    binding!!.tvSubmitMsg.visibility = View.VISIBLE
                                    binding!!.btnSubmit.isEnabled = false
                                    binding!!.btnSubmit.background = ContextCompat.getDrawable(
                                        mContext!!,
                                        R.drawable.bg_submit_disable
                                    )
                                }
                            } else {
                                // With online submission off, the button is hidden. A message is
                                // shown only for a pending assignment past its due time; the
                                // message view is otherwise left as it was.
                                binding!!.btnSubmit.visibility = View.GONE
                                if (dueStatus == 0 && publishStatus == 1 && submissionStatus.equals(
                                        getString(
                                            R.string.pending
                                        ), true
                                    )
                                ) {
                                    binding!!.tvSubmitMsg.visibility = View.VISIBLE
                                    binding!!.tvSubmitMsg.text =
                                        getString(R.string.you_cannot_submit_this_assignment)
                                }
                            }
                            i++
                        }
                    } else {
                        // No submission rows at all: shown as pending, and the button keeps its
                        // earlier or default state.
                        binding!!.tvCourseStatus.text = getString(R.string.pending)
                        binding!!.tvCourseStatus.setTextColor(
                            ContextCompat.getColor(
                                mContext!!,
                                R.color.colorPending
                            )
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Any parse or lookup exception during the loop ends processing, and the label
                    // falls back to pending. Rows already handled keep their effect on the button.
                    binding!!.tvCourseStatus.text = getString(R.string.pending)
                    binding!!.tvCourseStatus.setTextColor(
                        ContextCompat.getColor(
                            mContext!!,
                            R.color.colorPending
                        )
                    )
                }
            } else {
                // The request itself failed; the label shows pending and the server message is
                // logged.
                binding!!.tvCourseStatus.text = getString(R.string.pending)
                binding!!.tvCourseStatus.setTextColor(
                    ContextCompat.getColor(
                        mContext!!,
                        R.color.colorPending
                    )
                )
                showLog(TAG, message)
            }
        }
    }

    /**
     * Stores the tapped document's id and file name in fields, then downloads. Below Android 10 it
     * first checks the storage permission through request code 100, which
     * onRequestPermissionsResult handles.
     */
    private fun downloadDocument(assignmentDocument_dto: AssignmentDocument_Dto) {
        documentId = assignmentDocument_dto.documentId
        val tempPath = getCorrectedString(assignmentDocument_dto.path)
        if (!tempPath.equals("", true)) {
            // The file name is the text after the last slash, so "a/b/file.pdf" becomes
            // "file.pdf". A path with no slash gives index -1, so the whole path is used.
            val index = tempPath.lastIndexOf("/")
            val imageName = tempPath.substring(index + 1)
            documentName = imageName
        }
        // On Android 10 and later no permission check is made before downloading.
        if (hasAndroid10()) {
            callAPIWithPermission()
        } else {
            // When this check returns false, the download waits for onRequestPermissionsResult
            // with code 100 to call callAPIWithPermission.
            if (hasPermissionInManifest(
                    this as Activity,
                    100,
                    ScopedStorageHelper.getPermission3()
                )
            ) {
                callAPIWithPermission()
            }
        }
    }

    /**
     * Downloads the document named by documentId into the "Assignment" folder as documentName. On
     * success it opens the file; on failure it shows the error.
     */
    private fun callAPIWithPermission() {
        // Without connectivity, only a toast is shown, and no dialog or task is started.
        if (isConnectingToInternet(this)) {
            val URL =
                "https://portal.example/rest/documents/downloadFile/$documentId"
            showProgressDialog(mContext)
            // Both callbacks hide the progress dialog shown just above, so it is dismissed
            // whichever way the download ends.
            val listener: DownloadListener = object : DownloadListener {
                override fun onSuccess(path: String) {
                    hideProgressDialog()
                    firebaseEventLog("DOCUMENT_VIEW_ATTACHMENT")
                    showLong(mContext, "File is downloaded successfully at $path")
                    openFile(File(path), mContext)
                }

                override fun onFailure(error: String) {
                    hideProgressDialog()
                    showLong(mContext, error)
                    firebaseEventLog("NOT_FOUND_DOCUMENT_ATTACHMENT")
                }
            }
            // documentName is never null here: it starts as "" and is assigned only String values.
            val asyncTask =
                DownloadFileFromURLTask(mContext!!, URL, "Assignment", documentName!!, listener)
            asyncTask.execute()
        } else {
            showLong(mContext, "Please Check Your Internet Connection!")
        }
        // Runs after both branches, so the attachment event is recorded even when there is no
        // connection.
        firebaseEventLog("HOMEWORK_ASSIGNMENT_ATTACHMENT")
    }

    /**
     * Handles only request code 100, the code used by downloadDocument. A grant resumes the
     * download; a refusal or an empty result array shows a dialog offering to check again.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        var permission = false
        when (requestCode) {
            // An empty grantResults array, which is what a cancelled request returns, counts as a
            // denial.
            100 -> if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permission = true
            } else {
                showDialog(
                    mContext,
                    getString(R.string.app_name),
                    getString(R.string.allow_all_permissions),
                    { dialog, which ->
                        dialog.dismiss()
                        // The positive button re-runs the manifest permission check and downloads
                        // only if it now passes; the negative button just closes the dialog.
                        if (hasPermissionInManifest(
                                this as Activity,
                                100,
                                ScopedStorageHelper.getPermission3()
                            )
                        ) {
                            callAPIWithPermission()
                        }
                    },
                    { dialog, which -> dialog.dismiss() },
                    false
                )
            }
        }
        // The download starts after the when block, so it is reached only through the granted
        // branch.
        if (permission) {
            callAPIWithPermission()
        }
    }

    /**
     * Relies on super to inflate a menu that contains R.id.refresh, which this screen hides;
     * findItem would return null otherwise.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menu.findItem(R.id.refresh).isVisible = false
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
            R.id.dashboardMenu -> {
                val intent = Intent(this, DashboardActivity::class.java)
                // NEW_TASK together with CLEAR_TASK clears the existing task, so the dashboard
                // becomes the only activity and back cannot return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent)
                finish()
            }
        }
        // super still runs for every item, including the two handled above.
        return super.onOptionsItemSelected(item)
    }

    /**
     * The slide animation is applied after super, as this screen closes; the explicit finish()
     * ends the activity even if super did not.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        finish()
    }
}
