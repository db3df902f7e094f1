/*
 * Shows one gallery's image files in a three-column grid and lets the user open or download them.
 * onViewCreated sets up the grid and swipe-to-refresh in Initialize, then takes the first list
 * from the host DriveTabActivity. A refresh fetches the gallery again over the network and keeps
 * only png, jpg, jpeg and gif entries. Both paths end in setAdapterData, which either fills the
 * grid or shows the empty state. A tap opens MediaViewActivity on the tapped item, while a long
 * press fills the download fields that callDownloadApi later reads.
 */
package com.oblaro.academiaanantu.Modules.AcademiaDrive.Fragments

import android.content.Context
import android.content.Intent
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
import com.oblaro.academiaanantu.Modules.AcademiaDrive.Adapters.DriveMediaAdapter
import com.oblaro.academiaanantu.Modules.AcademiaDrive.DriveTabActivity
import com.oblaro.academiaanantu.Modules.AcademiaDrive.MediaViewActivity
import com.oblaro.academiaanantu.Modules.AcademiaDrive.Models.DriveFile_Dto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.ConnectionDetector
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.DriveFileFragmentBinding
import java.io.File
import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap
import org.json.JSONObject

class DriveMediaFragment : Fragment() {

    private var mContext: Context? = null
    /**
     * Read from shared preferences under "Id" in Initialize and sent as the galleryId query
     * parameter on every refresh.
     */
    var galleryId: String = ""
    /**
     * This field and documentName are set by downloadMedia and read by callDownloadApi, so they
     * must hold the chosen file when the permission result starts the download later.
     */
    var fileURL: String = ""
    var documentName: String = ""
    var pathName: String = ""
    var docId: String = ""
    private val TAG = "DriveMediaFragment"

    var binding: DriveFileFragmentBinding? = null
    var activityContext: Context? = null
    var sharedPrefrenceManager: SharedPrefrenceManager? = null
    var firebaseAnalytics: FirebaseAnalytics? = null
    var mediaList: ArrayList<DriveFile_Dto>? = null
    var driveMediaAdapter: DriveMediaAdapter? = null
    var gridLayoutManager: GridLayoutManager? = null
    var translationManager: TranslationManager? = null
    var baseActivity: BaseActivity? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DriveFileFragmentBinding.inflate(layoutInflater)
        // The binding stays non-null from here on, and every other method reaches views through
        // binding!!.
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ProjectUtils.showLog(TAG, "onCreateView start")

        mContext = activity
        // The host must be a BaseActivity, since a different host makes this cast throw
        // ClassCastException.
        baseActivity = activity as BaseActivity
        translationManager = TranslationManager(mContext)

