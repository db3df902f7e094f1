/*
 * At construction, sets each course's isSelected by whether its id appears in selected; after that
 * the checkboxes flip that flag directly. selectedIds gathers the flagged courses afresh on each
 * read.
 */
package com.oblaro.academiaanantu.Modules.MyRequest.Transfer.WithdrawCourse.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import com.oblaro.academiaanantu.Modules.MyRequest.Transfer.WithdrawCourse.Models.MultiCourse_Dto
import com.oblaro.academiaanantu.R

/** The courses as checkboxes, those already chosen ticked; selectedIds holds the ticked ones. */
class MultiCourseAdapter(context: Context?, private val list: ArrayList<MultiCourse_Dto>?, selected: ArrayList<MultiCourse_Dto>?) :
    ArrayAdapter<MultiCourse_Dto>(context!!, 0, list ?: ArrayList()) {

    init {
        // Matching is by id, so a course with id 4 is ticked when selected holds any entry with id
        // 4, even another object; a null selected unticks all.
        list?.forEach { c -> c.isSelected = selected?.any { it.id == c.id } == true }
    }

    val selectedIds: ArrayList<MultiCourse_Dto>
        get() = ArrayList(list.orEmpty().filter { it.isSelected })

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.multi_course_item, parent, false)
        val dto = list!![position]
        val box = view.findViewById<CheckBox>(R.id.cbCourse)
        // Clearing the listener first stops the recycled box's old listener from writing this
        // check into the previous row's dto.
        box.setOnCheckedChangeListener(null)
        box.text = dto.value
        box.isChecked = dto.isSelected
        box.setOnCheckedChangeListener { _, checked -> dto.isSelected = checked }
        return view
    }
}
