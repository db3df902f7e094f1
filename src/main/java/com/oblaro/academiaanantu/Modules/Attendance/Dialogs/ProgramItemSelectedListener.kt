/*
 * Reacts to a program pick by storing the program's id and name in the dialog and attendance_dto.
 * It then disables Apply and loads the batches of that program.
 */
package com.oblaro.academiaanantu.Modules.Attendance.Dialogs

import android.view.View
import android.widget.AdapterView

import com.oblaro.academiaanantu.Modules.Exam.Models.Program_Dto
import com.oblaro.academiaanantu.Utils.ProjectUtils

class ProgramItemSelectedListener(private val dialog: AttendanceCourseFilterDialog) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

        // Throws ClassCastException if the spinner's selected item is not a Program_Dto.
        val dto = dialog.binding!!.spnProgram.selectedItem as Program_Dto
        // The numeric id becomes a string, so 3 becomes "3", and that string is what
        // populateBatchContents receives below.
        dialog.programId = dto.programId.toString()
        val programName = dto.programName
        dialog.attendance_dto.programId = dialog.programId
        dialog.attendance_dto.programName = programName

        ProjectUtils.enableButton(dialog.binding!!.btnApply, false)
        dialog.populateBatchContents(dialog.programId)
    }

    /**
     * Empty, so the dialog keeps the previous program.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

}
