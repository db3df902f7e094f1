/*
 * Takes the JSON reply of a document upload and passes two document names to the activity's
 * submitForm. On failure it closes the progress dialog, logs the error message and shows the
 * something-went-wrong text.
 */
package com.oblaro.academiaanantu.Modules.ReRegistration.FeePayer

import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.ProjectUtils
import org.json.JSONObject

class FeePayerDocumentUploadListener(private val activity: RegistrationAddFeePayerActivity): JSONObjectRequestListener {

    override fun onResponse(response: JSONObject) {
        var documentName1 = ProjectUtils.getCorrectedString(response.optString("path"))
        var documentName2 = ProjectUtils.getCorrectedString(response.optString("pathForSecondFile"))
        // If "path" comes back empty after ProjectUtils.getCorrectedString, the name the activity
        // already holds is used. For example, an empty "pathForSecondFile" keeps getDocumentName2.
        if (documentName1 == "") {
            documentName1 = activity.getDocumentName1
        }
        if (documentName2 == "") {
            documentName2 = activity.getDocumentName2
        }
        activity.submitForm(documentName1, documentName2)
    }

    override fun onError(error: ANError) {
        activity.hideProgressDialog()
        ProjectUtils.showLog(activity.TAG, "" + error.message)
        ProjectUtils.showLong(activity.mContext, activity.getString(
            R.string.something_went_wrong))
    }
}
