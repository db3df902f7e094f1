/*
 * Stores the id of the chosen seat type entry on the activity. Unlike the program and batch
 * listeners, it loads nothing and resets no other spinner.
 */
package com.oblaro.academiaanantu.Modules.MyRequest.Transfer.StudentTransfer

import android.view.View
import android.widget.AdapterView

import com.oblaro.academiaanantu.CommonClass.Parent_Dto
import com.oblaro.academiaanantu.Utils.ProjectUtils

class SeatTypeSpinnerListener(private val activity: AddStudentTransferActivity) : AdapterView.OnItemSelectedListener{
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        ProjectUtils.hideKeyboard(activity)
        val dto:Parent_Dto = activity.seatTypeList!![position]
        activity.seatTypeId =dto.id
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
