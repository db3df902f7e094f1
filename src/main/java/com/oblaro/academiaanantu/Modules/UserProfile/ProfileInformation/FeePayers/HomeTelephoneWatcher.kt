/*
 * Checks the home telephone on each text change against lengthMiniTH and lengthMaxTH, which
 * HomeTelephoneCountryCodeListener sets on the activity. When ProjectUtils.isPhoneNumberValid
 * rejects the text, it puts an error message on the field and moves focus back to it.
 */
package com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.FeePayers

import android.text.Editable
import android.text.TextWatcher
import com.oblaro.academiaanantu.Utils.ProjectUtils

class HomeTelephoneWatcher(private val activity:AddFeePayerActivity):TextWatcher{

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        // Empty text is skipped, so the clearing done by the country code listener raises no
        // error.
        if (!s.toString().equals("", true)) {
            if (!ProjectUtils.isPhoneNumberValid(
                    activity.lengthMiniTH,
                    activity.lengthMaxTH,
                    activity.binding!!.etHomeTelephone.text.toString()
                )
            ) {
                // The message reads the bounds at the time of each change; with the default range
                // it says "between 7 to 15".
                activity.binding!!.etHomeTelephone.error =
                    "Please enter Telephone (Home) between " + activity.lengthMiniTH + " to " + activity.lengthMaxTH
                activity.binding!!.etHomeTelephone.requestFocus()
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun afterTextChanged(s: Editable) {

    }
}
