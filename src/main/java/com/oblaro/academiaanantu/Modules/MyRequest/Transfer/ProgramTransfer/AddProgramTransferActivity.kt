/*
 * Lets a student or parent file a program transfer request. On opening, it loads requester
 * details, the request setting, the student's current programs and all programs at the location
 * through a chain of GET calls, then builds the form from the stored JSON. Choosing a target
 * program loads its batches, and choosing a batch loads its seat types; each spinner keeps a
 * "Select" entry at index 0 with id 0. Mandatory documents are uploaded one row at a time through
 * a result launcher, with tempList tracking the uploaded rows, and voluntary documents are
 * appended through a second launcher. Submit checks the form, builds one JSON body from the chosen
 * ids, the documents and the stored setting, and posts it, closing the screen when the server
 * returns a positive id.
 */
package com.oblaro.academiaanantu.Modules.MyRequest.Transfer.ProgramTransfer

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
import com.oblaro.academiaanantu.Modules.MyRequest.Transfer.ProgramTransfer.Adapters.PTVoluntaryDocumentsAdapter
import com.oblaro.academiaanantu.Modules.MyRequest.Transfer.ProgramTransfer.Models.FromToProgram_Dto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.Utils.ProjectUtils.disableSpinner2
import com.oblaro.academiaanantu.Utils.ProjectUtils.getCorrectedString
import com.oblaro.academiaanantu.Utils.ProjectUtils.hideKeyboard
import com.oblaro.academiaanantu.Utils.ProjectUtils.showDialog
import com.oblaro.academiaanantu.databinding.ProgramTransferAddActivityBinding
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * Hosts the whole request form and also serves as the remove callback for
 * MandatoryDocumentsAddAdapter, so clearing an uploaded mandatory document in a row comes back to
 * onClickRemove here.
 */
