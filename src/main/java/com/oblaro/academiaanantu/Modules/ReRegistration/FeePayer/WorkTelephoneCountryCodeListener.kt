/*
 * Sets up the work telephone field when a country code is picked. It may clear the field, stores
 * the lengthMiniTW and lengthMaxTW bounds that WorkTelephoneWatcher validates against, and adds a
 * length filter at the maximum.
 */
package com.oblaro.academiaanantu.Modules.ReRegistration.FeePayer

import android.text.InputFilter
import android.view.View
import android.widget.AdapterView
import android.widget.AdapterView.OnItemSelectedListener

class WorkTelephoneCountryCodeListener(private val activity: RegistrationAddFeePayerActivity): OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Typed text is kept only if the picked isdCode matches the activity's
        // workTelephoneCountryCode; any other code empties the field.
        if (activity.countryCodeList!![position].isdCode != activity.workTelephoneCountryCode) {
            activity.binding!!.etWorkTelephone.setText("")
        }
        val maximumDigit = activity.countryCodeList!![position].maximumDigit
        val minimumDigit = activity.countryCodeList!![position].minimumDigit
        // A blank maximumDigit gives the default 7 and 15. Otherwise both limits are parsed from
        // the entry, so a minimum "9" and maximum "10" store 9 and 10 and cap typing at 10
        // characters.
        if (maximumDigit.equals("", ignoreCase = true)) {
            activity.lengthMaxTW = 15
            activity.lengthMiniTW = 7
            activity.binding!!.etWorkTelephone.setFilters(
                arrayOf<InputFilter>(InputFilter.LengthFilter(activity.lengthMaxTW))
            )
        } else {
            activity.lengthMaxTW = 0
            activity.lengthMiniTW = 0
            activity.lengthMaxTW = maximumDigit.toInt()
            activity.lengthMiniTW = minimumDigit.toInt()
            activity.binding!!.etWorkTelephone.setFilters(
                arrayOf<InputFilter>(InputFilter.LengthFilter(activity.lengthMaxTW))
            )
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }
}
