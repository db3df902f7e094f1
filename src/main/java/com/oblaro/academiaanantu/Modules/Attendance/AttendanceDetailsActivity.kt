/*
 * Shows a student's attendance records as summary counts, percentages and a month calendar of
 * daily statuses. onCreate reads till-date counts, the attendance type, ids and an optional date
 * filter from the launching intent. With both filter dates set it fetches every record in that
 * range into the rl3 panel; otherwise it fetches the period's start and end, fills the till-date
 * panel from the intent counts and fetches one month's records. Every records request goes to the
 * same endpoint and differs only in attendanceType and in sending sectionId or courseId, chosen by
 * attendanceType. Each successful response replaces attendanceList, and setAttendance rebuilds the
 * calendar from it and cal_month, which the month arrows move within the dateStart and dateEnd
 * bounds.
 */
package com.oblaro.academiaanantu.Modules.Attendance

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.format.DateFormat
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView

import com.oblaro.academiaanantu.FastNetworking.NetworkCalls
import com.oblaro.academiaanantu.Modules.Attendance.Adapters.MultipleCalendarAdapter
import com.oblaro.academiaanantu.Modules.Dashboard.DashboardActivity
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.AttendanceDetailsBinding

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

class AttendanceDetailsActivity : BaseActivity() {

    /**
     * View binding, set once in onCreate; every method reads it through !!, so none may run before
     * onCreate has inflated it.
     */
    var binding: AttendanceDetailsBinding? = null

    /**
     * Records from the latest response, replaced with a fresh list at the start of every
     * successful records callback and handed to the calendar adapter.
     */
    private var attendanceList: MutableList<JSONObject>? = null
    private var cal_adapter: MultipleCalendarAdapter? = null
    private lateinit var mContext: Context
    /**
     * Till-date totals passed in by the caller; only populateTillDateData reads them, and only in
     * the period path.
     */
    private var totalTillDate = 0
    private var presentTillDate = 0
    private var absentTillDate = 0

    /**
     * Month the calendar shows. setNextMonth and setPreviousMonth move it in place, and it is
     * passed to each new MultipleCalendarAdapter, so all of them share this one instance.
     */
    var cal_month: GregorianCalendar? = null

    /**
     * Month-precision bounds parsed with "yyyy-MM": dateStart and dateEnd come from the range, and
     * dateCurrent from cal_month at the last parse. The arrow listeners compare against them.
     */
    var dateStart: Date? = null
    var dateEnd: Date? = null
    var dateCurrent: Date? = null

    /**
     * rStartDate and rEndDate hold the range as strings whose leading year-month the parser reads.
     * fStartDate and fEndDate are the optional filter from the intent, and currentDate is the last
     * formatted cal_month.
     */
    private var rStartDate = ""
    private var rEndDate = ""
    private var fStartDate = ""
    private var fEndDate = ""
    private var currentDate = ""

    /**
     * sectionId is asserted non-null where it is used, for the program and session types; periodId
     * is asserted non-null only in the period path.
     */
    var sectionId: String? = ""
    var periodId: String? = ""
    private var courseId = 0
    var attendanceType: String? = null
    private val TAG = "AttendanceDetailsActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AttendanceDetailsBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        ProjectUtils.showLog(TAG, "onCreate")
        mContext = this
        Initialize()
        // Must be set before populateDateContent below, since populateFilteredData reads cal_month
        // through !!.
        cal_month = GregorianCalendar.getInstance() as GregorianCalendar

        val title = intent.getStringExtra("title")
        val details = intent.getStringExtra("details")

        binding!!.includeHeader.llHeader.setBackgroundResource(R.color.colorAttendance)
        binding!!.includeHeader.tvHeaderName.text = title
        // A missing extra is not equal to the empty string, so only an explicit empty details
        // string hides the second header line.
        if (!details.equals("", ignoreCase = true)) {
            binding!!.includeHeader.tvHeaderDetails.text = details
        } else {
            binding!!.includeHeader.tvHeaderDetails.visibility = View.GONE
        }
        binding!!.includeHeader.ivHeader.setImageResource(R.mipmap.attendance_white_2018)

        // These extras fall back to 0 or null when absent. The two filter dates go through
        // ProjectUtils.getCorrectedString and are asserted non-null.
        totalTillDate = intent.getIntExtra("totalTillDate", 0)
        presentTillDate = intent.getIntExtra("presentTillDate", 0)
        absentTillDate = intent.getIntExtra("absentTillDate", 0)
        attendanceType = intent.getStringExtra("attendanceType")
        courseId = intent.getIntExtra("courseId", 0)
        sectionId = intent.getStringExtra("sectionId")
        periodId = intent.getStringExtra("periodId")
        fStartDate = ProjectUtils.getCorrectedString(intent.getStringExtra("fStartDate"))!!
        fEndDate = ProjectUtils.getCorrectedString(intent.getStringExtra("fEndDate"))!!
        populateDateContent()

