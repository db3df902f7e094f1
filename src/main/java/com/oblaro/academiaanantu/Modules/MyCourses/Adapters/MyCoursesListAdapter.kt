/*
 * Shows the student's courses as cards in a RecyclerView and gives each card a popup menu of
 * course actions. Tapping a card's menu indicator stores that card's course id and name in adapter
 * fields and shows the popup. Each popup row then either opens a screen directly or makes a
 * network request; the response callback looks up the stored course and opens a detail screen or
 * shows a toast. Attendance rows are matched by course id, while homework and session diary rows
 * are grouped by course name into maps on the adapter and matched by name, ignoring case. Which
 * popup rows appear depends on module permission ids read from shared preferences at bind time,
 * and every tap also logs a Firebase Analytics event carrying the student id.
 */
package com.oblaro.academiaanantu.Modules.MyCourses.Adapters

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.analytics.FirebaseAnalytics
import com.oblaro.academiaanantu.FastNetworking.NetworkCalls
import com.oblaro.academiaanantu.Manager.SharedPrefrenceManager
import com.oblaro.academiaanantu.Manager.TranslationManager
import com.oblaro.academiaanantu.Modules.Assignments.Assignment.AssignmentCourseListActivity
import com.oblaro.academiaanantu.Modules.Assignments.Assignment.Models.AssignmentClub_Dto
import com.oblaro.academiaanantu.Modules.Assignments.Assignment.Models.Assignment_Dto
import com.oblaro.academiaanantu.Modules.Assignments.SessionDiary.Models.SessionDiaryClub_Dto
import com.oblaro.academiaanantu.Modules.Assignments.SessionDiary.Models.SessionDiary_Dto
import com.oblaro.academiaanantu.Modules.Assignments.SessionDiary.Models.SessionDocument_Dto
import com.oblaro.academiaanantu.Modules.Assignments.SessionDiary.SessionDiaryCourseListActivity
import com.oblaro.academiaanantu.Modules.Attendance.AttendanceDetailsActivity
import com.oblaro.academiaanantu.Modules.Attendance.AttendanceMainActivity
import com.oblaro.academiaanantu.Modules.Attendance.Models.AttendanceType_Dto
import com.oblaro.academiaanantu.Modules.Attendance.MultipleAttendanceMainActivity
import com.oblaro.academiaanantu.Modules.MyCourses.Models.MyCourse_Dto
import com.oblaro.academiaanantu.Modules.TimeTable.DayWise.TimeTableDayWiseListActivity
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.ProjectUtils

import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Binds MyCourse_Dto items to cards and owns all the menu, network and navigation logic. The
 * context is cast to Activity when the popup is shown on newer SDKs, so it must be an Activity
 * there. A null course list gives zero items instead of failing.
 */
class MyCoursesListAdapter(context: Context?, myCoursesList: ArrayList<MyCourse_Dto>?) : RecyclerView.Adapter<MyCoursesListAdapter.MyViewHolder>() {

    var context: Context? = context
    var myCoursesList: ArrayList<MyCourse_Dto>? = myCoursesList

    /**
     * Module permission ids; permissionSetup replaces this list on every bind.
     */
    var list: ArrayList<Int> = ArrayList()
    /**
     * These two fields are reassigned each time a view holder is built, so they refer to the popup
     * of the most recently created holder rather than to a particular card.
     */
    var popupWindow: PopupWindow? = null
    var viewPopup: View? = null

    /**
     * Attendance summary values copied from the matched attendance row just before the detail
     * screen starts. otherTillDate is derived from the other three counts.
     */
    var courseName: String = ""
    var totalRecords: Int = 0
    var presentRecords: Int = 0
    var absentRecords: Int = 0
    var otherTillDate: Int = 0
    var facultyName: String = ""
    var courseVariantId: Int = 0

    /**
     * Holds the full parsed, sorted assignment list from the latest homework response.
     */
    var assignmentList: ArrayList<Assignment_Dto>? = null
    var assignmentClub_dto: AssignmentClub_Dto? = null
    /**
     * Assignments grouped by course name. The class never clears this map, so groups from earlier
     * fetches stay in it and are searched again on later taps.
     */
    var assignmentTempMap: HashMap<String, ArrayList<Assignment_Dto>> = HashMap()

    var sessionDiaryList: ArrayList<SessionDiary_Dto>? = null
    var sessionDiaryClub_dto: SessionDiaryClub_Dto? = null
    /**
     * Session diary counterpart of assignmentTempMap, keyed by the course field and also never
     * cleared here.
     */
    var sessionDiaryTempMap: HashMap<String, ArrayList<SessionDiary_Dto>> = HashMap()
    /**
     * Replaced with a fresh list for each session row, so every SessionDiary_Dto keeps its own
     * document list.
     */
    var sessionDocumentList: ArrayList<SessionDocument_Dto>? = null

    /**
     * Set to true by the generateMergedData methods when a group contains the selected course
     * name; decides between navigating and showing a toast.
     */
    private var isCourseName = false
    /**
     * Written by the menu indicator tap and read later in the network callbacks. If another card's
     * menu is opened before a response arrives, the response is matched against that newer course.
     */
    var course_name = ""
    var course_id: Int = 0
    private val TAG = "MyCoursesListAdapter"

