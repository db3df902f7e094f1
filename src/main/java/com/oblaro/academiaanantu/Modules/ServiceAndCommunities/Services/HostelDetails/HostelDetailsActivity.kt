/*
 * Shows one hostel allotment record passed in the launching Intent, filling each label from
 * translation keys and each value from the record, and can fetch and download an attached
 * document. onCreate runs Initialize, which reads the "selected_data" extra and hands it to
 * setData. setData fills every field, using "-" when a value is empty, and calls
 * populateHostelDocument only when the record carries a document id. That network callback shows
 * the attachment row and wires its click to callAPIWithPermission, which downloads using the
 * encryptedDocId and documentName fields stored by the earlier steps. onRequestPermissionsResult
 * re-enters the download path after a storage permission prompt made with request code 100.
 */
package com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Services.HostelDetails

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View.GONE
import android.view.View.VISIBLE
import com.oblaro.academiaanantu.FastNetworking.DownloadFileFromURLTask
import com.oblaro.academiaanantu.FastNetworking.DownloadListener
import com.oblaro.academiaanantu.FastNetworking.NetworkCalls
import com.oblaro.academiaanantu.Helpers.Objects.ScopedStorageHelper
import com.oblaro.academiaanantu.Modules.Dashboard.DashboardActivity
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.ConnectionDetector
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.Utils.ProjectUtils.getCorrectedString
import com.oblaro.academiaanantu.Utils.ProjectUtils.getDateFormat5
import com.oblaro.academiaanantu.Utils.ProjectUtils.hasAndroid10
import com.oblaro.academiaanantu.Utils.ProjectUtils.hasPermissionInManifest
import com.oblaro.academiaanantu.Utils.ProjectUtils.showDialog
import com.oblaro.academiaanantu.Utils.ProjectUtils.showDocIcon
import com.oblaro.academiaanantu.Utils.ProjectUtils.showLog
import com.oblaro.academiaanantu.Utils.ProjectUtils.showLong
import com.oblaro.academiaanantu.databinding.HostelDetailsActivityBinding
import org.json.JSONObject
import java.io.File

