/*
 * Rows use simple_spinner_item and the open list uses simple_spinner_dropdown_item, each showing
 * an item's toString; a null list becomes empty, and context must not be null.
 */
package com.oblaro.academiaanantu.Modules.MyRequest.Filter.Adapters

import android.content.Context
import android.widget.ArrayAdapter
import com.oblaro.academiaanantu.Modules.MyRequest.Filter.Models.RequestType_Dto

/** Spinner adapter of the request types. */
open class RequestTypeAdapter(context: Context?, list: ArrayList<RequestType_Dto>?) :
    ArrayAdapter<RequestType_Dto>(context!!, android.R.layout.simple_spinner_item, list ?: ArrayList()) {
    init {
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }
}
