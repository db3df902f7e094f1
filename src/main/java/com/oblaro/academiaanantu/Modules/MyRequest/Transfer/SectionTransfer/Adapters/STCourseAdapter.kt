/*
 * Backs a spinner of course sections: both the closed view and each drop-down row show the course
 * code of the entry at that position. The context and list must be non-null, because the
 * constructor forces both with !! before passing them to ArrayAdapter.
 */
package com.oblaro.academiaanantu.Modules.MyRequest.Transfer.SectionTransfer.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.oblaro.academiaanantu.Modules.MyRequest.Transfer.SectionTransfer.Models.CourseSection_Dto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.ProjectUtils

class STCourseAdapter(
    private val context: Context?,
    val courseSectionList: ArrayList<CourseSection_Dto>?
) :
    ArrayAdapter<CourseSection_Dto>(context!!, 0, courseSectionList!!) {

    override fun getCount(): Int {
        // Counts entries straight from the list, returning zero if it is null.
        return courseSectionList?.size ?: 0
    }

    override fun getItem(position: Int): CourseSection_Dto {
        return courseSectionList!![position]
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return getCustomView(position, convertView, parent)
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return getCustomView(position, convertView, parent)
    }

    /**
     * Ignores convertView and inflates a new row each call. If the corrected code is empty, the
     * layout's default text stays in place.
     */
    fun getCustomView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val inflator = LayoutInflater.from(context)
        val view = inflator.inflate(R.layout.program_batch_items, parent, false)
        val dto: CourseSection_Dto = courseSectionList!![position]

        val tvItem = view!!.findViewById<TextView>(R.id.tvItem)
        val courseCode = ProjectUtils.getCorrectedString(dto.code)

        if (!courseCode.equals("", true)) {
            tvItem.text = courseCode
        }

        return view
    }
}
