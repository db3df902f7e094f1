/*
 * Handles region picks on the add-fee-payer screen. A real region stores its id in cRegionId and
 * asks the activity to load that region's cities for the country id cId given at construction.
 */
package com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.FeePayers

import android.view.View
import android.widget.AdapterView
import com.oblaro.academiaanantu.CommonClass.Parent_Dto

class CountryRegionSelectedListener(private val activity: AddFeePayerActivity, private val cId: String)
    : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val selectedCountryRegion = activity.binding!!.spnRegion.selectedItem as Parent_Dto
        // The "Select" placeholder, matched case-insensitively, loads nothing and clears
        // currentCity and currentCityId.
        if (!selectedCountryRegion.value.equals("Select", true)) {
            activity.cRegionId = "" + selectedCountryRegion.id
            activity.populateCountryRegionCity(cId, activity.cRegionId)
        } else {
            activity.currentCity = ""
            activity.currentCityId = 0
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
