/*
 * When a country code is picked for the work telephone, this clears the field and sets lengthMaxTW
 * and lengthMiniTW on the activity from that code's entry in countryCodeList. It then caps typing
 * at the maximum with a LengthFilter; WorkTelephoneWatcher reads the same bounds to validate
 * input.
 */
package com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.FeePayers

import android.text.InputFilter
import android.view.View
import android.widget.AdapterView

class WorkTelephoneCountryCodeListener(private val activity:AddFeePayerActivity):AdapterView.OnItemSelectedListener{
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Clearing first stops a number typed under the previous code's limits from being kept
        // under the new ones.
        activity.binding!!.etWorkTelephone.setText("")
        // position indexes countryCodeList directly, so the list must follow the spinner's item
        // order.
        val maximumDigit = activity.countryCodeList!![position].maximumDigit
        val minimumDigit = activity.countryCodeList!![position].minimumDigit
        if (!maximumDigit.equals("", true)) {
            activity.lengthMaxTW = 0
            activity.lengthMiniTW = 0
            // For example, maximumDigit "12" and minimumDigit "8" give lengthMaxTW 12 and
            // lengthMiniTW 8, and the filter then refuses a thirteenth character.
            activity.lengthMaxTW = maximumDigit.toInt()
            activity.lengthMiniTW = minimumDigit.toInt()
            // Assigning a new array replaces every filter the field had before.
            activity.binding!!.etWorkTelephone.filters = arrayOf<InputFilter>(
                InputFilter.LengthFilter(activity.lengthMaxTW)
            )
        } else {
            // No digit limits for this country code: fall back to defaults
            activity.lengthMaxTW = 15
            activity.lengthMiniTW = 7
            activity.binding!!.etWorkTelephone.filters = arrayOf<InputFilter>(
                InputFilter.LengthFilter(activity.lengthMaxTW)
            )
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }
}
