package com.oblaro.academiaanantu.Modules.Attendance

import android.os.Bundle
import com.oblaro.academiaanantu.FastNetworking.NetworkCalls
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.HubActivity
import com.oblaro.academiaanantu.Utils.ProjectUtils
import org.json.JSONObject

/**
 * Attendance home when the campus keeps several attendance types: one row per type set for the
 * campus; a row stores that type and opens the attendance screen, which shows that type.
 */
class MultipleAttendanceMainActivity : HubActivity() {
    private val types = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showHub(translationManager.ATTENDANCE_KEY, R.color.colorAttendance, listOf())
        val networkCalls = NetworkCalls(this)
        val params = HashMap<String, String>()
        params["academyLocatonId"] = networkCalls.academyLocationId.toString()
        networkCalls.getResponseWithGetMethod(this, "https://portal.example/rest/attendanceALSetting/findByAcademyLocationId",
            true, params) { status, message, response ->
            if (status) {
                val reply = JSONObject(response.toString())
                val rows = reply.optJSONArray("whatever")
                if (rows == null) types.add(reply.optString("studentAttendanceType"))
                else for (i in 0 until rows.length()) types.add(rows.getJSONObject(i).optString("studentAttendanceType"))
                types.removeAll { it.isEmpty() }
                showHub(translationManager.ATTENDANCE_KEY, R.color.colorAttendance, types.map { label(it) to AttendanceMainActivity::class.java })
            } else {
                ProjectUtils.showLog("MultipleAttendanceMain", message)
            }
        }
    }

    private fun label(type: String) = when (type) {
        "COMPLETE_DAY" -> getString(R.string.complete_day)
        "MULTIPLE_SESSION" -> getString(R.string.multiple_session)
        else -> getString(R.string.course_level)
    }

    override fun beforeOpen(position: Int) {
        sharedPrefrenceManager.setAttendanceTypeInSP(types[position])
    }
}
