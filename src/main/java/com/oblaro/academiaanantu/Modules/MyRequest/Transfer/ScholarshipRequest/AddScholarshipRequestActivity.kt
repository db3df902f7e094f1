/*
 * Collects a scholarship service request from the signed-in student or parent and posts it to the
 * server. onCreate runs three GET calls in a chain: requester details, the request settings for
 * requestId, and then the scholarship pick list. Every failure path still calls populateData, so
 * the screen shows whatever has loaded so far. populateData fills the requester DTO, the assignee,
 * the mandatory document rows and the scholarship spinner. Uploads come back through two result
 * launchers that update the document lists, and the submit click checks these lists before
 * building one JSON body from them and the settings object.
 */
package com.oblaro.academiaanantu.Modules.MyRequest.Transfer.ScholarshipRequest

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
import com.oblaro.academiaanantu.Modules.MyRequest.Transfer.ScholarshipRequest.Adapters.SRVoluntaryDocumentsAdapter
import com.oblaro.academiaanantu.Modules.MyRequest.Transfer.ScholarshipRequest.Adapters.ScholarshipNameAdapter
import com.oblaro.academiaanantu.Modules.MyRequest.Transfer.ScholarshipRequest.Models.ScholarshipName_Dto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.Utils.ProjectUtils.disableSpinner2
import com.oblaro.academiaanantu.Utils.ProjectUtils.getCorrectedString
import com.oblaro.academiaanantu.Utils.ProjectUtils.hideKeyboard
import com.oblaro.academiaanantu.Utils.ProjectUtils.showLog
import com.oblaro.academiaanantu.Utils.ProjectUtils.showLong
import com.oblaro.academiaanantu.databinding.ScholarshipRequestAddActivityBinding
import org.json.JSONArray
import org.json.JSONObject

/**
 * Implements RemoveItem so that MandatoryDocumentsAddAdapter can call onClickRemove when the user
 * clears an uploaded mandatory document.
 */
