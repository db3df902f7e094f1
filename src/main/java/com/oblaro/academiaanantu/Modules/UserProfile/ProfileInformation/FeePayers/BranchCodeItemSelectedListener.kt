/*
 * Stores the id of the branch picked in the branch code spinner on the activity, as a string;
 * unlike the bank choice, it triggers no further loading.
 */
package com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.FeePayers

import android.view.View
import android.widget.AdapterView
import com.oblaro.academiaanantu.CommonClass.Parent_Dto

class BranchCodeItemSelectedListener(private val activity: AddFeePayerActivity) :
    AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // As with the bank spinner, this reads selectedItem, and the cast expects every item to be
        // a Parent_Dto.
        val dto = activity.binding!!.spnBranchCode.selectedItem as Parent_Dto
        activity.branchCode = dto.id.toString()
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
