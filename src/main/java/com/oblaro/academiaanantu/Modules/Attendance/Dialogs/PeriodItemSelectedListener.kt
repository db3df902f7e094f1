/*
 * Reacts to a period pick by copying the chosen period into the dialog and its attendance_dto. It
 * then disables Apply and reloads the course list for the current program, the batch this listener
 * was built with, and the new period.
 */
package com.oblaro.academiaanantu.Modules.Attendance.Dialogs

import android.view.View
import android.widget.AdapterView

import com.oblaro.academiaanantu.Modules.Exam.Models.Period_Dto
import com.oblaro.academiaanantu.Utils.ProjectUtils

/**
 * batchId is fixed when the listener is constructed and is not read from dialog.batchId.
 */
class PeriodItemSelectedListener(private val dialog: AttendanceCourseFilterDialog, private val batchId: String) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

        // Throws ClassCastException if the spinner's selected item is not a Period_Dto.
        val dto = dialog.binding!!.spnPeriod.selectedItem as Period_Dto
        dialog.periodId = dto.periodId.toString()
        val periodName = dto.periodName
        dialog.attendance_dto.periodId = dialog.periodId
        dialog.attendance_dto.period = periodName
        ProjectUtils.enableButton(dialog.binding!!.btnApply, false)
        // Arguments are passed in program, batch, period order, for example ("3", "12", "5").
        dialog.populateCourseListContents(dialog.programId, batchId, dialog.periodId)
    }

    /**
     * Empty, so the last chosen period stays.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

}
