/*
 * Holds one diary entry from the session report, with its attached documents. It is Serializable
 * so grouped lists can be passed between screens, and its comparator orders entries by course
 * name.
 */
package com.oblaro.academiaanantu.Modules.Assignments.SessionDiary.Models

import java.io.Serializable

/** One session diary entry: a class session of a course with its topic. */
data class SessionDiary_Dto(
    val id: Int,
    val dateLong: Long,
    val fromSlotLong: Long,
    val toSlotLong: Long,
    val date: String,
    val sessionNo: String,
    val topic: String,
    val course: String,
    val facultyName: String,
    val courseVariant: String,
    val documents: ArrayList<SessionDocument_Dto>?
) : Serializable {
    /**
     * Case is ignored only for ordering. Grouping later still uses the exact course string.
     */
    companion object {
        /** Orders entries by course name, so one course's sessions come together. */
        val sortByName = Comparator<SessionDiary_Dto> { a, b -> a.course.compareTo(b.course, true) }
    }
}
