/*
 * Spinner adapter over AcademyLocation_Dto items. ArrayAdapter inflates the platform rows, and
 * name() overwrites their text with academyLocationName instead of the default toString. A null
 * list becomes an empty one.
 */
package com.oblaro.academiaanantu.Modules.ReRegistration.MainScreen.Adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.oblaro.academiaanantu.Modules.ReRegistration.MainScreen.Models.AcademyLocation_Dto

/** Spinner of schools: each row shows the academy location name. */
open class AcademyLocationAdapter(context: Context, list: ArrayList<AcademyLocation_Dto>?) :
    ArrayAdapter<AcademyLocation_Dto>(context, android.R.layout.simple_spinner_item, list ?: ArrayList()) {

    init {
        // The open drop-down uses a different platform layout from the closed spinner.
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        name(super.getView(position, convertView, parent), position)

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View =
        name(super.getDropDownView(position, convertView, parent), position)

    /**
     * The cast holds because both platform layouts are a single TextView.
     */
    private fun name(view: View, position: Int): View {
        (view as TextView).text = getItem(position)!!.academyLocationName
        return view
    }
}
