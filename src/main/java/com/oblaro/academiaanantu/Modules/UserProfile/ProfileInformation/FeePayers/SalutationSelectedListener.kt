/*
 * Copies the id of the Profile_Dto selected in spnTitle into the activity's titleId.
 * onNothingSelected does nothing, so titleId keeps the value it last held.
 */
package com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.FeePayers

import android.view.View
import android.widget.AdapterView
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.PersonalDetails.Models.Profile_Dto

class SalutationSelectedListener(private val activity: AddFeePayerActivity) :
    AdapterView.OnItemSelectedListener {

    override fun onItemSelected(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        // The cast assumes the title spinner's adapter holds Profile_Dto items.
        val profileDto = activity.binding!!.spnTitle.selectedItem as Profile_Dto
        activity.titleId = profileDto.id
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }
}
