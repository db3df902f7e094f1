/*
 * Loads the student's session diary report and groups it by course for the list screen. load sends
 * the stored program, batch, period, portal, location and student ids as GET parameters. It parses
 * each row, and that row's documents array, into SessionDiary_Dto and SessionDocument_Dto. It then
 * sorts by course name, groups the entries into SessionDiaryClub_Dto and passes a title and entry
 * count per course to showRows. courses keeps the groups in row order so open can send the tapped
 * one to SessionDiaryCourseListActivity.
 */
package com.oblaro.academiaanantu.Modules.Assignments.SessionDiary

import android.content.Intent
import android.os.Bundle
import com.oblaro.academiaanantu.FastNetworking.NetworkCalls
import com.oblaro.academiaanantu.Modules.Assignments.SessionDiary.Models.SessionDiaryClub_Dto
import com.oblaro.academiaanantu.Modules.Assignments.SessionDiary.Models.SessionDiary_Dto
import com.oblaro.academiaanantu.Modules.Assignments.SessionDiary.Models.SessionDocument_Dto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.LearningListActivity
import com.oblaro.academiaanantu.Utils.ProjectUtils
import org.json.JSONArray
import org.json.JSONObject

/**
 * Session diary home: the courses with diary entries for the stored program, batch and period (the
 * report My Courses reads); a course opens its entries.
 */
class SessionDiaryCourseActivity : LearningListActivity() {
    private var courses = ArrayList<SessionDiaryClub_Dto>()
    private val TAG = "SessionDiaryCourseActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showList(translationManager.COURSE_SESSIONDIARY_KEY, R.color.colorAssignment)
    }

    override fun open(position: Int) {
        startActivity(Intent(this, SessionDiaryCourseListActivity::class.java).putExtra("session_diary_list", courses[position]))
    }

    override fun load() {
        val networking = NetworkCalls(this)
        // Every id is sent as a string, along with page 1, start 0 and limit -1.
        val parameters = hashMapOf("programId" to networking.programId.toString(), "batchId" to networking.batchId.toString(),
            "periodId" to networking.periodId.toString(), "portalId" to networking.portalId.toString(),
            "academyLocationId" to networking.academyLocationId.toString(), "studentIds" to networking.studentId.toString(),
            "page" to "1", "start" to "0", "limit" to "-1")
        networking.getResponseWithGetMethod(this, "https://erp.example/rest/courseCoveragePlan/getDailyLogOrSessionReport",
            showProgress, parameters) { status, message, response ->
            val sessions = ArrayList<SessionDiary_Dto>()
            if (status) {
                try {
                    // A missing rows or documents array counts as empty, so an entry without
                    // attachments still gets an empty document list rather than null.
                    val rows = JSONObject(response.toString()).optJSONArray("rows") ?: JSONArray()
                    for (i in 0 until rows.length()) {
                        val row = rows.optJSONObject(i)
                        val documents = ArrayList<SessionDocument_Dto>()
                        val docs = row.optJSONArray("documents") ?: JSONArray()
                        for (j in 0 until docs.length()) {
                            val doc = docs.optJSONObject(j)
                            documents.add(SessionDocument_Dto(doc.optString("code"), doc.optString("value"), doc.optString("secondValue")))
                        }
                        sessions.add(SessionDiary_Dto(row.optInt("id"), row.optLong("date_long"), row.optLong("fromSlot_long"),
                            row.optLong("toSlot_long"), row.optString("date"), row.optString("sessionNo"), row.optString("topic"),
                            row.optString("course"), row.optString("facultyName"), row.optString("courseVariant"), documents))
                    }
                } catch (e: Exception) {
                    ProjectUtils.showLog(TAG, "" + e.message)
                }
            } else {
                ProjectUtils.showLog(TAG, message)
            }
            // Grouping runs after both branches. A failed call therefore still refreshes the
            // screen with no rows, and a parse error still shows the rows parsed before it.
            courses = ArrayList(sessions.sortedWith(SessionDiary_Dto.sortByName).groupBy { it.course }
                .map { SessionDiaryClub_Dto(it.key, ArrayList(it.value)) })
            // For example, a course with four entries shows "4 " followed by the session diary
            // label.
            showRows(courses.map { it.courseName to it.sessions.size.toString() + " " + translationManager.COURSE_SESSIONDIARY_KEY })
        }
    }
}
