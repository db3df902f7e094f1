/*
 * Reacts to a choice in the target batch spinner by storing the chosen batch id on the activity
 * and asking it to load seat types for that batch. It also empties the seat type list and resets
 * the dependent seat type spinner.
 */
package com.oblaro.academiaanantu.Modules.MyRequest.Transfer.StudentTransfer

import android.view.View
import android.widget.AdapterView

import com.oblaro.academiaanantu.CommonClass.Parent_Dto
import com.oblaro.academiaanantu.Utils.ProjectUtils

class BatchSpinnerListener(private val activity: AddStudentTransferActivity) :
    AdapterView.OnItemSelectedListener {
    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        ProjectUtils.hideKeyboard(activity)
        val dto: Parent_Dto = activity.batchList!![position]
        activity.batchId = dto.id
        // Position 0 still stores its id but starts no seat type load.
        if (position != 0)
            activity.populateSeatType(activity.batchId.toString())
        if (activity.seatTypeList != null) {
            activity.seatTypeList!!.clear()
            activity.binding!!.spnToSeatType.setSelection(0)
            activity.seatTypeAdapter!!.notifyDataSetChanged()
            ProjectUtils.disableSpinner2(activity.binding!!.spnToSeatType, false)
        }
    }

}
