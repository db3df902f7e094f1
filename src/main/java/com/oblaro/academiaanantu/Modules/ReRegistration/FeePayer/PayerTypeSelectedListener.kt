/*
 * Switches the form as the payer type changes, passing the person or non-person choice to uiUpdate
 * and relabelling the work email caption.
 */
package com.oblaro.academiaanantu.Modules.ReRegistration.FeePayer

import android.view.View
import android.widget.AdapterView
import android.widget.AdapterView.OnItemSelectedListener

class PayerTypeSelectedListener(private val activity :RegistrationAddFeePayerActivity): OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // A "Person" entry, in any case, marks work email as optional by appending " - Optional"
        // to the translated label. Any other type shows the plain label.
        if (activity.binding!!.spnPayerType.getItemAtPosition(position).toString().equals("Person", ignoreCase = true)) {
            activity.uiUpdate(true)
            activity.binding!!.tvWorkEmail1.text =
                activity.translationManager.EMAIL_WORK_KEY + " - Optional"
        } else {
            activity.uiUpdate(false)
            activity.binding!!.tvWorkEmail1.text = activity.translationManager.EMAIL_WORK_KEY
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}

}
