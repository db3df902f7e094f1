/*
 * Shows the assignments of one AssignmentClub_Dto as two-line rows through a SimpleAdapter. The
 * toolbar is titled with the course name and tinted when Flags.COLOR_FLAG is set. The rows are
 * built from club.assignments in that list's own order. This is why the click handler can map a
 * tapped position straight back into the list and send that Assignment_Dto to
 * AssignmentDetailActivity.
 */
package com.oblaro.academiaanantu.Modules.Assignments.Assignment

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.SimpleAdapter
import com.oblaro.academiaanantu.Modules.Assignments.Assignment.Models.AssignmentClub_Dto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.databinding.HubActivityBinding

/**
 * One course's homework, opened from My Courses with "assignment_list" (AssignmentClub_Dto): a
 * row per assignment with its faculty, publish date and due date; a row opens the assignment.
 */
class AssignmentCourseListActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = HubActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val club = intent.getSerializableExtra("assignment_list") as AssignmentClub_Dto
        binding.includeTB.groupToolbar.title = club.courseName
        setSupportActionBar(binding.includeTB.groupToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        if (Flags.COLOR_FLAG) setScreenThemeColor(R.color.colorAssignment, binding.includeTB.groupToolbar)
        val rows = club.assignments.map {
            // The second line holds the faculty name, then, on a new line, the publish date and
            // due date strings as received, separated by three spaces.
            mapOf("title" to it.assignmentName, "info" to it.facultyName + "\n" +
                translationManager.PUBLISH_DATE_KEY + ": " + it.publishDate + "   " +
                translationManager.DUE_ON_KEY + ": " + it.submissionLastDate)
        }
        binding.lvHub.adapter = SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
            arrayOf("title", "info"), intArrayOf(android.R.id.text1, android.R.id.text2))
        // An empty course shows the empty text instead of a blank list.
        binding.tvEmpty.visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
        binding.lvHub.setOnItemClickListener { _, _, position, _ ->
            startActivity(Intent(this, AssignmentDetailActivity::class.java).putExtra("assignment_list", club.assignments[position]))
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow only finishes this screen. Other items fall through to the base handling.
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }
}
