/*
 * Fills a spinner with country codes. The closed spinner shows each item's toString, its ISD code,
 * while each open dropdown row is rewritten to the code, two spaces, then the country name.
 */
package com.oblaro.academiaanantu.CommonClass

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

/** Spinner adapter of ISD codes; the open list also names each code's country. */
class CountryCodeAdapter(context: Context?, private val list: ArrayList<CountryCode_Dto>?) :
    ArrayAdapter<CountryCode_Dto>(context!!, android.R.layout.simple_spinner_item, list ?: ArrayList()) {
    init {
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getDropDownView(position, convertView, parent) as TextView
        view.text = "${list!![position].isdCode}  ${list[position].countryName}"
        return view
    }
}
