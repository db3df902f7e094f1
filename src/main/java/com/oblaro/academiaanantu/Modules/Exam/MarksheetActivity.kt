/*
 * Lists the signed-in user's marksheet documents and downloads the one the user taps. On create,
 * the toolbar and list are set up, and a POST request fetches documents dated within the last
 * month. Rows whose reportType is MARKSHEET become adapter items; an empty result, failed call or
 * parse error switches to the empty-state view. A tap stores the document's path and file name in
 * filePath and docFileName, and the download starts at once on Android 10 and later or after a
 * storage permission check. onRequestPermissionsResult can resume that download for request code
 * 100.
 */
package com.oblaro.academiaanantu.Modules.Exam

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Base64
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.oblaro.academiaanantu.FastNetworking.DownloadFileFromURLTask2
import com.oblaro.academiaanantu.FastNetworking.DownloadListener
import com.oblaro.academiaanantu.FastNetworking.NetworkCalls
import com.oblaro.academiaanantu.Helpers.Objects.ScopedStorageHelper
import com.oblaro.academiaanantu.Interfaces.OnItemClickListener
import com.oblaro.academiaanantu.Modules.Dashboard.DashboardActivity
import com.oblaro.academiaanantu.Modules.Exam.Adapters.MarksheetAdapter
import com.oblaro.academiaanantu.Modules.Exam.Models.Marksheet_Dto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.ConnectionDetector
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.ExamMarksheetListBinding

import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

import org.json.JSONArray
import org.json.JSONObject

