/*
 * Lets a student pick a document from device storage, shrink it, and submit it through a chain of
 * three server requests. The activity result launcher turns the picked Uri into a file path and
 * rejects files over the size limit. It then either runs type 1 files through compressMediaFile or
 * zips type 2 files into an app-specific folder, keeping the result in filePath and showing its
 * name and size. On submit the form is checked, uploadTemp sends the file as multipart, and its
 * returned path goes to uploadFileOnServer1 to create a document record, whose id goes to
 * uploadFileOnServer2 to link it to the student and admission. docOption and documentTypeId,
 * driven by the radio group and spinner, decide whether both JSON bodies carry a documentType
 * object, while stored module permission codes decide which radio buttons appear.
 */
package com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.Documents

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.AdapterView
import android.widget.RadioGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.oblaro.academiaanantu.FastNetworking.NetworkCalls
import com.oblaro.academiaanantu.Helpers.AcademiaApp
import com.oblaro.academiaanantu.Helpers.FileCompressHelper
import com.oblaro.academiaanantu.Helpers.Objects.ScopedStorageHelper
import com.oblaro.academiaanantu.Manager.ZipManager
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.Documents.Adapters.DocumentTypeAdapter
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.Documents.Models.DocumentType_Dto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.DocumentUploadActivityBinding
import org.apache.commons.io.FilenameUtils
import org.json.JSONObject
import java.io.File
import java.io.IOException

class DocumentUploadActivity : BaseActivity() {
    /**
     * Inflated in onCreate before any other method touches it; every later access force-unwraps
     * it.
     */
    var binding: DocumentUploadActivityBinding? = null
    /**
     * True means spinner mode, false means free-text mode; only viewEnableDisable sets it,
     * uploadFileOnServer1 sends it as isPreDefined, and both upload steps add documentType only
     * while it is true.
     */
    var docOption = true
    /**
     * Built by populateDocumentType with a placeholder (id 0, "Select") at index 0 followed by the
     * server entries, so spinner position n holds server item n-1.
     */
    var documentTypeList: ArrayList<DocumentType_Dto>? = null
    var radioGroup: RadioGroup? = null
    var documentTypedapter: DocumentTypeAdapter? = null
    /**
     * Id of the current spinner selection; it is 0 while the placeholder is selected and is sent
     * inside the documentType objects.
     */
    var documentTypeId = 0
    /**
     * Module permission codes read from shared preferences; replaced wholesale in
     * setModuleWithPermission.
     */
    var list = ArrayList<Int>()

    // File, Compress
    private var mContext: Context? = null
    /**
     * Last picked content Uri; the cancel icon sets it back to null.
     */
    private var uri: Uri? = null
    /**
     * Last path segment of the file shown in the attachment row.
     */
    private var docFileName: String = ""
    /**
     * Server-side temporary path returned by uploadTemp; cleared by the cancel icon.
     */
    private var path: String = ""
    private var fileSize: String? = null
    /**
     * File that will actually be uploaded; after a pick it points at the compressed file or the
     * zip, not the original. Submit force-unwraps it and counts on llAttachment being visible only
     * after a pick set it.
     */
    private var filePath: File? = null

    /**
     * Flags that only ever hold 0 or 1, set from the permission codes in setModuleWithPermission.
     */
    var PREDEFINED_VIEW = 0
    var OTHERS_VIEW = 0