class AddScholarshipRequestActivity : BaseActivity(),
    MandatoryDocumentsAddAdapter.RemoveItem {
    lateinit var binding: ScholarshipRequestAddActivityBinding
    private var mContext: Context? = null
    /**
     * Read from the "requestId" intent extra with toString(), so a missing extra becomes the text
     * "null", and that text is sent as requestTypeId.
     */
    var requestId = ""
    /**
     * Each JSON field stays null until its network step parses a response. populateData returns
     * early when jsonRequesterDetails is null and stops after the requester section when
     * jsonBasicDetails is null.
     */
    var jsonRequesterDetails: JSONObject? = null
    var jsonScholarShip: JSONObject? = null
    var jsonBasicDetails: JSONObject? = null
    var requesterDetailsDto: RequesterDetails_Dto? = null
    /**
     * Null until populateData reaches the documentRules section. The submit check and the
     * mandatory launcher read it with !!.
     */
    var documentMandatoryList: ArrayList<MandatoryDocument_Dto>? = null

    /**
     * Index of the mandatory row last clicked. The item click listener sets it and
     * myMandatoryLauncher reads it to write the uploaded path back to the same row.
     */
    var position = 0
    /**
     * Id of the selected scholarship. It stays 0 while the "Select" placeholder is chosen.
     */
    var scholarshipNameId = 0
    var mandatoryDocumentsAddAdapter: MandatoryDocumentsAddAdapter? = null
    var scholarshipNameAdapter: ScholarshipNameAdapter? = null

    var srVoluntaryDocumentsAdapter: SRVoluntaryDocumentsAdapter? = null
    /**
     * Holds the mandatory DTOs that have an uploaded path. Submit compares its size with
     * documentMandatoryList, so it must gain one entry per filled row and lose it again in
     * onClickRemove.
     */
    var tempList = ArrayList<MandatoryDocument_Dto>()
    var documentVoluntaryList: ArrayList<VoluntaryDocument_Dto> = ArrayList()
    var scholarshipNameList: ArrayList<ScholarshipName_Dto>? = null
    /**
     * The DTO of the last clicked mandatory row. It is the same instance stored in
     * documentMandatoryList at position, so the launcher's changes apply to the list entry.
     */
    var list: MandatoryDocument_Dto? = null
    private val TAG = "AddScholarshipRequestActivity"

    /**
     * Registered as a property initializer so it exists before the activity starts. A cancelled
     * result leaves the row unchanged. On RESULT_OK it stores the returned "path", marks the
     * document name as shown, and then rebuilds the list adapter.
     */
    private val myMandatoryLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult? ->
            if (result != null && result.resultCode == RESULT_OK) {
                val data = result.data
                val path = data!!.getStringExtra("path")
                list!!.isShowDocName = true
                list!!.path = path
                documentMandatoryList!![position] = list!!
                // contains uses the DTO's equals, so uploading the same row twice still counts it
                // once toward the submit check.
                if (!tempList.contains(list!!)) tempList.add(list!!)
                // A new adapter is built on the same list instead of only notifying the old one.
                // onClickRemove does the same.
                mandatoryDocumentsAddAdapter =
                    MandatoryDocumentsAddAdapter(mContext, documentMandatoryList, this)
                binding.lvMandatory.adapter = mandatoryDocumentsAddAdapter
                mandatoryDocumentsAddAdapter!!.notifyDataSetChanged()
            }
        }
    /**
     * Builds a voluntary DTO from the returned "docName" and "path" extras and appends it.
     * updateIcon then runs, so the add button is disabled once the fifth document arrives.
     */
    private val myVoluntaryLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult? ->
            if (result != null && result.resultCode == RESULT_OK) {
                val data = result.data
                val path = data!!.getStringExtra("path")
                val docName = data.getStringExtra("docName")
                val vo = VoluntaryDocument_Dto(docName, path)
                documentVoluntaryList.add(vo)
                updateIcon(documentVoluntaryList)
                srVoluntaryDocumentsAdapter =
                    SRVoluntaryDocumentsAdapter(mContext, documentVoluntaryList, this)
                binding.lvVoluntary.adapter = srVoluntaryDocumentsAdapter
                srVoluntaryDocumentsAdapter!!.notifyDataSetChanged()
            }
        }

    /**
     * Order matters: the binding must exist before Initialize touches views, mContext must be set
     * before NetworkCalls uses it, and requestId must be read before the chain reaches
     * populateSRBasicDetails.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ScholarshipRequestAddActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        showLog(TAG, "onCreate start")
        mContext = this@AddScholarshipRequestActivity
        Initialize()
        requestId = intent.getStringExtra("requestId").toString()
        populateRequesterContent()
    }

    /**
     * Sets the toolbar title, the up button and the optional theme colour, and sets translated
     * labels. It also registers this activity as the click listener for the requester row, the add
     * icon and the submit button, and onClick dispatches on their ids.
     */
    private fun Initialize() {
        binding.includeTB.groupToolbar.title = "SCHOLARSHIP REQUEST"
        setSupportActionBar(binding.includeTB.groupToolbar)
        if (supportActionBar != null) supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        if (Flags.COLOR_FLAG) {
            setScreenThemeColor(R.color.colorPrimary, binding.includeTB.groupToolbar)
        }
        binding.rlRequesterDetails.setOnClickListener(this)
        binding.ivAdd.setOnClickListener(this)
        binding.btnSubmit.setOnClickListener(this)
        binding.tvRequesterDetails1.text = translationManager.REQUESTER_DETAILS_KEY
        binding.tvRequestAssignedTo1.text = translationManager.ASSIGNED_TO_KEY
        binding.tvRequestReason1.text = translationManager.REQUEST_REASON_REMARK_KEY
        binding.tvScholarshipName1.text = translationManager.SCHOLARSHIP_NAME_KEY
        binding.tvAmount1.text = translationManager.AMOUNT_KEY
        binding.tvMandatory.text = translationManager.MANDATORY_DOCUMENTS_KEY
        binding.tvVoluntory.text = translationManager.VOLUNTARY_DOCUMENT_KEY
        firebaseEventLog("SCHOLARSHIP_REQUEST")
    }

    /**
     * First step of the load chain. It opens the progress dialog, which stays up until
     * populateScholarShip finishes or an earlier step fails.
     */
    private fun populateRequesterContent() {
        val networkCalls = NetworkCalls(mContext)
        val params = HashMap<String, String>()
        params["id"] = networkCalls.studentId.toString()
        showProgressDialog(mContext)
        networkCalls.getResponseWithGetMethod(
            mContext, "https://portal.example/rest/serviceRequest/findStudentRequesterDetails", false, params
        ) { status, message, response ->
            if (status) {
                try {
                    // If parsing throws, jsonRequesterDetails stays null, so the populateData call
                    // in the catch returns without filling anything.
                    jsonRequesterDetails = JSONObject(response.toString())
                    populateSRBasicDetails(requestId)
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
     * Second step. It looks up the request setting for requestTypeId, scoped by academy location,
     * program and student, with the category fixed to "STUDENT_REQUEST".
     */
    private fun populateSRBasicDetails(requestId: String) {
        val networkCalls = NetworkCalls(mContext)
        val params = HashMap<String, String>()
        params["requestTypeId"] = requestId
        params["academyLocationId"] = networkCalls.academyLocationId.toString()
        params["serviceRequestCategory"] = "STUDENT_REQUEST"
        params["programId"] = networkCalls.programId.toString()
        params["studentId"] = networkCalls.studentId.toString()
        networkCalls.getResponseWithGetMethod(
            mContext, "https://portal.example/rest/serviceRequestSettingResource/findIdByRequestTypeId", false, params
        ) { status, message, response ->
            if (status) {
                try {
                    jsonBasicDetails = JSONObject(response.toString())
                    populateScholarShip()
                } catch (e: Exception) {
                    e.printStackTrace()
                    // jsonBasicDetails is null here, so populateData fills only the requester
                    // fields. The assignee, document list and spinner are left unset.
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
     * Last step. It fetches the scholarship pick list with page "1", start "0" and limit "-1", and
     * it hides the progress dialog whatever the outcome.
     */
    private fun populateScholarShip() {
        val networkCalls = NetworkCalls(mContext)
        val params = HashMap<String, String>()
        params["page"] = "1"
        params["start"] = "0"
        params["limit"] = "-1"
        networkCalls.getResponseWithGetMethod(
            mContext, "https://portal.example/rest/scholarship/findAllPickListItems", false, params
        ) { status, message, response ->
            hideProgressDialog()
            if (status) {
                try {
                    jsonScholarShip = JSONObject(response.toString())
                    populateData()
                } catch (e: Exception) {
                    e.printStackTrace()
                    // populateData enables the spinner by calling disableSpinner2 with true, so
                    // the disable call has to come after it to stick.
                    populateData()
                    disableSpinner2(binding.spnScholarshipName, false)
                    showLog(TAG, "" + e.message)
                }
            } else {
                populateData()
                disableSpinner2(binding.spnScholarshipName, false)
                showLog(TAG, message)
            }
        }
    }

    /**
     * Can run after any step of the chain and rebuilds the DTO, the document list and the spinner
     * from whichever JSON objects are non-null.
     */
    private fun populateData() {
        if (jsonRequesterDetails == null) return
        requesterDetailsDto = RequesterDetails_Dto()
        val printName = jsonRequesterDetails!!.optString("printName")
        val requeserName = getCorrectedString(printName)
        val mobileNumber = getCorrectedString(jsonRequesterDetails!!.optString("mobileNumber"))
        val emailId = getCorrectedString(jsonRequesterDetails!!.optString("emailId"))

        // The screen shows only printName. The DTO's name can get an admission code appended
        // below, and the dialog shows that form.
        binding.tvRequesterName.text = requeserName
        requesterDetailsDto?.requeserName = requeserName
        requesterDetailsDto?.mobileNumber = mobileNumber
        requesterDetailsDto?.emailId = emailId

        val jsonArrayAdmissionCode = jsonRequesterDetails!!.optJSONArray("admissionCodes")
        // Each pass reads element 0. For printName "A" and a first code "X1" the DTO name becomes
        // "A(X1)". An array whose first entry is JSON null is skipped.
        if (jsonArrayAdmissionCode != null && !jsonArrayAdmissionCode.isNull(0)) {
            val count = jsonArrayAdmissionCode.length()
            if (count > 0) {
                for (i in 0 until count) {
                    val code = jsonArrayAdmissionCode[0] as String
                    requesterDetailsDto?.requeserName = getCorrectedString("$printName($code)")
                }
            }
        }

        // Like the admission codes, program and batch take element 0 of their arrays, and only the
        // DTO keeps them, for the details dialog.
        val jsonArrayProgram = jsonRequesterDetails!!.optJSONArray("programs")
        if (jsonArrayProgram != null && jsonArrayProgram.length() > 0) {
            val count = jsonArrayProgram.length()
            if (count > 0) {
                for (i in 0 until count) {
                    val code = jsonArrayProgram[0] as String
                    requesterDetailsDto?.program = getCorrectedString(code)
                }
            }
        }

        val jsonBatch = jsonRequesterDetails!!.optJSONArray("batches")
        if (jsonBatch != null && jsonBatch.length() > 0) {
            val count = jsonBatch.length()
            if (count > 0) {
                for (i in 0 until count) {
                    val code = jsonBatch[0] as String
                    requesterDetailsDto?.batch = getCorrectedString(code)
                }
            }
        }

        // When the settings response never loaded, the method ends here, so the assignee, the
        // document rows and the spinner stay unset.
        if (jsonBasicDetails == null) return
        // A missing defaultAssignee, or one whose corrected value is blank, shows "-".
        val jsonDefaultAssignee = jsonBasicDetails!!.optJSONObject("defaultAssignee")
        if (jsonDefaultAssignee != null) {
            var tvRequestAssignedTo = jsonDefaultAssignee.optString("value")
            tvRequestAssignedTo = getCorrectedString(tvRequestAssignedTo)
            if (!tvRequestAssignedTo.equals("", ignoreCase = true)) {
                binding.tvRequestAssignedTo.text = tvRequestAssignedTo
            } else {
                binding.tvRequestAssignedTo.text = "-"
            }
        } else {
            binding.tvRequestAssignedTo.text = "-"
        }

        // Populate Lv DocumentMandatory
        val jsonArrMandatoryDoc = jsonBasicDetails!!.optJSONArray("documentRules")

        // Rebuilt on every call, so rows uploaded earlier would lose their paths if populateData
        // ran again.
        documentMandatoryList = ArrayList()
        val count = jsonArrMandatoryDoc!!.length()
        if (count > 0) {
            for (i in 0 until count) {
                val jsonObject = jsonArrMandatoryDoc.optJSONObject(i)
                val docType = jsonObject.optJSONObject("documentType")
                val documentTypeId = docType!!.optInt("id")
                val documentType = docType.optString("value")
                val path = ""
                // Every document rule starts as a row with an empty path. Its id and value become
                // the DTO's id and value, which submit and the click dialog use.
                val m = MandatoryDocument_Dto(documentTypeId, documentType, path)
                documentMandatoryList!!.add(m)
            }
        }

        if (documentMandatoryList != null) {
            if (documentMandatoryList!!.isNotEmpty()) {
                // The mandatory section is hidden when the settings have no document rules, and
                // then submit passes the count check with 0 against 0.
                binding.llMandatoryDoc.visibility = View.VISIBLE
                mandatoryDocumentsAddAdapter =
                    MandatoryDocumentsAddAdapter(mContext, documentMandatoryList, this)
                binding.lvMandatory.adapter = mandatoryDocumentsAddAdapter

                // A row click saves the row index and its DTO in fields before launching
                // MandatoryDocumentDialog with the document type as "title". The launcher result
                // is written back using those fields.
                binding.lvMandatory.onItemClickListener =
                    AdapterView.OnItemClickListener { _, _, position, _ ->
                        this.position = position
                        list = documentMandatoryList!![position]
                        val title = list!!.value
                        val intent = Intent(mContext, MandatoryDocumentDialog::class.java)
                        intent.putExtra("title", title)
                        myMandatoryLauncher.launch(intent)
                    }
            } else {
                binding.llMandatoryDoc.visibility = View.GONE
            }
        } else {
            binding.llMandatoryDoc.visibility = View.GONE
        }
        // Reads the array under key "whatever". It falls back to an empty array when the pick list
        // failed or the key is missing, which leaves only the placeholder in the spinner.
        val jsonArray = jsonScholarShip?.optJSONArray("whatever") ?: JSONArray()
        disableSpinner2(binding.spnScholarshipName, true)
        scholarshipNameList = ArrayList()
        // Placeholder at index 0 with id 0. Submit rejects selectedItemPosition 0, and the
        // selection listener clears the amount for it.
        scholarshipNameList!!.add(ScholarshipName_Dto(0, "0", "Select", ""))
        var count1 = jsonArray.length()
        if (count1 > 0) {
            for (i in 0 until count1) {
                val jsonObject = jsonArray.optJSONObject(i)
                val id = jsonObject.optInt("id")
                val amount = jsonObject.optString("amount")
                val amountString = jsonObject.optString("scholarshipName")
                val scholarshipAmountType = jsonObject.optString("scholarshipAmountType")
                // The arguments are in constructor order: id, amount, scholarshipName and
                // scholarshipAmountType. The spinner listener later reads id and amount.
                val s = ScholarshipName_Dto(
                    id, amount, amountString, scholarshipAmountType
                )
                scholarshipNameList!!.add(s)
            }
        }
        scholarshipNameAdapter =
            ScholarshipNameAdapter(mContext, scholarshipNameList)
        binding.spnScholarshipName.adapter = scholarshipNameAdapter
        scholarshipNameAdapter!!.notifyDataSetChanged()
        // On each selection it hides the keyboard, stores the id and shows the amount. That amount
        // text is the value submit sends as scholarshipAmount.
        binding.spnScholarshipName.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?, view: View?, position: Int, id: Long
            ) {
                hideKeyboard(this@AddScholarshipRequestActivity)
                val dto = scholarshipNameList!![position]
                scholarshipNameId = dto.id
                if (position > 0) {
                    var stAmount = getCorrectedString(dto.amount)
                    binding.tvAmount.text = stAmount
                } else {
                    binding.tvAmount.text = ""
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    /**
     * Receives the three clicks registered in Initialize after the base class handles the view
     * first.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        when (v!!.id) {
            R.id.rlRequesterDetails -> showRequesterDetailsDialog()
            R.id.ivAdd -> {
                val intent = Intent(mContext, VoluntaryDocumentDialog::class.java)
                myVoluntaryLauncher.launch(intent)
            }

            // The checks run in order and the first failure shows a toast and stops. Example: with
            // 3 document rules and 2 uploads, the sizes 3 and 2 differ, so "Please upload all
            // mandatory documents" appears and nothing is posted.
            R.id.btnSubmit -> {
                val enteredRemark = binding.etRemark.text.toString()
                if (enteredRemark.trim()
                    .isEmpty()) {
                    showLong(
                        mContext, "Please enter " + translationManager.REQUEST_REASON_REMARK_KEY
                    )
                    binding.etRemark.requestFocus()
                } else if (binding.spnScholarshipName.selectedItemPosition == 0) {
                    showLong(mContext, "Please select " + translationManager.SCHOLARSHIP_NAME_KEY)
                } else if (documentMandatoryList!!.size != tempList.size) {
                    showLong(mContext, "Please upload all mandatory documents")
                } else {
                    firebaseEventLog("SCHOLARSHIP_REQUEST_APPLY")
                    // jsonBasicDetails supplies the setting id and the default assignee for the
                    // body.
                    submitRequestDetails(jsonBasicDetails!!)
                }
            }
        }
    }

    /**
     * Builds the whole request body inside one try block, so a JSONException from any put shows
     * the generic error and logs RAISE_REQUEST_FAIL instead of posting.
     */
    private fun submitRequestDetails(getJsonData: JSONObject) {
        val networkCalls = NetworkCalls(mContext)
        val body = JSONObject()
        try {
            body.put("id", JSONObject.NULL)
            body.put("version", 0)
            var param = JSONObject()
            // enteredBy and requester both carry the stored user id, and requesterType says
            // whether that user is a parent or a student.
            param.put("id", sharedPrefrenceManager.userIDFromKey)
            body.put("enteredBy", param)

            if (sharedPrefrenceManager.isParentStatusFromKey) {
                body.put("requesterType", "PARENTS")
            } else {
                body.put("requesterType", "STUDENT")
            }
            param = JSONObject()
            param.put("id", sharedPrefrenceManager.userIDFromKey)
            body.put("requester", param)
            // The same timestamp string serves as requestDate and as each mandatory document's
            // submissionDate.
            val requestDate = ProjectUtils.convertTimestampToDate2(System.currentTimeMillis())
            body.put("requestDate", requestDate)
            val enteredRemark = binding.etRemark.text.toString()
            body.put("remarks", enteredRemark.trim())
            body.put("comment", "")
            body.put("isWithdrawn", false)

            //request-type param obj
            param = JSONObject()
            // The setting id from the second load step links this request to its service request
            // setting.
            param.put("id", getJsonData.optString("id"))
            body.put("serviceRequestSetting", param)

            //Document array
            val docArray = JSONArray()
            // Every mandatory row is sent as an EXT_DOCUMENT with its uploaded path and
            // documentType id. Validation ensures each row has been filled before this runs.
            if (documentMandatoryList != null) {
                if (documentMandatoryList!!.isNotEmpty()) {
                    for (i in documentMandatoryList!!.indices) {
                        val doc = JSONObject()
                        doc.put("isElectronic", true)
                        doc.put("isInspectionRequired", false)
                        doc.put(
                            "path", documentMandatoryList!![i].path
                        )
                        doc.put("submissionDate", requestDate)
                        doc.put("type", "EXT_DOCUMENT")
                        param = JSONObject()
                        param.put("id", documentMandatoryList!![i].id)
                        doc.put("documentType", param)
                        doc.put("validTillDate", "")
                        docArray.put(doc)
                    }
                }
            }
            body.put("documents", docArray)
            // Voluntary documents go in their own array as type DOCUMENT, with name and path taken
            // from the launcher results.
            val volDocArray = JSONArray()
            if (documentVoluntaryList.size > 0) {
                for (i in 0 until documentVoluntaryList.size) {
                    val volDoc = JSONObject()
                    volDoc.put("name", documentVoluntaryList[i].value)
                    volDoc.put("path", documentVoluntaryList[i].path)
                    volDoc.put("type", "DOCUMENT")
                    volDocArray.put(volDoc)
                }
            }
            body.put("voluntaryDocuments", volDocArray)
            body.put("followupDetails", JSONObject.NULL)
            body.put("approvalDetails", JSONObject.NULL)
            body.put("feeDetail", JSONObject.NULL)
            body.put("dueDate", JSONObject.NULL)

            //defaultAssignee
            val jsonDefaultAssignee =
                getJsonData?.optJSONObject("defaultAssignee")
            // Falls back to 0 when the settings have no defaultAssignee.
            var defaultAssigneeID = 0
            defaultAssigneeID = if (jsonDefaultAssignee != null) {
                jsonDefaultAssignee.optInt("id")
            } else {
                0
            }

            //scholarship detail
            val scholarshipDetailObj = JSONObject()
            scholarshipDetailObj.put("id", "")
            scholarshipDetailObj.put("version", "")
            param = JSONObject()
            param.put("id", defaultAssigneeID)
            scholarshipDetailObj.put("assignee", param)
            scholarshipDetailObj.put("scholarshipId", scholarshipNameId)
            val enterAmount = binding.tvAmount.text.toString()
            scholarshipDetailObj.put("scholarshipAmount", enterAmount.trim())
            scholarshipDetailObj.put("serviceRequest", JSONObject.NULL)

            body.put("detail", scholarshipDetailObj)
            body.put("admissionId", sharedPrefrenceManager.admissionIDFromKey)
            // A positive "response" value counts as success: it shows a toast, sets
            // AcademiaApp.IS_UPDATE to true and closes the screen. Zero or a missing value shows
            // the generic error.
            networkCalls.getResponseWithPostJSONObjectMethod2(
                mContext, "https://portal.example/rest/scholarshipServiceRequest", true, body
            ) { status, message, response ->
                if (status) {
                    val jsonObject = JSONObject(response.toString())
                    val res = jsonObject.optInt("response")
                    if (res > 0) {
                        showLong(
                            mContext,
                            getString(R.string.scholarship_request_submitted_successfully)
                        )
                        AcademiaApp.IS_UPDATE = true
                        finish()
                    } else {
                        showLong(mContext, getString(R.string.something_went_wrong))
                    }
                } else {
                    // Server messages have underscores turned into spaces, so
                    // "REQUEST_ALREADY_EXISTS" would be shown as "REQUEST ALREADY EXISTS".
                    if (message.contains("_")) {
                        var message = message
                        message = message.replace("_", " ")
                        showLong(mContext, message)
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
     * Shows the requester details gathered in populateData in a dialog that ignores back presses
     * and outside touches, so only ivClose dismisses it.
     */
    private fun showRequesterDetailsDialog() {
        val dialog = Dialog(mContext!!)
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.leave_requester_details_dialog, null)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(dialogView)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val titleTextView = dialogView.findViewById<TextView>(R.id.titleTextView)
        val ivClose = dialogView.findViewById<AppCompatImageView>(R.id.ivClose)
        val tvRequesterName1 = dialogView.findViewById<TextView>(R.id.tvRequesterName1)
        val tvBatch1 = dialogView.findViewById<TextView>(R.id.tvBatch1)
        val tvProgram1 = dialogView.findViewById<TextView>(R.id.tvProgram1)
        val tvEmailId1 = dialogView.findViewById<TextView>(R.id.tvEmailId1)
        val tvMobileNumber1 = dialogView.findViewById<TextView>(R.id.tvMobileNumber1)
        titleTextView.text = translationManager.REQUESTER_DETAILS_KEY.uppercase()
        tvRequesterName1.text = translationManager.REQUESTER_NAME_KEY
        tvBatch1.text = translationManager.BATCH_KEY
        tvProgram1.text = translationManager.PROGRAM_KEY
        tvEmailId1.text = translationManager.EMAILID_KEY
        tvMobileNumber1.text = translationManager.MOBILE_NUMBER_KEY

        val tvRequesterName = dialogView.findViewById<TextView>(R.id.tvRequesterName)
        val tvBatch = dialogView.findViewById<TextView>(R.id.tvBatch)
        val tvProgram = dialogView.findViewById<TextView>(R.id.tvProgram)
        val tvEmailId = dialogView.findViewById<TextView>(R.id.tvEmailId)
        val tvMobileNumber = dialogView.findViewById<TextView>(R.id.tvMobileNumber)
        // Blank values show "-". When the requester details never loaded, the DTO is null and the
        // value views keep their layout text.
        if (requesterDetailsDto != null) {
            var requeserName =
                getCorrectedString(requesterDetailsDto!!.requeserName)
            val batch = getCorrectedString(requesterDetailsDto!!.batch)
            val program = getCorrectedString(requesterDetailsDto!!.program)
            val emailId = getCorrectedString(requesterDetailsDto!!.emailId)
            val mobileNumber = getCorrectedString(requesterDetailsDto!!.mobileNumber)
            if (!requeserName.equals("", ignoreCase = true)) {
                tvRequesterName.text = requeserName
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
        // Copies the window attributes, widens the dialog to full width, and assigns them after
        // show() so the shown window picks them up.
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(dialog.window!!.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        // Finally, show the dialog
        dialog.show()
        dialog.window!!.attributes = layoutParams
    }

    /**
     * Keeps the inherited menu but hides its refresh item on this screen.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menu.findItem(R.id.refresh).isVisible = false
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The dashboard item clears the task and starts the dashboard as a new task, so this
            // form and the screens below it are closed.
            R.id.dashboardMenu -> {
                val intent = Intent(
                    this@AddScholarshipRequestActivity, DashboardActivity::class.java
                )
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                finish()
            }

            // The up arrow goes through the overridden onBackPressed, so it also asks for
            // confirmation.
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Hides the keyboard on every window focus change, including when returning from the
        // document dialogs.
        hideKeyboard(this)
    }

    /**
     * Clears the path and name flag and removes the DTO from tempList, so the submit count check
     * fails again until this row is uploaded once more.
     */
    override fun onClickRemove(pos: Int, dto: MandatoryDocument_Dto?) {
        dto!!.isShowDocName = false
        dto.path = ""
        documentMandatoryList!![pos] = dto
        tempList.remove(dto)
        mandatoryDocumentsAddAdapter = MandatoryDocumentsAddAdapter(mContext, documentMandatoryList, this)
        binding.lvMandatory.adapter = mandatoryDocumentsAddAdapter
        mandatoryDocumentsAddAdapter!!.notifyDataSetChanged()
    }

    /**
     * The add icon stays active while fewer than 5 voluntary documents exist. At 5 it turns
     * inactive and stops taking clicks.
     */
    fun updateIcon(documentVoluntaryList: ArrayList<VoluntaryDocument_Dto>) {
        if (documentVoluntaryList.size < 5) {
            binding.ivAdd.setImageResource(R.drawable.ic_plus_active)
            binding.ivAdd.isEnabled = true
        } else {
            binding.ivAdd.setImageResource(R.drawable.ic_plus_inactive)
            binding.ivAdd.isEnabled = false
        }
    }

    /**
     * Back never closes the screen directly and always goes through the confirmation popup.
     */
    override fun onBackPressed() {
        showPopup()
    }

    /**
     * The positive button dismisses the dialog, sets slide transitions and finishes the activity.
     * The negative button only dismisses, so the form data stays.
     */
    private fun showPopup() {
        ProjectUtils.showDialog(mContext, "", getString(R.string.confirmation_message),
            { dialogInterface, which ->
                dialogInterface.dismiss()
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
                finish()
            },
            { dialogInterface, i -> dialogInterface.dismiss() },
            java.lang.Boolean.FALSE
        )
    }
}
