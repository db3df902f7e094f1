/*
 * Switches the form between person and non-person layouts: "Person", in any letter case, calls
 * uiUpdate(true), and every other payer type calls uiUpdate(false).
 */
package com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.FeePayers

import android.view.View
import android.widget.AdapterView

class PayerTypeItemSelectedListener(private val activity:AddFeePayerActivity):AdapterView.OnItemSelectedListener{

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The item is compared through its toString, so it matches on the displayed text.
        if (activity.binding!!.spnPayerType.getItemAtPosition(position).toString().equals("Person",true)){
            activity.uiUpdate(true)
        }else{
            activity.uiUpdate(false)
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

}
