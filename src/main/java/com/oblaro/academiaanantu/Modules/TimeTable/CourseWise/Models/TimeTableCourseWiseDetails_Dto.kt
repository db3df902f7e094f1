/*
 * One class of a course, with its times as longs. sortByDate orders classes by start time, and a
 * stable sort keeps equal starts in their original order.
 */
package com.oblaro.academiaanantu.Modules.TimeTable.CourseWise.Models

/** One class of a course: its start text, teacher, classroom, start and end times and day. */
data class TimeTableCourseWiseDetails_Dto(
    val start: String, val conductedBy: String, val classroom: String,
    val startTime_long: Long, val endTime_long: Long, val orgDate_long: Long
) {
    companion object {
        /** Earliest class first. */
        val sortByDate: Comparator<TimeTableCourseWiseDetails_Dto> = compareBy { it.startTime_long }
    }
}
