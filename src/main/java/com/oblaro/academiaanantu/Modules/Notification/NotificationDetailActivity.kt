/*
 * Shows a single notification passed in through the launching Intent and lets the user download
 * its attachments. onCreate inflates the binding, then Initialize configures the toolbar and the
 * WebView before populateDetails reads the NotificationDto and fills the views. The WebView must
 * be set up first, because setViewData may load content into it straight away. Tapping an
 * attachment stores its id and name in idForDocument and fileName, and
 * callDownloadAPIWithPermission reads those fields to build and run the download. When a download
 * succeeds, the saved file is opened.
 */
package com.oblaro.academiaanantu.Modules.Notification

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebSettings
import android.widget.AdapterView

import com.oblaro.academiaanantu.FastNetworking.DownloadFileFromURLTask
import com.oblaro.academiaanantu.FastNetworking.DownloadListener
import com.oblaro.academiaanantu.Helpers.Objects.ScopedStorageHelper
import com.oblaro.academiaanantu.Modules.Notification.Adapters.NotificationDocumentAdapter
import com.oblaro.academiaanantu.Modules.Notification.Models.MessageContentDto1
import com.oblaro.academiaanantu.Modules.Notification.Models.NotificationDto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.ConnectionDetector
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.NotificationDetailBinding

import java.io.File

import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter

class NotificationDetailActivity : BaseActivity() {

