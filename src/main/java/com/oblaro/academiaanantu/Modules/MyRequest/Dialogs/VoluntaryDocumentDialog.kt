/*
 * An activity shown as a dialog that collects a document name and one file, prepares the file,
 * uploads it, and hands the server path back to the caller. Browse leads through a permission
 * check to the system picker, and `myLauncher` resolves the picked file, checks its size, then
 * compresses it or zips it. Only after that does it reveal the attachment row. OK checks the name
 * and that row, then `uploadTemp` sends the prepared file and returns `path` and `docName` through
 * `setResult`. `fileUpload`, `uri`, `path` and the attachment row's visibility are the state
 * shared across these steps.
 */
package com.oblaro.academiaanantu.Modules.MyRequest.Dialogs

import android.app.ActionBar
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.Window
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.oblaro.academiaanantu.FastNetworking.NetworkCalls
import com.oblaro.academiaanantu.Helpers.FileCompressHelper
import com.oblaro.academiaanantu.Helpers.Objects.ScopedStorageHelper
import com.oblaro.academiaanantu.Manager.SharedPrefrenceManager
import com.oblaro.academiaanantu.Manager.TranslationManager
import com.oblaro.academiaanantu.Manager.ZipManager
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.LeaveRequestVoluntoryDocDialogBinding
import java.io.File
import java.io.IOException
import java.util.HashMap
import java.util.Locale
import org.apache.commons.io.FilenameUtils
import org.json.JSONObject

/**
 * Runs as a full activity rather than a Dialog, so callers start it for a result and read the
 * "path" and "docName" extras on RESULT_OK.
 */
class VoluntaryDocumentDialog : AppCompatActivity(), View.OnClickListener {

    /**
     * Assigned in onCreate before IntializeView runs, and every later access uses !!, so views
     * must not be touched before onCreate.
     */
    var binding: LeaveRequestVoluntoryDocDialogBinding? = null
    /**
     * Created with a plain constructor rather than launched, and used here only for its
     * compressMediaFile helper.
     */
    var baseActivity: BaseActivity? = null
    private var mContext: Context? = null
    /**
     * Starts as the picked file and is then replaced by its compressed or zipped copy, so it
     * always points at what will be sent.
     */
    var fileUpload: File? = null
    var uri: Uri? = null
    /**
     * Human-readable size of the prepared file, shown in brackets next to the attachment name.
     */
    private var fileSize: String? = null
    var docFileName: String = ""
    /**
     * Receives the server-side path from the upload response; ivCancel resets it to empty.
     */
    var path: String = ""
    var translationManager: TranslationManager? = null

