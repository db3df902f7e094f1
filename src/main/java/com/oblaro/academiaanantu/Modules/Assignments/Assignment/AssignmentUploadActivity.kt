/*
 * Runs a three-step submission chain, each step started only from the previous step's success
 * callback. uploadTemp sends the picked file as multipart and reads back its stored path.
 * saveDocument attaches that path and the file name to the submission record. submit marks the
 * record submitted or resubmitted. The progress dialog opened in uploadTemp stays up across all
 * three calls. It is closed either in submit's success branch or in failed, which every step calls
 * on error.
 */
package com.oblaro.academiaanantu.Modules.Assignments.Assignment

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.activity.result.contract.ActivityResultContracts
import com.oblaro.academiaanantu.FastNetworking.NetworkCalls
import com.oblaro.academiaanantu.Helpers.Objects.ScopedStorageHelper
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.AssignmentUploadActivityBinding
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/**
 * Submits (or, with reSubmitStatus 1, resubmits) the student's work for one assignment: the chosen
 * file is uploaded to the temporary store, saved to the student's submission record
 * (groupAssignmentId) and the record is submitted. The detail screen reloads the status on resume.
 */
class AssignmentUploadActivity : BaseActivity() {
    private lateinit var binding: AssignmentUploadActivityBinding
    private var groupAssignmentId = 0
    private var assignmentId: String? = ""
    private var reSubmitStatus = 0
    /**
     * Stays null until the picker returns a usable path. The submit button checks it before
     * starting the chain.
     */
    private var file: File? = null

    /**
     * Registered as a field initializer so it exists before the activity starts, as the Activity
     * Result API requires.
     */
    private val picker = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val uri = result.data?.data
        if (result.resultCode == RESULT_OK && uri != null) {
            // ScopedStorageHelper turns the content Uri into a filesystem path. A null or empty
            // result keeps the previous file and label unchanged.
            val path = ScopedStorageHelper.getFilePath(this, uri)
            if (!path.isNullOrEmpty()) {
                file = File(path)
                binding.tvAttachment.text = file!!.name
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AssignmentUploadActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Missing extras fall back to 0 for the ids and the status. assignmentId becomes null when
        // absent, because getStringExtra returns null.
        groupAssignmentId = intent.getIntExtra("groupAssignmentId", 0)
        assignmentId = intent.getStringExtra("assignmentId")
        reSubmitStatus = intent.getIntExtra("reSubmitStatus", 0)
        binding.includeTB.groupToolbar.title = translationManager.HOMEWORK_ASSIGNMENT_KEY.uppercase()
        setSupportActionBar(binding.includeTB.groupToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        if (Flags.COLOR_FLAG) setScreenThemeColor(R.color.colorAssignment, binding.includeTB.groupToolbar)
        binding.btnBrowse.setOnClickListener {
            picker.launch(Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*"))
        }
        binding.btnSubmit.setOnClickListener {
            if (file == null) ProjectUtils.showLong(this, getString(R.string.please_select_a_document)) else uploadTemp(file!!)
        }
    }

    private fun uploadTemp(file: File) {
        val calls = NetworkCalls(this)
        // Tags the upload with the homework module, the student as entity and the SUBMITED_DOC doc
        // type, the same docType that saveDocument sends.
        val params = hashMapOf("id" to "", "module" to "homework", "entityId" to calls.studentId.toString(),
            "entityType" to "student", "doctype" to "SUBMITED_DOC")
        showProgressDialog(this)
        // The call's own progress flag is off because the dialog shown above already covers the
        // whole chain.
        calls.getResponseWithMultiPartMethod(this, "https://portal.example/rest/file/uploadTemp", false, params, hashMapOf("file" to file)) { status, message, response ->
            if (status) saveDocument(JSONObject(response.toString()).optString("path"), file.name) else failed(message)
        }
    }

    private fun saveDocument(path: String, name: String) {
        // Links the uploaded path to both the group record (groupAssignmentId) and the course
        // assignment (assignmentId), as a one-element documents array.
        val body = JSONObject().put("groupHomeWorkAssignmentId", groupAssignmentId).put("courseHomeWorkAssignmentId", assignmentId)
            .put("docType", "SUBMITED_DOC").put("documents", JSONArray().put(JSONObject().put("path", path).put("documentName", name)))
        NetworkCalls(this).getResponseWithPostJSONObjectMethod(this,
            "https://portal.example/rest/groupHomeworkAssignmentDocument/saveMultipleDocument", false, body) { status, message, _ ->
            if (status) submit() else failed(message)
        }
    }

    private fun submit() {
        val body = JSONObject().put("id", groupAssignmentId)
            .put("submissionStatus", getString(if (reSubmitStatus == 1) R.string.reSubmitted else R.string.submitted))
        NetworkCalls(this).getResponseWithPostJSONObjectMethod(this,
            "https://portal.example/rest/groupHomeworkAssignmentDocument/submitForm", false, body) { status, message, _ ->
            if (status) {
                // Only the last step's success closes the dialog and leaves the screen, so the
                // student returns only after all three calls succeed.
                hideProgressDialog()
                ProjectUtils.showLong(this, getString(R.string.assignment_submitted_successfully))
                finish()
            } else failed(message)
        }
    }

    /**
     * Common error end of the chain: closes the progress dialog and shows the server's message.
     * The screen stays open, so the picked file is kept for another try.
     */
    private fun failed(message: String?) {
        hideProgressDialog()
        showAlertDialog(this, translationManager.WARNING_TITLE_KEY, message)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }
}
