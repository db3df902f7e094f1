/*
 * Handles picks in the bank spinner: it stores the chosen entry's id on the activity as bankId and
 * asks the activity to load the branch codes for that bank.
 */
package com.oblaro.academiaanantu.Modules.ReRegistration.FeePayer

import android.view.View
import android.widget.AdapterView
import android.widget.AdapterView.OnItemSelectedListener
import com.oblaro.academiaanantu.CommonClass.Parent_Dto

class BankSelectedListener(private val activity: RegistrationAddFeePayerActivity): OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Position 0 is skipped, so the leading entry never changes bankId or triggers a branch
        // load.
        if (position != 0) {
            val selectedBank = activity.binding!!.spnBankName.getSelectedItem() as Parent_Dto
            activity.bankId = selectedBank.id.toString()
            activity.populateBranchCodeContent(activity.bankId)
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
