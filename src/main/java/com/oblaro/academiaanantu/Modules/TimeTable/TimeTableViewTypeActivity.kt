/*
 * Hub with two fixed rows, day-wise first and then course-wise, shown in the time table colour.
 * Unlike the services hub, no row here depends on permissions.
 */
package com.oblaro.academiaanantu.Modules.TimeTable

import android.os.Bundle
import com.oblaro.academiaanantu.Modules.TimeTable.CourseWise.TimeTableCourseWiseListActivity
import com.oblaro.academiaanantu.Modules.TimeTable.DayWise.TimeTableDayWiseListActivity
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.HubActivity

/** Time table home: the day-wise and the course-wise views. */
class TimeTableViewTypeActivity : HubActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showHub(translationManager.TIMETABLE_KEY, R.color.colorTimetable, listOf(
            getString(R.string.day_wise) to TimeTableDayWiseListActivity::class.java,
            translationManager.COURSE_WISE_KEY1 to TimeTableCourseWiseListActivity::class.java))
    }
}