        // Initialize has to run first, because it sets the layout manager and creates the
        // sharedPrefrenceManager that firebaseEventLog needs.
        Initialize()
        var mediaTab = activity as DriveTabActivity?
        mediaList = ArrayList()
        // This replaces the empty list from the line above with the host's list, which may be
        // null, and setAdapterData treats null as empty.
        mediaList = mediaTab!!.getMediaFiles()
        setAdapterData(mediaList)
    }

    private fun setAdapterData(mediaItems: ArrayList<DriveFile_Dto>?) {

        if (mediaItems != null && mediaItems.size > 0) {
            checkEmpty(false)

            // firstList is true only before the first adapter exists, so the touch listener is
            // added once and later refreshes do not stack handlers that would each fire per tap.
            val firstList = driveMediaAdapter == null
            driveMediaAdapter = DriveMediaAdapter(mContext, mediaItems)
            binding!!.includeRV.recyclerView.setAdapter(driveMediaAdapter)

            // The click handlers read the mediaList field rather than mediaItems, so after a
            // refresh they index the newest list, which is the same one the adapter holds.
            if (firstList) binding!!.includeRV.recyclerView.addOnItemTouchListener(RecyclerItemClickListener(mContext, binding!!.includeRV.recyclerView, object : RecyclerItemClickListener.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {

                    var intent = Intent(mContext, MediaViewActivity::class.java)
                    // The whole list goes to the viewer along with the tapped position, and the
                    // cast works because ArrayList is Serializable.
                    intent.putExtra("list", mediaList as Serializable)
                    intent.putExtra("position", position)
                    startActivity(intent)
                    requireActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)

                }

                override fun onItemLongClick(view: View, position: Int) {

                    var dto = mediaList!!.get(position)
                    downloadMedia(dto)
                }
            }))
        } else {
            checkEmpty(true)
        }

    }

    private fun populateMediaContents() {
        var networkCall = NetworkCalls(context)
        val params = HashMap<String, String?>()
        params["galleryId"] = galleryId
        params["page"] = "1"
        params["start"] = "0"
        params["limit"] = "-1"

        networkCall.getResponseWithGetMethod(
            context,
            "https://academia.example/rest/galleryImagesResource/findAllImagesByGalleryId",
            false,
            params
        ) { status, message, response ->

            binding!!.includeRV.swipeContainer.setRefreshing(false)
            // On failure the callback shows the empty state and logs the message.
            if (status) {
                try {
                    val data_objmain = JSONObject(response.toString())
                    // optJSONArray returns null for a missing key, and the !! below then throws
                    // inside the try, so the empty state is shown.
                    val arrayList = data_objmain.optJSONArray("whatever")
                    mediaList = ArrayList()
                    for (i in 0 until arrayList!!.length()) {
                        val data_obj = arrayList.optJSONObject(i)

                        val imageName = data_obj.optString("imageName")
                        val path = data_obj.optString("path")
                        val fileType = data_obj.optString("fileType")
                        val id = data_obj.optInt("id")
                        // This local galleryId shadows the field; it is the item's own integer id
                        // and leaves the field unchanged.
                        val galleryId = data_obj.optInt("galleryId")

                        // The match ignores case, so "JPG" is kept and "pdf" is dropped; if every
                        // item is dropped, the list is empty and setAdapterData shows the empty
                        // state.
                        if (fileType.equals("png", ignoreCase = true) || fileType.equals("jpg", ignoreCase = true) || fileType.equals("jpeg", ignoreCase = true) || fileType.equals("gif", ignoreCase = true)) {
                            mediaList!!.add(DriveFile_Dto(imageName, path, fileType, id, galleryId))
                        }
                    }
                    setAdapterData(mediaList)

                } catch (e: Exception) {
                    e.printStackTrace()
                    checkEmpty(true)
                    ProjectUtils.showLog(TAG, "" + e.message)
                }
            } else {
                checkEmpty(true)
                ProjectUtils.showLog(TAG, message)
            }
        }
    }

    private fun Initialize() {
        // The grid has three columns.
        gridLayoutManager = GridLayoutManager(mContext, 3)
        binding!!.includeRV.recyclerView?.setLayoutManager(gridLayoutManager)
        binding!!.includeRV.recyclerView?.setItemAnimator(DefaultItemAnimator())
        binding!!.includeRV.recyclerView?.setNestedScrollingEnabled(false)

        sharedPrefrenceManager = SharedPrefrenceManager(mContext)
        firebaseAnalytics = FirebaseAnalytics.getInstance(mContext!!)
        galleryId = sharedPrefrenceManager!!.getStringValue("Id")

        val colorGreen = ContextCompat.getColor(mContext!!, R.color.colorPrimary)
        binding!!.includeRV.swipeContainer.setColorSchemeColors(colorGreen)
        // A refresh reloads this fragment's list and also asks the host to reload album contents
        // for the media key; the spinner stops in the network callback, whatever the status.
        binding!!.includeRV.swipeContainer.setOnRefreshListener {
            populateMediaContents()
            (activity as DriveTabActivity).populateAlbumContents(mContext!!, false, translationManager!!.MEDIA_FILES_KEY)
        }
        firebaseEventLog("DRIVE_MEDIA_FILES")
    }

    /**
     * set empty view with message if there is an empty state.
     *
     * @param isEmpty value true or false.
     */
    private fun checkEmpty(isEmpty: Boolean) {
        // INVISIBLE hides a view but keeps its layout space, so swapping the list and the state
        // view does not shift the layout.
        if (isEmpty) {
            binding!!.includeRV.recyclerView.setVisibility(View.INVISIBLE)
            binding!!.includeRV.superStateView.setVisibility(View.VISIBLE)
        } else {
            binding!!.includeRV.recyclerView.setVisibility(View.VISIBLE)
            binding!!.includeRV.superStateView.setVisibility(View.INVISIBLE)
        }

    }

    /**
     * Example: when getCorrectedString leaves its input as is, imageName "photo", fileType "jpg"
     * and path "/a/b.jpg" give documentName "photo.jpg" and a fileURL ending in "uploads/a/b.jpg",
     * so the path needs its leading slash.
     */
    private fun downloadMedia(file: DriveFile_Dto) {
        docId = file.id.toString()
        val fileType = ProjectUtils.getCorrectedString(file.fileType)
        val imageName = ProjectUtils.getCorrectedString(file.imageName)
        documentName = imageName
        documentName += ".$fileType"
        var path = ProjectUtils.getCorrectedString(file.path)
        pathName = path
        fileURL = "https://academia.example/resources/images/uploads$path"

        // When hasAndroid10 holds, the download starts with no permission check; otherwise request
        // code 100 ties the check to onRequestPermissionsResult.
        if (ProjectUtils.hasAndroid10()) {
            callDownloadApi()
        } else {
            if (ProjectUtils.hasPermissionInManifest2(this, 100, ScopedStorageHelper.permission3)) {
                callDownloadApi()
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Checking whether user granted the permission or not.
        if (requestCode == 100) {
            // Per the Android API, grantResults can be empty when the request is interrupted, and
            // that case counts as a denial.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callDownloadApi()
            } else {
                // In the dialog, the positive action runs the permission check again and downloads
                // if it passes, while the negative action only closes the dialog.
                ProjectUtils.showDialog(mContext, getString(R.string.app_name), getString(R.string.permission_msg),
                    { di, i ->
                        di.dismiss()
                        if (ProjectUtils.hasPermissionInManifest2(this, 100, ScopedStorageHelper.permission3)) {
                            callDownloadApi()
                        }
                    },
                    { di, i -> di.dismiss() },
                    false)
            }
        }
    }

    private fun callDownloadApi() {
        // Without a connection the user gets only a toast, and no progress dialog is opened.
        if (ConnectionDetector.isConnectingToInternet(mContext)) {
            baseActivity!!.showProgressDialog(mContext)
            val listener = object : DownloadListener {
                // Both outcomes hide the progress dialog opened above; on success, the returned
                // path is shown in a toast and then opened.
                override fun onSuccess(path: String) {
                    baseActivity!!.hideProgressDialog()
                    ProjectUtils.showLong(mContext, "Image downloaded successfully at $path")
                    baseActivity!!.openFile(File(path), mContext)
                }

                override fun onFailure(error: String) {
                    baseActivity!!.hideProgressDialog()
                    ProjectUtils.showLong(mContext, "Image not found on server")
                    firebaseEventLog("NOT_FOUND_DOCUMENT_ATTACHMENT")
                }
            }

            // The task gets the URL, the folder name "AcademiaDrive" and documentName, and reports
            // back only through the listener.
            var downloadTask: DownloadFileFromURLTask =
                DownloadFileFromURLTask(mContext!!, fileURL, "AcademiaDrive", documentName, listener)

            downloadTask.execute()
        } else {
            ProjectUtils.showLong(mContext, "Please Check Your Internet Connection!")
        }
    }

    private fun firebaseEventLog(key: String) {
        val bundle = Bundle()
        // The event carries the user id from preferences, so sharedPrefrenceManager must already
        // exist, which means Initialize has run.
        bundle.putInt("StudentId", sharedPrefrenceManager!!.getUserIDFromKey())
        firebaseAnalytics!!.logEvent(key, bundle)
    }


}
