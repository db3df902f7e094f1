package com.oblaro.academiaanantu.Modules.Attendance.Models

/** One attendance row of a voice-assistant answer: a program section's or a course's totals. */
data class AttendanceTypeVA_Dto(
    val programName: String,
    val sectionCode: String,
    val courseName: String,
    val facultyName: String,
    val attendanceType: String,
    val courseId: Int,
    val totalRecords: Int,
    val presentRecords: Int,
    val absentRecords: Int
)
