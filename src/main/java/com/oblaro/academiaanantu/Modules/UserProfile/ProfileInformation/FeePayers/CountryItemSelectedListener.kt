/*
 * Handles country choices: a real country stores its id on the activity as cId and loads that
 * country's regions, while the "Select" placeholder entry is ignored.
 */
package com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.FeePayers

import android.view.View
import android.widget.AdapterView
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.FeePayers.Models.Country_Dto

class CountryItemSelectedListener(private val activity: AddFeePayerActivity) :
    AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val dto = activity.binding!!.spnCountry.selectedItem as Country_Dto
        // The match ignores case, so choosing the placeholder leaves both cId and the loaded
        // regions as they were.
        if (!dto.countryName.equals("Select", true)) {
            activity.cId = dto.id.toString()
            activity.populateCountryRegion(activity.cId)
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
