/*
 * Builds and submits a request to withdraw the student from an enrolled program. onCreate sets up
 * the toolbar and labels, then starts a chain of three GET calls: requester details, the request
 * settings for the type id passed in the intent, and the student's programs. Each call stores its
 * JSON in a field and then starts the next; any failure, or the last success, ends in
 * populateData, which fills the screen from whichever fields were set. Mandatory uploads come back
 * through one result launcher into documentMandatoryList and tempList, and voluntary ones through
 * another into documentVoluntaryList. onClick validates the form, then submitRequestDetails posts
 * a single JSON body built from those lists, the stored settings and the spinner selection.
 */
package com.oblaro.academiaanantu.Modules.MyRequest.Transfer.WithdrawProgram

import android.annotation.SuppressLint
import android.app.Activity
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
import android.widget.AdapterView.OnItemClickListener
import android.widget.AdapterView.OnItemSelectedListener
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
import com.oblaro.academiaanantu.Modules.MyRequest.Transfer.ProgramTransfer.Adapters.FromToProgramAdapter
import com.oblaro.academiaanantu.Modules.MyRequest.Transfer.ProgramTransfer.Models.FromToProgram_Dto
import com.oblaro.academiaanantu.Modules.MyRequest.Transfer.WithdrawProgram.Adapters.WPVoluntaryDocumentsAdapter
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.WithdrawProgramAddActivityBinding
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * Implements the adapter's RemoveItem callback, so removing an uploaded mandatory document on a
 * row comes back to onClickRemove.
 */
class AddWithdrawProgramActivity : BaseActivity(), MandatoryDocumentsAddAdapter.RemoveItem {
    /**
     * Assigned in onCreate; every use dereferences it with !!, so nothing may touch it before
     * onCreate runs.
     */
    var binding: WithdrawProgramAddActivityBinding? = null
    private var mContext: Context? = null

    /**
     * Raw responses of the three GET calls; each stays null until its call succeeds, and
     * populateData treats null as not loaded.
     */
    var jsonRequesterDetails: JSONObject? = null
    var requesterDetailsDto: RequesterDetails_Dto? = null
    var jsonBasicDetails: JSONObject? = null
    var jsonFrom: JSONObject? = null
    /**
     * Spinner rows: a placeholder at index 0, then one row per program from jsonFrom.
     */
    var fromProgramList: ArrayList<FromToProgram_Dto>? = null
    var fromProgramAdapter: FromToProgramAdapter? = null
    var documentMandatoryList: ArrayList<MandatoryDocument_Dto>? = null
    var mandatoryDocumentsAddAdapter: MandatoryDocumentsAddAdapter? = null
    var wpVoluntaryDocumentsAdapter: WPVoluntaryDocumentsAdapter? = null
    /**
     * Id of the selected spinner row, sent as the program id; it is 0 while the placeholder is
     * selected.
     */
    var fromProgramId: Int = 0
    /**
     * Index of the mandatory row last tapped; myMandatoryLauncher writes its result back at this
     * index, so it must not change while the upload screen is open.
     */
    var position: Int = 0
    /**
     * Mandatory documents that currently have an uploaded path; onClick compares its size with
     * documentMandatoryList to decide whether every mandatory document is present.
     */
    var tempList = ArrayList<MandatoryDocument_Dto>()

    /**
     * DTO of the mandatory row last tapped; the launcher mutates this same object in place.
     */
    var list: MandatoryDocument_Dto? = null
    var documentVoluntaryList = ArrayList<VoluntaryDocument_Dto>()

    /**
     * Read from the intent's "requestId" extra and sent as requestTypeId; if the extra is absent,
     * the !! at the second step throws inside its try, so populateData runs with requester details
     * only.
     */
    var requestId: String? = ""

