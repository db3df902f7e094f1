package com.oblaro.academiaanantu.Modules.Assignments.SessionDiary

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.SimpleAdapter
import com.oblaro.academiaanantu.Modules.Assignments.SessionDiary.Models.SessionDiaryClub_Dto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.databinding.HubActivityBinding

/**
 * One course's session diary, opened from My Courses with "session_diary_list"
 * (SessionDiaryClub_Dto): a row per session with its date, number, topic and faculty.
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
        val rows = club.sessions.sortedBy { it.dateLong }.map {
            mapOf("title" to it.date + "  #" + it.sessionNo + "  " + it.topic, "info" to it.facultyName + "  " + it.courseVariant)
        }
        binding.lvHub.adapter = SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
            arrayOf("title", "info"), intArrayOf(android.R.id.text1, android.R.id.text2))
        binding.tvEmpty.visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }
}