        // Every attendanceType branch in this class treats any value other than COMPLETE_DAY and
        // MULTIPLE_SESSION as course level.
        if (attendanceType == "COMPLETE_DAY") {
            firebaseEventLog("ATTENDANCE_PROGRAM_WISE_VIEW")
        } else if (attendanceType == "MULTIPLE_SESSION") {
            firebaseEventLog("ATTENDANCE_SESSION_WISE_VIEW")
        } else {
            firebaseEventLog("ATTENDANCE_COURSE_WISE_VIEW")
        }

        // The arrows swap between the rl1 and rl2 summary panels, and both directions log the same
        // swipe event.
        binding!!.ivNext.setOnClickListener(View.OnClickListener {
            binding!!.rl1.visibility = View.GONE
            binding!!.rl2.visibility = View.VISIBLE
            if (attendanceType == "COMPLETE_DAY") {
                firebaseEventLog("ATTENDANCE_PROGRAM_WISE_PERCENTAGE_VIEW_SWIPE")
            } else if (attendanceType == "MULTIPLE_SESSION") {
                firebaseEventLog("ATTENDANCE_SESSION_WISE_PERCENTAGE_VIEW_SWIPE")
            } else {
                firebaseEventLog("ATTENDANCE_COURSE_WISE_PERCENTAGE_VIEW_SWIPE")
            }
        })

