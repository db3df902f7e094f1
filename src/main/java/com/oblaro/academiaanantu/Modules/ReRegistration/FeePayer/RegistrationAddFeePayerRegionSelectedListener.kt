/*
 * Drives the region-to-city cascade. The listener is built with a country id, and each real region
 * choice stores cRegionId and reloads the cities for that country and region.
 */
package com.oblaro.academiaanantu.Modules.ReRegistration.FeePayer

import android.view.View
import android.widget.AdapterView
import com.oblaro.academiaanantu.CommonClass.Parent_Dto

class RegistrationAddFeePayerRegionSelectedListener(private val activity: RegistrationAddFeePayerActivity, private val cId: String) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val `object` = activity.binding!!.spnRegion.selectedItem
        val cTypeDTO = `object` as Parent_Dto
        if (!cTypeDTO.value.equals("Select", ignoreCase = true)) {
            activity.cRegionId = cTypeDTO.id.toString()
            activity.populateCountryRegionCity(cId, activity.cRegionId)
        } else {
            activity.currentCity = ""
            activity.currentCityId = 0
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}

}
