/*
 * Models the result tree as five serializable data classes sharing the same six fields. Each level
 * holds a nullable list of the next, and the deepest level holds none. Marks are kept as strings
 * and passed straight to formatting; only weightage is numeric.
 */
package com.oblaro.academiaanantu.Modules.Exam.Models

import java.io.Serializable

/**
 * The result report tree: a course result (ResultReport_Dto) holds its exam types, a type its
 * sub-types, a sub-type its methods, a method its events. Each node carries its name, maximum,
 * effective, obtained and moderated marks (or grades) and its weightage.
 */
data class ResultReport_Dto(val name: String, val maxMarks: String, val effectiveMarks: String, val obtainedMarks: String,
    val moderatedMarks: String, val weightage: Double, val types: ArrayList<ResultReportType_Dto>?) : Serializable

/**
 * A null child list is skipped by the detail screen's safe calls, just like an empty one.
 */
data class ResultReportType_Dto(val name: String, val maxMarks: String, val effectiveMarks: String, val obtainedMarks: String,
    val moderatedMarks: String, val weightage: Double, val subTypes: ArrayList<ResultReportSubType_Dto>?) : Serializable

data class ResultReportSubType_Dto(val name: String, val maxMarks: String, val effectiveMarks: String, val obtainedMarks: String,
    val moderatedMarks: String, val weightage: Double, val methods: ArrayList<ResultReportMethod_Dto>?) : Serializable

data class ResultReportMethod_Dto(val name: String, val maxMarks: String, val effectiveMarks: String, val obtainedMarks: String,
    val moderatedMarks: String, val weightage: Double, val events: ArrayList<ResultReportEvent_Dto>?) : Serializable

data class ResultReportEvent_Dto(val name: String, val maxMarks: String, val effectiveMarks: String, val obtainedMarks: String,
    val moderatedMarks: String, val weightage: Double) : Serializable
