/*
 * On each spinner selection, the listener hides the keyboard and stores the chosen to-section's id
 * in the activity's toSectionId2. Spinner positions are used directly as indexes into
 * toSectionList.
 */
package com.oblaro.academiaanantu.Modules.MyRequest.Transfer.SectionTransfer

import android.view.View
import android.widget.AdapterView

import com.oblaro.academiaanantu.CommonClass.Parent_Dto
import com.oblaro.academiaanantu.Utils.ProjectUtils

class PbsToSectionItemSelectedListener(private val activity: AddSectionTransferActivity) :
    AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        ProjectUtils.hideKeyboard(activity)
        val toSectionDto: Parent_Dto = activity.toSectionList!![position]
        activity.toSectionId2 = toSectionDto.id
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
