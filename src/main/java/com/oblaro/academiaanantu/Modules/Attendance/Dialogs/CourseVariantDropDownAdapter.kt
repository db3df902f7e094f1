/*
 * Shades the course-variant spinner's drop-down rows on top of AttendanceCourseVariantAdapter. The
 * row whose position equals the dialog's courseVariantId2 turns light grey, and every other row
 * turns white.
 */
package com.oblaro.academiaanantu.Modules.Attendance.Dialogs

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import com.oblaro.academiaanantu.Modules.Attendance.Adapters.AttendanceCourseVariantAdapter
import com.oblaro.academiaanantu.Modules.Attendance.Models.AttendanceCourseVariant_Dto
import com.oblaro.academiaanantu.R

import java.util.ArrayList

class CourseVariantDropDownAdapter(
        private val dialog: AttendanceCourseFilterDialog,
        context: Context?,
        list: ArrayList<AttendanceCourseVariant_Dto>,
) : AttendanceCourseVariantAdapter(context, list) {

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        // With null passed as convertView, the parent adapter never gets a recycled row, so no
        // background carries over from another position.
        val dropDownView = super.getDropDownView(position, null, parent)
        // courseVariantId2 = 0 highlights the first row, and a value outside 0 to count − 1
        // highlights none; mContext!! throws if the dialog's context is null.
        if(position == dialog.courseVariantId2){
            dropDownView!!.setBackgroundColor(ContextCompat.getColor(dialog.mContext!!, R.color.colorGreylight))
        }
        else{
            dropDownView!!.setBackgroundColor(ContextCompat.getColor(dialog.mContext!!, R.color.colorWhite))
        }

        return dropDownView
    }

}
