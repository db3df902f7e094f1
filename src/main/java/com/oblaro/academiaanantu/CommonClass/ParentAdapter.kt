/*
 * Open for subclassing; a null list gives an empty spinner, and the dropdown uses the platform's
 * standard dropdown row.
 */
package com.oblaro.academiaanantu.CommonClass

import android.content.Context
import android.widget.ArrayAdapter

/** Spinner adapter showing each Parent_Dto's value. */
open class ParentAdapter(context: Context?, list: ArrayList<Parent_Dto>?) :
    ArrayAdapter<Parent_Dto>(context!!, android.R.layout.simple_spinner_item, list ?: ArrayList()) {
    init {
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }
}
