/*
 * Profile rows for the student's documents. lines gives three lines per document. onRowClick shows
 * a progress dialog, downloads the file by documentId into a "Documents" folder under a name taken
 * from the path, then hides the dialog. It opens the file on success or shows the error text on
 * failure.
 */
package com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.Documents.Adapters

import android.content.Context
import android.view.View
import com.oblaro.academiaanantu.FastNetworking.DownloadFileFromURLTask
import com.oblaro.academiaanantu.FastNetworking.DownloadListener
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.Documents.Models.Document_Dto
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileRowAdapter
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.ProjectUtils
import java.io.File

/** The student's documents: type or name, status and submission date, remark. A tap downloads and opens the file. */
class DocumentsAdapter(context: Context?, list: ArrayList<Document_Dto>?) : ProfileRowAdapter<Document_Dto>(context, list) {

    override fun lines(item: Document_Dto) = listOf(
        ProjectUtils.getCorrectedString(item.documentType).ifEmpty { item.documentName },
        item.status + if (item.submissionDate > 0) "  " + ProjectUtils.getAcademiaFormatLongDate(item.submissionDate, context) else "",
        ProjectUtils.getCorrectedString(item.remark)
    )

    override fun onRowClick(view: View, position: Int) {
        val item = list!![position]
        // The cast needs this adapter to be built with a BaseActivity context, which supplies the
        // dialog and file opening.
        val activity = context as BaseActivity
        activity.showProgressDialog(activity)
        // Takes what follows the last slash, so a/b/report.pdf gives report.pdf and a path with no
        // slash is used whole. A path ending in a slash falls back to the document name.
        val fileName = item.path.substring(item.path.lastIndexOf('/') + 1).ifEmpty { item.documentName }
        DownloadFileFromURLTask(activity, "https://portal.campus.example/rest/documents/downloadFile/" + item.documentId,
            "Documents", fileName, object : DownloadListener {
                override fun onSuccess(path: String) {
                    activity.hideProgressDialog()
                    activity.openFile(File(path), activity)
                }

                override fun onFailure(error: String) {
                    activity.hideProgressDialog()
                    ProjectUtils.showLong(activity, error)
                }
            }).execute()
    }
}
