/*
 * Records the id of the city picked in spnCity as a string in the activity's cityId, taking it
 * from the spinner's selected Parent_Dto rather than from position.
 */
package com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.FeePayers

import android.view.View
import android.widget.AdapterView
import com.oblaro.academiaanantu.CommonClass.Parent_Dto

class CountryRegionCitySelectedListener(private val activity: AddFeePayerActivity) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val selectedCity = activity.binding!!.spnCity.selectedItem as Parent_Dto
        activity.cityId = "" + selectedCity.id
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
