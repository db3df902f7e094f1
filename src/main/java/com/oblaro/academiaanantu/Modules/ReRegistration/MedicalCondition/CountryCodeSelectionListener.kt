/*
 * Handles a country-code spinner selection for ReregistrationMedicalDetailsActivity by clearing
 * the contact number when the chosen ISD code differs from the activity's mobileCountryCode, and
 * by setting the activity's length bounds and a LengthFilter on that field. Spinner positions must
 * line up with indexes in the activity's countryCodeList.
 */
package com.oblaro.academiaanantu.Modules.ReRegistration.MedicalCondition

import android.text.InputFilter
import android.view.View
import android.widget.AdapterView

class CountryCodeSelectionListener(private val activity: ReregistrationMedicalDetailsActivity) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (activity.countryCodeList!![position].isdCode!=activity.mobileCountryCode) {
            activity.binding!!.etContactNumber.setText("")
        }
        val max = activity.countryCodeList!![position].maximumDigit
        val min = activity.countryCodeList!![position].minimumDigit
        // A blank maximumDigit falls back to 15 and 7. For example, "10" and "8" give lengthMax 10
        // and lengthMini 8.
        if (!max.equals("", ignoreCase = true)) {
            activity.lengthMax=0
            activity.lengthMini=0
            activity.lengthMax=max.toInt()
            activity.lengthMini=min.toInt()
            // Only the maximum is enforced here, as a typing cap; lengthMini is just stored on the
            // activity.
            activity.binding!!.etContactNumber.filters = arrayOf<InputFilter>( InputFilter.LengthFilter(activity.lengthMax))
        }
        else{
            activity.lengthMax=15
            activity.lengthMini=7
            activity.binding!!.etContactNumber.filters = arrayOf<InputFilter>( InputFilter.LengthFilter(activity.lengthMax))
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        // No selection made
    }
}
