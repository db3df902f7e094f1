package com.oblaro.academiaanantu.Modules.TimeTable

import android.os.Bundle
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.HubActivity

/** Time table home: course-wise and day-wise views join as they come into the build. */
class TimeTableViewTypeActivity : HubActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showHub(translationManager.TIMETABLE_KEY, R.color.colorTimetable, listOf())
    }
}
