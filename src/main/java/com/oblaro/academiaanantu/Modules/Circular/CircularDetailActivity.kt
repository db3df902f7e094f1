/*
 * Shows one circular passed in through the launching Intent: its subject, formatted date and time,
 * HTML body, and a list of attachments that can be downloaded. onCreate inflates the binding,
 * Initialize sets up the toolbar and WebView, and populateDetails then fills the views, so the
 * binding and WebView settings exist before any data arrives. Tapping an attachment stores its id
 * and name in fields, then starts the download at once or after a storage permission check.
 * onRequestPermissionsResult reads those same fields when the permission answer comes back.
 */
package com.oblaro.academiaanantu.Modules.Circular

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebSettings
import android.widget.AdapterView.OnItemClickListener
import com.oblaro.academiaanantu.FastNetworking.DownloadFileFromURLTask
import com.oblaro.academiaanantu.FastNetworking.DownloadListener
import com.oblaro.academiaanantu.Helpers.Objects.ScopedStorageHelper
import com.oblaro.academiaanantu.Modules.Circular.Adapters.CircularDocumentAdapter
import com.oblaro.academiaanantu.Modules.Circular.Models.CircularDto
import com.oblaro.academiaanantu.Modules.Circular.Models.MessageContentDto1
import com.oblaro.academiaanantu.Modules.Dashboard.DashboardActivity
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.ConnectionDetector
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.CircularDetailBinding
import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter
import java.io.File
import java.util.Locale

class CircularDetailActivity : BaseActivity() {

    var binding: CircularDetailBinding? = null
    private var documentList: ArrayList<MessageContentDto1>? = null
    private var mContext: Context? = null
    /**
     * Set by the attachment click listener and read by callDownloadAPIWithPermission, including
     * from the permission callback, so they carry the tapped attachment across the permission
     * round-trip. A later tap overwrites them.
     */
    private var idForDocument = ""
    private  var fileName = ""