    companion object {
        private const val TAG ="VoluntaryDocumentDialog"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ProjectUtils.showLog(TAG, "onCreate")
        // Must be called before setContentView, because window features cannot be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        mContext = this
        translationManager = TranslationManager(mContext)
        baseActivity = BaseActivity()
        // With this setting and the empty onBackPressed, the activity closes only through ivClose
        // or a successful upload.
        setFinishOnTouchOutside(false)
        binding = LeaveRequestVoluntoryDocDialogBinding.inflate(layoutInflater)
        setContentView(binding!!.getRoot())
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            this@VoluntaryDocumentDialog.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        }
        IntializeView()
    }

    /**
     * The empty body swallows the back key, so it never dismisses the dialog.
     */
    override fun onBackPressed() {

    }

    private fun IntializeView() {
        // Stretches the dialog window to full width while its height follows the content.
        this@VoluntaryDocumentDialog.window.setLayout(
            ActionBar.LayoutParams.MATCH_PARENT,
            ActionBar.LayoutParams.WRAP_CONTENT
        )
        binding!!.tvTitle!!.text = translationManager!!.VOLUNTARY_DOCUMENT_KEY
        binding!!.ivClose!!.setOnClickListener(this)
        binding!!.ivCancel!!.setOnClickListener(this)
        binding!!.btnBrowse!!.setOnClickListener(this)
        binding!!.btnOk!!.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Request code 100 matches the one handled in onRequestPermissionsResult; the picker
            // opens at once only when the check returns true.
            R.id.btnBrowse -> if (ProjectUtils.hasPermissionInManifest(
                    this,
                    100,
                    ScopedStorageHelper.getPermission()
                )
            ) pickFileFromStorage()
            R.id.btnOk -> {
                ProjectUtils.hideKeyboard(this)
                // The name is validated before the attachment, so a missing name is reported first
                // even when no file is chosen either.
                if (binding!!.etDocName!!.text.toString().isEmpty()) {
                    ProjectUtils.showLong(mContext, "Please enter name")
                } else {
                    // The attachment row's visibility serves as the "file ready" flag, because it
                    // becomes visible only after a file has been compressed or zipped.
                    if (binding!!.llAttachment!!.visibility != View.VISIBLE)
                        ProjectUtils.showLong(mContext, "Please choose file")
                    else {
                        uploadTemp(fileUpload!!)
                    }
                }
            }
            // Hides the row and clears `path` and `uri` but leaves `fileUpload` set; OK still
            // rejects because it checks the row's visibility.
            R.id.ivCancel -> {
                binding!!.llAttachment!!.visibility = View.GONE
                binding!!.tvAttachment!!.text = ""
                path = ""
                uri = null
            }
            R.id.ivClose -> finish()
        }
    }

    private fun pickFileFromStorage() {
        try {
            // GET_CONTENT with CATEGORY_OPENABLE asks only for content that can be opened as a
            // stream.
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            val mimeTypes = arrayOf(
                "application/msword",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document",  // For DOCX
                "application/pdf",
                "application/vnd.ms-powerpoint",
                "application/vnd.openxmlformats-officedocument.presentationml.presentation",  // For PPTX
                "application/vnd.ms-excel",
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",  // For XLSX
                "image/jpeg",
                "image/png",
                "text/plain"
            )
            // The wildcard type is combined with EXTRA_MIME_TYPES, so pickers that honour the
            // extra offer only the listed document, image and text types.
            intent.setType("*/*")
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
            myLauncher.launch(
                intent
            )
        } catch (e: Exception) {
            ProjectUtils.showLong(mContext, getString(R.string.please_give_permission))
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            val uri1: Uri = Uri.fromParts("package", packageName, null)
            intent.data = uri1
            startActivity(intent)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first grant result is inspected, and an empty array counts as a denial.
        if (requestCode == 100) {
            // On denial the dialog's positive button rechecks permission before picking; on a
            // grant the picker opens directly.
            var temp = true
            if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                temp = false
                ProjectUtils.showDialog(
                    mContext,
                    getString(R.string.app_name),
                    getString(R.string.allow_all_permissions),
                    { dialog: DialogInterface, which: Int ->
                        dialog.dismiss()
                        if (ProjectUtils.hasPermissionInManifest(
                                this,
                                100,
                                ScopedStorageHelper.getPermission()
                            )
                        ) pickFileFromStorage()
                    },
                    { dialog: DialogInterface, which: Int -> dialog.dismiss() },
                    false
                )
            }
            if (temp) pickFileFromStorage()
        }
    }

    /**
     * Registered as a property initializer so the registration happens before the activity is
     * started, which registerForActivityResult requires.
     */
    private val myLauncher = registerForActivityResult<Intent, ActivityResult>(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult? ->
        if (result != null) {
            if ((result.resultCode == RESULT_OK) && (result.data != null)) {
                uri = result.data!!.data

                if (uri != null) {
                    try {
                        // Turns the content URI into a filesystem path, and a null or empty result
                        // falls through to the "something went wrong" branch.
                        val filePath: String? =
                            ScopedStorageHelper.getFilePath(mContext!!, uri!!)
                        if (filePath != null && !filePath.equals("", ignoreCase = true)) {
                            fileUpload = File(filePath)
                            // A path that does not exist is created as an empty file, which then
                            // measures 0 KB and passes the size check.
                            if (!fileUpload!!.exists()) {
                                try {
                                    fileUpload!!.createNewFile()
                                } catch (e: IOException) {
                                    e.printStackTrace()
                                }
                            }
                            // Size in KB
                            val length = fileUpload!!.length() / 1024
                            // The limit uses integer KB, so 10,485,760 bytes becomes 10240 and is
                            // accepted, while 30,000,000 bytes becomes 29296 and is rejected.
                            if (length < 25000) {
                                val extension = FilenameUtils.getExtension(filePath)
                                val pos = ProjectUtils.getExtensionType(
                                    extension.lowercase(Locale.ROOT)
                                )
                                // Media files are compressed, other documents are zipped
                                when (pos) {
                                    1 -> {
                                        fileUpload = baseActivity!!.compressMediaFile(
                                            mContext,
                                            fileUpload
                                        )
                                        val length1 = fileUpload!!.length()
                                        fileSize =
                                            FileCompressHelper.getReadableFileSize(length1)
                                        binding!!.tvSize!!.setText("(" + fileSize + ")")
                                        binding!!.llAttachment!!.visibility = View.VISIBLE

                                        // The displayed name comes from the original path rather
                                        // than the compressed file, e.g. "/storage/x/photo.jpg"
                                        // gives "photo.jpg".
                                        docFileName =
                                            filePath.substring(filePath.lastIndexOf("/") + 1)
                                        binding!!.tvAttachment!!.setText(docFileName)
                                        binding!!.ivAttachment!!.setImageResource(
                                            ProjectUtils.showDocIcon(
                                                docFileName
                                            )
                                        )
                                    }

                                    2 -> {
                                        val baseName = FilenameUtils.getBaseName(filePath)
                                        // The archive is written into the app-specific
                                        // "Academia/Zip" directory and named after the source,
                                        // e.g. "report.docx" becomes "report.zip".
                                        val filePath1 =
                                            ScopedStorageHelper.getAppSpecificAlbumStorageDir(
                                                mContext!!, "Academia" + File.separator + "Zip"
                                            ).toString() + "/" + baseName + ".zip"
                                        val _paths = arrayOfNulls<String>(1)

                                        _paths[0] = fileUpload!!.getAbsolutePath()

                                        // ZipManager takes an array of source paths; here it holds
                                        // a single entry, the picked file.
                                        ZipManager.zip(_paths, filePath1)
                                        fileUpload = File(filePath1)
                                        val length1 = fileUpload!!.length()
                                        fileSize =
                                            FileCompressHelper.getReadableFileSize(length1)
                                        binding!!.tvSize!!.setText("($fileSize)")
                                        binding!!.llAttachment!!.visibility = View.VISIBLE
                                        // Unlike the media case, the name shown here is the
                                        // archive's name, not the original document's.
                                        docFileName =
                                            filePath1.substring(filePath1.lastIndexOf("/") + 1)
                                        binding!!.tvAttachment!!.setText(docFileName)
                                        binding!!.ivAttachment!!.setImageResource(
                                            ProjectUtils.showDocIcon(docFileName)
                                        )
                                    }
                                }
                            } else {
                                // Hiding the row makes OK refuse until a smaller file is picked.
                                binding!!.llAttachment!!.visibility = View.GONE
                                ProjectUtils.showLong(
                                    mContext,
                                    getString(R.string.can_not_upload_document)
                                )
                            }
                        } else {
                            binding!!.llAttachment!!.visibility = View.GONE
                            ProjectUtils.showLong(
                                mContext,
                                getString(R.string.something_went_wrong)
                            )
                        }
                    } catch (e: Exception) {
                        // Any exception during resolving, compressing or zipping ends here,
                        // leaving the attachment row in whatever state it had reached.
                        e.printStackTrace()
                        ProjectUtils.showLog(TAG,"" + e.message)
                        ProjectUtils.showLong(
                            mContext,
                            getString(R.string.something_went_wrong)
                        )
                    }
                } else {
                    ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))
                }
            }
        }
    }

    private fun uploadTemp(file: File) {
        val manager = SharedPrefrenceManager(mContext)
        // The stored access token goes along as an ordinary form field rather than a header.
        val accessToken = manager.getAccessTokenFromKey()

        val networkCalls = NetworkCalls(mContext)
        val stringHashMap: HashMap<String, String> = HashMap()
        stringHashMap["access_token"] = accessToken

        stringHashMap["moduleName"] = "service_request"
        // The upload is tied to the current student's id, with module and entity type both set to
        // "service_request".
        stringHashMap["entityId"] = networkCalls.studentId.toString()
        stringHashMap["entityType"] = "service_request"


        val objectHashMap: HashMap<String, Any?> = HashMap()
        // The file travels as the multipart part named "file", separate from the text fields
        // above.
        objectHashMap["file"] = file

        networkCalls.getResponseWithMultiPartMethod(
            mContext,
            "https://campus-portal.example/rest/file/uploadTemp",
            true,
            stringHashMap,
            objectHashMap
        ) { status: Boolean, msg: String?, response: String? ->
            if (status) {
                try {
                    val jsonObject = JSONObject(response.toString())
                    // optString yields an empty string when "path" is absent, and that empty value
                    // is still returned with RESULT_OK.
                    path = jsonObject.optString("path")

                    val returnIntent = Intent()
                    returnIntent.putExtra("path", path)
                    // The name is trimmed here, after the non-empty check in onClick ran on the
                    // untrimmed text.
                    returnIntent.putExtra("docName", binding!!.etDocName!!.text.toString().trim())
                    setResult(RESULT_OK, returnIntent)
                    finish()

                } catch (e: Exception) {
                    // A response that fails to parse is only logged, and the dialog stays open
                    // without a message.
                    e.printStackTrace()
                    ProjectUtils.showLog(TAG, "" + e.message)
                }
            } else {
                // On a failed request the server or network message is shown and the user can
                // press OK again.
                ProjectUtils.showLong(mContext, msg)
            }
        }
    }
}