    var translationManager: TranslationManager = TranslationManager(context)
    var sharedPrefrenceManager: SharedPrefrenceManager = SharedPrefrenceManager(context)
    var baseActivity: BaseActivity = BaseActivity()
    /**
     * Assigned in every view holder's init, so firebaseEventLog only works after at least one
     * holder has been created.
     */
    lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * Each holder inflates its own popup menu and listens for clicks on the card, the header
     * indicator and the four popup rows, dispatching on the view id.
     */
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val cardPersonalDetails: CardView
        val tvCourseName: TextView
        val tvCourseCode1: TextView
        val tvCourseCode: TextView
        val tvFacultyName1: TextView
        val tvFacultyName: TextView
        val tvCredits1: TextView
        val tvCredits: TextView
        val ivHeaderIndicator: AppCompatImageView
        val llTimeTable: LinearLayout
        val llAttendance: LinearLayout
        val llHomeworkAssignment: LinearLayout
        val llCourseSession: LinearLayout
        val tvTimetable: TextView
        val tvAttendance: TextView
        val tvHomeworkAssignment: TextView
        val tvCourseSession: TextView

        init {
            cardPersonalDetails = itemView.findViewById(R.id.cardPersonalDetails)
            tvCourseName = itemView.findViewById(R.id.tvCourseName)
            tvCourseCode1 = itemView.findViewById(R.id.tvCourseCode1)
            tvCourseCode = itemView.findViewById(R.id.tvCourseCode)
            tvFacultyName1 = itemView.findViewById(R.id.tvFacultyName1)
            tvFacultyName = itemView.findViewById(R.id.tvFacultyName)
            tvCredits1 = itemView.findViewById(R.id.tvCredits1)
            tvCredits = itemView.findViewById(R.id.tvCredits)
            ivHeaderIndicator = itemView.findViewById(R.id.ivHeaderIndicator)
            // Every holder builds a separate popup; the row views below come from that popup's
            // content view, not from the card layout.
            popupWindow = popupDisplay()
            viewPopup = popupWindow!!.contentView
            llTimeTable = viewPopup!!.findViewById(R.id.llTimeTable)
            llAttendance = viewPopup!!.findViewById(R.id.llAttendance)
            llHomeworkAssignment = viewPopup!!.findViewById(R.id.llHomeworkAssignment)
            llCourseSession = viewPopup!!.findViewById(R.id.llCourseSession)
            // All four rows start hidden, and permissionSetup reveals only those backed by a
            // granted module permission id.
            llTimeTable.setVisibility(View.GONE)
            llAttendance.setVisibility(View.GONE)
            llHomeworkAssignment.setVisibility(View.GONE)
            llCourseSession.setVisibility(View.GONE)
            tvTimetable = viewPopup!!.findViewById(R.id.tvTimetable)
            tvAttendance = viewPopup!!.findViewById(R.id.tvAttendance)
            tvHomeworkAssignment = viewPopup!!.findViewById(R.id.tvHomeworkAssignment)
            tvCourseSession = viewPopup!!.findViewById(R.id.tvCourseSession)

            // Label prefixes come from TranslationManager keys with a colon appended, for example
            // the faculty key followed by ": ".
            tvFacultyName1.setText(translationManager.FACULTY_KEY + ": ")
            tvCourseCode1.setText(translationManager.COURSE_CODE_KEY + ": ")
            tvCredits1.setText(translationManager.CREDITS_KEY + ": ")

            tvTimetable.setText(translationManager.TIMETABLE_KEY)
            tvAttendance.setText(translationManager.ATTENDANCE_KEY)
            tvHomeworkAssignment.setText(translationManager.HOMEWORK_ASSIGNMENT_KEY)
            tvCourseSession.setText(translationManager.COURSE_SESSIONDIARY_KEY)

            // The holder itself handles these clicks; onClick tells them apart by view id, so the
            // ids in the layouts must match the when branches.
            llTimeTable.setOnClickListener(this)
            llAttendance.setOnClickListener(this)
            llHomeworkAssignment.setOnClickListener(this)
            llCourseSession.setOnClickListener(this)

            ivHeaderIndicator.setOnClickListener(this)
            cardPersonalDetails.setOnClickListener(this)

            // The non-null assertion means a null context fails here, while the first holder is
            // being built.
            firebaseAnalytics = FirebaseAnalytics.getInstance(context!!)
        }

