/*
 * Handles the choice of a debit order date. A real selection stores the Parent_Dto id in
 * debitOrderId, logs it, then asks the activity to rebuild its bank list content.
 */
package com.oblaro.academiaanantu.Modules.ReRegistration.FeePayer

import android.view.View
import android.widget.AdapterView
import com.oblaro.academiaanantu.CommonClass.Parent_Dto
import com.oblaro.academiaanantu.Utils.ProjectUtils

class RegistrationAddFeePayerDebitOrderDateSelectedListener(private val activity: RegistrationAddFeePayerActivity) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Position 0 is skipped, so debitOrderId and the bank list stay as they were.
        if (position != 0) {
            val `object` = activity.binding!!.spnDebitOrderDate.selectedItem
            val cTypeDTO = `object` as Parent_Dto
            activity.debitOrderId = cTypeDTO.id

            ProjectUtils.showLog(activity.TAG, "" + activity.debitOrderId)

            activity.populateBankListContent()
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}

}
