/*
 * Shows one negative disciplinary incident, received as a serialized object in the launching
 * intent, and lets the user download and open the documents attached to it. onCreate fills the
 * toolbar and captions through Initialize, then fills the value fields and the document list
 * through setData. Tapping a document runs downloadDocument, which stores the document's id and
 * file name in fields. It then either downloads at once or waits for a permission result with
 * request code 100. callAPIWithPermission reads those two fields, so a download started after the
 * permission dialog uses whichever document was tapped last.
 */
package com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.DisciplinaryAction

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import com.oblaro.academiaanantu.FastNetworking.DownloadFileFromURLTask
import com.oblaro.academiaanantu.FastNetworking.DownloadListener
import com.oblaro.academiaanantu.Helpers.Objects.ScopedStorageHelper
import com.oblaro.academiaanantu.Modules.Dashboard.DashboardActivity
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.DisciplinaryAction.Adapters.DisciplinaryDocumentAdapter
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.DisciplinaryAction.Models.DisciplinaryDocument_Dto
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.DisciplinaryAction.Models.NegativeIncident_Dto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.ConnectionDetector
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.IncidentNegativeDetailsBinding
import java.io.File
import java.util.ArrayList

class NegativeIncidentDetailsActivity : BaseActivity() {
    /**
     * Set to this activity in onCreate and read with !! by the download code, so it must not be
     * used before onCreate.
     */
    private var mContext: Context? = null
    var negativeIncident_dto: NegativeIncident_Dto? = null
    var disciplinaryDocumentList: ArrayList<DisciplinaryDocument_Dto>? = null
    var disciplinaryDocumentAdapter: DisciplinaryDocumentAdapter? = null
    /**
     * File name of the last tapped document; if a later document has an empty path, the earlier
     * name stays.
     */
    var docFileName: String = ""
    /**
     * Id of the last tapped document, appended to the download URL.
     */
    var documentId: String = ""
    var binding: IncidentNegativeDetailsBinding? = null
    private val TAG: String = NegativeIncidentDetailsActivity::class.java.getSimpleName()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = IncidentNegativeDetailsBinding.inflate(layoutInflater)
        setContentView(binding!!.getRoot())
        ProjectUtils.showLog(TAG, "onCreate")
        mContext = this
        Initialize()
        // The cast accepts null, but setData is called with !!, so opening this screen without a
        // "selected_data" extra throws.
        negativeIncident_dto =
            intent.getSerializableExtra("selected_data") as NegativeIncident_Dto?
        setData(negativeIncident_dto!!)
    }

    private fun Initialize() {
        // The toolbar shows the translated title in upper case, while the caption further down
        // keeps its original case.
        binding!!.includeTB.groupToolbar.title =
            translationManager!!.INCIDENT_DETAILS_KEY.uppercase()
        setSupportActionBar(binding!!.includeTB.groupToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Apply screen theme color.
        if (Flags.COLOR_FLAG) {
            // Tinting is applied only when the global colour flag is on; otherwise the toolbar
            // keeps its layout colour.
            setScreenThemeColor(R.color.colorPrimary, binding!!.includeTB.groupToolbar)
        }

        // Apply screen translations.
        binding!!.tvTypeIncident1.text = translationManager!!.TYPE_OF_INCIDENT_KEY
        binding!!.tvDOI1.text = translationManager!!.DATE_OF_INCIDENT_KEY
        binding!!.tvDateofAction1.text = translationManager!!.DATE_OF_ACTION_KEY
        binding!!.tvReportedBy1.text = translationManager!!.REPORTED_BY_KEY
        binding!!.tvReporterName1.text = translationManager!!.REPORTER_NAME_KEY
        binding!!.tvStudentInvolve1.text = translationManager!!.STUDENTS_INVOLVED_KEY
        binding!!.tvRemark1.text = translationManager!!.REMARKS_KEY
        binding!!.tvRating1.text = translationManager!!.RATING_KEY
        binding!!.tvDocument1.text = translationManager!!.DOCUMENT_UPLOADED_KEY
        binding!!.tvIncidentDetail1.text = translationManager!!.INCIDENT_DETAILS_KEY
        binding!!.tvActionTaken1.text = translationManager!!.ACTION_TAKEN_KEY
    }

    private fun setData(negativeIncident_dto: NegativeIncident_Dto) {
        // Each text field follows the same rule: the corrected value is shown as is, and an empty
        // result is shown as "-".
        var incidentType = ProjectUtils.getCorrectedString(negativeIncident_dto.incidentType)
        if (!incidentType.equals("")) {
            binding!!.tvTypeIncident.text = incidentType
        } else {
            binding!!.tvTypeIncident.text = "-"
        }

        var incidentDate =
            ProjectUtils.getAcademiaFormatLongDate(negativeIncident_dto.incidentDate, mContext)
        // The formatted dates are shown directly, with no "-" fallback.
        binding!!.tvDOI.text = incidentDate

        var dateOfAction =
            ProjectUtils.getAcademiaFormatLongDate(negativeIncident_dto.dateOfAction, mContext)
        binding!!.tvDateofAction.text = dateOfAction


        var actionTaken = ProjectUtils.getCorrectedString(negativeIncident_dto.actionTaken)
        if (!actionTaken.equals("")) {
            binding!!.tvActionTaken.text = actionTaken
        } else {
            binding!!.tvActionTaken.text = "-"
        }

        var incidentDetails = ProjectUtils.getCorrectedString(negativeIncident_dto.incidentDetails)
        if (!incidentDetails.equals("")) {
            binding!!.tvIncidentDetail.text = incidentDetails
        } else {
            binding!!.tvIncidentDetail.text = "-"
        }

        var remarks = ProjectUtils.getCorrectedString(negativeIncident_dto.remarks)
        if (!remarks.equals("")) {
            binding!!.tvRemark.text = remarks
        } else {
            binding!!.tvRemark.text = "-"
        }

        var rating = ProjectUtils.getCorrectedString(negativeIncident_dto.rating)
        if (!rating.equals("")) {
            binding!!.tvRating.text = rating
        } else {
            binding!!.tvRating.text = "-"
        }
        var studentInvolve = ProjectUtils.getCorrectedString(negativeIncident_dto.studentInvolve)
        if (!studentInvolve.equals("")) {
            binding!!.tvStudentInvolve.text = studentInvolve
        } else {
            binding!!.tvStudentInvolve.text = "-"
        }
        // A null id becomes the text "null", which is not empty, so only an id whose string form
        // is empty selects "Others". Both branches show the same reporter name.
        var reporterUserId = negativeIncident_dto.reporterUserId.toString()
        var reporterUserName = ProjectUtils.getCorrectedString(negativeIncident_dto.reporterUserName)
        if (!reporterUserId.equals("")) {
            binding!!.tvReportedBy.text = "User"
            binding!!.tvReporterName.text = reporterUserName
        } else {
            binding!!.tvReportedBy.text = "Others"
            binding!!.tvReporterName.text = reporterUserName
        }


        /*
        Adding data into Document Attached View
         */
        disciplinaryDocumentList = negativeIncident_dto.incidentDocument_dtos
        // A null or empty document list hides the whole documents section, so no click listener is
        // attached.
        if (disciplinaryDocumentList != null && disciplinaryDocumentList!!.size > 0) {
            binding!!.llDocuments.visibility = View.VISIBLE
            disciplinaryDocumentAdapter =
                DisciplinaryDocumentAdapter(mContext, disciplinaryDocumentList!!)
            binding!!.lvDocument.adapter = disciplinaryDocumentAdapter
            binding!!.lvDocument.onItemClickListener =
                AdapterView.OnItemClickListener { parent, view, position, id ->
                    var disciplinaryDocument_dto: DisciplinaryDocument_Dto? =
                        disciplinaryDocumentList!![position]
                    downloadDocument(disciplinaryDocument_dto!!)
                }
        } else {
            binding!!.llDocuments.visibility = View.GONE
        }
    }

    private fun downloadDocument(disciplinaryDocument_dto: DisciplinaryDocument_Dto) {
        // A document without an id throws here before any download starts.
        documentId = disciplinaryDocument_dto.id!!
        var path = ProjectUtils.getCorrectedString(disciplinaryDocument_dto.path)
        if (!path.equals("")) {
            // Keeps the text after the last "/", so "docs/2/report.pdf" gives "report.pdf". A path
            // with no slash gives lastIndexOf -1, which becomes start 0, so the whole path is
            // used.
            var docFileName = path!!.substring(path.lastIndexOf("/") + 1)
            this.docFileName = docFileName
        }

        // On Android 10 and above the download starts with no permission check. Below that, it
        // starts only if the permission check returns true. Otherwise onRequestPermissionsResult
        // with code 100 takes over.
        if (ProjectUtils.hasAndroid10()) {
            callAPIWithPermission()
        } else if (ProjectUtils.hasPermissionInManifest(
                this, 100,
                ScopedStorageHelper.permission3
            )
        ) {
            callAPIWithPermission()
        }
    }

    private fun callAPIWithPermission() {
        // Without a connection only a toast is shown, and no progress dialog or download task is
        // created.
        if (ConnectionDetector.isConnectingToInternet(this)) { // Show progress dialog.
            val DOWNLOAD_URL: String = "https://portal.campus.example/rest/documents/downloadFile/" + documentId
            // The dialog shown here is hidden in both listener callbacks, so every outcome that
            // reaches the listener closes it.
            showProgressDialog(mContext)
            DownloadFileFromURLTask(
                mContext!!, DOWNLOAD_URL, "Discipinary Action", docFileName,
                object : DownloadListener {
                    override fun onSuccess(fPath: String) {
                        hideProgressDialog()
                        ProjectUtils.showLong(
                            this@NegativeIncidentDetailsActivity.mContext,
                            "File is downloaded successfully at $fPath"
                        )
                        // After the toast, the downloaded file is opened from the path the task
                        // reports.
                        openFile(File(fPath), mContext)
                    }

                    override fun onFailure(errorMsg: String) {
                        // Close progress dialog.
                        hideProgressDialog()
                        ProjectUtils.showLong(this@NegativeIncidentDetailsActivity.mContext, errorMsg)
                        // A failed download is also logged as an analytics event, after the error
                        // text is shown.
                        firebaseEventLog("NOT_FOUND_DOCUMENT_ATTACHMENT")
                    }
                }
            ).execute()
        } else {
            ProjectUtils.showLong(
                this@NegativeIncidentDetailsActivity.mContext,
                "Please Check Your Internet Connection!"
            )
        }
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // Hides the refresh item in the menu left by the super call; returning true keeps the menu
        // shown.
        menu.findItem(R.id.refresh).isVisible = false
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item!!.getItemId()) {
            // Goes through onBackPressed so that the slide animation and finish run.
            android.R.id.home -> onBackPressed()

            R.id.dashboardMenu -> {
                val intent = Intent(this, DashboardActivity::class.java)
                // Clearing the task leaves the dashboard as the only activity, and finish ends
                // this screen as well.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
            }
        }
        // The super call still runs for every item, including those handled above.
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 100) {
            // An empty result array, as when the request is interrupted, counts as a denial. The
            // dialog's first button checks the permission again and downloads only if that check
            // returns true; the second button just dismisses.
            if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ProjectUtils.showDialog(
                    mContext,
                    getString(R.string.app_name),
                    getString(R.string.permission_msg),
                    { dialog, which ->
                        dialog?.dismiss()
                        if (ProjectUtils.hasPermissionInManifest(
                                this, 100,
                                ScopedStorageHelper.permission3
                            )
                        ) {
                            callAPIWithPermission()
                        }
                    },
                    { dialog, which -> dialog?.dismiss() },
                    false
                )
            } else {
                // When granted, the download uses the documentId and docFileName stored by the
                // last tap.
                callAPIWithPermission()
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The reverse slide animation marks this as a backward move before the activity is
        // finished.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish()
    }
}
