/*
 * Shows the details of one disciplinary incident passed in through the launching intent, and lets
 * the user download any attached documents. onCreate inflates the layout and sets the static
 * captions through Initialize, then hands the deserialized record to setData, which fills each
 * value field and wires the document list. Tapping a document stores its id and file name in
 * activity fields. callAPIWithPermission then reads those fields to build the download request, so
 * they must be set before it runs, including when it is re-entered from
 * onRequestPermissionsResult. On success the saved file is opened; on failure the error is shown
 * and an event is logged.
 */
package com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.DisciplinaryAction

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import com.oblaro.academiaanantu.FastNetworking.DownloadFileFromURLTask
import com.oblaro.academiaanantu.FastNetworking.DownloadListener
import com.oblaro.academiaanantu.Helpers.Objects.ScopedStorageHelper
import com.oblaro.academiaanantu.Modules.Dashboard.DashboardActivity
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.DisciplinaryAction.Adapters.DisciplinaryDocumentAdapter
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.DisciplinaryAction.Models.DisciplinaryAction_Dto
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.DisciplinaryAction.Models.DisciplinaryDocument_Dto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.ConnectionDetector
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.MisconductDetailsBinding
import java.io.File
import java.util.ArrayList

class MisconductDetailsActivity : BaseActivity() {

    var binding: MisconductDetailsBinding? = null
    /**
     * Deserialized from the "selected_data" intent extra in onCreate, and passed to setData as a
     * non-null value.
     */
    var disciplinaryAction_dto: DisciplinaryAction_Dto? = null
    var disciplinaryDocumentAdapter: DisciplinaryDocumentAdapter? = null
    /**
     * Kept as a field because the item click listener indexes into it by list position, so it must
     * match the adapter's data.
     */
    var disciplinaryDocumentList: ArrayList<DisciplinaryDocument_Dto?>? = null
    private var mContext: Context? = null
    /**
     * Set by downloadDocument and read by callAPIWithPermission. Both fields start empty and then
     * hold the values of the last tapped document.
     */
    var docFileName: String = ""
    var documentId: String = ""
    private val TAG = "MisconductDetailsActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MisconductDetailsBinding.inflate(layoutInflater)
        val root: RelativeLayout = binding!!.root
        setContentView(root)

        ProjectUtils.showLog(TAG, "onCreate")
        mContext = this

        // Captions are set before setData fills the value fields.
        Initialize()
        // The extra must hold a DisciplinaryAction_Dto. If it is missing, the !! on the value
        // passed to setData throws and the screen never shows.
        disciplinaryAction_dto =
            intent.getSerializableExtra("selected_data") as DisciplinaryAction_Dto?

