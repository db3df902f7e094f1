/*
 * Builds the screen where a student or parent raises a certificate request, from loading the
 * requester's profile to posting one JSON request. onCreate wires the views and fetches the
 * profile. Only after that reply arrives is the category spinner filled. A category selection
 * loads its certificate types, and a type selection loads that type's settings and mandatory
 * document rows. Uploaded files come back through two activity-result launchers into
 * documentMandatoryList, tempList and documentVoluntaryList. The submit click checks these lists
 * and the selected ids before submitRequestDetails builds the body from them and from getJsonData.
 */
package com.oblaro.academiaanantu.Modules.MyRequest.Certificate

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
import android.widget.ArrayAdapter
import android.widget.RadioGroup
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView
import com.oblaro.academiaanantu.CommonClass.ParentAdapter
import com.oblaro.academiaanantu.CommonClass.Parent_Dto
import com.oblaro.academiaanantu.FastNetworking.NetworkCalls
import com.oblaro.academiaanantu.Helpers.AcademiaApp
import com.oblaro.academiaanantu.Modules.Dashboard.DashboardActivity
import com.oblaro.academiaanantu.Modules.MyRequest.Certificate.Adapters.CRVoluntaryDocumentsAdapter
import com.oblaro.academiaanantu.Modules.MyRequest.Dialogs.MandatoryDocumentDialog
import com.oblaro.academiaanantu.Modules.MyRequest.Dialogs.VoluntaryDocumentDialog
import com.oblaro.academiaanantu.Modules.MyRequest.Others.Adapters.MandatoryDocumentsAddAdapter
import com.oblaro.academiaanantu.Modules.MyRequest.Others.Models.MandatoryDocument_Dto
import com.oblaro.academiaanantu.Modules.MyRequest.Others.Models.RequesterDetails_Dto
import com.oblaro.academiaanantu.Modules.MyRequest.Others.Models.VoluntaryDocument_Dto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.CertificateRequestAddActivityBinding
import org.json.JSONArray
import org.json.JSONObject

/**
 * Implements MandatoryDocumentsAddAdapter.RemoveItem so the mandatory-document adapter can call
 * onClickRemove when a row's upload is cleared. Clicks on the views registered in Initialize
 * arrive through the onClick override.
 */
class AddCertificateRequestActivity : BaseActivity(), MandatoryDocumentsAddAdapter.RemoveItem {
    /**
     * Assigned in onCreate before any other method runs; every binding!! in this class relies on
     * that order.
     */
    var binding: CertificateRequestAddActivityBinding? = null
    private var mContext: Context?=null
    /**
     * Null until the requester-details reply is parsed; until then the details dialog shows only
     * its labels.
     */
    var requesterDetailsDto: RequesterDetails_Dto?=null
    var certificateTypeAdapter: ParentAdapter?=null
    var courseCertificateAdapter: ParentAdapter?=null
    var communityCertificateAdapter: ParentAdapter?=null
    /**
     * Each of these three lists starts with a "Select" entry with id 0 at index 0, so position 0
     * means no real choice has been made.
     */
    var certificateTypeList: ArrayList<Parent_Dto>?=null
    var courseCertificateList: ArrayList<Parent_Dto>?=null
    var communityCertificateList: ArrayList<Parent_Dto>?=null
    /**
     * These ids come from the selected spinner row and stay 0 while the placeholder is selected or
     * before any list has loaded.
     */
    var certificateTypeId: Int = 0
    var courseCertificateId: Int = 0
    var communityCertificateId: Int = 0
    /**
     * Set only by updateUI; the submit validation uses them to decide whether the course or
     * community spinner must have a real choice.
     */
    var isCourseShow:Boolean = false
    var isCommunityShow:Boolean = false
    /**
     * Whole settings reply for the chosen certificate type; submit reads its "id" as the service
     * request setting id.
     */
    var getJsonData:JSONObject?=null
    /**
     * True by default and while "Original" is checked; when false, the submit body also carries a
     * "copies" value.
     */
    var isOriginal: Boolean?=true
    var radioGroup: RadioGroup? = null
    /**
     * One row per mandatory document rule of the chosen type; each row's path stays empty until a
     * file is uploaded for it.
     */
    var documentMandatoryList: ArrayList<MandatoryDocument_Dto>?=null
    /**
     * Row the user last tapped; the mandatory launcher writes the returned path into this object.
     */
    var list: MandatoryDocument_Dto?=null
    var mandatoryDocumentsAddAdapter: MandatoryDocumentsAddAdapter?=null
    /**
     * Index of the tapped row, used by the mandatory launcher to put the updated row back into
     * documentMandatoryList.
     */
    var position:Int = 0
    /**
     * Rows that currently have an uploaded file. Submit is allowed only when its size equals
     * documentMandatoryList's size, so every mandatory row must be filled.
     */
    var tempList: ArrayList<MandatoryDocument_Dto> = ArrayList<MandatoryDocument_Dto>()

    //Voluntary
    var crVoluntaryDocumentsAdapter: CRVoluntaryDocumentsAdapter?=null
    /**
     * Optional documents the user added; updateIcon disables the add button once this list holds 5
     * entries.
     */
    var documentVoluntaryList: ArrayList<VoluntaryDocument_Dto> = ArrayList<VoluntaryDocument_Dto>()

    /**
     * The order is significant: updateUI treats index 1 as the course case and index 2 as the
     * community case.
     */
    var certificateCategoryList: ArrayList<String> = ArrayList<String>()
    /**
     * Label of the selected category; it is sent uppercased both in the type lookup and in the
     * submit body.
     */
    var certificateCategoryName: String = ""

