/*
 * Lists homework grouped by course on top of LearningListActivity. onCreate asks the base for the
 * list screen. load, an override of that base, runs the shared searchAssignments and groups the
 * returned assignments by course name into AssignmentClub_Dto rows. It then hands each course's
 * title and count to showRows. courses holds those groups in row order, so open can pass the
 * tapped one, by the same index, to AssignmentCourseListActivity. searchAssignments is also called
 * on its own to look up a single assignment by id.
 */
package com.oblaro.academiaanantu.Modules.Assignments.Assignment

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import com.oblaro.academiaanantu.FastNetworking.NetworkCalls
import com.oblaro.academiaanantu.Modules.Assignments.Assignment.Models.AssignmentClub_Dto
import com.oblaro.academiaanantu.Modules.Assignments.Assignment.Models.Assignment_Dto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.LearningListActivity
import com.oblaro.academiaanantu.Utils.ProjectUtils
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Homework home: the courses that have published assignments for the stored program, batch and
 * period (the homework search My Courses runs); a course opens its assignments.
 */
class AssignmentCourseActivity : LearningListActivity() {
    /**
     * Replaced on every load. Its order is the row order given to showRows, which is what lets
     * open index into it.
     */
    private var courses = ArrayList<AssignmentClub_Dto>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showList(translationManager.HOMEWORK_ASSIGNMENT_KEY, R.color.colorAssignment)
    }

    override fun open(position: Int) {
        startActivity(Intent(this, AssignmentCourseListActivity::class.java).putExtra("assignment_list", courses[position]))
    }

    override fun load() {
        // Sorting by course name before groupBy fixes the row order, because groupBy keeps keys in
        // first-seen order, so courses come out alphabetically, ignoring case. Grouping itself
        // compares exact names, so "Maths" and "maths" sort next to each other but still form two
        // rows.
        searchAssignments(this, showProgress) { assignments ->
            courses = ArrayList(assignments.sortedWith(Assignment_Dto.sortByName).groupBy { it.courseName }
                .map { AssignmentClub_Dto(it.key, ArrayList(it.value)) })
            // Each subtitle is the count, a space and the homework label. For example, three
            // assignments give "3 " followed by the label.
            showRows(courses.map { it.courseName to it.assignments.size.toString() + " " + translationManager.HOMEWORK_ASSIGNMENT_KEY })
        }
    }

    companion object {
        private const val TAG = "AssignmentCourseActivity"

        /**
         * Builds one search criterion: a code with a one-element array of values, the shape every
         * entry of searchCriterias takes.
         */
        private fun criterion(code: String, value: Any) =
            JSONObject().put("paramCode", code).put("paramValues", JSONArray().put(value))

        /** The published assignments of the stored program, batch, period and student. */
        @SuppressLint("SimpleDateFormat")
        fun searchAssignments(activity: BaseActivity, progress: Boolean, done: (ArrayList<Assignment_Dto>) -> Unit) {
            val networkCalls = NetworkCalls(activity)
            // The criteria come from the stored ids that NetworkCalls exposes. The publish cutoff
            // is the device's current local time in yyyy-MM-dd HH:mm:ss, so the search asks only
            // for assignments published up to now.
            val search = JSONObject().put("configCode", "HOMEWORK_ASSIGNMENT_LISTING_STUDENT").put("searchCriterias", JSONArray()
                .put(criterion("PROGRAM_ID", networkCalls.programId))
                .put(criterion("BATCH_ID", networkCalls.batchId))
                .put(criterion("PERIOD_ID", networkCalls.periodId))
                .put(criterion("ACADEMY_LOCATION_ID", networkCalls.academyLocationId))
                .put(criterion("STUDENT_ID", networkCalls.studentId))
                .put(criterion("STUDENT_ID2", networkCalls.studentId))
                .put(criterion("PUBLISH_DATE_LESS_OR_EQUAL", SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date()))))
            // Sent with page 1, start 0 and limit -1. The callback ends in done whatever the
            // outcome, with an empty list when the call fails.
            networkCalls.getResponseWithPostJSONObjectMethod(
                activity, "https://erp.example/rest/cb/executeBasicSearch?page=1&limit=-1&start=0", progress, search
            ) { status, message, response ->
                val assignments = ArrayList<Assignment_Dto>()
                if (status) {
                    try {
                        // A missing "rows" array counts as empty. The opt getters give 0 or "" for
                        // missing fields, so a row with absent fields still becomes an
                        // Assignment_Dto.
                        val rows = JSONObject(response.toString()).optJSONArray("rows") ?: JSONArray()
                        for (i in 0 until rows.length()) {
                            val row = rows.optJSONObject(i)
                            assignments.add(Assignment_Dto(row.optInt("ID"), row.optInt("SERIAL_NO"), row.optLong("SUBMISSION_LAST_DATE_LONG"),
                                row.optLong("PUBLISH_DATE_LONG"), row.optString("DOC_ID"), row.optString("COURSE_NAME"), row.optString("COURSE_CODE"),
                                row.optString("ASSIGNMENT_NAME"), row.optString("ASSIGNMENT_TYPE"), row.optString("ASSIGN_SECTION_TYPE"),
                                row.optString("HWONLINESUBMISSIONS"), row.optString("COURSE_VARIANT"), row.optString("SUBMISSION_LAST_DATE"),
                                row.optString("PUBLISH_DATE"), row.optString("HW_EXTENDED_DATE"), row.optString("FACULTY_NAME")))
                        }
                    } catch (e: Exception) {
                        // A parse error is only logged. Rows added before it stay in the list
                        // passed to done.
                        ProjectUtils.showLog(TAG, "" + e.message)
                    }
                } else {
                    ProjectUtils.showLog(TAG, message)
                }
                // done runs on success and failure alike, so callers get an empty list rather than
                // an error and must handle that case.
                done(assignments)
            }
        }
    }
}
