package com.oblaro.academiaanantu.Modules.TimeTable

import android.os.Bundle
import com.oblaro.academiaanantu.Modules.TimeTable.DayWise.TimeTableDayWiseListActivity
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.HubActivity

/** Time table home: the day-wise view; the course-wise view joins when it comes into the build. */
class TimeTableViewTypeActivity : HubActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showHub(translationManager.TIMETABLE_KEY, R.color.colorTimetable,
            listOf(getString(R.string.day_wise) to TimeTableDayWiseListActivity::class.java))
    }
}
