/*
 * Whenever the branch-code spinner selection changes, the chosen entry's id is copied into the
 * activity's branchCode field.
 */
package com.oblaro.academiaanantu.Modules.ReRegistration.FeePayer

import android.view.View
import android.widget.AdapterView
import android.widget.AdapterView.OnItemSelectedListener
import com.oblaro.academiaanantu.CommonClass.Parent_Dto

class BranchCodeSelectedListener(private val activity: RegistrationAddFeePayerActivity): OnItemSelectedListener {


    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // No position is skipped here, unlike the bank listener, so the first entry's id is stored
        // too.
        val branchDto = activity.binding!!.spnBranchCode.getSelectedItem() as Parent_Dto
        activity.branchCode = branchDto.id.toString()
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}

}
