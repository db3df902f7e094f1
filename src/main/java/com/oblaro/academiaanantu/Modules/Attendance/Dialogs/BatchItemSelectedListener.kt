/*
 * Reacts to a pick in the batch spinner by copying the chosen batch into the dialog and its
 * attendance_dto. It then disables Apply and loads the periods of that batch.
 */
package com.oblaro.academiaanantu.Modules.Attendance.Dialogs

import android.view.View
import android.widget.AdapterView

import com.oblaro.academiaanantu.Modules.Exam.Models.Batch_Dto
import com.oblaro.academiaanantu.Utils.ProjectUtils

class BatchItemSelectedListener(private val dialog: AttendanceCourseFilterDialog) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

        // Reads the spinner's current item rather than using position, and throws
        // ClassCastException if that item is not a Batch_Dto.
        val dto = dialog.binding!!.spnBatch.selectedItem as Batch_Dto
        dialog.batchId = dto.batchId.toString()
        val batchName = dto.batchName
        dialog.attendance_dto.batchId = dialog.batchId
        dialog.attendance_dto.batch = batchName
        // Any earlier period was loaded for the previous batch, so periodId goes back to "0"
        // before the new periods load.
        dialog.attendance_dto.periodId = "0"
        ProjectUtils.enableButton(dialog.binding!!.btnApply, false)
        dialog.populatePeriodContents(dialog.batchId)
    }

    /**
     * Nothing is cleared here, so the dialog keeps the last chosen batch.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

}