        binding!!.ivPrevious.setOnClickListener(View.OnClickListener {
            binding!!.rl2.visibility = View.GONE
            binding!!.rl1.visibility = View.VISIBLE
            if (attendanceType == "COMPLETE_DAY") {
                firebaseEventLog("ATTENDANCE_PROGRAM_WISE_PERCENTAGE_VIEW_SWIPE")
            } else if (attendanceType == "MULTIPLE_SESSION") {
                firebaseEventLog("ATTENDANCE_SESSION_WISE_PERCENTAGE_VIEW_SWIPE")
            } else {
                firebaseEventLog("ATTENDANCE_COURSE_WISE_PERCENTAGE_VIEW_SWIPE")
            }
        })
    }

    private fun Initialize() {
        binding!!.includeTB.groupToolbar.title =
            translationManager.ATTENDANCE_KEY.uppercase(Locale.ROOT)
        setSupportActionBar(binding!!.includeTB.groupToolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        if (Flags.COLOR_FLAG) {
            setScreenThemeColor(R.color.colorAttendance, binding!!.includeTB.groupToolbar)
        }

        binding!!.tvPresent.text = translationManager.PRESENT_KEY
        binding!!.tvPresent1.text = translationManager.PRESENT_KEY + " :"
        binding!!.tvPresent2.text = translationManager.PRESENT_KEY + " :"
        binding!!.tvAbsent.text = translationManager.ABSENT_KEY
        binding!!.tvAbsent1.text = translationManager.ABSENT_KEY + " :"
        binding!!.tvAbsent2.text = translationManager.ABSENT_KEY + " :"
        binding!!.tvOther.text = translationManager.OTHER_KEY
        binding!!.tvOther2.text = translationManager.OTHER_KEY + " :"
        binding!!.tvTotalClasses1.text = translationManager.TOTAL_CLASSES_KEY + " :"
        binding!!.tvTotalClasses2.text = translationManager.TOTAL_CLASSES_KEY + " :"
        binding!!.tvOverall.text = translationManager.OVERALL_KEY
        binding!!.tvThisMonth.text = translationManager.THISMONTH_KEY
    }

    private fun populateDateContent() {
        // Filtered mode needs both dates. With either one blank, the period path runs, and
        // periodId must then be non-null.
        if (!fStartDate.equals("", ignoreCase = true) && !fEndDate.equals(
                "",
                ignoreCase = true
            )
        ) {
            // Filtered mode shows the range panel rl3 and hides the till-date details.
            binding!!.rl3.visibility = View.VISIBLE
            binding!!.llDetails.visibility = View.GONE
            populateFilteredData(fStartDate, fEndDate)
        } else {
            binding!!.rl3.visibility = View.GONE
            binding!!.llDetails.visibility = View.VISIBLE
            populateDurationContent(periodId!!)
        }
    }

    /**
     * Fetches the period's start and end as epoch-millisecond longs and turns them into month
     * strings before the month view is loaded.
     */
    private fun populateDurationContent(periodId: String) {
        val nc = NetworkCalls(mContext)
        val params = HashMap<String, String>()
        params["periodId"] = periodId
        val url = "https://portal.example/rest/programBatchPeriodConfiguration/findByPeriodId"
        // The dialog stays up on success, and the month-wise callback reached through
        // populateContents hides it.
        showProgressDialog(mContext)
        nc.getResponseWithGetMethod(
            mContext, url, false, params
        ) { status, message, response ->
            if (status) {
                try {
                    val jo = JSONObject(response.toString())
                    // optLong yields 0 when a key is missing, so a reply without these keys still
                    // goes ahead with a zero timestamp.
                    val startDate = jo.optLong("startDate")
                    val endDate = jo.optLong("endDate")

                    rStartDate = ProjectUtils.getStringMonth(startDate)
                    rEndDate = ProjectUtils.getStringMonth(endDate)
                    populateContents()
                } catch (e: Exception) {
                    hideProgressDialog()
                    e.printStackTrace()
                }
            } else {
                hideProgressDialog()
                ProjectUtils.showLog(TAG, "" + message)
            }
        }
    }

    private fun populateFilteredData(fstartDate: String, fendDate: String) {
        // ProjectUtils.getDateFormat3 converts the filter strings, and the parser below reads only
        // their leading year-month.
        rStartDate = ProjectUtils.getDateFormat3(fstartDate)
        rEndDate = ProjectUtils.getDateFormat3(fendDate)

        val dt = cal_month!!.time
        val sdf = SimpleDateFormat("yyyy-MM")
        // A parse failure is only logged and leaves the previous Date values in place.
        try {
            dateStart = sdf.parse(rStartDate)
            dateEnd = sdf.parse(rEndDate)
            currentDate = sdf.format(dt)
            dateCurrent = sdf.parse(currentDate)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        // When ProjectUtils.CheckDates accepts these three values, the calendar stays on today's
        // month; otherwise it jumps to the 1st of the filter's start month.
        if (ProjectUtils.CheckDates(fstartDate, rEndDate, currentDate)) {
            cal_month = GregorianCalendar.getInstance() as GregorianCalendar
        } else {
            // The start is split on "-" as year then month. A start whose first two fields are
            // year Y and 7 becomes set(Y, 6, 1), because Calendar months count from zero.
            val toCalendar = fstartDate.split("-")
            val startYear = toCalendar[0].toInt()
            val startMonth = toCalendar[1].toInt()
            cal_month!![startYear, startMonth - 1] = 1
            ProjectUtils.showLog("TAG", "" + cal_month)
        }

        // getDateFormat5 gives the display strings for the range label, and getDateFormat4 turns
        // those back into the request format.
        val start = ProjectUtils.getDateFormat5(fstartDate)!!
        val end = ProjectUtils.getDateFormat5(fendDate)!!
        binding!!.tvMonthRange.text = "$start To $end"

        val from = ProjectUtils.getDateFormat4(start)
        val to = ProjectUtils.getDateFormat4(end)

        // Hidden in showFilteredData on success, or in the failure branch of the overall
        // callbacks.
        showProgressDialog(this)
        if (attendanceType == "COMPLETE_DAY") {
            populateProgramOverall(from, to, sectionId!!)
        } else if (attendanceType == "MULTIPLE_SESSION") {
            populateSessionOverall(from, to, sectionId!!)
        } else {
            populateCourseOverall(courseId.toString(), from, to)
        }
    }

    private fun populateContents() {
        // Period path: the till-date panel from the intent counts, then the choice of calendar
        // month, then the month-wise request.
        populateTillDateData()

        // Reset to today before choosing, so a month left over from an earlier call cannot carry
        // over.
        cal_month = GregorianCalendar.getInstance() as GregorianCalendar
        val dt = cal_month!!.time
        val sdf = SimpleDateFormat("yyyy-MM")
        try {
            dateStart = sdf.parse(rStartDate)
            dateEnd = sdf.parse(rEndDate)
            currentDate = sdf.format(dt)
            dateCurrent = sdf.parse(currentDate)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        // Same month choice as the filtered path, checked against the period strings. For the
        // fallback, rStartDate must split on "-" into year then month.
        if (ProjectUtils.CheckDates(rStartDate, rEndDate, currentDate)) {
            cal_month = GregorianCalendar.getInstance() as GregorianCalendar
        } else {
            val toCalendar = rStartDate.split("-")
            val startYear = toCalendar[0].toInt()
            val startMonth = toCalendar[1].toInt()
            cal_month!![startYear, startMonth - 1] = 1
        }
        monthAttendanceMethod(cal_month!!)
    }

    /**
     * Fills the till-date panel. With 18 present out of 24, present is 18 * 100 / 24 = 75.0, shown
     * as "75.0%" with the bar at 75. String.format uses the default locale, so the decimal mark
     * can differ.
     */
    private fun populateTillDateData() {
        binding!!.tvTotalClassesValue.text = totalTillDate.toString()
        binding!!.tvPresentValue.text = presentTillDate.toString()
        binding!!.tvAbsentValue.text = absentTillDate.toString()

        // The division is done in Float, and toInt truncates, so a share of 66.7 gives a bar of
        // 66.
        val present =
            presentTillDate.toString().toFloat() * 100 / totalTillDate.toString().toFloat()
        val absent = absentTillDate.toString().toFloat() * 100 / totalTillDate.toString().toFloat()

        val sPresent = String.format("%.1f", present)
        val sAbsent = String.format("%.1f", absent)

        binding!!.tvPresentPercentage1.text = "$sPresent%"
        binding!!.pbPresent1.progress = present.toInt()
        binding!!.tvAbsentPercentage1.text = "$sAbsent%"
        binding!!.pbAbsent1.progress = absent.toInt()
    }

    /**
     * Loads the attendance records from the first to the last day of the month in [cal_month].
     */
    private fun monthAttendanceMethod(cal_month: GregorianCalendar) {
        // Builds year-month-day strings spanning the shown month. month is 1-based, and
        // GregorianCalendar(year, month, 0) reads it as the next zero-based month with day 0,
        // which lenient rolling turns into the last day of the shown month. For February, MONTH 1
        // gives month 2, so numDaysInMonth is 28 or 29. For December, month 12 rolls into the next
        // year and then back to December, giving 31.
        val year = cal_month[Calendar.YEAR]
        val month = cal_month[Calendar.MONTH] + 1
        val tempCal = GregorianCalendar(year, month, 0)
        val numDaysInMonth = tempCal.getActualMaximum(Calendar.DAY_OF_MONTH)

        val dMonth = (cal_month[Calendar.MONTH] + 1).toString()
        val dYear = cal_month[Calendar.YEAR].toString()
        // Months and days are not zero-padded, so June gives Y-6-1 to Y-6-30.
        val startDate = "$dYear-$dMonth-1"
        val endDate = "$dYear-$dMonth-$numDaysInMonth"

        if (attendanceType == "COMPLETE_DAY") {
            populateProgramMonthWise(startDate, endDate, sectionId!!)
        } else if (attendanceType == "MULTIPLE_SESSION") {
            populateSessionMonthWise(startDate, endDate, sectionId!!)
        } else {
            populateCourseMonthWise(courseId.toString(), startDate, endDate)
        }
    }

    /**
     * Requests one month's records at section level. Like every records request here, it sends the
     * NetworkCalls studentId with page 1, start 0 and limit -1.
     */
    private fun populateProgramMonthWise(startDate: String, endDate: String, sectionId: String) {
        val nc = NetworkCalls(mContext)
        val params = HashMap<String, String>()
        params["studentId"] = nc.studentId.toString()
        params["sectionId"] = sectionId
        params["attendanceType"] = "COMPLETE_DAY"
        params["startDate"] = startDate
        params["endDate"] = endDate
        params["page"] = "1"
        params["start"] = "0"
        params["limit"] = "-1"
        val url =
            "https://portal.example/rest/studentAttendanceDashboardStudentWise/getStudentAttendanceStatusRecords"
        nc.getResponseWithGetMethod(
            mContext, url, false, params
        ) { status, message, response ->
            hideProgressDialog()
            // The dialog is hidden before the status check, so it closes on failure too.
            if (status) {
                // The list is replaced before parsing, so a parse failure leaves it empty without
                // touching the calendar.
                attendanceList = ArrayList()
                try {
                    val jo = JSONObject(response.toString())
                    // Without a rows key nothing on screen changes, and the calendar keeps its
                    // previous adapter.
                    if (jo.has("rows")) {
                        val array = jo.getJSONArray("rows")
                        // all starts at the row count and loses one per Present or Absent row, so
                        // what remains counts rows with any other status. For example, 20 rows
                        // with 15 Present and 3 Absent leave others at 2. Status matching ignores
                        // case.
                        var all = array.length()
                        var present = 0
                        var absent = 0
                        var others = 0
                        var status: String
                        for (i in 0 until array.length()) {
                            val obj = array.getJSONObject(i)
                            attendanceList!!.add(obj)

                            // getString throws JSONException when attendanceStatus is missing, and
                            // the catch below then drops the whole update.
                            status = obj.getString("attendanceStatus")
                            if (status.equals("Present", ignoreCase = true)) {
                                present++
                                all--
                            } else if (status.equals("Absent", ignoreCase = true)) {
                                absent++
                                all--
                            }
                        }
                        others = all

                        // The counts pass through a JSONObject and are read back unchanged before
                        // display.
                        val job = JSONObject()
                        job.put("total", array.length())
                        job.put("present", present)
                        job.put("absent", absent)
                        job.put("others", others)

                        val total = job.getInt("total")
                        val thisMonthPresent = job.getInt("present")
                        val thisMonthAbsent = job.getInt("absent")
                        val thisMonthOther = job.getInt("others")

                        binding!!.tvTotalClassesValue2.text = total.toString()
                        binding!!.tvPresentValue2.text = thisMonthPresent.toString()
                        binding!!.tvAbsentValue2.text = thisMonthAbsent.toString()
                        binding!!.tvOtherValue2.text = thisMonthOther.toString()

                        // Fills the this-month panel rl2, then rebuilds the calendar from
                        // attendanceList.
                        showThisMonthPercentage(
                            total, thisMonthPresent, thisMonthAbsent, thisMonthOther
                        )
                        setAdapter()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } else {
                ProjectUtils.showLog(TAG, message)
            }
        }
    }

    /**
     * Same as populateProgramMonthWise with attendanceType MULTIPLE_SESSION, except that the
     * response goes to JSONObject without toString.
     */
    private fun populateSessionMonthWise(startDate: String, endDate: String, sectionId: String) {
        val nc = NetworkCalls(mContext)
        val params = HashMap<String, String>()
        params["studentId"] = nc.studentId.toString()
        params["sectionId"] = sectionId
        params["attendanceType"] = "MULTIPLE_SESSION"
        params["startDate"] = startDate
        params["endDate"] = endDate
        params["page"] = "1"
        params["start"] = "0"
        params["limit"] = "-1"
        val url =
            "https://portal.example/rest/studentAttendanceDashboardStudentWise/getStudentAttendanceStatusRecords"
        nc.getResponseWithGetMethod(
            mContext, url, false, params
        ) { status, message, response ->
            hideProgressDialog()
            if (status) {
                attendanceList = ArrayList()
                try {
                    val jo = JSONObject(response)
                    if (jo.has("rows")) {
                        val array = jo.getJSONArray("rows")
                        var all = array.length()
                        var present = 0
                        var absent = 0
                        var others = 0
                        var status: String
                        for (i in 0 until array.length()) {
                            val obj = array.getJSONObject(i)
                            attendanceList!!.add(obj)

                            status = obj.getString("attendanceStatus")
                            if (status.equals("Present", ignoreCase = true)) {
                                present++
                                all--
                            } else if (status.equals("Absent", ignoreCase = true)) {
                                absent++
                                all--
                            }
                        }
                        others = all

                        val job = JSONObject()
                        job.put("total", array.length())
                        job.put("present", present)
                        job.put("absent", absent)
                        job.put("others", others)

                        val total = job.getInt("total")
                        val thisMonthPresent = job.getInt("present")
                        val thisMonthAbsent = job.getInt("absent")
                        val thisMonthOther = job.getInt("others")

                        binding!!.tvTotalClassesValue2.text = total.toString()
                        binding!!.tvPresentValue2.text = thisMonthPresent.toString()
                        binding!!.tvAbsentValue2.text = thisMonthAbsent.toString()
                        binding!!.tvOtherValue2.text = thisMonthOther.toString()

                        showThisMonthPercentage(
                            total, thisMonthPresent, thisMonthAbsent, thisMonthOther
                        )
                        setAdapter()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } else {
                ProjectUtils.showLog(TAG, message)
            }
        }
    }

    /**
     * Course-level variant: it sends courseId instead of sectionId, with attendanceType
     * COURSE_LEVEL.
     */
    private fun populateCourseMonthWise(courseId: String, startDate: String, endDate: String) {
        val nc = NetworkCalls(mContext)
        val params = HashMap<String, String>()
        params["studentId"] = nc.studentId.toString()
        params["courseId"] = courseId
        params["attendanceType"] = "COURSE_LEVEL"
        params["startDate"] = startDate
        params["endDate"] = endDate
        params["page"] = "1"
        params["start"] = "0"
        params["limit"] = "-1"
        val url =
            "https://portal.example/rest/studentAttendanceDashboardStudentWise/getStudentAttendanceStatusRecords"
        nc.getResponseWithGetMethod(
            mContext, url, false, params
        ) { status, message, response ->
            hideProgressDialog()
            if (status) {
                attendanceList = ArrayList()
                try {
                    val jo = JSONObject(response.toString())
                    if (jo.has("rows")) {
                        val array = jo.getJSONArray("rows")
                        var all = array.length()
                        var present = 0
                        var absent = 0
                        var others = 0
                        var status: String
                        for (i in 0 until array.length()) {
                            val obj = array.getJSONObject(i)
                            attendanceList!!.add(obj)

                            status = obj.getString("attendanceStatus")
                            if (status.equals("Present", ignoreCase = true)) {
                                present++
                                all--
                            } else if (status.equals("Absent", ignoreCase = true)) {
                                absent++
                                all--
                            }
                        }
                        others = all

                        val job = JSONObject()
                        job.put("total", array.length())
                        job.put("present", present)
                        job.put("absent", absent)
                        job.put("others", others)

                        val total = job.getInt("total")
                        val thisMonthPresent = job.getInt("present")
                        val thisMonthAbsent = job.getInt("absent")
                        val thisMonthOther = job.getInt("others")

                        binding!!.tvTotalClassesValue2.text = total.toString()
                        binding!!.tvPresentValue2.text = thisMonthPresent.toString()
                        binding!!.tvAbsentValue2.text = thisMonthAbsent.toString()
                        binding!!.tvOtherValue2.text = thisMonthOther.toString()

                        showThisMonthPercentage(
                            total, thisMonthPresent, thisMonthAbsent, thisMonthOther
                        )
                        setAdapter()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } else {
                ProjectUtils.showLog(TAG, message)
            }
        }
    }

    /**
     * Filtered-mode request for the whole range at section level; on success, showFilteredData
     * hides the dialog.
     */
    private fun populateProgramOverall(startDate: String, endDate: String, sectionId: String) {
        val nc = NetworkCalls(mContext)
        val params = HashMap<String, String>()
        params["studentId"] = nc.studentId.toString()
        params["sectionId"] = sectionId
        params["attendanceType"] = "COMPLETE_DAY"
        params["startDate"] = startDate
        params["endDate"] = endDate
        params["page"] = "1"
        params["start"] = "0"
        params["limit"] = "-1"
        val url =
            "https://portal.example/rest/studentAttendanceDashboardStudentWise/getStudentAttendanceStatusRecords"
        nc.getResponseWithGetMethod(
            mContext, url, false, params
        ) { status, message, response ->
            if (status) {
                try {
                    showFilteredData(response)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } else {
                hideProgressDialog()
                ProjectUtils.showLog(TAG, message)
            }
        }
    }

    /**
     * Session-level variant of populateProgramOverall, calling showFilteredData without a
     * surrounding catch.
     */
    private fun populateSessionOverall(startDate: String, endDate: String, sectionId: String) {
        val nc = NetworkCalls(mContext)
        val params = HashMap<String, String>()
        params["studentId"] = nc.studentId.toString()
        params["sectionId"] = sectionId
        params["attendanceType"] = "MULTIPLE_SESSION"
        params["startDate"] = startDate
        params["endDate"] = endDate
        params["page"] = "1"
        params["start"] = "0"
        params["limit"] = "-1"
        val url =
            "https://portal.example/rest/studentAttendanceDashboardStudentWise/getStudentAttendanceStatusRecords"
        nc.getResponseWithGetMethod(
            mContext, url, false, params
        ) { status, message, response ->
            if (status) {
                showFilteredData(response)
            } else {
                hideProgressDialog()
                ProjectUtils.showLog(TAG, message)
            }
        }
    }

    /**
     * Course-level variant of the range request, keyed by courseId.
     */
    private fun populateCourseOverall(courseId: String, startDate: String, endDate: String) {
        val nc = NetworkCalls(mContext)
        val params = HashMap<String, String>()
        params["studentId"] = nc.studentId.toString()
        params["courseId"] = courseId
        params["attendanceType"] = "COURSE_LEVEL"
        params["startDate"] = startDate
        params["endDate"] = endDate
        params["page"] = "1"
        params["start"] = "0"
        params["limit"] = "-1"
        val url =
            "https://portal.example/rest/studentAttendanceDashboardStudentWise/getStudentAttendanceStatusRecords"
        nc.getResponseWithGetMethod(
            mContext, url, false, params
        ) { status, message, response ->
            if (status) {
                showFilteredData(response)
            } else {
                hideProgressDialog()
                ProjectUtils.showLog(TAG, message)
            }
        }
    }

    /**
     * Counts the range's rows by status the same way the month-wise callbacks do. It fills the rl3
     * panel and rebuilds the calendar from every row in the range, while cal_month sits on the
     * chosen month.
     */
    private fun showFilteredData(responseResult: String?) {
        hideProgressDialog()
        attendanceList = ArrayList()
        try {
            val jo = JSONObject(responseResult.toString())
            if (jo.has("rows")) {
                val array = jo.getJSONArray("rows")
                var all = array.length()
                var present = 0
                var absent = 0
                var others = 0
                var status: String
                for (i in 0 until array.length()) {
                    val obj = array.getJSONObject(i)
                    attendanceList!!.add(obj)

                    status = obj.getString("attendanceStatus")
                    if (status.equals("Present", ignoreCase = true)) {
                        present++
                        all--
                    } else if (status.equals("Absent", ignoreCase = true)) {
                        absent++
                        all--
                    }
                }
                others = all

                val job = JSONObject()
                job.put("total", array.length())
                job.put("present", present)
                job.put("absent", absent)
                job.put("others", others)

                val total = job.getInt("total")
                val thisDatePresent = job.getInt("present")
                val thisDateAbsent = job.getInt("absent")
                val thisDateOther = job.getInt("others")
                // Here the calendar is rebuilt before the counts are shown, the reverse of the
                // month-wise callbacks.
                setAdapter()

                binding!!.tvTotalClassesValue3.text = total.toString()
                binding!!.tvPresentValue3.text = thisDatePresent.toString()
                binding!!.tvAbsentValue3.text = thisDateAbsent.toString()
                binding!!.tvOtherValue3.text = thisDateOther.toString()

                // With no rows, 0 * 100 / 0 is NaN and formats as "NaN". The matching labels are
                // then left as they were, and NaN.toInt() puts each bar at 0.
                val pPresent =
                    thisDatePresent.toString().toFloat() * 100 / total.toString().toFloat()
                val pAbsent = thisDateAbsent.toString().toFloat() * 100 / total.toString().toFloat()
                val other = thisDateOther.toString().toFloat() * 100 / total.toString().toFloat()
                val sPresent = String.format("%.1f", pPresent)
                val sAbsent = String.format("%.1f", pAbsent)
                val sOther = String.format("%.1f", other)
                if (!sPresent.equals("NaN", ignoreCase = true)) {
                    binding!!.tvPresentPercentage3.text = "$sPresent%"
                }
                if (!sAbsent.equals("NaN", ignoreCase = true)) {
                    binding!!.tvAbsentPercentage3.text = "$sAbsent%"
                }
                if (!sOther.equals("NaN", ignoreCase = true)) {
                    binding!!.tvOtherPercentage3.text = "$sOther%"
                }
                binding!!.pbPresent3.progress = pPresent.toInt()
                binding!!.pbAbsent3.progress = pAbsent.toInt()
                binding!!.pbOther3.progress = other.toInt()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            // Unlike the month-wise callbacks, a JSON failure here also shows a long message to
            // the user.
            ProjectUtils.showLong(this, getString(R.string.something_went_wrong))
        }
    }

    /**
     * Percentages for the this-month panel. Labels start at "0.0%", so an empty month, where each
     * share is 0/0 = NaN and is skipped below, still reads 0.0%. With total 20, present 15, absent
     * 3 and other 2, the labels read 75.0%, 15.0% and 10.0%, with bars at 75, 15 and 10.
     */
    private fun showThisMonthPercentage(
        total: Int, thisMonthPresent: Int, thisMonthAbsent: Int, thisMonthOther: Int
    ) {
        binding!!.tvPresentPercentage2.text = "0.0%"
        binding!!.tvAbsentPercentage2.text = "0.0%"
        binding!!.tvOtherPercentage2.text = "0.0%"

        val present = thisMonthPresent.toString().toFloat() * 100 / total.toString().toFloat()
        val absent = thisMonthAbsent.toString().toFloat() * 100 / total.toString().toFloat()
        val other = thisMonthOther.toString().toFloat() * 100 / total.toString().toFloat()
        val sPresent = String.format("%.1f", present)
        val sAbsent = String.format("%.1f", absent)
        val sOther = String.format("%.1f", other)
        if (!sPresent.equals("NaN", ignoreCase = true)) {
            binding!!.tvPresentPercentage2.text = "$sPresent%"
        }
        if (!sAbsent.equals("NaN", ignoreCase = true)) {
            binding!!.tvAbsentPercentage2.text = "$sAbsent%"
        }
        if (!sOther.equals("NaN", ignoreCase = true)) {
            binding!!.tvOtherPercentage2.text = "$sOther%"
        }
        binding!!.pbPresent2.progress = present.toInt()
        binding!!.pbAbsent2.progress = absent.toInt()
        binding!!.pbOther2.progress = other.toInt()
    }

    /**
     * Only a null list shows the error view. Each caller assigns a new list first, so an empty
     * month still shows the calendar grid.
     */
    private fun setAdapter() {
        if (attendanceList != null) {
            checkEmpty(false)
            setAttendance(attendanceList!!)
        } else {
            checkEmpty(true)
        }
    }

    /**
     * Rebuilds the calendar for cal_month and attendanceList and re-arms the month arrows; it runs
     * after every successful records response that has rows.
     */
    private fun setAttendance(attendanceList: List<JSONObject>) {
        cal_adapter = MultipleCalendarAdapter(this, cal_month, attendanceList, attendanceType)
        binding!!.tvMonth.text = DateFormat.format("MMMM yyyy", cal_month)

        // dateCurrent comes from cal_month here, not from today, so the arrows compare the shown
        // month with the range bounds.
        val dt = cal_month!!.time
        val sdf = SimpleDateFormat("yyyy-MM")
        try {
            dateStart = sdf.parse(rStartDate)
            dateEnd = sdf.parse(rEndDate)
            currentDate = sdf.format(dt)
            dateCurrent = sdf.parse(currentDate)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        // Set Previous Month
        binding!!.llPrevious.setOnClickListener(View.OnClickListener { v: View? ->
            ProjectUtils.preventTwoClick(binding!!.llPrevious)
            ProjectUtils.preventTwoClick(binding!!.llNext)
            // Steps back only while the shown month is after the start month; at the start month
            // the tap does nothing. The bounds are refreshed only when the next response reaches
            // setAttendance again.
            if (dateCurrent!!.after(dateStart)) {
                setPreviousMonth()
                refreshCalendar()
            }
        })

        // Set Next Month
        binding!!.llNext.setOnClickListener(View.OnClickListener { v: View? ->
            ProjectUtils.preventTwoClick(binding!!.llPrevious)
            ProjectUtils.preventTwoClick(binding!!.llNext)
            // Steps forward only while the shown month is before the end month.
            if (dateCurrent!!.before(dateEnd)) {
                setNextMonth()
                refreshCalendar()
            }
        })
        // Each call installs a new adapter and new listeners, replacing the earlier ones.
        binding!!.gvCalendar.adapter = cal_adapter
        binding!!.gvCalendar.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                (parent.adapter as MultipleCalendarAdapter).setSelected(view, position)
                if (attendanceType == "COMPLETE_DAY") {
                    firebaseEventLog("ATTENDANCE_PROGRAM_WISE_CALENDAR_TAP")
                } else if (attendanceType == "MULTIPLE_SESSION") {
                    firebaseEventLog("ATTENDANCE_SESSION_WISE_CALENDAR_TAP")
                } else {
                    firebaseEventLog("ATTENDANCE_COURSE_WISE_CALENDAR_TAP")
                }
            }
    }

    /**
     * Advances cal_month in place, then loads the new month's records. The next-arrow listener
     * follows with refreshCalendar so the title updates at once.
     */
    protected fun setNextMonth() {
        // December wraps to 1 January of the next year; any other month moves to the 1st of the
        // next month.
        if (cal_month!![Calendar.MONTH] == cal_month!!.getActualMaximum(Calendar.MONTH)) {
            cal_month!!.set(
                cal_month!![Calendar.YEAR] + 1, cal_month!!.getActualMinimum(
                    Calendar.MONTH
                ), 1
            )
        } else {
            cal_month!!.set(cal_month!![Calendar.YEAR], cal_month!![Calendar.MONTH] + 1, 1)
        }
        // The grid itself is rebuilt only when this request's response reaches setAttendance.
        monthAttendanceMethod(cal_month!!)
    }

    /**
     * Mirror of setNextMonth: it moves cal_month back one month before the reload.
     */
    protected fun setPreviousMonth() {
        // January wraps to 1 December of the previous year; any other month moves to the 1st of
        // the previous month.
        if (cal_month!![Calendar.MONTH] == cal_month!!.getActualMinimum(Calendar.MONTH)) {
            cal_month!!.set(
                cal_month!![Calendar.YEAR] - 1, cal_month!!.getActualMaximum(
                    Calendar.MONTH
                ), 1
            )
        } else {
            cal_month!!.set(cal_month!![Calendar.YEAR], cal_month!![Calendar.MONTH] - 1, 1)
        }
        monthAttendanceMethod(cal_month!!)
    }

    /**
     * Updates the month title right away, before the new month's records arrive, and logs the
     * swipe event.
     */
    private fun refreshCalendar() {
        if (attendanceType == "COMPLETE_DAY") {
            firebaseEventLog("ATTENDANCE_PROGRAM_WISE_CALENDAR_SWIPE")
        } else if (attendanceType == "MULTIPLE_SESSION") {
            firebaseEventLog("ATTENDANCE_SESSION_WISE_CALENDAR_SWIPE")
        } else {
            firebaseEventLog("ATTENDANCE_COURSE_WISE_CALENDAR_SWIPE")
        }
        binding!!.tvMonth.text = DateFormat.format("MMMM yyyy", cal_month)
    }

    /**
     * INVISIBLE rather than GONE keeps the hidden view's space in the layout.
     */
    private fun checkEmpty(is_empty: Boolean) {
        if (is_empty) {
            binding!!.rlAttendance.visibility = View.INVISIBLE
            binding!!.llError.visibility = View.VISIBLE
        } else {
            binding!!.rlAttendance.visibility = View.VISIBLE
            binding!!.llError.visibility = View.INVISIBLE
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // The menu built by super must contain R.id.refresh, since findItem returns null when the
        // item is absent; this screen hides it.
        menu.findItem(R.id.refresh).isVisible = false
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.dashboardMenu -> {
                val intent = Intent(this, DashboardActivity::class.java)
                // These two flags clear the whole task, so the dashboard starts as its only
                // activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
            }
            // Up navigation goes through onBackPressed so it gets the same slide animation.
            android.R.id.home -> onBackPressed()
        }
        // The result of super is returned for every item, handled or not.
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Sets the slide transition for leaving this screen.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        finish()
    }
}
