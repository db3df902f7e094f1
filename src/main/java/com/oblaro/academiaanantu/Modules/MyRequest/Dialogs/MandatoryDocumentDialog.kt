/*
 * Lets the user pick one file, checks its size, previews it and uploads it on OK; the stored path
 * goes back to the caller as the activity result. The chosen file is kept in fileUpload, and OK
 * checks it together with the attachment row's visibility before uploading. Back presses and
 * outside touches are ignored, so only the close icon or a successful upload ends the screen.
 */
package com.oblaro.academiaanantu.Modules.MyRequest.Dialogs

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.oblaro.academiaanantu.FastNetworking.NetworkCalls
import com.oblaro.academiaanantu.Helpers.FileCompressHelper
import com.oblaro.academiaanantu.Helpers.Objects.ScopedStorageHelper
import com.oblaro.academiaanantu.Manager.SharedPrefrenceManager
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.LeaveRequestVoluntoryDocDialogBinding
import org.json.JSONObject
import java.io.File

/**
 * Activity shown as a dialog that uploads the file of one mandatory document (extra "title", its
 * name) to temporary storage, as VoluntaryDocumentDialog does, and returns the stored "path".
 */
class MandatoryDocumentDialog : AppCompatActivity(), View.OnClickListener {

    private lateinit var binding: LeaveRequestVoluntoryDocDialogBinding
    /**
     * The chosen file: null until a pick passes the checks, and set back to null by the cancel
     * icon.
     */
    private var fileUpload: File? = null

    /**
     * Registered as a property so that it exists before the activity starts, as the Activity
     * Result API requires.
     */
    private val picker = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val uri = result.data?.data
        // A cancelled pick, or a result with no URI, changes nothing.
        if (result.resultCode != RESULT_OK || uri == null) return@registerForActivityResult
        val path = ScopedStorageHelper.getFilePath(this, uri)
        if (path.isNullOrEmpty()) {
            ProjectUtils.showLong(this, getString(R.string.something_went_wrong))
        } else if (File(path).length() / 1024 >= 25000) {
            ProjectUtils.showLong(this, getString(R.string.can_not_upload_document))
        } else {
            fileUpload = File(path)
            binding.tvAttachment.text = fileUpload!!.name
            binding.tvSize.text = "(" + FileCompressHelper.getReadableFileSize(fileUpload!!.length()) + ")"
            binding.ivAttachment.setImageResource(ProjectUtils.showDocIcon(fileUpload!!.name))
            binding.llAttachment.visibility = View.VISIBLE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setFinishOnTouchOutside(false)
        binding = LeaveRequestVoluntoryDocDialogBinding.inflate(layoutInflater)
        setContentView(binding.root)
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        binding.tvTitle.text = intent.getStringExtra("title")
        // The document name field is hidden; the name shown is the title extra.
        binding.etDocName.visibility = View.GONE
        binding.ivClose.setOnClickListener(this)
        binding.ivCancel.setOnClickListener(this)
        binding.btnBrowse.setOnClickListener(this)
        binding.btnOk.setOnClickListener(this)
    }

    /**
     * Left empty, so the back key does not close the dialog.
     */
    override fun onBackPressed() {}

    override fun onClick(v: View) {
        when (v.id) {
            // The picker opens only if hasPermissionInManifest returns true, and it offers any
            // openable file type.
            R.id.btnBrowse -> if (ProjectUtils.hasPermissionInManifest(this, 100, ScopedStorageHelper.getPermission())) {
                picker.launch(Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*"))
            }
            // A visible attachment row and a stored file are both required before uploading.
            R.id.btnOk -> if (binding.llAttachment.visibility != View.VISIBLE || fileUpload == null) {
                ProjectUtils.showLong(this, "Please choose file")
            } else {
                uploadTemp(fileUpload!!)
            }
            R.id.ivCancel -> {
                binding.llAttachment.visibility = View.GONE
                fileUpload = null
            }
            R.id.ivClose -> finish()
        }
    }

    private fun uploadTemp(file: File) {
        val networkCalls = NetworkCalls(this)
        val fields = hashMapOf(
            "access_token" to SharedPrefrenceManager(this).getAccessTokenFromKey(),
            "moduleName" to "service_request",
            "entityId" to networkCalls.studentId.toString(),
            "entityType" to "service_request"
        )
        networkCalls.getResponseWithMultiPartMethod(this, "https://campus-portal.example/rest/file/uploadTemp", true, fields,
            hashMapOf<String, Any?>("file" to file)) { status: Boolean, msg: String?, response: String? ->
            if (status) {
                // The caller receives the server's "path" value; on failure the message is shown
                // and the dialog stays open.
                setResult(RESULT_OK, Intent().putExtra("path", JSONObject(response.toString()).optString("path")))
                finish()
            } else {
                ProjectUtils.showLong(this, msg)
            }
        }
    }
}
