/*
 * Lets a student or parent compose and submit a free-form general request: requester details, a
 * category, a type, a remark, required documents and up to five optional documents. Loading runs
 * as a chain of GET calls. The requester details call leads to the categories call. Choosing a
 * category loads its types, and choosing a type loads the request setting with its assignee and
 * document rules. Mandatory and voluntary files come back from dialog activities started through
 * result launchers. tempList counts the mandatory entries that have a path, and submission waits
 * until that count equals the number of rules. The submit step posts a JSON body built from the
 * stored setting response, the chosen ids and both document lists. On success it sets
 * AcademiaApp.IS_UPDATE and closes the screen.
 */
package com.oblaro.academiaanantu.Modules.MyRequest.General

import android.annotation.SuppressLint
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
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView
import com.oblaro.academiaanantu.CommonClass.ParentAdapter
import com.oblaro.academiaanantu.CommonClass.Parent_Dto
import com.oblaro.academiaanantu.FastNetworking.NetworkCalls
import com.oblaro.academiaanantu.Helpers.AcademiaApp
import com.oblaro.academiaanantu.Modules.Dashboard.DashboardActivity
import com.oblaro.academiaanantu.Modules.MyRequest.Dialogs.MandatoryDocumentDialog
import com.oblaro.academiaanantu.Modules.MyRequest.Dialogs.VoluntaryDocumentDialog
import com.oblaro.academiaanantu.Modules.MyRequest.General.Adapters.GRVoluntaryDocumentsAdapter
import com.oblaro.academiaanantu.Modules.MyRequest.Others.Adapters.MandatoryDocumentsAddAdapter
import com.oblaro.academiaanantu.Modules.MyRequest.Others.Models.MandatoryDocument_Dto
import com.oblaro.academiaanantu.Modules.MyRequest.Others.Models.RequesterDetails_Dto
import com.oblaro.academiaanantu.Modules.MyRequest.Others.Models.VoluntaryDocument_Dto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.GeneralRequestAddActivityBinding
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale

/**
 * Implements the adapter's RemoveItem callback, so a remove action on a mandatory document row
 * lands in onClickRemove. The onClick override of the base class handles the three clickable views
 * of the layout.
 */
class AddGeneralRequestActivity : BaseActivity(), MandatoryDocumentsAddAdapter.RemoveItem {
    // xml object
    private var binding: GeneralRequestAddActivityBinding? = null

    // Context
    private lateinit var mContext: Context

    // Adapters
    var requestCategoryAdapter: ParentAdapter? = null
    /**
     * Assigned together with requestTypeList in populateType. The category listener dereferences
     * it whenever requestTypeList is non-null.
     */
    var requestTypeAdapter: ParentAdapter? = null
    /**
     * Rebuilt on every voluntary document added, not updated in place.
     */
    var grVoluntaryDocumentsAdapter: GRVoluntaryDocumentsAdapter? = null
    /**
     * Rebuilt after every mandatory upload and every removal, each time over the same
     * documentMandatoryList.
     */
    var mandatoryDocumentsAddAdapter: MandatoryDocumentsAddAdapter? = null

    // Lists
    var requestCategoryList: ArrayList<Parent_Dto>? = null
    /**
     * Index 0 holds the "Select" placeholder, so a spinner position is also the list index of the
     * chosen type.
     */
    var requestTypeList: ArrayList<Parent_Dto>? = null
    /**
     * One entry per document rule of the chosen type. It stays null until the first rules response
     * arrives, and the submit check treats null as not ready.
     */
    var documentMandatoryList: ArrayList<MandatoryDocument_Dto>? = null
    /**
     * The mandatory entries that currently hold an uploaded path. Submit compares its size with
     * documentMandatoryList, so with 3 rules and 2 uploads (3 versus 2) the request is blocked.
     */
    var tempList: ArrayList<MandatoryDocument_Dto> = ArrayList()
    /**
     * Grows by one for each accepted voluntary dialog result. updateIcon disables further
     * additions at five entries.
     */
    var documentVoluntaryList: ArrayList<VoluntaryDocument_Dto> = ArrayList()

    // Dtos
    var requesterDetailsDto: RequesterDetails_Dto? = null
    /**
     * The mandatory entry whose row was tapped, kept across the dialog launch so the result
     * callback knows which entry receives the path.
     */
    var list: MandatoryDocument_Dto? = null

    // Variables
    var requestCategoryId: Int = 0
    /**
     * Stays at 0 while the placeholder is selected. It is sent, with requestCategoryId, inside the
     * "detail" object of the submit body.
     */
    var requestTypeId: Int = 0
    /**
     * Index of the tapped mandatory row. It is written before the dialog launch and read back in
     * myMandatoryLauncher to store the updated entry.
     */
    var position: Int = 0

    // JSONObject
    var getJsonData: JSONObject? = null

    private val TAG = "AddGeneralRequestActivity"


    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must exist before Initialize and the network callbacks, because all of them
        // dereference it with !!.
        binding = GeneralRequestAddActivityBinding.inflate(layoutInflater)
        val rootView = binding!!.root
        setContentView(rootView)
        ProjectUtils.showLog(TAG, "onCreate start")