    private val TAG = "CircularDetailActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CircularDetailBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        ProjectUtils.showLog(TAG, "onCreate Start")
        mContext = this
        Initialize()
        populateDetails()
    }

    private fun Initialize() {
        // Locale.ROOT keeps the uppercase title independent of the device locale, so a Turkish
        // locale does not turn i into dotted İ.
        binding!!.includeTB.groupToolbar.title =
            translationManager.CIRCULAR_DETAILS_KEY.uppercase(Locale.ROOT)
        setSupportActionBar(binding!!.includeTB.groupToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        if (Flags.COLOR_FLAG)
            setScreenThemeColor(R.color.colorCircular, binding!!.includeTB.groupToolbar)
        val settings = binding!!.circularWebDetail.settings
        // JavaScript and file and content access stay off, while DOM storage is on and caching is
        // off; only table-based bodies reach this WebView.
        settings.javaScriptEnabled = false
        settings.loadWithOverviewMode = true
        settings.setSupportMultipleWindows(true)
        settings.javaScriptCanOpenWindowsAutomatically = false
        settings.allowFileAccess = false
        settings.allowContentAccess = false
        settings.databaseEnabled = true
        settings.domStorageEnabled = true
        settings.loadsImagesAutomatically = true
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        binding!!.circularWebDetail.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        firebaseEventLog("CIRCULAR_VIEW")
    }

    //To show the passed circular details.
    private fun populateDetails() {
        binding!!.descriptionTV.text = translationManager.CIRCULAR_DETAILS_KEY
        // Precondition: the launching Intent must carry a CircularDto under the key "object". A
        // missing extra makes this non-null cast throw.
        val circularDto = intent.getSerializableExtra("object") as CircularDto
        setViewData(circularDto)
    }

    //To set the passed data to views.
    private fun setViewData(circularDto: CircularDto) {

        binding!!.titleTV.text = ProjectUtils.getCorrectedString(circularDto.subject)
        val date_long = circularDto.date_long
        val date: String = ProjectUtils.getAcademiaFormatLongDate(date_long, this)
        val time: String = ProjectUtils.getAcademiaFormatLongTime(date_long, this)
        // Date and time are formatted separately from the same long value and then joined with one
        // space.
        binding!!.circularDate.text = "$date $time"
        val descriptionString = ProjectUtils.getCorrectedString(circularDto.msgContent)
        // An empty body falls through to the "-" placeholder in the HtmlTextView.
        if (!descriptionString.equals("", ignoreCase = true)) {
            // Only bodies containing a closing table tag go to the WebView, with an empty base
            // URL. Every other body renders in the HtmlTextView, and HtmlHttpImageGetter fetches
            // any images it references.
            if (descriptionString.contains("</table>")) {
                binding!!.circularDetail.visibility = View.GONE
                binding!!.circularWebDetail.visibility = View.VISIBLE
                binding!!.circularWebDetail.loadDataWithBaseURL(
                    "", descriptionString, "text/html",
                    "UTF-8", ""
                )
            } else {
                binding!!.circularDetail.visibility = View.VISIBLE
                binding!!.circularWebDetail.visibility = View.GONE
                binding!!.circularDetail.setHtml(
                    descriptionString,
                    HtmlHttpImageGetter(binding!!.circularDetail)
                )
                binding!!.circularDetail.setEnabled(false)
            }
        } else {
            binding!!.circularDetail.visibility = View.VISIBLE
            binding!!.circularWebDetail.visibility = View.GONE
            binding!!.circularDetail.setHtml("-", HtmlHttpImageGetter(binding!!.circularDetail))
        }

        //Bind the list for documents
        documentList = circularDto.msgDocuments
        // The attachment section is hidden when the circular has no documents.
        if (documentList!!.size == 0) {
            binding!!.docll.visibility = View.GONE
        } else {
            binding!!.docll.visibility = View.VISIBLE
        }
        if (documentList != null && documentList!!.size > 0) {
            // The label follows the count: 1 document shows ATTACHMENT_KEY, while 3 documents show
            // ATTACHMENTS_KEY.
            if (documentList!!.size == 1) {
                binding!!.attachmentTV.text = translationManager.ATTACHMENT_KEY
            } else {
                binding!!.attachmentTV.text = translationManager.ATTACHMENTS_KEY
            }
            binding!!.attachmentsListView.adapter =
                CircularDocumentAdapter(mContext, documentList!!)
            binding!!.attachmentsListView.onItemClickListener =
                OnItemClickListener { _, _, position, _ ->
                    val dto: MessageContentDto1 = documentList!![position]
                    // The numeric id becomes the last path segment of the download URL built in
                    // callDownloadAPIWithPermission.
                    idForDocument = dto.id.toString() + ""
                    fileName = dto.name
                    // When hasAndroid10 holds, the download starts with no permission check.
                    // Otherwise it starts here only if the permission check passes. Request code
                    // 100 matches the case handled in onRequestPermissionsResult, where the
                    // download resumes after the user answers.
                    if (ProjectUtils.hasAndroid10()) {
                        callDownloadAPIWithPermission()
                    } else if (ProjectUtils.hasPermissionInManifest(
                            this,
                            100,
                            ScopedStorageHelper.permission3
                        )
                    ) {
                        callDownloadAPIWithPermission()
                    }
                }
        } else {
            binding!!.docll.visibility = View.GONE
        }
    }

    /**
     * Needs idForDocument and fileName set first. Without a connection it only shows a message.
     * Otherwise it shows a progress dialog and saves the file into "Circulars" under fileName.
     */
    private fun callDownloadAPIWithPermission() {
        //If Internet Connection is available then download the file
        if (ConnectionDetector.isConnectingToInternet(mContext)) {
            firebaseEventLog("CIRCULAR_ATTACHMENT")
            val downloadLink =
                "https://academia.campus.example/rest/systemInternalMessagesResource/downloadAttachment/$idForDocument"
            showProgressDialog(mContext)
            val task = DownloadFileFromURLTask(mContext!!,downloadLink,"Circulars",fileName,object : DownloadListener{
                // Both callbacks hide the progress dialog; without that the dialog would stay up
                // after the task ends. On success, the saved path is shown and the file is opened.
                override fun onSuccess(path:String) {
                    hideProgressDialog()
                    ProjectUtils.showLong(mContext, "File is downloaded successfully at $path")
                    openFile(File(path), mContext!!)

                }

                override fun onFailure(error: String) {
                    hideProgressDialog()
                    ProjectUtils.showLong(mContext, error)
                    // A failed download is logged as a separate analytics event from the
                    // CIRCULAR_ATTACHMENT event logged when the download starts.
                    firebaseEventLog("NOT_FOUND_CIRCULAR_ATTACHMENT")
                }
            })
            task.execute()
        } else {
            ProjectUtils.showLong(mContext, "Please Check Your Internet Connection!")
        }

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            100 -> {
                var isAllPermissionGranted = true
                // Only the first grant result is checked. An empty array counts as a refusal,
                // since a cancelled request can return one.
                if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    isAllPermissionGranted = false
                    // On refusal, the dialog's positive button checks the permission again with
                    // the same request code, and downloads right away if the check passes. The
                    // negative button only dismisses the dialog.
                    ProjectUtils.showDialog(
                        mContext,
                        getString(R.string.app_name),
                        getString(R.string.allow_all_permissions),
                        { dialog: DialogInterface, _: Int ->
                            dialog.dismiss()
                            if (ProjectUtils.hasPermissionInManifest(
                                    this,
                                    100,
                                    ScopedStorageHelper.permission3
                                )
                            ) {
                                callDownloadAPIWithPermission()
                            }
                        }, { dialog: DialogInterface, _: Int -> dialog.dismiss() },
                        false
                    )
                }

                // When the permission was granted, the download starts with the attachment stored
                // by the last tap.
                if (isAllPermissionGranted) {
                    callDownloadAPIWithPermission()
                }
            }
        }
    }

    //To create the options menu.
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // Relies on the menu built by super containing R.id.refresh. findItem would return null
        // otherwise, and setting isVisible would throw.
        menu.findItem(R.id.refresh).isVisible = false
        return true
    }

    //To handle the selected menu option.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }

            R.id.dashboardMenu -> {
                val intent = Intent(this, DashboardActivity::class.java)
                // NEW_TASK together with CLEAR_TASK clears the whole back stack, so the dashboard
                // becomes the only activity, and this one finishes.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The slide transition runs after super.onBackPressed and before finish. The Up button in
        // onOptionsItemSelected also comes through here, so it gets the same animation.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        finish()
    }


}
