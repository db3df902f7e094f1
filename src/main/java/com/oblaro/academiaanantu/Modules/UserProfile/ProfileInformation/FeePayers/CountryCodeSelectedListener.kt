/*
 * Keeps the mobile number field's length rules in step with the chosen country code. On each pick
 * it clears the field and reads maximumDigit and minimumDigit from the activity's countryCodeList
 * at the same position. It stores them as lengthMaxMN and lengthMiniMN and limits typing with a
 * LengthFilter of the maximum.
 */
package com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.FeePayers

import android.text.InputFilter
import android.view.View
import android.widget.AdapterView

class CountryCodeSelectedListener(private val activity: AddFeePayerActivity) :
    AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Cleared so that digits typed under the previous code are dropped.
        activity.binding!!.etMobileNumber.setText("")
        var maximumDigit = activity.countryCodeList!![position].maximumDigit
        var minimumDigit = activity.countryCodeList!![position].minimumDigit
        // An empty maximumDigit picks the fallback bounds. Otherwise both strings go through
        // toInt(), so minimumDigit must then hold a number too.
        if (!maximumDigit.equals("", true)) {
            activity.lengthMaxMN = 0
            activity.lengthMiniMN = 0
            activity.lengthMaxMN = maximumDigit.toInt()
            activity.lengthMiniMN = minimumDigit.toInt()
            activity.binding!!.etMobileNumber.filters = arrayOf<InputFilter>(
                InputFilter.LengthFilter(
                    activity.lengthMaxMN
                )
            )
        } else {
            // No digit limits defined for this country code: use default bounds
            activity.lengthMaxMN = 15
            activity.lengthMiniMN = 7
            activity.binding!!.etMobileNumber.filters = arrayOf<InputFilter>(
                InputFilter.LengthFilter(
                    activity.lengthMaxMN
                )
            )
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
