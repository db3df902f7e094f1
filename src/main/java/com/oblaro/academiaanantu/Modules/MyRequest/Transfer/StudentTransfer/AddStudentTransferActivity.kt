/*
 * Collects and submits a student transfer service request. On creation it runs five GET lookups in
 * a chain: requester details, request settings, leaving reasons, the student's current programs
 * and academy locations. Each starts the next on success, and populateData then builds the form
 * from whatever JSON was cached along the way. Choosing a target academy location, then a program,
 * then a batch each triggers another lookup that fills the next spinner, so those choices must be
 * made in that order. Mandatory uploads are tracked in tempList and voluntary ones in
 * documentVoluntaryList, and submit posts one JSON body built from the cached settings, the chosen
 * ids and the documents.
 */
package com.oblaro.academiaanantu.Modules.MyRequest.Transfer.StudentTransfer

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
import com.oblaro.academiaanantu.Modules.MyRequest.Transfer.StudentTransfer.Adapters.STTVoluntaryDocumentsAdapter
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.StudentTransferAddActivityBinding
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * Implements RemoveItem so MandatoryDocumentsAddAdapter can call onClickRemove when the user
 * clears an uploaded mandatory document from a row.
 */
class AddStudentTransferActivity : BaseActivity(), MandatoryDocumentsAddAdapter.RemoveItem {

    /**
     * Assigned in onCreate before any other member runs, and every later method reaches the views
     * through it, so nothing may touch it before setContentView.
     */
    lateinit var binding: StudentTransferAddActivityBinding
    /**
     * Set to the activity itself in onCreate and handed to every NetworkCalls, adapter, dialog and
     * toast, so it must be set before populateRequesterContent starts the chain.
     */
    private lateinit var mContext: Context
    /**
     * Taken from the "requestId" intent extra and used with !! in step 2. A missing extra makes
     * that step throw inside its try, so the form is built without request settings.
     */
    var requestId: String? = ""
    /**
     * Filled by populateData from the requester details response. It is sent as batchendDate when
     * batches are fetched for the chosen target program, and stays empty until populateData has
     * run with requester details.
     */
    var batchEndDate: String = ""
    /**
     * Cached step 1 response. While it is null, populateData returns at once and builds nothing.
     */
    var jsonRequesterDetails: JSONObject? = null
    var requesterDetailsDto: RequesterDetails_Dto? = null
    /**
     * Cached step 2 response. It supplies the default assignee and the documentRules, and it is
     * the source of serviceRequestSetting on submit, where it is dereferenced with !!.
     */
    var jsonBasicDetails: JSONObject? = null
    /**
     * The cached step 3, 4 and 5 responses. populateData reads them in this order with !!, so the
     * first one that is null stops the remaining spinners from being built. For example, a missing
     * jsonFrom leaves the reason spinner filled but the from-program and location spinners empty.
     */
    var jsonReasonForLeaving: JSONObject? = null
    var jsonFrom: JSONObject? = null
    var jsonAcademyLocation: JSONObject? = null
    /**
     * Index 0 always holds a "Select" placeholder with id 0, so a spinner position indexes
     * straight into the list. Picking the placeholder resets reasonId to 0.
     */
    var reasonList: ArrayList<Parent_Dto>? = null
    var reasonAdapter: ParentAdapter? = null
    /**
     * Same placeholder rule, using a ("Select", "", 0) entry. fromProgramId copies the id of the
     * selected entry.
     */
    var fromProgramList: ArrayList<FromToProgram_Dto>? = null
    var fromProgramAdapter: FromToProgramAdapter? = null
    /**
     * Rebuilt every time a target academy location returns programs. An empty result clears it in
     * place instead of replacing it.
     */
    var toProgramList: ArrayList<FromToProgram_Dto>? = null
    var toProgramAdapter: FromToProgramAdapter? = null
    /**
     * Location list with a placeholder at 0. A real choice triggers populateToProgram for that
     * location id.
     */
    var academyLocationList: ArrayList<Parent_Dto>? = null
    var academyLocationAdapter: ParentAdapter? = null
    /**
     * Batches for the chosen target program, placeholder first. It is cleared when a program or
     * location lookup comes back empty.
     */
    var batchList: ArrayList<Parent_Dto>? = null
    var batchAdapter: ParentAdapter? = null
    /**
     * Seat types for the chosen batch, placeholder first. It is the last level of the cascade.
     */
    var seatTypeList: ArrayList<Parent_Dto>? = null
    var seatTypeAdapter: ParentAdapter? = null
    /**
     * One entry per documentRules item, each with an empty path until a file is uploaded for it.
     * Submit dereferences it with !!, so it exists only once populateData reached the
     * documentRules step.
     */
    var documentMandatoryList: ArrayList<MandatoryDocument_Dto>? = null
    /**
     * Recreated after every upload and removal rather than refreshed in place, so the ListView
     * always draws the current row states.
     */
    var mandatoryDocumentsAddAdapter: MandatoryDocumentsAddAdapter? = null
    var sttVoluntaryDocumentsAdapter: STTVoluntaryDocumentsAdapter? = null
    /**
     * Together with list, this is the mandatory row the user last tapped. The click listener sets
     * both before opening the upload dialog, and myMandatoryLauncher reads them back when the
     * result arrives.
     */
    var position = 0
    var list: MandatoryDocument_Dto? = null
    /**
     * Uploaded mandatory documents, each counted once. Submit requires its size to equal
     * documentMandatoryList's size: with 3 rules and 2 uploads, 2 != 3 blocks the request.
     */
    var tempList: ArrayList<MandatoryDocument_Dto> = ArrayList<MandatoryDocument_Dto>()

    /**
     * Voluntary documents in the order they were added. updateIcon disables the add button once
     * the list holds 5.
     */
    var documentVoluntaryList: ArrayList<VoluntaryDocument_Dto> = ArrayList()

    /**
     * Ids copied from the selected spinner entries, where 0 means the placeholder or nothing
     * chosen. On submit reasonId 0 becomes JSON null, while the other ids are sent as they are.
     */
    var reasonId = 0
    var fromProgramId = 0
    var toProgramId = 0
    var academyLocationId = 0
    var batchId = 0
    var seatTypeId = 0

    private val TAG = "AddStudentTransferActivity"

