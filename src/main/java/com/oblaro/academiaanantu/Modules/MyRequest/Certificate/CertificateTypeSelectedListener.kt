/*
 * Handles a pick in the certificate type spinner. It hides the keyboard, stores the chosen type's
 * id on the activity, and asks the activity to load that type's mandatory documents.
 */
package com.oblaro.academiaanantu.Modules.MyRequest.Certificate

import android.view.View
import android.widget.AdapterView

import com.oblaro.academiaanantu.CommonClass.Parent_Dto
import com.oblaro.academiaanantu.Utils.ProjectUtils

class CertificateTypeSelectedListener(private val activity: AddCertificateRequestActivity):
    AdapterView.OnItemSelectedListener {
    override fun onItemSelected(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        ProjectUtils.hideKeyboard(activity)
        val dto: Parent_Dto = activity.certificateTypeList!![position]
        activity.certificateTypeId = dto.id
        // Position 0 still sets certificateTypeId, but no mandatory documents are loaded for it.
        if (position != 0) {
            activity.populateMandatoryDocument(activity.certificateTypeId.toString() +"")
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

}
