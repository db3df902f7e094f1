/*
 * Handles a pick in the course certificate spinner by hiding the keyboard and storing the chosen
 * entry's id on the activity.
 */
package com.oblaro.academiaanantu.Modules.MyRequest.Certificate

import android.view.View
import android.widget.AdapterView

import com.oblaro.academiaanantu.CommonClass.Parent_Dto
import com.oblaro.academiaanantu.Utils.ProjectUtils

class CourseCertificateSelectedListener(private val activity: AddCertificateRequestActivity):
    AdapterView.OnItemSelectedListener {
    override fun onItemSelected(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        ProjectUtils.hideKeyboard(activity)
        // Relies on the spinner's items being in the same order as courseCertificateList.
        val dto: Parent_Dto = activity.courseCertificateList!!.get(position)
        activity.courseCertificateId = dto.id
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

}
