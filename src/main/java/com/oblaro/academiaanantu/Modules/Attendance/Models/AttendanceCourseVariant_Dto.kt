/*
 * Pairs a variant id, matched against the preselected variant, with the code that toString
 * returns.
 */
package com.oblaro.academiaanantu.Modules.Attendance.Models

/** A course variant offered in the course attendance filter; the spinner shows its code. */
data class AttendanceCourseVariant_Dto(val id: Int, val courseVariantCode: String) {
    override fun toString() = courseVariantCode
}