    /**
     * Registered as a property initializer, so registration happens while the activity is
     * constructed, before it starts. The callback resolves the Uri, checks the size, converts the
     * file by type and fills the attachment row.
     */
    private val myLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result != null) {
                // Any result code other than RESULT_OK falls through silently and leaves the
                // previous attachment as it was.
                if (result.resultCode == RESULT_OK) {
                    if (result.data != null) {
                        uri = result.data!!.data
                        if (uri != null) {
                            try {
                                // A null or empty resolved path hides the attachment row and shows
                                // a generic error, which keeps submit blocked.
                                val fileName: String? =
                                    ScopedStorageHelper.getFilePath(mContext!!, uri!!)
                                if (fileName != null && !fileName.equals(
                                        "",
                                        ignoreCase = true
                                    )
                                ) {
                                    filePath = File(fileName)
                                    // If nothing exists at the resolved path an empty file is
                                    // created there; an IOException from that is only logged and
                                    // processing carries on.
                                    if (!filePath!!.exists()) {
                                        try {
                                            filePath!!.createNewFile()
                                        } catch (e: IOException) {
                                            e.printStackTrace()
                                        }
                                    }
                                    // Size in whole KB by integer division: 30,000,000 bytes gives
                                    // 29296 KB, which is over 25000 and rejected, while 10,240,000
                                    // bytes gives 10000 KB and passes. Leftover bytes are
                                    // truncated, so 25000 KB plus up to 1023 bytes still passes.
                                    val file_size =
                                        (filePath!!.length() / 1024).toString().toInt()
                                    // Size limit in KB
                                    if (file_size <= 25000L) {
                                        val extension =
                                            FilenameUtils.getExtension(fileName).lowercase()
                                        // Only categories 1 and 2 are handled; any other value
                                        // changes nothing and shows no message, so an earlier
                                        // attachment stays visible.
                                        val type = ProjectUtils.getExtensionType(extension)
                                        if (type == 1) {
                                            // filePath is replaced by the compressed result and
                                            // the displayed size is that result's length, but the
                                            // displayed name still comes from the original
                                            // fileName.
                                            filePath =
                                                compressMediaFile(mContext, filePath)
                                            fileSize =
                                                FileCompressHelper.getReadableFileSize(filePath!!.length())
                                            binding!!.tvSize.text = "($fileSize)"
                                            binding!!.llAttachment.visibility = View.VISIBLE
                                            // For example, "/sdcard/Download/report.pdf" has its
                                            // last "/" before "report.pdf", which becomes
                                            // docFileName.
                                            val index = fileName.lastIndexOf("/")
                                            docFileName = fileName.substring(index + 1)
                                            binding!!.tvAttachment.text = docFileName
                                            binding!!.ivAttachment.setImageResource(
                                                ProjectUtils.showDocIcon(
                                                    docFileName
                                                )
                                            )
                                        } else if (type == 2) {
                                            // A picked ".../notes.docx" has base name "notes", so
                                            // the archive is written to "<album dir>/notes.zip"
                                            // and the row shows "notes.zip".
                                            val baseName =
                                                FilenameUtils.getBaseName(fileName)
                                            val backupDBPath =
                                                ScopedStorageHelper.getAppSpecificAlbumStorageDir(
                                                    mContext!!,
                                                    "Academia" + File.separator + "Zip"
                                                )
                                            ZipManager.zip(
                                                arrayOf<String?>(
                                                    filePath!!.absolutePath
                                                ), "$backupDBPath/$baseName.zip"
                                            )
                                            val compressFilePath = "$backupDBPath/$baseName.zip"
                                            // From here on the zip, not the original document, is
                                            // what uploadTemp sends.
                                            filePath = File(compressFilePath)
                                            val sizeLong = filePath!!.length()
                                            fileSize = FileCompressHelper.getReadableFileSize(sizeLong)
                                            binding!!.tvSize.text = "($fileSize)"
                                            binding!!.llAttachment.visibility = View.VISIBLE
                                            val index = compressFilePath.lastIndexOf("/")
                                            docFileName = compressFilePath.substring(index + 1)
                                            binding!!.tvAttachment.text = docFileName
                                            binding!!.ivAttachment.setImageResource(
                                                ProjectUtils.showDocIcon(
                                                    docFileName
                                                )
                                            )
                                        }
                                    } else {
                                        // Over the limit: the row is hidden, which is exactly what
                                        // the submit check tests, so the oversized file cannot be
                                        // sent.
                                        binding!!.llAttachment.visibility = View.GONE
                                        ProjectUtils.showLong(
                                            mContext,
                                            getString(R.string.can_not_upload_document)
                                        )
                                    }
                                } else {
                                    binding!!.llAttachment.visibility = View.GONE
                                    ProjectUtils.showLong(
                                        mContext,
                                        getString(R.string.something_went_wrong)
                                    )
                                }
                            } catch (ex: Exception) {
                                // Any exception from resolving, compressing or zipping is logged
                                // and reported generically; the attachment row keeps whatever
                                // visibility it already had.
                                ex.printStackTrace()
                                ProjectUtils.showLog(TAG, "" + ex.message)
                                ProjectUtils.showLong(
                                    mContext,
                                    getString(R.string.something_went_wrong)
                                )
                            }
                        } else {
                            // A RESULT_OK result with no Uri gets the same generic message.
                            ProjectUtils.showLong(
                                mContext,
                                getString(R.string.something_went_wrong)
                            )
                        }
                    }
                }
            }
        }

    /**
     * The order matters: the binding must be set as content before Initialize looks up views.
     * viewEnableDisable(true) sets spinner mode as the default before setModuleWithPermission can
     * check radioOthers, and checking it fires the radio listener, which switches to text mode.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DocumentUploadActivityBinding.inflate(
            layoutInflater
        )
        setContentView(binding!!.root)
        ProjectUtils.showLog(TAG, "onCreateView Start")
        // The launcher callback and every network call use mContext, so it must be set before any
        // of them can run.
        mContext = this
        Initialize()
        viewEnableDisable(true)
        setModuleWithPermission()

        // Set Submission Date
        val academiaFormatLongDate =
            ProjectUtils.getAcademiaFormatLongDate(System.currentTimeMillis(), mContext)
        // uploadFileOnServer1 reads this text back with the pattern dd/MM/yyyy, so this display
        // format and that pattern have to match for the date conversion to work.
        binding!!.tvSubmissionDate.text = academiaFormatLongDate

        //Document Type
        populateDocumentType()
    }

    /**
     * Sets translated labels, routes the four clickable views to onClick through this activity,
     * and ties the radio buttons to the input mode.
     */
    private fun Initialize() {
        radioGroup = findViewById(R.id.radioGroup)
        binding!!.header.tvTitle.text = "ADD NEW DOCUMENT"
        binding!!.radioPredefined.text = translationManager.PREDEFINED_DOC_KEY
        binding!!.radioOthers.text = translationManager.OTHERS_KEY

        // Text
        binding!!.tvSubmissionDate1.text = translationManager.SUBMISSION_DATE_KEY
        binding!!.tvRemark1.text = translationManager.REMARK_KEY


        //Click Event
        binding!!.header.ivClose.setOnClickListener(this)
        binding!!.btnBrowse.setOnClickListener(this)
        binding!!.btnSubmit.setOnClickListener(this)
        binding!!.ivCancel.setOnClickListener(this)


        // Switch between predefined and other document type
        radioGroup!!.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.radioPredefined -> viewEnableDisable(true)

                R.id.radioOthers -> viewEnableDisable(false)
            }
        }
    }

    /**
     * b true shows the spinner and hides the text field; false does the reverse; docOption always
     * follows b.
     */
    private fun viewEnableDisable(b: Boolean) {
        if (b) {
            binding!!.spnDocumentType.visibility = View.VISIBLE
            binding!!.etDocumentType.visibility = View.GONE
            docOption = true
        } else {
            binding!!.spnDocumentType.visibility = View.GONE
            binding!!.etDocumentType.visibility = View.VISIBLE
            docOption = false
        }
    }

    /**
     * Loads document types for the spinner. A non-empty "whatever" array enables the spinner with
     * the placeholder first; an empty array, a missing key (getJSONArray throws and is caught), a
     * parse error or a failed request disables it.
     */
    private fun populateDocumentType() {
        val calls = NetworkCalls(mContext)
        val map = java.util.HashMap<String, String>()
        map["isApplicableForStudent"] = "true"
        map["page"] = "1"
        map["start"] = "0"
        map["limit"] = "-1"
        val url =
            "https://portal.school.example/rest/documentType/findAll"
        calls.getResponseWithGetMethod(
            mContext, url, true, map
        ) { status, message, payload ->
            if (status) {
                try {
                    val main = JSONObject(payload.toString())
                    val whatever = main.getJSONArray("whatever")
                    // getJSONArray never returns null, so in practice only the length test decides
                    // here.
                    if (whatever != null && whatever.length() > 0) {
                        ProjectUtils.disableSpinner2(binding!!.spnDocumentType, true)
                        documentTypeList = ArrayList()
                        // The placeholder keeps index 0, and the submit check compares the
                        // spinner's selected item text against "Select".
                        documentTypeList!!.add(DocumentType_Dto(0, "Select"))
                        for (i in 0 until whatever.length()) {
                            val obj = whatever.optJSONObject(i)
                            val id = obj.optInt("id")
                            val value = obj.optString("value")
                            val documentType = DocumentType_Dto(id, value)
                            documentTypeList!!.add(documentType)
                        }
                        documentTypedapter =
                            DocumentTypeAdapter(mContext, documentTypeList)
                        binding!!.spnDocumentType.adapter = documentTypedapter
                        binding!!.spnDocumentType.onItemSelectedListener = object :
                            AdapterView.OnItemSelectedListener {
                            override fun onItemSelected(
                                parent: AdapterView<*>?,
                                view: View?,
                                position: Int,
                                id: Long
                            ) {
                                // Reads the selected item rather than the position, so choosing
                                // the placeholder sets documentTypeId back to 0.
                                val documentType =
                                    binding!!.spnDocumentType.selectedItem as DocumentType_Dto
                                documentTypeId = documentType.id
                            }

                            override fun onNothingSelected(parent: AdapterView<*>?) {}
                        }
                    } else {
                        ProjectUtils.disableSpinner2(binding!!.spnDocumentType, false)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ProjectUtils.disableSpinner2(binding!!.spnDocumentType, false)
                }
            } else {
                ProjectUtils.showLog(TAG, message)
                ProjectUtils.disableSpinner2(binding!!.spnDocumentType, false)
            }
        }
    }

    /**
     * super.onClick runs first so the base activity gets every click before the cases here.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        when (v!!.id) {
            R.id.ivClose -> onBackPressed()
            // The picker opens only if the permission check passes; request code 100 must match
            // the code handled in onRequestPermissionsResult, which opens the picker once the
            // request is granted.
            R.id.btnBrowse -> if (ProjectUtils.hasPermissionInManifest(
                    this as Activity,
                    100,
                    ScopedStorageHelper.permission
                )
            ) {
                pickFileFromStorage()
            }

            // Hiding the row is what blocks submit. filePath is left set, but it cannot be sent
            // until a new pick shows the row again.
            R.id.ivCancel -> {
                binding!!.llAttachment.visibility = View.GONE
                binding!!.tvAttachment.text = ""
                path = ""
                uri = null
            }

            R.id.btnSubmit -> {
                // Called before validation, so even a submit that fails a check goes through the
                // double-tap guard.
                ProjectUtils.preventTwoClick(binding!!.btnSubmit)
                // Checks run in order (spinner placeholder, empty free-text type, missing
                // attachment), and the first failure returns with a message before anything is
                // uploaded.
                if (binding!!.radioPredefined.isChecked) {
                    val value: String =
                        binding!!.spnDocumentType.selectedItem.toString()
                    // The lambda trim drops every character up to the space code, matching Java's
                    // trim.
                    if (value.trim { it <= ' ' }
                            .equals("Select", ignoreCase = true)) {
                        ProjectUtils.showLong(mContext, "Please Select Document Type")
                        return
                    }
                }
                if (binding!!.radioOthers.isChecked) {
                    val documentType =
                        binding!!.etDocumentType.text.toString()
                    if (documentType.equals("", ignoreCase = true)) {
                        ProjectUtils.showLong(mContext, "Please Enter Document Type")
                        binding!!.etDocumentType.requestFocus()
                        return
                    }
                }
                if (binding!!.llAttachment.visibility != View.VISIBLE) {
                    ProjectUtils.showLong(mContext, "Please Select a Document")
                    return
                }
                uploadTemp(filePath!!)
            }
        }
    }

    /**
     * Opens the system content picker for openable files. If building or launching the intent
     * throws, the user is sent to this app's details screen in system settings with a message
     * asking for permission.
     */
    private fun pickFileFromStorage() {
        try {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            val mimeTypes = arrayOf<String>(
                "application/msword",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document",  // .doc & .docx
                "application/pdf",
                "application/vnd.ms-powerpoint",
                "application/vnd.openxmlformats-officedocument.presentationml.presentation",  // .ppt & .pptx
                "application/vnd.ms-excel",
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",  // .xls & .xlsx
                "image/jpeg",
                "image/png",
                "text/plain"
            )
            // The broad type together with EXTRA_MIME_TYPES lets the picker offer all the listed
            // types at once instead of a single one.
            intent.setType("*/*")
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
            myLauncher.launch(intent)
        } catch (e: Exception) {
            ProjectUtils.showLong(mContext, getString(R.string.please_give_permission))
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            val uri = Uri.fromParts("package", getPackageName(), null)
            intent.setData(uri)
            startActivity(intent)
        }
    }

    /**
     * First step of the chain: a multipart upload of the file. The progress dialog shown here
     * stays up through all three steps; each failure path hides it, and the final step hides it on
     * success.
     */
    private fun uploadTemp(filePath: File) {
        val calls = NetworkCalls(mContext)
        val access_token = sharedPrefrenceManager.accessTokenFromKey
        val map = java.util.HashMap<String, String>()
        map["access_token"] = access_token
        map["id"] = ""
        map["module"] = "student"
        // The entity id is the student id held by NetworkCalls, not the user id from preferences
        // used in later steps.
        map["entityId"] = calls.studentId.toString()
        map["entityType"] = "student"
        map["doctype"] = "EXT_DOCUMENT"
        val map1 = java.util.HashMap<String, Any?>()
        map1["file"] = filePath
        val url =
            "https://portal.school.example/rest/file/uploadTemp"
        showProgressDialog(mContext)
        calls.getResponseWithMultiPartMethod(
            mContext, url, false, map, map1
        ) { status, message, payload ->
            if (status) {
                try {
                    val main = JSONObject(payload.toString())
                    // optString gives an empty string if "path" is missing, and that value is
                    // still passed on to the next step.
                    val path1 = main.optString("path")
                    path = path1
                    uploadFileOnServer1(path1)
                } catch (e: Exception) {
                    e.printStackTrace()
                    hideProgressDialog()
                    ProjectUtils.showLog(TAG, "" + e.message)
                }
            } else {
                hideProgressDialog()
                showAlertDialog(mContext, getString(R.string.app_name), message)
            }
        }
    }

    /**
     * Second step: creates the document record from the form and the temporary path, then passes
     * the "response" field of the reply to uploadFileOnServer2 as the new document id.
     */
    private fun uploadFileOnServer1(path: String) {
        val calls = NetworkCalls(mContext)
        val inputPattern = "dd/MM/yyyy"
        val outputPattern = "yyyy-MM-dd"
        // Converts the shown date from day/month/year to year-month-day order for the server.
        val timeStamp =
            ProjectUtils.getDateFormatFromString(
                inputPattern,
                outputPattern,
                binding!!.tvSubmissionDate.text.toString()
            )
        val main = JSONObject()
        try {
            main.put("id", "")
            main.put("isPreDefined", docOption)
            main.put("submissionDate", timeStamp)
            val remark: String = binding!!.etRemark.text.toString()
            main.put("remark", remark.trim { it <= ' ' })
            main.put("isInspectionDone", false)
            main.put("status", "SUBMITTED")
            main.put("path", path)
            main.put("type", "EXT_DOCUMENT")
            // The name always comes from the free-text field, even in spinner mode where that
            // field is hidden.
            val documentName: String =
                binding!!.etDocumentType.text.toString()
            main.put("name", documentName.trim { it <= ' ' })
            main.put("modeOfSubmission", "ONLINE")
            main.put("isElectronic", true)
            // Only spinner mode sends a documentType, carrying documentTypeId.
            if (docOption) {
                val documentType =
                    JSONObject()
                documentType.put("id", documentTypeId)
                main.put("documentType", documentType)
            }
            // The creator's display value is first name, one space, last name, all from shared
            // preferences.
            val createdBy =
                JSONObject()
            createdBy.put("id", sharedPrefrenceManager.userIDFromKey)
            createdBy.put(
                "value",
                sharedPrefrenceManager.userFirstNameFromKey + " " + sharedPrefrenceManager.userLastNameFromKey
            )
            createdBy.put("code", sharedPrefrenceManager.userCodeFromKey)
            main.put("createdBy", createdBy)
        } catch (e: Exception) {
            // A JSON building error is logged and the dialog hidden; the request below is still
            // made with whatever fields were already put.
            e.printStackTrace()
            hideProgressDialog()
        }
        val url =
            "https://portal.school.example/rest/documents/create"
        calls.getResponseWithPostJSONObjectMethod(
            mContext, url, false, main
        ) { status, message, payload ->
            if (status) {
                ProjectUtils.showLog("Upload File OnServer1 : ", payload)
                val json = JSONObject(payload)
                val responseId = json.optString("response")
                uploadFileOnServer2(responseId)
            } else {
                hideProgressDialog()
                showAlertDialog(mContext, getString(R.string.app_name), message)
            }
        }
    }

    /**
     * Final step: links the created document id to the stored student and admission ids, again
     * adding documentType only in spinner mode.
     */
    private fun uploadFileOnServer2(result1: String) {
        val calls = NetworkCalls(mContext)
        val main = JSONObject()
        try {
            main.put("status", "SUBMITTED")
            main.put("isElectronic", true)
            val student = JSONObject()
            student.put("id", sharedPrefrenceManager.userIDFromKey)
            main.put("student", student)
            val document = JSONObject()
            document.put("id", result1)
            main.put("document", document)
            val admission = JSONObject()
            admission.put("id", sharedPrefrenceManager.admissionIDFromKey)
            main.put("admission", admission)

            if (docOption) {
                val documentType =
                    JSONObject()
                documentType.put("id", documentTypeId)
                main.put("documentType", documentType)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        //Submit
        val url = "https://portal.school.example/rest/studentDocument/create"
        calls.getResponseWithPostJSONObjectMethod(
            mContext, url, false, main
        ) { status, message, payload ->
            if (status) {
                hideProgressDialog()
                val json = JSONObject(payload)
                val responseId2 = json.optString("response")
                // A "response" of "0" shows the already-exists message and keeps the screen open;
                // any other value counts as success, sets AcademiaApp.IS_UPDATE and closes the
                // screen.
                if (!responseId2.equals("0", ignoreCase = true)) {
                    ProjectUtils.showLong(mContext, getString(R.string.document_uploaded_successfully))
                    AcademiaApp.IS_UPDATE = true
                    onBackPressed()
                } else {
                    ProjectUtils.showLong(
                        mContext,
                        getString(R.string.document_already_exists_for_this_document_type)
                    )
                }
            } else {
                hideProgressDialog()
                // Unlike the earlier steps, this failure dialog uses the translated warning title.
                showAlertDialog(mContext, translationManager.WARNING_TITLE_KEY, message)
            }
        }
    }

    /**
     * Handles only request code 100 and looks at the first grant result alone. When granted it
     * opens the picker; otherwise it shows a non-cancelable dialog whose positive button checks
     * again and opens the picker if the check passes.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 100) {
            var accept = false
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                accept = true
            } else {
                ProjectUtils.showDialog(
                    mContext, getString(R.string.app_name), getString(R.string.allow_all_permissions), { dialog, id ->
                        dialog.dismiss()
                        if (ProjectUtils.hasPermissionInManifest(
                                this as Activity,
                                100,
                                ScopedStorageHelper.permission
                            )
                        ) {
                            pickFileFromStorage()
                        }
                    }, { dialog, id -> dialog.dismiss() }, false
                )
            }
            if (accept) {
                pickFileFromStorage()
            }
        }
    }

    /**
     * Codes 9387 and 9394 set PREDEFINED_VIEW, and 9388 and 9395 set OTHERS_VIEW; duplicates and
     * other codes change nothing. For example, a list of only 9388 hides the predefined button,
     * shows and checks the others button, and so switches to text mode.
     */
    private fun setModuleWithPermission() {
        list =
            sharedPrefrenceManager.getModulePermissionList("module_permission")
        PREDEFINED_VIEW = 0
        OTHERS_VIEW = 0
        for (count in list) {
            when (count) {
                9387 -> {
                    PREDEFINED_VIEW = 1
                }

                9388 -> {
                    OTHERS_VIEW = 1
                }

                9394 -> {
                    PREDEFINED_VIEW = 1
                }

                9395 -> {
                    OTHERS_VIEW = 1
                }
            }
        }

        // When both flags are 0, only the others button is hidden; the predefined button keeps its
        // layout visibility and spinner mode stays on.
        if (PREDEFINED_VIEW != 0 && OTHERS_VIEW != 0) {
            binding!!.radioPredefined.visibility = View.VISIBLE
            binding!!.radioOthers.visibility = View.VISIBLE
        } else if (PREDEFINED_VIEW != 0) {
            binding!!.radioPredefined.visibility = View.VISIBLE
            binding!!.radioOthers.visibility = View.GONE
        } else if (OTHERS_VIEW != 0) {
            binding!!.radioPredefined.visibility = View.GONE
            binding!!.radioOthers.visibility = View.VISIBLE
            binding!!.radioOthers.isChecked = true
        } else {
            binding!!.radioOthers.visibility = View.GONE
        }
    }

    /**
     * Used by the close icon and after a successful submit; plays the slide animation, then
     * finishes the activity.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(
            R.anim.slide_in_top,
            R.anim.slide_out_top
        )
        finish()
    }

    companion object {
        /**
         * Log tag passed to ProjectUtils.showLog throughout the activity.
         */
        private const val TAG = "DocumentUploadActivity"
    }
}
