/*
 * Shows or hides the debit section as the payment mode changes.
 */
package com.oblaro.academiaanantu.Modules.ReRegistration.FeePayer

import android.view.View
import android.widget.AdapterView
import android.widget.AdapterView.OnItemSelectedListener

class PaymentModeSelectedListener(private val activity :RegistrationAddFeePayerActivity): OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // "EFT", in any case, hides llDebit. Every other mode shows it and asks the activity to
        // fill the debit order date choices, which happens again on each such pick.
        if (activity.binding!!.spnPaymentMode.getItemAtPosition(position).toString()
                .equals("EFT", ignoreCase = true)
        ) {
            activity.binding!!.llDebit.visibility = View.GONE
        } else {
            activity.binding!!.llDebit.visibility = View.VISIBLE
            activity.populateDebitOrderDateContent()
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
