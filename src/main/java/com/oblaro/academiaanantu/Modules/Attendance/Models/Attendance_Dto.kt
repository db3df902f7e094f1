/*
 * Carries the filter choices as strings, each defaulting to empty; being Serializable lets it
 * travel as an intent extra. In the course filter an empty courseCodeId stands for all courses.
 */
package com.oblaro.academiaanantu.Modules.Attendance.Models

import java.io.Serializable

/** What the attendance filter dialogs return under "attendance_result". */
class Attendance_Dto : Serializable {
    var programId: String? = ""
    var programName: String? = ""
    var batchId: String? = ""
    var batch: String? = ""
    var periodId: String? = ""
    var period: String? = ""
    var sectionId: String? = ""
    var section: String? = ""
    var courseCodeId: String? = ""
    var courseVariantId: String? = ""
    var courseVariant: String? = ""
    var startDate: String? = ""
    var endDate: String? = ""
    var percentageFrom: String? = ""
    var percentageTo: String? = ""
}
