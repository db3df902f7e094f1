/*
 * Copies the id of the Profile_Dto selected in the title spinner into the activity's titleId on
 * each selection.
 */
package com.oblaro.academiaanantu.Modules.ReRegistration.FeePayer

import android.view.View
import android.widget.AdapterView
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.PersonalDetails.Models.Profile_Dto

class RegistrationAddFeePayerTitleSelectedListener(private val activity: RegistrationAddFeePayerActivity) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Unlike the city and region listeners, this one filters no "Select" entry, so any
        // selected item sets titleId.
        val `object` = activity.binding!!.spnTitle.selectedItem
        val dto = `object` as Profile_Dto
        activity.titleId = dto.id
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
