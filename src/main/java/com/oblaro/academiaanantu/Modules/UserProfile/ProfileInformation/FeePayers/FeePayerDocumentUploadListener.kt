/*
 * Receives the server reply to the fee payer document upload. On success it passes the two
 * returned file paths to the activity's submitForm; on error it hides the progress dialog, logs
 * the message and shows a generic error toast.
 */
package com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.FeePayers

import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.ProjectUtils
import org.json.JSONObject

class FeePayerDocumentUploadListener(private val activity:AddFeePayerActivity):JSONObjectRequestListener{
    override fun onResponse(response: JSONObject) {
        // optString does not throw on a missing key, so submitForm is still called even when a
        // path is absent from the reply.
        val path = ProjectUtils.getCorrectedString(response.optString("path"))
        val pathForSecondFile = ProjectUtils.getCorrectedString(response.optString("pathForSecondFile"))
        activity.submitForm(path,pathForSecondFile)
    }

    override fun onError(error: ANError) {
        // This listener hides the dialog only on error; on success it leaves that to the activity.
        activity.hideProgressDialog()
        ProjectUtils.showLog(activity.TAG, "" + error.message)
        ProjectUtils.showLong(
            activity.mContext,
            activity.getString(R.string.something_went_wrong)
        )
    }


}
