/*
 * Shows a student's attendance summary as a list and lets the student filter it, scan a QR code,
 * or open one row in a details screen. The attendance type is read from preferences once in
 * Initialize and picks one of three modes: complete day (program-wise), multiple session
 * (session-wise), or course level. Course level also requests a consolidated total shown in a
 * separate tappable panel. onCreate runs permissionSetup, then Initialize, then populateContents,
 * and the filter screen's result comes back through myLauncher, which stores the chosen ids and
 * dates in this activity's fields and reloads. Every loader is asynchronous and shares
 * attendanceTypeList with the adapter click handler.
 */
package com.oblaro.academiaanantu.Modules.Attendance

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.oblaro.academiaanantu.FastNetworking.NetworkCalls
import com.oblaro.academiaanantu.Interfaces.OnItemClickListener
import com.oblaro.academiaanantu.Modules.Attendance.Adapters.AttendanceTypeAdapter
import com.oblaro.academiaanantu.Modules.Attendance.Dialogs.AttendanceCourseFilterDialog
import com.oblaro.academiaanantu.Modules.Attendance.Dialogs.AttendanceFilterDialog
import com.oblaro.academiaanantu.Modules.Attendance.Models.AttendanceType_Dto
import com.oblaro.academiaanantu.Modules.Attendance.Models.Attendance_Dto
import com.oblaro.academiaanantu.QRScanner.ScannerActivity
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.AttendanceMainListBinding

import org.json.JSONArray
import org.json.JSONObject

/**
 * Activity fields double as the current filter state: the loaders read them, the filter launcher
 * result writes them, and gotoCalender forwards them to the details screen.
 */
class AttendanceMainActivity : BaseActivity() {

