/*
 * When a country code is picked for the home telephone, this clears the field and sets lengthMaxTH
 * and lengthMiniTH on the activity from that code's entry in countryCodeList. It then caps typing
 * at the maximum with a LengthFilter; HomeTelephoneWatcher reads the same bounds to validate
 * input.
 */
package com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.FeePayers

import android.text.InputFilter
import android.view.View
import android.widget.AdapterView

class HomeTelephoneCountryCodeListener(private val activity:AddFeePayerActivity):AdapterView.OnItemSelectedListener{
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Clearing first stops a number typed under the previous code's limits from being kept
        // under the new ones.
        activity.binding!!.etHomeTelephone.setText("")
        // position indexes countryCodeList directly, so the list must follow the spinner's item
        // order.
        val maximumDigit = activity.countryCodeList!![position].maximumDigit
        val minimumDigit = activity.countryCodeList!![position].minimumDigit
        if (!maximumDigit.equals("", true)) {
            activity.lengthMaxTH = 0
            activity.lengthMiniTH = 0
            // For example, maximumDigit "10" and minimumDigit "9" give lengthMaxTH 10 and
            // lengthMiniTH 9, and the filter then refuses an eleventh character.
            activity.lengthMaxTH = maximumDigit.toInt()
            activity.lengthMiniTH = minimumDigit.toInt()
            // Assigning a new array replaces every filter the field had before.
            activity.binding!!.etHomeTelephone.filters = arrayOf<InputFilter>(
                InputFilter.LengthFilter(activity.lengthMaxTH)
            )
        } else {
            // No digit limits for this country code: fall back to defaults
            activity.lengthMaxTH = 15
            activity.lengthMiniTH = 7
            activity.binding!!.etHomeTelephone.filters = arrayOf<InputFilter>(
                InputFilter.LengthFilter(activity.lengthMaxTH)
            )
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }
}