class MarksheetActivity : BaseActivity() {
    private var mContext: Context? = null
    var marksheetAdapter: MarksheetAdapter? = null
    /**
     * Rebuilt on every successful response, and the click listener reads from it by adapter
     * position, so it must stay the same list object that was handed to the adapter.
     */
    var marksheetList: ArrayList<Marksheet_Dto>? = null
    private val TAG = "MarksheetActivity"
    var binding : ExamMarksheetListBinding? = null
    var linearLayoutManager: LinearLayoutManager? = null
    /**
     * docFileName and filePath are written by downloadMarksheet and read later by
     * callAPIWithPermission, including when the permission callback reaches it. The last tapped
     * item is the one downloaded.
     */
    var docFileName = ""
    var filePath = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ExamMarksheetListBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        ProjectUtils.showLog(TAG, "onCreate")
        mContext = this
        Initialize()
        // The first load passes true for isLoading; pull-to-refresh passes false.
        populateMarksheetContents(true)

    }

    private fun Initialize() {
        binding!!.includeTB.groupToolbar.title =
            translationManager.MARKSHEET_KEY.uppercase()

        setSupportActionBar(binding!!.includeTB.groupToolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
        if (Flags.COLOR_FLAG) {
            setScreenThemeColor(R.color.colorExamMark, binding!!.includeTB.groupToolbar)
        }
        this.linearLayoutManager = LinearLayoutManager(mContext)
        binding!!.includeRV.recyclerView.layoutManager = linearLayoutManager
        binding!!.includeRV.recyclerView.itemAnimator = DefaultItemAnimator()
        binding!!.includeRV.recyclerView.isNestedScrollingEnabled = false
        val color = ContextCompat.getColor(mContext!!, R.color.colorPrimary)
        binding!!.includeRV.swipeContainer.setColorSchemeColors(color)

        // A swipe logs an event, calls getNotifications and reloads the list. The spinner is
        // cleared inside the response callback, not here.
        binding!!.includeRV.swipeContainer.setOnRefreshListener {
            firebaseEventLog("REFRESH")
            getNotifications()
            populateMarksheetContents(false)
        }
        firebaseEventLog("MARKSHEET")

    }


    private fun populateMarksheetContents(isLoading: Boolean) {
        val networkCalls = NetworkCalls(mContext)
        // Both range bounds use this yyyy-MM-dd pattern, so the start and end dates are sent in
        // the same text form.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd")
        val date = Date()
        val endDate_date = dateFormat.format(date)
        // Documents from the last month
        val calendar = Calendar.getInstance()
        calendar.time = date
        // Calendar.add clamps the day of month. Stepping back from the 31st into a 30-day month
        // lands on the 30th, not on a day past the end of that month.
        calendar.add(Calendar.MONTH, -1)
        val startDate_date = dateFormat.format(calendar.time)
        try {
            val jsonobject = JSONObject()
            jsonobject.put("userId", sharedPrefrenceManager.userIDFromKey)
            jsonobject.put("startDate", startDate_date)
            jsonobject.put("endDate", endDate_date)
            jsonobject.put("page", "1")
            jsonobject.put("start", "0")
            jsonobject.put("limit", "-1")

            // The request runs asynchronously. Everything inside the lambda runs later, so the
            // surrounding try/catch only covers building the JSON and starting the call.
            networkCalls.getResponseWithPostJSONObjectMethod(
                mContext,
                "https://portal.college.example/rest/evaluationGroupHallTicket/getStudentMyDocumentsDashlet",
                isLoading,
                jsonobject
            ) { status, message, response ->
                if (status) {
                    try {
                        val mainObj = JSONObject(response.toString())
                        // The "whatever" array is used when the response has it; otherwise "rows"
                        // is read. If neither key exists, getJSONArray throws, and the inner catch
                        // shows the empty state.
                        val jsonArray: JSONArray = if (mainObj.has("whatever")) {
                            mainObj.getJSONArray("whatever")
                        } else
                        {
                            mainObj.getJSONArray("rows")
                        }

                        if (jsonArray.length() > 0) {
                            // This shows the list as soon as any row arrives, before filtering.
                            // The size check further down switches back to the empty view if no
                            // row turns out to be a marksheet.
                            checkEmpty(false)
                            marksheetList = arrayListOf()
                            for (i in 0 until jsonArray.length()) {
                                // optJSONObject returns null for an entry that is not an object.
                                // The opt getters fall back to 0 or an empty string for missing
                                // fields.
                                val jsonObject = jsonArray.optJSONObject(i)
                                val admissionId = jsonObject.optInt("admissionId")
                                val programName = jsonObject.optString("programName")
                                val batchName = jsonObject.optString("batchName")
                                val periodName = jsonObject.optString("periodName")
                                val documentName = jsonObject.optString("documentName")
                                val documentPath = jsonObject.optString("documentPath")
                                val marksheet_dto = Marksheet_Dto(
                                    admissionId,
                                    programName,
                                    batchName,
                                    periodName,
                                    documentPath,
                                    documentName
                                )
                                // The filter matches reportType case-insensitively. For example,
                                // three rows with types MARKSHEET, marksheet and HALLTICKET
                                // produce two list items.
                                val reportType = jsonObject.optString("reportType")
                                if (reportType.equals("MARKSHEET", ignoreCase = true)) {
                                    marksheetList!!.add(marksheet_dto)
                                }
                            }
                            if (marksheetList != null) {
                                if (marksheetList!!.size > 0) {
                                    checkEmpty(false)
                                    marksheetAdapter =
                                        MarksheetAdapter(mContext, marksheetList)
                                    // A new adapter is created on every load instead of updating
                                    // the old one, so a refresh replaces the whole list.
                                    binding!!.includeRV.recyclerView.adapter = marksheetAdapter
                                    marksheetAdapter!!.setOnItemClickListener(object : OnItemClickListener {
                                        override fun onItemClick(view: View?, position: Int) {
                                            ProjectUtils.preventTwoClick(view)
                                            // The position maps straight into marksheetList
                                            // because that same list backs the adapter.
                                            val marksheet_dto = marksheetList!![position]
                                            downloadMarksheet(marksheet_dto)
                                        }
                                    })
                                } else {
                                    checkEmpty(true)
                                }
                            } else {
                                checkEmpty(true)
                            }
                        } else {
                            checkEmpty(true)
                        }
                    } catch (e: Exception) {
                        // The refresh spinner is stopped on every path: the catch, the failure
                        // branch and the line after both.
                        binding!!.includeRV.swipeContainer.isRefreshing = false
                        e.printStackTrace()
                        checkEmpty(true)
                    }
                } else {
                    binding!!.includeRV.swipeContainer.isRefreshing = false
                    checkEmpty(true)
                    ProjectUtils.showLog(TAG, "" + message)
                }
                binding!!.includeRV.swipeContainer.isRefreshing = false
            }
        } catch (e: Exception) {
            // This outer catch only sees exceptions thrown while the request is being built or
            // started.
            binding!!.includeRV.swipeContainer.isRefreshing = false
            e.printStackTrace()
            ProjectUtils.showLog(TAG, "" + e.message)
        }
    }

    /**
     * The file name is taken from the path after the last slash. For example, "docs/2/report.pdf"
     * gives index 6 and the name "report.pdf". A path with no slash gives -1 and keeps the whole
     * string.
     */
    fun downloadMarksheet(marksheet_dto: Marksheet_Dto) {
        filePath = marksheet_dto.documentPath
        val lastDotPosition2 = filePath.lastIndexOf("/")
        docFileName = filePath.substring(lastDotPosition2 + 1)
        // On Android 10 and later the download starts without a permission check. Below that, it
        // starts only when hasPermissionInManifest returns true; otherwise any download continues
        // from onRequestPermissionsResult under code 100.
        if (ProjectUtils.hasAndroid10()) {
            callAPIWithPermission()
        }
        else if (ProjectUtils.hasPermissionInManifest(
                this,
                100,
                ScopedStorageHelper.permission3
            )
        ) {
            callAPIWithPermission()
        }
    }

    private fun callAPIWithPermission() {
        // Connectivity is checked first. Without a connection only a toast appears, and no
        // progress dialog is shown.
        if (ConnectionDetector.isConnectingToInternet(this@MarksheetActivity)) {
            firebaseEventLog("GRADEBOOK_ATTACHMENT")
            // The server expects the document path Base64-encoded
            val identity =
                Base64.encode(filePath.toByteArray(), Base64.DEFAULT)
            val storeIdentity = String(identity)
            // The body is form-style text, "filePath=" followed by the encoded path. It is sent
            // with the text/plain type given below.
            val path = "filePath=$storeIdentity"
            // The progress dialog is hidden in both listener callbacks, so each outcome must reach
            // onSuccess or onFailure.
            showProgressDialog(mContext)
            DownloadFileFromURLTask2(
                mContext!!,
                "https://portal.college.example/rest/markSheet/download",
                "Result",
                docFileName,
                path,
                "text/plain",
                object : DownloadListener{
                    override fun onSuccess(path: String) {
                        hideProgressDialog()
                        ProjectUtils.showLong(
                            mContext,
                            (translationManager.MARKSHEET_KEY + " is downloaded successfully at " + path)
                        )
                        // The path reported by the download task is the one shown in the toast and
                        // then opened.
                        openFile(File(path), mContext)
                    }
                    override fun onFailure(error: String) {
                        hideProgressDialog()
                        ProjectUtils.showLong(mContext, error)
                        firebaseEventLog("NOT_FOUND_GRADEBOOK")
                    }
                }
            ).execute()
        } else {
            ProjectUtils.showLong(mContext, "Please Check Your Internet Connection!")
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            100 -> {
                // The flag stays true only when a grant result exists and the first result is
                // granted; in that case the download runs at once. An empty result array, as when
                // the request is interrupted, counts as denied.
                var boolean: Boolean = true
                if (grantResults.size == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    ProjectUtils.showDialog(
                        mContext,
                        getString(R.string.app_name),
                        getString(R.string.permission_msg),
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialogInterface: DialogInterface, i: Int) {
                                dialogInterface.dismiss()
                                // The positive button checks the permission again and downloads
                                // only if hasPermissionInManifest now returns true. The negative
                                // button just dismisses the dialog.
                                if (ProjectUtils.hasPermissionInManifest(
                                        this@MarksheetActivity,
                                        100,
                                        ScopedStorageHelper.permission3
                                    )
                                ) {
                                    callAPIWithPermission()
                                }
                            }
                        },
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialogInterface: DialogInterface, i: Int) {
                                dialogInterface.dismiss()
                            }
                        },
                        false
                    )
                    // Clearing the flag stops the download below from running while the denial
                    // dialog is still open.
                    boolean = false
                }
                if (boolean) {
                    callAPIWithPermission()
                }
            }
        }
    }

    /**
     * INVISIBLE keeps each view's layout space. The not-found title is set only when switching to
     * the empty state.
     */
    private fun checkEmpty(is_empty: Boolean) {
        if (is_empty) {
            binding!!.includeRV.recyclerView.visibility = View.INVISIBLE
            binding!!.includeRV.superStateView.visibility = View.VISIBLE
            binding!!.includeRV.superStateView.setTitleText( translationManager.MARKSHEETS_NOT_FOUND_KEY)
        } else {
            binding!!.includeRV.recyclerView.visibility = View.VISIBLE
            binding!!.includeRV.superStateView.visibility = View.INVISIBLE
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // The refresh menu item is hidden because swipe-to-refresh does the same job in this
        // screen.
        menu.findItem(R.id.refresh).setVisible(false)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.dashboardMenu -> {
                val intent = Intent(this, DashboardActivity::class.java).apply {
                    // CLEAR_TASK together with NEW_TASK empties the current task, so the dashboard
                    // becomes its root; finish() also ends this activity.
                    flags =
                        Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                }
                startActivity(intent)
                finish()
            }
        }
        // The super result is returned even after home or dashboard has been handled here.
        return super.onOptionsItemSelected(item)
    }

    public override fun onBackPressed() {
        super.onBackPressed()
        // The slide animation is set after super.onBackPressed() and before finish(), so the exit
        // uses these animations.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        finish()
    }


}
