/*
 * Handles a pick of the certificate category. It hides the mandatory document panel, records the
 * category name, refills the certificate types for it, and switches the activity's layout to match
 * the category.
 */
package com.oblaro.academiaanantu.Modules.MyRequest.Certificate

import android.view.View
import android.widget.AdapterView

class RequesterContentSelectedListener(private val activity: AddCertificateRequestActivity):
    AdapterView.OnItemSelectedListener {
    override fun onItemSelected(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {


        // The panel is hidden because the certificate types are refilled below, so documents shown
        // for an earlier type would no longer apply.
        if(activity.binding!!.llMandatoryDoc.visibility == View.VISIBLE) {
            activity.binding!!.llMandatoryDoc.visibility=View.GONE
        }
        activity.certificateCategoryName = (activity.certificateCategoryList[position] as String?)!!
        activity.populateCertificateType(activity.certificateCategoryName)
        // "Courses" maps to updateUI(1), "Community" to updateUI(2), and any other name to
        // updateUI(0).
        if (activity.certificateCategoryName == "Courses") {
            activity.updateUI(1)

        } else if (activity.certificateCategoryName == "Community") {
            activity.updateUI(2)

        } else {
            activity.updateUI(0)

        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

}
