/*
 * Shows the debit section and loads the debit order dates for every payment mode except "EFT" (in
 * any case), which hides that section instead.
 */
package com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.FeePayers

import android.view.View
import android.widget.AdapterView

class PaymentModeItemSelectedListener(private val activity: AddFeePayerActivity):AdapterView.OnItemSelectedListener{
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (activity.binding!!.spnPaymentMode.getItemAtPosition(position).toString().equals("EFT",true)){
            // GONE, not INVISIBLE, so the hidden section takes no layout space.
            activity.binding!!.llDebit.visibility=View.GONE
        }else{
            activity.binding!!.llDebit.visibility=View.VISIBLE
            // The dates are loaded again each time a non-EFT mode is chosen.
            activity.populateDebitOrderDateContent()
        }
    }
    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