    var binding: NotificationDetailBinding? = null
    /**
     * Attachments of the displayed notification. The click listener indexes into this list by row
     * position, so it must stay the same list that was given to the adapter.
     */
    private var documentList: ArrayList<MessageContentDto1>? = null
    private var mContext: Context? = null
    /**
     * Id of the last tapped attachment. It is shared with callDownloadAPIWithPermission, including
     * the retry after a permission answer, which has no other way to know which file was chosen.
     */
    private var idForDocument = ""
    private var fileName = ""
    private val TAG = "NotificationDetailActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = NotificationDetailBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        ProjectUtils.showLog(TAG, "onCreate")
        mContext = this
        // Initialize runs before populateDetails so the WebView settings are in place before any
        // HTML is loaded.
        Initialize()
        populateDetails()
    }

    /**
     * Helps to initialize the components
     */
    private fun Initialize() {
        binding!!.includeTB.groupToolbar.title = getString(R.string.notification_details).uppercase()
        setSupportActionBar(binding!!.includeTB.groupToolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // The toolbar colour is applied only when Flags.COLOR_FLAG is set; otherwise the toolbar
        // keeps its layout colours.
        if (Flags.COLOR_FLAG)
            setScreenThemeColor(R.color.colorPrimary, binding!!.includeTB.groupToolbar)
        val settings = binding!!.circularWebDetail.settings
        // JavaScript, file access and content access are all off, so the loaded message HTML
        // renders as static markup only.
        settings.javaScriptEnabled = false
        settings.loadWithOverviewMode = true
        settings.setSupportMultipleWindows(true)
        settings.javaScriptCanOpenWindowsAutomatically = false
        settings.allowFileAccess = false
        settings.allowContentAccess = false
        settings.databaseEnabled = true
        settings.domStorageEnabled = true
        settings.loadsImagesAutomatically = true
        // With LOAD_NO_CACHE, resources referenced by the message HTML are not served from the
        // WebView cache.
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        binding!!.circularWebDetail.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        firebaseEventLog("NOTIFICATION_VIEW")
    }

    private fun populateDetails() {
        binding!!.tvDescription.text = getString(R.string.notification_details)
        // The launching Intent must carry a NotificationDto under "object". Otherwise the cast
        // fails and the screen cannot open.
        setViewData(intent.getSerializableExtra("object") as NotificationDto)
    }

    private fun setViewData(s: NotificationDto) {
        binding!!.titleTV.text = ProjectUtils.getCorrectedString(s.subject)
        binding!!.circularDate.text = ProjectUtils.getAcademiaFormatLongDate(s.date_long, this) +
            " " + ProjectUtils.getAcademiaFormatLongTime(s.date_long, this)
        // Content that is empty after ProjectUtils.getCorrectedString shows "-" in the text view
        // and keeps the WebView hidden.
        if (ProjectUtils.getCorrectedString(s.msgContent).equals("", ignoreCase = true)) {
            binding!!.circularDetail.visibility = View.VISIBLE
            binding!!.circularWebDetail.visibility = View.GONE
            binding!!.circularDetail.setHtml("-", HtmlHttpImageGetter(binding!!.circularDetail))
        } else {
            // Tables are rendered in the WebView, everything else as HTML text
            if (ProjectUtils.getCorrectedString(s.msgContent).contains("</table>")) {
                binding!!.circularDetail.visibility = View.GONE
                binding!!.circularWebDetail.visibility = View.VISIBLE
                // The HTML is passed inline with empty base and history URLs. Only the corrected
                // message string is rendered.
                binding!!.circularWebDetail.loadDataWithBaseURL(
                    "",
                    ProjectUtils.getCorrectedString(s.msgContent),
                    "text/html",
                    "UTF-8",
                    ""
                )
            } else {
                binding!!.circularDetail.visibility = View.VISIBLE
                binding!!.circularWebDetail.visibility = View.GONE
                binding!!.circularDetail.setHtml(
                    ProjectUtils.getCorrectedString(s.msgContent),
                    HtmlHttpImageGetter(binding!!.circularDetail)
                )
                binding!!.circularDetail.isEnabled = false
            }
        }
        documentList = s.msgDocuments
        // The attachment block is hidden when the notification has no documents and shown when it
        // has at least one.
        if (documentList!!.size == 0) {
            binding!!.docll.visibility = View.GONE
        } else {
            binding!!.docll.visibility = View.VISIBLE
        }
        if (documentList != null && documentList!!.size > 0) {
            // The label follows the count: one document uses ATTACHMENT_KEY, while two or more,
            // for example three, use ATTACHMENTS_KEY.
            if (documentList!!.size == 1) {
                binding!!.tvAttachment.text = translationManager.ATTACHMENT_KEY
            } else {
                binding!!.tvAttachment.text = translationManager.ATTACHMENTS_KEY
            }
            binding!!.attachmentsListView.setAdapter(
                NotificationDocumentAdapter(
                    mContext,
                    documentList
                )
            )
            // Each tap overwrites idForDocument and fileName before any download starts, so the
            // newest tap decides which file is fetched.
            binding!!.attachmentsListView.onItemClickListener =
                AdapterView.OnItemClickListener { parent, view, position, id ->
                    idForDocument = documentList!![position].id.toString()
                    fileName = documentList!![position].name
                    // On Android 10 and later the download starts at once. Earlier versions start
                    // it only if ProjectUtils.hasPermissionInManifest returns true for request
                    // code 100.
                    if (ProjectUtils.hasAndroid10()) {
                        callDownloadAPIWithPermission()
                    } else {
                        if (ProjectUtils.hasPermissionInManifest(
                                this@NotificationDetailActivity,
                                100,
                                ScopedStorageHelper.getPermission3()
                            )
                        ) {
                            callDownloadAPIWithPermission()
                        }
                    }
                }
        } else {
            binding!!.docll.visibility = View.GONE
        }
    }

    /**
     * Does nothing beyond a toast when there is no connection. Otherwise it logs an analytics
     * event, appends idForDocument to the download path, and shows a progress dialog that stays up
     * until a listener callback fires.
     */
    private fun callDownloadAPIWithPermission() {
        if (ConnectionDetector.isConnectingToInternet(mContext)) {
            firebaseEventLog("NOTIFICATION_ATTACHMENT")
            val CIRCULAR_ATTACH =
                "https://portal.example/rest/systemInternalMessagesResource/downloadAttachment/" + idForDocument
                showProgressDialog(mContext)
                    DownloadFileFromURLTask(
                        mContext!!,
                        CIRCULAR_ATTACH,
                        "Notification",
                        fileName,
                        object : DownloadListener {
                            // On success the dialog is hidden, the saved path is shown to the
                            // user, and the file at that path is opened.
                            override fun onSuccess(path: String) {
                                hideProgressDialog()
                                ProjectUtils.showLong(mContext, "File is downloaded successfully at $path")
                                openFile(File(path), mContext)
                            }

                            // On failure the dialog is hidden and the error text from the task is
                            // shown unchanged.
                            override fun onFailure(error: String) {
                                hideProgressDialog()
                                ProjectUtils.showLong(mContext, error)

                            }
                        }).execute()

        } else {
            ProjectUtils.showLong(mContext, "Please Check Your Internet Connection!")
        }
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request code 100, the same code passed to hasPermissionInManifest, is handled here.
        // Other results go to the superclass alone.
        when (requestCode) {
            100 -> {
                var isAllPermissionGranted = false
                // When the first result is missing or denied, a non-cancelable dialog is shown.
                // Its positive button repeats the permission check and downloads if that check
                // passes, and its negative button only closes the dialog.
                if (!(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    ProjectUtils.showDialog(mContext,
                        getString(R.string.app_name),
                        getString(R.string.allow_all_permissions),
                        { dialog, which ->
                            dialog.dismiss()
                            if (ProjectUtils.hasPermissionInManifest(
                                    this@NotificationDetailActivity,
                                    100,
                                    ScopedStorageHelper.getPermission3()
                                )
                            ) {
                                callDownloadAPIWithPermission()
                            }
                        }, { dialog, which -> dialog.dismiss() },
                        false)

                } else {
                    isAllPermissionGranted = true
                }
                // When the first permission was granted, the download of the attachment recorded
                // by the last tap starts without another check.
                if (isAllPermissionGranted) {
                    callDownloadAPIWithPermission()
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // The menu items are dereferenced straight after the super call, so they must already
        // exist in the menu or this call throws.
        menu.findItem(R.id.notificationRL).isVisible = false
        menu.findItem(R.id.refresh).isVisible = false
        menu.findItem(R.id.dashboardMenu).isVisible = false

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The toolbar up arrow goes through onBackPressed, so it uses the same slide
            // transition as the system back action.
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The slide animation must be set right after leaving the screen so it replaces the
        // default transition for this exit.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        finish()
    }
}
