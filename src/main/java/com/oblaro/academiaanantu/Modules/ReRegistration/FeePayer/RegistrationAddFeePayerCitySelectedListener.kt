/*
 * Records the fee payer's chosen city: when the city spinner's selection changes, the selected
 * Parent_Dto's id is stored as a string in the activity's cityId.
 */
package com.oblaro.academiaanantu.Modules.ReRegistration.FeePayer

import android.view.View
import android.widget.AdapterView
import com.oblaro.academiaanantu.CommonClass.Parent_Dto

class RegistrationAddFeePayerCitySelectedListener(private val activity: RegistrationAddFeePayerActivity) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val `object` = activity.binding!!.spnCity.selectedItem
        val cTypeDTO = `object` as Parent_Dto
        // A "Select" entry, in any letter case, leaves the previous cityId unchanged.
        if (!cTypeDTO.value.equals("Select", ignoreCase = true)) {
            activity.cityId = cTypeDTO.id.toString()
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}

}
