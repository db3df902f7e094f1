/*
 * Flattens a course's diary into one list. Each session, in date order, gives a heading row
 * followed by one indented row per attached document. A parallel documents list is filled in step
 * with rows: it holds null for heading rows and the SessionDocument_Dto for document rows, so a
 * tap at any position finds its document by the same index. download fetches the file with
 * DownloadFileFromURLTask under a progress dialog, then opens it or shows the error.
 */
package com.oblaro.academiaanantu.Modules.Assignments.SessionDiary

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.SimpleAdapter
import com.oblaro.academiaanantu.FastNetworking.DownloadFileFromURLTask
import com.oblaro.academiaanantu.FastNetworking.DownloadListener
import com.oblaro.academiaanantu.Modules.Assignments.SessionDiary.Models.SessionDiaryClub_Dto
import com.oblaro.academiaanantu.Modules.Assignments.SessionDiary.Models.SessionDocument_Dto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.HubActivityBinding
import java.io.File

/**
 * One course's session diary, opened with "session_diary_list" (SessionDiaryClub_Dto): a row per
 * session with its date, number, topic and faculty, followed by a row per document of the session;
 * a document row downloads the document and opens it.
 */
class SessionDiaryCourseListActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = HubActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val club = intent.getSerializableExtra("session_diary_list") as SessionDiaryClub_Dto
        binding.includeTB.groupToolbar.title = club.courseName
        setSupportActionBar(binding.includeTB.groupToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        if (Flags.COLOR_FLAG) setScreenThemeColor(R.color.colorAssignment, binding.includeTB.groupToolbar)
        // Must stay the same length as rows. Every rows.add below is matched by exactly one
        // documents.add.
        val documents = ArrayList<SessionDocument_Dto?>()
        val rows = ArrayList<Map<String, String>>()
        // Sessions are ordered by the numeric dateLong, not the date string. For example, an entry
        // with dateLong 200 comes before one with 300, whatever their text dates say.
        for (it in club.sessions.sortedBy { it.dateLong }) {
            rows.add(mapOf("title" to it.date + "  #" + it.sessionNo + "  " + it.topic, "info" to it.facultyName + "  " + it.courseVariant))
            documents.add(null)
            for (doc in it.documents.orEmpty()) {
                // Leading spaces indent attachment rows under their session. The title is the
                // document's value, which download also uses as the file name.
                rows.add(mapOf("title" to "    " + doc.value, "info" to "    " + translationManager.ATTACHMENT_KEY))
                documents.add(doc)
            }
        }
        binding.lvHub.adapter = SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
            arrayOf("title", "info"), intArrayOf(android.R.id.text1, android.R.id.text2))
        binding.tvEmpty.visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
        // Heading rows map to null, so tapping them does nothing.
        binding.lvHub.setOnItemClickListener { _, _, position, _ -> documents[position]?.let { download(it) } }
    }

    /** Downloads document code (an attachment id) as its name into Academia/SessionDiary and opens it. */
    private fun download(doc: SessionDocument_Dto) {
        // The dialog is closed in whichever listener callback the task reports.
        showProgressDialog(this)
        // The document's code ends the download path, "SessionDiary" is the folder and value is
        // the file name.
        DownloadFileFromURLTask(this, "https://portal.example/rest/documents/downloadFile/" + doc.code, "SessionDiary", doc.value,
            object : DownloadListener {
                override fun onSuccess(path: String) {
                    hideProgressDialog()
                    // The saved path is handed to the base activity's openFile.
                    openFile(File(path), this@SessionDiaryCourseListActivity)
                }

                override fun onFailure(error: String) {
                    hideProgressDialog()
                    ProjectUtils.showLong(this@SessionDiaryCourseListActivity, error)
                }
            }).execute()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }
}
