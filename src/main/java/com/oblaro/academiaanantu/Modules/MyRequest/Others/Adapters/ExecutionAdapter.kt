/*
 * Shows Execution_Dto items in a spinner with the platform's simple layouts, each row's text taken
 * from toString; a null list becomes empty, a null context throws.
 */
package com.oblaro.academiaanantu.Modules.MyRequest.Others.Adapters

import android.content.Context
import android.widget.ArrayAdapter
import com.oblaro.academiaanantu.Modules.MyRequest.Others.Models.Execution_Dto

/** Spinner adapter of the execution screen's lists (handover modes, closure reasons, certificates). */
open class ExecutionAdapter(context: Context?, list: ArrayList<Execution_Dto>?) :
    ArrayAdapter<Execution_Dto>(context!!, android.R.layout.simple_spinner_item, list ?: ArrayList()) {
    init {
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }
}
