/*
 * Holds one assignment as read by the homework search. It is Serializable so it can travel in
 * intent extras. Its comparator puts a course's rows side by side before they are grouped.
 */
package com.oblaro.academiaanantu.Modules.Assignments.Assignment.Models

import java.io.Serializable

/** One homework assignment row of the homework search. */
data class Assignment_Dto(
    val id: Int,
    val serialNo: Int,
    val submission_last_date_long: Long,
    val publish_date_long: Long,
    val docId: String,
    val courseName: String,
    val courseCode: String,
    val assignmentName: String,
    val assignmentType: String,
    val assignSectionType: String,
    val hwOnlineSubmissions: String,
    val courseVariant: String,
    val submissionLastDate: String,
    val publishDate: String,
    val hwExtendedDate: String,
    val facultyName: String
) : Serializable {
    /**
     * The comparison ignores case, so "biology" and "Biology" sort next to each other, while
     * grouping elsewhere still tells them apart.
     */
    companion object {
        /** Orders assignments by course name, so one course's rows come together. */
        val sortByName = Comparator<Assignment_Dto> { a, b -> a.courseName.compareTo(b.courseName, true) }
    }
}
