/*
 * Shades the program spinner's drop-down rows using ProgramAdapter's views. The row at the
 * dialog's programId2 position turns light grey, and every other row turns white.
 */
package com.oblaro.academiaanantu.Modules.Attendance.Dialogs

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import com.oblaro.academiaanantu.Modules.Exam.Adapters.ProgramAdapter
import com.oblaro.academiaanantu.Modules.Exam.Models.Program_Dto
import com.oblaro.academiaanantu.R

import java.util.ArrayList

class ProgramDropDownAdapter(
        private val dialog: AttendanceCourseFilterDialog,
        context: Context?,
        list: ArrayList<Program_Dto>?
) : ProgramAdapter(context, list) {

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Passing null instead of convertView keeps the parent adapter from reusing another row's
        // view, so the else branch still resets white.
        val dropDownView = super.getDropDownView(position, null, parent)
        // Positions start at 0, so programId2 = 0 greys the first row; mContext!! throws if the
        // dialog's context is null.
        if (position == dialog.programId2) {
            dropDownView.setBackgroundColor(ContextCompat.getColor(dialog.mContext!!, R.color.colorGreylight))
        } else {
            dropDownView.setBackgroundColor(ContextCompat.getColor(dialog.mContext!!, R.color.colorWhite))
        }
        return dropDownView
    }

}