        /**
         * Every branch logs a distinct analytics event; only the header indicator changes adapter
         * state, by recording the tapped course for later network callbacks.
         */
        override fun onClick(v: View) {
            when (v.id) {
                R.id.cardPersonalDetails -> firebaseEventLog("COURSES_VIEW")

                R.id.ivHeaderIndicator -> {
                    firebaseEventLog("COURSES_MENU")
                    // bindingAdapterPosition maps the tapped holder back to its course in
                    // myCoursesList.
                    val myCourses_dto: MyCourse_Dto = myCoursesList!![bindingAdapterPosition]
                    course_id = myCourses_dto.courseId
                    course_name = myCourses_dto.courseName
                    // Reset here so a match left over from an earlier menu action cannot open the
                    // wrong course's screen. Both generateMergedData methods also reset it before
                    // searching.
                    isCourseName = false
                    // Tapping the indicator toggles the menu: a second tap while it is showing
                    // dismisses it instead of showing it again.
                    if (popupWindow!!.isShowing) {
                        popupWindow!!.dismiss()
                    } else {
                        if (Build.VERSION.SDK_INT >= 24) {
                            // Anchor the menu to the top right, just below the tapped indicator
                            val anchorLoc = IntArray(2)
                            v.getLocationInWindow(anchorLoc)
                            popupWindow!!.showAtLocation((context as Activity).getWindow().decorView, Gravity.TOP or Gravity.RIGHT, 0, anchorLoc[1] + v.height)
                        } else {
                            // On older SDKs the menu drops down directly under the tapped
                            // indicator.
                            popupWindow!!.showAsDropDown(v)
                        }
                        // Refreshes the popup's layout after it has been shown.
                        popupWindow!!.update()
                    }
                }

                R.id.llTimeTable -> {
                    // Opens the general day-wise timetable screen; no course id is passed.
                    val i = Intent(context, TimeTableDayWiseListActivity::class.java)
                    context!!.startActivity(i)
                    firebaseEventLog("COURSES_TO_TIMETABLE")
                }

                R.id.llAttendance -> {
                    // With the course-level flag set, the course's attendance summary is fetched
                    // and opened directly. Otherwise the attendance type count chooses the screen:
                    // a count of exactly 1 opens the single-type screen, and any other count,
                    // including 0, opens the multiple-type screen.
                    if (sharedPrefrenceManager.isCourseLevelStatusFromKey) {
                        populateAttendanceContent()
                    } else {
                        if (sharedPrefrenceManager.attendanceTypeCountFromKey == 1) {
                            val j = Intent(context, AttendanceMainActivity::class.java)
                            context!!.startActivity(j)
                        } else {
                            val j = Intent(context, MultipleAttendanceMainActivity::class.java)
                            context!!.startActivity(j)
                        }
                    }
                    firebaseEventLog("COURSES_TO_ATTENDANCE")
                }

                R.id.llHomeworkAssignment -> {
                    // Both this branch and the next log their event as soon as the request is
                    // started, before the response arrives and whether or not a matching course is
                    // found.
                    populateHomeworkAssignmentContent()
                    firebaseEventLog("COURSES_TO_HOMEWORK_ASSIGNMENT")
                }

                R.id.llCourseSession -> {
                    populateCourseSessionContent()
                    firebaseEventLog("COURSES_TO__SESSION_DIARY")
                }
            }
        }
    }

    /**
     * Inflates the course card layout without attaching it; RecyclerView attaches it itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.mycourses_items, parent, false)
        return MyViewHolder(view)
    }

    /**
     * Fills the card text and then applies permissions to that holder's popup rows on every bind.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val myCourses_dto: MyCourse_Dto = myCoursesList!![position]
        holder.tvCourseName.text = ProjectUtils.getCorrectedString(myCourses_dto.courseName)
        holder.tvCourseCode.text = ProjectUtils.getCorrectedString(myCourses_dto.courseCode)
        // A faculty value that is equal to an empty string, ignoring case, shows a dash; any other
        // value is shown as returned by getCorrectedString.
        var fName: String? = ProjectUtils.getCorrectedString(myCourses_dto.faculty)
        when {
            fName.equals("", ignoreCase = true) -> {
                holder.tvFacultyName.text = "-"
            }
            else -> holder.tvFacultyName.text = fName
        }
        // Credits are turned into text by string concatenation, so a value of 3 displays as "3".
        holder.tvCredits.text = myCourses_dto.credits.toString() + ""
        permissionSetup(holder)
    }

    override fun getItemCount(): Int {
        return myCoursesList?.size ?: 0
    }

    /**
     * Builds a focusable popup whose content is the course menu layout, with the menu background
     * drawable.
     */
    private fun popupDisplay(): PopupWindow {
        val inflater =
            context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.mycourses_items_menu, null)
        val popupWindow = PopupWindow(context)
        // The window layout mode asks for wrap-content sizing alongside the fixed 100 height and
        // width set next.
        popupWindow.setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
        popupWindow.height = 100
        popupWindow.width = 100
        popupWindow.contentView = view
        popupWindow.setBackgroundDrawable(context!!.resources.getDrawable(R.drawable.bg_mycourses_menu))
        // Focusable together with outside-touchable and a background lets a tap outside the menu
        // close it.
        popupWindow.isFocusable = true
        popupWindow.isOutsideTouchable = true
        return popupWindow
    }

    /**
     * Requests the student's course-level attendance summary for all courses and opens the details
     * screen for the course stored in course_id.
     */
    private fun populateAttendanceContent() {
        val networking = NetworkCalls(context)
        val parameters = HashMap<String, String>()
        // Ids come from NetworkCalls getters and are sent as strings; courseId is left empty, so
        // the server returns every course and the match is made on the client.
        parameters["studentId"] = networking.studentId.toString() + ""
        parameters["programId"] = networking.programId.toString() + ""
        parameters["batchId"] = networking.batchId.toString() + ""
        parameters["periodId"] = networking.periodId.toString() + ""
        parameters["courseId"] = ""
        parameters["courseVariantId"] = ""
        // Covers the whole 0 to 100 percentage range, so no course is filtered out by its
        // attendance percentage.
        parameters["attendancePercentageFrom"] = "0"
        parameters["attendancePercentageTo"] = "100"
        parameters["startDate"] = ""
        parameters["endDate"] = ""
        parameters["attendanceType"] = "COURSE_LEVEL"
        parameters["isCurrentPeriod"] = "false"
        parameters["page"] = "1"
        parameters["start"] = "0"
        // A limit of -1 is sent with page 1 and start 0; the response is then scanned in full for
        // the stored course.
        parameters["limit"] = "-1"
        val networkUrl =
            "https://erp.example/rest/studentAttendanceDashboardStudentWise/findStudentAttendanceSummaryForCoreErp"
        networking.getResponseWithGetMethod(
            context,
            networkUrl,
            true,
            parameters
        ) { status, message, response ->
            if (status) {
                try {
                    // The callback response is turned into a string before parsing; a missing or
                    // empty rows array leads to the no-attendance toast below.
                    val jsonObject = JSONObject(response.toString())
                    val jsonRows = jsonObject.optJSONArray("rows")
                    if (jsonRows != null && jsonRows!!.length() > 0) {
                        var attendanceType_dtos = ArrayList<AttendanceType_Dto>()
                        for (i in 0 until jsonRows.length()) {
                            val attendanceJsonObject = jsonRows.getJSONObject(i)
                            // Missing JSON keys become an empty string or 0 through the opt
                            // getters, so a row without courseId can only match a course_id of 0.
                            val attendanceType_dto = AttendanceType_Dto(
                                attendanceJsonObject.optString("programName"),
                                attendanceJsonObject.optString("sectionCode"),
                                attendanceJsonObject.optString("facultyName"),
                                attendanceJsonObject.optString("courseName"),
                                attendanceJsonObject.optInt("sectionId"),
                                attendanceJsonObject.optInt("totalRecords"),
                                attendanceJsonObject.optInt("presentRecords"),
                                attendanceJsonObject.optInt("absentRecords"),
                                attendanceJsonObject.optInt("courseVariantId"),
                                attendanceJsonObject.optInt("courseId")
                            )

                            attendanceType_dtos.add(attendanceType_dto)
                        }

                        // Finds the first row whose courseId equals the stored course_id; later
                        // rows with the same id are ignored because of the break.
                        for (i in attendanceType_dtos.indices) {
                            val attendanceType_dto: AttendanceType_Dto =
                                attendanceType_dtos.get(i)
                            if (attendanceType_dto.courseId == course_id) {
                                val attendanceDetailsIntent = Intent(
                                    context,
                                    AttendanceDetailsActivity::class.java
                                )

                                courseName = ProjectUtils.getCorrectedString(attendanceType_dto.courseName)
                                totalRecords = attendanceType_dto.totalRecords
                                presentRecords = attendanceType_dto.presentRecords
                                absentRecords = attendanceType_dto.absentRecords
                                courseVariantId = attendanceType_dto.courseVariantId
                                // Records that are neither present nor absent; for example 40
                                // total, 30 present and 6 absent give 4.
                                otherTillDate =
                                    totalRecords - presentRecords - absentRecords

                                facultyName = ProjectUtils.getCorrectedString(attendanceType_dto.facultyName)
                                otherTillDate =
                                    totalRecords - presentRecords - absentRecords

                                // The period id sent to the details screen is read from shared
                                // preferences as a string, not from the NetworkCalls getter used
                                // in the request.
                                val pi = sharedPrefrenceManager.periodIDFromKey.toString()

                                attendanceDetailsIntent.putExtra("title", courseName)
                                attendanceDetailsIntent.putExtra("details", facultyName)
                                attendanceDetailsIntent.putExtra("totalTillDate", totalRecords)
                                attendanceDetailsIntent.putExtra(
                                    "presentTillDate",
                                    presentRecords
                                )
                                attendanceDetailsIntent.putExtra("absentTillDate", absentRecords)
                                attendanceDetailsIntent.putExtra(
                                    "otherTillDate",
                                    otherTillDate
                                )
                                attendanceDetailsIntent.putExtra(
                                    "attendanceType",
                                    "COURSE_LEVEL"
                                )
                                attendanceDetailsIntent.putExtra("courseId", course_id)
                                // Course-level attendance has no section, so an empty section id
                                // is sent.
                                attendanceDetailsIntent.putExtra("sectionId", "")
                                attendanceDetailsIntent.putExtra("periodId", pi)
                                context!!.startActivity(attendanceDetailsIntent)
                                break
                            }
                            // The toast only fires after the last row has been checked without a
                            // match. A match on the last row breaks out of the loop first, so no
                            // toast is shown.
                            if (i == attendanceType_dtos.size - 1) {
                                ProjectUtils.showLong(
                                    context,
                                    "No " + translationManager.ATTENDANCE_KEY + " marked for this course!"
                                )
                            }
                        }
                    } else {
                        ProjectUtils.showLong(
                            context,
                            "No " + translationManager.ATTENDANCE_KEY + " marked for this course!"
                        )
                    }
                } catch (jSONException: Exception) {
                    // Any parse failure, not only a JSON one, is logged and reported with the same
                    // no-attendance toast.
                    jSONException.printStackTrace()
                    ProjectUtils.showLong(
                        context,
                        "No " + translationManager.ATTENDANCE_KEY + " marked for this course!"
                    )
                }
            } else {
                // A failed request is only logged, so the user sees no message.
                ProjectUtils.showLog(TAG, "" + message)
            }
        }
    }

    /**
     * Posts a basic search for the student's published homework and assignments, then groups the
     * rows by course name and opens the list for the selected course.
     */
    private fun populateHomeworkAssignmentContent() {
        val date = Date()
        // The current device time in local time, as "yyyy-MM-dd HH:mm:ss", is the upper bound for
        // the publish date.
        @SuppressLint("SimpleDateFormat") val formattedDate: String =
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date)
        val networking = NetworkCalls(context)
        try {
            // These ids come from SharedPrefrenceManager, unlike the attendance and session
            // requests, which read theirs from NetworkCalls.
            val programId: Int = sharedPrefrenceManager.programIDFromKey
            val batchId: Int = sharedPrefrenceManager.batchIDFromKey
            val periodId: Int = sharedPrefrenceManager.periodIDFromKey
            val studentId: Int = sharedPrefrenceManager.userIDFromKey
            val locationId: Int = sharedPrefrenceManager.academyLocationIDFromKey
            val sendingJSON = JSONObject()
            sendingJSON.put("configCode", "HOMEWORK_ASSIGNMENT_LISTING_STUDENT")

            // Each criterion has the shape {"paramCode": code, "paramValues": [value]}, with one
            // value per array.
            val searchCriteria_programId = JSONObject()
            searchCriteria_programId.put("paramCode", "PROGRAM_ID")
            val array_programId = JSONArray()
            array_programId.put(programId)
            searchCriteria_programId.put("paramValues", array_programId)

            val searchCriteria_batchId = JSONObject()
            searchCriteria_batchId.put("paramCode", "BATCH_ID")
            val array_batchId = JSONArray()
            array_batchId.put(batchId)
            searchCriteria_batchId.put("paramValues", array_batchId)

            val searchCriteria_periodId = JSONObject()
            searchCriteria_periodId.put("paramCode", "PERIOD_ID")
            val array_periodId = JSONArray()
            array_periodId.put(periodId)
            searchCriteria_periodId.put("paramValues", array_periodId)

            val searchCriteria_academyLocationId = JSONObject()
            searchCriteria_academyLocationId.put("paramCode", "ACADEMY_LOCATION_ID")
            val array_academyLocationId = JSONArray()
            array_academyLocationId.put(locationId)
            searchCriteria_academyLocationId.put("paramValues", array_academyLocationId)

            val searchCriteria_studentId_1 = JSONObject()
            searchCriteria_studentId_1.put("paramCode", "STUDENT_ID")
            val array_studentId_1 = JSONArray()
            array_studentId_1.put(studentId)
            searchCriteria_studentId_1.put("paramValues", array_studentId_1)

            // The same student id is sent under two separate parameter codes.
            val searchCriteria_studentId_2 = JSONObject()
            searchCriteria_studentId_2.put("paramCode", "STUDENT_ID2")
            val array_studentId_2 = JSONArray()
            array_studentId_2.put(studentId)
            searchCriteria_studentId_2.put("paramValues", array_studentId_2)

            val searchCriteria_publishedDate_Less_Or_Eqaul = JSONObject()
            searchCriteria_publishedDate_Less_Or_Eqaul.put(
                "paramCode", "PUBLISH_DATE_LESS_OR_EQUAL"
            )
            val array_publishedDate_Less_Or_Eqaul = JSONArray()
            array_publishedDate_Less_Or_Eqaul.put(formattedDate)
            searchCriteria_publishedDate_Less_Or_Eqaul.put(
                "paramValues", array_publishedDate_Less_Or_Eqaul
            )

            // The criteria are put into the array in a fixed order: program, batch, period,
            // academy location, both student ids, then publish date.
            val searchCriteriaArray = JSONArray()
            searchCriteriaArray.put(searchCriteria_programId)
            searchCriteriaArray.put(searchCriteria_batchId)
            searchCriteriaArray.put(searchCriteria_periodId)
            searchCriteriaArray.put(searchCriteria_academyLocationId)
            searchCriteriaArray.put(searchCriteria_studentId_1)
            searchCriteriaArray.put(searchCriteria_studentId_2)
            searchCriteriaArray.put(searchCriteria_publishedDate_Less_Or_Eqaul)

            sendingJSON.put("searchCriterias", searchCriteriaArray)
            // Paging is set in the query string with limit -1; the JSON body carries the config
            // code and the criteria.
            networking.getResponseWithPostJSONObjectMethod(
                context, "https://erp.example/rest/cb/executeBasicSearch?page=1&limit=-1&start=0", true, sendingJSON
            ) { status, message, response ->
                if (status) {
                    try {
                        val jsonObject = JSONObject(response)
                        val jsonRows = jsonObject.optJSONArray("rows")
                        if (jsonRows != null && jsonRows.length() > 0) {
                            // The list is rebuilt on every successful response, while
                            // assignmentTempMap keeps its earlier entries.
                            assignmentList = ArrayList<Assignment_Dto>()
                            for (i in 0 until jsonRows.length()) {
                                val dataObject = jsonRows.optJSONObject(i)
                                val assignment_dto = Assignment_Dto(
                                    dataObject.optInt("ID"),
                                    dataObject.optInt("SERIAL_NO"),
                                    dataObject.optLong("SUBMISSION_LAST_DATE_LONG"),
                                    dataObject.optLong("PUBLISH_DATE_LONG"),
                                    dataObject.optString("DOC_ID"),
                                    dataObject.optString("COURSE_NAME"),
                                    dataObject.optString("COURSE_CODE"),
                                    dataObject.optString("ASSIGNMENT_NAME"),
                                    dataObject.optString("ASSIGNMENT_TYPE"),
                                    dataObject.optString("ASSIGN_SECTION_TYPE"),
                                    dataObject.optString("HWONLINESUBMISSIONS"),
                                    dataObject.optString("COURSE_VARIANT"),
                                    dataObject.optString("SUBMISSION_LAST_DATE"),
                                    dataObject.optString("PUBLISH_DATE"),
                                    dataObject.optString("HW_EXTENDED_DATE"),
                                    dataObject.optString("FACULTY_NAME")
                                )
                                assignmentList!!.add(assignment_dto)
                            }

                            // Sorting uses the comparator defined on Assignment_Dto; grouping
                            // below depends on equal course names lying next to each other after
                            // this sort.
                            Collections.sort(assignmentList, Assignment_Dto.sortByName)
                            generateMergedData1(assignmentList!!)
                        } else {
                            ProjectUtils.showLong(
                                context,
                                "No " + translationManager.HOMEWORK_ASSIGNMENT_KEY + " given for this course!"
                            )
                        }
                    } catch (jSONException: Exception) {
                        // Any exception while parsing or grouping shows the same no-homework toast
                        // as an empty result.
                        jSONException.printStackTrace()
                        ProjectUtils.showLong(
                            context,
                            "No " + translationManager.HOMEWORK_ASSIGNMENT_KEY + " given for this course!"
                        )
                    }
                } else {
                    // A request failure is logged only, with no toast.
                    ProjectUtils.showLog(TAG, "" + message)
                }
            }
        } catch (e: JSONException) {
            // Only JSONException from building the request body is caught here; the request is not
            // sent in that case.
            e.printStackTrace()
        }
    }

    /**
     * Fetches the session diary report for the student and opens the session list for the selected
     * course, matched by course name.
     */
    private fun populateCourseSessionContent() {
        val networking = NetworkCalls(context)
        val parameters = HashMap<String, String>()
        parameters["programId"] = networking.programId.toString() + ""
        parameters["batchId"] = networking.batchId.toString() + ""
        parameters["periodId"] = networking.periodId.toString() + ""
        parameters["portalId"] = networking.portalId.toString() + ""
        parameters["academyLocationId"] = networking.academyLocationId.toString() + ""
        // Sent as studentIds, with the single current student id as its value.
        parameters["studentIds"] = networking.studentId.toString() + ""
        parameters["page"] = "1"
        parameters["start"] = "0"
        parameters["limit"] = "-1"
        val networkUrl =
            "https://erp.example/rest/courseCoveragePlan/getDailyLogOrSessionReport"
        networking.getResponseWithGetMethod(
            context,
            networkUrl,
            true,
            parameters
        ) { status, message, response ->
            if (status) {
                try {
                    val jsonObject = JSONObject(response)
                    val jsonRows = jsonObject.optJSONArray("rows")
                    if (jsonRows != null && jsonRows!!.length() > 0) {
                        // Rebuilt for every successful response, while sessionDiaryTempMap keeps
                        // older entries.
                        sessionDiaryList = ArrayList<SessionDiary_Dto>()
                        for (i in 0 until jsonRows.length()) {
                            val dataObject = jsonRows.optJSONObject(i)

                            val id = dataObject.optInt("id")
                            val dateLong = dataObject.optLong("date_long")
                            val fromSlotLong = dataObject.optLong("fromSlot_long")
                            val toSlotLong = dataObject.optLong("toSlot_long")
                            val date = dataObject.optString("date")
                            val sessionNo = dataObject.optString("sessionNo")
                            val topic = dataObject.optString("topic")
                            val course = dataObject.optString("course")
                            val facultyName = dataObject.optString("facultyName")
                            val courseVariant = dataObject.optString("courseVariant")


                            // A row without a documents array, or with an empty one, gets an empty
                            // document list, never a null one.
                            val documents = dataObject.optJSONArray("documents")
                            sessionDocumentList = ArrayList<SessionDocument_Dto>()

                            if (documents != null && documents.length() > 0) {
                                for (j in 0 until documents.length()) {

                                    val documentsObject = documents.optJSONObject(j)

                                    val sessionDocument_dto = SessionDocument_Dto(
                                        documentsObject.optString("code"),
                                        documentsObject.optString("value"),
                                        documentsObject.optString("secondValue")
                                    )

                                    sessionDocumentList!!.add(sessionDocument_dto)
                                }
                            }

                            // Each session takes the document list built for that row only,
                            // because sessionDocumentList is reassigned at the start of every row.
                            val sessionDiary_dto = SessionDiary_Dto(
                                id,
                                dateLong,
                                fromSlotLong,
                                toSlotLong,
                                date,
                                sessionNo,
                                topic,
                                course,
                                facultyName,
                                courseVariant,
                                sessionDocumentList
                            )

                            sessionDiaryList!!.add(sessionDiary_dto)
                        }

                        // Sorted with SessionDiary_Dto's comparator so that sessions of the same
                        // course sit together before grouping.
                        Collections.sort(sessionDiaryList, SessionDiary_Dto.sortByName)
                        generateMergedData2(sessionDiaryList!!)

                    } else {
                        ProjectUtils.showLong(
                            context,
                            "No " + translationManager.COURSE_SESSIONDIARY_KEY + " available for this course!"
                        )
                    }
                } catch (jSONException: Exception) {
                    // Unlike the homework path, a parse failure here is only logged and no toast
                    // is shown.
                    jSONException.printStackTrace()
                    ProjectUtils.showLog(TAG, "" + jSONException.message)
                }
            } else {
                ProjectUtils.showLog(TAG, message)
            }
        }
    }

    /**
     * Groups consecutive assignments with equal course names, ignoring case, into
     * assignmentTempMap. For example, the sorted names A, A, B give the map {A: [a1, a2], B:
     * [b1]}. It then picks the group containing course_name, and either starts the assignment list
     * screen with it or shows a toast.
     */
    private fun generateMergedData1(sc_list: ArrayList<Assignment_Dto>) {
        isCourseName = false
        for (i in sc_list.indices) {
            if (i == 0) {
                val courseName_list = ArrayList<Assignment_Dto>()
                courseName_list.add(sc_list[i])
                assignmentTempMap.put(sc_list[i].courseName, courseName_list)
            } else {
                // Only the previous entry is compared, so grouping relies on the sort above
                // placing equal names next to each other.
                if (sc_list[i - 1].courseName
                        .equals(sc_list[i].courseName, ignoreCase = true)
                ) {
                    if (assignmentTempMap.containsKey(sc_list[i].courseName)) {
                        val courseName_list: ArrayList<Assignment_Dto> =
                            assignmentTempMap[sc_list[i].courseName]!!
                        courseName_list.add(sc_list[i])
                        assignmentTempMap.put(sc_list[i].courseName, courseName_list)
                    } else {
                        val courseName_list = ArrayList<Assignment_Dto>()
                        courseName_list.add(sc_list[i])
                        assignmentTempMap.put(sc_list[i].courseName, courseName_list)
                    }
                } else {
                    val courseName_list = ArrayList<Assignment_Dto>()
                    courseName_list.add(sc_list[i])
                    assignmentTempMap.put(sc_list[i].courseName, courseName_list)
                }
            }
        }
        // Entries are copied into a list so they can be walked by index; the walk follows HashMap
        // iteration order, not the sorted order.
        val set = assignmentTempMap.entries
        val list = ArrayList(set)
        for (i in list.indices) {
            val courseNameKey: String? = list[i].key
            val generatedList_value = assignmentTempMap[courseNameKey]
            if (generatedList_value != null && generatedList_value.isNotEmpty()) {
                for (assignment_dto in generatedList_value) {
                    // The break below only leaves the loop over one group's assignments. Later
                    // keys are still checked, so if more than one group matches, the last one
                    // visited is kept.
                    if (assignment_dto.courseName.equals(course_name, ignoreCase = true)) {
                        isCourseName = true
                        assignmentClub_dto = AssignmentClub_Dto(
                            courseNameKey,
                            generatedList_value
                        )
                        break
                    }
                }
            }
        }
        // Passes the chosen group to the next screen as the "assignment_list" extra.
        if (isCourseName) {
            val assignmentCourseIntentList = Intent(
                context,
                AssignmentCourseListActivity::class.java
            )
            assignmentCourseIntentList.putExtra(
                "assignment_list",
                assignmentClub_dto
            )
            context!!.startActivity(assignmentCourseIntentList)
        } else {
            ProjectUtils.showLong(
                context,
                "No " + translationManager.HOMEWORK_ASSIGNMENT_KEY + " given for this course!"
            )
        }
    }

    /**
     * The session diary form of generateMergedData1: it groups sorted sessions by the course field
     * into sessionDiaryTempMap, finds the group holding course_name, ignoring case, and opens the
     * session list or shows a toast.
     */
    private fun generateMergedData2(sc_list: ArrayList<SessionDiary_Dto>) {
        isCourseName = false
        for (i in sc_list.indices) {
            if (i == 0) {
                val courseName_list = ArrayList<SessionDiary_Dto>()
                courseName_list.add(sc_list[i])
                sessionDiaryTempMap.put(sc_list[i].course, courseName_list)
            } else {
                if (sc_list[i - 1].course
                        .equals(sc_list[i].course, ignoreCase = true)
                ) {
                    if (sessionDiaryTempMap.containsKey(sc_list[i].course)) {
                        val courseName_list: ArrayList<SessionDiary_Dto> =
                            sessionDiaryTempMap[sc_list[i].course]!!
                        courseName_list.add(sc_list[i])
                        sessionDiaryTempMap.put(sc_list[i].course, courseName_list)
                    } else {
                        val courseName_list = ArrayList<SessionDiary_Dto>()
                        courseName_list.add(sc_list[i])
                        sessionDiaryTempMap.put(sc_list[i].course, courseName_list)
                    }
                } else {
                    val courseName_list = ArrayList<SessionDiary_Dto>()
                    courseName_list.add(sc_list[i])
                    sessionDiaryTempMap.put(sc_list[i].course, courseName_list)
                }
            }
        }
        val set = sessionDiaryTempMap.entries
        val list = ArrayList(set)
        for (i in list.indices) {
            val courseNameKey: String? = list[i].key
            val generatedList_value: ArrayList<SessionDiary_Dto>? =
                sessionDiaryTempMap[courseNameKey]

            if (generatedList_value != null && generatedList_value.isNotEmpty()) {
                for (session_dto in generatedList_value) {
                    // As with assignments, only the inner loop breaks, so a later matching group
                    // replaces an earlier one.
                    if (session_dto.course.equals(course_name, ignoreCase = true)) {
                        isCourseName = true
                        sessionDiaryClub_dto = SessionDiaryClub_Dto(
                            courseNameKey,
                            generatedList_value
                        )
                        break
                    }
                }
            }
        }
        if (isCourseName) {
            val sessionCourseIntentLst = Intent(
                context,
                SessionDiaryCourseListActivity::class.java
            )
            // The chosen group is passed as the "session_diary_list" extra.
            sessionCourseIntentLst.putExtra(
                "session_diary_list",
                sessionDiaryClub_dto
            )
            context!!.startActivity(sessionCourseIntentLst)
        } else {
            ProjectUtils.showLong(
                context,
                "No " + translationManager.COURSE_SESSIONDIARY_KEY + " available for this course!"
            )
        }
    }


    /**
     * Shows popup rows based on the stored module permission ids and counts how many ids were
     * recognised. Each row has two ids that reveal it: 9020 and 9039 for attendance, 9030 and 9049
     * for homework, 9032 and 9051 for the session diary, and 9035 and 9054 for the timetable.
     */
    private fun permissionSetup(holder: MyViewHolder) {
        var j = 0
        // The permission list is read again from preferences on every bind and stored in the
        // adapter field.
        list = sharedPrefrenceManager.getModulePermissionList("module_permission")
        // Each granted module permission id reveals its entry in the popup menu
        for (i in list.indices) {
            val temp: Int = list[i]
            // Unrecognised ids skip the counter through continue, so j counts only ids that
            // revealed a row.
            when (temp) {
                9020 -> {
                    holder.llAttendance.visibility = View.VISIBLE
                }
                9030 -> {
                    holder.llHomeworkAssignment.visibility = View.VISIBLE
                }
                9032 -> {
                    holder.llCourseSession.visibility = View.VISIBLE
                }
                9035 -> {
                    holder.llTimeTable.visibility = View.VISIBLE
                }
                9039 -> {
                    holder.llAttendance.visibility = View.VISIBLE
                }
                9049 -> {
                    holder.llHomeworkAssignment.visibility = View.VISIBLE
                }
                9051 -> {
                    holder.llCourseSession.visibility = View.VISIBLE
                }
                9054 -> {
                    holder.llTimeTable.visibility = View.VISIBLE
                }
                else -> continue
            }
            j++
        }
        // With no recognised permission the menu indicator is hidden, so that card has no way to
        // open its popup.
        if (j == 0) {
            holder.ivHeaderIndicator.visibility = View.GONE
        }
    }

    /**
     * Logs the event under the given action name with the user id from preferences as "StudentId";
     * it needs firebaseAnalytics to have been set by a view holder.
     */
    private fun firebaseEventLog(actionType: String) {
        val userIDFromKey: Int = sharedPrefrenceManager.userIDFromKey
        val bundle = Bundle()
        bundle.putInt("StudentId", userIDFromKey)
        firebaseAnalytics.logEvent(actionType, bundle)
    }
}
