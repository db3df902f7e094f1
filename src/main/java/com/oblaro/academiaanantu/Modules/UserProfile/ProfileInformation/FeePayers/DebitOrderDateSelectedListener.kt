/*
 * Copies the id of the Parent_Dto selected in spnDebitOrderDate into the activity's debitOrderId
 * each time the selection changes. An empty selection leaves the last id in place.
 */
package com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.FeePayers

import android.view.View
import android.widget.AdapterView
import com.oblaro.academiaanantu.CommonClass.Parent_Dto

class DebitOrderDateSelectedListener(private val activity: AddFeePayerActivity) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val selectedDebitOrderDate = activity.binding!!.spnDebitOrderDate.selectedItem as Parent_Dto
        activity.debitOrderId = selectedDebitOrderDate.id
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