        setData(disciplinaryAction_dto!!)
    }

    private fun Initialize() {
        binding!!.includeTB.groupToolbar.title =
            translationManager.INCIDENT_DETAILS_KEY.uppercase()
        setSupportActionBar(binding!!.includeTB.groupToolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        // The toolbar is recoloured only when the global Flags.COLOR_FLAG is set.
        if (Flags.COLOR_FLAG) {
            setScreenThemeColor(R.color.colorPrimary, binding!!.includeTB.groupToolbar)
        }
        binding!!.tvTypeIncident1.setText(translationManager.TYPE_OF_INCIDENT_KEY)
        binding!!.tvDOI1.setText(translationManager.DATE_OF_INCIDENT_KEY)
        binding!!.tvDOA1.setText(translationManager.DATE_OF_ACTION_KEY)
        binding!!.tvRemark1.setText(translationManager.REMARKS_KEY)
        binding!!.tvReporterName1.setText(translationManager.REPORTER_NAME_KEY)
        binding!!.tvReportedBy1.setText(translationManager.REPORTED_BY_KEY)
        binding!!.tvStudentInvolve1.setText(translationManager.STUDENTS_INVOLVED_KEY)
        binding!!.tvDocument1.setText(translationManager.DOCUMENT_UPLOADED_KEY)
        binding!!.tvIncidentDetail1.setText(translationManager.INCIDENT_DETAILS_KEY)
        binding!!.tvActionTaken1.setText(translationManager.ACTION_TAKEN_KEY)
    }

    private fun setData(disciplinaryAction_dto: DisciplinaryAction_Dto) {
        val incidentType = ProjectUtils.getCorrectedString(disciplinaryAction_dto.getIncidentType())
        // The ignore-case compare against "" is only an emptiness check. Empty values show "-" so
        // the row never looks blank, and the same pattern is repeated for the text fields below.
        if (!incidentType.equals("",true)) {
            binding!!.tvTypeIncident.setText(incidentType)
        } else {
            binding!!.tvTypeIncident.setText("-")
        }

        val actionTaken = ProjectUtils.getCorrectedString(disciplinaryAction_dto.getActionTaken())
        if (!actionTaken.equals("",true)) {
            binding!!.tvActionTaken.setText(actionTaken)
        } else {
            binding!!.tvActionTaken.setText("-")
        }

        val dateOfIncident = disciplinaryAction_dto.getIncidentDate()
        // Dates get no "-" placeholder; whatever getAcademiaFormatLongDate returns is shown as is.
        val incidentDate = ProjectUtils.getAcademiaFormatLongDate(dateOfIncident, mContext)
        binding!!.tvDOI.setText(incidentDate)

        val dateOfAction = disciplinaryAction_dto.getDateOfAction()
        val createdDate = ProjectUtils.getAcademiaFormatLongDate(dateOfAction, mContext)
        binding!!.tvDOA.setText(createdDate)

        val code = ProjectUtils.getCorrectedString(disciplinaryAction_dto.getCode())
        val value = ProjectUtils.getCorrectedString(disciplinaryAction_dto.getValue())

        // A non-empty code is shown as a user report. For example, code "T01" with value "Smith"
        // displays "User" and "T01/Smith"; otherwise the reporter name is shown under "Others".
        if (!code.equals("",true)) {
            binding!!.tvReportedBy.setText("User")
            binding!!.tvReporterName.setText(code+"/"+value)
        } else {
            binding!!.tvReportedBy.setText("Others")
            binding!!.tvReporterName.setText(
                ProjectUtils.getCorrectedString(
                    disciplinaryAction_dto.getReporterName()
                )
            )
        }

        val incidentDetails =
            ProjectUtils.getCorrectedString(disciplinaryAction_dto.getIncidentDetails())
        if (!incidentDetails.equals("",true)) {
            binding!!.tvIncidentDetail.setText(incidentDetails)
        } else {
            binding!!.tvIncidentDetail.setText("-")
        }

        val Remarks = ProjectUtils.getCorrectedString(disciplinaryAction_dto.getRemarks())
        if (!Remarks.equals("",true)) {
            binding!!.tvRemark.setText(Remarks)
        } else {
            binding!!.tvRemark.setText("-")
        }

        val StudentInvolve =
            ProjectUtils.getCorrectedString(disciplinaryAction_dto.getStudentInvolve())
        if (!StudentInvolve.equals("",true)) {
            binding!!.tvStudentInvolve.setText(StudentInvolve)
        } else {
            binding!!.tvStudentInvolve.setText("-")
        }

        disciplinaryDocumentList = disciplinaryAction_dto.getDisciplinaryDocument_dtos()
        // A null list and an empty list both hide the documents section, so the adapter and click
        // listener are set up only when there is at least one document.
        if (disciplinaryDocumentList != null && disciplinaryDocumentList!!.size > 0) {
            binding!!.llDocuments.setVisibility(View.VISIBLE)
            disciplinaryDocumentAdapter =
                DisciplinaryDocumentAdapter(mContext, disciplinaryDocumentList)
            binding!!.lvDocument.setAdapter(disciplinaryDocumentAdapter)
            // Tapping a document downloads it
            binding!!.lvDocument.setOnItemClickListener { adapterView, view, position, l ->
                val disciplinaryDocument_dto: DisciplinaryDocument_Dto? =
                    disciplinaryDocumentList!![position]
                downloadDocument(disciplinaryDocument_dto!!)
            }
        } else {
            binding!!.llDocuments.setVisibility(View.GONE)
        }
    }

    /**
     * Stores the tapped document in fields rather than passing it on, because the download may be
     * deferred until a permission result arrives.
     */
    private fun downloadDocument(disciplinaryDocument_dto: DisciplinaryDocument_Dto) {
        documentId = disciplinaryDocument_dto.getId().toString()
        val docpath = ProjectUtils.getCorrectedString(disciplinaryDocument_dto.getPath())
        if (!docpath.equals("", true)) {
            // Keeps the text after the last slash, so "files/discipline/notice.pdf" gives
            // "notice.pdf". With no slash, lastIndexOf returns -1 and the whole path is used. An
            // empty path leaves the previous file name in place.
            docFileName = docpath.substring(docpath.lastIndexOf("/")+1)
        }

        // On Android 10 and later the download starts directly. On older versions it starts only
        // if hasPermissionInManifest returns true.
        if (ProjectUtils.hasAndroid10()) {
            callAPIWithPermission()
        } else {
            // The 100 passed here is the same request code that onRequestPermissionsResult checks
            // before retrying the download.
            if (ProjectUtils.hasPermissionInManifest(
                    this@MisconductDetailsActivity,
                    100,
                    ScopedStorageHelper.permission3
                )
            ) {
                callAPIWithPermission()
            }
        }
    }

    private fun callAPIWithPermission() {
        // Without a connection only a toast is shown, and the stored document fields stay as they
        // are.
        if (ConnectionDetector.isConnectingToInternet(mContext)) {
            val URL = "https://portal.campus.example/rest/documents/downloadFile/" + documentId
            // The progress dialog opened here is closed in both listener callbacks.
            showProgressDialog(mContext)

            // The download runs after execute(), and its outcome arrives through one of the two
            // listener methods.
            DownloadFileFromURLTask(
                mContext!!,
                URL,
                "Discipinary Action",
                docFileName,
                object : DownloadListener {
                    override fun onSuccess(path: String) {
                        hideProgressDialog()
                        ProjectUtils.showLong(
                            mContext,
                            "File is downloaded successfully at $path"
                        )
                        // The returned path is wrapped in a File and handed to openFile, so the
                        // document opens right after it is saved.
                        val file = File(path)
                        openFile(file, mContext)
                    }

                    override fun onFailure(error: String) {
                        hideProgressDialog()
                        ProjectUtils.showLong(mContext, error)
                        // Failures are also logged as an event under this fixed name.
                        firebaseEventLog("NOT_FOUND_DOCUMENT_ATTACHMENT")
                    }
                }).execute()
        } else {
            ProjectUtils.showLong(mContext, "Please Check Your Internet Connection!")
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // Relies on the base class having added a menu item with R.id.refresh, since findItem's
        // result is used without a null check. The item is hidden on this screen.
        val refreshItem = menu.findItem(R.id.refresh)
        refreshItem.isVisible = false
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow goes through onBackPressed, so it gets the same slide
            // animation as the back key.
            android.R.id.home ->
                onBackPressed()

            R.id.dashboardMenu -> {
                val intent_dash =
                    Intent(this@MisconductDetailsActivity, DashboardActivity::class.java)
                // CLEAR_TASK together with NEW_TASK removes the activities already in the task, so
                // the dashboard starts a fresh task and back does not return here.
                intent_dash.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent_dash)
                finish()
            }
        }
        // Both handled items still fall through to the base implementation.
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request code 100, the one used by downloadDocument and the dialog below, is handled
        // here.
        if (requestCode == 100) {
            // An empty result array is treated the same as a denial.
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callAPIWithPermission()
            } else {
                // On denial a dialog explains the need. Its first handler checks the permission
                // again and downloads only if that check now passes, while the second handler just
                // dismisses the dialog.
                ProjectUtils.showDialog(mContext, getString(R.string.app_name),
                    getString(R.string.permission_msg),
                    { dialog: android.content.DialogInterface?, which: Int ->
                        dialog!!.dismiss()
                        if (ProjectUtils.hasPermissionInManifest(
                                this@MisconductDetailsActivity,
                                100,
                                ScopedStorageHelper.permission3
                            )
                        ) {
                            callAPIWithPermission()
                        }
                    },
                    { dialog: android.content.DialogInterface?, which: Int ->
                        dialog!!.dismiss()
                    }, false
                )
            }
        }
    }

    public override fun onBackPressed() {
        super.onBackPressed()

        // The slide transition is applied after super.onBackPressed, and finish is then called
        // explicitly.
        overridePendingTransition(
            R.anim.slide_in_left,
            R.anim.slide_out_right
        )
        finish()
    }
}
