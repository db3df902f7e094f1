/*
 * Runs the work telephone check on each edit, using the lengthMiniTW and lengthMaxTW bounds kept
 * by WorkTelephoneCountryCodeListener. It flags and focuses the field when
 * ProjectUtils.isPhoneNumberValid rejects the number.
 */
package com.oblaro.academiaanantu.Modules.ReRegistration.FeePayer

import android.text.Editable
import android.text.TextWatcher
import com.oblaro.academiaanantu.Utils.ProjectUtils

class WorkTelephoneWatcher(private val activity: RegistrationAddFeePayerActivity): TextWatcher {

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // An empty field produces no error, so clearing it never calls requestFocus.
        if (s.toString().equals("", ignoreCase = true)) {
        } else {
            if (!ProjectUtils.isPhoneNumberValid(activity.lengthMiniTW, activity.lengthMaxTW,
                    activity.binding!!.etWorkTelephone.getText().toString())
            ) {
                activity.binding!!.etWorkTelephone.setError("Please enter Telephone (Work) between " + activity.lengthMiniTW + " to " + activity.lengthMaxTW)
                activity.binding!!.etWorkTelephone.requestFocus()
            }
        }
    }

    override fun afterTextChanged(s: Editable) {}
}