    /**
     * The order matters here. The binding must be set before Initialize styles the toolbar, and
     * mContext and requestId must be set before populateRequesterContent, because the chain uses
     * both.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = StudentTransferAddActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        ProjectUtils.showLog(TAG, "onCreate start")
        mContext = this@AddStudentTransferActivity

        Initialize()
        requestId = intent.getStringExtra("requestId")

        populateRequesterContent()
    }

    /**
     * Sets up the toolbar and the static labels, routes the three clickable views to onClick, and
     * logs one analytics event each time the activity is created.
     */
    private fun Initialize() {

        binding.includeTB.groupToolbar.title = "STUDENT TRANSFER"
        // The toolbar must be set as the support action bar first, or supportActionBar would still
        // be null and no Up arrow would be shown.
        setSupportActionBar(binding.includeTB.groupToolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
        // Theme colouring is applied only when the global flag is set.
        if (Flags.COLOR_FLAG) {
            setScreenThemeColor(R.color.colorPrimary, binding.includeTB.groupToolbar)
        }

        // The activity itself is the click listener. onClick tells these views apart by id.
        binding.rlRequesterDetails.setOnClickListener(this)
        binding.ivAdd.setOnClickListener(this)
        binding.btnSubmit.setOnClickListener(this)
        // Labels come from translationManager keys. The submit checks reuse the same keys to build
        // their "Please enter/select" messages.
        binding.tvReasonLeaving1.text = translationManager.REASON_FOR_LEAVING_KEY
        binding.tvRequestReason1.text = translationManager.REQUEST_REASON_REMARK_KEY
        binding.tvFromProgram1.text = translationManager.FROM_PROGRAM_KEY
        binding.tvToAcademyLocation1.text = translationManager.TO_ACADEMY_LOCATION_KEY
        binding.tvToProgram1.text = translationManager.TO_PROGRAM_KEY
        binding.tvBatch1.text = translationManager.TO_BATCH_KEY
        binding.tvSeatType1.text = translationManager.TO_SEAT_TYPE_KEY
        binding.tvMandatory.text = translationManager.MANDATORY_DOCUMENTS_KEY
        binding.tvVoluntory.text = translationManager.VOLUNTARY_DOCUMENT_KEY

        firebaseEventLog("STUDENT_TRANSFER_REQUEST")

    }

    //Step 1
    private fun populateRequesterContent() {
        // Step 1 of the load chain. The progress dialog shown here stays up through steps 2 to 5,
        // and it is hidden by step 5's callback or by whichever step fails.
        val networkCalls = NetworkCalls(mContext)
        val params: HashMap<String, String?> = HashMap()
        // The student id comes from NetworkCalls, as it does for every lookup in this class.
        params["id"] = networkCalls.studentId.toString()
        val url = "https://portal.example/rest/serviceRequest/findStudentRequesterDetails"
        showProgressDialog(mContext)
        networkCalls.getResponseWithGetMethod(
            mContext, url, false, params
        ) { responseStatus, message, response ->
            if (responseStatus) {
                // On success the parsed response is cached and step 2 starts. A parse error, or a
                // missing requestId, lands in the catch below.
                try {
                    jsonRequesterDetails = JSONObject(response.toString())
                    populateSTTBasicDetails(requestId!!)


                } catch (e: Exception) {
                    // On failure the form is built from whatever is cached so far, which here is
                    // at most the requester details, and the dialog closes because no later step
                    // will run.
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
     * Step 2 fetches the request settings for this request type, the student's academy location
     * and program. From the result, populateData reads the default assignee and the mandatory
     * document rules, and submit reads the assignee, approver and setting id.
     */
    private fun populateSTTBasicDetails(requestId: String) {
        val networkCalls = NetworkCalls(mContext)
        val params: HashMap<String, String?> = HashMap()
        params["requestTypeId"] = requestId
        params["academyLocationId"] = networkCalls.academyLocationId.toString()
        // A fixed category string that selects student-side settings on the server.
        params["serviceRequestCategory"] = "STUDENT_REQUEST"
        params["programId"] = networkCalls.programId.toString()

        params["studentId"] = networkCalls.studentId.toString()
        val url =
            "https://portal.example/rest/serviceRequestSettingResource/findIdByRequestTypeId"
        networkCalls.getResponseWithGetMethod(
            mContext,
            url,
            false,
            params
        ) { responseStatus, message, response ->
            if (responseStatus) {
                // Caches the settings and moves on to the leaving-reason lookup. Every failure
                // branch below again builds the partial form and closes the dialog.
                try {
                    jsonBasicDetails = JSONObject(response.toString())

                    populateReasonForLeaving()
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
     * Step 3 loads the dropdown values of type ReasonForLeaving.
     */
    private fun populateReasonForLeaving() {
        val networkCalls = NetworkCalls(mContext)
        val params: HashMap<String, String?> = HashMap()
        params["type"] = "ReasonForLeaving"
        params["page"] = "1"
        params["start"] = "0"
        params["limit"] = "-1"
        val url = "https://portal.example/rest/dropDown/findAll"
        networkCalls.getResponseWithGetMethod(
            mContext, url, false, params
        ) { responseStatus, message, response ->
            if (responseStatus) {
                try {
                    // On success the next step runs. On failure the reason spinner is also
                    // switched off through disableSpinner2 with false; populateData later calls it
                    // with true once the list is filled.
                    jsonReasonForLeaving = JSONObject(response.toString())
                    populateFromProgram()
                } catch (e: Exception) {
                    e.printStackTrace()
                    populateData()
                    hideProgressDialog()
                    ProjectUtils.showLog(TAG, "" + e.message)
                    ProjectUtils.disableSpinner2(binding.spnReasonLeaving, false)
                }
            } else {
                populateData()
                hideProgressDialog()
                ProjectUtils.showLog(TAG, message)
                ProjectUtils.disableSpinner2(binding.spnReasonLeaving, false)
            }
        }
    }

    /**
     * Step 4 loads the programs the student is enrolled in at their own academy location, which
     * fill the "From program" spinner.
     */
    private fun populateFromProgram() {
        val networkCalls = NetworkCalls(mContext)
        val params: HashMap<String, String?> = HashMap()
        params["academyLocationId"] = networkCalls.academyLocationId.toString()
        params["studentId"] = networkCalls.studentId.toString()
        params["page"] = "1"
        params["start"] = "0"
        params["limit"] = "-1"
        val url = "https://portal.example/rest/programBatchStudent/findProgramsByStudentId"
        networkCalls.getResponseWithGetMethod(
            mContext, url, false, params
        ) { responseStatus, message, response ->
            if (responseStatus) {
                try {
                    // Success continues to step 5, and failure builds the partial form and
                    // switches off the from-program spinner.
                    jsonFrom = JSONObject(response.toString())
                    populateToAcademyLocation()
                } catch (e: Exception) {
                    e.printStackTrace()
                    populateData()
                    hideProgressDialog()
                    ProjectUtils.showLog(TAG, "" + e.message)
                    ProjectUtils.disableSpinner2(binding.spnFromProgram, false)
                }
            } else {
                populateData()
                hideProgressDialog()
                ProjectUtils.showLog(TAG, message)
                ProjectUtils.disableSpinner2(binding.spnFromProgram, false)
            }
        }
    }

    /**
     * Step 5 is the last step of the chain and loads every academy location for the "To academy
     * location" spinner.
     */
    private fun populateToAcademyLocation() {
        val networkCalls = NetworkCalls(mContext)
        val params: HashMap<String, String?> = HashMap()
        params["page"] = "1"
        params["start"] = "0"
        params["limit"] = "-1"
        val url = "https://portal.example/rest/academyLocation/findAll"
        // hideProgressDialog runs first in the callback, so the dialog from step 1 closes on every
        // outcome. Both the success and failure paths then call populateData.
        networkCalls.getResponseWithGetMethod(
            mContext, url, false, params
        ) { responseStatus, message, response ->
            hideProgressDialog()
            if (responseStatus) {
                try {
                    jsonAcademyLocation = JSONObject(response.toString())
                    populateData()
                } catch (e: Exception) {
                    e.printStackTrace()
                    populateData()
                    ProjectUtils.showLog(TAG, "" + e.message)
                    ProjectUtils.disableSpinner2(binding.spnToAcademyLocation, false)
                }
            } else {
                populateData()
                ProjectUtils.showLog(TAG, message)
                ProjectUtils.disableSpinner2(binding.spnToAcademyLocation, false)
            }
        }
    }



    /**
     * Builds the whole form from the cached responses. It can run again, for example after a
     * failed program lookup. Each run creates a new requester dto, rebuilds the mandatory list and
     * clears tempList, so uploads made before a rerun are discarded.
     */
    private fun populateData() {
        requesterDetailsDto = RequesterDetails_Dto()
        // With no requester details, the dto stays empty and the requester dialog has nothing to
        // fill in.
        val json = jsonRequesterDetails ?: return
        val printName = json.optString("printName")
        val mobileNumber = json.optString("mobileNumber")
        val emailId = json.optString("emailId")
        batchEndDate = json.optString("batchEndDate")

        // The screen shows the plain print name, while the dto keeps the name that may later get
        // an admission code appended.
        binding.tvRequesterName.text = ProjectUtils.getCorrectedString(printName)
        requesterDetailsDto!!.requeserName = ProjectUtils.getCorrectedString(printName)
        requesterDetailsDto!!.mobileNumber = ProjectUtils.getCorrectedString(mobileNumber)
        requesterDetailsDto!!.emailId = ProjectUtils.getCorrectedString(emailId)

        // The loop reads index 0 on every pass, so the first admission code is the one used. For
        // printName "A" and first code "X1", the dto name becomes "A(X1)". A JSON null in the
        // first slot skips this block.
        val jsonArrayAdmissionCodes = json.optJSONArray("admissionCodes")
        if (jsonArrayAdmissionCodes != null && !jsonArrayAdmissionCodes.isNull(0)) {
            val jsonAdmissionCodesArrayLength = jsonArrayAdmissionCodes.length()
            if (jsonAdmissionCodesArrayLength > 0) {
                for (j in 0 until jsonAdmissionCodesArrayLength) {
                    val admissionCode = jsonArrayAdmissionCodes.get(0) as String
                    requesterDetailsDto!!.requeserName = ProjectUtils.getCorrectedString(
                        "$printName($admissionCode)"
                    )
                }
            }
        }

        // As with admission codes, every pass reads index 0, so the dto program is the first
        // program listed. An absent or empty array leaves it unset.
        val jsonArrayPrograms: JSONArray? = json.optJSONArray("programs")
        if (jsonArrayPrograms != null) {
            if (jsonArrayPrograms.length() > 0) {
                val jsonProgramArrayLength = jsonArrayPrograms.length()
                if (jsonProgramArrayLength > 0) {
                    for (k in 0 until jsonProgramArrayLength) {
                        val programName = jsonArrayPrograms.get(0) as String
                        requesterDetailsDto!!.program = ProjectUtils.getCorrectedString(
                            programName
                        )
                    }
                }
            }
        }

        // The dto batch is likewise the first batch name. The requester dialog shows "-" when it
        // ends up empty.
        val jsonArrayBatches: JSONArray? = json.optJSONArray("batches")
        if (jsonArrayBatches != null) {
            if (jsonArrayBatches.length() > 0) {
                val jsonBatchesArrayLength = jsonArrayBatches.length()
                if (jsonBatchesArrayLength > 0) {
                    for (l in 0 until jsonBatchesArrayLength) {
                        val batchName = jsonArrayBatches.get(0) as String
                        requesterDetailsDto!!.batch = ProjectUtils.getCorrectedString(batchName)
                    }
                }
            }
        }

        // Without request settings, the function stops here. The assignee label, the mandatory
        // documents and all spinners are then left unbuilt.
        val jsonB = jsonBasicDetails ?: return
        // Shows the default assignee's "value", or "-" when the object is missing or its corrected
        // value is empty.
        val defaultAssignee = jsonB.optJSONObject("defaultAssignee")
        if (defaultAssignee != null) {
            val defaultAssigneeName =
                ProjectUtils.getCorrectedString(defaultAssignee.optString("value"))
            if (!defaultAssigneeName.equals("", ignoreCase = true)) {
                binding.tvRequestAssignedTo.text = defaultAssigneeName
            } else {
                binding.tvRequestAssignedTo.text = "-"
            }
        } else {
            binding.tvRequestAssignedTo.text = "-"
        }

        // Each document rule's documentType id and value become a row with an empty path. tempList
        // is cleared here so the upload count restarts along with the rebuilt list.
        val jsonArrayDocumentRules = jsonB.optJSONArray("documentRules")
        documentMandatoryList = ArrayList()
        tempList.clear()
        val jsonDocumentRulesArrayLength = jsonArrayDocumentRules.length()
        if (jsonDocumentRulesArrayLength > 0) {
            for (i in 0 until jsonDocumentRulesArrayLength) {
                val jsonDocumentRulesObject = jsonArrayDocumentRules.optJSONObject(i)
                val jsonObj = jsonDocumentRulesObject.optJSONObject("documentType")
                val id = jsonObj.optInt("id")
                val name = jsonObj.optString("value")
                val path = ""
                documentMandatoryList!!.add(MandatoryDocument_Dto(id, name, path))
            }
        }

        // The mandatory section is visible only when at least one rule came back; otherwise the
        // whole block is hidden.
        if (documentMandatoryList != null) {
            if (documentMandatoryList!!.size > 0) {
                binding.llMandatoryDoc.visibility = View.VISIBLE
                mandatoryDocumentsAddAdapter = MandatoryDocumentsAddAdapter(
                    mContext,
                    documentMandatoryList!!,
                    this@AddStudentTransferActivity
                )
                binding.lvMandatory.adapter = mandatoryDocumentsAddAdapter
                // Tapping a row records its index and object, then opens the upload dialog with
                // the document name as its title. myMandatoryLauncher writes the result back to
                // that same row.
                binding.lvMandatory.onItemClickListener =
                    AdapterView.OnItemClickListener { _: AdapterView<*>?, _: View?, i: Int, _: Long ->
                        position = i
                        list = documentMandatoryList!![i]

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


        // Builds the three spinners from the cached lookups. Any missing cache, missing key or
        // wrong type throws here and is only logged, which leaves the spinners after that point
        // unbuilt.
        try {
            val jsonObjectReasonForLeaving = jsonReasonForLeaving!!
            var reasonForLeavingResultsArray: JSONArray
            // The reasons array is read from "whatever" when present, and from "rows" otherwise.
            // If neither key exists, getJSONArray throws into the catch.
            if (jsonObjectReasonForLeaving.has("whatever")) {
                reasonForLeavingResultsArray =
                    jsonObjectReasonForLeaving.getJSONArray("whatever")
            } else {
                reasonForLeavingResultsArray =
                    jsonObjectReasonForLeaving.getJSONArray("rows")
            }
            // Switches the spinner on, then prepends the "Select" placeholder so position 0 maps
            // to id 0.
            ProjectUtils.disableSpinner2(binding.spnReasonLeaving, true)
            reasonList = ArrayList()
            reasonList!!.add(Parent_Dto(0, "Select"))

            for (i in 0 until reasonForLeavingResultsArray.length()) {
                val reasonForLeaving = reasonForLeavingResultsArray.getJSONObject(i)
                val id = reasonForLeaving.optInt("id")
                val reasonForLeavingName = reasonForLeaving.optString("value")
                reasonList!!.add(Parent_Dto(id, reasonForLeavingName))
            }

            reasonAdapter = ParentAdapter(mContext, reasonList)
            binding.spnReasonLeaving.adapter = reasonAdapter
            reasonAdapter!!.notifyDataSetChanged()
            // The listener only records the chosen reason's id. Leaving reason is never checked on
            // submit, so 0 is allowed and is later sent as null.
            binding.spnReasonLeaving.onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {
                        ProjectUtils.hideKeyboard(this@AddStudentTransferActivity)
                        val reasonForLeavingDto = reasonList!![position]
                        reasonId = reasonForLeavingDto.id
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {}
                }

            // Programs are read only from "whatever", with no "rows" fallback. A missing key
            // throws, so the location spinner is not built either.
            val jsonObjectFrom = jsonFrom!!
            val fromResultsArray: JSONArray = jsonObjectFrom.getJSONArray("whatever")
            ProjectUtils.disableSpinner2(binding.spnFromProgram, true)
            fromProgramList = ArrayList()
            // The placeholder is built as name "Select", code "" and id 0, the same order used for
            // the real entries below.
            fromProgramList!!.add(
                FromToProgram_Dto(
                    "Select",
                    "",
                    0
                )
            )
            val jsonFromProgramListLength = fromResultsArray.length()
            if (jsonFromProgramListLength > 0) {
                for (i in 0 until jsonFromProgramListLength) {
                    val jsonObj = fromResultsArray.optJSONObject(i)
                    val name = jsonObj.optString("value")
                    val code = jsonObj.optString("code")
                    val id = jsonObj.optInt("id")
                    fromProgramList!!.add(FromToProgram_Dto(name, code, id))
                }
            }

            fromProgramAdapter = FromToProgramAdapter(mContext, fromProgramList)
            binding.spnFromProgram.adapter = fromProgramAdapter
            fromProgramAdapter!!.notifyDataSetChanged()
            // Selecting a from program only records its id. Nothing further is fetched.
            binding.spnFromProgram.onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {
                        ProjectUtils.hideKeyboard(this@AddStudentTransferActivity)
                        val obj = fromProgramList!![position]
                        fromProgramId = obj.id
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {}
                }

            val jsonObjectToAcademyLocation = jsonAcademyLocation!!
            var resultsArray: JSONArray
            // Uses the same "whatever" or "rows" lookup as the reasons array.
            if (jsonObjectToAcademyLocation.has("whatever")) {
                resultsArray =
                    jsonObjectToAcademyLocation.getJSONArray("whatever")
            } else {
                resultsArray = jsonObjectToAcademyLocation.getJSONArray("rows")
            }
            // The location spinner is switched on, while program, batch and seat type are switched
            // off until their lookups return data.
            ProjectUtils.disableSpinner2(binding.spnToAcademyLocation, true)
            ProjectUtils.disableSpinner2(binding.spnToProgram, false)
            ProjectUtils.disableSpinner2(binding.spnToBatch, false)
            ProjectUtils.disableSpinner2(binding.spnToSeatType, false)
            academyLocationList = ArrayList()
            academyLocationList!!.add(Parent_Dto(0, "Select"))

            for (i in 0 until resultsArray.length()) {
                val academyLocationObj = resultsArray.getJSONObject(i)
                val id = academyLocationObj.optInt("id")
                val name = academyLocationObj.optString("value")
                academyLocationList!!.add(Parent_Dto(id, name))
            }

            academyLocationAdapter = ParentAdapter(mContext, academyLocationList)
            binding.spnToAcademyLocation.adapter = academyLocationAdapter
            academyLocationAdapter!!.notifyDataSetChanged()
            binding.spnToAcademyLocation.onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {
                        ProjectUtils.hideKeyboard(this@AddStudentTransferActivity)
                        val parentDto = academyLocationList!![position]
                        academyLocationId = parentDto.id
                        // Only a real location starts the program lookup. Going back to the
                        // placeholder sets academyLocationId to 0 but leaves the lower spinners as
                        // they were.
                        if (position != 0) {
                            populateToProgram(academyLocationId.toString())
                        }
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {}
                }
        } catch (e: Exception) {
            e.printStackTrace()
            ProjectUtils.showLog(TAG, "" + e.message)
        }
    }

    /**
     * Loads the target programs for the chosen location. A non-empty result replaces only the
     * program spinner; the batch and seat type spinners keep their earlier contents until a new
     * program is chosen.
     */
    private fun populateToProgram(academyLocationId: String) {
        val networkCalls = NetworkCalls(mContext)
        val params: HashMap<String, String?> = HashMap()
        params["academyLocationId"] = academyLocationId
        params["studentId"] = networkCalls.studentId.toString()
        params["page"] = "1"
        params["start"] = "0"
        params["limit"] = "-1"
        val url = "https://portal.example/rest/program/findAllProgramsByAcademyLocationId"
        networkCalls.getResponseWithGetMethod(
            mContext, url, true, params
        ) { responseStatus, message, response ->
            hideProgressDialog()
            if (responseStatus) {
                try {
                    val jsonObject = JSONObject(response.toString())
                    val jsonArray = jsonObject.getJSONArray("whatever")
                    // The placeholder plus one entry per program is built only when at least one
                    // program came back.
                    if (jsonArray.length() > 0) {
                        ProjectUtils.disableSpinner2(binding.spnToProgram, true)
                        toProgramList = ArrayList()
                        toProgramList!!.add(
                            FromToProgram_Dto(
                                "Select",
                                "",
                                0
                            )
                        )
                        val jsonProgramListLength = jsonArray.length()
                        if (jsonProgramListLength > 0) {
                            for (j in 0 until jsonProgramListLength) {
                                val jsonObj = jsonArray.optJSONObject(j)
                                val name = jsonObj.optString("value")
                                val code = jsonObj.optString("code")
                                val id = jsonObj.optInt("id")
                                toProgramList!!.add(FromToProgram_Dto(name, code, id))
                            }
                        }

                        toProgramAdapter = FromToProgramAdapter(mContext, toProgramList)
                        binding.spnToProgram.adapter = toProgramAdapter
                        toProgramAdapter!!.notifyDataSetChanged()
                        binding.spnToProgram.onItemSelectedListener =
                            object : AdapterView.OnItemSelectedListener {
                                override fun onItemSelected(
                                    parent: AdapterView<*>?,
                                    view: View?,
                                    position: Int,
                                    id: Long
                                ) {
                                    ProjectUtils.hideKeyboard(this@AddStudentTransferActivity)
                                    val obj = toProgramList!![position]
                                    toProgramId = obj.id
                                    // A real program starts the batch lookup, passing the
                                    // requester's batchEndDate along with it.
                                    if (position != 0) {
                                        populateBatch(toProgramId.toString(), batchEndDate)
                                    }
                                }

                                override fun onNothingSelected(parent: AdapterView<*>?) {}
                            }
                    } else {
                        // With no programs, every lower list that already exists is emptied, reset
                        // to position 0 and switched off. Lists never created are null and are
                        // skipped, so the first empty result changes nothing.
                        if (toProgramList != null) {
                            toProgramList!!.clear()
                            binding.spnToProgram.setSelection(0)
                            toProgramAdapter!!.notifyDataSetChanged()
                            ProjectUtils.disableSpinner2(binding.spnToProgram, false)
                        }
                        if (batchList != null) {
                            batchList!!.clear()
                            binding.spnToBatch.setSelection(0)
                            batchAdapter!!.notifyDataSetChanged()
                            ProjectUtils.disableSpinner2(binding.spnToBatch, false)
                        }
                        if (seatTypeList != null) {
                            seatTypeList!!.clear()
                            binding.spnToSeatType.setSelection(0)
                            seatTypeAdapter!!.notifyDataSetChanged()
                            ProjectUtils.disableSpinner2(binding.spnToSeatType, false)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ProjectUtils.showLog(TAG, "" + e.message)
                    // A parse error here only logs and switches off the seat type spinner.
                    ProjectUtils.disableSpinner2(binding.spnToSeatType, false)
                }
            } else {
                // A failed call rebuilds the entire form from the cached responses. That reassigns
                // every spinner adapter, resets the selections and clears uploaded mandatory
                // documents.
                populateData()
                ProjectUtils.showLog(TAG, message)
                ProjectUtils.disableSpinner2(binding.spnToSeatType, false)
            }
        }
    }

    /**
     * Loads the batches for the chosen target program. The program id goes in "id", and
     * batchEndDate is passed through as "batchendDate".
     */
    fun populateBatch(programId: String, batchEndDate: String?) {
        val networkCalls = NetworkCalls(mContext)
        val params: HashMap<String, String?> = HashMap()
        params["id"] = programId
        params["batchendDate"] = batchEndDate
        params["page"] = "1"
        params["start"] = "0"
        params["limit"] = "-1"
        val url = "https://portal.example/rest/batch/findAllBatchByProgramId"
        networkCalls.getResponseWithGetMethod(
            mContext, url, true, params
        ) { responseStatus, message, response ->
            if (responseStatus) {
                try {
                    val jsonObject = JSONObject(response.toString())
                    val jsonArray = jsonObject.getJSONArray("whatever")
                    // The same pattern as programs: a placeholder plus entries when the array is
                    // non-empty.
                    if (jsonArray.length() > 0) {
                        ProjectUtils.disableSpinner2(binding.spnToBatch, true)
                        batchList = ArrayList()
                        batchList!!.add(Parent_Dto(0, "Select"))
                        val jsonBatchListLength = jsonArray.length()
                        if (jsonBatchListLength > 0) {
                            for (j in 0 until jsonBatchListLength) {
                                val jsonObj = jsonArray.optJSONObject(j)
                                val id = jsonObj.optInt("id")
                                val name = jsonObj.optString("value")
                                batchList!!.add(Parent_Dto(id, name))
                            }
                        }

                        batchAdapter = ParentAdapter(mContext, batchList)
                        binding.spnToBatch.adapter = batchAdapter
                        batchAdapter!!.notifyDataSetChanged()
                        binding.spnToBatch.onItemSelectedListener =
                            object : AdapterView.OnItemSelectedListener {
                                override fun onItemSelected(
                                    parent: AdapterView<*>?,
                                    view: View?,
                                    position: Int,
                                    id: Long
                                ) {
                                    ProjectUtils.hideKeyboard(this@AddStudentTransferActivity)
                                    val parentDto = batchList!![position]
                                    batchId = parentDto.id
                                    // A real batch starts the seat type lookup, with that batch's
                                    // id sent as "batchIds".
                                    if (position != 0) {
                                        populateSeatType(batchId.toString())
                                    }
                                }

                                override fun onNothingSelected(parent: AdapterView<*>?) {}
                            }
                    } else {
                        // With no batches, the existing batch and seat type lists are emptied,
                        // reset and switched off.
                        if (batchList != null) {
                            batchList!!.clear()
                            binding.spnToBatch.setSelection(0)
                            batchAdapter!!.notifyDataSetChanged()
                            ProjectUtils.disableSpinner2(binding.spnToBatch, false)
                        }
                        if (seatTypeList != null) {
                            seatTypeList!!.clear()
                            binding.spnToSeatType.setSelection(0)
                            seatTypeAdapter!!.notifyDataSetChanged()
                            ProjectUtils.disableSpinner2(binding.spnToSeatType, false)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ProjectUtils.showLog(TAG, "" + e.message)
                    // Both a parse error and a failed call switch off only the batch spinner and
                    // log the message.
                    ProjectUtils.disableSpinner2(binding.spnToBatch, false)
                }
            } else {
                ProjectUtils.showLog(TAG, message)
                ProjectUtils.disableSpinner2(binding.spnToBatch, false)
            }
        }
    }

    /**
     * The last level of the cascade. Choosing a seat type just records seatTypeId, and no further
     * lookup follows.
     */
    fun populateSeatType(batchId: String) {
        val networkCalls = NetworkCalls(mContext)
        val params: HashMap<String, String?> = HashMap()
        params["batchIds"] = batchId
        params["page"] = "1"
        params["start"] = "0"
        params["limit"] = "-1"
        val url = "https://portal.example/rest/seatType/findSeatTypeByBatchIds"
        networkCalls.getResponseWithGetMethod(
            mContext, url, true, params
        ) { responseStatus, message, response ->
            if (responseStatus) {
                try {
                    val jsonObject = JSONObject(response.toString())
                    val jsonArray = jsonObject.getJSONArray("whatever")
                    // An empty result clears any earlier seat types. A non-empty one builds a new
                    // list with the placeholder first.
                    if (jsonArray.length() > 0) {
                        ProjectUtils.disableSpinner2(binding.spnToSeatType, true)
                        seatTypeList = ArrayList()
                        seatTypeList!!.add(Parent_Dto(0, "Select"))
                        val jsonSeatTypeListLength = jsonArray.length()
                        if (jsonSeatTypeListLength > 0) {
                            for (j in 0 until jsonSeatTypeListLength) {
                                val jsonObj = jsonArray.optJSONObject(j)
                                val id = jsonObj.optInt("id")
                                val name = jsonObj.optString("value")
                                seatTypeList!!.add(Parent_Dto(id, name))
                            }
                        }

                        seatTypeAdapter = ParentAdapter(mContext, seatTypeList)
                        binding.spnToSeatType.adapter = seatTypeAdapter
                        seatTypeAdapter!!.notifyDataSetChanged()
                        binding.spnToSeatType.onItemSelectedListener =
                            object : AdapterView.OnItemSelectedListener {
                                override fun onItemSelected(
                                    parent: AdapterView<*>?,
                                    view: View?,
                                    position: Int,
                                    id: Long
                                ) {
                                    ProjectUtils.hideKeyboard(this@AddStudentTransferActivity)
                                    val parentDto = seatTypeList!![position]
                                    seatTypeId = parentDto.id
                                }

                                override fun onNothingSelected(parent: AdapterView<*>?) {}
                            }
                    } else {
                        if (seatTypeList != null) {
                            seatTypeList!!.clear()
                            binding.spnToSeatType.setSelection(0)
                            seatTypeAdapter!!.notifyDataSetChanged()
                            ProjectUtils.disableSpinner2(binding.spnToSeatType, false)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ProjectUtils.showLog(TAG, "" + e.message)
                    ProjectUtils.disableSpinner2(binding.spnToSeatType, false)
                }
            } else {
                ProjectUtils.showLog(TAG, message)
                ProjectUtils.disableSpinner2(binding.spnToSeatType, false)
            }
        }
    }

    /**
     * super runs first so BaseActivity can handle its own views. v is dereferenced with !! because
     * click listeners always pass the clicked view.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        when (v!!.id) {
            R.id.rlRequesterDetails -> showRequesterDetailsDialog()
            R.id.ivAdd -> {
                val intent = Intent(mContext, VoluntaryDocumentDialog::class.java)
                myVoluntaryLauncher.launch(intent)
            }
            // The checks run in a fixed order, and the first failure shows its message and stops.
            // The order is: remark not blank, from program, to location, to program, batch, seat
            // type, then the mandatory upload count. For example, a remark of "  " trims to empty,
            // so the user is prompted and the focus returns to that field.
            R.id.btnSubmit -> {
                val remark = binding.etRemark.text.toString()
                if (remark.trim().isEmpty()) {
                    ProjectUtils.showLong(
                        mContext, "Please enter " + translationManager.REQUEST_REASON_REMARK_KEY
                    )
                    binding.etRemark.requestFocus()
                } else if (binding.spnFromProgram.selectedItemPosition <= 0) {
                    ProjectUtils.showLong(
                        mContext, "Please select " + translationManager.FROM_PROGRAM_KEY
                    )
                } else if (binding.spnToAcademyLocation.selectedItemPosition <= 0) {
                    ProjectUtils.showLong(
                        mContext,
                        "Please select " + translationManager.TO_ACADEMY_LOCATION_KEY
                    )
                } else if (binding.spnToProgram.selectedItemPosition <= 0) {
                    ProjectUtils.showLong(
                        mContext,
                        "Please select " + translationManager.TO_PROGRAM_KEY
                    )
                } else if (binding.spnToBatch.selectedItemPosition <= 0) {
                    ProjectUtils.showLong(
                        mContext, "Please select " + translationManager.TO_BATCH_KEY
                    )
                } else if (binding.spnToSeatType.selectedItemPosition <= 0) {
                    ProjectUtils.showLong(
                        mContext,
                        "Please select " + translationManager.TO_SEAT_TYPE_KEY
                    )
                } else if (documentMandatoryList!!.size != tempList.size) {
                    ProjectUtils.showLong(mContext, "Please upload all mandatory documents")
                } else {
                    firebaseEventLog("STUDENT_TRANSFER_REQUEST_APPLY")

                    // A parent user already has the parent id in preferences, so submission starts
                    // at once under a progress dialog. Otherwise populateFindFather looks the id
                    // up first, and that path shows no progress dialog here.
                    if (sharedPrefrenceManager.isParentStatusFromKey) {
                        showProgressDialog(mContext)
                        val jsonObject = jsonBasicDetails!!
                        val parent = sharedPrefrenceManager.parentUserIDFromKey
                        submitRequestDetails(jsonObject, parent)
                    } else {
                        populateFindFather()
                    }
                }
            }
        }
    }

    /**
     * Registered as a property initializer so the registration happens before the activity starts,
     * as the Activity Result API requires. It handles results from the mandatory upload dialog.
     */
    private val myMandatoryLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult? ->
        if (result != null && result.resultCode == RESULT_OK) {
            val data = result.data
            val path = data!!.getStringExtra("path")

            list!!.isShowDocName = true
            list!!.path = path
            documentMandatoryList!![position] = list!!
            // a re-uploaded document is counted only once
            if (!tempList.contains(list!!)) {
                tempList.add(list!!)
            }

            // The adapter is recreated so the row redraws with its new state.
            mandatoryDocumentsAddAdapter =
                MandatoryDocumentsAddAdapter(mContext, documentMandatoryList!!, this)
            binding.lvMandatory.adapter = mandatoryDocumentsAddAdapter
            mandatoryDocumentsAddAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Handles results from the voluntary document dialog. Each RESULT_OK appends the returned
     * docName and path as a new entry.
     */
    private val myVoluntaryLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult? ->
        if (result != null && result.resultCode == RESULT_OK) {
            val data = result.data
            val path = data!!.getStringExtra("path")
            val docName = data.getStringExtra("docName")
            documentVoluntaryList.add(VoluntaryDocument_Dto(docName, path))

            // updateIcon runs on the new size before the list redraws, so the fifth document
            // disables the add button at once.
            updateIcon(documentVoluntaryList)

            sttVoluntaryDocumentsAdapter = STTVoluntaryDocumentsAdapter(
                mContext, documentVoluntaryList, this
            )
            binding.lvVoluntary.adapter = sttVoluntaryDocumentsAdapter
            sttVoluntaryDocumentsAdapter!!.notifyDataSetChanged()

        }
    }

    /**
     * Used only when the user is not a parent. It looks up the father for the student id, then
     * submits with that id.
     */
    private fun populateFindFather() {
        val networkCalls = NetworkCalls(mContext)
        val params: HashMap<String, String?> = HashMap()
        params["userId"] = networkCalls.studentId.toString()
        val url = "https://portal.example/rest/parent/findFatherByUserId"
        networkCalls.getResponseWithGetMethod(
            mContext, url, true, params
        ) { responseStatus, message, response ->
            if (responseStatus) {
                try {
                    val jsonObject = JSONObject(response.toString())
                    // The "whetherCheckedIn" field is read as the parent id through optInt, so a
                    // missing or non-numeric value gives 0, and then no parentsId block is added
                    // to the request.
                    val parentId = jsonObject.optInt("whetherCheckedIn")
                    val objJsonBasicDetails = jsonBasicDetails!!
                    submitRequestDetails(objJsonBasicDetails, parentId)
                } catch (e: Exception) {
                    e.printStackTrace()
                    ProjectUtils.showLog(TAG, "" + e.message)
                    ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))
                }
            } else {
                // A failed lookup only logs its message, and nothing is submitted.
                ProjectUtils.showLog(TAG, message)
            }
        }
    }

    /**
     * Builds the request body and posts it. Any exception while building, such as a !! on missing
     * settings, shows a generic error and logs RAISE_REQUEST_FAIL. The POST callback later hides
     * the progress dialog.
     */
    private fun submitRequestDetails(getJsonData: JSONObject, parentId: Int) {
        val networkCalls = NetworkCalls(mContext)
        val postWrapperObjData = JSONObject()
        try {
            // The record id is sent as JSON null and the version as 0.
            postWrapperObjData.put("id", JSONObject.NULL)
            postWrapperObjData.put("version", 0)
            val enteredBy = JSONObject()
            enteredBy.put("id", sharedPrefrenceManager.userIDFromKey)
            postWrapperObjData.put("enteredBy", enteredBy)
            // requesterType follows the stored parent status. Both enteredBy and requester carry
            // the logged-in user id.
            if (sharedPrefrenceManager.isParentStatusFromKey) {
                postWrapperObjData.put("requesterType", "PARENTS")
            } else {
                postWrapperObjData.put("requesterType", "STUDENT")
            }
            val requester = JSONObject()
            requester.put("id", sharedPrefrenceManager.userIDFromKey)
            postWrapperObjData.put("requester", requester)
            // parentsId is added only when the id is positive. A 0 from either source leaves it
            // out.
            if (parentId > 0) {
                val parentObj = JSONObject()
                parentObj.put("id", parentId)
                postWrapperObjData.put("parentsId", parentObj)
            }

            // One timestamp is taken and reused as each mandatory document's submissionDate.
            val requestDate =
                ProjectUtils.convertTimestampToDate2(System.currentTimeMillis())
            postWrapperObjData.put("requestDate", requestDate)
            val remarksvalue = binding.etRemark.text.toString()
            postWrapperObjData.put("remarks", remarksvalue.trim())
            postWrapperObjData.put("comment", "")
            postWrapperObjData.put("isWithdrawn", false)

            var defaultAssignee: JSONObject? = null
            var defaultApprover: JSONObject? = null
            // Each pass overwrites both variables, so the last config entry wins. With two
            // entries, the second one's assignee and approver are sent. An entry that lacks either
            // key sets it to null.
            val jsonArrayProgramGroupConfig =
                getJsonData.optJSONArray("serviceRequestProgramGroupConfig")
            if (jsonArrayProgramGroupConfig != null) {
                val serviceRequestsPGCArrayLength = jsonArrayProgramGroupConfig.length()
                if (serviceRequestsPGCArrayLength > 0) {
                    for (l in 0 until serviceRequestsPGCArrayLength) {
                        val programGroupConfigJsonObj =
                            jsonArrayProgramGroupConfig.optJSONObject(l)
                        defaultAssignee =
                            programGroupConfigJsonObj.optJSONObject("defaultAssignee")
                        defaultApprover =
                            programGroupConfigJsonObj.optJSONObject("defaultApprover")
                    }
                }
            }

            // The setting id is copied as a string. optString gives "" when the settings have no
            // "id".
            val serviceRequestSetting = JSONObject()
            serviceRequestSetting.put(
                "id", getJsonData.optString("id")
            )
            if (defaultAssignee != null) {
                serviceRequestSetting.put("defaultAssignee", defaultAssignee)
            } else {
                serviceRequestSetting.put("defaultAssignee", JSONObject.NULL)
            }
            if (defaultApprover != null) {
                serviceRequestSetting.put("defaultApprover", defaultApprover)
            } else {
                serviceRequestSetting.put("defaultApprover", JSONObject.NULL)
            }
            postWrapperObjData.put("serviceRequestSetting", serviceRequestSetting)
            // Every mandatory row becomes an EXT_DOCUMENT entry carrying its uploaded path and its
            // rule's documentType id. The earlier count check means each row has been uploaded at
            // least once.
            val docArray = JSONArray()
            if (documentMandatoryList != null) {
                if (documentMandatoryList!!.size > 0) {
                    for (i in 0..documentMandatoryList!!.size - 1) {
                        val docObj = JSONObject()
                        docObj.put("isElectronic", true)
                        docObj.put("isInspectionRequired", false)
                        docObj.put(
                            "path", documentMandatoryList!![i].path
                        )
                        docObj.put("submissionDate", requestDate)
                        docObj.put("type", "EXT_DOCUMENT")
                        val documentType = JSONObject()
                        documentType.put(
                            "id", documentMandatoryList!![i].id
                        )
                        docObj.put("documentType", documentType)
                        docObj.put("validTillDate", "")
                        docArray.put(docObj)
                    }
                }
            }
            postWrapperObjData.put("documents", docArray)

            // Voluntary entries are sent with their name and path and type DOCUMENT, in the order
            // they were added.
            val voluntaryDocArray = JSONArray()
            if (documentVoluntaryList != null) {
                if (documentVoluntaryList.size > 0) {
                    for (i in 0 until documentVoluntaryList.size) {
                        val docObj = JSONObject()
                        docObj.put("name", documentVoluntaryList[i].value)
                        docObj.put("path", documentVoluntaryList[i].path)
                        docObj.put("type", "DOCUMENT")
                        voluntaryDocArray.put(docObj)
                    }
                }
            }
            postWrapperObjData.put("voluntaryDocuments", voluntaryDocArray)

            postWrapperObjData.put("followupDetails", JSONObject.NULL)
            postWrapperObjData.put("approvalDetails", JSONObject.NULL)
            postWrapperObjData.put("dueDate", JSONObject.NULL)
            // The assignee id falls back to 0 when no config entry supplied a default assignee.
            var assigneeId = 0
            if (defaultAssignee != null) {
                assigneeId = defaultAssignee.optInt("id")
            }

            // The source location, admission and batch come from preferences, while the target
            // location, program, batch and seat type come from the spinner selections.
            val detailsOBJ = JSONObject()
            detailsOBJ.put("id", "")
            detailsOBJ.put("version", "")
            detailsOBJ.put("fromALId", sharedPrefrenceManager.academyLocationIDFromKey)
            val dataAssignee = JSONObject()
            dataAssignee.put("id", assigneeId)
            detailsOBJ.put("assignee", dataAssignee)
            // A reasonId of 0 (no reason chosen) is sent as JSON null instead of an object with id
            // 0.
            if (reasonId != 0) {
                val reasonforLeaving = JSONObject()
                reasonforLeaving.put("id", reasonId)
                detailsOBJ.put("reasonForLeaving", reasonforLeaving)
            } else {
                detailsOBJ.put("reasonForLeaving", JSONObject.NULL)
            }
            detailsOBJ.put("fromProgramId", fromProgramId)
            detailsOBJ.put("toALId", academyLocationId)
            detailsOBJ.put("toProgramId", toProgramId)
            detailsOBJ.put("toBatchId", batchId)
            detailsOBJ.put("toSeatType", seatTypeId)
            detailsOBJ.put("serviceRequest", JSONObject.NULL)
            detailsOBJ.put("fromAdmissionId", sharedPrefrenceManager.admissionIDFromKey)
            detailsOBJ.put("fromBatchId", sharedPrefrenceManager.batchIDFromKey)
            postWrapperObjData.put("detail", detailsOBJ)
            postWrapperObjData.put(
                "portalId", "" + sharedPrefrenceManager.portalIDFromKey
            )
            val url = "https://portal.example/rest/studentTransferServiceRequest"
            // Success requires a positive integer in "response". It then sets
            // AcademiaApp.IS_UPDATE and closes this screen; any other value shows the generic
            // error.
            networkCalls.getResponseWithPostJSONObjectMethod2(
                mContext, url, true, postWrapperObjData
            ) { responseStatus, message, response ->
                hideProgressDialog()
                if (responseStatus) {
                    val jsonObject = JSONObject(
                        response.toString()
                    )
                    if (jsonObject.optInt("response") > 0) {
                        ProjectUtils.showLong(
                            mContext,
                            getString(R.string.student_transfer_request_submitted_successfully)
                        )
                        AcademiaApp.IS_UPDATE = true
                        finish()
                    } else {
                        ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))
                    }
                } else {
                    // Underscores in a server message are shown as spaces, so "A_B_C" is displayed
                    // as "A B C".
                    if (message.contains("_")) {
                        val error = message.replace("_", " ")
                        ProjectUtils.showLong(mContext, error)
                    } else {
                        ProjectUtils.showLong(mContext, message)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))
            firebaseEventLog("RAISE_REQUEST_FAIL")
        }
    }

    /**
     * Shows the requester details cached by populateData in a dialog that only the close icon can
     * dismiss.
     */
    private fun showRequesterDetailsDialog() {
        val dialog = Dialog(mContext)
        val layoutInflater = layoutInflater
        val v = layoutInflater.inflate(R.layout.leave_requester_details_dialog, null)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(v)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val titleTextView = v.findViewById<TextView>(R.id.titleTextView)
        val ivClose = v.findViewById<AppCompatImageView>(R.id.ivClose)
        val tvRequesterName1 = v.findViewById<TextView>(R.id.tvRequesterName1)
        val tvBatch1 = v.findViewById<TextView>(R.id.tvBatch1)
        val tvProgram1 = v.findViewById<TextView>(R.id.tvProgram1)
        val tvEmailId1 = v.findViewById<TextView>(R.id.tvEmailId1)
        val tvMobileNumber1 = v.findViewById<TextView>(R.id.tvMobileNumber1)

        titleTextView.text = translationManager.REQUESTER_DETAILS_KEY.uppercase(Locale.ROOT)
        tvRequesterName1.text = translationManager.REQUESTER_NAME_KEY
        tvBatch1.text = translationManager.BATCH_KEY
        tvProgram1.text = translationManager.PROGRAM_KEY
        tvEmailId1.text = translationManager.EMAILID_KEY
        tvMobileNumber1.text = translationManager.MOBILE_NUMBER_KEY


        val tvRequesterName = v.findViewById<TextView>(R.id.tvRequesterName)
        val tvBatch = v.findViewById<TextView>(R.id.tvBatch)
        val tvProgram = v.findViewById<TextView>(R.id.tvProgram)
        val tvEmailId = v.findViewById<TextView>(R.id.tvEmailId)
        val tvMobileNumber = v.findViewById<TextView>(R.id.tvMobileNumber)

        // Each empty corrected value is shown as "-". If the dto was never created, the value
        // views keep what the layout defines.
        val requesterDetailsDto = requesterDetailsDto
        if (requesterDetailsDto != null) {
            val requesterName =
                ProjectUtils.getCorrectedString(requesterDetailsDto.requeserName)
            val batchName = ProjectUtils.getCorrectedString(requesterDetailsDto.batch)
            val programName = ProjectUtils.getCorrectedString(requesterDetailsDto.program)
            val emailId = ProjectUtils.getCorrectedString(requesterDetailsDto.emailId)
            val mobileNumber =
                ProjectUtils.getCorrectedString(requesterDetailsDto.mobileNumber)
            if (!requesterName.equals("", ignoreCase = true)) {
                tvRequesterName.text = requesterName
            } else {
                tvRequesterName.text = "-"
            }
            if (!batchName.equals("", ignoreCase = true)) {
                tvBatch.text = batchName
            } else {
                tvBatch.text = "-"
            }
            if (!programName.equals("", ignoreCase = true)) {
                tvProgram.text = programName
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
        // The window attributes are copied, widened to full width and applied after show().
        val lp = WindowManager.LayoutParams()
        val window = dialog.window
        lp.copyFrom(window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog.show()
        val window2 = dialog.window
        window2!!.setAttributes(lp)
    }

    /**
     * Hides the refresh item in the menu prepared by the base class. findItem must find that item,
     * because a null would throw on isVisible.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menu.findItem(R.id.refresh).isVisible = false
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Clears the task and starts the dashboard as a new task, so it becomes the only
            // activity left.
            R.id.dashboardMenu -> {
                val  intent = Intent(this, DashboardActivity::class.java)
                // set the new task and clear flags
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                finish()
            }
            // Toolbar Up goes through onBackPressed, so it asks for the same confirmation before
            // leaving.
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Hides the keyboard every time the window gains or loses focus, for example when a dialog
     * opens or closes.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        ProjectUtils.hideKeyboard(this)
    }

    /**
     * Limits voluntary documents to five: with 4 the button stays active, and with 5 it shows the
     * inactive icon and ignores taps.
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
     * Back never calls super. Leaving happens only through the confirmation dialog's positive
     * button.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        showPopup()
    }

    private fun showPopup() {
        // The positive action dismisses the dialog, applies a slide animation and finishes. The
        // negative action only dismisses.
        ProjectUtils.showDialog(mContext, "",
            getString(R.string.confirmation_message),
            { dialogInterface: DialogInterface, _: Int ->
                dialogInterface.dismiss()
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
                finish()
            },
            { dialogInterface: DialogInterface, _: Int -> dialogInterface.dismiss() },
            false
        )
    }

    /**
     * Resets the row's path and name flag and removes it from tempList, so submit counts the
     * document as missing again, then rebuilds the adapter. dto is dereferenced with !!, so the
     * adapter must pass the row object.
     */
    override fun onClickRemove(pos: Int, dto: MandatoryDocument_Dto?) {
        dto!!.isShowDocName = false
        dto.path = ""
        documentMandatoryList!![pos] = dto
        tempList.remove(dto)
        mandatoryDocumentsAddAdapter =
            MandatoryDocumentsAddAdapter(mContext, documentMandatoryList!!, this)
        binding.lvMandatory.adapter = mandatoryDocumentsAddAdapter
        mandatoryDocumentsAddAdapter!!.notifyDataSetChanged()
    }
}