        mContext = this

        // Sets up only the toolbar, listeners and labels. Every spinner and list is filled later
        // by the network chain started below.
        Initialize()

        // Populate All Requester Details
        populateRequesterContent()
    }

    /**
     * Prepares the static parts of the screen: the toolbar with an up arrow, the click targets and
     * the translated labels.
     */
    private fun Initialize() {
        // Initialize Toolbar
        binding!!.includeTB.groupToolbar.title = "GENERAL REQUEST"
        setSupportActionBar(binding!!.includeTB.groupToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The toolbar is tinted with the primary colour only when this flag is set; otherwise it
        // keeps its layout styling.
        if (Flags.COLOR_FLAG) {
            setScreenThemeColor(R.color.colorPrimary, binding!!.includeTB.groupToolbar)
        }

        // Click Listener
        binding!!.rlRequesterDetails.setOnClickListener(this)
        // All three views share this activity as their listener, and onClick tells them apart by
        // view id.
        binding!!.ivAdd.setOnClickListener(this)
        binding!!.btnSubmit.setOnClickListener(this)

        // set Label
        binding!!.tvRequesterDetails1.text = translationManager.REQUESTER_DETAILS_KEY
        // Labels come from translationManager keys, and onClick reuses the same keys in its
        // validation messages, so the screen and its prompts match.
        binding!!.tvRequestAssignedTo1.text = translationManager.ASSIGNED_TO_KEY
        binding!!.tvRequestCategory1.text = translationManager.REQUEST_CATEGORY_KEY
        binding!!.tvRequestType1.text = translationManager.REQUEST_TYPE_KEY
        binding!!.tvRequestReason1.text = translationManager.REQUEST_REASON_REMARK_KEY
        binding!!.tvMandatory.text = translationManager.MANDATORY_DOCUMENTS_KEY
        binding!!.tvVoluntory.text = translationManager.VOLUNTARY_DOCUMENT_KEY
    }

    /*******************************************************************************************************************************
     * Populate requester details.
     */
    @SuppressLint("SetTextI18n")
    private fun populateRequesterContent() {
        // First link of the load chain. The progress dialog shown here stays up until
        // populateRequestCategory's callback hides it, so each failure path in this method must
        // hide it itself.
        val networkCall = NetworkCalls(mContext)

        val hashMap = HashMap<String, String>()
        // The lookup sends only the student id held by NetworkCalls.
        hashMap["id"] = networkCall.studentId.toString()

        showProgressDialog(mContext)
        networkCall.getResponseWithGetMethod(
            mContext,
            "https://portal.example/rest/serviceRequest/findStudentRequesterDetails",
            false, hashMap
        ) { status: Boolean, errorMsg: String, responseValue: String? ->

            if (status) {
                try {
                    val jsonObject = JSONObject(responseValue.toString())

                    // A fresh DTO is built for each response. showRequesterDetailsDialog reads it
                    // later.
                    requesterDetailsDto = RequesterDetails_Dto()

                    val printName = jsonObject.optString("printName")
                    val mobileNumber = jsonObject.optString("mobileNumber")
                    val emailId = jsonObject.optString("emailId")

                    // The header shows the plain name. The DTO's name may be replaced below with
                    // the name followed by an admission code in parentheses, such as
                    // printName(code).
                    binding!!.tvRequesterName.text = ProjectUtils.getCorrectedString(printName)
                    requesterDetailsDto!!.requeserName = ProjectUtils.getCorrectedString(printName)
                    requesterDetailsDto!!.mobileNumber = ProjectUtils.getCorrectedString(mobileNumber)
                    requesterDetailsDto!!.emailId = ProjectUtils.getCorrectedString(emailId)

                    // When an admission code is present, the DTO name becomes printName with the
                    // first code appended in parentheses.
                    val admissionCodes = jsonObject.optJSONArray("admissionCodes")
                    if (!admissionCodes!!.isNull(0)) {
                        val admissionCodesLen = admissionCodes.length()
                        if (admissionCodesLen > 0) {
                            for (j1 in 0 until admissionCodesLen) {
                                val code = admissionCodes[0] as String
                                requesterDetailsDto!!.requeserName = ProjectUtils.getCorrectedString("$printName($code)")
                            }
                        }
                    }

                    // program and batch take the first string of their arrays. A missing or empty
                    // array leaves the DTO field unset.
                    val programs = jsonObject.optJSONArray("programs")
                    if (programs != null && programs.length() > 0) {
                        val programsLen = programs.length()
                        if (programsLen > 0) {
                            for (i1 in 0 until programsLen) {
                                val program = programs[0] as String
                                requesterDetailsDto!!.program = ProjectUtils.getCorrectedString(program)
                            }
                        }
                    }

                    val batches = jsonObject.optJSONArray("batches")
                    if (batches != null && batches.length() > 0) {
                        val batchesLen = batches.length()
                        if (batchesLen > 0) {
                            for (k1 in 0 until batchesLen) {
                                val batch = batches[0] as String
                                requesterDetailsDto!!.batch = ProjectUtils.getCorrectedString(batch)
                            }
                        }
                    }

                    // The category load starts only after a successful parse. An exception ends
                    // the chain here, with the dialog hidden and the category spinner never
                    // filled.
                    populateRequestCategory()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    hideProgressDialog()
                    ProjectUtils.showLog(TAG, "" + ex.message)
                }
            } else {
                // No later call will run to close the dialog, so the failure branch hides it here.
                hideProgressDialog()
                ProjectUtils.showLog(TAG, errorMsg)
            }
        }
    }

    /*******************************************************************************************************************************
     * Populate Request Category Array
     */
    private fun populateRequestCategory() {
        // Loads every free-form request category into the category spinner. The callback also
        // closes the progress dialog opened by the requester lookup.
        val networkCall = NetworkCalls(mContext)

        val hashMap = HashMap<String, String>()
        hashMap["page"] = "1"
        hashMap["start"] = "0"
        // page, start and limit are sent as query parameters as they stand.
        hashMap["limit"] = "-1"

        networkCall.getResponseWithGetMethod(mContext, "https://portal.example/rest/freeFormRequestCategoryResource/findAll",
            false, hashMap) { status: Boolean, errorMsg: String?, responseValue: String? ->
                hideProgressDialog()
                // The dialog is hidden before the status check, so it closes on success and
                // failure alike.
                if (status) {
                    try {
                        val jsonObject = JSONObject(responseValue.toString())
                        // Categories are read from the array under the key "whatever".
                        // getJSONArray throws if that key is absent, and the catch below logs it
                        // and calls disableSpinner2 with false.
                        val whatever = jsonObject.getJSONArray("whatever")
                        if (whatever.length() > 0) {
                            ProjectUtils.disableSpinner2(binding!!.spnRequestCategory, true)

                            // The list is rebuilt with the placeholder (id 0) at position 0. Two
                            // returned categories give three entries, and positions 1 and 2 map to
                            // response items 0 and 1.
                            requestCategoryList = ArrayList<Parent_Dto>()
                            requestCategoryList!!.add(Parent_Dto(0, "Select"))
                            var i = 0
                            val len = whatever.length()
                            if (len > 0) {
                                // Copies every element in order. With len 2, i=0 adds item 0 and
                                // i1=1 is below 2, so i becomes 1; item 1 is added, i1=2 reaches
                                // len and the loop breaks.
                                while (true) {
                                    val i1: Int = i + 1
                                    val jsonObject2: JSONObject = whatever.optJSONObject(i)
                                    val id: Int = jsonObject2.optInt("id")
                                    val string: String = jsonObject2.optString("value")
                                    requestCategoryList!!.add(Parent_Dto(id, string))
                                    if (i1 >= len) {
                                        break
                                    } else {
                                        i = i1
                                    }
                                }
                            }

                            // A new adapter is built for every response, so an older list object
                            // is never shown again.
                            requestCategoryAdapter = ParentAdapter(mContext, requestCategoryList)
                            binding!!.spnRequestCategory.setAdapter(requestCategoryAdapter)
                            requestCategoryAdapter!!.notifyDataSetChanged()
                            // A spinner also reports its initial selection. At position 0 this
                            // sets requestCategoryId to the placeholder's 0 and fetches no types.
                            binding!!.spnRequestCategory.setOnItemSelectedListener(object : OnItemSelectedListener {
                                override fun onItemSelected(
                                    adapterView: AdapterView<*>?,
                                    view: View?,
                                    pos: Int,
                                    j: Long
                                ) {
                                    ProjectUtils.hideKeyboard(this@AddGeneralRequestActivity)
                                    val parent_Dto = requestCategoryList!![pos]
                                    requestCategoryId = parent_Dto!!.id
                                    // Only a real category triggers a types request. The
                                    // placeholder just resets the dependent controls below.
                                    if (pos != 0) {
                                        populateType("" + requestCategoryId)
                                    }
                                    // When types were loaded before, the old list is emptied, the
                                    // type spinner goes back to position 0 and the mandatory
                                    // section is hidden, so types from the previous category are
                                    // no longer offered.
                                    if (requestTypeList != null) {
                                        requestTypeList!!.clear()
                                        binding!!.spnRequestType.setSelection(0)
                                        requestTypeAdapter!!.notifyDataSetChanged()
                                        ProjectUtils.disableSpinner2(binding!!.spnRequestType, false)
                                        binding!!.llMandatoryDoc.setVisibility(8)
                                    }
                                }

                                override fun onNothingSelected(adapterView: AdapterView<*>?) {
                                }
                            })
                        } else if (requestCategoryList != null) {
                            requestCategoryList!!.clear()
                            binding!!.spnRequestCategory.setSelection(0)
                            requestCategoryAdapter!!.notifyDataSetChanged()
                            ProjectUtils.disableSpinner2(binding!!.spnRequestCategory, false)
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        ProjectUtils.showLog(TAG, "" + ex.message)
                        ProjectUtils.disableSpinner2(binding!!.spnRequestCategory, false)
                    }
                } else {
                    ProjectUtils.showLog(TAG, errorMsg)
                    ProjectUtils.disableSpinner2(binding!!.spnRequestCategory, false)
                }
            }
    }

    /*******************************************************************************
     * Populate Request type list.
     */
    fun populateType(id: String) {
        // Fetches the request types of one category. The query is scoped by the location, portal
        // and program ids that NetworkCalls holds.
        val networkCall = NetworkCalls(mContext)

        val hashMap = HashMap<String, String>()
        hashMap["serviceRequestCategory"] = "STUDENT_REQUEST"
        hashMap["academyLocationId"] = networkCall.academyLocationId.toString()
        hashMap["freeFormRequestCategoryId"] = id
        hashMap["portalId"] = networkCall.portalId.toString()
        hashMap["programId"] = networkCall.programId.toString()
        hashMap["page"] = "1"
        hashMap["start"] = "0"
        hashMap["limit"] = "-1"

        networkCall.getResponseWithGetMethod(
            mContext,
            "https://portal.example/rest/freeFormServiceRequestSetting/findByFreeFormRequestCategory",
            true, hashMap
        ) { status: Boolean, errorMsg: String, responseValue: String? ->

            if (status) {
                try {
                    val jsonObject = JSONObject(responseValue.toString())
                    val whatever = jsonObject.getJSONArray("whatever")
                    if (whatever.length() > 0) {
                        ProjectUtils.disableSpinner2(binding!!.spnRequestType, true)

                        // Same placeholder layout as the category list: position 0 is "Select"
                        // with id 0, and response item n sits at position n+1.
                        requestTypeList = ArrayList<Parent_Dto>()
                        requestTypeList!!.add(Parent_Dto(0, "Select"))
                        var i = 0
                        val len = whatever.length()
                        if (len > 0) {
                            // Same copy loop as for categories: it stops once the next index i1
                            // reaches len.
                            while (true) {
                                val i1: Int = i + 1
                                val jsonObject2: JSONObject = whatever.optJSONObject(i)
                                val id: Int = jsonObject2.optInt("id")
                                val string: String = jsonObject2.optString("value")
                                requestTypeList!!.add(Parent_Dto(id, string))
                                if (i1 >= len) {
                                    break
                                } else {
                                    i = i1
                                }
                            }
                        }

                        requestTypeAdapter = ParentAdapter(mContext, requestTypeList)
                        binding!!.spnRequestType.setAdapter(requestTypeAdapter)
                        requestTypeAdapter!!.notifyDataSetChanged()
                        // Replaces any earlier listener, so a selection always reads the
                        // requestTypeList built in this callback.
                        binding!!.spnRequestType.setOnItemSelectedListener(object : OnItemSelectedListener {
                            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, pos: Int, j: Long) {
                                ProjectUtils.hideKeyboard(this@AddGeneralRequestActivity)

                                val parent_Dto: Parent_Dto = requestTypeList!![pos]
                                requestTypeId = parent_Dto.id
                                // Only a real type loads the setting and its document rules. The
                                // placeholder leaves requestTypeId at 0.
                                if (pos != 0) {
                                    populateMandatoryDocument("" + requestTypeId)
                                }
                                // The section is hidden on every selection and shown again only
                                // when populateMandatoryDocument finds at least one rule.
                                binding!!.llMandatoryDoc.visibility = View.GONE
                            }

                            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
                        })
                    } else if (requestTypeList != null) {
                        requestTypeList!!.clear()
                        binding!!.spnRequestType.setSelection(0)
                        requestTypeAdapter!!.notifyDataSetChanged()
                        ProjectUtils.disableSpinner2(binding!!.spnRequestType, false)
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    ProjectUtils.showLog(TAG, "" + e.message)
                    ProjectUtils.disableSpinner2(binding!!.spnRequestType, false)
                }
            } else {
                ProjectUtils.disableSpinner2(binding!!.spnRequestType, false)
                ProjectUtils.showLog(TAG, errorMsg)
            }
        }
    }

    /******************************************************************************************
     * Mandatory document array list.
     */
    fun populateMandatoryDocument(id: String) {
        // Loads the service request setting of one type: the default assignee and the document
        // rules that become the mandatory upload list.
        val networkCall = NetworkCalls(mContext)

        val hashMap = HashMap<String, String>()
        hashMap["serviceRequestCategory"] = "STUDENT_REQUEST"
        hashMap["academyLocationId"] = networkCall.academyLocationId.toString()
        hashMap["freeFormRequestTypeId"] = id
        hashMap["personId"] = networkCall.personId.toString()

        networkCall.getResponseWithGetMethod(
            mContext,
            "https://portal.example/rest/freeFormServiceRequestSetting/findByFreeFormRequest",
            true, hashMap
        ) { status: Boolean, errorMsg: String, responseValue: String? ->

            if (status) {
                try {
                    // The whole response is kept. submitRequestDetails later sends its "id" as the
                    // serviceRequestSetting id, so the last type loaded decides the setting that
                    // is submitted.
                    getJsonData = JSONObject(responseValue.toString())

                    // set assigned to
                    val defaultAssignee = getJsonData!!.optJSONObject("defaultAssignee")
                    // Shows the assignee's value, or "-" when the object is missing or its
                    // corrected value is empty.
                    if (defaultAssignee != null) {
                        val value = ProjectUtils.getCorrectedString(defaultAssignee.optString("value"))
                        if (!value.equals("", ignoreCase = true)) {
                            binding!!.tvRequestAssignedTo.text = value
                        } else {
                            binding!!.tvRequestAssignedTo.text = "-"
                        }
                    } else {
                        binding!!.tvRequestAssignedTo.text = "-"
                    }

                    val documentRules = getJsonData!!.optJSONArray("documentRules")
                    // A new list and an emptied tempList for each type, so uploads made under an
                    // earlier type do not count toward the new type's total.
                    documentMandatoryList = ArrayList()
                    tempList.clear()

                    val len = documentRules!!.length()
                    if (len > 0) {
                        var i = 0
                        while (true) {
                            val i1: Int = i + 1
                            // Each rule contributes its documentType id and value. The path starts
                            // empty until a file is chosen.
                            val jsonObject2: JSONObject = documentRules.optJSONObject(i)
                            val documnetObj: JSONObject = jsonObject2!!.optJSONObject("documentType")
                            val id: Int = documnetObj!!.optInt("id")
                            val docName: String = documnetObj!!.optString("value")
                            documentMandatoryList!!.add(
                                MandatoryDocument_Dto(id, docName, "")
                            )
                            if (i1 >= len) {
                                break
                            } else {
                                i = i1
                            }
                        }
                    }

                    // With at least one rule the section appears with a row per document. With
                    // zero rules it stays hidden, and both lists are empty (0 equals 0), so submit
                    // needs no uploads.
                    if (documentMandatoryList != null) {
                        if (documentMandatoryList!!.size > 0) {
                            binding!!.llMandatoryDoc.visibility = View.VISIBLE
                            mandatoryDocumentsAddAdapter =
                                MandatoryDocumentsAddAdapter(mContext, documentMandatoryList, this)
                            binding!!.lvMandatory.setAdapter(mandatoryDocumentsAddAdapter)
                            // A row tap records the index and entry, then opens
                            // MandatoryDocumentDialog titled with the entry's value. The result
                            // arrives in myMandatoryLauncher.
                            binding!!.lvMandatory.setOnItemClickListener(object : OnItemClickListener {
                                override fun onItemClick(adepterView: AdapterView<*>?, v: View?, pos: Int, j: Long) {
                                    position = pos
                                    list = documentMandatoryList!![pos]
                                    val sTitle: String? = list!!.value
                                    val intent: Intent = Intent(mContext, MandatoryDocumentDialog::class.java)
                                    intent.putExtra("title", sTitle)
                                    myMandatoryLauncher.launch(intent)
                                }
                            })
                        } else binding!!.llMandatoryDoc.visibility = View.GONE
                    } else binding!!.llMandatoryDoc.visibility = View.GONE
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    ProjectUtils.showLog(TAG, ex.message.toString() + "")
                }
            } else {
                ProjectUtils.showLog(TAG, errorMsg)
            }
        }
    }


    /**
     * Registered as a property initializer, which meets the Activity Result API rule that
     * launchers be registered before the activity is started.
     */
    private val myMandatoryLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult? ->
            if (result != null) {
                // Only RESULT_OK is applied. A cancelled dialog leaves the entry and tempList
                // unchanged.
                if (result!!.getResultCode() == RESULT_OK) {
                    val data = result!!.getData()
                    val sPath: String? = data!!.getStringExtra("path")

                    // Marks the entry as uploaded with the returned path and writes it back at the
                    // index saved when its row was tapped.
                    list!!.showDocName = true
                    list!!.path = sPath
                    documentMandatoryList!![position] = list!!

                    // count each uploaded document only once
                    if (!tempList.contains(list!!)) {
                        // Uploading again on the same row changes the path but not the tempList
                        // size. contains compares through the DTO's equals.
                        tempList.add(list!!)
                    }
                    // A new adapter is set so the row shows its document name.
                    mandatoryDocumentsAddAdapter = MandatoryDocumentsAddAdapter(mContext, documentMandatoryList, this)
                    binding!!.lvMandatory.setAdapter(mandatoryDocumentsAddAdapter)
                    mandatoryDocumentsAddAdapter!!.notifyDataSetChanged()
                }
            }
    }

    /**
     * Receives a file path and a document name from VoluntaryDocumentDialog and appends them as
     * one voluntary entry.
     */
    private val myVoluntaryLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult? ->
            if (result != null) {
                if (result!!.getResultCode() == RESULT_OK) {
                    val data = result!!.getData()
                    val sPath: String? = data!!.getStringExtra("path")
                    val docTitle: String? = data!!.getStringExtra("docName")

                    documentVoluntaryList.add(VoluntaryDocument_Dto(docTitle, sPath))
                    // The icon is updated right after the add, so the plus button turns inactive
                    // as soon as the fifth document is in.
                    updateIcon(documentVoluntaryList)
                    grVoluntaryDocumentsAdapter =
                        GRVoluntaryDocumentsAdapter(mContext, documentVoluntaryList, this)
                    binding!!.lvVoluntary.setAdapter(grVoluntaryDocumentsAdapter)
                    grVoluntaryDocumentsAdapter!!.notifyDataSetChanged()
                }
            }
    }

    /*******************************************************************
     * onClick method handle all click event of include view.
     */
    override fun onClick(view: View?) {
        // The base class handler runs first, and then this screen's views are matched by id.
        super.onClick(view)
        when (view!!.getId()) {
            // Checks run in order: remark, category, type, then mandatory uploads. The first
            // failing check shows its message and the rest are skipped.
            R.id.btnSubmit -> {
                val sRemark: String = binding!!.etRemark.getText().toString()
                // A remark made only of spaces counts as empty, matching the trimmed value later
                // sent as "remarks".
                if (sRemark.trim().length == 0) {
                    ProjectUtils.showLong(
                        mContext,
                        "Please enter " + translationManager.REQUEST_REASON_REMARK_KEY
                    )
                    binding!!.etRemark.requestFocus()
                } else if (binding!!.spnRequestCategory.getSelectedItemPosition() == 0) {
                    ProjectUtils.showLong(
                        mContext,
                        "Please select " + translationManager.REQUEST_CATEGORY_KEY
                    )
                } else if (binding!!.spnRequestType.getSelectedItemPosition() == 0) {
                    ProjectUtils.showLong(
                        mContext,
                        "Please select " + translationManager.REQUEST_TYPE_KEY
                    )
                } else if (documentMandatoryList == null || documentMandatoryList!!.size != tempList.size) {
                    // Reached when no rules response has arrived yet or some rule lacks a file.
                    // For example, 2 rules with 1 upload gives 2 versus 1.
                    ProjectUtils.showLong(
                        mContext,
                        "Please upload all mandatory documents"
                    )
                } else {
                    // getJsonData is non-null here, because documentMandatoryList, which the
                    // previous check requires, is only assigned after getJsonData.
                    firebaseEventLog("GENERAL_REQUEST_APPLY")
                    submitRequestDetails(getJsonData!!)
                }
            }

            R.id.rlRequesterDetails -> {
                showRequesterDetailsDialog()
            }

            // Opens the voluntary dialog. Once updateIcon has disabled the button at five
            // documents, taps stop reaching this branch.
            R.id.ivAdd -> {
                val intentDialog = Intent(mContext, VoluntaryDocumentDialog::class.java)
                myVoluntaryLauncher.launch(intentDialog)
            }

            else -> {}
        }
    }




    /****************************************************************************************
     * Submit request Detail.
     */
    private fun submitRequestDetails(getJsonData: JSONObject) {
        // Builds the new request body from the current screen state and the setting response
        // passed in, posts it, and reports the outcome.
        val networkCall = NetworkCalls(mContext)

        val postData: JSONObject = JSONObject()
        try {
            // A new record: id is JSON null and version starts at 0.
            postData.put("id", JSONObject.NULL)
            postData.put("version", 0)

            val enteredBy: JSONObject = JSONObject()
            // enteredBy and requester both carry the stored user id. requesterType is PARENTS or
            // STUDENT depending on the stored parent flag.
            enteredBy.put("id", sharedPrefrenceManager.getUserIDFromKey())
            postData.put("enteredBy", enteredBy)

            if (sharedPrefrenceManager.getIsParentStatusFromKey()) postData.put("requesterType", "PARENTS")
            else postData.put("requesterType", "STUDENT")

            val requester: JSONObject? = JSONObject()
            requester!!.put("id", sharedPrefrenceManager.getUserIDFromKey())
            postData.put("requester", requester)
            // One timestamp is used for requestDate and for every mandatory document's
            // submissionDate.
            val currentDate = ProjectUtils.convertTimestampToDate2(System.currentTimeMillis())
            postData.put("requestDate", currentDate)
            postData.put("remarks", binding!!.etRemark.getText().toString().trim())
            postData.put("comment", "")
            postData.put("isWithdrawn", false)
            // The setting id comes from the response kept by populateMandatoryDocument.
            val getId: Int = getJsonData.optInt("id")
            val serviceRequestSetting: JSONObject = JSONObject()
            serviceRequestSetting.put("id", getId)
            postData.put("serviceRequestSetting", serviceRequestSetting)

            // One object per rule in list order, each with its stored path and documentType id.
            val mandatory_document_array: JSONArray = JSONArray()
            if (documentMandatoryList != null) {
                if (documentMandatoryList!!.size > 0) {
                    var i1 = 0
                    val len = documentMandatoryList!!.size - 1
                    if (len < 0) {
                        // Array size is Zero
                    } else {
                        // Walks indices 0 through len inclusive. With 2 rules len is 1: i1=0 is
                        // added, i2=1 is not above 1, so i1 becomes 1; it is added, i2=2 exceeds
                        // len and the loop ends.
                        while (true) {
                            val i2: Int = i1 + 1
                            val jsonObject: JSONObject = JSONObject()
                            jsonObject.put("isElectronic", true)
                            jsonObject.put("isInspectionRequired", false)
                            jsonObject.put("path", documentMandatoryList!![i1].path)
                            jsonObject.put("submissionDate", currentDate)
                            jsonObject.put("type", "EXT_DOCUMENT")

                            val documentObj: JSONObject = JSONObject()
                            documentObj.put("id", documentMandatoryList!![i1].id)
                            jsonObject.put("documentType", documentObj)
                            jsonObject.put("validTillDate", "")
                            jsonObject.put("documentNote", "")

                            mandatory_document_array.put(jsonObject)

                            if (i2 > len) {
                                break
                            } else {
                                i1 = i2
                            }
                        }
                    }
                }
            }
            // "documents" is always present, and it is an empty array when the type has no rules.
            postData.put("documents", mandatory_document_array)

            val volunteryDocumentsArray: JSONArray = JSONArray()

            // Each voluntary entry is sent with its name, its path and type "DOCUMENT", using the
            // same inclusive index loop as above.
            if (documentVoluntaryList!!.size > 0) {
                var i1 = 0
                val len = documentVoluntaryList!!.size - 1
                if (len < 0) {
                    // Array Size is 0
                } else {
                    while (true) {
                        val i2: Int = i1 + 1

                        val jsonObject: JSONObject = JSONObject()
                        jsonObject.put("name", documentVoluntaryList!![i1].value)
                        jsonObject.put("path", documentVoluntaryList!![i1].path)
                        jsonObject.put("type", "DOCUMENT")

                        volunteryDocumentsArray.put(jsonObject)

                        if (i2 > len) {
                            break
                        } else {
                            i1 = i2
                        }
                    }
                }
            }
            postData.put("voluntaryDocuments", volunteryDocumentsArray)

            // Follow-up, approval and due date are sent as JSON null for a new request.
            postData.put("followupDetails", JSONObject.NULL)
            postData.put("approvalDetails", JSONObject.NULL)
            postData.put("dueDate", JSONObject.NULL)


            // detail carries the category and type ids chosen in the spinners.
            val detail: JSONObject = JSONObject()
            detail.put("id", "")
            detail.put("version", "")
            detail.put("assignee", JSONObject.NULL)
            detail.put("freeFormRequestCategoryId", requestCategoryId)
            detail.put("freeFormRequestTypeId", requestTypeId)
            detail.put("serviceRequest", JSONObject.NULL)
            postData.put("detail", detail)

            networkCall.getResponseWithPostJSONObjectMethod2(
                mContext,
                "https://portal.example/rest/freeFormServiceRequest",
                true,
                postData
            ) { status: Boolean, errorMsg: String, responseValue: String? ->

                if (status) {
                    val input: JSONObject = JSONObject(responseValue.toString())
                    // Success means a positive "response" value. optInt gives 0 when the key is
                    // missing, which shows the generic error. IS_UPDATE is set before finish so
                    // another screen can see that a request was added.
                    if (input.optInt("response") > 0) {
                        ProjectUtils.showLong(mContext, getString(R.string.general_request_submitted_successfully))
                        AcademiaApp.IS_UPDATE = true
                        finish()
                    } else {
                        ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))
                    }
                } else {
                    // Underscores in a server message become spaces before display, so
                    // "ALREADY_EXISTS" is shown as "ALREADY EXISTS".
                    if (errorMsg.contains("_")) {
                        val version: String = errorMsg.replace("_", " ")
                        ProjectUtils.showLong(mContext, version)
                    } else {
                        ProjectUtils.showLong(mContext, errorMsg)
                    }
                }
            }
        } catch (ex: Exception) {
            // Reached when building the body throws. The user sees the generic error and a failure
            // event is logged.
            ex.printStackTrace()
            ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))
            firebaseEventLog("RAISE_REQUEST_FAIL")
        }
    }

    /*****************************************************************
     * Show the Requester Details Popup.
     */
    private fun showRequesterDetailsDialog() {
        // Shows the requester details in a full-width dialog that only its close icon dismisses.
        val dialog = Dialog(mContext)
        val li = layoutInflater
        val dialogLayout: View = li.inflate(R.layout.leave_requester_details_dialog, null)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(dialogLayout)
        // Back presses and outside touches are ignored, so ivClose is the way out.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val tvTitle: TextView = dialogLayout.findViewById(R.id.titleTextView)
        val ivClose = dialogLayout.findViewById<AppCompatImageView>(R.id.ivClose)

        // findView
        val tvRequesterName1: TextView = dialogLayout.findViewById(R.id.tvRequesterName1)
        val tvBatch1: TextView = dialogLayout.findViewById(R.id.tvBatch1)
        val tvProgram1: TextView = dialogLayout.findViewById(R.id.tvProgram1)
        val tvEmailId1: TextView = dialogLayout.findViewById(R.id.tvEmailId1)
        val tvMobileNumber1: TextView = dialogLayout.findViewById(R.id.tvMobileNumber1)

        // Set Label
        tvTitle.text = translationManager.REQUESTER_DETAILS_KEY.uppercase(Locale.ROOT)
        tvRequesterName1.text = translationManager.REQUESTER_NAME_KEY
        tvBatch1.text = translationManager.BATCH_KEY
        tvProgram1.text = translationManager.PROGRAM_KEY
        tvEmailId1.text = translationManager.EMAILID_KEY
        tvMobileNumber1.text = translationManager.MOBILE_NUMBER_KEY

        val tvRequesterName: TextView = dialogLayout.findViewById(R.id.tvRequesterName)
        val tvBatch: TextView = dialogLayout.findViewById(R.id.tvBatch)
        val tvProgram: TextView = dialogLayout.findViewById(R.id.tvProgram)
        val tvEmailId: TextView = dialogLayout.findViewById(R.id.tvEmailId)
        val tvMobileNumber: TextView = dialogLayout.findViewById(R.id.tvMobileNumber)


        // Set Data
        if (requesterDetailsDto != null) {
            val sRequesterName = ProjectUtils.getCorrectedString(requesterDetailsDto!!.requeserName)
            val sBatch = ProjectUtils.getCorrectedString(requesterDetailsDto!!.batch)
            val sProgram = ProjectUtils.getCorrectedString(requesterDetailsDto!!.program)
            val sEmailId = ProjectUtils.getCorrectedString(requesterDetailsDto!!.emailId)
            val sMobileNumber = ProjectUtils.getCorrectedString(requesterDetailsDto!!.mobileNumber)

            // Each value shows "-" when its corrected string is empty.
            if (!sRequesterName.equals("", ignoreCase = true)) {
                tvRequesterName.text = sRequesterName
            } else tvRequesterName.text = "-"

            if (!sBatch.equals("", ignoreCase = true)) {
                tvBatch.text = sBatch
            } else tvBatch.text = "-"

            if (!sProgram.equals("", ignoreCase = true)) {
                tvProgram.text = sProgram
            } else tvProgram.text = "-"

            if (!sEmailId.equals("", ignoreCase = true)) {
                tvEmailId.text = sEmailId
            } else tvEmailId.text = "-"

            if (!sMobileNumber.equals("", ignoreCase = true)) {
                tvMobileNumber.text = sMobileNumber
            } else tvMobileNumber.text = "-"
        }

        ivClose.setOnClickListener(View.OnClickListener { dialog.dismiss() })
        val lp = WindowManager.LayoutParams()
        // The window attributes are copied, widened to the full width and applied after show().
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog.show()
        dialog.getWindow()!!.setAttributes(lp)
    }

    /*********************************************************************
     * Options Menu and Handle Option Item Event
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Hides the refresh entry of the menu produced by the base call.
        super.onCreateOptionsMenu(menu)
        menu.findItem(R.id.refresh).isVisible = false
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up arrow goes through onBackPressed, so it shows the same confirmation before
            // leaving.
            android.R.id.home -> {
                onBackPressed()
            }

            // Opens the dashboard as a fresh task (NEW_TASK with CLEAR_TASK) and finishes this
            // screen.
            R.id.dashboardMenu -> {
                val intent = Intent(this, DashboardActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Enables the plus button while fewer than five voluntary documents exist. At 4 it stays
     * active; adding the fifth makes it inactive and disabled.
     */
    fun updateIcon(docs: ArrayList<VoluntaryDocument_Dto>) {
        if (docs.size < 5) {
            binding!!.ivAdd.setImageResource(R.drawable.ic_plus_active)
            binding!!.ivAdd.isEnabled = true
        } else {
            binding!!.ivAdd.setImageResource(R.drawable.ic_plus_inactive)
            binding!!.ivAdd.isEnabled = false
        }
    }


    /**
     * Back does not close the screen directly; it asks for confirmation first.
     */
    override fun onBackPressed() {
        showPopup()
    }

    private fun showPopup() {
        // The first listener dismisses, plays the slide animation and finishes. The second only
        // dismisses and stays on the screen.
        ProjectUtils.showDialog(
            mContext, "", getString(R.string.confirmation_message),
            { dialog, like ->
                dialog.dismiss()
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
                finish()
            }, { dialog, which ->
                dialog.dismiss()
            }, false
        )
    }

    /**
     * Called by the mandatory adapter when a row's file is removed. It clears the path and the
     * name flag, writes the entry back and drops it from tempList, so submit needs a new upload: 3
     * rules with 3 uploads become 3 versus 2.
     */
    override fun onClickRemove(pos: Int, list: MandatoryDocument_Dto) {
        //remove data
        list.showDocName = false
        list.path = ""
        documentMandatoryList!![pos] = list
        tempList.remove(list)
        // The adapter is rebuilt so the row returns to its not-uploaded state.
        mandatoryDocumentsAddAdapter = MandatoryDocumentsAddAdapter(mContext, documentMandatoryList, this)
        binding!!.lvMandatory.setAdapter(mandatoryDocumentsAddAdapter)
        mandatoryDocumentsAddAdapter!!.notifyDataSetChanged()
    }
}
