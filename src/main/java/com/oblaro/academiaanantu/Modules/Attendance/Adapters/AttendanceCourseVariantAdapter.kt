/*
 * Wraps course variants for a spinner using the platform's simple spinner layouts. A null list
 * becomes an empty one, but the context must be non-null.
 */
package com.oblaro.academiaanantu.Modules.Attendance.Adapters

import android.content.Context
import android.widget.ArrayAdapter
import com.oblaro.academiaanantu.Modules.Attendance.Models.AttendanceCourseVariant_Dto

/** Spinner adapter of course variants, shown by code; open so the filter dialogs can shade the preselected row. */
open class AttendanceCourseVariantAdapter(context: Context?, list: ArrayList<AttendanceCourseVariant_Dto>?) :
    ArrayAdapter<AttendanceCourseVariant_Dto>(context!!, android.R.layout.simple_spinner_item, list ?: ArrayList()) {
    /**
     * Drop-down rows use the platform's drop-down layout, separate from the collapsed item.
     */
    init {
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }
}
