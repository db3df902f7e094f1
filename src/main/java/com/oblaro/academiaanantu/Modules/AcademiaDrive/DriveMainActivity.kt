package com.oblaro.academiaanantu.Modules.AcademiaDrive

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.SimpleAdapter
import com.oblaro.academiaanantu.FastNetworking.NetworkCalls
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.LearningListBinding
import org.json.JSONArray
import org.json.JSONObject

/**
 * Academia Drive home: the albums shared with the student. An album is stored as the "Id"
 * preference, which its tabs read, and opens in DriveTabActivity.
 */
class DriveMainActivity : BaseActivity() {
    private lateinit var binding: LearningListBinding
    private var albums = ArrayList<JSONObject>()
    private val TAG = "DriveMainActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = LearningListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.includeTB.groupToolbar.title = translationManager.ACADEMIA_DRIVE_KEY.uppercase()
        setSupportActionBar(binding.includeTB.groupToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        if (Flags.COLOR_FLAG) setScreenThemeColor(R.color.colorDrive, binding.includeTB.groupToolbar)
        binding.swipeContainer.setOnRefreshListener { populateAlbums() }
        binding.lvList.setOnItemClickListener { _, _, position, _ ->
            sharedPrefrenceManager.setStringValue("Id", albums[position].optString("id"))
            startActivity(Intent(this, DriveTabActivity::class.java).putExtra("galleryName", albums[position].optString("galleryName")))
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        }
        populateAlbums()
    }

    private fun populateAlbums() {
        val networkCalls = NetworkCalls(this)
        val params = hashMapOf("userId" to networkCalls.studentId.toString(), "page" to "1", "start" to "0", "limit" to "-1")
        networkCalls.getResponseWithGetMethod(this, "https://academia.example/rest/galleryResource/findsharedGalleryByUserId",
            !binding.swipeContainer.isRefreshing, params) { status, message, response ->
            binding.swipeContainer.isRefreshing = false
            albums = ArrayList()
            try {
                if (status) {
                    val rows = JSONObject(response.toString()).optJSONArray("whatever") ?: JSONArray()
                    for (i in 0 until rows.length()) albums.add(rows.optJSONObject(i))
                } else ProjectUtils.showLog(TAG, message)
            } catch (e: Exception) {
                ProjectUtils.showLog(TAG, "" + e.message)
            }
            val rows = albums.map { mapOf("title" to it.optString("galleryName"), "info" to it.optString("description")) }
            binding.lvList.adapter = SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                arrayOf("title", "info"), intArrayOf(android.R.id.text1, android.R.id.text2))
            binding.tvEmpty.visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }
}
