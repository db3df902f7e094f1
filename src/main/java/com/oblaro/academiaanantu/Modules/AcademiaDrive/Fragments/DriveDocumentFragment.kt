/*
 * Lists a drive gallery's non-image documents in a three-column grid and downloads and opens one
 * when it is tapped. On view creation the list comes from the hosting DriveTabActivity; a
 * swipe-to-refresh requests the gallery from the server again, keeps only entries with a
 * non-empty, non-image file type, and rebuilds the adapter. A tap copies the item's id, name and
 * path into fields, and callDownloadApi then reads fileURL and documentName from those fields, so
 * downloadDocument must run first. When ProjectUtils.hasAndroid10() is false, the download also
 * depends on hasPermissionInManifest2 or on onRequestPermissionsResult for request code 100.
 */
package com.oblaro.academiaanantu.Modules.AcademiaDrive.Fragments

import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.oblaro.academiaanantu.FastNetworking.DownloadFileFromURLTask
import com.oblaro.academiaanantu.FastNetworking.DownloadListener
import com.oblaro.academiaanantu.FastNetworking.NetworkCalls
import com.oblaro.academiaanantu.Helpers.Objects.ScopedStorageHelper
import com.oblaro.academiaanantu.Helpers.RecyclerItemClickListener
import com.oblaro.academiaanantu.Manager.SharedPrefrenceManager
import com.oblaro.academiaanantu.Manager.TranslationManager
import com.oblaro.academiaanantu.Modules.AcademiaDrive.Adapters.DriveDocumentAdapter
import com.oblaro.academiaanantu.Modules.AcademiaDrive.DriveTabActivity
import com.oblaro.academiaanantu.Modules.AcademiaDrive.Models.DriveFile_Dto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.ConnectionDetector
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.DriveFileFragmentBinding
import java.io.File
import org.json.JSONObject

/**
 * The host activity must be both a BaseActivity and a DriveTabActivity, because the casts to both
 * types are unchecked and throw otherwise.
 */
class DriveDocumentFragment : Fragment() {

    // Global Declaration ....
    private var mContext: Context? = null
    var activityContext: Context? = null
    var binding: DriveFileFragmentBinding? = null
    var driveDocumentAdapter: DriveDocumentAdapter? = null
    var gridLayoutManager: GridLayoutManager? = null
    var sharedPrefrenceManager: SharedPrefrenceManager? = null
    var baseActivity: BaseActivity? = null
    var translationManager: TranslationManager? = null
    /**
     * Each load replaces this list rather than changing it in place, and the click handler always
     * reads whichever list is current.
     */
    var documentList: ArrayList<DriveFile_Dto>? = ArrayList<DriveFile_Dto>()
    /**
     * Filled in Initialize from the shared preference key "Id" and sent as the galleryId query
     * parameter on refresh.
     */
    var galleryId = ""
    /**
     * fileURL, documentName, pathName and docId are written by downloadDocument and read later by
     * callDownloadApi, including from the permission callback, so they always describe the last
     * tapped item.
     */
    var fileURL = ""
    var documentName = ""
    var pathName = ""
    var docId = ""
    var firebaseAnalytics: FirebaseAnalytics? = null
    private  val TAG = "DriveDocumentFragment"

