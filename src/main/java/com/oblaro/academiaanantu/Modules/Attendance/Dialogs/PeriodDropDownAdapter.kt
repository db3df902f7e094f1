/*
 * Shades the period spinner's drop-down rows using the views built by PeriodAdapter. The row whose
 * position equals the dialog's periodId2 is painted light grey, and every other row is painted
 * white.
 */
package com.oblaro.academiaanantu.Modules.Attendance.Dialogs

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import com.oblaro.academiaanantu.Modules.Exam.Adapters.PeriodAdapter
import com.oblaro.academiaanantu.Modules.Exam.Models.Period_Dto
import com.oblaro.academiaanantu.R

import java.util.ArrayList

class PeriodDropDownAdapter(
        private val dialog: AttendanceCourseFilterDialog,
        context: Context?,
        list: ArrayList<Period_Dto>?
) : PeriodAdapter(context, list) {

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Passing null for convertView hands the parent adapter no recycled row, and each branch
        // below still sets its colour explicitly.
        val dropDownView = super.getDropDownView(position, null, parent)
        // For example, periodId2 = 1 greys only the second row; mContext!! throws
        // NullPointerException when the dialog has no context.
        if (position == dialog.periodId2) {
            dropDownView!!.setBackgroundColor(ContextCompat.getColor(dialog.mContext!!, R.color.colorGreylight))
        } else {
            dropDownView!!.setBackgroundColor(ContextCompat.getColor(dialog.mContext!!, R.color.colorWhite))
        }
        return dropDownView
    }

}
