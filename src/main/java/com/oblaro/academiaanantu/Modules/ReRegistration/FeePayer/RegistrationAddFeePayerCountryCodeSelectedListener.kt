/*
 * Adapts the mobile number field to the chosen country code. The spinner position indexes
 * countryCodeList, and that entry's digit limits become the activity's length bounds and the
 * field's input filter.
 */
package com.oblaro.academiaanantu.Modules.ReRegistration.FeePayer

import android.text.InputFilter
import android.view.View
import android.widget.AdapterView

class RegistrationAddFeePayerCountryCodeSelectedListener(private val activity: RegistrationAddFeePayerActivity) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {

        // Clears the typed number only when the chosen ISD code differs from mobileCountryCode.
        if (activity.countryCodeList!![position].isdCode != activity.mobileCountryCode) {
            activity.binding!!.etMobileNumber.setText("")
        }

        val maximumDigit = activity.countryCodeList!![position].maximumDigit
        val minimumDigit = activity.countryCodeList!![position].minimumDigit

        // An empty maximumDigit falls back to limits of 15 and 7. Otherwise both strings are
        // parsed as integers; for example, "10" caps input at 10 characters.
        if (!maximumDigit.equals("",ignoreCase = true)){
            activity.lengthMaxMN = 0
            activity.lengthMiniMN = 0
            activity.lengthMaxMN = maximumDigit.toInt()
            activity.lengthMiniMN = minimumDigit.toInt()
            activity.binding!!.etMobileNumber.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(activity.lengthMaxMN))
        }else{
            // Default length limits when the country defines none
            activity.lengthMaxMN = 15
            activity.lengthMiniMN = 7
            activity.binding!!.etMobileNumber.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(activity.lengthMaxMN))
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
