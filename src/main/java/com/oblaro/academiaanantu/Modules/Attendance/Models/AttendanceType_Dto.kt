package com.oblaro.academiaanantu.Modules.Attendance.Models

/** One attendance summary row: a program and section, a session or a course, with its counts. */
data class AttendanceType_Dto(
    val programName: String,
    val sectionCode: String,
    val facultyName: String,
    val courseName: String,
    val sectionId: Int,
    val totalRecords: Int,
    val presentRecords: Int,
    val absentRecords: Int,
    val courseVariantId: Int,
    val courseId: Int
)