    //number of duplicate copies
    var count: Int = 0
    private val TAG = "AddCertificateRequestActivity"


    /**
     * The binding must be inflated and set as content before Initialize touches its views, and the
     * listeners are in place before the profile request starts.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CertificateRequestAddActivityBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        ProjectUtils.showLog(TAG, "onCreate start")
        mContext = this@AddCertificateRequestActivity
        Initialize()
        populateRequesterContent()
    }

    /**
     * Sets up the toolbar and translated labels, and routes the requester panel, add, submit, plus
     * and minus clicks to onClick. It also toggles the copy counter from the radio group.
     */
    private fun Initialize() {
        // Looked up by id rather than through the binding; the listener set below depends on this
        // lookup finding the group.
        radioGroup = findViewById(R.id.radioGroup)
        binding!!.includeTB.groupToolbar.title = "CERTIFICATE REQUEST"
        setSupportActionBar(binding!!.includeTB.groupToolbar)
        supportActionBar?.let {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        if (Flags.COLOR_FLAG) {
            setScreenThemeColor(R.color.colorPrimary, binding!!.includeTB.groupToolbar)
        }

        // Passing this relies on the activity acting as the click listener; the clicks are handled
        // in onClick.
        binding!!.rlRequesterDetails.setOnClickListener(this)
        binding!!.ivAdd.setOnClickListener(this)
        binding!!.btnSubmit.setOnClickListener(this)
        binding!!.ivMinus.setOnClickListener(this)
        binding!!.ivPlus.setOnClickListener(this)

        // Label texts come from translationManager, so they follow the loaded translation rather
        // than fixed layout strings.
        binding!!.tvRequesterDetails1.text = translationManager.REQUESTER_DETAILS_KEY
        binding!!.tvRequestAssignedTo1.text = translationManager.ASSIGNED_TO_KEY
        binding!!.tvRequestReason1.text = translationManager.REQUEST_REASON_REMARK_KEY
        binding!!.tvMandatory.text = translationManager.MANDATORY_DOCUMENTS_KEY
        binding!!.tvVoluntory.text = translationManager.VOLUNTARY_DOCUMENT_KEY

        // "Original" hides the counter and sets it to "0"; "Duplicate" shows it with "1". Both
        // also flip isOriginal through viewEnableDisable.
        radioGroup!!.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.radioOriginal -> {
                    //Original
                    viewEnableDisable(false)
                }
                R.id.radioDuplicate -> {
                    //Duplicate
                    viewEnableDisable(true)
                }
            }
        }

    }

    /**
     * Fetches the requester's name, contact details, admission codes, programs and batches, and
     * stores them in requesterDetailsDto. Only after that reply does it install the category
     * spinner. On success the progress dialog opened here is left showing; it is hidden in
     * populateCertificateType's callback.
     */
    private fun populateRequesterContent() {
        //Populate Requester Detail
        val networkCalls = NetworkCalls(mContext)
        val params: MutableMap<String, String> = HashMap()
        // The student id from NetworkCalls is the only query parameter.
        params["id"] = "${networkCalls.studentId}"
        showProgressDialog(mContext)
        networkCalls.getResponseWithGetMethod(mContext, "https://portal.campus.example/rest/serviceRequest/findStudentRequesterDetails", false, params) { flag, errorMsg, result ->
            if (flag) {
                try {
                    val obj = JSONObject(result.toString())
                    requesterDetailsDto = RequesterDetails_Dto()
                    val printName = obj.optString("printName")
                    val mobileNumber = obj.optString("mobileNumber")
                    val emailId = obj.optString("emailId")
                    // The on-screen name is the plain print name, while the DTO name gets an
                    // admission code appended below.
                    binding!!.tvRequesterName.text = ProjectUtils.getCorrectedString(printName)
                    requesterDetailsDto!!.requeserName = ProjectUtils.getCorrectedString(printName)
                    requesterDetailsDto!!.mobileNumber = ProjectUtils.getCorrectedString(mobileNumber)
                    requesterDetailsDto!!.emailId = ProjectUtils.getCorrectedString(emailId)

                    // Each pass writes the same value built from element 0, so for a print name "A
                    // B" and codes ["X1", "X2"] the stored name becomes "A B(X1)".
                    val optJSONArrayAdmissionCodes = obj.optJSONArray("admissionCodes")
                    if (!optJSONArrayAdmissionCodes!!.isNull(0)) {
                        val length = optJSONArrayAdmissionCodes.length()
                        if (length > 0) {
                            var i = 0
                            while (true) {
                                val optString = optJSONArrayAdmissionCodes[0] as String
                                requesterDetailsDto!!.requeserName = ProjectUtils.getCorrectedString("$printName($optString)")
                                ++i
                                if (i >= length) break
                            }
                        }
                    }
                    // As with the admission codes, each pass reads element 0, so the program
                    // stored is the first entry; the field stays unset when the array is absent or
                    // empty.
                    val optJSONArrayPrograms = obj.optJSONArray("programs")
                    if (optJSONArrayPrograms!=null) {
                        if (optJSONArrayPrograms.length() > 0) {
                            val length = optJSONArrayPrograms.length()
                            if (length > 0) {
                                var i = 0
                                while (true) {
                                    val optString2 = optJSONArrayPrograms[0] as String
                                    requesterDetailsDto!!.program = ProjectUtils.getCorrectedString(optString2)
                                    ++i
                                    if (i >= length) break
                                }
                            }
                        }
                    }

                    // Same pattern for batches: the first batch is kept, and a missing array
                    // leaves the field unset.
                    val optJSONArrayBatch = obj.optJSONArray("batches")
                    if (optJSONArrayBatch!=null) {
                        if (optJSONArrayBatch.length() > 0) {
                            val length = optJSONArrayBatch.length()
                            if (length > 0) {
                                var i = 0
                                while (true) {
                                    val optString3 = optJSONArrayBatch[0] as String
                                    requesterDetailsDto!!.batch = ProjectUtils.getCorrectedString(optString3)
                                    ++i
                                    if (i >= length) break
                                }
                            }
                        }
                    }

                    // Rebuilt on every successful reply, so the four labels and their index order
                    // always match updateUI's cases.
                    certificateCategoryList = ArrayList<String>()
                    certificateCategoryList.add("Program")
                    certificateCategoryList.add("Courses")
                    certificateCategoryList.add("Community")
                    certificateCategoryList.add("Other")
                    // Each spinner row uses a layout item, with the label placed in its
                    // tvFromProgram text view.
                    val spinnerArrayAdapter = ArrayAdapter(
                        this@AddCertificateRequestActivity,
                        R.layout.program_transfer_fromprogram_items,
                        R.id.tvFromProgram,
                        certificateCategoryList
                    )

                    // Setting the adapter makes the Spinner report its initial selection at
                    // position 0. That calls updateUI(0) and loads the types for "Program" without
                    // any user action.
                    binding!!.spnCertificateCategory.adapter = spinnerArrayAdapter
                    binding!!.spnCertificateCategory.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                            // The label, for example "Courses", is stored as typed here and
                            // uppercased where it is sent.
                            certificateCategoryName = certificateCategoryList[pos]
                            // the category index drives which extra certificate spinner is shown
                            updateUI(pos)
                            populateCertificateType(certificateCategoryName)
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {}
                    }

                } catch (e: Exception) {
                    // A parse failure hides the dialog and leaves the category spinner without an
                    // adapter, so no type lookup is triggered.
                    e.printStackTrace()
                    hideProgressDialog()
                    ProjectUtils.showLog(TAG, "" + e.message)
                }
            } else {
                // A failed request also hides the dialog and logs the error message; the screen
                // keeps its empty pickers.
                hideProgressDialog()
                ProjectUtils.showLog(TAG, errorMsg)
            }
        }
    }

    /**
     * Loads the certificate types for one category into the type spinner, with a "Select" row
     * first. Choosing a real type then calls populateMandatoryDocument with that type's id.
     */
    fun populateCertificateType(certificateCategory: String) {
        val networkCalls = NetworkCalls(mContext)
        val params = HashMap<String, String>()
        params["serviceRequestCategory"] = "STUDENT_REQUEST"
        params["academyLocationId"] = "${networkCalls.academyLocationId}"
        // The label is uppercased for the server, so "Community" is sent as "COMMUNITY".
        params["certificateCategory"] = certificateCategory.uppercase()
        params["portalId"] = "${networkCalls.portalId}"
        params["programId"] = "${networkCalls.programId}"
        params["page"] = "1"
        params["start"] = "0"
        params["limit"] = "-1"
        networkCalls.getResponseWithGetMethod(mContext, "https://portal.campus.example/rest/certificateServiceRequestSettingResource/certificatesByCategory", false, params) { flag, errorMsg, result ->
            hideProgressDialog()
            if (flag) {
                try {
                    val obj = JSONObject(result.toString())
                    // getJSONArray throws when the key is missing or not an array; that jumps to
                    // the catch, which calls disableSpinner2 with false.
                    val optJSONArray = obj.getJSONArray("whatever")
                    ProjectUtils.disableSpinner2(binding!!.spnCertificateType, true)
                    certificateTypeList = ArrayList<Parent_Dto>()
                    // The id-0 placeholder makes position 0 mean no choice; the submit check
                    // relies on this.
                    certificateTypeList!!.add(Parent_Dto(0, "Select"))
                    for (i in 0 until optJSONArray.length()) {
                        val jsonObject = optJSONArray.optJSONObject(i)
                        val value = jsonObject.optString("value")
                        // optInt returns 0 when "id" is missing, so such a row carries the same id
                        // as the placeholder.
                        val id = jsonObject.optInt("id")
                        certificateTypeList!!.add(Parent_Dto(id, value))
                    }
                    // A new adapter is built on each call, so the spinner's selection goes back to
                    // the placeholder whenever the category changes.
                    certificateTypeAdapter = ParentAdapter(mContext, certificateTypeList)
                    binding!!.spnCertificateType.adapter = certificateTypeAdapter
                    certificateTypeAdapter!!.notifyDataSetChanged()
                    binding!!.spnCertificateType.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                            // Going back to "Select" sets the id to 0 but keeps the previously
                            // loaded mandatory rows; submit is still blocked because the type
                            // position is 0.
                            certificateTypeId = certificateTypeList!![pos].id
                            if (pos > 0) {
                                populateMandatoryDocument("$certificateTypeId")
                            }
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {}
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    ProjectUtils.showLog(TAG, "" + e.message)
                    // On a parse failure the spinner is passed to disableSpinner2 with false, and
                    // the earlier list and adapter remain.
                    ProjectUtils.disableSpinner2(binding!!.spnCertificateType, false)
                }
            } else {
                // A failed request only logs; the type spinner keeps whatever it showed before.
                ProjectUtils.showLog(TAG, errorMsg)
            }
        }
    }

    /**
     * Fetches the settings for the chosen certificate type and keeps the whole reply in
     * getJsonData. It then shows the default assignee and rebuilds the mandatory document rows,
     * whose taps open the upload dialog. Any failure hides the mandatory section.
     */
    fun populateMandatoryDocument(certificateTypeId: String) {
        val networkCalls = NetworkCalls(mContext)
        val params = HashMap<String, String>()
        params["serviceRequestCategory"] = "STUDENT_REQUEST"
        params["certificateId"] = certificateTypeId
        params["academyLocationId"] = "${networkCalls.academyLocationId}"
        params["personId"] = "${networkCalls.personId}"
        params["page"] = "1"
        params["start"] = "0"
        params["limit"] = "-1"
        networkCalls.getResponseWithGetMethod(mContext, "https://portal.campus.example/rest/certificateServiceRequestSettingResource/findCertificatesRequestSetting", true, params) { flag, errorMsg, result ->
            if (flag) {
                try {
                    // Kept for submit, which reads the setting id from it; assigned before
                    // documentMandatoryList so a non-null list implies this is set.
                    getJsonData =  JSONObject(result.toString())
                    // The assignee text falls back to "-" when the object is absent or its value
                    // is empty.
                    val jsonTempheader = getJsonData!!.optJSONObject("defaultAssignee")
                    if (jsonTempheader!=null) {
                        val value = ProjectUtils.getCorrectedString(jsonTempheader.optString("value"))
                        if (!value.equals("", ignoreCase = true)) {
                            binding!!.tvRequestAssignedTo.text = value
                        } else {
                            binding!!.tvRequestAssignedTo.text = "-"
                        }
                    } else {
                        binding!!.tvRequestAssignedTo.text = "-"
                    }

                    // documentMandatoryList and tempList are reset before the array is read. A
                    // missing array therefore leaves both empty when the catch runs.
                    val jsonArray = getJsonData!!.optJSONArray("documentRules")
                    documentMandatoryList = ArrayList<MandatoryDocument_Dto>()
                    // Uploads from a previously chosen type must not count toward the new type's
                    // rows.
                    tempList.clear()
                    val length = jsonArray!!.length()
                    if (length > 0) {
                        var i = 0
                        // Loop runs i from 0 to length - 1: with length 3 it reads 0, 1, 2 and
                        // breaks at i = 2 because 2 + 1 >= 3.
                        while (true) {
                            val jsonObject = jsonArray.optJSONObject(i)
                            val jsonObjectDocument = jsonObject.optJSONObject("documentType")
                            // A rule without a documentType object throws here and ends in the
                            // catch, which hides the section.
                            val id = jsonObjectDocument!!.optInt("id")
                            val value = jsonObjectDocument.optString("value")
                            // The empty path marks the row as not yet uploaded.
                            documentMandatoryList!!.add(MandatoryDocument_Dto(id, value, ""))
                            if (i + 1 >= length) break
                            ++i
                        }
                    }
                    if (documentMandatoryList != null && documentMandatoryList!!.size > 0) {
                        binding!!.llMandatoryDoc.visibility = View.VISIBLE
                        // Passes this activity as the RemoveItem callback, so clearing a row lands
                        // in onClickRemove.
                        mandatoryDocumentsAddAdapter = MandatoryDocumentsAddAdapter(mContext, documentMandatoryList, this@AddCertificateRequestActivity)
                        binding!!.lvMandatory.adapter = mandatoryDocumentsAddAdapter
                        binding!!.lvMandatory.onItemClickListener = AdapterView.OnItemClickListener { parent, view, pos, id ->
                            position = pos
                            list = documentMandatoryList!![position]
                            val name = list!!.value
                            val intent = Intent(mContext, MandatoryDocumentDialog::class.java)
                            // The document name is passed as the dialog title; the dialog's result
                            // must carry a "path" extra.
                            intent.putExtra("title", name)
                            myMandatoryLauncher.launch(intent)
                        }
                    } else {
                        binding!!.llMandatoryDoc.visibility = View.GONE
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                    // On parse failure the rows already built stay in documentMandatoryList, but
                    // the section is hidden.
                    binding!!.llMandatoryDoc.visibility = View.GONE
                    ProjectUtils.showLog(TAG, "" + e.message)
                }
            } else {
                // A failed request hides the section and leaves the previous rows and tempList
                // untouched.
                binding!!.llMandatoryDoc.visibility = View.GONE
                ProjectUtils.showLog(TAG, errorMsg)
            }
        }
    }

    /**
     * visibilityMode is the category spinner index. It decides which extra picker is visible and
     * whether it is refreshed, and it sets the flags the submit check reads. Hiding a picker does
     * not reset its id; submit leaves a hidden picker's id out because it checks the layout's
     * visibility.
     */
    fun updateUI(visibilityMode: Int) {
        when (visibilityMode) {
            1 -> {
                binding!!.llCourseCertificate.visibility = View.VISIBLE
                binding!!.llCommunityCertificate.visibility = View.GONE
                // Reloaded on every selection of this category, which also sends the course
                // spinner back to its placeholder.
                populateCourseCertificate()
                isCourseShow = true
                isCommunityShow = false
            }
            2 -> {
                binding!!.llCommunityCertificate.visibility = View.VISIBLE
                binding!!.llCourseCertificate.visibility = View.GONE
                populateCommunityCertificate()
                isCourseShow = false
                isCommunityShow = true
            }
            else -> {
                binding!!.llCourseCertificate.visibility = View.GONE
                binding!!.llCommunityCertificate.visibility = View.GONE
                isCourseShow = false
                isCommunityShow = false
            }
        }
    }

    /**
     * Loads the courses the student has opted into, keyed by admission id, into the course spinner
     * behind a "Select" row. Each selection sets courseCertificateId.
     */
    private fun populateCourseCertificate() {
        val networkCalls = NetworkCalls(mContext)
        val params = HashMap<String, String>()
        params["admissionId"] = "${networkCalls.admissionId}"
        params["page"] = "1"
        params["start"] = "0"
        params["limit"] = "-1"
        networkCalls.getResponseWithGetMethod(mContext, "https://portal.campus.example/rest/studentCourseEnrollment/findAllCourseOptedByStudent", true, params) { flag, errorMsg, result ->
            if (flag) {
                try {
                    val obj = JSONObject(result.toString())
                    // getJSONArray throws when the key is absent, and the catch then passes the
                    // course spinner to disableSpinner2 with false.
                    val optJSONArray = obj.getJSONArray("whatever")
                    ProjectUtils.disableSpinner2(binding!!.spnCourseCertificate, true)
                    courseCertificateList = ArrayList<Parent_Dto>()
                    courseCertificateList!!.add(Parent_Dto(0, "Select"))
                    for (i in 0 until optJSONArray.length()) {
                        val jsonObject = optJSONArray.optJSONObject(i)
                        val value = jsonObject.optString("value")
                        val id = jsonObject.optInt("id")
                        courseCertificateList!!.add(Parent_Dto(id, value))
                    }
                    // Copying into a LinkedHashSet drops duplicates, as judged by Parent_Dto's
                    // equals and hashCode, and keeps first-seen order, so the placeholder stays at
                    // index 0.
                    val uniqueList: Set<Parent_Dto> = LinkedHashSet(courseCertificateList)
                    courseCertificateList!!.clear()
                    courseCertificateList!!.addAll(uniqueList)

                    courseCertificateAdapter = ParentAdapter(mContext, courseCertificateList)
                    binding!!.spnCourseCertificate.adapter = courseCertificateAdapter
                    courseCertificateAdapter!!.notifyDataSetChanged()
                    binding!!.spnCourseCertificate.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                            // Position 0 gives id 0; submit blocks that case only while the course
                            // picker is shown.
                            courseCertificateId = courseCertificateList!![pos].id
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {}
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    ProjectUtils.showLog(TAG, "" + e.message)
                    ProjectUtils.disableSpinner2(binding!!.spnCourseCertificate, false)
                }
            } else {
                // A failed request passes the spinner to disableSpinner2 with false and logs the
                // message.
                ProjectUtils.disableSpinner2(binding!!.spnCourseCertificate, false)
                ProjectUtils.showLog(TAG, errorMsg)
            }
        }
    }

    /**
     * Same flow as populateCourseCertificate for community entries keyed by admission id, without
     * the duplicate removal. Each selection sets communityCertificateId.
     */
    private fun populateCommunityCertificate() {
        val networkCalls = NetworkCalls(mContext)
        val params = HashMap<String, String>()
        params["admissionId"] = "${networkCalls.admissionId}"
        params["page"] = "1"
        params["start"] = "0"
        params["limit"] = "-1"
        networkCalls.getResponseWithGetMethod(mContext, "https://portal.campus.example/rest/communityLocation/findByAdmissionId", true, params) { flag, errorMsg, result ->
            if (flag) {
                try {
                    val obj = JSONObject(result.toString())
                    // A missing or non-array key throws and is handled in the catch below.
                    val optJSONArray = obj.getJSONArray("whatever")
                    ProjectUtils.disableSpinner2(binding!!.spnCommunityCertificate, true)
                    communityCertificateList = ArrayList<Parent_Dto>()
                    communityCertificateList!!.add(Parent_Dto(0, "Select"))
                    for (i in 0 until optJSONArray.length()) {
                        val jsonObject = optJSONArray.optJSONObject(i)
                        val value = jsonObject.optString("value")
                        val id = jsonObject.optInt("id")
                        communityCertificateList!!.add(Parent_Dto(id, value))
                    }
                    communityCertificateAdapter = ParentAdapter(mContext, communityCertificateList)
                    binding!!.spnCommunityCertificate.adapter = communityCertificateAdapter
                    communityCertificateAdapter!!.notifyDataSetChanged()
                    binding!!.spnCommunityCertificate.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                            // Position 0 keeps the id at 0, which the submit check rejects while
                            // the community picker is visible.
                            communityCertificateId = communityCertificateList!![pos].id
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {}
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    ProjectUtils.showLog(TAG, "" + e.message)
                    ProjectUtils.disableSpinner2(binding!!.spnCommunityCertificate, false)
                }
            } else {
                ProjectUtils.disableSpinner2(binding!!.spnCommunityCertificate, false)
                ProjectUtils.showLog(TAG, errorMsg)
            }
        }
    }


    /**
     * true is the duplicate case. It shows the counter at "1" and clears isOriginal. false hides
     * it, sets "0" and marks the request as original. The count field is not reset by either
     * branch.
     */
    private fun viewEnableDisable(isVisible: Boolean) {
        if (isVisible) {
            binding!!.llCounter.visibility = View.VISIBLE
            binding!!.tvValue.text = "1"
            isOriginal = false
        } else {
            binding!!.llCounter.visibility = View.GONE
            binding!!.tvValue.text = "0"
            isOriginal = true
        }
    }

    /**
     * Routes clicks from the views registered in Initialize; ids not listed fall through with only
     * the superclass handling.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        // Assumes a non-null view, which holds for clicks delivered from these listeners.
        when (v!!.id) {
            R.id.rlRequesterDetails -> {
                showRequesterDetailsDialog()
            }
            // Opens the optional-document dialog; its result is handled by myVoluntaryLauncher.
            R.id.ivAdd -> {
                val intent = Intent(mContext, VoluntaryDocumentDialog::class.java)
                myVoluntaryLauncher.launch(intent)
            }
            R.id.btnSubmit -> {
                // The checks below run in order and stop at the first failure, showing a message:
                // remark, certificate type, course, community, then mandatory uploads.
                val remark = binding!!.etRemark.text.toString()
                if (remark.trim().isEmpty()) {
                    ProjectUtils.showLong(mContext, "Please enter ${translationManager.REQUEST_REASON_REMARK_KEY}")
                    binding!!.etRemark.requestFocus()
                } else if (binding!!.spnCertificateType.selectedItemPosition == 0) {
                    ProjectUtils.showLong(mContext, "Please select certificate type")
                } else if (isCourseShow && binding!!.spnCourseCertificate.visibility == View.VISIBLE
                    && binding!!.spnCourseCertificate.selectedItemPosition == 0) {
                    // Reached only when updateUI marked the course case and the course spinner is
                    // visible with its placeholder still chosen.
                    ProjectUtils.showLong(mContext, "Please select course certificate")
                } else if (isCommunityShow && binding!!.spnCommunityCertificate.visibility == View.VISIBLE
                    && binding!!.spnCommunityCertificate.selectedItemPosition == 0) {
                    // Same rule for the community picker, driven by isCommunityShow.
                    ProjectUtils.showLong(mContext, "Please select community certificate")
                } else if (documentMandatoryList == null || documentMandatoryList!!.size != tempList.size) {
                    // Equal sizes mean every row has an upload: with 3 mandatory rows and 2
                    // entries in tempList the submit is blocked. A type never loaded leaves the
                    // list null and blocks too.
                    ProjectUtils.showLong(mContext, "Please upload all mandatory documents")
                } else {
                    // getJsonData is non-null here because documentMandatoryList is only assigned
                    // after it in populateMandatoryDocument.
                    submitRequestDetails(getJsonData!!)
                }
            }
            R.id.ivMinus -> {
                // The minus button never takes the counter below 1.
                if (count > 1) {
                    count -= 1
                    duplicateCopies(count)
                }
            }
            R.id.ivPlus -> {
                // No upper bound is applied to the number of copies.
                count += 1
                duplicateCopies(count)
            }
        }
    }

    /**
     * Builds the request body from the form, the stored ids, the uploaded document paths and
     * getJsonData's setting id. It posts the body and, on a positive "response", reports success,
     * sets AcademiaApp.IS_UPDATE and closes the screen. Errors while building the body show a
     * generic message and log a "RAISE_REQUEST_FAIL" event.
     */
    private fun submitRequestDetails(getJsonData: JSONObject) {
        val networkCalls = NetworkCalls(mContext)
        val params = JSONObject()
        try {
            // A null id with version 0 presents the request as a new record.
            params.put("id", JSONObject.NULL)
            params.put("version", 0)
            val jsonObjectEnteredBy = JSONObject()
            // Both enteredBy and requester carry the stored user id; only requesterType depends on
            // the parent flag.
            jsonObjectEnteredBy.put("id", sharedPrefrenceManager.userIDFromKey)
            params.put("enteredBy", jsonObjectEnteredBy)
            if (sharedPrefrenceManager.isParentStatusFromKey) {
                params.put("requesterType", "PARENTS")
            } else {
                params.put("requesterType", "STUDENT")
            }
            val requesterObject = JSONObject()
            requesterObject.put("id", sharedPrefrenceManager.userIDFromKey)
            params.put("requester", requesterObject)
            // One timestamp string is used for requestDate and for every mandatory document's
            // submissionDate.
            val date = ProjectUtils.convertTimestampToDate2(System.currentTimeMillis())
            params.put("requestDate", date)
            val remark = binding!!.etRemark.text.toString()
            params.put("remarks", remark.trim())
            params.put("comment", "")
            params.put("isWithdrawn", false)
            // optInt yields 0 if the settings reply has no "id".
            val id = getJsonData.optInt("id")
            val jsonObjectServiceRequestSetting = JSONObject()
            jsonObjectServiceRequestSetting.put("id", id)
            params.put("serviceRequestSetting", jsonObjectServiceRequestSetting)

            // One entry per mandatory row, carrying its uploaded path and document type id; the
            // loop visits indices 0 to size - 1.
            val jsonArrayMandatory = JSONArray()
            if (documentMandatoryList != null) {
                if (documentMandatoryList!!.size > 0) {
                    val length = documentMandatoryList!!.size
                    if (length > 0) {
                        var i = 0
                        while (true) {
                            val jsonObjectMandatory = JSONObject()
                            jsonObjectMandatory.put("isElectronic", true)
                            jsonObjectMandatory.put("isInspectionRequired", false)
                            jsonObjectMandatory.put("path", documentMandatoryList!![i].path)
                            jsonObjectMandatory.put("submissionDate", date)
                            jsonObjectMandatory.put("type", "EXT_DOCUMENT")
                            val jsonObjectDocumentId = JSONObject()
                            jsonObjectDocumentId.put("id", documentMandatoryList!![i].id)
                            jsonObjectMandatory.put("documentType", jsonObjectDocumentId)
                            jsonObjectMandatory.put("validTillDate", "")
                            jsonObjectMandatory.put("documentNote", "")
                            jsonArrayMandatory.put(jsonObjectMandatory)
                            if (i + 1 >= length) break
                            ++i
                        }
                    }
                }
            }
            params.put("documents", jsonArrayMandatory)

            // Optional documents are sent with their name and path, typed "DOCUMENT"; an empty
            // list gives an empty array.
            val jsonArrayVoluntary = JSONArray()
            if (documentVoluntaryList.size > 0) {
                val length = documentVoluntaryList.size
                if (length > 0) {
                    var k = 0
                    while (true) {
                        val jsonObjectVoluntory = JSONObject()
                        jsonObjectVoluntory.put("name", documentVoluntaryList[k].value)
                        jsonObjectVoluntory.put("path", documentVoluntaryList[k].path)
                        jsonObjectVoluntory.put("type", "DOCUMENT")
                        jsonArrayVoluntary.put(jsonObjectVoluntory)

                        if (k + 1 >= length) break
                        ++k
                    }
                }
            }
            params.put("voluntaryDocuments", jsonArrayVoluntary)


            params.put("followupDetails", JSONObject.NULL)
            params.put("approvalDetails", JSONObject.NULL)

            val jsonObjectCertificateRequest = JSONObject()
            // Empty id and version strings accompany the certificate details for a new request.
            jsonObjectCertificateRequest.put("id", "")
            jsonObjectCertificateRequest.put("version", "")
            jsonObjectCertificateRequest.put("certificateStatus", "CERTIFICATE_REQUESTED")
            // The category label is uppercased, so "Courses" is sent as "COURSES".
            jsonObjectCertificateRequest.put("certificateCategory", certificateCategoryName.uppercase())
            jsonObjectCertificateRequest.put("certificateId", certificateTypeId)
            // The course id is included only when the course layout is visible; otherwise the key
            // is absent rather than 0.
            if (binding!!.llCourseCertificate.visibility == View.VISIBLE) {
                jsonObjectCertificateRequest.put("courseId", courseCertificateId)
            }
            if (binding!!.llCommunityCertificate.visibility == View.VISIBLE) {
                jsonObjectCertificateRequest.put("communityId", communityCertificateId)
            }
            jsonObjectCertificateRequest.put("isOriginal", isOriginal)
            // copies is the counter text as a string: choosing Duplicate shows "1", and two plus
            // presses from count 0 give "1" then "2", so "2" is sent.
            if (!isOriginal!!) {
                jsonObjectCertificateRequest.put("copies", binding!!.tvValue.text.toString())
            }
            jsonObjectCertificateRequest.put("assignee", JSONObject.NULL)
            // Admission id comes from shared preferences, not from NetworkCalls as in the picker
            // lookups.
            jsonObjectCertificateRequest.put("admissionId", sharedPrefrenceManager.admissionIDFromKey)
            params.put("certificateRequestDetail", jsonObjectCertificateRequest)
            params.put("executionDetail", JSONObject.NULL)
            params.put("feeDetail", JSONObject.NULL)

            networkCalls.getResponseWithPostJSONObjectMethod2(mContext, "https://portal.campus.example/rest/certificateServiceRequest", true, params) { flag, errorMsg, result ->
                if (flag) {
                    val obj = JSONObject(result.toString())
                    // Any positive "response" counts as success; 0 or a missing value shows the
                    // generic error.
                    val optInt = obj.optInt("response")
                    if (optInt > 0) {
                        ProjectUtils.showLong(mContext, getString(R.string.certificate_request_submitted_successfully))
                        // Sets the app-wide IS_UPDATE flag before finishing.
                        AcademiaApp.IS_UPDATE = true
                        finish()
                    } else {
                        ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))
                    }
                } else {
                    // Underscores in the server message become spaces, so "REQUEST_ALREADY_EXISTS"
                    // is shown as "REQUEST ALREADY EXISTS".
                    if (errorMsg.contains("_")) {
                        val strSeriveRequest = errorMsg.replace("_", " ")
                        ProjectUtils.showLong(mContext, strSeriveRequest)
                    } else {
                        ProjectUtils.showLong(mContext, errorMsg)
                    }
                }
            }

        } catch (e: java.lang.Exception) {
            // Exceptions while building the body are reported to the user and logged as an event;
            // the POST is then not sent.
            e.printStackTrace()
            ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))
            firebaseEventLog("RAISE_REQUEST_FAIL")
        }
    }


    /**
     * Writes the counter value into tvValue, the text that submit reads for copies.
     */
    private fun duplicateCopies(count: Int) {
        binding!!.tvValue.text = "$count"
    }

    /**
     * Shows a modal dialog with the requester's name, batch, program, email and mobile, each
     * replaced by "-" when empty. The labels come from translationManager.
     */
    private fun showRequesterDetailsDialog() {
        val dialog = Dialog(mContext!!)
        val inflater = layoutInflater
        // Inflated without a parent because the dialog's window becomes its container.
        val dialogView = inflater.inflate(R.layout.leave_requester_details_dialog, null)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(dialogView)
        // Back presses and outside touches do not close it; only ivClose dismisses it.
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

        // When the profile has not loaded, the value views keep whatever the layout defines.
        if (requesterDetailsDto != null) {
            val RequeserName = ProjectUtils.getCorrectedString(requesterDetailsDto!!.requeserName)
            val Batch = ProjectUtils.getCorrectedString(requesterDetailsDto!!.batch)
            val Program = ProjectUtils.getCorrectedString(requesterDetailsDto!!.program)
            val EmailId = ProjectUtils.getCorrectedString(requesterDetailsDto!!.emailId)
            val MobileNumber = ProjectUtils.getCorrectedString(requesterDetailsDto!!.mobileNumber)

            // The name shown here includes the appended admission code, unlike the name on the
            // main screen.
            if (!RequeserName.equals("", ignoreCase = true)) {
                tvRequesterName.text = RequeserName
            } else {
                tvRequesterName.text = "-"
            }

            if (!Batch.equals("", ignoreCase = true)) {
                tvBatch.text = Batch
            } else {
                tvBatch.text = "-"
            }

            if (!Program.equals("", ignoreCase = true)) {
                tvProgram.text = Program
            } else {
                tvProgram.text = "-"
            }

            if (!EmailId.equals("", ignoreCase = true)) {
                tvEmailId.text = EmailId
            } else {
                tvEmailId.text = "-"
            }

            if (!MobileNumber.equals("", ignoreCase = true)) {
                tvMobileNumber.text = MobileNumber
            } else {
                tvMobileNumber.text = "-"
            }

        }

        ivClose.setOnClickListener { v: View? -> dialog.dismiss() }
        // Width and height are copied from the window's attributes and then set to full width and
        // content height.
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(dialog.window!!.attributes)
        layoutParams.width =
            WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height =
            WindowManager.LayoutParams.WRAP_CONTENT
        dialog.show()
        // Applied after show, so the size overrides the window's defaults.
        dialog.window!!.attributes = layoutParams
    }


    /**
     * Hides the refresh item for this screen and returns true so the menu is displayed.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menu.findItem(R.id.refresh).setVisible(false)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when (id) {
            // Home goes through onBackPressed, so it asks for confirmation like the back button.
            android.R.id.home -> onBackPressed()
            R.id.dashboardMenu -> {
                val intent = Intent(this, DashboardActivity::class.java)
                // CLEAR_TASK with NEW_TASK starts the dashboard as the root of a fresh task,
                // dropping this screen and everything below it.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Registered as a property initializer, so registration happens during construction, before
     * the activity starts, as the Activity Result API requires.
     */
    private val myMandatoryLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result != null) if (result.resultCode == RESULT_OK) {
            val data = result.data
            // The "path" extra becomes the row's upload path; data!! assumes the dialog always
            // returns an intent on success.
            val value = data!!.getStringExtra("path")
            // list was taken from documentMandatoryList at the saved position, so these writes and
            // the assignment below update that same row.
            list!!.isShowDocName = true
            list!!.path = value
            documentMandatoryList!![position] = list!!
            // Each uploaded row adds one entry; the submit check compares this count with the
            // number of mandatory rows.
            if (!tempList.contains(list!!)) {
                tempList.add(list!!)
            }
            // The adapter is rebuilt with the updated list instead of being refreshed in place.
            mandatoryDocumentsAddAdapter = MandatoryDocumentsAddAdapter(mContext, documentMandatoryList, this)
            binding!!.lvMandatory.adapter = mandatoryDocumentsAddAdapter
            mandatoryDocumentsAddAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Adds each successful optional upload to documentVoluntaryList, refreshes the add button and
     * rebuilds the list adapter.
     */
    private val myVoluntaryLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result != null) if (result.resultCode == RESULT_OK) {
            val data = result.data
            val path = data!!.getStringExtra("path")
            // Both extras may be null if the dialog omits them; they are stored as received.
            val docName = data.getStringExtra("docName")

            // Adding before updateIcon means the fifth added document disables the add button at
            // once.
            documentVoluntaryList.add(VoluntaryDocument_Dto(docName, path))

            // Update icon based on list size
            updateIcon(documentVoluntaryList)

            // Update the adapter with the new list
            crVoluntaryDocumentsAdapter = CRVoluntaryDocumentsAdapter(mContext, documentVoluntaryList, this)
            binding!!.lvVoluntary.adapter = crVoluntaryDocumentsAdapter
            crVoluntaryDocumentsAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Below 5 entries the add button is active; at 5 or more it is shown inactive and disabled.
     * For example, 4 entries keep it enabled and the fifth disables it.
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
     * Back never closes directly; it always goes through the confirmation in showPopup.
     */
    override fun onBackPressed() {
        showPopup()
    }

    /**
     * On confirm it dismisses the dialog, applies the slide animation and finishes; the other
     * button only dismisses.
     */
    private fun showPopup() {
        ProjectUtils.showDialog(
            mContext,
            "",
            getString(R.string.confirmation_message),
            { dialog: DialogInterface, which: Int ->
                dialog.dismiss()
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
                finish()
            },
            { dialog, which -> dialog.dismiss() },
            false
        )
    }

    /**
     * Clears the upload from the row at pos and drops it from tempList, so the submit check blocks
     * again until the row is re-uploaded.
     */
    override fun onClickRemove(pos: Int, dto: MandatoryDocument_Dto?) {
        dto!!.isShowDocName = false
        dto.path = ""
        documentMandatoryList!![pos] = dto
        // Removal matches by MandatoryDocument_Dto equality; the same row object was added to
        // tempList in myMandatoryLauncher.
        tempList.remove(dto)
        // The adapter is rebuilt so the row's document name is hidden once isShowDocName is false.
        mandatoryDocumentsAddAdapter = MandatoryDocumentsAddAdapter(mContext, documentMandatoryList, this)
        binding!!.lvMandatory.adapter = mandatoryDocumentsAddAdapter
        mandatoryDocumentsAddAdapter!!.notifyDataSetChanged()
    }


}
