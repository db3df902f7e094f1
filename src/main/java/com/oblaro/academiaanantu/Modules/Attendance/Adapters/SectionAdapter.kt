/*
 * Backs a section spinner with the platform's plain item and drop-down layouts; a null list
 * becomes an empty one, but a null context throws at the !! .
 */
package com.oblaro.academiaanantu.Modules.Attendance.Adapters

import android.content.Context
import android.widget.ArrayAdapter
import com.oblaro.academiaanantu.Modules.Exam.Models.Section_Dto

/** Spinner adapter of sections, shown by name; open so the filter dialogs can shade the preselected row. */
open class SectionAdapter(context: Context?, list: ArrayList<Section_Dto>?) :
    ArrayAdapter<Section_Dto>(context!!, android.R.layout.simple_spinner_item, list ?: ArrayList()) {
    init {
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }
}
