/*
 * Shows the execution details of a service request and lets the user download its certificate as a
 * PDF. Intent extras fill the screen, and an optional ExecutionCertificate_Dto pre-fills the
 * remark, the handover date and the server ids of the submission mode and closure reason. Two GET
 * calls then run in a chain: the mode list loads first and, only on success, starts the
 * closure-reason load. Each builds a spinner with a leading "Select" row and preselects the saved
 * id. The print button validates the three inputs and opens a dialog that fetches certificate
 * names; the chosen id drives the download, which below Android 10 is gated by a storage
 * permission.
 */
package com.oblaro.academiaanantu.Modules.MyRequest.Others

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.DatePicker
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.oblaro.academiaanantu.FastNetworking.DownloadFileFromURLTask2
import com.oblaro.academiaanantu.FastNetworking.DownloadListener
import com.oblaro.academiaanantu.FastNetworking.NetworkCalls
import com.oblaro.academiaanantu.Helpers.Objects.ScopedStorageHelper
import com.oblaro.academiaanantu.Modules.Dashboard.DashboardActivity
import com.oblaro.academiaanantu.Modules.MyRequest.Others.Adapters.ExecutionAdapter
import com.oblaro.academiaanantu.Modules.MyRequest.Others.Models.ExecutionCertificate_Dto
import com.oblaro.academiaanantu.Modules.MyRequest.Others.Models.Execution_Dto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.ConnectionDetector
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.LeaveExecutionActivityBinding

import java.io.File
import java.util.Calendar
import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

class ExecutionActivity : BaseActivity(), View.OnClickListener {
    var binding: LeaveExecutionActivityBinding? = null
    private var spnCertificateName: Spinner? = null
    private var mContext: Context? = null
    /**
     * Compared case-insensitively to "Closed" in disableViews; it stays empty when the extra is
     * absent, which leaves the inputs editable.
     */
    var status: String = ""
    var approverName: String = ""
    /**
     * Sent as the certificateCategory query value when certificate names are fetched.
     */
    var leaveType: String = ""
    /**
     * Sent as serviceRequestId in the download's form body.
     */
    var requestId: String = ""
    /**
     * Server id of the certificate chosen in the dialog, kept as text; it goes into both the
     * download params and the PDF file name.
     */
    var certificateId: String = ""
    var endDate: String = ""
    /**
     * Adapter position of the row whose id equals modeId, not a server id; the mode spinner
     * preselects and highlights this position, as closureId1 does for the closure spinner.
     */
    var modeId1: Int = 0
    var closureId1: Int = 0
    /**
     * Date picker state: it starts at today and then follows the last date picked, so reopening
     * the picker shows that date.
     */
    var mDay: Int = 0
    var mMonth: Int = 0
    var mYear: Int = 0
    var closureId: Int = 0
    /**
     * date1 is the picked handover date from ProjectUtils.getLongDateFormat; date2 holds today's
     * value and serves as the picker's minimum, so earlier days can't be chosen.
     */
    var date1: Long? = null
    var date2: Long? = null
    /**
     * Server id of the saved submission mode; it is 0 when no certificate DTO was passed, which
     * matches the "Select" placeholder id.
     */
    var modeId: Int = 0
    /**
     * Shared by all three list fetches: each one replaces it, and the certificate dialog's
     * selection listener reads it by position, so it must hold the list the visible spinner was
     * built from.
     */
    var executionList: ArrayList<Execution_Dto>? = null
    var calendarDefault: Calendar? = null
    var executionCertificateDto: ExecutionCertificate_Dto? = null
    var executionAdapter: ExecutionAdapter? = null
    private val TAG = ExecutionActivity::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = LeaveExecutionActivityBinding.inflate(layoutInflater)
        val root: View = binding!!.getRoot()
        setContentView(root)

        ProjectUtils.showLog(TAG, "onCreate")
        mContext = this@ExecutionActivity