    private val TAG = "AddWithdrawProgramActivity"

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the activity is started. On RESULT_OK it stores the returned "path" on the tapped
     * DTO, marks its name for display, puts it back at position and records it in tempList.
     */
    private val myMandatoryLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    )
    { result: ActivityResult? ->
        if (result != null) {
            if (result.resultCode == Activity.RESULT_OK) {
                val data = result.data!!

                val path = data.getStringExtra("path")
                list!!.isShowDocName = true
                list!!.path = path
                documentMandatoryList!![position] = list!!
                // Count each mandatory document only once, even when it is uploaded again
                if (!tempList.contains(list!!)) {
                    tempList.add(list!!)
                }
                // A new adapter is built over the same list and set on the list view, so every row
                // is redrawn with its updated path and flag.
                mandatoryDocumentsAddAdapter =
                    MandatoryDocumentsAddAdapter(mContext, documentMandatoryList, this@AddWithdrawProgramActivity)
                binding!!.lvMandatory.adapter = mandatoryDocumentsAddAdapter
                mandatoryDocumentsAddAdapter!!.notifyDataSetChanged()

            }
        }
    }
    /**
     * On RESULT_OK it appends a VoluntaryDocument_Dto made from the returned "docName" and "path",
     * then refreshes the add icon and rebuilds the voluntary list adapter.
     */
    private val myVoluntaryLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    )
    { result: ActivityResult? ->
        if (result != null) {
            if (result.resultCode == Activity.RESULT_OK) {
                val data = result.data!!
                val path = data.getStringExtra("path")
                val docName = data.getStringExtra("docName")
                documentVoluntaryList.add(VoluntaryDocument_Dto(docName, path))
                // After the fifth document is added, the list size is 5, so updateIcon disables
                // the add button.
                updateIcon(documentVoluntaryList)
                wpVoluntaryDocumentsAdapter = WPVoluntaryDocumentsAdapter(mContext,documentVoluntaryList,this)
                binding!!.lvVoluntary.adapter=wpVoluntaryDocumentsAdapter
                wpVoluntaryDocumentsAdapter!!.notifyDataSetChanged()


            }
        }
    }
    /**
     * requestId is read before the network chain starts, because the chain's second step sends it
     * as a parameter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = WithdrawProgramAddActivityBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        ProjectUtils.showLog(TAG, "onCreate start")
        mContext = this

        Initialize()
        requestId = intent.getStringExtra("requestId")
        populateRequesterContent()
    }

    /**
     * Sets the toolbar title and up button, the optional theme colour, click routing and the
     * translated section labels.
     */
    private fun Initialize() {
        binding!!.includeTB.groupToolbar.title = "WITHDRAW FROM PROGRAM "
        setSupportActionBar(binding!!.includeTB.groupToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        /* set color */
        if (Flags.COLOR_FLAG) {
            setScreenThemeColor(R.color.colorPrimary, binding!!.includeTB.groupToolbar)
        }

        // The three views share one listener, this activity, and onClick dispatches on the view
        // id.
        binding!!.rlRequesterDetails.setOnClickListener(this)
        binding!!.ivAdd.setOnClickListener(this)
        binding!!.btnSubmit.setOnClickListener(this)
        binding!!.tvRequesterDetails1.text = translationManager.REQUESTER_DETAILS_KEY
        binding!!.tvRequestAssignedTo1.text = translationManager.ASSIGNED_TO_KEY
        binding!!.tvRequestReason1.text = translationManager.REQUEST_REASON_REMARK_KEY
        binding!!.tvProgramEnrolledFor1.text = translationManager.PROGRAM_ENROLLED_FOR_KEY
        binding!!.tvMandatory.text = translationManager.MANDATORY_DOCUMENTS_KEY
        binding!!.tvVoluntory.text = translationManager.VOLUNTARY_DOCUMENT_KEY
        firebaseEventLog("WITHDRAW_FROM_PROGRAM_REQUEST")
    }

    /**
     * First step of the chain. The progress dialog shown here stays up until the third step's
     * callback or a failure in an earlier step hides it.
     */
    private fun populateRequesterContent() {
      val calls = NetworkCalls(mContext)
        val params = HashMap<String, String>()
        params["id"] = calls.studentId.toString()
        showProgressDialog(mContext)
       calls.getResponseWithGetMethod(
            mContext,"https://academia.campus.example/rest/serviceRequest/findStudentRequesterDetails", false,params
        ) { status, message, response ->
            if (status) {
                try {
                    jsonRequesterDetails = JSONObject(response.toString())
                    // On success the chain continues; populateData is not called here, so the
                    // screen fills only once the chain ends.
                    populateWPBasicDetails(requestId!!)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    populateData()
                    hideProgressDialog()
                    ProjectUtils.showLog(
                        TAG, "" + e.message
                    )
                }
            } else {
                // On a failed call, the screen is filled from whatever has loaded so far, and the
                // dialog is closed because the chain stops here.
                populateData()
                hideProgressDialog()
                ProjectUtils.showLog(TAG, message)
            }
        }
    }

    /**
     * Second step: loads the settings for this request type at the student's location and program,
     * with the category fixed to STUDENT_REQUEST; ids come from NetworkCalls properties.
     */
    private fun populateWPBasicDetails(requestType: String) {
      val calls = NetworkCalls(mContext)
        val params = HashMap<String, String>()
        params["requestTypeId"] = requestType
        params["academyLocationId"] = calls.academyLocationId.toString()
        params["serviceRequestCategory"] = "STUDENT_REQUEST"
        params["programId"] = calls.programId.toString()
        params["studentId"] = calls.studentId.toString()

    calls.getResponseWithGetMethod(
            mContext,"https://academia.campus.example/rest/serviceRequestSettingResource/findIdByRequestTypeId", false,params
        ) { status, message, response ->
            if (status) {
                try {
                    jsonBasicDetails = JSONObject(response.toString())
                    // The settings JSON must be stored before the next step, since populateData
                    // reads its defaultAssignee and documentRules.
                    populateFromProgram()
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    populateData()
                    hideProgressDialog()
                    ProjectUtils.showLog(
                        TAG, "" + e.message
                    )
                }
            } else {
                populateData()
                hideProgressDialog()
                ProjectUtils.showLog(TAG, message)
            }
        }
    }

    /**
     * Third and last step: loads the student's programs for the spinner.
     */
    private fun populateFromProgram() {
        val calls = NetworkCalls(mContext)
        val params = HashMap<String, String>()
        params["academyLocationId"] = calls.academyLocationId.toString()
        params["studentId"] = calls.studentId.toString()
        params["page"] = "1"
        params["start"] = "0"
        params["limit"] = "-1"

        calls.getResponseWithGetMethod(
            mContext,"https://academia.campus.example/rest/programBatchStudent/findProgramsByStudentId", false,params
        ) { status, message, response ->
            hideProgressDialog()
            if (status) {
                try {
                    jsonFrom = JSONObject(response.toString())
                    populateData()
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    populateData()
                    ProjectUtils.showLog(
                        TAG, "" + e.message
                    )
                  // Runs after populateData, so its false argument replaces the true that
                  // populateData passed for the same spinner.
                  ProjectUtils.disableSpinner2( binding!!.spnProgramEnrolledFor, false)

                }
            } else {

                populateData()
                ProjectUtils.showLog(TAG, message)
            }
        }
    }

    /**
     * Rebuilds the requester DTO, the mandatory document rows and the program list from the three
     * stored responses. It stops when requester details or settings have not loaded; a missing
     * program list leaves only the placeholder.
     */
    private fun populateData() {
        // A fresh DTO is created before the null check, so the requester dialog never shows values
        // from an earlier call.
        requesterDetailsDto = RequesterDetails_Dto()
        if (jsonRequesterDetails == null) return

        val requesterName = jsonRequesterDetails!!.optString("printName")
        val mobile = jsonRequesterDetails!!.optString("mobileNumber")
        val emailId = jsonRequesterDetails!!.optString("emailId")
        binding!!.tvRequesterName.text = ProjectUtils.getCorrectedString(requesterName)

        requesterDetailsDto!!.setRequeserName(ProjectUtils.getCorrectedString(requesterName))
        requesterDetailsDto!!.setMobileNumber(ProjectUtils.getCorrectedString(mobile))
        requesterDetailsDto!!.setEmailId(ProjectUtils.getCorrectedString(emailId))

        val admissionCodesArray = jsonRequesterDetails!!.optJSONArray("admissionCodes")
        // On an empty array, isNull(0) is true because index 0 is out of range, so the block is
        // skipped.
        if (admissionCodesArray != null && !admissionCodesArray.isNull(0) && admissionCodesArray.length() > 0) {
            for (i in 0 until admissionCodesArray.length()) {
                val admissionNo = admissionCodesArray[0] as String
                // The requester name becomes the name followed by the admission code in
                // parentheses, for example name(code).
                requesterDetailsDto!!.setRequeserName(ProjectUtils.getCorrectedString("$requesterName($admissionNo)"))
            }
        }

        val programsArray: JSONArray? = jsonRequesterDetails!!.optJSONArray("programs")
        if (programsArray != null && programsArray.length() > 0) {

            for (i in 0 until programsArray.length()) {
                val program = programsArray[0] as String
                requesterDetailsDto!!.setProgram(ProjectUtils.getCorrectedString(program))
            }
        }

        val batchArray = jsonRequesterDetails!!.optJSONArray("batches")
        if (batchArray != null && batchArray.length() > 0) {

            for (i in 0 until batchArray.length()) {
                val batch = batchArray[0] as String
                requesterDetailsDto!!.setBatch(ProjectUtils.getCorrectedString(batch))
            }
        }

        // Without settings, the assignee, the mandatory documents and the program spinner stay as
        // the layout left them.
        if (jsonBasicDetails == null) return
        val defaultAssignee = jsonBasicDetails!!.optJSONObject("defaultAssignee")
        if (defaultAssignee != null) {
            val definedBy = ProjectUtils.getCorrectedString(defaultAssignee.optString("value"))
            if (!definedBy.equals("", ignoreCase = true)) {
                // getCorrectedString's result is compared with the empty string; an empty value
                // shows as "-".
                binding!!.tvRequestAssignedTo.text = definedBy
            } else {
                binding!!.tvRequestAssignedTo.text = "-"
            }
        } else {
            binding!!.tvRequestAssignedTo.text = "-"
        }
        val docArray = jsonBasicDetails!!.optJSONArray("documentRules")

        // The list is rebuilt on each call, so it always matches the current documentRules.
        documentMandatoryList = ArrayList()
        if (docArray!!.length() > 0) {
            for (i in 0 until docArray.length()) {
                val jsonDocObj = docArray.optJSONObject(i)
                val documentType = jsonDocObj.optJSONObject("documentType")!!
                val id = documentType.optInt("id")
                val value = documentType.optString("value")
                // Each rule's documentType id and value become a row; the empty path marks the
                // document as not yet uploaded.
                documentMandatoryList!!.add(MandatoryDocument_Dto(id, value, ""))
            }
        }

        if (documentMandatoryList != null) {
            if (documentMandatoryList!!.size > 0) {
                binding!!.llMandatoryDoc.visibility = View.VISIBLE
                mandatoryDocumentsAddAdapter = MandatoryDocumentsAddAdapter(
                    mContext, documentMandatoryList, this@AddWithdrawProgramActivity
                )
                binding!!.lvMandatory.adapter = mandatoryDocumentsAddAdapter
                // Tapping a row records its index and DTO for the launcher callback, then opens
                // the upload screen titled with the document name.
                binding!!.lvMandatory.onItemClickListener =
                    OnItemClickListener { parent: AdapterView<*>?, view: View?, pos: Int, id: Long ->
                        position = pos
                        list = documentMandatoryList!!.get(position)
                        val value = list!!.value
                        val intent = Intent(mContext, MandatoryDocumentDialog::class.java)
                        intent.putExtra("title", value)
                        myMandatoryLauncher.launch(intent)
                    }
            } else {
                // The mandatory section is hidden when the settings list no document rules.
                binding!!.llMandatoryDoc.visibility = View.GONE
            }
        } else {
            binding!!.llMandatoryDoc.visibility = View.GONE
        }

        // A missing program response or key gives an empty array, which leaves only the
        // placeholder in the spinner.
        val programArray = jsonFrom?.optJSONArray("whatever") ?: JSONArray()
        ProjectUtils.disableSpinner2(binding!!.spnProgramEnrolledFor, true)

        fromProgramList = ArrayList()
        // The placeholder with id 0 sits at index 0, which onClick rejects through
        // selectedItemPosition == 0.
        fromProgramList!!.add(FromToProgram_Dto("Select", "", 0))

        for (i in 0 until programArray.length()) {
            val fromProgramObj = programArray.optJSONObject(i)
            val value = fromProgramObj.optString("value")
            val code = fromProgramObj.optString("code")
            val id = fromProgramObj.optInt("id")
            fromProgramList!!.add(FromToProgram_Dto(value, code, id))
        }
        fromProgramAdapter = FromToProgramAdapter(mContext, fromProgramList)
        binding!!.spnProgramEnrolledFor.adapter = fromProgramAdapter
        fromProgramAdapter!!.notifyDataSetChanged()
        // Each selection copies the row's id into fromProgramId; selecting the placeholder resets
        // it to 0.
        binding!!.spnProgramEnrolledFor.onItemSelectedListener = object : OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?, view: View?, position: Int, id: Long
            ) {
                ProjectUtils.hideKeyboard(this@AddWithdrawProgramActivity)
                val fromDetails = fromProgramList!![position]
                fromProgramId = fromDetails.getId()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    /**
     * The submit checks run in order: remark, program, then mandatory uploads. Only the first
     * failing check is reported, and the request is sent only when all three pass.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        when (v!!.id) {
            R.id.rlRequesterDetails -> showRequesterDetailsDialog()
            R.id.ivAdd -> {
                val intent = Intent(mContext, VoluntaryDocumentDialog::class.java)
                myVoluntaryLauncher.launch(intent)
            }
            R.id.btnSubmit -> {
                val remark = binding!!.etRemark.text.toString()
                if (remark.trim().isEmpty()) {
                    ProjectUtils.showLong(
                        mContext, "Please enter " + translationManager.REQUEST_REASON_REMARK_KEY
                    )
                    binding!!.etRemark.requestFocus()
                } else if (binding!!.spnProgramEnrolledFor.selectedItemPosition == 0) {
                    ProjectUtils.showLong(
                        mContext, "Please select " + translationManager.PROGRAM_ENROLLED_FOR_KEY
                    )
                } else if (documentMandatoryList!!.size!=tempList.size) {
                    ProjectUtils.showLong(
                        mContext, "Please upload all mandatory documents"
                    )
                }
                else{
                    firebaseEventLog("WITHDRAW_FROM_PROGRAM_REQUEST_APPLY")
                    submitRequestDetails(jsonBasicDetails!!)
                }

            }
        }
    }

    /**
     * Builds the withdrawal JSON from the session, the form, both document lists and the settings
     * object passed in, then posts it. A response value above 0 sets AcademiaApp.IS_UPDATE and
     * closes the screen.
     */
    private fun submitRequestDetails(jsonData: JSONObject) {
        val calls = NetworkCalls(mContext)
        var jobj = JSONObject()
        try {
            jobj.put("id", JSONObject.NULL)
            jobj.put("version", 0)
            var userobj = JSONObject()
            // enteredBy and requester both carry the logged-in user id; requesterType is PARENTS
            // when the parent flag is set, otherwise STUDENT.
            userobj.put("id", sharedPrefrenceManager.userIDFromKey)
            jobj.put("enteredBy", userobj)
            if (sharedPrefrenceManager.isParentStatusFromKey) jobj.put(
                "requesterType", "PARENTS"
            )
            else jobj.put("requesterType", "STUDENT")
            userobj = JSONObject()
            userobj.put("id", sharedPrefrenceManager.userIDFromKey)
            jobj.put("requester", userobj)

            // One timestamp is taken and reused as each mandatory document's submissionDate.
            val requestDate = ProjectUtils.convertTimestampToDate2(System.currentTimeMillis())
            jobj.put("requestDate", requestDate)

            var attachmentObj: JSONObject?
            val remark = binding!!.etRemark.text.toString()
            jobj.put("remarks", remark.trim())
            jobj.put("comment", "")
            jobj.put("isWithdrawn", false)

            userobj = JSONObject()
            // Links the request to the settings record loaded in the second step, using that
            // record's id.
            userobj.put("id", jsonData.optString("id"))
            jobj.put("serviceRequestSetting", userobj)
            //documents
            var docArray: JSONArray? = JSONArray()
            if (documentMandatoryList != null) {
                if (documentMandatoryList!!.size > 0) {
                    // Every mandatory row is sent with its stored path and its document type id.
                    for (i in documentMandatoryList!!.indices) {
                        attachmentObj = JSONObject()
                        attachmentObj.put("isElectronic", true)
                        attachmentObj.put("isInspectionRequired", false)
                        attachmentObj.put("path", documentMandatoryList!![i].getPath())
                        attachmentObj.put("submissionDate", requestDate)
                        attachmentObj.put("type", "EXT_DOCUMENT")
                        userobj = JSONObject()
                        userobj.put("id", documentMandatoryList!![i].getId())
                        attachmentObj.put("documentType", userobj)

                        attachmentObj.put("validTillDate", "")
                        docArray!!.put(attachmentObj)
                    }
                }
            }
            jobj.put("documents", docArray)
            // voluntary docs list
            docArray = JSONArray()
            if (documentVoluntaryList.size > 0) {
                // Each voluntary document is sent with its name and path, typed DOCUMENT.
                for (i in documentVoluntaryList.indices) {
                    attachmentObj = JSONObject()
                    attachmentObj.put("name", documentVoluntaryList[i].getValue())
                    attachmentObj.put("path", documentVoluntaryList[i].getPath())
                    attachmentObj.put("type", "DOCUMENT")
                    docArray.put(attachmentObj)
                }
            }
            jobj.put("voluntaryDocuments", docArray)
            jobj.put("followupDetails", JSONObject.NULL)
            jobj.put("approvalDetails", JSONObject.NULL)
            jobj.put("dueDate", JSONObject.NULL)
            // Stays 0 when the settings have no defaultAssignee.
            var assigneeId = 0
            if (jsonData.optJSONObject("defaultAssignee") != null) {
                assigneeId =
                    jsonData.optJSONObject("defaultAssignee")!!.optInt("id")
            }
            val detailsObj = JSONObject()
            detailsObj.put("id", "")
            detailsObj.put("version", "")
            val assigneeObj = JSONObject()
            assigneeObj.put("id", assigneeId)
            detailsObj.put("assignee", assigneeObj)
            val programObj = JSONObject()
            // The spinner selection; onClick has already ensured it is not the placeholder.
            programObj.put("id", fromProgramId)
            detailsObj.put("program", programObj)
            detailsObj.put("serviceRequest", JSONObject.NULL)
            detailsObj.put("admissionId", "" + sharedPrefrenceManager.admissionIDFromKey)
            jobj.put("detail", detailsObj)
            calls.getResponseWithPostJSONObjectMethod2(
                mContext,"https://academia.campus.example/rest/programWithdrawalServiceRequest", true, jobj
            ) { status, message, response ->
                if (status) {
                    val jRes = JSONObject(response.toString())
                    if (jRes.optInt("response") > 0) {
                        ProjectUtils.showLong(
                            mContext, getString(R.string.withdraw_from_program_request_submitted_successfully)
                        )
                        AcademiaApp.IS_UPDATE = true
                        finish()
                    } else {
                        ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))
                    }
                } else {
                    // Underscores in the error text become spaces, so NOT_ALLOWED is shown as NOT
                    // ALLOWED.
                    if (message.contains("_")) {
                        val msg1 = message.replace("_", " ")
                        ProjectUtils.showLong(mContext, msg1)
                    } else {
                        ProjectUtils.showLong(mContext, message)
                    }
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            hideProgressDialog()
            ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))
            firebaseEventLog("RAISE_REQUEST_FAIL")
        }
    }

    /**
     * Shows the requester's name, batch, program, email and mobile in a full-width dialog with
     * translated labels; empty values show as "-".
     */
    private fun showRequesterDetailsDialog() {
        val dialog = Dialog(mContext!!)
        val li = layoutInflater
        // Inflate the Layout
        @SuppressLint("InflateParams") val mView =
            li.inflate(R.layout.leave_requester_details_dialog, null)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(mView)
        // The dialog cannot be cancelled by back or an outside touch, so only the close icon
        // dismisses it.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val titleTextView = mView.findViewById<TextView>(R.id.titleTextView)
        val ivClose = mView.findViewById<AppCompatImageView>(R.id.ivClose)

        // layout
        val tvRequesterName1 = mView.findViewById<TextView>(R.id.tvRequesterName1)
        val tvBatch1 = mView.findViewById<TextView>(R.id.tvBatch1)
        val tvProgram1 = mView.findViewById<TextView>(R.id.tvProgram1)
        val tvEmailId1 = mView.findViewById<TextView>(R.id.tvEmailId1)
        val tvMobileNumber1 = mView.findViewById<TextView>(R.id.tvMobileNumber1)

        titleTextView.text = translationManager.REQUESTER_DETAILS_KEY.uppercase(Locale.ROOT)
        tvRequesterName1.text = translationManager.REQUESTER_NAME_KEY
        tvBatch1.text = translationManager.BATCH_KEY
        tvProgram1.text = translationManager.PROGRAM_KEY
        tvEmailId1.text = translationManager.EMAILID_KEY
        tvMobileNumber1.text = translationManager.MOBILE_NUMBER_KEY

        val tvRequesterName = mView.findViewById<TextView>(R.id.tvRequesterName)
        val tvBatch = mView.findViewById<TextView>(R.id.tvBatch)
        val tvProgram = mView.findViewById<TextView>(R.id.tvProgram)
        val tvEmailId = mView.findViewById<TextView>(R.id.tvEmailId)
        val tvMobileNumber = mView.findViewById<TextView>(R.id.tvMobileNumber)

        // Until populateData has run the DTO is null, and the value fields keep the layout's own
        // text.
        if (requesterDetailsDto != null) {
            val requeserName = ProjectUtils.getCorrectedString(requesterDetailsDto!!.getRequeserName())
            val batch = ProjectUtils.getCorrectedString(requesterDetailsDto!!.getBatch())
            val program = ProjectUtils.getCorrectedString(requesterDetailsDto!!.getProgram())
            val emailId = ProjectUtils.getCorrectedString(requesterDetailsDto!!.getEmailId())
            val mobile = ProjectUtils.getCorrectedString(requesterDetailsDto!!.getMobileNumber())

            if (!requeserName.equals("", ignoreCase = true)) tvRequesterName.text =
                requeserName
            else tvRequesterName.text = "-"
            if (!batch.equals("", ignoreCase = true)) tvBatch.text = batch
            else tvBatch.text = "-"
            if (!program.equals("", ignoreCase = true)) tvProgram.text = program
            else tvProgram.text = "-"
            if (!emailId.equals("", ignoreCase = true)) tvEmailId.text =
                emailId else tvEmailId.text = "-"
            if (!mobile.equals("", ignoreCase = true)) tvMobileNumber.text = mobile
            else tvMobileNumber.text = "-"
        }

        ivClose.setOnClickListener { dialog.dismiss() }
        // The window's current attributes are copied and then widened to full width with content
        // height.
        val lp = WindowManager.LayoutParams()
        val window = dialog.window
        lp.copyFrom(window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog.show()
        dialog.window!!.attributes = lp
    }

    /**
     * Hides the refresh item and returns true so the menu is displayed.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menu.findItem(R.id.refresh).isVisible = false
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.dashboardMenu -> {
                val i = Intent(this, DashboardActivity::class.java)
                // Clears the task, so the dashboard becomes the only screen and back cannot return
                // here.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(i)
                finish()
            }
            android.R.id.home -> {
                // The up button goes through onBackPressed, so it also asks for confirmation.
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Hides the keyboard on every change of window focus, including the return from the upload
     * screens.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        ProjectUtils.hideKeyboard(this)
    }

    /**
     * With fewer than 5 voluntary documents the add button is active; with 5 or more it is greyed
     * out and disabled.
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
     * super is not called, so the screen closes only through the confirmation dialog.
     */
    override fun onBackPressed() {
        showPopup()
    }

    /**
     * Confirming dismisses the dialog and finishes with a slide animation; the other button only
     * dismisses the dialog.
     */
    private fun showPopup() {
        ProjectUtils.showDialog(mContext,
            "",
            getString(R.string.confirmation_message),
            { di, which ->
                di.dismiss()
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
                finish()
            },
            { di, which ->
                di.dismiss()
            },
            false)
    }

    /**
     * Clears the row's path and display flag and removes it from tempList, so submit is blocked
     * again until that document is uploaded once more.
     */
    override fun onClickRemove(pos: Int,dto: MandatoryDocument_Dto?) {
        dto!!.isShowDocName=false
        dto.path=""
        documentMandatoryList!![pos] = dto
        tempList.remove(dto)
        mandatoryDocumentsAddAdapter =
            MandatoryDocumentsAddAdapter(mContext, documentMandatoryList, this@AddWithdrawProgramActivity)
        binding!!.lvMandatory.adapter = mandatoryDocumentsAddAdapter
        mandatoryDocumentsAddAdapter!!.notifyDataSetChanged()

    }

}
