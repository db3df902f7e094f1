/*
 * Starts the program, batch and seat type chain. Choosing a target program stores its id and asks
 * the activity to load batches for it with batchEndDate. It then clears both lower lists and
 * resets their spinners.
 */
package com.oblaro.academiaanantu.Modules.MyRequest.Transfer.StudentTransfer

import android.view.View
import android.widget.AdapterView

import com.oblaro.academiaanantu.Modules.MyRequest.Transfer.ProgramTransfer.Models.FromToProgram_Dto
import com.oblaro.academiaanantu.Utils.ProjectUtils

class ToProgramSpinnerListener(private val activity: AddStudentTransferActivity) : AdapterView.OnItemSelectedListener{
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        ProjectUtils.hideKeyboard(activity)
        val dto:FromToProgram_Dto = activity.toProgramList!![position]
        activity.toProgramId = dto.id
        // Position 0 only records its id and starts no batch load.
        if(position!=0)
            activity.populateBatch(activity.toProgramId.toString(),activity.batchEndDate)
        if (activity.batchList != null) {
            activity.batchList!!.clear()
            activity.binding!!.spnToBatch.setSelection(0)
            activity.batchAdapter!!.notifyDataSetChanged()
            ProjectUtils.disableSpinner2(activity.binding!!.spnToBatch, false)
        }
        // Seat types depend on the batch, so they are emptied here as well as in
        // BatchSpinnerListener.
        if (activity.seatTypeList != null) {
            activity.seatTypeList!!.clear()
            activity.binding!!.spnToSeatType.setSelection(0)
            activity.seatTypeAdapter!!.notifyDataSetChanged()
            ProjectUtils.disableSpinner2(activity.binding!!.spnToSeatType, false)
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