        // Extras are read before Initialize, which uses approverName and the DTO, and before the
        // fetches, which use leaveType and the ids taken from the DTO.
        if (intent.hasExtra("status")) {
            status = intent.getStringExtra("status")!!
        }

        if (intent.hasExtra("approverName")) {
            approverName = intent.getStringExtra("approverName")!!
        }
        if (intent.hasExtra("leave_type")) {
            leaveType = intent.getStringExtra("leave_type")!!
        }
        if (intent.hasExtra("requestId")) {
            requestId = intent.getStringExtra("requestId")!!
        }
        if (intent.hasExtra("executionCertificate_dto")) {
            executionCertificateDto =
                intent.getSerializableExtra("executionCertificate_dto") as ExecutionCertificate_Dto?
        }
        // Order matters: Initialize sets modeId and closureId from the DTO, and the mode and
        // closure fetches match against them when picking the preselected row.
        Initialize()
        populateHandoverModeContent()
        // Locks the inputs of closed requests right away; the fetch callbacks call it again once
        // each spinner has its adapter.
        disableViews()
        firebaseEventLog("MY_REQUEST_EXECUTION_DETAILS")
    }

    private fun Initialize() {
        binding!!.tvModeSubmission1.text = translationManager.MODE_OF_SUBMISSION_KEY
        binding!!.tvDate1.text = translationManager.CERTIFICATE_HANDOVER_DATE_KEY
        binding!!.tvClosureReason1.text = translationManager.CLOSURE_REASON_KEY
        binding!!.tvClosureRemark1.text = translationManager.CLOSURE_REMARK_KEY
        binding!!.btnPrint.text = translationManager.DOWNLOAD_CERTIFICATE_KEY

        binding!!.tvDate.setOnClickListener(this)
        binding!!.btnPrint.setOnClickListener(this)

        binding!!.includeTb.groupToolbar.setTitle(translationManager.EXECUTION_DETAILS_KEY.uppercase(Locale.ROOT))
        setSupportActionBar(binding!!.includeTb.groupToolbar)
        if (getSupportActionBar() != null) {
            getSupportActionBar()!!.setDisplayHomeAsUpEnabled(true)
        }
        if (Flags.COLOR_FLAG) {
            setScreenThemeColor(R.color.colorMyRequest, binding!!.includeTb.groupToolbar)
        }

        // Today's date seeds both the picker's start date and date2, the earliest date the picker
        // accepts.
        calendarDefault = Calendar.getInstance()
        mYear = calendarDefault!!.get(Calendar.YEAR)
        mMonth = calendarDefault!!.get(Calendar.MONTH)
        mDay = calendarDefault!!.get(Calendar.DAY_OF_MONTH)
        date2 = ProjectUtils.getLongDateFormat(mYear, mMonth, mDay)

        binding!!.tvUserName.text = mContext!!.getString(R.string.user_name) + " : " + approverName

        // Without a DTO, the remark and date stay blank and modeId and closureId stay 0, so both
        // spinners end up on "Select".
        if (executionCertificateDto != null) {
            binding!!.etRemark.setText(ProjectUtils.getCorrectedString(executionCertificateDto!!.remark))
            val handoverDate = ProjectUtils.getAcademiaFormatLongDate(executionCertificateDto!!.handoverDate, mContext)
            binding!!.tvDate.text = handoverDate
            modeId = executionCertificateDto!!.modeId
            closureId = executionCertificateDto!!.closureReasonId
        }
    }

    private fun populateHandoverModeContent() {

        val networkCalls = NetworkCalls(mContext)
        val hashMap: HashMap<String?, String?> = HashMap()
        hashMap.put("page", "1")
        hashMap.put("start", "0")
        // All three list fetches send the same page, start and limit values.
        hashMap.put("limit", "-1")

        // This progress dialog is hidden on this call's failure paths or, on success, in
        // populateContentClosure's callback, so it stays up across both loads.
        showProgressDialog(mContext)
        networkCalls.getResponseWithGetMethod(
            mContext,
            "https://portal.example/rest/requestHandoverMode/findAll",
            false,
            hashMap
        ) { isSuccess, errorMessage, response ->
            if (isSuccess) {
                try {
                    val jObj = JSONObject(response.toString())
                    val jsonArray = jObj.optJSONArray("whatever")
                    executionList = ArrayList()
                    // Placeholder at position 0 with id 0; the print button treats position 0 as
                    // nothing chosen.
                    executionList!!.add(Execution_Dto(0, "Select"))
                    // A missing array makes the !! throw a NullPointerException, which the catch
                    // below handles like a JSONException.
                    for (i in 0..<jsonArray!!.length()) {
                        val jsonObject = jsonArray.optJSONObject(i)
                        val id = jsonObject.optInt("id")
                        val value = jsonObject.optString("value")
                        val eDto = Execution_Dto(id, value)
                        executionList!!.add(eDto)
                    }
                    if (executionList != null) {
                        if (executionList!!.size > 0) {
                            // Finds the position whose id equals modeId and keeps the last match.
                            // Example: rows Select(0), A(5), B(7) with modeId 7 give modeId1 = 2.
                            // With modeId 0 the placeholder matches and the spinner shows Select.
                            // If no id matches, modeId1 keeps its earlier value.
                            for (i in executionList!!.indices) {
                                val dto = executionList!!.get(i)
                                if (dto.id == modeId) {
                                    modeId1 = i
                                }
                            }
                            executionAdapter = object : ExecutionAdapter(mContext, executionList) {
                                override fun getDropDownView(
                                    position: Int,
                                    convertView: View?,
                                    parent: ViewGroup
                                ): View {
                                    // Passes null instead of convertView, so each dropdown row is
                                    // built fresh; the preselected position is drawn grey and
                                    // every other row white.
                                    var mView: View = super.getDropDownView(position, null, parent)
                                    if (position == modeId1) {
                                        mView.setBackgroundColor(
                                            ContextCompat.getColor(mContext!!, R.color.colorGreylight)
                                        )
                                    } else {
                                        mView.setBackgroundColor(
                                            ContextCompat.getColor(mContext!!, R.color.colorWhite)
                                        )
                                    }
                                    return mView
                                }
                            }
                            binding!!.spnModeSubmission.setAdapter(executionAdapter)
                            binding!!.spnModeSubmission.setSelection(modeId1)
                        }
                    }
                    // The lock is reapplied after the adapter is set, and then the closure load
                    // starts; it runs only on this success path.
                    disableViews()
                    populateContentClosure()
                } catch (e: Exception) {
                    e.printStackTrace()
                    hideProgressDialog()
                    ProjectUtils.disableSpinner(binding!!.spnModeSubmission)
                }
            } else {
                // On a failed request only the error is logged, and the closure list isn't
                // fetched.
                hideProgressDialog()
                ProjectUtils.showLog(TAG, errorMessage)
            }
        }
    }

    /**
     * Loads closure reasons the same way as the mode list but matches closureId, and it hides the
     * progress dialog left open by populateHandoverModeContent as soon as its callback runs.
     */
    private fun populateContentClosure() {
        val networkCalls = NetworkCalls(mContext)
        val hashMap: HashMap<String?, String?> = HashMap()
        hashMap.put("page", "1")
        hashMap.put("start", "0")
        hashMap.put("limit", "-1")

        networkCalls.getResponseWithGetMethod(
            mContext,
            "https://portal.example/rest/closureReason/findAll",
            false,
            hashMap
        ) { isSuccess, errorMessage, response ->
            hideProgressDialog()
            if (isSuccess) {
                try {
                    val jObj = JSONObject(response.toString())
                    val jsonArray = jObj.optJSONArray("whatever")
                    // A new list object replaces the mode list in the shared field; the mode
                    // spinner's adapter was given the earlier object.
                    executionList = ArrayList()
                    executionList!!.add(Execution_Dto(0, "Select"))
                    for (i in 0..<jsonArray!!.length()) {
                        val jsonObject = jsonArray.optJSONObject(i)
                        val id = jsonObject.optInt("id")
                        val value = jsonObject.optString("value")
                        val eDto = Execution_Dto(id, value)
                        executionList!!.add(eDto)
                    }
                    if (executionList != null) {
                        if (executionList!!.size > 0) {
                            for (i in executionList!!.indices) {
                                val dto = executionList!!.get(i)
                                // Example: closureId 3 with rows Select(0), X(3) gives closureId1
                                // = 1.
                                if (dto.id == closureId) {
                                    closureId1 = i
                                }
                            }
                            executionAdapter = object : ExecutionAdapter(mContext, executionList) {
                                override fun getDropDownView(
                                    position: Int,
                                    convertView: View?,
                                    parent: ViewGroup
                                ): View {
                                    var mView: View = super.getDropDownView(position, null, parent)
                                    if (position == closureId1) {
                                        mView.setBackgroundColor(
                                            ContextCompat.getColor(mContext!!, R.color.colorGreylight)
                                        )
                                    } else {
                                        mView.setBackgroundColor(
                                            ContextCompat.getColor(mContext!!, R.color.colorWhite)
                                        )
                                    }
                                    return mView
                                }
                            }
                            binding!!.spnClosureReason.setAdapter(executionAdapter)
                            binding!!.spnClosureReason.setSelection(closureId1)
                        }
                    }
                    disableViews()
                } catch (e: Exception) {
                    e.printStackTrace()
                    ProjectUtils.disableSpinner(binding!!.spnClosureReason)
                }
            } else {
                ProjectUtils.showLog(TAG, errorMessage)
            }
        }
    }

    /**
     * Fills the dialog's certificate spinner with the certificates mapped to leaveType at the
     * academy location; the spinner is enabled on success and disabled on a parse error.
     */
    private fun populateCertificateName() {
        firebaseEventLog("MY_REQUEST_PRINT_CERTIFICATE")
        val networkCalls = NetworkCalls(mContext)
        val hashMap: HashMap<String?, String?> = HashMap()
        hashMap.put("certificateCategory", leaveType)
        // Appending an empty string turns the location id into text for the query map.
        hashMap.put("academyLocationId", networkCalls.academyLocationId.toString() + "")
        hashMap.put("page", "1")
        hashMap.put("start", "0")
        hashMap.put("limit", "-1")
        networkCalls.getResponseWithGetMethod(
            mContext,
            "https://portal.example/rest/certificate/findAlMappedDocs",
            false,
            hashMap
        ) { isSuccess, errorMessage, response ->
            if (isSuccess) {
                try {
                    val jObj = JSONObject(response.toString())
                    val jsonArray = jObj.optJSONArray("whatever")
                    executionList = ArrayList()
                    // This placeholder uses id -1, unlike the 0 of the other two lists; the
                    // download button rejects position 0 or below.
                    executionList!!.add(Execution_Dto(-1, "Select"))
                    for (i in 0..<jsonArray!!.length()) {
                        val jsonObject = jsonArray.optJSONObject(i)
                        val id = jsonObject.optInt("id")
                        val value = jsonObject.optString("value")
                        val eDto = Execution_Dto(id, value)
                        executionList!!.add(eDto)
                    }
                    // Plain adapter with no highlight, since there is no saved certificate to
                    // preselect.
                    executionAdapter = ExecutionAdapter(this@ExecutionActivity, executionList)
                    spnCertificateName!!.setAdapter(executionAdapter)
                    spnCertificateName!!.setEnabled(true)
                } catch (e: Exception) {
                    e.printStackTrace()
                    spnCertificateName!!.setEnabled(false)
                }
            } else {
                ProjectUtils.showLog(TAG, errorMessage)
            }
        }
    }

    /**
     * Starts the PDF download only when a connection is present; otherwise a toast asks the user
     * to check the connection.
     */
    private fun populateDownloadCertificate() {
        if (ConnectionDetector.isConnectingToInternet(this)) {
            try {
                // Form-encoded body. Example: requestId 88 and certificateId 12 give
                // serviceRequestId=88&certificateId=12 and the file name 12_certificate.pdf.
                val params = "serviceRequestId=$requestId&certificateId=$certificateId"
                val mPdfFileName = certificateId + "_" + "certificate.pdf" //Pdf File name
                // Both listener callbacks hide this progress dialog.
                showProgressDialog(mContext)
                val downloadListener: DownloadListener = object : DownloadListener {
                    override fun onSuccess(path: String) {
                        hideProgressDialog()
                        ProjectUtils.showLong(
                            mContext,
                            "Certificate is downloaded successfully at $path"
                        )
                        // On success the file at the returned path is opened with openFile.
                        openFile(File(path), mContext)
                    }

                    override fun onFailure(error: String) {
                        hideProgressDialog()
                        ProjectUtils.showLong(mContext, error)
                    }
                }
                DownloadFileFromURLTask2(
                    mContext!!,
                    "https://portal.example/rest/dynamicDocument/printHostelLeaveCertificate",
                    "My Request",
                    mPdfFileName,
                    params,
                    "application/x-www-form-urlencoded",
                    downloadListener
                ).execute()
            } catch (e: JSONException) {
                e.printStackTrace()
                ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))
            }
        } else {
            ProjectUtils.showLong(mContext, "Please Check Your Internet Connection!")
        }
    }

    /**
     * Only a case-insensitive "Closed" status locks the inputs; any other status leaves them
     * editable, and nothing here enables them again.
     */
    private fun disableViews() {
        if (status.equals("Closed", ignoreCase = true)) {
            ProjectUtils.disableSpinner(binding!!.spnModeSubmission)
            ProjectUtils.disableSpinner(binding!!.spnClosureReason)
            binding!!.tvDate.isEnabled = false
            binding!!.etRemark.isEnabled = false
        }
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        when (view!!.getId()) {
            R.id.tvDate -> {
                // The picker opens on the last picked date, which is today at first, and rejects
                // days before date2; a pick stores the date in date1 and endDate and shows it in
                // tvDate.
                val datePickerDialog =
                    DatePickerDialog(
                        this,
                        R.style.DatePickerTheme, { view1, year, month, dayOfMonth ->
                            mYear = year
                            mMonth = month
                            mDay = dayOfMonth

                            date1 = ProjectUtils.getLongDateFormat(year, month, dayOfMonth)
                            endDate = ProjectUtils.getAcademiaFormatLongDate(date1!!, mContext)
                            binding!!.tvDate.text = endDate
                        }, mYear, mMonth, mDay
                    )
                val datePicker: DatePicker = datePickerDialog.getDatePicker()
                datePicker.setMinDate(date2!!)
                datePickerDialog.setTitle("")
                datePickerDialog.show()
            }

            R.id.btnPrint -> {
                // Checks run in order and the first miss shows a toast: the mode, then a non-blank
                // date, then the closure reason. Position 0 is the Select placeholder in both
                // spinners.
                if (binding!!.spnModeSubmission.getSelectedItemPosition() == 0) {
                    ProjectUtils.showLong(
                        mContext,
                        "Please select " + translationManager.MODE_OF_SUBMISSION_KEY
                    )
                } else if (binding!!.tvDate.getText().toString().trim { it <= ' ' }.isEmpty()) {
                    ProjectUtils.showLong(
                        mContext, "Please select " + translationManager.CERTIFICATE_HANDOVER_DATE_KEY
                    )
                } else if (binding!!.spnClosureReason.getSelectedItemPosition() == 0) {
                    ProjectUtils.showLong(
                        mContext, "Please select " + translationManager.CLOSURE_REASON_KEY
                    )
                } else {
                    // Certificate choice and download continue in the dialog.
                    showCertificateDialog()
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // Hides the refresh item in the menu prepared by the base class; returning true shows the
        // menu.
        menu.findItem(R.id.refresh).setVisible(false)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.getItemId()) {
            android.R.id.home -> onBackPressed()
            R.id.dashboardMenu -> {
                val intent = Intent(this@ExecutionActivity, DashboardActivity::class.java)
                // CLEAR_TASK with NEW_TASK removes this task's activities, so the dashboard starts
                // as the new root; finish then closes this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                finish()
            }
        }

        // Both handled items fall through to the base class as well.
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The slide animation applies to the transition started by the base class's back handling.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        finish()
    }

    /**
     * Builds a dialog that can't be cancelled, so it closes only through the close icon or a valid
     * download click, and starts the certificate-name fetch that fills its spinner.
     */
    private fun showCertificateDialog() {
        val dialog = Dialog(mContext!!)
        val inflater = getLayoutInflater()
        val dialogView: View = inflater.inflate(R.layout.leave_execution_dialog, null)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(dialogView)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        populateCertificateName()

        val titleTextView = dialogView.findViewById<TextView>(R.id.titleTextView)
        val ivClose = dialogView.findViewById<AppCompatImageView>(R.id.ivClose)
        val tvCertificateName1 = dialogView.findViewById<TextView>(R.id.tvCertificateName1)
        spnCertificateName = dialogView.findViewById<Spinner>(R.id.spnCertificateName)
        val btnDownload = dialogView.findViewById<Button>(R.id.btnDownload)

        titleTextView.text = translationManager.DOWNLOAD_CERTIFICATE_KEY
        tvCertificateName1.text = translationManager.CERTIFICATE_NAME_KEY

        ivClose.setOnClickListener(View.OnClickListener { dialog.dismiss() })
        spnCertificateName!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Reads executionList by spinner position, which lines up only while executionList
                // holds the certificate list built by populateCertificateName; position 0 gives
                // "-1".
                val dto = executionList!!.get(position)
                certificateId = dto.id.toString()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        btnDownload.setOnClickListener(View.OnClickListener {
            // Position 0 is the placeholder, and a negative position means nothing is selected.
            if (spnCertificateName!!.getSelectedItemPosition() <= 0) {
                ProjectUtils.showLong(
                    mContext, "Please select " + translationManager.CERTIFICATE_NAME_KEY
                )
            } else {
                dialog.dismiss()
                // From Android 10 on, the download starts directly. Below that,
                // hasPermissionInManifest is called with request code 100 and the download runs
                // now only when it returns true; otherwise onRequestPermissionsResult handles code
                // 100.
                if (ProjectUtils.hasAndroid10()) {
                    populateDownloadCertificate()
                } else {
                    if (ProjectUtils.hasPermissionInManifest(
                            this@ExecutionActivity,
                            100,
                            ScopedStorageHelper.permission3
                        )
                    ) {
                        populateDownloadCertificate()
                    }
                }
            }
        })

        // Copies the window's attributes and sets full screen width with height fitting the
        // content; the attributes are applied after show.
        val params = WindowManager.LayoutParams()
        params.copyFrom(dialog.getWindow()!!.getAttributes())
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog.show()
        dialog.getWindow()!!.setAttributes(params)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String?>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request code 100, the code used for the storage permission, is handled.
        if (requestCode == 100) {
            // Counts as granted only when at least one result came back and the first one is
            // granted; an empty result array counts as denied.
            var permissionGranted = grantResults.size != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
            if (!permissionGranted) {
                permissionGranted = false

                // On denial, the dialog's first action checks the permission again and downloads
                // if hasPermissionInManifest returns true; the second action only dismisses.
                ProjectUtils.showDialog(
                    mContext,
                    getString(R.string.app_name),
                    getString(R.string.allow_all_permissions),
                    { di, i ->
                        di.dismiss()
                        if (ProjectUtils.hasPermissionInManifest(
                                this@ExecutionActivity,
                                100,
                                ScopedStorageHelper.permission3
                            )
                        ) {
                            populateDownloadCertificate()
                        }
                    },
                    { di, i -> di.dismiss() },
                    false
                )
            }
            if (permissionGranted) {
                populateDownloadCertificate()
            }
        }
    }
}
