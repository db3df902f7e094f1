/*
 * Shows a student's documents from the last month, fetched from a REST endpoint and listed without
 * rows whose reportType is MARKSHEET, and downloads a document when its row is tapped. onCreate
 * runs Initialize to wire the toolbar, list and swipe refresh, then populateGradeBookContents
 * posts the request and binds a new adapter whose click handler calls downloadGradeBook.
 * downloadGradeBook stores the tapped item's path and file name in fields. callAPIWithPermission
 * then reads them, either right away or after the permission round trip that
 * onRequestPermissionsResult finishes under request code 100.
 */
package com.oblaro.academiaanantu.Modules.Exam

import android.content.Context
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
import com.oblaro.academiaanantu.databinding.ExamGradebookListBinding

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import org.json.JSONArray
import org.json.JSONObject

class GradebookActivity : BaseActivity() {

    /**
     * Inflated in onCreate before any other method runs, so every later binding!! depends on that
     * order.
     */
    var binding: ExamGradebookListBinding? = null
    private lateinit var mContext: Context;
    /**
     * Replaced with a new list on each load that has rows; the click handler indexes it by adapter
     * position, so it must stay the same list the current adapter was built from.
     */
    var marksheetList:ArrayList<Marksheet_Dto>?= null
    var marksheetAdapter: MarksheetAdapter? = null
    var linearLayoutManager: LinearLayoutManager? = null
    /**
     * Written by downloadGradeBook and read later by callAPIWithPermission, possibly after a
     * permission dialog, so they always hold the most recently tapped item.
     */
    var docFileName = ""
    var filePath = ""

    private val TAG = "GradebookActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ExamGradebookListBinding.inflate(layoutInflater)
        val view = binding!!.root
        setContentView(view)
        ProjectUtils.showLog(TAG, "onCreate")
        mContext = this

