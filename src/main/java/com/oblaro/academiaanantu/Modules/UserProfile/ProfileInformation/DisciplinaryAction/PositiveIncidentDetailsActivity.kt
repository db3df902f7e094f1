/*
 * Shows the details of one positive incident handed over in the launching intent and lets the user
 * download and open any attached document. onCreate sets up the toolbar and translated labels
 * through Initialize, then setData fills the value views and binds the document list. Tapping a
 * document runs downloadDocument, which stores documentId and docFileName in fields before a
 * storage permission check. callAPIWithPermission reads those fields later, either directly or
 * after onRequestPermissionsResult, so they must be set before any of those calls.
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
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.DisciplinaryAction.Models.PositiveIncident_Dto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.ConnectionDetector
import com.oblaro.academiaanantu.Utils.Flags.COLOR_FLAG
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.Utils.ProjectUtils.getAcademiaFormatLongDate
import com.oblaro.academiaanantu.Utils.ProjectUtils.getCorrectedString
import com.oblaro.academiaanantu.Utils.ProjectUtils.hasAndroid10
import com.oblaro.academiaanantu.Utils.ProjectUtils.hasPermissionInManifest
import com.oblaro.academiaanantu.Utils.ProjectUtils.showLong
import com.oblaro.academiaanantu.databinding.IncidentPositiveDetailsBinding
import java.io.File

class PositiveIncidentDetailsActivity : BaseActivity() {
    private var mContext: Context? = null
    lateinit var binding: IncidentPositiveDetailsBinding
    var disciplinaryDocumentAdapter: DisciplinaryDocumentAdapter? = null
    var positiveIncidentDto: PositiveIncident_Dto? = null
    /**
     * Holds the same list the adapter shows, so a click position indexes straight into it.
     */
    var disciplinaryDocumentList: ArrayList<DisciplinaryDocument_Dto>? = null
    /**
     * Set by downloadDocument and read by callAPIWithPermission, possibly after a permission
     * dialog has come and gone.
     */
    var docFileName: String = ""
    var documentId: String = ""
    private val TAG = "PositiveIncidentDetailsActivity"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = IncidentPositiveDetailsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        ProjectUtils.showLog(TAG, "onCreate")
        mContext = this
        // Initialize runs before the data is read so the toolbar and caption labels are in place
        // even when setData is skipped.
        Initialize()
        positiveIncidentDto =
            intent.getSerializableExtra("selected_data") as PositiveIncident_Dto

        // setData only runs when the extra produced a non-null object.
        positiveIncidentDto?.let { setData(it) }
    }

    private fun Initialize() {
        // The toolbar title is set before setSupportActionBar, so the action bar takes over a
        // toolbar that already has its title.
        binding.includeTB.groupToolbar.setTitle(translationManager.INCIDENT_DETAILS_KEY.uppercase())
        setSupportActionBar(binding.includeTB.groupToolbar)

        //show back button on toolbar
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        //if color flag is true then custom them color set from this method..
        if (COLOR_FLAG) {
            setScreenThemeColor(R.color.colorPrimary, binding.includeTB.groupToolbar)
        }
        // The views ending in 1 hold captions from translationManager, while their partners
        // without the suffix get values in setData.
        binding.tvTypeIncident1.text = translationManager.TYPE_OF_INCIDENT_KEY
        binding.tvDOI1.text = translationManager.DATE_OF_INCIDENT_KEY
        binding.tvReportedBy1.text = translationManager.REPORTED_BY_KEY
        binding.tvStudentInvolve1.text = translationManager.STUDENTS_INVOLVED_KEY
        binding.tvRemark1.text = translationManager.REMARKS_KEY
        binding.tvReporterName1.text = translationManager.REPORTER_NAME_KEY
        binding.tvRating1.text = translationManager.RATING_KEY
        binding.tvDocument1.text = translationManager.DOCUMENT_UPLOADED_KEY
        binding.tvCategoryIncident1.text = translationManager.CATEGORY_OF_INCIDENT_KEY
        binding.tvHonour1.text = translationManager.AWARD_NAME_KEY
        binding.tvIncidentDetail1.text = translationManager.INCIDENT_DETAILS_KEY
    }

    private fun setData(item: PositiveIncident_Dto) {
        //take the corrected string for the given value
        val typeIncident = getCorrectedString(item.incidentType)
        // Only an exact empty string counts as missing, and such fields show "-" instead of a
        // blank.
        if (!typeIncident.equals("", ignoreCase = true)) {
            binding.tvTypeIncident.text = typeIncident
        } else {
            binding.tvTypeIncident.text = "-"
        }
        //show date as per format is already defined in the below function
        val incidentDate = item.incidentDate
        // The date goes through the shared formatter with no "-" fallback, so whatever it returns
        // is shown.
        val date = getAcademiaFormatLongDate(incidentDate, mContext)
        binding.tvDOI.text = date

        val categoryIncident = getCorrectedString(item.categoryIncident)
        if (!categoryIncident.equals("", ignoreCase = true)) {
            binding.tvCategoryIncident.text = categoryIncident
        } else {
            binding.tvCategoryIncident.text = "-"
        }

        val incidentDetails = getCorrectedString(item.incidentDetails)
        if (!incidentDetails.equals("", ignoreCase = true)) {
            binding.tvIncidentDetail.text = incidentDetails
        } else {
            binding.tvIncidentDetail.text = "-"
        }

        val remark = getCorrectedString(item.remarks)
        if (!remark.equals("", ignoreCase = true)) {
            binding.tvRemark.text = remark
        } else {
            binding.tvRemark.text = "-"
        }

        val rating = getCorrectedString(item.rating)
        if (!rating.equals("", ignoreCase = true)) {
            binding.tvRating.text = rating
        } else {
            binding.tvRating.text = "-"
        }

        val studentInvolve = getCorrectedString(item.studentInvolve)
        if (!studentInvolve.equals("", ignoreCase = true)) {
            binding.tvStudentInvolve.text = studentInvolve
        } else {
            binding.tvStudentInvolve.text = "-"
        }
        val honorName = getCorrectedString(item.honourName)
        if (!honorName.equals("", ignoreCase = true)) {
            binding.tvHonour.text = honorName
        } else {
            binding.tvHonour.text = "-"
        }
        val reporterUserId = item.reporterUserId
        val reporterName = getCorrectedString(item.reporterUserName)


        // Any id whose text is not empty marks the reporter as "User"; the name is shown in both
        // branches.
        if (!reporterUserId.toString().equals("", ignoreCase = true)) {
            binding.tvReportedBy.text = "User"
            binding.tvReporterName.text = reporterName
        } else {
            binding.tvReportedBy.text = "Others"
            binding.tvReporterName.text = reporterName
        }

        disciplinaryDocumentList = item.incidentDocument_dtos
        //set document list and open a document on click
        if (disciplinaryDocumentList != null && disciplinaryDocumentList!!.size > 0) {
            binding.llDocuments.visibility = View.VISIBLE
            disciplinaryDocumentAdapter =
                DisciplinaryDocumentAdapter(mContext, disciplinaryDocumentList)
            binding.lvDocument.adapter = disciplinaryDocumentAdapter
            binding.lvDocument.onItemClickListener =
                AdapterView.OnItemClickListener { parent, view, position, id ->
                    val disciplinaryDocumentDto = disciplinaryDocumentList!![position]
                    downloadDocument(disciplinaryDocumentDto)
                }
        } else {
            binding.llDocuments.visibility = View.GONE
        }
    }

    private fun downloadDocument(disciplinaryDocumentDto: DisciplinaryDocument_Dto) {
        // documentId goes into the download URL built in callAPIWithPermission.
        documentId = disciplinaryDocumentDto.id.toString()
        val filePath = getCorrectedString(disciplinaryDocumentDto.path)
        if (!filePath.equals("", ignoreCase = true)) {
            // Keeps only the text after the last slash. For example, "files/2/report.pdf" gives
            // "report.pdf", and a path with no slash gives lastIndexOf of -1, which becomes index
            // 0 and keeps the whole path. An empty path leaves docFileName as it was.
            docFileName = filePath.substring(filePath.lastIndexOf("/") + 1)
        }

        // When hasAndroid10 is true, no runtime storage permission is checked.
        if (hasAndroid10()) {
            callAPIWithPermission()
        } else {
            // The download starts right away only if hasPermissionInManifest returns true.
            // Otherwise it continues only when a result with request code 100 reaches
            // onRequestPermissionsResult.
            if (hasPermissionInManifest(
                    this, 100, ScopedStorageHelper.permission3
                )
            ) {
                callAPIWithPermission()
            }
        }
    }


    /**
     * This method call when we find storage permission is granted. Using this permission we can access Download Folder of Phone Memory.
     */
    private fun callAPIWithPermission() {
        // The download runs only when a connection is detected; otherwise the user is told to
        // check it and nothing is started.
        if (ConnectionDetector.isConnectingToInternet(this)) {
            // The document id is appended to a fixed base URL.
            val url = "https://portal.example/rest/documents/downloadFile/" + documentId
            // The progress dialog shown here is hidden in both the success and the failure
            // callbacks, so every path of the task closes it.
            showProgressDialog(mContext)

            DownloadFileFromURLTask(
                mContext as Context, url, "Discipinary Action", docFileName,
                object : DownloadListener {
                    override fun onSuccess(path: String) {
                        hideProgressDialog()
                        showLong(mContext, "File is downloaded successfully at $path")
                        // Opens the file at the path the task reports, not at a path built from
                        // docFileName.
                        openFile(File(path), mContext)
                    }

                    override fun onFailure(error: String) {
                        hideProgressDialog()
                        ProjectUtils.showLong(mContext, error)
                        // Logs a failure event so broken attachments can be counted.
                        firebaseEventLog("NOT_FOUND_DOCUMENT_ATTACHMENT")
                    }
                }
            ).execute()
        } else {
            showLong(mContext, "Please Check Your Internet Connection!")
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Relies on the base class having put a refresh item in the menu, which this screen then
        // hides.
        super.onCreateOptionsMenu(menu)
        menu.findItem(R.id.refresh).isVisible = false
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when (id) {
            R.id.dashboardMenu -> {
                val dashboard = Intent(this, DashboardActivity::class.java)
                // NEW_TASK together with CLEAR_TASK clears the task, so the dashboard becomes its
                // only screen and back does not return here.
                dashboard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(dashboard)
                finish()
            }
            // The toolbar back arrow goes through onBackPressed, so it gets the same slide
            // animation as the hardware back key.
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        /*This code used to manage the user reaction on permission dialog.*/
        if (requestCode == 100) {
            var flag = false
            // Only the first result is checked, matching the single permission requested.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                flag = true
            } else {
                ProjectUtils.showDialog(mContext,
                    getString(R.string.app_name),
                    getString(R.string.permission_msg),
                    { dialog, id ->
                        dialog.dismiss()
                        // From the retry dialog, the check runs again, and the download starts
                        // only if it now passes. Cancelling just closes the dialog and drops the
                        // download.
                        if (hasPermissionInManifest(
                                this, 100, ScopedStorageHelper.permission3
                            )
                        ) {
                            callAPIWithPermission()
                        }
                    },
                    { dialog, id ->
                        dialog.dismiss()
                    },
                    false)
            }

            /* Call the API once the permission is granted.*/if (flag) {
                callAPIWithPermission()
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The slide animation is applied right after super.onBackPressed, before finish, so
        // leaving the screen slides to the right.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        finish()
    }
}
