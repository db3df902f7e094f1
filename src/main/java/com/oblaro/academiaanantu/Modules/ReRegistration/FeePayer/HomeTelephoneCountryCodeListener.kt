/*
 * Adjusts the home telephone field when a country code is picked. It may clear the typed number,
 * stores the lengthMiniTH and lengthMaxTH bounds that HomeTelephoneWatcher checks, and caps input
 * with a length filter at the maximum.
 */
package com.oblaro.academiaanantu.Modules.ReRegistration.FeePayer

import android.text.InputFilter
import android.view.View
import android.widget.AdapterView
import android.widget.AdapterView.OnItemSelectedListener

class HomeTelephoneCountryCodeListener(private val activity :RegistrationAddFeePayerActivity): OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The field is cleared only when the picked entry's isdCode differs from the activity's
        // homeTelephoneCountryCode.
        if (activity.countryCodeList!![position].isdCode != activity.homeTelephoneCountryCode) {
            activity.binding!!.etHomeTelephone.setText("")
        }
        val maximumDigit = activity.countryCodeList!![position].maximumDigit
        val minimumDigit = activity.countryCodeList!![position].minimumDigit

        // An empty maximumDigit falls back to 7 and 15. Otherwise both bounds are parsed from the
        // entry, so a maximum of "10" caps the field at 10 characters.
        if (maximumDigit.equals("", ignoreCase = true)) {
            activity.lengthMaxTH = 15
            activity.lengthMiniTH = 7
            activity.binding!!.etHomeTelephone.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(activity.lengthMaxTH))
        } else {
            activity.lengthMaxTH = 0
            activity.lengthMiniTH = 0
            activity.lengthMaxTH = maximumDigit.toInt()
            activity.lengthMiniTH = minimumDigit.toInt()
            activity.binding!!.etHomeTelephone.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(activity.lengthMaxTH))
        }
    }
    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
