/*
 * Wraps programs in an ArrayAdapter. A null list is treated as empty, but the context must be
 * non-null, or the !! throws.
 */
package com.oblaro.academiaanantu.Modules.Exam.Adapters

import android.content.Context
import android.widget.ArrayAdapter
import com.oblaro.academiaanantu.Modules.Exam.Models.Program_Dto

/** Spinner adapter of programs, shown by name; open so the filter dialogs can shade the preselected row. */
open class ProgramAdapter(context: Context?, list: ArrayList<Program_Dto>?) :
    ArrayAdapter<Program_Dto>(context!!, android.R.layout.simple_spinner_item, list ?: ArrayList()) {
    init {
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }
}
