/*
 * Lists the student's published hall tickets for the current period and downloads the one the user
 * taps. onCreate sets up the toolbar, the list and pull-to-refresh, then fetches the tickets. The
 * fetch callback turns each JSON entry into a HallTicket_Dto, builds a new adapter and routes item
 * clicks to downloadHallTicket. That method stores the chosen path and its file name in filePath
 * and docFileName, which callAPIWithPermission reads later, so both must be set before any
 * download runs. This includes a download resumed from the permission result.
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
import com.oblaro.academiaanantu.Modules.Exam.Adapters.HallTicketAdapter
import com.oblaro.academiaanantu.Modules.Exam.Models.HallTicket_Dto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.ConnectionDetector
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.ExamHallTicketListBinding

import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

import org.json.JSONObject

class HallTicketActivity : BaseActivity() {
    var binding: ExamHallTicketListBinding? = null
    private var mContext: Context? = null
    var hallTicketAdapter: HallTicketAdapter? = null
    var hallTicketList: ArrayList<HallTicket_Dto>? = null
    var linearLayoutManager: LinearLayoutManager? = null
    /**
     * Last path segment of the selected ticket's hallTicketPath, used as the saved file's name.
     */
    var docFileName = ""
    /**
     * Full hallTicketPath of the last ticket tapped. It is kept in a field because the permission
     * callbacks call callAPIWithPermission with no arguments.
     */
    var filePath = ""
    private val TAG = "HallTicketActivity"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ExamHallTicketListBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        ProjectUtils.showLog(TAG, "onCreate")
        mContext = this
        Initialize()
        // The first load passes true as is_flag and a swipe refresh passes false. The flag goes
        // unchanged to getResponseWithGetMethod.
        populateHallTicketContents(true)
    }

    private fun Initialize() {
        binding!!.includeTB.groupToolbar.setTitle(translationManager.HALLTICKET_KEY.uppercase(Locale.ROOT))
        setSupportActionBar(binding!!.includeTB.groupToolbar)
        if (supportActionBar != null) supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        if (Flags.COLOR_FLAG) setScreenThemeColor(R.color.colorExamMark, binding!!.includeTB.groupToolbar)
        linearLayoutManager = LinearLayoutManager(mContext)
        binding!!.includeRV.recyclerView.layoutManager = linearLayoutManager
        binding!!.includeRV.recyclerView.itemAnimator = DefaultItemAnimator()
        binding!!.includeRV.recyclerView.isNestedScrollingEnabled = false
        val color = ContextCompat.getColor(mContext!!, R.color.colorPrimary)
        binding!!.includeRV.swipeContainer.setColorSchemeColors(color)
        // A refresh also calls getNotifications before reloading the tickets.
        binding!!.includeRV.swipeContainer.setOnRefreshListener {
            firebaseEventLog("REFRESH")
            getNotifications()
            populateHallTicketContents(false)
        }
        firebaseEventLog("HALL_TICKET")
    }

    /**
     * Sends a GET with the student and period ids taken from NetworkCalls. In the callback it
     * either fills the list or shows the empty state, and it always clears the refresh spinner at
     * the end.
     */
    private fun populateHallTicketContents(is_flag: Boolean) {
        val calls = NetworkCalls(mContext)
        val params: HashMap<String, String?> = HashMap()
        params["studentId"] = calls.studentId.toString()
        params["periodId"] = calls.periodId.toString()
        params["reportEnum"] = "HALL_TICKET"
        params["page"] = "1"
        params["start"] = "0"
        params["limit"] = "-1"
        calls.getResponseWithGetMethod(
            mContext,
            "https://academia.university.example/rest/evaluationGroupHallTicket/getAllPublishedHallTicketByAdmissionId",
            is_flag,
            params
        ) { status, message, response ->
            if (status) {
                try {
                    val `object` = JSONObject(response.toString())
                    // A response without the whatever array, an empty array, or any exception
                    // during parsing all end in checkEmpty(true).
                    if (`object`.has("whatever")) {
                        val jsonArray = `object`.getJSONArray("whatever")
                        if (jsonArray.length() > 0) {
                            checkEmpty(false)
                            // The list is replaced, not appended to, so a refresh drops earlier
                            // entries. The adapter below is rebuilt from the new list.
                            hallTicketList = ArrayList()
                            for (i in 0 until jsonArray.length()) {
                                val Object = jsonArray.optJSONObject(i)

                                // Each entry maps to the HallTicket_Dto constructor by position,
                                // so the argument order must match its parameters. Absent keys get
                                // the org.json opt defaults, such as NaN for optDouble and false
                                // for optBoolean, instead of throwing.
                                hallTicketList!!.add(
                                    HallTicket_Dto(Object.optDouble("totalOutstanding"),  Object.optBoolean("showAmount"),Object.optString("programName"),
                                        Object.optString("batchName"),
                                        Object.optString("periodName"),
                                        Object.optString("evaluationGroupCode"),
                                        Object.optString("hallticket"),
                                        Object.optString("hallTicketPath"),
                                        Object.optString("currencyCode")
                                        )
                                )
                            }
                            hallTicketAdapter =
                                HallTicketAdapter(mContext, hallTicketList)
                            binding!!.includeRV.recyclerView.adapter = hallTicketAdapter
                            hallTicketAdapter!!.setOnItemClickListener(object :
                                OnItemClickListener {
                                // pos indexes hallTicketList, which matches the adapter's data
                                // because both come from the same fetch and a refresh replaces
                                // them together.
                                override fun onItemClick(view: View, pos: Int) {
                                    ProjectUtils.preventTwoClick(view)
                                    downloadHallTicket(hallTicketList!![pos])
                                }
                            })
                        } else {
                            checkEmpty(true)
                        }
                    } else {
                        checkEmpty(true)
                    }
                } catch (e: Exception) {
                    binding!!.includeRV.swipeContainer.isRefreshing = false
                    e.printStackTrace()
                    checkEmpty(true)
                }
            } else {
                binding!!.includeRV.swipeContainer.isRefreshing = false
                checkEmpty(true)
                ProjectUtils.showLog(TAG, message)
            }
            // Runs after every branch, so the spinner stops whether the call succeeded, failed or
            // threw.
            binding!!.includeRV.swipeContainer.isRefreshing = false
        }
    }

    /**
     * Splits the path at its last slash: "a/b/ticket.pdf" gives index 3 and docFileName
     * "ticket.pdf". A path with no slash gives index -1, so the whole path is used. A null
     * hallTicketPath throws at the !! on the next line.
     */
    fun downloadHallTicket(hallTicket_dto: HallTicket_Dto) {
        filePath = hallTicket_dto.hallTicketPath!!
        var index = filePath.lastIndexOf("/")
        docFileName = filePath.substring(index + 1)
        // On Android 10 and later the download starts without a permission check. Earlier versions
        // continue only when hasPermissionInManifest returns true for request code 100, the code
        // onRequestPermissionsResult handles.
        if (ProjectUtils.hasAndroid10()) {
            callAPIWithPermission()
        } else {
            if (ProjectUtils.hasPermissionInManifest(
                    this,
                    100,
                    ScopedStorageHelper.permission3
                )
            ) {
                callAPIWithPermission()
            }
        }
    }

    /**
     * Runs only when a connection is available. It encodes filePath into the request value, shows
     * a progress dialog and starts the download task. Both listener outcomes hide the dialog
     * again.
     */
    private fun callAPIWithPermission() {
        if (ConnectionDetector.isConnectingToInternet(this)) {
            firebaseEventLog("GRADEBOOK_ATTACHMENT")
            // The download endpoint takes the file path Base64-encoded
            val value = "filePath=" + Base64.encodeToString(filePath.toByteArray(), Base64.DEFAULT)
            showProgressDialog(mContext)
            DownloadFileFromURLTask2(
                mContext!!,
                "https://academia.university.example/rest/markSheet/download",
                "Result",
                docFileName,
                value,
                "text/plain",
                object : DownloadListener {
                    override fun onSuccess(localPath: String) {
                        hideProgressDialog()
                        ProjectUtils.showLong(
                            mContext,
                            translationManager.HALLTICKET_KEY + " is downloaded successfully at " + localPath
                        )
                        // The file is opened right after the success toast, using the local path
                        // reported by the task.
                        openFile(File(localPath), mContext)
                    }

                    // The error text from the task is shown to the user unchanged.
                    override fun onFailure(error: String) {
                        hideProgressDialog()
                        ProjectUtils.showLong(mContext, error)
                        firebaseEventLog("NOT_FOUND_GRADEBOOK")
                    }
                }).execute()
        } else ProjectUtils.showLong(
            mContext,
            "Please Check Your Internet Connection!"
        )
    }

    /**
     * Only request code 100 is handled. A grant downloads the ticket already stored in filePath. A
     * denial shows a dialog whose positive button checks the permission again and downloads only
     * if that check returns true. Its negative button just closes the dialog.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        var permissionGranted = false
        when (requestCode) {
            100 -> {
                // An empty grantResults array, as when the request is interrupted, is treated as a
                // denial.
                if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = true
                } else {
                    ProjectUtils.showDialog(
                        mContext,
                        getString(R.string.app_name),
                        getString(R.string.permission_msg),
                        { dialog, which ->
                            dialog.dismiss()
                            if (ProjectUtils.hasPermissionInManifest(
                                    this,
                                    100, ScopedStorageHelper.permission3
                                )
                            ) {
                                callAPIWithPermission()
                            }
                        },
                        { dialog, which -> dialog.dismiss() },
                        false)
                }
            }
        }
        // The download happens here, after the when block, so it runs only for a grant under code
        // 100.
        if (permissionGranted) {
            callAPIWithPermission()
        }
    }

    /**
     * true hides the list and shows the translated not-found title; false does the reverse.
     * INVISIBLE rather than GONE keeps the list's layout space.
     */
    private fun checkEmpty(check: Boolean) {
        if (check) {
            binding!!.includeRV.recyclerView.visibility = View.INVISIBLE
            binding!!.includeRV.superStateView.visibility = View.VISIBLE
            binding!!.includeRV.superStateView.setTitleText(translationManager.HALLTICKETS_NOT_FOUND_KEY)
        } else {
            binding!!.includeRV.recyclerView.visibility = View.VISIBLE
            binding!!.includeRV.superStateView.visibility = View.INVISIBLE
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // findItem must find R.id.refresh in the menu built by super; otherwise setting isVisible
        // throws.
        val menuItem = menu.findItem(R.id.refresh)
        menuItem.isVisible = false
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Home goes through onBackPressed so the slide-out animation also plays for the
            // toolbar arrow.
            android.R.id.home -> onBackPressed()
            R.id.dashboardMenu -> {
                val intent = Intent(this@HallTicketActivity, DashboardActivity::class.java)
                // CLEAR_TASK together with NEW_TASK makes the dashboard the root of a fresh task,
                // removing this activity and everything below it. Back therefore cannot return
                // here.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                finish()
            }
        }
        // Both handled items still fall through to super's result, not returning true themselves.
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The slide animation is set after super.onBackPressed so it applies to this activity's
        // exit.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        finish()
    }
}
