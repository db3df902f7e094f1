/*
 * Checks the home telephone text on every change against the lengthMiniTH and lengthMaxTH bounds
 * set by HomeTelephoneCountryCodeListener. When ProjectUtils.isPhoneNumberValid rejects it, the
 * field gets an error and takes focus.
 */
package com.oblaro.academiaanantu.Modules.ReRegistration.FeePayer

import android.text.Editable
import android.text.TextWatcher
import com.oblaro.academiaanantu.Utils.ProjectUtils

class HomeTelephoneWatcher(private val activity :RegistrationAddFeePayerActivity): TextWatcher {

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            // Not needed
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // Empty text is left alone, so clearing the field shows no error.
            if (s.toString().equals("", ignoreCase = true)) {
            } else {
                // The check reads the field's current text rather than s. The message repeats the
                // bounds, for example "between 7 to 15" for the fallback range.
                if (!ProjectUtils.isPhoneNumberValid(activity.lengthMiniTH, activity.lengthMaxTH, activity.binding!!.etHomeTelephone.getText().toString())) {
                    activity.binding!!.etHomeTelephone.setError("Please enter Telephone (Home) between " + activity.lengthMiniTH + " to " + activity.lengthMaxTH)
                    activity.binding!!.etHomeTelephone.requestFocus()
                }
            }
        }

        override fun afterTextChanged(s: Editable) {
            // Not needed
        }
}
