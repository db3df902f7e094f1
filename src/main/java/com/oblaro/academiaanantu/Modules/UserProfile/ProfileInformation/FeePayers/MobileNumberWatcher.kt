/*
 * Checks the mobile number on each text change against lengthMiniMN and lengthMaxMN held by the
 * activity. When ProjectUtils.isPhoneNumberValid rejects the text, it sets an error message on the
 * field and requests focus for it.
 */
package com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.FeePayers

import android.text.Editable
import android.text.TextWatcher
import com.oblaro.academiaanantu.Utils.ProjectUtils

class MobileNumberWatcher(private val activity:AddFeePayerActivity):TextWatcher {
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // Empty text gets no error, so the field can be cleared without a warning.
        if (!s.toString().equals("", true)) {
            if (!ProjectUtils.isPhoneNumberValid(
                    activity.lengthMiniMN,
                    activity.lengthMaxMN,
                    activity.binding!!.etMobileNumber.text.toString()
                )
            ) {
                activity.binding!!.etMobileNumber.error =
                    "Please enter Mobile Number between " + activity.lengthMiniMN + " to " + activity.lengthMaxMN
                // Focus is requested again after each failing change, which keeps the cursor in
                // this field while the number is out of range.
                activity.binding!!.etMobileNumber.requestFocus()
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun afterTextChanged(s: Editable) {
    }
}