class AddProgramTransferActivity : BaseActivity(), MandatoryDocumentsAddAdapter.RemoveItem {
    /**
     * These hold the raw responses of the four startup calls, each set only when its response
     * parses. populateData reads whichever are non-null, so a failed step leaves the later ones
     * null and the matching parts of the form unfilled.
     */
    var jsonRequesterDetails : JSONObject? = null
    var jsonBasicDetails : JSONObject? = null
    var jsonFrom : JSONObject? = null
    var jsonTo : JSONObject? = null
    var mandatoryDocumentsAddAdapter: MandatoryDocumentsAddAdapter? = null
    /**
     * Holds one entry per document rule of the request setting, in server order. Rows are replaced
     * in place on upload and removal, so their positions stay aligned with the list view. Stays
     * null until populateData reaches the document rules.
     */
    var documentMandatoryList: ArrayList<MandatoryDocument_Dto>? =null
    var ptVoluntaryDocumentsAdapter: PTVoluntaryDocumentsAdapter? = null
    var requesterDetailsDto: RequesterDetails_Dto? = null
    /**
     * These back the spinners. Each list starts with a "Select" placeholder at index 0 whose id is
     * 0, which the submit checks use to detect a choice not yet made.
     */
    var fromProgramList: ArrayList<FromToProgram_Dto>? =null
    var toProgramList: ArrayList<FromToProgram_Dto>? =null
    var batchList: ArrayList<Parent_Dto>? =null
    var seatTypeList: ArrayList<Parent_Dto>? =null
    var fromProgramAdapter: FromToProgramAdapter? = null
    var toProgramAdapter: FromToProgramAdapter? = null
    var batchAdapter: ParentAdapter? = null
    var seatTypeAdapter: ParentAdapter? = null
    /**
     * Ids of the current spinner choices, copied into the submitted detail object. They stay 0
     * while the placeholder is selected.
     */
    var fromProgramId=0
    var toProgramId=0
    var batchId=0
    /**
     * Row index and row object saved by the mandatory list click handler and read back by
     * myMandatoryLauncher when the upload result returns, so the result is written to the last
     * clicked row.
     */
    var position = 0
    var list: MandatoryDocument_Dto? = null
    lateinit var binding: ProgramTransferAddActivityBinding
    private var mContext: Context? = null
    /**
     * Request type id passed in by the caller and sent as requestTypeId when loading the request
     * setting.
     */
    var requestId:String?=""
    /**
     * Filled from the requester details and passed to the batch lookup. Stays empty if those
     * details never load.
     */
    var batchEndDate:String=""
    /**
     * Mandatory rows that currently have an uploaded file. Submit requires its size to equal the
     * size of documentMandatoryList, so each row must appear here at most once.
     */
    var tempList: ArrayList<MandatoryDocument_Dto> = ArrayList()
    /**
     * Voluntary documents in the order they were added. updateIcon caps the add button at five
     * entries.
     */
    var documentVoluntaryList: ArrayList<VoluntaryDocument_Dto> = ArrayList()
    /**
     * Kept as the text of the chosen seat type id and sent that way in the detail object. Empty
     * until a seat type is selected, and "0" when the placeholder is picked.
     */
    var seatTypeId=""
    private val TAG = "AddProgramTransferActivity"
    /**
     * Receives the result of MandatoryDocumentDialog. Only an OK result changes anything, so a
     * cancelled dialog leaves the clicked row as it was.
     */
    private val myMandatoryLauncher =
        registerForActivityResult<Intent, ActivityResult>(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result != null) {
                if (result.resultCode == RESULT_OK) {
                    val data = result.data
                    // The file location comes from the "path" extra, while the row keeps its own
                    // document name and id.
                    val path = data!!.getStringExtra("path")
                    // Fills the slot chosen in the item click handler, using the saved position
                    // and list. The same object is then added to tempList once so the submit check
                    // can count it.
                    list!!.showDocName = true
                    list!!.path = path
                    documentMandatoryList!![position] = list!!
                    if (!tempList.contains(list!!)) tempList.add(list!!)
                    // A fresh adapter over the same list is set, so every row is rebound and the
                    // updated row shows its new state.
                    mandatoryDocumentsAddAdapter =
                        MandatoryDocumentsAddAdapter(mContext, documentMandatoryList, this)
                    binding.lvMandatory.adapter = mandatoryDocumentsAddAdapter
                    mandatoryDocumentsAddAdapter!!.notifyDataSetChanged()
                }
            }
        }

    /**
     * Receives a name and path from VoluntaryDocumentDialog and appends them as a new voluntary
     * document. Duplicates are not checked, so the same file picked twice gives two entries.
     */
    private val myVoluntaryLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result != null) {
            if (result.resultCode == RESULT_OK) {
                val data = result.data
                val path = data!!.getStringExtra("path")
                val docName = data.getStringExtra("docName")

                val dto =
                    VoluntaryDocument_Dto(docName, path)
                documentVoluntaryList.add(dto)
                // Refreshing the add icon right after the append keeps the five-document limit in
                // step. For example, a fourth document leaves the button enabled and a fifth
                // disables it.
                updateIcon(documentVoluntaryList)
                ptVoluntaryDocumentsAdapter = PTVoluntaryDocumentsAdapter(
                    mContext, documentVoluntaryList,
                    this
                )
                binding.lvVoluntary.adapter = ptVoluntaryDocumentsAdapter
                ptVoluntaryDocumentsAdapter!!.notifyDataSetChanged()
            }
        }
    }

    /**
     * Sets up the view and the static labels first, then reads requestId before starting the
     * network chain, because populatePTBasicDetails needs it once the first call returns.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ProgramTransferAddActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        ProjectUtils.showLog(TAG, "onCreate start")
        mContext = this
        Initialize()
        requestId = intent.getStringExtra("requestId")
        populateRequesterContent()
    }

    /**
     * Wires the toolbar, the click listeners and the translated captions. All three clickable
     * views route to onClick, so their ids must match the cases there.
     */
    private fun Initialize() {
        binding.includeTB.groupToolbar.title = "PROGRAM TRANSFER"
        setSupportActionBar(binding.includeTB.groupToolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        // Theme colouring is applied only when the global colour flag is set; otherwise the
        // toolbar keeps its layout colour.
        if (Flags.COLOR_FLAG) {
            //screen Theme color
            setScreenThemeColor(R.color.colorPrimary, binding.includeTB.groupToolbar)
        }
        binding.rlRequesterDetails.setOnClickListener(this)
        binding.ivAdd.setOnClickListener(this)
        binding.btnSubmit.setOnClickListener(this)
        binding.tvRequesterDetails1.text = translationManager!!.REQUESTER_DETAILS_KEY
        binding.tvRequestAssignedTo1.text = translationManager!!.ASSIGNED_TO_KEY
        binding.tvRequestReason1.text = translationManager!!.REQUEST_REASON_REMARK_KEY
        binding.tvFromProgram1.text = translationManager!!.FROM_PROGRAM_KEY
        binding.tvToProgram1.text = translationManager!!.TO_PROGRAM_KEY
        binding.tvBatch1.text = translationManager!!.BATCH_KEY
        binding.tvSeatType1.text = translationManager!!.SEAT_TYPE_KEY
        binding.tvMandatory.text = translationManager!!.MANDATORY_DOCUMENTS_KEY
        binding.tvVoluntory.text = translationManager!!.VOLUNTARY_DOCUMENT_KEY
        firebaseEventLog("PROGRAM_TRANSFER_REQUEST")
    }

    /**
     * First link of the startup chain. It fetches requester details for the logged-in student and,
     * on success, moves on to the request setting. On any failure it fills the form from what has
     * loaded so far and closes the progress dialog, because no later step will run.
     */
    private fun populateRequesterContent() {
        val calls = NetworkCalls(mContext)
        val map = HashMap<String,String>()
        map["id"] = calls.studentId.toString()
        // The progress dialog opened here spans the whole chain and is closed by whichever step
        // ends it.
        this.showProgressDialog(mContext)
        calls.getResponseWithGetMethod(mContext,
            "https://portal.example/rest/serviceRequest/findStudentRequesterDetails", false, map
        ) { status, message, response ->
            if (status) {
                try {
                    jsonRequesterDetails = JSONObject(response.toString())
                    populatePTBasicDetails(requestId!!)
                } catch (e: Exception) {
                    e.printStackTrace()
                    populateData()
                    this.hideProgressDialog()
                    ProjectUtils.showLog(TAG, "" + e.message)
                }
            } else {
                populateData()
                this.hideProgressDialog()
                ProjectUtils.showLog(TAG, message)
            }
        }
    }
    /**
     * Second link. It looks up the request setting for this request type, location, program and
     * student. Its response supplies the default assignee, the document rules and the setting id
     * used on submit.
     */
    private fun populatePTBasicDetails(requestId: String,) {
        val calls = NetworkCalls(mContext)
        val map = HashMap<String, String>()
        map["requestTypeId"] = requestId
        map["academyLocationId"] = calls.academyLocationId.toString()
        map["serviceRequestCategory"] = "STUDENT_REQUEST"
        map["programId"] = calls.programId.toString()
        map["studentId"] = calls.studentId.toString()
        calls.getResponseWithGetMethod(mContext,
            "https://portal.example/rest/serviceRequestSettingResource/findIdByRequestTypeId", false, map
        ) { status, message, response ->
            if (status) {
                try {
                    jsonBasicDetails = JSONObject(response.toString())
                    populateFromProgram()
                } catch (e: Exception) {
                    e.printStackTrace()
                    populateData()
                    this.hideProgressDialog()
                    ProjectUtils.showLog(TAG, "" + e.message)
                }
            } else {
                populateData()
                this.hideProgressDialog()
                ProjectUtils.showLog(TAG, message)
            }
        }
    }
    /**
     * Third link. It loads the programs the student is enrolled in, which become the from-program
     * choices, then continues to the to-program call.
     */
    private fun populateFromProgram() {
        val calls = NetworkCalls(mContext)
        val map = HashMap<String, String>()
        map["academyLocationId"] = calls.academyLocationId.toString()
        map["studentId"] = calls.studentId.toString()
        map["page"] = "1"
        map["start"] = "0"
        map["limit"] = "-1"
        calls.getResponseWithGetMethod(mContext,
            "https://portal.example/rest/programBatchStudent/findProgramsByStudentId", false, map
        ) { status, message, response ->
            if (status) {
                try {
                    jsonFrom = JSONObject(response.toString())
                    populateToProgram()
                } catch (e: Exception) {
                    e.printStackTrace()
                    populateData()
                    this.hideProgressDialog()
                    ProjectUtils.showLog(TAG, "" + e.message)
                    disableSpinner2(binding.spnFromProgram, false)
                }
            } else {
                populateData()
                this.hideProgressDialog()
                ProjectUtils.showLog(TAG, message)
            }
        }
    }
    /**
     * Last link. It loads every program at the academy location for the to-program spinner and
     * always ends in populateData, whether or not the call or the parsing succeeds.
     */
    private fun populateToProgram() {
        val calls = NetworkCalls(mContext)
        val map = HashMap<String, String>()
        map["academyLocationId"] = calls.academyLocationId.toString()
        map["studentId"] = calls.studentId.toString()
        map["page"] = "1"
        map["start"] = "0"
        map["limit"] = "-1"
        calls.getResponseWithGetMethod(mContext,
            "https://portal.example/rest/program/findAllProgramsByAcademyLocationId", false, map
        ) { status, message, response ->
            hideProgressDialog()
            if (status) {
                try {
                    jsonTo = JSONObject(response.toString())
                    populateData()
                } catch (e: Exception) {
                    e.printStackTrace()
                    populateData()
                    ProjectUtils.showLog(TAG, "" + e.message)
                    disableSpinner2(binding.spnToProgram, false)
                }
            } else {
                populateData()
                ProjectUtils.showLog(TAG, message)
            }
        }
    }
    /**
     * Builds the form from the stored JSON in three stages: requester details, then assignee and
     * mandatory documents from the request setting, then the two program spinners. A null
     * requester or setting object stops it early, and a missing program response ends the spinner
     * stage inside its try block.
     */
    private fun populateData() {

        // A new DTO is created before the null check, so the requester dialog always has a
        // non-null object to read, even when no details were loaded.
        requesterDetailsDto = RequesterDetails_Dto()
        if (jsonRequesterDetails == null) return
        val printName = jsonRequesterDetails!!.optString("printName")
        val mobileNumber = jsonRequesterDetails!!.optString("mobileNumber")
        val emailId = jsonRequesterDetails!!.optString("emailId")
        // Stored for the later batch lookup. optString returns an empty string when the key is
        // missing.
        batchEndDate = jsonRequesterDetails!!.optString("batchEndDate")
        binding.tvRequesterName.text = getCorrectedString(printName)
        requesterDetailsDto!!.requeserName = getCorrectedString(printName)
        requesterDetailsDto!!.mobileNumber = getCorrectedString(mobileNumber)
        requesterDetailsDto!!.emailId = getCorrectedString(emailId)
        val jsonArrayAdmissionId = jsonRequesterDetails!!.optJSONArray("admissionCodes")
        // When admission codes exist, the name held for the dialog gets the code at index 0 in
        // brackets. For example, a name and code A12 give "Name(A12)", while the on-screen name
        // keeps the plain name.
        if (jsonArrayAdmissionId != null && !jsonArrayAdmissionId.isNull(0)) {
            val length = jsonArrayAdmissionId.length()
            if (length > 0) {
                for (k in 0 until length) {
                    val studentAdmissionId = jsonArrayAdmissionId[0] as String
                    requesterDetailsDto!!.requeserName = getCorrectedString("$printName($studentAdmissionId)")
                }
            }
        }
        // Likewise, the dialog's program and batch come from the entry at index 0 of their arrays.
        val jsonArrayProgram = jsonRequesterDetails!!.optJSONArray("programs")
        if (jsonArrayProgram != null && jsonArrayProgram.length() > 0) {
            val length = jsonArrayProgram.length()
            if (length > 0) {
                for (k in 0 until length) {
                    val program = jsonArrayProgram[0] as String
                    requesterDetailsDto!!.program = getCorrectedString(program)
                }
            }
        }
        val jsonArrayBatch = jsonRequesterDetails!!.optJSONArray("batches")
        if (jsonArrayBatch != null && jsonArrayBatch.length() > 0) {
            val length = jsonArrayBatch.length()
            if (length > 0) {
                for (k in 0 until length) {
                    val batch = jsonArrayBatch[0] as String
                    requesterDetailsDto!!.batch = getCorrectedString(batch)
                }
            }
        }

        // Without the request setting nothing below can be built, so the assignee, the documents
        // and the spinners stay empty.
        if (jsonBasicDetails == null) return
        val jsonObjectDefaultAssignee = jsonBasicDetails!!.optJSONObject("defaultAssignee")
        if (jsonObjectDefaultAssignee != null) {
            val assignedTo = getCorrectedString(jsonObjectDefaultAssignee.optString("value"))
            // An empty assignee name, or a missing defaultAssignee object, shows "-".
            if (!assignedTo.equals("", ignoreCase = true)) {
                binding.tvRequestAssignedTo.text = assignedTo
            } else {
                binding.tvRequestAssignedTo.text = "-"
            }
        } else {
            binding.tvRequestAssignedTo.text = "-"
        }

        // Each document rule's documentType becomes one mandatory row with an empty path. The
        // order of rows here is the order in which the submit body sends them.
        val jsonArrayDocument = jsonBasicDetails!!.optJSONArray("documentRules")
        documentMandatoryList = ArrayList()
        val length = jsonArrayDocument!!.length()
        if (length > 0) {
            for (k in 0 until length) {
                val jsonObjectDocumentType =
                    jsonArrayDocument.optJSONObject(k)!!.optJSONObject("documentType")
                val id = jsonObjectDocumentType!!.optInt("id")
                val value = jsonObjectDocumentType.optString("value")
                val mandatoryDocument_dto = MandatoryDocument_Dto(id, value, "")
                documentMandatoryList!!.add(mandatoryDocument_dto)
            }
        }

        // The mandatory section is hidden when the setting has no document rules. Both lists then
        // have size 0, so the submit count check passes with no uploads.
        if (documentMandatoryList != null) {
            if (documentMandatoryList!!.size > 0) {
                binding.llMandatoryDoc.visibility = View.VISIBLE
                mandatoryDocumentsAddAdapter =
                    MandatoryDocumentsAddAdapter(mContext, documentMandatoryList, this)
                binding.lvMandatory.adapter = mandatoryDocumentsAddAdapter
                // Clicking a row saves it in position and list, then opens the upload dialog
                // titled with the document name. The launcher callback writes the result back to
                // that row.
                binding.lvMandatory.setOnItemClickListener { _, _, i, _ ->
                    position = i
                    list = documentMandatoryList!![position]
                    val title = list!!.value
                    val intent = Intent(mContext, MandatoryDocumentDialog::class.java)
                    intent.putExtra("title", title)
                    myMandatoryLauncher.launch(intent)
                }
            }else {
                binding.llMandatoryDoc.visibility = View.GONE
            }
        } else {
            binding.llMandatoryDoc.visibility = View.GONE
        }

        // setSpinners data
        try {
            // Both program spinners are built inside one try, so a missing or malformed
            // from-program response also leaves the to-program spinner unbuilt; the exception is
            // only logged.
            var jsonArrayResponse = jsonFrom!!.getJSONArray("whatever")
            disableSpinner2(binding.spnFromProgram,true)
            fromProgramList = ArrayList()
            // The placeholder at index 0 has id 0, so leaving it selected sets fromProgramId to 0
            // and fails the submit check by position.
            fromProgramList!!.add(FromToProgram_Dto("Select","",0))
            var length = jsonArrayResponse.length()

            if (length > 0){
                for (i in 0 until length) {
                    val jsonObject = jsonArrayResponse.optJSONObject(i)
                    val name =jsonObject.optString("value")
                    val code = jsonObject.optString("code")
                    val id = jsonObject.optInt("id")
                    fromProgramList!!.add(FromToProgram_Dto(name,code,id))
                }
            }
            fromProgramAdapter = FromToProgramAdapter(mContext, fromProgramList)
            binding.spnFromProgram.adapter = fromProgramAdapter
            fromProgramAdapter!!.notifyDataSetChanged()
            // Selecting a from program only records its id; it does not change the to-program
            // list.
            binding.spnFromProgram.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?, pos: Int, id: Long
                ) {
                    hideKeyboard(this@AddProgramTransferActivity)
                    val templateName = fromProgramList!![pos]
                    fromProgramId = templateName.id
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }

            jsonArrayResponse = jsonTo!!.getJSONArray("whatever")
            disableSpinner2(binding.spnToProgram,true)
            toProgramList = ArrayList()
            toProgramList!!.add(FromToProgram_Dto("Select","",0))
            length = jsonArrayResponse.length()

            if (length > 0){
                for (i in 0 until length) {
                    val jsonObject = jsonArrayResponse.optJSONObject(i)
                    val name =jsonObject.optString("value")
                    val code = jsonObject.optString("code")
                    val id = jsonObject.optInt("id")
                    toProgramList!!.add(FromToProgram_Dto(name,code,id))
                }
            }
            toProgramAdapter = FromToProgramAdapter(mContext, toProgramList)
            binding.spnToProgram.adapter = toProgramAdapter
            toProgramAdapter!!.notifyDataSetChanged()
            binding.spnToProgram.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?, pos: Int, id: Long
                ) {
                    hideKeyboard(this@AddProgramTransferActivity)
                    val templateName = toProgramList!![pos]
                    toProgramId = templateName.id
                    // A real choice loads that program's batches. Position 0 is the placeholder
                    // and triggers no lookup.
                    if (pos != 0) {
                        populateBatch("" + toProgramId, batchEndDate)
                    }
                    // seatTypeList is null until a batch has been chosen once. After that,
                    // changing the program empties it and resets the seat spinner, so a seat type
                    // from the previous batch cannot stay selected.
                    if (seatTypeList != null){
                        seatTypeList!!.clear()
                        binding.spnSeatType.setSelection(0)
                        seatTypeAdapter!!.notifyDataSetChanged()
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
     * Loads the batches of the chosen program, sending the requester's batch end date along with
     * the program id. Each call replaces batchList and the adapter, so a new program's batches
     * replace the old ones.
     */
    private fun populateBatch(id: String,batchEndDate:String) {
        val calls = NetworkCalls(mContext)
        val map = HashMap<String,String>()
        map["id"] = id
        map["batchendDate"] =batchEndDate
        map["page"] = "1"
        map["start"] = "0"
        map["limit"] = "-1"

        // This call runs per selection and is not part of the startup chain, so the startup
        // progress dialog is not involved.
        calls.getResponseWithGetMethod(
            mContext, "https://portal.example/rest/batch/findAllBatchByProgramId",
            true, map
        ) { status, message, response ->
            if (status) {
                try {
                    val jsonObject = JSONObject(response.toString())
                    val jsonArrayResponse = jsonObject.getJSONArray("whatever")
                    disableSpinner2(binding.spnBatch, true)
                    batchList = ArrayList()
                    batchList!!.add(Parent_Dto(0,"Select"))
                    val length = jsonArrayResponse.length()
                    if (length > 0) {
                        for (i in 0 until length) {
                            val jsonObject1 = jsonArrayResponse.optJSONObject(i)
                            val payScaleId = jsonObject1.optInt("id")
                            val payScale = jsonObject1.optString("value")
                            batchList!!.add(Parent_Dto(payScaleId, payScale))
                        }
                    }

                    batchAdapter = ParentAdapter(mContext, batchList)
                    binding.spnBatch.adapter = batchAdapter
                    batchAdapter!!.notifyDataSetChanged()
                    binding.spnBatch.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(
                            parent: AdapterView<*>?,
                            view: View?, pos: Int, id: Long
                        ) {
                            hideKeyboard(this@AddProgramTransferActivity)
                            val templateName = batchList!![pos]
                            batchId = templateName.id
                            // A real batch choice triggers the seat type lookup for that batch;
                            // the placeholder only resets batchId to 0.
                            if (pos != 0) {
                                populateSeatType("" + batchId)
                            }
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {}
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ProjectUtils.showLog(TAG, "" + e.message)
                    disableSpinner2(binding.spnBatch, false)
                }
            } else {
                disableSpinner2(binding.spnBatch, false)
                ProjectUtils.showLog(TAG, message)
            }
        }
    }

    /**
     * Loads the seat types of one batch into the seat type spinner, rebuilding the list with its
     * placeholder on each call.
     */
    fun populateSeatType(batchId:String) {
        val calls = NetworkCalls(mContext)
        val map = HashMap<String,String>()
        map["batchId"] = batchId
        map["page"] = "1"
        map["start"] = "0"
        map["limit"] = "-1"

        calls.getResponseWithGetMethod(
            mContext, "https://portal.example/rest/programBatchSeatConfiguration/findAllSeatTypeByBatchId",
            true, map
        ) { status, message, response ->
            if (status) {
                try {
                    val jsonObject = JSONObject(response.toString())
                    val jsonArrayResponse = jsonObject.getJSONArray("whatever")
                    disableSpinner2(binding.spnSeatType, true)
                    seatTypeList = ArrayList()
                    seatTypeList!!.add(Parent_Dto(0,"Select"))
                    val length = jsonArrayResponse.length()
                    if (length > 0) {
                        for (i in 0 until length) {
                            val jsonObject1 = jsonArrayResponse.optJSONObject(i)
                            val payScaleId = jsonObject1.optInt("id")
                            val payScale = jsonObject1.optString("value")
                            seatTypeList!!.add(Parent_Dto(payScaleId, payScale))
                        }
                    }

                    seatTypeAdapter = ParentAdapter(mContext, seatTypeList)
                    binding.spnSeatType.adapter = seatTypeAdapter
                    seatTypeAdapter!!.notifyDataSetChanged()
                    binding.spnSeatType.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(
                            parent: AdapterView<*>?,
                            view: View?, pos: Int, id: Long
                        ) {
                            hideKeyboard(this@AddProgramTransferActivity)
                            val templateName = seatTypeList!![pos]
                            // Picking the placeholder stores "0", which the submit check rejects
                            // by spinner position rather than by id.
                            seatTypeId = templateName.id.toString()
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {}
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    disableSpinner2(binding.spnSeatType, false)
                }
            } else {
                disableSpinner2(binding.spnSeatType, false)
                ProjectUtils.showLog(TAG, message)
            }
        }
    }

    /**
     * Routes clicks from the three views registered in Initialize, after the base class has
     * handled the click.
     */
    override fun onClick(view: View?) {
        super.onClick(view)
        when (view!!.id) {
            R.id.rlRequesterDetails -> showRequesterDetailsDialog()
            R.id.ivAdd -> {
                val intent = Intent(mContext, VoluntaryDocumentDialog::class.java)
                myVoluntaryLauncher.launch(intent)
            }

            R.id.btnSubmit ->{
                // The checks run in a fixed order and stop at the first failure, so one tap shows
                // only one message: remark, from program, to program, batch, seat type, then
                // mandatory uploads.
                val remark = binding.etRemark.text.toString()
                if (remark.trim().isEmpty()) {
                    ProjectUtils.showLong(
                        mContext,
                        "Please enter " + translationManager!!.REQUEST_REASON_REMARK_KEY
                    )
                    binding.etRemark.requestFocus()
                }else if (binding.spnFromProgram.selectedItemPosition == 0) {
                    ProjectUtils.showLong(
                        mContext,
                        "Please select " + translationManager!!.FROM_PROGRAM_KEY
                    )
                }else if (binding.spnToProgram.selectedItemPosition == 0) {
                    ProjectUtils.showLong(
                        mContext,
                        "Please select " + translationManager!!.TO_PROGRAM_KEY
                    )
                }else if (binding.spnBatch.selectedItemPosition == 0) {
                    ProjectUtils.showLong(
                        mContext,
                        "Please select " + translationManager!!.BATCH_KEY
                    )
                }else if (binding.spnSeatType.selectedItemPosition == 0) {
                    ProjectUtils.showLong(
                        mContext,
                        "Please select " + translationManager!!.SEAT_TYPE_KEY
                    )
                } else if (documentMandatoryList!!.size != tempList.size) {
                    ProjectUtils.showLong(
                        mContext,
                        "Please upload all mandatory documents"
                    )
                } else {
                    firebaseEventLog("PROGRAM_TRANSFER_REQUEST_APPLY")
                    // Reached only after every check passes. The stored request setting supplies
                    // the setting id and the default assignee.
                    submitRequestDetails(jsonBasicDetails!!)
                }
            }
        }
    }

    /**
     * Builds the request JSON from the current user, the remark, the stored setting, both document
     * lists and the chosen program, batch and seat ids, then posts it. Success needs a positive
     * "response" id from the server. A failed call shows the server message with underscores
     * turned into spaces, and an exception while building the body shows a generic error.
     */
    private fun submitRequestDetails(getJsonData: JSONObject) {
        val calls = NetworkCalls(mContext)
        val body = JSONObject()
        try {
            body.put("id", JSONObject.NULL)
            body.put(
                "version",
                0
            )
            val enteredBy = JSONObject()
            enteredBy.put("id", sharedPrefrenceManager.userIDFromKey)
            body.put("enteredBy", enteredBy)

            // The requester type follows the parent flag in shared preferences. The same stored
            // user id fills both enteredBy and requester.
            if (sharedPrefrenceManager.isParentStatusFromKey) {
                body.put("requesterType", "PARENTS")
            } else {
                body.put("requesterType", "STUDENT")
            }

            val requester = JSONObject()
            requester.put("id", sharedPrefrenceManager.userIDFromKey)
            body.put("requester", requester)
            // One timestamp is taken here and reused for the request date and for every document's
            // submission date, so they all match.
            val getCurrentDate = ProjectUtils.convertTimestampToDate2(System.currentTimeMillis())
            body.put("requestDate", getCurrentDate)
            val remark = binding.etRemark.text.toString()
            body.put("remarks", remark.trim())
            body.put("comment", "")
            body.put("isWithdrawn", false)
            val serviceRequestSetting = JSONObject()
            serviceRequestSetting.put("id", getJsonData.optString("id"))
            body.put("serviceRequestSetting", serviceRequestSetting)

            val jsonArrayMandatoryDocument = JSONArray()
            if (documentMandatoryList != null) {
                if (documentMandatoryList!!.size > 0) {
                    // Every mandatory row is sent with the path from its upload; the submit check
                    // has already required an upload for each row.
                    for (i in documentMandatoryList!!.indices) {
                        val jsonObject = JSONObject()
                        jsonObject.put("isElectronic", true)
                        jsonObject.put("isInspectionRequired", false)
                        jsonObject.put("path", documentMandatoryList!![i].path)
                        jsonObject.put("submissionDate", getCurrentDate)
                        jsonObject.put("type", "EXT_DOCUMENT")

                        val documentType = JSONObject()
                        documentType.put("id", documentMandatoryList!![i].id)
                        jsonObject.put("documentType", documentType)
                        jsonObject.put("validTillDate", "")

                        jsonArrayMandatoryDocument.put(jsonObject)
                    }
                }
            }
            body.put("documents", jsonArrayMandatoryDocument)

            val jsonArrayVoluntaryDocument = JSONArray()
            // Voluntary documents are sent by name and path only, with no document type id.
            if (documentVoluntaryList.size > 0) {
                for (i in documentVoluntaryList.indices) {
                    val jsonObjectVoluntary = JSONObject()
                    jsonObjectVoluntary.put("name", documentVoluntaryList[i].value)
                    jsonObjectVoluntary.put("path", documentVoluntaryList[i].path)
                    jsonObjectVoluntary.put("type", "DOCUMENT")
                    jsonArrayVoluntaryDocument.put(jsonObjectVoluntary)
                }
            }
            body.put("voluntaryDocuments", jsonArrayVoluntaryDocument)

            body.put("followupDetails", JSONObject.NULL)
            body.put("approvalDetails", JSONObject.NULL)
            body.put("dueDate", JSONObject.NULL)

            // Falls back to 0 when the setting has no defaultAssignee object.
            var assigneeId = 0
            val obj = getJsonData.optJSONObject("defaultAssignee")
            if (obj != null) {
                assigneeId = obj.optInt("id")
            }

            val detail = JSONObject()
            detail.put("id", "")
            detail.put("version", "")

            detail.put("assignee", JSONObject.NULL)
            val assignee = JSONObject()
            assignee.put("id", assigneeId)
            detail.put("assignee", assignee)
            // The source batch and admission come from shared preferences, while the programs, the
            // target batch and the seat type come from the spinners.
            detail.put("fromBatchId", "" + sharedPrefrenceManager.batchIDFromKey)
            detail.put("admissionId", "" + sharedPrefrenceManager.admissionIDFromKey)
            detail.put("fromProgramId",fromProgramId)
            detail.put("toProgramId", toProgramId)
            detail.put("toBatchId",batchId)
            detail.put("toSeatTypeId",seatTypeId)
            detail.put("serviceRequest", JSONObject.NULL)
            body.put("detail", detail)

            calls.getResponseWithPostJSONObjectMethod2(mContext, "https://portal.example/rest/programTransferServiceRequest",
                true, body
            ) { status, message, response ->
                if (status) {
                    val jsonObject1 = JSONObject(response.toString())
                    val responseId = jsonObject1.optInt("response")
                    // A positive id counts as success: the screen sets the global update flag and
                    // closes. Zero, a missing key or a negative value shows a generic error and
                    // leaves the form as filled.
                    if (responseId > 0) {
                        ProjectUtils.showLong(
                            mContext,
                            getString(R.string.program_transfer_request_submitted_successfully)
                        )
                        AcademiaApp.IS_UPDATE = true
                        finish()
                    } else {
                        ProjectUtils.showLong(
                            mContext,
                            getString(R.string.something_went_wrong)
                        )
                    }
                } else {
                    // For example, the message "INVALID_REQUEST" is shown as "INVALID REQUEST".
                    if (message.contains("_")) {
                        val msg = message.replace("_", " ")
                        ProjectUtils.showLong(mContext, msg)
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
     * Shows the details held in requesterDetailsDto in a dialog that back presses and outside
     * touches cannot close; only the close icon dismisses it. Empty fields show "-".
     */
    private fun showRequesterDetailsDialog() {
        val dialog = Dialog(mContext!!)
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.leave_requester_details_dialog, null)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(dialogView)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val tvTitle: TextView = dialogView.findViewById(R.id.titleTextView)
        val ivClose: AppCompatImageView = dialogView.findViewById(R.id.ivClose)
        val tvRequesterName1: TextView = dialogView.findViewById(R.id.tvRequesterName1)
        val tvBatch1: TextView = dialogView.findViewById(R.id.tvBatch1)
        val tvProgram1: TextView = dialogView.findViewById(R.id.tvProgram1)
        val tvEmailId1: TextView = dialogView.findViewById(R.id.tvEmailId1)
        val tvMobileNumber1: TextView = dialogView.findViewById(R.id.tvMobileNumber1)

        tvTitle.text = translationManager!!.REQUESTER_DETAILS_KEY.uppercase(Locale.ROOT)
        tvRequesterName1.text = translationManager!!.REQUESTER_NAME_KEY
        tvBatch1.text = translationManager!!.BATCH_KEY
        tvProgram1.text = translationManager!!.PROGRAM_KEY
        tvEmailId1.text = translationManager!!.EMAILID_KEY
        tvMobileNumber1.text = translationManager!!.MOBILE_NUMBER_KEY

        val tvRequesterName: TextView = dialogView.findViewById(R.id.tvRequesterName)
        val tvBatch: TextView = dialogView.findViewById(R.id.tvBatch)
        val tvProgram: TextView = dialogView.findViewById(R.id.tvProgram)
        val tvEmailId: TextView = dialogView.findViewById(R.id.tvEmailId)
        val tvMobileNumber: TextView = dialogView.findViewById(R.id.tvMobileNumber)

        if (requesterDetailsDto != null) {
            val reqName = getCorrectedString(requesterDetailsDto!!.requeserName)
            val batch = getCorrectedString(requesterDetailsDto!!.batch)
            val program = getCorrectedString(requesterDetailsDto!!.program)
            val emailId = getCorrectedString(requesterDetailsDto!!.emailId)
            val mobileNumber = getCorrectedString(requesterDetailsDto!!.mobileNumber)

            if (!reqName.equals("", ignoreCase = true)) {
                tvRequesterName.text = reqName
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
        // The layout params are copied from the window's current attributes, widened to match the
        // parent and applied after show().
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog.show()
        dialog.window!!.attributes = lp
    }

    /**
     * Keeps the base menu but hides its refresh item on this screen.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menu.findItem(R.id.refresh).isVisible = false
        return true
    }

    /**
     * The home arrow goes through onBackPressed, so it asks for confirmation too. The dashboard
     * item clears the task and starts the dashboard as the new root.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.dashboardMenu -> {
                val intent = Intent(this, DashboardActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Hides the soft keyboard every time the window gains or loses focus, for example after a
     * dialog closes.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        hideKeyboard(this)
    }

    /**
     * Enables the add button while there are fewer than five voluntary documents and disables it
     * from five on, so at most five can be added through ivAdd.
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
     * Back never closes the screen directly; it always asks for confirmation first.
     */
    override fun onBackPressed() {
        showPopup()
    }

    /**
     * The positive action closes the screen with a slide animation; the negative one only
     * dismisses the dialog.
     */
    private fun showPopup() {
        showDialog(mContext, "", getString(R.string.confirmation_message),{ dialogInterface, _ ->
                dialogInterface.dismiss()
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
                finish()
        }, { dialogInterface, _ ->
                dialogInterface.dismiss()
        }, false)
    }

    /**
     * Called by the adapter when a row's upload is cleared. It resets the row's name flag and
     * path, removes the row from tempList so the submit count drops by one, and rebinds the list.
     * For example, with two of three documents uploaded, removing one leaves tempList with one
     * entry.
     */
    override fun onClickRemove(pos: Int, dto: MandatoryDocument_Dto?) {
        dto!!.showDocName = false
        dto.path=""
        documentMandatoryList!![pos] = dto
        tempList.remove(dto)
        mandatoryDocumentsAddAdapter = MandatoryDocumentsAddAdapter(mContext, documentMandatoryList, this)
        binding.lvMandatory.adapter = mandatoryDocumentsAddAdapter
        mandatoryDocumentsAddAdapter!!.notifyDataSetChanged()
    }
}
