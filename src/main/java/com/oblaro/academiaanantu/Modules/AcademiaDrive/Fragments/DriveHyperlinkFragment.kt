/*
 * Shows the drive entries that are hyperlinks as a three-column grid and opens the tapped link in
 * whichever app handles it. On view creation the list is taken from the hosting DriveTabActivity.
 * A pull-to-refresh reloads it from the gallery endpoint, keeping only entries with an empty file
 * type. Both paths pass the list to setAdapterData, which toggles between the grid and the
 * empty-state view. The shared hyperlinkList field is what item clicks index into, so it must
 * always match the adapter currently shown.
 */
package com.oblaro.academiaanantu.Modules.AcademiaDrive.Fragments

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager

import com.oblaro.academiaanantu.FastNetworking.NetworkCalls
import com.oblaro.academiaanantu.Helpers.RecyclerItemClickListener
import com.oblaro.academiaanantu.Manager.SharedPrefrenceManager
import com.oblaro.academiaanantu.Manager.TranslationManager
import com.oblaro.academiaanantu.Modules.AcademiaDrive.Adapters.DriveHyperlinkAdapter
import com.oblaro.academiaanantu.Modules.AcademiaDrive.DriveTabActivity
import com.oblaro.academiaanantu.Modules.AcademiaDrive.Models.DriveFile_Dto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.DriveHyperlinkFragmentBinding

import org.json.JSONObject