    lateinit var binding: AttendanceMainListBinding
    private lateinit var mContext: Context
    /**
     * Rebuilt on every successful non-empty response, so it and attendanceTypeList always refer to
     * the most recent result set.
     */
    var attendanceTypeAdapter: AttendanceTypeAdapter? = null
    /**
     * Replaced with a fresh empty list at the start of each successful list response, before
     * parsing, so rows never pile up across refreshes. gotoCalender indexes this list by the
     * adapter position.
     */
    var attendanceTypeList: ArrayList<AttendanceType_Dto>? = null
    var linearLayoutManager: LinearLayoutManager? = null
    /**
     * Set to 1 by permissionSetup when either QR-related module permission is present, otherwise
     * left at 0; Initialize reads it to choose between the floating menu and the single filter
     * icon.
     */
    var LOG_ATTENDANCE_QR_VIEW = 0
    /**
     * These four ids start at "0" but are overwritten from preferences on every populateContents
     * call, so after a refresh they reflect the stored values rather than the last filter choice.
     */
    var periodId = "0"
    var programId = "0"
    var batchId = "0"
    var sectionId = "0"
    /**
     * Both dates stay empty until a filter result arrives, and are sent to the server as empty
     * strings until then. The launcher's cancel branch resets both to empty again.
     */
    var startDate = ""
    var endDate = ""
    /**
     * The default range 0 to 100 is sent as attendancePercentageFrom and attendancePercentageTo in
     * course mode until the course filter returns other bounds.
     */
    var percentageTo = "100"
    var percentageFrom = "0"
    /**
     * Course filter selections. Unlike the ids above, populateContents does not reload these from
     * preferences, so they survive a pull-to-refresh.
     */
    var courseCodeId = ""
    var courseVariantId = ""
    var attendanceType = ""
    var title = ""
    /**
     * Filled by populateConsolidateAttendance and read only by showConsolidatedDialog. If the
     * response has several rows, the values of the last row are the ones kept.
     */
    var totalRecordsConsolidated = 0
    var presentRecordsConsolidated = 0
    var absentRecordsConsolidated = 0
    var presentPercentageConsolidated = 0.0
    var absentPercentageConsolidated = 0.0
    /**
     * Scratch values written by gotoCalender for the row that was tapped and then put into the
     * details intent.
     */
    var totalRecords = 0
    var presentRecords = 0
    var absentRecords = 0
    var otherTillDate = 0
    /**
     * Only the course branch of gotoCalender assigns this. Because attendanceType is fixed for the
     * life of the activity, day and session modes always send the initial 0.
     */
    var courseId = 0
    /**
     * Module permission ids loaded by permissionSetup.
     */
    var list: ArrayList<Int> = ArrayList()
    /**
     * Registered as a property initializer so it exists before the activity is started, which the
     * result API requires. Both filter screens launched from populateFilterDialog report back
     * here.
     */
    private val myLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result != null && result!!.resultCode == RESULT_OK) {
                // Both filter screens must return an Attendance_Dto under "attendance_result". A
                // missing extra or a different type throws here.
                val data: Attendance_Dto =
                    result.data!!.getSerializableExtra("attendance_result") as Attendance_Dto

                // The date pattern comes from the app settings through mContext. This is valid
                // because the callback can only run after onCreate has assigned mContext.
                val format = ProjectUtils.getAcademiaFormatDate(mContext)

                // Every filter value passes through getCorrectedString before it is stored, and
                // the stored fields become the new filter state for later refreshes and detail
                // screens.
                programId = ProjectUtils.getCorrectedString(data.programId)
                batchId = ProjectUtils.getCorrectedString(data.batchId)
                periodId = ProjectUtils.getCorrectedString(data.periodId)
                sectionId = ProjectUtils.getCorrectedString(data.sectionId)
                courseCodeId = ProjectUtils.getCorrectedString(data.courseCodeId)
                courseVariantId = ProjectUtils.getCorrectedString(data.courseVariantId)
                // Dates returned by the filter are reformatted with the academia pattern before
                // being kept. populateFilterDialog converts them back with getDateFormat2 before
                // sending them out again.
                startDate = ProjectUtils.getDateFormat(
                    format,
                    ProjectUtils.getCorrectedString(data.startDate)
                )
                endDate = ProjectUtils.getDateFormat(
                    format,
                    ProjectUtils.getCorrectedString(data.endDate)
                )
                percentageFrom = ProjectUtils.getCorrectedString(data.percentageFrom)
                percentageTo = ProjectUtils.getCorrectedString(data.percentageTo)

                // Reloads with the same mode dispatch as populateContents, but uses the filter's
                // ids directly instead of re-reading preferences, and always shows the loading
                // indicator.
                if (attendanceType.equals("COMPLETE_DAY", ignoreCase = true)) {
                    populateProgramAttendance(programId, sectionId, startDate, endDate, true)
                } else if (attendanceType.equals("MULTIPLE_SESSION", ignoreCase = true)) {
                    populateSessionAttendance(periodId, sectionId, startDate, endDate, true)
                } else {
                    // Course mode sends two requests: the per-course list, and the consolidated
                    // totals without a loading indicator and with an empty sectionId.
                    populateCourseAttendance(
                        programId,
                        batchId,
                        periodId,
                        courseCodeId,
                        courseVariantId,
                        percentageFrom,
                        percentageTo,
                        startDate,
                        endDate,
                        true
                    )
                    populateConsolidateAttendance(
                        programId,
                        batchId,
                        periodId,
                        "",
                        courseCodeId,
                        percentageFrom,
                        percentageTo,
                        startDate,
                        endDate,
                        false
                    )
                }
            } else {
                // Clearing both dates means the next refresh requests with no date bounds, and the
                // next filter dialog opens without prefilled dates.
                startDate = ""
                endDate = startDate
            }
        }

    /**
     * Order matters: mContext must be assigned before permissionSetup, Initialize and
     * populateContents use it, and permissionSetup must run before Initialize reads
     * LOG_ATTENDANCE_QR_VIEW.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AttendanceMainListBinding.inflate(layoutInflater)
        setContentView(binding.root)

        ProjectUtils.showLog(TAG, "onCreate")

        mContext = this
        this.permissionSetup()
        this.Initialize()
        // The first load shows the loading indicator. Pull-to-refresh calls the same method with
        // false, because the swipe spinner already shows progress.
        this.populateContents(true)
    }

    private fun Initialize() {
        // The toolbar title is the translated attendance label in upper case.
        binding.includeTB.groupToolbar.title = translationManager.ATTENDANCE_KEY.uppercase()
        setSupportActionBar(binding.includeTB.groupToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        if (Flags.COLOR_FLAG) {
            setScreenThemeColor(R.color.colorAttendance, binding.includeTB.groupToolbar)
        }

        // The attendance mode is read once here. It picks the loader, the filter screen and the
        // details layout, and it is not re-read on refresh.
        attendanceType = sharedPrefrenceManager!!.getAttendanceTypeFromKey()
        linearLayoutManager = LinearLayoutManager(mContext)
        binding.includeRV.recyclerView.layoutManager = linearLayoutManager
        binding.includeRV.recyclerView.itemAnimator = DefaultItemAnimator()
        // Nested scrolling is turned off on the list. The list is also wired to hide and show a
        // floating control as it scrolls.
        binding.includeRV.recyclerView.isNestedScrollingEnabled = false
        // All four views route taps through this activity's onClick.
        binding.ivFilter.setOnClickListener(this)
        binding.fabQRScan.setOnClickListener(this)
        binding.fabFilterBy.setOnClickListener(this)
        binding.llConsolidated.setOnClickListener(this)
        // This first pairing with ivFilter is repeated or replaced by the branch below, depending
        // on the QR permission.
        ProjectUtils.showHideFloating(binding.includeRV.recyclerView, binding.ivFilter)
        // With QR permission, the floating menu (filter and scan) replaces the standalone filter
        // icon. Without it, only the filter icon is shown.
        if (LOG_ATTENDANCE_QR_VIEW == 1) {
            binding.fabMenu.visibility = View.VISIBLE
            binding.ivFilter.visibility = View.GONE
            ProjectUtils.showHideFloating(binding.includeRV.recyclerView, binding.fabMenu)
        } else {
            binding.fabMenu.visibility = View.GONE
            binding.ivFilter.visibility = View.VISIBLE
            ProjectUtils.showHideFloating(binding.includeRV.recyclerView, binding.ivFilter)
        }
        val color = ContextCompat.getColor(mContext, R.color.colorPrimary)
        binding.includeRV.swipeContainer.setColorSchemeColors(color)
        // A swipe refresh logs an event, calls getNotifications from the base class, and reloads
        // without the loading dialog. Each loader's callback turns the spinner off again.
        binding.includeRV.swipeContainer.setOnRefreshListener {
            firebaseEventLog("REFRESH")
            getNotifications()
            populateContents(false)
        }

        firebaseEventLog("ATTENDANCE")
    }

    /**
     * Re-reads program, batch, period and section from preferences on every call, then dispatches
     * on attendanceType. Dates, course ids and percentage bounds keep their current values, so a
     * refresh keeps those filter choices but resets the four ids.
     */
    private fun populateContents(isLoading: Boolean) {
        programId = sharedPrefrenceManager!!.getProgramIDFromKey().toString()
        batchId = sharedPrefrenceManager!!.getBatchIDFromKey().toString()
        periodId = sharedPrefrenceManager!!.getPeriodIDFromKey().toString()
        sectionId = sharedPrefrenceManager!!.getSectionIDFromKey().toString()

        // Mode matching ignores case. Any value other than COMPLETE_DAY or MULTIPLE_SESSION,
        // including an empty one, is treated as course level.
        if (attendanceType.equals("COMPLETE_DAY", ignoreCase = true)) {
            populateProgramAttendance(programId, sectionId, startDate, endDate, isLoading)
        } else if (attendanceType.equals("MULTIPLE_SESSION", ignoreCase = true)) {
            populateSessionAttendance(periodId, sectionId, startDate, endDate, isLoading)
        } else {
            populateCourseAttendance(
                programId,
                batchId,
                periodId,
                courseCodeId,
                courseVariantId,
                percentageFrom,
                percentageTo,
                startDate,
                endDate,
                isLoading
            )
            populateConsolidateAttendance(
                programId,
                batchId,
                periodId,
                "",
                courseCodeId,
                percentageFrom,
                percentageTo,
                startDate,
                endDate,
                false
            )
        }
    }

    /**
     * Requests the complete-day summary for one program and section, with a date range that may be
     * empty. The response replaces the list and adapter, or switches to the empty state.
     */
    private fun populateProgramAttendance(
        programId: String,
        sectionId: String,
        startDate: String,
        endDate: String,
        isLoading: Boolean
    ) {
        val helper = NetworkCalls(mContext)
        val params: HashMap<String, String> = HashMap()
        // The studentId comes from NetworkCalls, not from the activity.
        params["studentId"] = helper.studentId.toString()
        params["programId"] = programId
        params["sectionId"] = sectionId
        params["startDate"] = startDate
        params["endDate"] = endDate
        // The fixed flags request a consolidated, unpaged view: page 1, start 0 and limit -1 are
        // sent for every call.
        params["viewAttendanceType"] = "CONSOLIDATE"
        params["onlyCurrentRecords"] = "false"
        params["includeAttendanceOfOnlyPlannedSession"] = "false"
        params["attendanceType"] = "COMPLETE_DAY"
        params["page"] = "1"
        params["start"] = "0"
        params["limit"] = "-1"

        val webService = "studentAttendanceDashboardStudentWise/getAttendanceSummary"
        val url = "https://erp.college.example/rest/" + webService
        helper.getResponseWithGetMethod(
            mContext,
            url,
            isLoading,
            params
        ) { status, message, response ->
            binding.includeRV.swipeContainer.isRefreshing = false
            if (status) {
                try {
                    val jsonObject = JSONObject(response.toString())
                    var jsonArray: JSONArray? = null
                    attendanceTypeList = ArrayList()

                    // The rows array is read from "whatever" when that key is present, otherwise
                    // from "rows". If the array is missing or empty, the empty state is shown.
                    if (jsonObject.has("whatever")) {
                        jsonArray = jsonObject.optJSONArray("whatever")
                    } else {
                        jsonArray = jsonObject.optJSONArray("rows")
                    }

                    if (jsonArray != null && jsonArray!!.length() > 0) {
                        // The list is made visible before parsing. If a row fails to parse, the
                        // catch block switches back to the empty state.
                        checkEmpty(false)
                        for (i in 0 until jsonArray!!.length()) {
                            val jsonObject1 = jsonArray!!.getJSONObject(i)

                            // optString and optInt return an empty string or 0 for missing keys,
                            // so an incomplete row still becomes a DTO rather than failing.
                            val programName = jsonObject1.optString("programName")
                            val sectionCode = jsonObject1.optString("sectionCode")
                            val facultyName = jsonObject1.optString("facultyName")
                            val courseName = jsonObject1.optString("courseName")
                            val sectionId = jsonObject1.optInt("sectionId")
                            val totalRecords = jsonObject1.optInt("totalRecords")
                            val presentRecords = jsonObject1.optInt("presentRecords")
                            val absentRecords = jsonObject1.optInt("absentRecords")
                            val courseVariantId = jsonObject1.optInt("courseVariantId")
                            val courseId = jsonObject1.optInt("courseId")

                            val attList = AttendanceType_Dto(
                                programName, sectionCode, facultyName, courseName,
                                sectionId, totalRecords, presentRecords, absentRecords,
                                courseVariantId, courseId
                            )
                            attendanceTypeList!!.add(attList)
                        }

                        // The adapter receives the same list instance that gotoCalender later
                        // indexes, so a tapped position always maps to the row shown.
                        attendanceTypeAdapter = AttendanceTypeAdapter(mContext, attendanceTypeList)
                        binding.includeRV.recyclerView.adapter = attendanceTypeAdapter
                        attendanceTypeAdapter!!.setOnItemClickListener(object : OnItemClickListener {
                            override fun onItemClick(view: View?, position: Int) {
                                gotoCalender(position)
                            }
                        })
                    } else {
                        checkEmpty(true)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    checkEmpty(true)
                    ProjectUtils.showLog(TAG, "Program = " + e.message)
                }
            } else {
                // The network helper reported failure, so its message is logged and the empty
                // state is shown.
                ProjectUtils.showLog(TAG, message)
                checkEmpty(true)
            }
        }
    }

    /**
     * Same request and parsing as populateProgramAttendance, except that periodId replaces
     * programId and the attendanceType is MULTIPLE_SESSION.
     */
    private fun populateSessionAttendance(
        periodId: String,
        sectionId: String,
        startDate: String,
        endDate: String,
        isLoading: Boolean
    ) {
        val helper = NetworkCalls(mContext)
        val params: HashMap<String, String> = HashMap()
        params["studentId"] = helper.studentId.toString()
        params["periodId"] = periodId
        params["sectionId"] = sectionId
        params["startDate"] = startDate
        params["endDate"] = endDate
        params["viewAttendanceType"] = "CONSOLIDATE"
        params["onlyCurrentRecords"] = "false"
        params["includeAttendanceOfOnlyPlannedSession"] = "false"
        params["attendanceType"] = "MULTIPLE_SESSION"
        params["page"] = "1"
        params["start"] = "0"
        params["limit"] = "-1"

        val webService = "studentAttendanceDashboardStudentWise/getAttendanceSummary"
        val url = "https://erp.college.example/rest/" + webService
        helper.getResponseWithGetMethod(
            mContext,
            url,
            isLoading,
            params
        ) { status, message, response ->
            binding.includeRV.swipeContainer.isRefreshing = false
            if (status) {
                try {
                    val jsonObject = JSONObject(response.toString())
                    var jsonArray: JSONArray? = null
                    attendanceTypeList = ArrayList()

                    if (jsonObject.has("whatever")) {
                        jsonArray = jsonObject.optJSONArray("whatever")
                    } else {
                        jsonArray = jsonObject.optJSONArray("rows")
                    }

                    if (jsonArray != null && jsonArray!!.length() > 0) {
                        checkEmpty(false)
                        for (i in 0 until jsonArray!!.length()) {
                            val jsonObject1 = jsonArray!!.getJSONObject(i)

                            val programName = jsonObject1.optString("programName")
                            val sectionCode = jsonObject1.optString("sectionCode")
                            val facultyName = jsonObject1.optString("facultyName")
                            val courseName = jsonObject1.optString("courseName")
                            val sectionId = jsonObject1.optInt("sectionId")
                            val totalRecords = jsonObject1.optInt("totalRecords")
                            val presentRecords = jsonObject1.optInt("presentRecords")
                            val absentRecords = jsonObject1.optInt("absentRecords")
                            val courseVariantId = jsonObject1.optInt("courseVariantId")
                            val courseId = jsonObject1.optInt("courseId")

                            val attList = AttendanceType_Dto(
                                programName, sectionCode, facultyName, courseName,
                                sectionId, totalRecords, presentRecords, absentRecords,
                                courseVariantId, courseId
                            )
                            attendanceTypeList!!.add(attList)
                        }

                        attendanceTypeAdapter = AttendanceTypeAdapter(mContext, attendanceTypeList)
                        binding.includeRV.recyclerView.adapter = attendanceTypeAdapter
                        attendanceTypeAdapter!!.setOnItemClickListener(object : OnItemClickListener {
                            override fun onItemClick(view: View?, position: Int) {
                                gotoCalender(position)
                            }
                        })
                    } else {
                        checkEmpty(true)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ProjectUtils.showLog(TAG, "Session = " + e.message)
                    checkEmpty(true)
                }
            } else {
                ProjectUtils.showLog(TAG, message)
                checkEmpty(true)
            }
        }
    }

    /**
     * Requests course-level rows from the summary endpoint, filtered by program, batch, period,
     * course, variant, percentage range and dates. It has no sectionId or viewAttendanceType
     * parameter, unlike the consolidated call.
     */
    private fun populateCourseAttendance(
        programId: String,
        batchId: String,
        periodId: String,
        courseCodeId: String,
        courseVariantId: String,
        percentageFrom: String,
        percentageTo: String,
        startDate: String,
        endDate: String,
        isLoading: Boolean
    ) {
        val helper = NetworkCalls(mContext)
        val params: HashMap<String, String> = HashMap()
        params["studentId"] = helper.studentId.toString()
        params["programId"] = programId
        params["batchId"] = batchId
        params["periodId"] = periodId
        // The course filter's courseCodeId is sent under the server key courseId.
        params["courseId"] = courseCodeId
        params["courseVariantId"] = courseVariantId
        // Percentages are sent as the strings held in the fields, "0" and "100" by default, with
        // no numeric check here.
        params["attendancePercentageFrom"] = percentageFrom
        params["attendancePercentageTo"] = percentageTo
        params["startDate"] = startDate
        params["endDate"] = endDate
        params["attendanceType"] = "COURSE_LEVEL"
        params["isCurrentPeriod"] = "false"
        params["page"] = "1"
        params["start"] = "0"
        params["limit"] = "-1"

        val webService = "studentAttendanceDashboardStudentWise/findStudentAttendanceSummaryForCoreErp"
        val url = "https://erp.college.example/rest/" + webService
        helper.getResponseWithGetMethod(
            mContext,
            url,
            isLoading,
            params
        ) { status, message, response ->
            binding.includeRV.swipeContainer.isRefreshing = false
            if (status) {
                try {
                    val jsonObject = JSONObject(response.toString())
                    var jsonArray: JSONArray? = null
                    attendanceTypeList = ArrayList()

                    if (jsonObject.has("whatever")) {
                        jsonArray = jsonObject.optJSONArray("whatever")
                    } else {
                        jsonArray = jsonObject.optJSONArray("rows")
                    }

                    if (jsonArray != null && jsonArray!!.length() > 0) {
                        checkEmpty(false)
                        for (i in 0 until jsonArray!!.length()) {
                            val jsonObject1 = jsonArray!!.getJSONObject(i)

                            val programName = jsonObject1.optString("programName")
                            val sectionCode = jsonObject1.optString("sectionCode")
                            val facultyName = jsonObject1.optString("facultyName")
                            val courseName = jsonObject1.optString("courseName")
                            val sectionId = jsonObject1.optInt("sectionId")
                            val totalRecords = jsonObject1.optInt("totalRecords")
                            val presentRecords = jsonObject1.optInt("presentRecords")
                            val absentRecords = jsonObject1.optInt("absentRecords")
                            val courseVariantId = jsonObject1.optInt("courseVariantId")
                            val courseId = jsonObject1.optInt("courseId")

                            val attList = AttendanceType_Dto(
                                programName, sectionCode, facultyName, courseName,
                                sectionId, totalRecords, presentRecords, absentRecords,
                                courseVariantId, courseId
                            )
                            attendanceTypeList!!.add(attList)
                        }

                        attendanceTypeAdapter = AttendanceTypeAdapter(mContext, attendanceTypeList)
                        binding.includeRV.recyclerView.adapter = attendanceTypeAdapter
                        attendanceTypeAdapter!!.setOnItemClickListener(object : OnItemClickListener {
                            override fun onItemClick(view: View?, position: Int) {
                                gotoCalender(position)
                            }
                        })
                    } else {
                        checkEmpty(true)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    checkEmpty(true)
                    ProjectUtils.showLog(TAG, "Course = " + e.message)
                }
            } else {
                ProjectUtils.showLog(TAG, message)
                checkEmpty(true)
            }
        }
    }

    /**
     * Loads the consolidated course-level totals that feed the tappable summary panel. It only
     * updates the consolidated fields and the panel, never the list or the empty state.
     */
    private fun populateConsolidateAttendance(
        programId: String,
        batchId: String,
        periodId: String,
        sectionId: String,
        courseCodeId: String,
        percentageFrom: String,
        percentageTo: String,
        startDate: String,
        endDate: String,
        isLoading: Boolean
    ) {
        val helper = NetworkCalls(mContext)
        val params: HashMap<String, String> = HashMap()
        params["studentId"] = helper.studentId.toString()
        params["programId"] = programId
        params["batchId"] = batchId
        params["periodId"] = periodId
        params["sectionId"] = sectionId
        params["courseId"] = courseCodeId
        params["attendancePercentageFrom"] = percentageFrom
        params["attendancePercentageTo"] = percentageTo
        params["startDate"] = startDate
        params["endDate"] = endDate
        params["attendanceType"] = "COURSE_LEVEL"
        params["isCurrentPeriod"] = "false"
        // This is the only difference in flags from populateCourseAttendance: viewAttendanceType
        // CONSOLIDATE on the same endpoint.
        params["viewAttendanceType"] = "CONSOLIDATE"
        params["page"] = "1"
        params["start"] = "0"
        params["limit"] = "-1"

        val webService = "studentAttendanceDashboardStudentWise/findStudentAttendanceSummaryForCoreErp"
        val url = "https://erp.college.example/rest/" + webService
        helper.getResponseWithGetMethod(
            mContext,
            url,
            isLoading,
            params
        ) { status, message, response ->
            binding.includeRV.swipeContainer.isRefreshing = false
            if (status) {
                try {
                    val jsonObject = JSONObject(response.toString())
                    var jsonArray: JSONArray? = null
                    // The totals and the label are reset to 0/0 before parsing, so an empty or
                    // failed response does not leave the previous figures behind.
                    totalRecordsConsolidated = 0
                    presentRecordsConsolidated = 0
                    absentRecordsConsolidated = 0
                    presentPercentageConsolidated = 0.0
                    absentPercentageConsolidated = 0.0
                    binding.tvConsolidated.text =
                        presentRecordsConsolidated.toString() + "/" + totalRecordsConsolidated

                    if (jsonObject.has("whatever")) {
                        jsonArray = jsonObject.optJSONArray("whatever")
                    } else {
                        jsonArray = jsonObject.optJSONArray("rows")
                    }

                    // Each row overwrites the totals, so with several rows the panel and dialog
                    // show the last one. For example, rows with 12/20 and then 30/40 leave the
                    // label at "30/40".
                    if (jsonArray != null && jsonArray!!.length() > 0) {
                        for (i in 0 until jsonArray!!.length()) {
                            val jsonObject1 = jsonArray!!.getJSONObject(i)

                            totalRecordsConsolidated = jsonObject1.optInt("totalRecords")
                            presentRecordsConsolidated = jsonObject1.optInt("presentRecords")
                            absentRecordsConsolidated = jsonObject1.optInt("absentRecords")
                            // optDouble returns NaN when the key is missing. The dialog then shows
                            // "NaN%", and its progress bar gets 0 from toInt.
                            presentPercentageConsolidated = jsonObject1.optDouble("presentPercentage")
                            absentPercentageConsolidated = jsonObject1.optDouble("absentPercentage")

                            val text =
                                "$presentRecordsConsolidated/$totalRecordsConsolidated"
                            binding.tvConsolidated.text = "" + text

                            // The panel is hidden when the total is zero, so a student with no
                            // recorded classes sees no 0/0 summary.
                            if (totalRecordsConsolidated == 0) {
                                binding.llConsolidated.visibility = View.GONE
                            } else {
                                binding.llConsolidated.visibility = View.VISIBLE
                            }
                        }
                    } else {
                        // No rows, a parse error or a failed request all hide the panel.
                        binding.llConsolidated.visibility = View.GONE
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    binding.llConsolidated.visibility = View.GONE
                    ProjectUtils.showLog(TAG, "" + e.message)
                }
            } else {
                ProjectUtils.showLog(TAG, message)
                binding.llConsolidated.visibility = View.GONE
            }
        }
    }

    /**
     * Builds an untitled dialog from the consolidated fields as they were last set by
     * populateConsolidateAttendance. Opening it before that response arrives shows zeros.
     */
    private fun showConsolidatedDialog() {
        val dialog = Dialog(mContext!!)
        val dialogView = layoutInflater.inflate(R.layout.attendance_consolidated, null)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(dialogView)
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val tvPresent = dialogView.findViewById<TextView>(R.id.tvPresent)
        val tvAbsent = dialogView.findViewById<TextView>(R.id.tvAbsent)
        val tvTotalClasses2 = dialogView.findViewById<TextView>(R.id.tvTotalClasses2)
        val tvPresent2 = dialogView.findViewById<TextView>(R.id.tvPresent2)
        val tvAbsent2 = dialogView.findViewById<TextView>(R.id.tvAbsent2)
        // Labels come from translationManager. The present and absent labels are set on two views
        // each.
        tvPresent.text = translationManager.PRESENT_KEY
        tvAbsent.text = translationManager.ABSENT_KEY
        tvTotalClasses2.text = translationManager.TOTAL_CLASSES_KEY
        tvPresent2.text = translationManager.PRESENT_KEY
        tvAbsent2.text = translationManager.ABSENT_KEY

        val tvTotalClassesValue2 = dialogView.findViewById<TextView>(R.id.tvTotalClassesValue2)
        val tvPresentPercentage2 = dialogView.findViewById<TextView>(R.id.tvPresentPercentage2)
        val tvAbsentPercentage2 = dialogView.findViewById<TextView>(R.id.tvAbsentPercentage2)
        val tvPresentValue2 = dialogView.findViewById<TextView>(R.id.tvPresentValue2)
        val tvAbsentValue2 = dialogView.findViewById<TextView>(R.id.tvAbsentValue2)
        val pbPresent2 = dialogView.findViewById<ProgressBar>(R.id.pbPresent2)
        val pbAbsent2 = dialogView.findViewById<ProgressBar>(R.id.pbAbsent2)

        // Counts are shown as plain integers, and percentages as the raw double followed by "%",
        // e.g. 87.5 gives "87.5%".
        tvTotalClassesValue2.text = "" + totalRecordsConsolidated
        tvPresentPercentage2.text =
            presentPercentageConsolidated.toString() + "%"
        tvAbsentPercentage2.text =
            absentPercentageConsolidated.toString() + "%"
        tvPresentValue2.text = "" + presentRecordsConsolidated
        tvAbsentValue2.text = "" + absentRecordsConsolidated
        // The progress bars take the percentage truncated toward zero: 87.5 gives 87 and 12.5
        // gives 12.
        pbPresent2.progress = presentPercentageConsolidated.toInt()
        pbAbsent2.progress = absentPercentageConsolidated.toInt()

        // The window attributes are copied and set to wrap content, and are applied after show so
        // they override the size chosen when the window was created.
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(dialog.window!!.attributes)
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog.show()
        dialog.window!!.attributes = layoutParams
    }

    /**
     * Calls the base click handling first, then dispatches on the view id. v must not be null.
     */
    override fun onClick(v: View?) {
        super.onClick(v)

        when (v!!.id) {
            R.id.fabFilterBy -> {
                // Closes the floating menu with animation before acting, so it does not stay open
                // behind the filter screen or scanner.
                binding.fabMenu.close(true)
                populateFilterDialog()
            }
            R.id.fabQRScan -> {
                binding.fabMenu.close(true)
                val intent = Intent(mContext, ScannerActivity::class.java)
                // The scanner is started without the result launcher, so scanning does not change
                // this screen's filter state.
                startActivity(intent)
            }
            R.id.ivFilter -> populateFilterDialog()
            R.id.llConsolidated -> showConsolidatedDialog()
        }
    }

    /**
     * Opens the filter screen for the current mode and prefills it with the current ids, dates and
     * bounds. The result is delivered to myLauncher.
     */
    private fun populateFilterDialog() {
        // When either date is set, both are converted with getDateFormat2 and stored back in
        // place. The fields then hold that format until a filter result reformats them.
        if (!startDate.equals("", ignoreCase = true) || !endDate.equals("", ignoreCase = true)) {
            startDate = ProjectUtils.getDateFormat2(startDate)
            endDate = ProjectUtils.getDateFormat2(endDate)
        }
        // The filter icon is guarded against a quick second tap, which would open the screen
        // twice.
        ProjectUtils.preventTwoClick(binding.ivFilter)
        // Day and session modes share AttendanceFilterDialog and differ only in the analytics
        // event. Every other mode opens the course filter with the extra course and percentage
        // extras.
        if (attendanceType.equals("COMPLETE_DAY", ignoreCase = true) || attendanceType.equals("MULTIPLE_SESSION", ignoreCase = true)) {
            if (attendanceType.equals("COMPLETE_DAY", ignoreCase = true)) {
                firebaseEventLog("ATTENDANCE_PROGRAM_WISE_FILTER")
            } else if (attendanceType.equals("MULTIPLE_SESSION", ignoreCase = true)) {
                firebaseEventLog("ATTENDANCE_SESSION_WISE_FILTER")
            }
            val intent = Intent(mContext, AttendanceFilterDialog::class.java)
            intent.putExtra("program_id", programId)
            intent.putExtra("batch_id", batchId)
            intent.putExtra("period_id", periodId)
            intent.putExtra("section_id", sectionId)
            intent.putExtra("fromDate", startDate)
            intent.putExtra("toDate", endDate)
            myLauncher.launch(intent)
        } else {
            val intent = Intent(mContext, AttendanceCourseFilterDialog::class.java)
            intent.putExtra("program_id", programId)
            intent.putExtra("batch_id", batchId)
            intent.putExtra("period_id", periodId)
            intent.putExtra("course_code_id", courseCodeId)
            intent.putExtra("course_variant_id", courseVariantId)
            intent.putExtra("fromDate", startDate)
            intent.putExtra("toDate", endDate)
            intent.putExtra("percentage_to", percentageTo)
            intent.putExtra("percentage_from", percentageFrom)
            myLauncher.launch(intent)
        }
    }

    /**
     * Switches between the list and the empty-state view. INVISIBLE is used rather than GONE for
     * both, so the hidden one keeps its space in the layout.
     */
    private fun checkEmpty(isEmpty: Boolean) {
        if (isEmpty) {
            binding.includeRV.recyclerView.visibility = View.INVISIBLE
            binding.includeRV.superStateView.visibility = View.VISIBLE
            // Only the empty state sets a title, the translated attendance info error text,
            // whether the cause was no data, a failed call or a parse error.
            binding.includeRV.superStateView.setTitleText(translationManager.ATTENDANCE_INFO_ERROR_KEY)
        } else {
            binding.includeRV.recyclerView.visibility = View.VISIBLE
            binding.includeRV.superStateView.visibility = View.INVISIBLE
        }
    }

    /**
     * Opens the details screen for the tapped row. It writes the row's counts into the activity's
     * fields and passes them along with the current filter state.
     */
    fun gotoCalender(position: Int) {
        // Depends on attendanceTypeList matching the adapter's list. Both are assigned together in
        // each loader, so the position is valid for the list on screen.
        val listData = attendanceTypeList!![position]
        val details = ProjectUtils.getCorrectedString(listData.facultyName)
        val intent = Intent(mContext, AttendanceDetailsActivity::class.java)

        // Day and session rows are titled "program - section". Course rows are titled with the
        // course name and also carry their courseId.
        if (attendanceType.equals("COMPLETE_DAY", ignoreCase = true) || attendanceType.equals("MULTIPLE_SESSION", ignoreCase = true)) {
            val programName = ProjectUtils.getCorrectedString(listData.programName)
            val sectionCode = ProjectUtils.getCorrectedString(listData.sectionCode)
            totalRecords = listData.totalRecords
            presentRecords = listData.presentRecords
            absentRecords = listData.absentRecords
            // otherTillDate is whatever is neither present nor absent: total 40, present 30,
            // absent 8 gives 2. It goes negative if the server's counts exceed the total.
            otherTillDate = totalRecords - presentRecords - absentRecords
            title = "$programName - $sectionCode"
        } else {
            val courseName = ProjectUtils.getCorrectedString(listData.courseName)
            totalRecords = listData.totalRecords
            presentRecords = listData.presentRecords
            absentRecords = listData.absentRecords
            courseId = listData.courseId
            otherTillDate = totalRecords - presentRecords - absentRecords
            title = courseName
        }

        intent.putExtra("title", title)
        intent.putExtra("details", details)
        intent.putExtra("totalTillDate", totalRecords)
        intent.putExtra("presentTillDate", presentRecords)
        intent.putExtra("absentTillDate", absentRecords)
        intent.putExtra("otherTillDate", otherTillDate)
        intent.putExtra("attendanceType", attendanceType)
        intent.putExtra("courseId", courseId)
        // The sectionId and periodId sent here are the activity's filter fields, not the row's own
        // sectionId parsed from the response.
        intent.putExtra("sectionId", sectionId)
        intent.putExtra("periodId", periodId)
        // The dates are sent in whatever format the fields hold at this moment, which depends on
        // whether populateFilterDialog has converted them.
        intent.putExtra("fStartDate", startDate)
        intent.putExtra("fEndDate", endDate)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    /**
     * Expects the base call to have added an item with id refresh to the menu, and hides it, since
     * this screen refreshes by swiping.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menu.findItem(R.id.refresh).isVisible = false
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Both the dashboard item and the toolbar up arrow go back through onBackPressed, and
            // the event still reaches the base implementation afterwards.
            R.id.dashboardMenu, android.R.id.home -> {
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Loads the stored module permission ids and turns on the QR menu flag if either of the two
     * checked ids is present. The flag is reset to 0 first, so a second call reflects the current
     * list.
     */
    private fun permissionSetup() {
        list = sharedPrefrenceManager!!.getModulePermissionList("module_permission")
        LOG_ATTENDANCE_QR_VIEW = 0
        // Either of these module permissions turns on the QR attendance menu
        for (i in list.indices) {
            val permissionId = list[i]
            if (permissionId == 10673 || permissionId == 10674) {
                LOG_ATTENDANCE_QR_VIEW = 1
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The slide-back animation mirrors the slide-in used by gotoCalender. finish is called
        // explicitly after the base back handling.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        finish()
    }

    companion object {
        private const val TAG = "AttendanceMainActivity"
    }
}
