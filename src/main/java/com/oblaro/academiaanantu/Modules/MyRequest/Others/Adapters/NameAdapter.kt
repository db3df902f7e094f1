/*
 * Both the closed spinner and its dropdown go through one row builder, which puts name(item) into
 * tvFromProgram of a reused or newly inflated row.
 */
package com.oblaro.academiaanantu.Modules.MyRequest.Others.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.oblaro.academiaanantu.R

/** Spinner adapter showing each item by its [name]; the request screens' program, course, scholarship and term spinners are this one. */
open class NameAdapter<T>(context: Context?, private val list: ArrayList<T>?, private val name: (T) -> String?) :
    ArrayAdapter<T>(context!!, 0, list ?: ArrayList()) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup) = row(position, convertView, parent)

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup) = row(position, convertView, parent)

    private fun row(position: Int, convertView: View?, parent: ViewGroup): View {
        // Every item type uses this program-transfer row layout; convertView is reused when given.
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.program_transfer_fromprogram_items, parent, false)
        // A null list gives super an empty list, so the count is zero and this !! is never
        // reached.
        view.findViewById<TextView>(R.id.tvFromProgram).text = name(list!![position])
        return view
    }
}
