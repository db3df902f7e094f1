/*
 * Stores a course-variant pick: the variant's id goes into the dialog, and its code and id go into
 * attendance_dto. Unlike the program, batch and period listeners, it neither disables Apply nor
 * loads more data.
 */
package com.oblaro.academiaanantu.Modules.Attendance.Dialogs

import android.view.View
import android.widget.AdapterView

import com.oblaro.academiaanantu.Modules.Attendance.Models.AttendanceCourseVariant_Dto

class CourseVariantItemSelectedListener(private val dialog: AttendanceCourseFilterDialog) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Casting the spinner's selected item throws ClassCastException if it is not an
        // AttendanceCourseVariant_Dto.
        val dto = dialog.binding!!.spnCourseVariant.selectedItem as AttendanceCourseVariant_Dto
        // The numeric id becomes a string, so 7 is stored as "7".
        dialog.courseVariantId = dto.id.toString()
        val courseVariantCode = dto.courseVariantCode
        dialog.attendance_dto.courseVariant = courseVariantCode
        dialog.attendance_dto.courseVariantId = dialog.courseVariantId
    }

    /**
     * Empty, so the previous variant stays in place.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

}
