/*
 * Shows one fee payer passed in the launching intent, then looks up that payer's documents and
 * lets the user download and open the first one. onCreate runs Initialize for the toolbar and
 * translated labels, then setData fills the values and calls populateDocument. When the server
 * lists at least one document, populateDocument stores documentId and documentName and wires a
 * click handler. On Android 10 and later the click goes straight to callAPIWithPermission; on
 * older versions it first goes through a storage permission check, and onRequestPermissionsResult
 * resumes the download for request code 100.
 */
package com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.FeePayers

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.oblaro.academiaanantu.FastNetworking.DownloadFileFromURLTask
import com.oblaro.academiaanantu.FastNetworking.DownloadListener
import com.oblaro.academiaanantu.FastNetworking.NetworkCalls
import com.oblaro.academiaanantu.Helpers.Objects.ScopedStorageHelper
import com.oblaro.academiaanantu.Modules.Dashboard.DashboardActivity
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.FeePayers.Models.FeePayer_Dto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.ConnectionDetector
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.FeePayerDetailBinding
import java.io.File
import java.util.HashMap
import org.json.JSONObject

class FeePayerDetailActivity : BaseActivity() {
    lateinit var binding: FeePayerDetailBinding
    /**
     * Read from the "selected_data" extra in onCreate and handed to setData.
     */
    var feePayer_dto : FeePayer_Dto?= null
    private lateinit var mContext: Context
    /**
     * Stays "-" until setData replaces it with the home or work email, depending on payer type.
     */
    var emailId:String="-"
    /**
     * String form of the payer's id, sent as feePayerDetailId in the document lookup.
     */
    var fee_payer_id : String = ""

    /**
     * Filled from the first document in the lookup response. The click handler that reads it
     * through callAPIWithPermission is only attached after both fields are set.
     */
    var documentId: String = ""
    var documentName: String = ""
    private val TAG: String = FeePayerDetailActivity::class.java.simpleName

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = FeePayerDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        ProjectUtils.showLog(TAG,"onCreate")
        mContext = this

