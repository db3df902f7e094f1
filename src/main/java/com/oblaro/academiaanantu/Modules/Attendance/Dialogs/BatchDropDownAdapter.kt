/*
 * Shades the rows of the batch spinner's open drop-down list. It takes each row view from
 * BatchAdapter and paints it light grey when its position equals the dialog's batchId2, or white
 * otherwise.
 */
package com.oblaro.academiaanantu.Modules.Attendance.Dialogs

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import com.oblaro.academiaanantu.Modules.Exam.Adapters.BatchAdapter
import com.oblaro.academiaanantu.Modules.Exam.Models.Batch_Dto
import com.oblaro.academiaanantu.R

import java.util.ArrayList

class BatchDropDownAdapter(
        private val dialog: AttendanceCourseFilterDialog,
        context: Context?,
        list: ArrayList<Batch_Dto>?
) : BatchAdapter(context, list) {

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Passing null instead of convertView means the parent adapter is never handed a recycled
        // row, and both branches below set a background explicitly.
        val dropDownView = super.getDropDownView(position, null, parent)
        // Positions are 0-based, so batchId2 = 2 greys only the third row; mContext!! throws
        // NullPointerException if the dialog has no context.
        if (position == dialog.batchId2) {
            dropDownView!!.setBackgroundColor(ContextCompat.getColor(dialog.mContext!!, R.color.colorGreylight))
        } else {
            dropDownView!!.setBackgroundColor(ContextCompat.getColor(dialog.mContext!!, R.color.colorWhite))
        }
        return dropDownView
    }
}
