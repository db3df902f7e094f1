/*
 * Stores the id of the bank picked in the bank spinner on the activity, as a string, and then asks
 * the activity to load the branch codes for that bank.
 */
package com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.FeePayers

import android.view.View
import android.widget.AdapterView
import com.oblaro.academiaanantu.CommonClass.Parent_Dto

class BankNameItemSelectedListener(private val activity: AddFeePayerActivity) :
    AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Reads the spinner's current selection instead of the position argument, and the cast
        // expects every item to be a Parent_Dto.
        val dto = activity.binding!!.spnBankName.selectedItem as Parent_Dto
        activity.bankId = dto.id.toString()
        activity.populateBranchCodeContent(activity.bankId)
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
