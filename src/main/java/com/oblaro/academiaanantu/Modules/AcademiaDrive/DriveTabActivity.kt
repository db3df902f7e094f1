/*
 * Shows one album as three tabs. It fetches the album's files and sorts each into a document,
 * hyperlink or media list by its file type. onCreate makes the first fetch with a progress
 * indicator and opens the documents tab. Later calls refetch all three lists and select the named
 * tab. The tab adapter and its three fragments are created once, on the first response; later
 * responses only replace the lists and switch tabs.
 */
package com.oblaro.academiaanantu.Modules.AcademiaDrive

import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import com.oblaro.academiaanantu.FastNetworking.NetworkCalls
import com.oblaro.academiaanantu.Helpers.ViewPagerAdapter
import com.oblaro.academiaanantu.Modules.AcademiaDrive.Fragments.DriveDocumentFragment
import com.oblaro.academiaanantu.Modules.AcademiaDrive.Fragments.DriveHyperlinkFragment
import com.oblaro.academiaanantu.Modules.AcademiaDrive.Fragments.DriveMediaFragment
import com.oblaro.academiaanantu.Modules.AcademiaDrive.Models.DriveFile_Dto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.TabsActivityBinding
import org.json.JSONArray
import org.json.JSONObject

/**
 * One album (the "Id" preference, "galleryName" extra): its documents, hyperlinks and images, one
 * tab each. The tabs take their first lists from here.
 */
class DriveTabActivity : BaseActivity() {
    private lateinit var binding: TabsActivityBinding
    /**
     * All three lists stay null until the first response arrives. Each later response replaces
     * them with new list objects, so a reference kept from before still holds the old files.
     */
    private var documentsFiles: ArrayList<DriveFile_Dto>? = null
    /**
     * Public, so Kotlin generates getHyperlinksFiles for it, matching the explicit getters of the
     * other two lists.
     */
    var hyperlinksFiles: ArrayList<DriveFile_Dto>? = null
    private var mediaFiles: ArrayList<DriveFile_Dto>? = null
    private val TAG = "DriveTabActivity"

    fun getDocumentsFiles() = documentsFiles

    fun getMediaFiles() = mediaFiles

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = TabsActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.includeTB.groupToolbar.title = intent.getStringExtra("galleryName") ?: translationManager.ACADEMIA_DRIVE_KEY
        setSupportActionBar(binding.includeTB.groupToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        if (Flags.COLOR_FLAG) setScreenThemeColor(R.color.colorDrive, binding.includeTB.groupToolbar)
        populateAlbumContents(this, true, translationManager.DOCUMENTS_KEY)
    }

    /**
     * Loads the album's files into the three lists (no file type: a hyperlink; png, jpg, jpeg or
     * gif: an image; else a document). The first load builds the tabs; then tab [tabName] shows.
     */
    fun populateAlbumContents(context: Context, showProgress: Boolean, tabName: String) {
        // The album id is the text DriveMainActivity stored. If it is unset, this sends "" as
        // galleryId.
        val params = hashMapOf("galleryId" to sharedPrefrenceManager.getStringValue("Id"), "page" to "1", "start" to "0", "limit" to "-1")
        NetworkCalls(context).getResponseWithGetMethod(context,
            "https://academia.example/rest/galleryImagesResource/findAllImagesByGalleryId", showProgress, params) { status, message, response ->
            documentsFiles = ArrayList()
            hyperlinksFiles = ArrayList()
            mediaFiles = ArrayList()
            try {
                if (status) {
                    val files = JSONObject(response.toString()).optJSONArray("whatever") ?: JSONArray()
                    for (i in 0 until files.length()) {
                        // A non-object element makes the next line throw. The catch below then
                        // ends the loop, and the files added before it are kept.
                        val f = files.optJSONObject(i)
                        val type = f.optString("fileType")
                        val file = DriveFile_Dto(f.optString("imageName"), f.optString("path"), type, f.optInt("id"),
                            f.optInt("galleryId"), f.optString("labelOfHyperlink"), f.optString("addHyperlink"))
                        when {
                            type.isEmpty() -> hyperlinksFiles!!.add(file)
                            // The match ignores case, so "JPG" counts as media. An empty type
                            // counts as a hyperlink, and "pdf" or any other text counts as a
                            // document.
                            type.lowercase() in listOf("png", "jpg", "jpeg", "gif") -> mediaFiles!!.add(file)
                            else -> documentsFiles!!.add(file)
                        }
                    }
                } else ProjectUtils.showLog(TAG, message)
            } catch (e: Exception) {
                ProjectUtils.showLog(TAG, "" + e.message)
            }
            val titles = listOf(translationManager.DOCUMENTS_KEY, getString(R.string.hyperlinks), translationManager.MEDIA_FILES_KEY)
            // Only the first response builds the tabs, which keeps existing fragments and their
            // pages in place on later calls.
            if (binding.viewPager.adapter == null) {
                val adapter = ViewPagerAdapter(supportFragmentManager)
                adapter.addFragment(DriveDocumentFragment(), titles[0])
                adapter.addFragment(DriveHyperlinkFragment(), titles[1])
                adapter.addFragment(DriveMediaFragment(), titles[2])
                // Keeps all three fragments alive at once, so switching tabs does not recreate
                // them.
                binding.viewPager.offscreenPageLimit = adapter.count
                binding.viewPager.adapter = adapter
                binding.tabLayout.setupWithViewPager(binding.viewPager)
            }
            // A tabName that is not one of the three titles gives index -1. getTabAt then returns
            // null, and the selection stays as it is.
            binding.tabLayout.getTabAt(titles.indexOf(tabName))?.select()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up closes this screen and returns to the album list, and the item is still passed on to
        // the superclass.
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }
}
