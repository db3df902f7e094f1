/*
 * Turns an assignment id into its full Assignment_Dto. It runs the homework search with a progress
 * indicator and takes the first row whose id matches. A match is handed to
 * AssignmentDetailActivity, otherwise a no-records toast is shown. The screen finishes in both
 * cases.
 */
package com.oblaro.academiaanantu.Modules.Assignments.Assignment

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity

/**
 * An assignment opened by its id (extra "assignmentId", from the voice assistant's links): found
 * in the student's homework search and shown by AssignmentDetailActivity.
 */
class AssignmentDetailTempActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no extra the id is 0, which matches only a row whose ID was 0 or missing.
        val assignmentId = intent.getIntExtra("assignmentId", 0)
        AssignmentCourseActivity.searchAssignments(this, true) { assignments ->
            val assignment = assignments.firstOrNull { it.id == assignmentId }
            if (assignment != null) startActivity(Intent(this, AssignmentDetailActivity::class.java).putExtra("assignment_list", assignment))
            else Toast.makeText(this, R.string.no_records, Toast.LENGTH_SHORT).show()
            finish()
        }
    }
}
