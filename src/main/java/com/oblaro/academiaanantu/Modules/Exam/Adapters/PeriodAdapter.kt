/*
 * Wraps periods in an ArrayAdapter. A null list is treated as empty, but the context must be
 * non-null, or the !! throws.
 */
package com.oblaro.academiaanantu.Modules.Exam.Adapters

import android.content.Context
import android.widget.ArrayAdapter
import com.oblaro.academiaanantu.Modules.Exam.Models.Period_Dto

/** Spinner adapter of periods, shown by name; open so the filter dialogs can shade the preselected row. */
open class PeriodAdapter(context: Context?, list: ArrayList<Period_Dto>?) :
    ArrayAdapter<Period_Dto>(context!!, android.R.layout.simple_spinner_item, list ?: ArrayList()) {
    init {
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }
}
