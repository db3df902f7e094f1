/*
 * Lists the albums shared with the current student and opens the one tapped. load fetches the
 * student's albums and keeps each returned JSON object in albums. It then gives showRows one name
 * and description pair per album, in the same order. open picks the album by row position, so that
 * order must stay in step with albums.
 */
package com.oblaro.academiaanantu.Modules.AcademiaDrive

import android.content.Intent
import android.os.Bundle
import com.oblaro.academiaanantu.FastNetworking.NetworkCalls
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.LearningListActivity
import com.oblaro.academiaanantu.Utils.ProjectUtils
import org.json.JSONArray
import org.json.JSONObject

/**
 * Academia Drive home: the albums shared with the student. An album is stored as the "Id"
 * preference, which its tabs read, and opens in DriveTabActivity.
 */
class DriveMainActivity : LearningListActivity() {
    /**
     * Indexed by row position in open, in the order the server returned.
     */
    private var albums = ArrayList<JSONObject>()
    private val TAG = "DriveMainActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showList(translationManager.ACADEMIA_DRIVE_KEY, R.color.colorDrive)
    }

    override fun open(position: Int) {
        // Written before starting the next screen, because DriveTabActivity reads this key when it
        // fetches the album's files.
        sharedPrefrenceManager.setStringValue("Id", albums[position].optString("id"))
        startActivity(Intent(this, DriveTabActivity::class.java).putExtra("galleryName", albums[position].optString("galleryName")))
    }

    override fun load() {
        val networkCalls = NetworkCalls(this)
        val params = hashMapOf("userId" to networkCalls.studentId.toString(), "page" to "1", "start" to "0", "limit" to "-1")
        networkCalls.getResponseWithGetMethod(this, "https://academia.example/rest/galleryResource/findsharedGalleryByUserId",
            showProgress, params) { status, message, response ->
            albums = ArrayList()
            try {
                if (status) {
                    // A reply without that array counts as an empty album list, not an error.
                    val rows = JSONObject(response.toString()).optJSONArray("whatever") ?: JSONArray()
                    for (i in 0 until rows.length()) albums.add(rows.optJSONObject(i))
                } else ProjectUtils.showLog(TAG, message)
            } catch (e: Exception) {
                ProjectUtils.showLog(TAG, "" + e.message)
            }
            // Runs after failures too, so the screen shows an empty list instead of stale rows. An
            // album with no description gets "" as its second text.
            showRows(albums.map { it.optString("galleryName") to it.optString("description") })
        }
    }
}