class DriveHyperlinkFragment : Fragment() {
    var binding: DriveHyperlinkFragmentBinding? = null
    private var mContext: Context? = null
    var hyperlinkList: ArrayList<DriveFile_Dto>? = ArrayList()
    var gridLayoutManager: GridLayoutManager? = null
    var galleryId: String = ""
    var driveHyperlinkAdapter: DriveHyperlinkAdapter? = null
    private val TAG = "DriveHyperlinkFragment"
    var baseActivity: BaseActivity? = null
    var translationManager: TranslationManager? = null
    var sharedPrefrenceManager: SharedPrefrenceManager? = null
    var activityContext: Context? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The binding is kept for the fragment's lifetime, and every later step dereferences it
        // with !!, so nothing may touch it before this runs.
        binding = DriveHyperlinkFragmentBinding.inflate(layoutInflater)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ProjectUtils.showLog(TAG, "onCreateView start")
        mContext = activity
        // Initialize must come after mContext is set, because it builds the managers and reads the
        // refresh colour through mContext!!.
        Initialize()
        val activity = activity as DriveTabActivity?
        hyperlinkList = ArrayList()
        // The cast assumes the host is a DriveTabActivity, and !! throws if the fragment is
        // detached; the empty list created just above is discarded at once.
        hyperlinkList = activity!!.hyperlinksFiles
        setAdapterData(hyperlinkList)
    }

    private fun setAdapterData(hyperlinkList: ArrayList<DriveFile_Dto>?) {
        // A null list and an empty list are both treated as nothing to show, which leaves only the
        // empty-state view visible.
        if (hyperlinkList != null && hyperlinkList.size > 0) {
            checkEmpty(false)
            // This is true only on the first non-empty call, so the touch listener is attached
            // once; later refreshes swap only the adapter, and the same listener keeps reading the
            // current field.
            val firstList = driveHyperlinkAdapter == null
            driveHyperlinkAdapter = DriveHyperlinkAdapter(mContext, hyperlinkList)
            binding!!.includeRV.recyclerView.adapter = driveHyperlinkAdapter
            if (firstList) binding!!.includeRV.recyclerView.addOnItemTouchListener(
                RecyclerItemClickListener(
                    mContext,
                    binding!!.includeRV.recyclerView,
                    object : RecyclerItemClickListener.OnItemClickListener {
                        override fun onItemClick(view: View, position: Int) {
                            // The position indexes the list shown now, which a refresh replaces.
                            val tempFile = this@DriveHyperlinkFragment.hyperlinkList!![position]

                            // The stored addHyperlink string is parsed as a URI and handed to
                            // ACTION_VIEW so the system chooses the handler; if no app accepts it,
                            // the exception is only logged.
                            val hyperlink = tempFile.addHyperlink
                            val urlIntent = Intent(Intent.ACTION_VIEW).apply {
                                data = Uri.parse(hyperlink)
                            }
                            try {
                                startActivity(urlIntent)
                            } catch (e: ActivityNotFoundException) {
                                ProjectUtils.showLog(TAG, "" + e.message)
                            }
                        }

                        override fun onItemLongClick(view: View, position: Int) {}
                    }
                )
            )
        } else {
            checkEmpty(true)
        }
    }

    /**
     * The query values travel in the map passed as request headers, and limit -1 is sent with page
     * 1 and start 0; the callback stops the refresh spinner before checking the result.
     */
    private fun populateHyperlinkContents() {
        val networkCalls = NetworkCalls(context)
        val requestHeaders = HashMap<String, String>()
        requestHeaders["galleryId"] = galleryId
        requestHeaders["page"] = "1"
        requestHeaders["start"] = "0"
        requestHeaders["limit"] = "-1"
        networkCalls.getResponseWithGetMethod(
            context,
            "https://portal.example/rest/galleryImagesResource/findAllImagesByGalleryId",
            false,
            requestHeaders
        ) { isSuccess: Boolean?, message: String?, response: String? ->
            binding!!.includeRV.swipeContainer.isRefreshing = false
            if (isSuccess!!) {
                try {
                    val response = JSONObject(response.toString())
                    // optJSONArray returns null when the key is missing, so the !! below throws
                    // and the catch block shows the empty state.
                    val imagesObjectArray = response.optJSONArray("whatever")
                    // A fresh list is built instead of clearing the old one, so the adapter still
                    // shown keeps its own data until setAdapterData replaces it.
                    hyperlinkList = ArrayList()
                    for (i in 0 until imagesObjectArray!!.length()) {
                        val tempFile = imagesObjectArray.optJSONObject(i)
                        var name = tempFile.optString("imageName")
                        val path = tempFile.optString("path")
                        val type = tempFile.optString("fileType")
                        val id = tempFile.optInt("id")
                        val gallerId = tempFile.optInt("galleryId")
                        val title = tempFile.optString("labelOfHyperlink")
                        val hyperlink = tempFile.optString("addHyperlink")
                        // Only entries without a file type are hyperlinks
                        if (type.equals("", ignoreCase = true)) hyperlinkList!!.add(
                            DriveFile_Dto(
                                name,
                                path,
                                type,
                                id,
                                gallerId,
                                title,
                                hyperlink
                            )
                        )
                    }
                    // The rebuilt list also replaces the field, so click positions from the new
                    // adapter index the same items; for example, three entries with one of
                    // fileType "pdf" yield a two-item grid.
                    setAdapterData(hyperlinkList)
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Any parse failure, including a null array or a malformed body, ends in the
                    // empty state rather than keeping the previous grid.
                    checkEmpty(true)
                    ProjectUtils.showLog(TAG, "" + e.message)
                }
            } else {
                checkEmpty(true)
                ProjectUtils.showLog(TAG, message)
            }
        }
    }

    /**
     * Sets up the grid, the managers and the pull-to-refresh handler. It runs once per view,
     * before any list is shown.
     */
    private fun Initialize() {
        baseActivity = BaseActivity()
        translationManager = TranslationManager(mContext)
        sharedPrefrenceManager = SharedPrefrenceManager(mContext)
        gridLayoutManager = GridLayoutManager(mContext, 3)
        binding!!.includeRV.recyclerView.layoutManager = gridLayoutManager
        binding!!.includeRV.recyclerView.itemAnimator = DefaultItemAnimator()
        binding!!.includeRV.recyclerView.isNestedScrollingEnabled = false
        // The gallery id is read once here from the "Id" preference, and every refresh request
        // reuses it.
        galleryId = sharedPrefrenceManager!!.getStringValue("Id")

        /*Initializing Pull to refresh layout*/binding!!.includeRV.swipeContainer.setColorSchemeColors(
            ContextCompat.getColor(
                mContext!!,
                R.color.colorPrimary
            )
        )
        // One swipe both reloads this fragment's list and asks the activity to repopulate its
        // album data under the hyperlinks label.
        binding!!.includeRV.swipeContainer.setOnRefreshListener {
            populateHyperlinkContents()
            (activity as DriveTabActivity).populateAlbumContents(
                mContext!!,
                false,
                getString(R.string.hyperlinks)
            )
        }
    }

    /**
     * INVISIBLE keeps each view's layout space, so switching between grid and empty state does not
     * resize the container.
     */
    private fun checkEmpty(is_empty: Boolean) {
        if (is_empty) {
            binding!!.includeRV.recyclerView.visibility = View.INVISIBLE
            binding!!.includeRV.superStateView.visibility = View.VISIBLE
        } else {
            binding!!.includeRV.recyclerView.visibility = View.VISIBLE
            binding!!.includeRV.superStateView.visibility = View.INVISIBLE
        }
    }
}
