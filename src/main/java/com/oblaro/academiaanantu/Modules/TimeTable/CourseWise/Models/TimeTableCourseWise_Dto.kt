package com.oblaro.academiaanantu.Modules.TimeTable.CourseWise.Models

/** One of the student's opted courses in the course-wise time table. */
data class TimeTableCourseWise_Dto(val courseId: Int, val courseName: String)