    // onCreateView ....
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Every later binding!! assumes this inflation has already run.
        binding = DriveFileFragmentBinding.inflate(layoutInflater)
        return binding!!.root
    }
    // onViewCreated() ....
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ProjectUtils.showLog(TAG, "onCreateView start")

        // mContext has to be set before Initialize, which uses it for the managers, analytics and
        // the layout manager.
        mContext = activity
        Initialize()
        val activity = activity as DriveTabActivity?
        documentList = ArrayList<DriveFile_Dto>()
        // Replaces the empty list above with the activity's documents, and activity!! throws if
        // the fragment is not attached.
        documentList = activity!!.getDocumentsFiles()

        // adding values to the adapter ...
        setAdapterData(documentList)
    }
    // setAdapterData ....
    private fun setAdapterData(imageList: ArrayList<DriveFile_Dto>?) {
        // A null or empty list shows the empty-state view and keeps the previous adapter.
        if (imageList != null && imageList.size > 0) {
            checkEmpty(false)
            // Checked before the adapter is replaced, so the touch listener is added only on the
            // first non-empty load; adding it again on each refresh would fire several downloads
            // per tap.
            val firstList = driveDocumentAdapter == null
            driveDocumentAdapter = DriveDocumentAdapter(mContext, imageList)
            binding!!.includeRV.recyclerView.adapter = driveDocumentAdapter
            if (firstList) binding!!.includeRV.recyclerView.addOnItemTouchListener(RecyclerItemClickListener(mContext, binding!!.includeRV.recyclerView, object : RecyclerItemClickListener.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    // The position indexes the list shown now, which a refresh replaces.
                    val list = documentList!![position]
                    downloadDocument(list)
                }

                override fun onItemLongClick(view: View, position: Int) {

                }
            }))
        } else {
            checkEmpty(true)
        }
    }
    // populateDocumentContents() ....
    private fun populateDocumentContents() {
        val networkCalls = NetworkCalls(context)
        val map = HashMap<String, String>()
        map["galleryId"] = galleryId
        map["page"] = "1"
        map["start"] = "0"
        map["limit"] = "-1"
        val url = "https://academia.example/rest/galleryImagesResource/findAllImagesByGalleryId"
        networkCalls.getResponseWithGetMethod(context, url, false, map) { status, message, response ->
            binding!!.includeRV.swipeContainer.isRefreshing = false
            if (status) {
                try {
                    val jObj = JSONObject(response.toString())
                    // If the "whatever" key is missing, the !! below throws, and the catch shows
                    // the empty state.
                    val whateverArray = jObj.optJSONArray("whatever")
                    documentList = ArrayList<DriveFile_Dto>()
                    for (i in 0 until whateverArray!!.length()) {
                        val whateverPart1Object = whateverArray.optJSONObject(i)
                        val filetype = whateverPart1Object.optString("fileType")
                        val filename = whateverPart1Object.optString("imageName")
                        val filepath = whateverPart1Object.optString("path")
                        // These locals shadow the docId and galleryId fields, so parsing leaves
                        // the fields unchanged.
                        val docId = whateverPart1Object.optInt("id")
                        val galleryId = whateverPart1Object.optInt("galleryId")
                        // Image files and hyperlinks (no file type) are left out of the documents list
                        if (filetype.isNotEmpty() && !filetype.equals("png", ignoreCase = true) && !filetype.equals("jpg", ignoreCase = true) && !filetype.equals("jpeg", ignoreCase = true) && !filetype.equals("gif", ignoreCase = true)) {
                            // For example, "pdf" is kept, "JPEG" is dropped because case is
                            // ignored, and "" is dropped.
                            documentList!!.add(DriveFile_Dto(filename, filepath, filetype, docId ,galleryId))
                        }
                    }
                    // If no entry survives the filter, setAdapterData shows the empty state.
                    setAdapterData(documentList)
                } catch (e: Exception) {
                    e.printStackTrace()
                    // After any parsing exception the RecyclerView is hidden, but its old adapter
                    // is kept.
                    checkEmpty(true)
                    ProjectUtils.showLog(TAG, "" + e.message)
                }
            } else {
                checkEmpty(true)
                ProjectUtils.showLog(TAG,message)
            }
        }
    }
    // Initialize() ....
    private fun Initialize() {
        // Throws ClassCastException if the host is not a BaseActivity.
        baseActivity = activity as BaseActivity
        translationManager = TranslationManager(mContext)
        sharedPrefrenceManager = SharedPrefrenceManager(mContext)
        firebaseAnalytics = FirebaseAnalytics.getInstance(mContext!!)

        // Initalize Grid Layout Manager ...
        gridLayoutManager = GridLayoutManager(mContext, 3)
        // Three columns per row.
        binding!!.includeRV.recyclerView.layoutManager = gridLayoutManager
        binding!!.includeRV.recyclerView.itemAnimator = DefaultItemAnimator()
        binding!!.includeRV.recyclerView.isNestedScrollingEnabled = false

        // Getting Album Id ...
        galleryId = sharedPrefrenceManager!!.getStringValue("Id")

        // Setup refresh listener which triggers new data loading
        binding!!.includeRV.swipeContainer.setColorSchemeColors(
                ContextCompat.getColor(mContext!!, R.color.colorPrimary))
        binding!!.includeRV.swipeContainer.setOnRefreshListener {

            // A refresh reloads this tab's list and also asks the activity to reload its album
            // contents for the documents key.
            populateDocumentContents()
            (activity as DriveTabActivity).populateAlbumContents(
                    mContext!!, false,
                    translationManager!!.DOCUMENTS_KEY)

        }
        // Logged once each time the view is created.
        firebaseEventLog("DRIVE_DOCUMENTS")
    }
    // checkEmpty() ....
    private fun checkEmpty(isEmpty: Boolean) {
        if (isEmpty) {
            // INVISIBLE keeps the layout space, so the swipe container keeps its size.
            binding!!.includeRV.recyclerView.visibility = View.INVISIBLE
            binding!!.includeRV.superStateView.visibility = View.VISIBLE
        } else {
            binding!!.includeRV.recyclerView.visibility = View.VISIBLE
            binding!!.includeRV.superStateView.visibility = View.INVISIBLE
        }
    }

    // downloadDocument() ....
    internal fun downloadDocument(list: DriveFile_Dto) {
            // These values are stored in fields because callDownloadApi may run later from the
            // permission callback.
            docId = list.id.toString()
            val docType = ProjectUtils.getCorrectedString(list.fileType)
            documentName = ProjectUtils.getCorrectedString(list.imageName)
            // For example, imageName "Notes" and fileType "pdf" give "Notes.pdf" after
            // getCorrectedString.
            documentName = "$documentName.$docType"
            pathName = ProjectUtils.getCorrectedString(list.path)
            // The path is appended as it is, so a path of "/docs/a.pdf" gives
            // ".../uploads/docs/a.pdf".
            fileURL = "https://academia.example/resources/images/uploads$pathName"
            if (ProjectUtils.hasAndroid10()) {
                callDownloadApi()
            }
            else
                if (ProjectUtils.hasPermissionInManifest2(this, 100, ScopedStorageHelper.permission3)) {
                    callDownloadApi()
                }
        }
    // onRequestPermissionsResult() ....
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 100) {
            var flag = false
            // An empty grantResults, as for a cancelled request, is treated as a denial.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                flag = true
            } else {
                // The first button checks the permission again and downloads only if the check
                // passes, while the second just closes the dialog.
                ProjectUtils.showDialog(mContext, getString(R.string.app_name), getString(R.string.permission_msg),
                    { dialog: DialogInterface, _: Int ->
                        dialog.dismiss()
                        if (ProjectUtils.hasPermissionInManifest2(this, 100, ScopedStorageHelper.permission3))
                        {
                            callDownloadApi()

                        }
                    }, { dialog: DialogInterface, _: Int ->
                        dialog.dismiss()
                    }, false)
            }
            // A download starts only on an immediate grant, and the denial path can start one only
            // through the dialog.
            if (flag) {
                callDownloadApi()
            }
        }
    }
    // Downloads the selected document and opens it once the download has finished
    private fun callDownloadApi() {
        // When offline, only a toast is shown, and neither the progress dialog nor an analytics
        // event follows.
        if (ConnectionDetector.isConnectingToInternet(mContext)) {
            // Shown before the task starts and hidden in both onSuccess and onFailure.
            baseActivity!!.showProgressDialog(mContext)
            // fileURL and documentName are read when the task is created, so a later tap does not
            // change a download already running.
            DownloadFileFromURLTask(mContext!!,
                fileURL,
                "AcademiaDrive",
                documentName, object : DownloadListener {
                    override fun onSuccess(filePath: String) {
                        baseActivity!!.hideProgressDialog()
                        ProjectUtils.showLong(mContext, "File is downloaded successfully at $filePath")

                        // Open the given document ...
                        baseActivity!!.openFile(File(filePath), mContext)
                    }

                    override fun onFailure(msg: String) {
                        baseActivity!!.hideProgressDialog()
                        ProjectUtils.showLong(mContext, msg)
                        firebaseEventLog("NOT_FOUND_DOCUMENT_ATTACHMENT")
                    }
                }).execute()
            // Logged as soon as the task is started, before it is known whether the download
            // succeeds.
            firebaseEventLog("DRIVE_VIEW_DOCUMENT")
        } else {
            ProjectUtils.showLong(mContext, "Please Check Your Internet Connection!")
        }
    }
    // firebaseEventLog ....
    private fun firebaseEventLog(key: String) {
        val params = Bundle()
        // Every event carries the stored user id as the integer parameter "StudentId".
        params.putInt("StudentId", sharedPrefrenceManager!!.userIDFromKey)
        firebaseAnalytics!!.logEvent(key, params)
    }
}
