/*
 * Hides the keyboard and copies the selected to-section's id into the activity's toSectionId. The
 * spinner position serves directly as the index into toSectionList.
 */
package com.oblaro.academiaanantu.Modules.MyRequest.Transfer.SectionTransfer

import android.view.View
import android.widget.AdapterView

import com.oblaro.academiaanantu.CommonClass.Parent_Dto
import com.oblaro.academiaanantu.Utils.ProjectUtils

class ToSectionItemSelectedListener(private val activity: AddSectionTransferActivity) :
    AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        ProjectUtils.hideKeyboard(activity)
        val toSectionDto: Parent_Dto = activity.toSectionList!![position]
        activity.toSectionId = toSectionDto.id
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
