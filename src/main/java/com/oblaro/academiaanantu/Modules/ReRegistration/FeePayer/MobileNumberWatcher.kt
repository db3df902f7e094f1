/*
 * Checks the mobile number on every edit against the activity's lengthMiniMN and lengthMaxMN. When
 * ProjectUtils.isPhoneNumberValid rejects the text, it sets an error on the field and moves focus
 * to it.
 */
package com.oblaro.academiaanantu.Modules.ReRegistration.FeePayer

import android.text.Editable
import android.text.TextWatcher
import com.oblaro.academiaanantu.Utils.ProjectUtils

class MobileNumberWatcher(private val activity: RegistrationAddFeePayerActivity): TextWatcher {

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // Empty input is skipped, so an emptied field raises no error. The bounds are read on each
        // change, so new values on the activity apply from the next keystroke.
        if (s.toString().equals("", ignoreCase = true)) {
        } else {
            if (!ProjectUtils.isPhoneNumberValid(activity.lengthMiniMN, activity.lengthMaxMN, activity.binding!!.etMobileNumber.getText().toString())) {
                activity.binding!!.etMobileNumber.setError("Please enter Mobile Number between " + activity.lengthMiniMN + " to " + activity.lengthMaxMN)
                activity.binding!!.etMobileNumber.requestFocus()
            }
        }
    }

    override fun afterTextChanged(s: Editable) {}
}
