/*
 * Builds the hub rows from three stored flags, always in the order complete day, multiple session,
 * course level, and keeps that same order in types. Because the rows and types share one order,
 * beforeOpen can map a row position straight to the type it stores.
 */
package com.oblaro.academiaanantu.Modules.Attendance

import android.os.Bundle
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.HubActivity

/**
 * Attendance home when the campus keeps several attendance types: one row per type the login
 * stored for the campus; a row stores that type and opens the attendance screen, which shows that
 * type.
 */
class MultipleAttendanceMainActivity : HubActivity() {
    private val types = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (sharedPrefrenceManager.isCompleteDayStatusFromKey) types.add("COMPLETE_DAY")
        if (sharedPrefrenceManager.isMultipleSessionStatusFromKey) types.add("MULTIPLE_SESSION")
        if (sharedPrefrenceManager.isCourseLevelStatusFromKey) types.add("COURSE_LEVEL")
        showHub(translationManager.ATTENDANCE_KEY, R.color.colorAttendance, types.map { label(it) to AttendanceMainActivity::class.java })
    }

    /**
     * Any type other than the first two is labelled course level.
     */
    private fun label(type: String) = when (type) {
        "COMPLETE_DAY" -> getString(R.string.complete_day)
        "MULTIPLE_SESSION" -> getString(R.string.multiple_session)
        else -> getString(R.string.course_level)
    }

    override fun beforeOpen(position: Int) {
        sharedPrefrenceManager.setAttendanceTypeInSP(types[position])
    }
}
