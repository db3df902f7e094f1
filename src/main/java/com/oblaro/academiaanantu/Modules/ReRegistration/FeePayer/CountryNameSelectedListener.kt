/*
 * Handles country spinner picks: a real country stores its id on the activity as cId and triggers
 * loading of that country's regions.
 */
package com.oblaro.academiaanantu.Modules.ReRegistration.FeePayer

import android.view.View
import android.widget.AdapterView
import android.widget.AdapterView.OnItemSelectedListener
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.FeePayers.Models.Country_Dto

class CountryNameSelectedListener(private val activity :RegistrationAddFeePayerActivity): OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val selectedCountry = activity.binding!!.spnCountry.getSelectedItem() as Country_Dto
        // An entry named "Select", in any letter case, is ignored, so cId and the region list stay
        // as they were.
        if(!selectedCountry.countryName.equals("Select", ignoreCase = true)){
            activity.cId = selectedCountry.id.toString()
            activity.populateCountryRegion(activity.cId)
        }
    }
    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