        Initialize()
        // The cast is to a non-null type, so a launching intent without a FeePayer_Dto under
        // "selected_data" throws here.
        feePayer_dto = intent.getSerializableExtra("selected_data") as FeePayer_Dto
        feePayer_dto?.let { setData(it) }
    }

    private fun Initialize() {
        binding.includeTB.groupToolbar.setTitle(getString(R.string.fee_payers).uppercase())
        setSupportActionBar(binding.includeTB.groupToolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        if (Flags.COLOR_FLAG) {
            setScreenThemeColor(R.color.colorPrimary, binding.includeTB.groupToolbar)
        }


        // Only the caption views are set here; setData fills the matching value views.
        binding.tvFeePayerName1.setText(translationManager.FEE_PAYER_NAME_KEY)
        binding.tvFeePayerType1.setText(translationManager.FEE_PAYER_TYPE_KEY)
        binding.tvEmailId1.setText(translationManager.EMAILID_KEY)
        binding.tvWorkTelephone1.setText(translationManager.TELEPHONE_WORK_KEY)
        binding.tvMobileNumber1.setText(translationManager.MOBILE_NUMBER_KEY)
        binding.tvAddress1.setText(translationManager.ADDRESS_KEY)
        binding.tvCheckCredit1.setText(translationManager.CONSENT_TO_CHECK_CREDIT_KEY)
        binding.tvDocument1.setText(translationManager.DOCUMENTS_KEY)


        firebaseEventLog("FEE_PAYER_VIEW")
    }

    private fun setData(it: FeePayer_Dto) {
        val salutationStr: String = ProjectUtils.getCorrectedString(it.salutation)
        val nameStr: String = ProjectUtils.getCorrectedString(it.payerName)
        // Salutation and name are joined with one space, e.g. "Mr" and "Smith" give "Mr Smith".
        binding.tvFeePayerName.text = "$salutationStr $nameStr"
        val ptStr: String = ProjectUtils.getCorrectedString(it.payerType)
        binding.tvFeePayerType.text = ptStr
        // The match ignores case, so "Person" or "PERSON" picks emailHome; any other type, e.g.
        // "Company", picks emailWork.
        emailId = if(ptStr.equals("Person", ignoreCase = true)){
            ProjectUtils.getCorrectedString(it.emailHome)
        }else{
            ProjectUtils.getCorrectedString(it.emailWork)
        }
        binding.tvEmailId.text = emailId
        val telStr: String = ProjectUtils.getCorrectedString(it.workTelephone)
        // An empty telephone shows "-". The mobile number below gets no such fallback and can show
        // blank.
        if(!telStr.equals("",ignoreCase = true)){
            binding.tvWorkTelephone.text = telStr
        }else{
            binding.tvWorkTelephone.text = "-"
        }
        val mobileStr: String = ProjectUtils.getCorrectedString(it.mobileNumber)
        binding.tvMobileNumber.text = mobileStr
        val adrsStr: String = ProjectUtils.getCorrectedString(it.address)
        if(!adrsStr.equals("",ignoreCase = true)){
            binding.tvAddress.text = adrsStr
        }else{
            binding.tvAddress.text = "-"
        }
        val chkStr = it.feePayerConsentToCreditCheck

        // Consent is a Boolean and is shown as the literal text "Yes" or "No".
        if(chkStr){
            binding.tvCheckCredit.text = "Yes"
        }else{
            binding.tvCheckCredit.text = "No"
        }

        fee_payer_id = it.id.toString()
        populateDocument(fee_payer_id)
    }

    /**
     * Runs a GET for the payer's documents and updates the document row from the callback. The
     * request asks for page 1 starting at 0, with limit "-1" passed as given.
     */
    private fun populateDocument(id: String) {
        val networkCall = NetworkCalls(mContext)
        var params: HashMap<String, String> = HashMap()
        params["feePayerDetailId"] = id
        params["page"] = "1"
        params["start"] = "0"
        params["limit"] = "-1"

        networkCall.getResponseWithGetMethod(mContext,
            "https://portal.example/rest/feePayerDetail/findFeePayerDocumentsByFeePayerId",
            true, params){ status, response, result ->
            if (status) {
                try {
                    val jsonObject = JSONObject(result.toString())
                    // The document list is read from the "whatever" key of the response.
                    val whatEverArray = jsonObject.getJSONArray("whatever")

                    if (whatEverArray.length() > 0) {
                        // Only index 0 is used. If the server returns three documents, the second
                        // and third are never shown. If this element is not an object or lacks a
                        // key, the getString calls throw and the catch below reports it.
                        val jsonObject1 = whatEverArray.optJSONObject(0)
                        documentName =
                            ProjectUtils.getCorrectedString(jsonObject1.getString("documentName"))
                        documentId =
                            ProjectUtils.getCorrectedString(jsonObject1.getString("documentId"))
                        binding.llDocument.visibility = View.VISIBLE
                        binding.tvAttachment.text = documentName
                        binding.ivAttachment.setImageResource(ProjectUtils.showDocIcon(
                            documentName!!
                        ))

                        // On Android 10+ the download starts directly. Otherwise
                        // callAPIWithPermission runs only when hasPermissionInManifest returns
                        // true. Request code 100 is the one onRequestPermissionsResult handles.
                        binding.llDocument.setOnClickListener {
                            if (ProjectUtils.hasAndroid10()) {
                                callAPIWithPermission()
                            } else {
                                if (ProjectUtils.hasPermissionInManifest(
                                        this@FeePayerDetailActivity, 100,
                                        ScopedStorageHelper.permission3
                                    )
                                ) {
                                    callAPIWithPermission()
                                }
                            }
                        }
                    } else {
                        // An empty list hides the whole document row.
                        binding.llDocument.visibility = View.GONE
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                    // Any parse or view error ends in a generic toast, so the row keeps whatever
                    // state it had before the failure.
                    ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))
                }
            } else {
                // A failed request is only logged; the user gets no message.
                ProjectUtils.showLog(TAG,response)
            }
        }
    }


    /**
     * Needs documentId and documentName from populateDocument. The download URL is the base path
     * with documentId appended, and the file is saved under "FeePayer" with documentName.
     */
    private fun callAPIWithPermission() {
        if (ConnectionDetector.isConnectingToInternet(this)) {
            val url =
                "https://portal.example/rest/documents/downloadFile/" + documentId
            showProgressDialog(mContext)
            // Both callbacks hide the progress dialog shown just above. Only success logs the view
            // event and opens the saved file from the returned path.
            val downloadListener: DownloadListener = object : DownloadListener {
                override fun onSuccess(path: String) {
                    hideProgressDialog()
                    firebaseEventLog("DOCUMENT_VIEW_ATTACHMENT")
                    ProjectUtils.showLong(
                        mContext,
                        "File is downloaded successfully at $path"
                    )
                    openFile(File(path), mContext)
                }

                override fun onFailure(error: String) {
                    hideProgressDialog()
                    ProjectUtils.showLong(
                        mContext,
                        error
                    )
                    firebaseEventLog("NOT_FOUND_DOCUMENT_ATTACHMENT")
                }
            }
            val downloadFileFromURLTask = DownloadFileFromURLTask(
                mContext,
                url,
                "FeePayer",
                documentName,
                downloadListener
            )
            downloadFileFromURLTask.execute()
        } else {
            // No connection means no dialog and no download, just a toast.
            ProjectUtils.showLong(
                mContext,
                "Please Check Your Internet Connection!"
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first grant result is checked, since a single storage permission is requested
        // with code 100.
        var hasAllPermissions = false
        when (requestCode) {
            100 -> {
                hasAllPermissions =
                    grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                if (!hasAllPermissions) {
                    // If the permission is denied, a dialog appears. Its positive button runs the
                    // same manifest check again and downloads only if that now passes; the
                    // negative button just closes it.
                    ProjectUtils.showDialog(mContext,
                        getString(R.string.app_name),
                        getString(R.string.allow_all_permissions),
                        { dialog, which ->
                            dialog.dismiss()
                            if (ProjectUtils.hasPermissionInManifest(
                                    this@FeePayerDetailActivity,
                                    100,
                                    ScopedStorageHelper.permission3
                                )
                            ) {
                                callAPIWithPermission()
                            }
                        },
                        { dialog, which -> dialog.dismiss() },
                        false,
                        )
                }
                // If the permission is granted, the download that the click asked for resumes.
                if (hasAllPermissions) {
                    callAPIWithPermission()
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // The inflated menu must contain R.id.refresh, because the result of findItem is used
        // without a null check.
        val refresh = menu.findItem(R.id.refresh)
        refresh.isVisible = false
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
            R.id.dashboardMenu -> {
                val intent = Intent(this@FeePayerDetailActivity, DashboardActivity::class.java)
                // Together these flags clear the current task, so the dashboard becomes the only
                // activity and back cannot return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The slide animation is set after super.onBackPressed has begun finishing the activity,
        // and finish() is called again explicitly.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        finish()
    }

}