class HostelDetailsActivity : BaseActivity() {
    lateinit var binding: HostelDetailsActivityBinding
    private lateinit var mContext: Context
    /**
     * Set once in Initialize from the Intent extra; it is nullable only because it is filled after
     * construction.
     */
    var hostelDetails_dto: HostelDetails_Dto? = null
    /**
     * Raw document id from the record; a non-empty value is what triggers the metadata request in
     * setData.
     */
    var documentId: String = ""
    /**
     * Appended to the download URL in callAPIWithPermission; it stays "" when the record has none.
     */
    var encryptedDocId: String = ""
    /**
     * Last path segment of the server's document path, passed to the download task as the file
     * name; it stays "" when the response has no path.
     */
    var documentName: String = ""
    private val TAG = "HostelDetailsActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = HostelDetailsActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        ProjectUtils.showLog(TAG, "onCreate Start")
        // Kept so the network and download callbacks can use the activity as their Context.
        mContext = this@HostelDetailsActivity
        // Must run after setContentView because it writes into the inflated binding views.
        Initialize()
        firebaseEventLog("HOSTEL_DETAILS_VIEW")
    }

    private fun Initialize() {
        binding.includeTB.groupToolbar.title =
            translationManager.HOSTEL_DETAILS_KEY.uppercase()
        setSupportActionBar(binding.includeTB.groupToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        if (Flags.COLOR_FLAG) {
            setScreenThemeColor(R.color.colorServices, binding.includeTB.groupToolbar)
        }
        // The cast is non-null, so a missing or wrongly typed "selected_data" extra throws here
        // before any field is filled.
        hostelDetails_dto = intent.getSerializableExtra("selected_data") as HostelDetails_Dto
        setData(hostelDetails_dto!!)

        //---------------Set tag---------------//
        binding.tvHostelCode1.text = translationManager.HOSTEL_CODE_NAME_KEY
        binding.tvBuildingCode1.text = translationManager.BUILDING_CODE_NAME_KEY
        binding.tvFloorNo1.text = translationManager.FLOOR_NO_KEY
        binding.tvRoomNo1.text = translationManager.ROOM_NO_KEY
        binding.tvRoomType1.text = translationManager.ROOM_TYPE_KEY
        binding.tvAllotmentdate1.text = translationManager.ALLOTMENT_DATE_KEY
        binding.tvAllotedBy1.text = translationManager.ALLOTTED_BY_KEY
        binding.tvStatus1.text = translationManager.STATUS_KEY
        binding.tvCheckinDate1.text = translationManager.CHECK_IN_KEY
        binding.tvCheckOutDate1.text = translationManager.CHECK_OUT_DATE_KEY
        binding.tvBedNo1.text = translationManager.BED_NO_KEY
        binding.tvRemark1.text = translationManager.REMARK_KEY
    }

    /**
     * Every value passes through getCorrectedString, and an empty result (compared ignoring case)
     * is shown as "-" instead.
     */
    private fun setData(hostelDetails_dto: HostelDetails_Dto) {
        val hostelName: String = getCorrectedString(hostelDetails_dto.hostelCode)
        val hostelCode: String = getCorrectedString(hostelDetails_dto.hostelName)
        // Joins the two values as "first/second" when both are non-empty, with the value read from
        // hostelCode first; for example "H1" and "North" give "H1/North", while if only one is
        // present it is shown alone.
        if (!hostelName.equals("", true) && !hostelCode.equals("", true)) {
            binding.tvHostelCode.text = "$hostelName/$hostelCode"
        } else if (!hostelName.equals("", true)) {
            binding.tvHostelCode.text = hostelName
        } else if (!hostelCode.equals("", true)) {
            binding.tvHostelCode.text = hostelCode
        } else {
            binding.tvHostelCode.text = "-"
        }

        // Same join rule as the hostel pair, with the value read from buildingCode placed first.
        val buildingName: String = getCorrectedString(hostelDetails_dto.buildingCode)
        val buildingCode: String = getCorrectedString(hostelDetails_dto.buildingName)
        if (!buildingName.equals("", true) && !buildingCode.equals("", true)) {
            binding.tvBuildingCode.text = "$buildingName/$buildingCode"
        } else if (!buildingName.equals("", true)) {
            binding.tvBuildingCode.text = buildingName
        } else if (!buildingCode.equals("", true)) {
            binding.tvBuildingCode.text = buildingCode
        } else {
            binding.tvBuildingCode.text = "-"
        }

        val floorNo: String = getCorrectedString(hostelDetails_dto.floorNo)
        if (!floorNo.equals("", true)) {
            binding.tvFloorNo.text = floorNo
        } else {
            binding.tvFloorNo.text = "-"
        }

        val roomNo: String = getCorrectedString(hostelDetails_dto.roomNo)
        if (!roomNo.equals("", true)) {
            binding.tvRoomNo.text = roomNo
        } else {
            binding.tvRoomNo.text = "-"
        }

        val roomType: String = getCorrectedString(hostelDetails_dto.roomType)
        if (!roomType.equals("", true)) {
            binding.tvRoomType.text = roomType
        } else {
            binding.tvRoomType.text = "-"
        }

        val allotmentDate: String = getCorrectedString(hostelDetails_dto.allotmentDate)
        // Formatted before the empty check, but the formatted text is used only when the raw date
        // is non-empty.
        val newallotmentDate = getDateFormat5(allotmentDate)
        if (!allotmentDate.equals("", true)) {
            binding.tvAllotmentdate.text = newallotmentDate
        } else {
            binding.tvAllotmentdate.text = "-"
        }

        val allottedBy: String = getCorrectedString(hostelDetails_dto.allottedBy)
        if (!allottedBy.equals("", true)) {
            binding.tvAllotedBy.text = allottedBy
        } else {
            binding.tvAllotedBy.text = "-"
        }

        val status: String = getCorrectedString(hostelDetails_dto.status)
        if (!status.equals("", true)) {
            binding.tvStatus.text = status
        } else {
            binding.tvStatus.text = "-"
        }

        val bedNo: String = getCorrectedString(hostelDetails_dto.bedNo)
        if (!bedNo.equals("", true)) {
            binding.tvBedNo.text = bedNo
        } else {
            binding.tvBedNo.text = "-"
        }

        val checkInDate: String = getCorrectedString(hostelDetails_dto.checkInDate)
        // Same pattern as the allotment date: the raw value decides between the formatted text and
        // "-".
        val newcheckInDate = getDateFormat5(checkInDate)
        if (!checkInDate.equals("", true)) {
            binding.tvCheckinDate.text = newcheckInDate
        } else {
            binding.tvCheckinDate.text = "-"
        }

        val checkOutDate: String = getCorrectedString(hostelDetails_dto.checkOutDate)
        val newcheckOutDate = getDateFormat5(checkOutDate)
        if (!checkOutDate.equals("", true)) {
            binding.tvCheckOutDate.text = newcheckOutDate
        } else {
            binding.tvCheckOutDate.text = "-"
        }

        // The remark field shows the record's check-in remark.
        val remark: String = getCorrectedString(hostelDetails_dto.checkInRemark)
        if (!remark.equals("", true)) {
            binding.tvRemark.text = remark
        } else {
            binding.tvRemark.text = "-"
        }


        // Both ids are stored on the activity because the attachment click handler, which runs
        // later, reads encryptedDocId.
        documentId = getCorrectedString(hostelDetails_dto.documentId)
        encryptedDocId = getCorrectedString(hostelDetails_dto.encryptedDocId)
        // With no document id no request is made, and the attachment section keeps whatever
        // visibility the layout gives it.
        if (!documentId.equals("", true)) {
            populateHostelDocument(documentId)
        }
    }

    /**
     * Sends a GET with the id and paging parameters, then fills the attachment row from the JSON
     * reply; a failed call or a parse error hides llAttachment instead.
     */
    private fun populateHostelDocument(docId: String) {
        val networkCalls = NetworkCalls(mContext)
        val params = HashMap<String, String>()
        params["documentId"] = docId
        params["page"] = "1"
        params["start"] = "0"
        params["limit"] = "-1"
        networkCalls.getResponseWithGetMethod(mContext,
                "https://portal.example/rest/documents/findHostelDocumentById", true, params, { isProceed: Boolean?, tag: String?, respond: String? ->
            if (isProceed!!) {
                val response = respond.toString()
                try {
                    // Made visible before parsing; the catch below hides it again if the response
                    // is not valid JSON.
                    binding.llAttachment.visibility = VISIBLE
                    val jobj = JSONObject(response)
                    val strDocName: String = getCorrectedString(jobj.optString("name"))
                    binding.tvAttachment.text = strDocName

                    val strDocPath: String = getCorrectedString(jobj.optString("path"))
                    // The icon resource is chosen from the path by showDocIcon, even when the path
                    // is empty.
                    val img: Int = showDocIcon(strDocPath)
                    binding.ivAttachment.setImageResource(img)

                    if (!strDocPath.equals("", true)) {
                        // Keeps only the text after the last "/", so "files/hostel/allot.pdf"
                        // gives "allot.pdf"; a path with no "/" stays whole, because lastIndexOf
                        // returns -1 and adding 1 gives index 0.
                        documentName = strDocPath.substring(strDocPath.lastIndexOf("/") + 1)
                    }
                    binding.rlAttachment.setOnClickListener {
                        // On Android 10 and later the download starts without a storage permission
                        // check. Earlier versions proceed only when hasPermissionInManifest
                        // returns true for permission3, using request code 100, the code that
                        // onRequestPermissionsResult handles.
                        if (hasAndroid10()) {
                            callAPIWithPermission()
                        } else if (hasPermissionInManifest(this, 100, ScopedStorageHelper.permission3)) {
                            callAPIWithPermission()
                        }
                    }

                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    binding.llAttachment.visibility = GONE
                }

            } else {
                binding.llAttachment.visibility = GONE
                // Logs the tag returned by the failed call.
                showLog(TAG, tag)
            }
        })
    }

    /**
     * Relies on encryptedDocId and documentName having been set by setData and
     * populateHostelDocument. It shows a progress dialog that both listener branches hide again.
     */
    private fun callAPIWithPermission() {
        if (ConnectionDetector.isConnectingToInternet(this)) {
            val url = "https://portal.example/rest/documents/downloadFile/" + encryptedDocId
            showProgressDialog(mContext)
            DownloadFileFromURLTask(mContext, url, "HostelDetails", documentName, object : DownloadListener {
                override fun onSuccess(path: String) {
                    hideProgressDialog()
                    firebaseEventLog("DOCUMENT_VIEW_ATTACHMENT")
                    showLong(mContext, "File is downloaded successfully at $path")
                    // Opens the saved file at the path reported by the download task.
                    openFile(File(path), mContext)
                }

                override fun onFailure(error: String) {
                    hideProgressDialog()
                    showLong(mContext, error)
                    // The failure text from the task is shown to the user as is.
                    firebaseEventLog("NOT_FOUND_DOCUMENT_ATTACHMENT")
                }
            }).execute()
        } else {
            // Without a connection no dialog is shown and no download task is created.
            showLong(mContext, "Please Check Your Internet Connection!")
        }

        // Logged on every call, whether or not a download was started.
        firebaseEventLog("HOSTEL_DETAILS_ATTACHMENT")
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        var isProceed = true
        // Only request code 100, the code used by the attachment click handler, is handled here.
        if (requestCode == 100) {
            // An empty or denied result shows a dialog; its positive button checks the permission
            // again and downloads only if hasPermissionInManifest now returns true.
            if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                isProceed = false
                showDialog(mContext, getString(R.string.app_name), getString(R.string.allow_all_permissions),
                        { dialog: DialogInterface, which: Int ->
                            dialog.dismiss()
                            if (hasPermissionInManifest(this, 100, ScopedStorageHelper.permission3)) {
                                callAPIWithPermission()
                            }
                        }, { dialog: DialogInterface, which: Int -> dialog.dismiss() }, false)
            }
            // When the permission was granted, the download starts straight away.
            if (isProceed) {
                callAPIWithPermission()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // Hides the refresh item from the menu built by the base class, since this screen has
        // nothing to reload.
        val menuItem = menu.findItem(R.id.refresh)
        menuItem.isVisible = false
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
            R.id.dashboardMenu -> {
                val intent = Intent(this, DashboardActivity::class.java)
                // Clearing the task makes the dashboard the only activity left, and finish closes
                // this screen as well.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                finish()
            }
        }
        // Returns the base class result even for items handled above.
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Plays the slide animation for leaving this screen.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        finish()
    }
}
