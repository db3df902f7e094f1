/*
 * Holds one event as a serializable data class and supplies two comparators over its Long start
 * and end times for sorting event lists.
 */
package com.oblaro.academiaanantu.Modules.Event.Models

import java.io.Serializable

/** One school event; status is 0 ongoing, 1 past, 2 upcoming (ProjectUtils.getEventStatus). */
data class Events_Dto(
    val id: Int,
    val eventId: Int,
    val status: Int,
    val start_long: Long,
    val end_long: Long,
    val displayStart: String,
    val displayEnd: String,
    val title: String,
    val notes: String,
    val eventBanner: String,
    val eventVenue: String,
    val conductedBy: String,
    val eventName: String,
    val isCompleteDay: Boolean,
    val isRecurring: Boolean
) : Serializable {
    /**
     * Both comparators use Long.compareTo rather than subtraction, so large time values can't
     * overflow the comparison.
     */
    companion object {
        /** The soonest first: by start time. */
        val sortMostRecently = Comparator<Events_Dto> { a, b -> a.start_long.compareTo(b.start_long) }

        /** The most recently ended first. */
        val sortMostPassed = Comparator<Events_Dto> { a, b -> b.end_long.compareTo(a.end_long) }
    }
}