        // Initialize must come first because the load callback uses the recycler view and swipe
        // container set up there; the first load passes true and swipe refreshes pass false.
        Initialize()
        populateGradeBookContents(true);

    }



    private fun Initialize() {
        binding!!.includeTB.groupToolbar.setTitle(translationManager.GRADE_BOOK_KEY.uppercase())
        setSupportActionBar(binding!!.includeTB.groupToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        if(Flags.COLOR_FLAG)
            setScreenThemeColor(R.color.colorExamMark,binding!!.includeTB.groupToolbar)


        linearLayoutManager= LinearLayoutManager(mContext);
        binding!!.includeRV.recyclerView.layoutManager = linearLayoutManager;
        binding!!.includeRV.recyclerView.itemAnimator = DefaultItemAnimator();
        binding!!.includeRV.recyclerView.isNestedScrollingEnabled = false;

        val colorScheme = ContextCompat.getColor(mContext, R.color.colorPrimary)
        binding!!.includeRV.swipeContainer.setColorSchemeColors(colorScheme)
        // A pull-to-refresh logs an event, calls getNotifications and reloads the list with
        // isLoading false.
        binding!!.includeRV.swipeContainer.setOnRefreshListener {
            firebaseEventLog("REFRESH");
            getNotifications()
            populateGradeBookContents(false);
        }


        firebaseEventLog("GRADEBOOK")

    }

    private fun populateGradeBookContents(isLoading:Boolean) {

        val calls = NetworkCalls(mContext);

        // Documents of the last month up to today
        val dateFormat = SimpleDateFormat("yyyy-MM-dd")
        val date = Date()
        val endDate =dateFormat.format(date)
        // Calendar.add clamps the day when the previous month is shorter, so on the 31st after a
        // 30-day month startDate falls on that month's last day.
        val cal = Calendar.getInstance()
        cal.time = date
        cal.add(Calendar.MONTH, -1)
        val startDate = dateFormat.format(cal.time)

        try {
            val params = JSONObject()
            params.put("userId", sharedPrefrenceManager.getUserIDFromKey())
            params.put("startDate", startDate)
            params.put("endDate", endDate)
            // The paging values are put as strings, not numbers.
            params.put("page", 1.toString())
            params.put("start", 0.toString())
            params.put("limit", (-1).toString())
            calls.getResponseWithPostJSONObjectMethod(mContext, "https://academia.example/rest/evaluationGroupHallTicket/getStudentMyDocumentsDashlet", isLoading,params) { status, message, response ->
                if (status) {
                    try {
                        val jobject = JSONObject(response.toString())
                        // Rows come from "whatever" when present, otherwise from "rows"; if
                        // neither exists getJSONArray throws and the catch below shows the empty
                        // state.
                        val rows_array: JSONArray = if (jobject.has("whatever"))
                            jobject.getJSONArray("whatever")
                        else
                            jobject.getJSONArray("rows")
                        if (rows_array.length() > 0) {
                            // The list is shown before filtering; if every row is a MARKSHEET the
                            // list ends up empty and the later branch switches back to the empty
                            // state.
                            checkEmpty(false)
                            marksheetList = ArrayList<Marksheet_Dto>()
                            for (i in 0 until rows_array.length()) {
                                val rows_obj = rows_array.optJSONObject(i)

                                var admissionId: Int = rows_obj.optInt("admissionId");
                                val programName = rows_obj.optString("programName");
                                val batchName = rows_obj.optString("batchName");
                                val periodName = rows_obj.optString("periodName");
                                val documentName = rows_obj.optString("documentName");
                                val documentPath = rows_obj.optString("documentPath");

                                val marksheetDto =
                                        Marksheet_Dto(admissionId, programName, batchName, periodName, documentPath, documentName);
                                // Mark sheets are not listed in the grade book
                                if (!rows_obj.optString("reportType").equals("MARKSHEET", ignoreCase = true))
                                    marksheetList!!.add(marksheetDto)
                            }

                            if (marksheetList != null) {
                                if (marksheetList!!.size > 0) {
                                    checkEmpty(false)
                                    // Each load builds a fresh adapter and listener rather than
                                    // updating the old one.
                                    marksheetAdapter = MarksheetAdapter(mContext, marksheetList)
                                    binding!!.includeRV.recyclerView.adapter = marksheetAdapter

                                    marksheetAdapter!!.setOnItemClickListener(object :OnItemClickListener{
                                        override fun onItemClick(view: View?, position: Int) {
                                            ProjectUtils.preventTwoClick(view)
                                            // position indexes marksheetList, the same list handed
                                            // to the adapter on the line above.
                                            val dto:Marksheet_Dto = marksheetList!!.get(position);
                                            downloadGradeBook(dto);
                                        }
                                    })

                                } else
                                    checkEmpty(true)
                            } else
                                checkEmpty(true)
                        } else
                            checkEmpty(true)
                    } catch (e: java.lang.Exception) {
                        // Any parse failure, including a missing array, ends in the empty state
                        // with the spinner stopped.
                        binding!!.includeRV.swipeContainer.isRefreshing=false;
                        e.printStackTrace()
                        checkEmpty(true)
                    }
                } else {
                    binding!!.includeRV.swipeContainer.isRefreshing=false;
                    checkEmpty(true)
                    ProjectUtils.showLog(TAG, "" + message)
                }
                // Runs after every branch of the callback, so the refresh spinner always stops
                // once a response arrives.
                binding!!.includeRV.swipeContainer.isRefreshing=false;
            }
        } catch (e: java.lang.Exception) {
            // Catches failures while building the parameters or starting the call; the empty state
            // is left as it was.
            binding!!.includeRV.swipeContainer.isRefreshing=false;

            e.printStackTrace()
            ProjectUtils.showLog(TAG, "" + e.message)
        }

    }


    fun downloadGradeBook(marksheet_dto:Marksheet_Dto) {
        filePath = marksheet_dto.documentPath!!
        // For "docs/2/report.pdf" the last slash is at index 6, so docFileName is "report.pdf";
        // with no slash lastIndexOf gives -1 and the whole path is kept.
        val lastIndex = filePath.lastIndexOf("/");
        docFileName = filePath.substring(lastIndex + 1);

        // When hasAndroid10 returns true the download starts without the storage permission check.
        if (ProjectUtils.hasAndroid10())
            callAPIWithPermission()
        else if (ProjectUtils.hasPermissionInManifest(GradebookActivity@ this, 100, ScopedStorageHelper.permission3)) {
            callAPIWithPermission()
        }
    }

    private fun callAPIWithPermission() {
        if (ConnectionDetector.isConnectingToInternet(mContext))
        {
            firebaseEventLog("GRADEBOOK_ATTACHMENT")
            // The document path is sent Base64-encoded
            val filePath= filePath.toByteArray();
            // Base64.DEFAULT wraps long output and ends with a newline, and the result goes into
            // the parameter unescaped; for the bytes of "ab" it yields "YWI=" plus a newline.
            val base64 = Base64.encode(filePath, Base64.DEFAULT);
            val param = "filePath=" + String(base64);
            // Both listener callbacks hide this dialog, so it stays up until the task reports
            // success or failure.
            showProgressDialog(mContext)
            DownloadFileFromURLTask2(mContext, "https://academia.example/rest/markSheet/download", "Result",docFileName,param,"text/plain", object : DownloadListener {
                override fun onSuccess(path: String) {
                    hideProgressDialog()
                    ProjectUtils.showLong(mContext, "${translationManager.GRADE_BOOK_KEY} is downloaded successfully at $path")
                    // The path reported by the task is opened with openFile.
                    openFile(File(path),mContext);
                }

                override fun onFailure(error: String) {
                    hideProgressDialog()
                    ProjectUtils.showLong(mContext, error)
                    firebaseEventLog("NOT_FOUND_GRADEBOOK")
                }
            }).execute()
        }
        else
            ProjectUtils.showLong(mContext, "Please Check Your Internet Connection!")

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        var permissionGranted = false
        // Only request code 100, the one used by the storage checks, is handled here.
        if (requestCode == 100) {
            // An empty grantResults, as when the request is cancelled, counts as a denial.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionGranted = true
            } else {
                // The positive button runs the permission check again and downloads if it now
                // passes; the negative button only closes the dialog.
                ProjectUtils.showDialog(mContext, getString(R.string.app_name), getString(R.string.permission_msg), { dialog, which ->
                    dialog.dismiss()
                    if (ProjectUtils.hasPermissionInManifest(GradebookActivity@ this, 100, ScopedStorageHelper.permission3)) {
                        callAPIWithPermission()
                    }
                }, { dialog, which ->
                    dialog.dismiss()
                }, false)
            }

            // A grant resumes the download with the filePath and docFileName stored before the
            // request.
            if (permissionGranted) {
                callAPIWithPermission()
            }
        }
    }

    /**
     * Switches between the list and the empty-state view with its not-found title; INVISIBLE keeps
     * the hidden view's layout space.
     */
    private fun checkEmpty(is_empty: Boolean) {
        if (is_empty) {
            binding!!.includeRV.recyclerView.visibility = View.INVISIBLE
            binding!!.includeRV.superStateView.visibility = View.VISIBLE
            binding!!.includeRV.superStateView.setTitleText(translationManager.GRADEBOOK_NOT_FOUND_KEY)
        } else {
            binding!!.includeRV.recyclerView.visibility = View.VISIBLE
            binding!!.includeRV.superStateView.visibility = View.INVISIBLE
        }
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)

        // Relies on the superclass call having added the refresh item; here swipe-to-refresh
        // replaces it.
        menu.findItem(R.id.refresh).isVisible = false
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.dashboardMenu -> {
                val intent = Intent(this, DashboardActivity::class.java)
                // CLEAR_TASK with NEW_TASK empties the back stack, leaving the dashboard as the
                // only activity.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
                finish()
            }

        }
        // Reached for every item, handled or not, so the superclass sees each selection as well.
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The slide animation is set after the superclass back handling and before finish.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        finish()
    }

}
