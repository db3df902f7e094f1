/*
 * Drives a chain of network lookups that fills the program, batch, period, course and variant
 * spinners, each list preselecting the row whose id came in the intent or, after Reset, from
 * preferences. Every lookup goes through lookup, which keeps Apply disabled until the answer
 * arrives, and every list lands through show, which swaps its spinner's adapter and listener. The
 * variant lookup reads the periodId field rather than a parameter, so that field must hold the
 * chosen period by then. Apply adds the date labels and percentages to attendance_dto, which the
 * selection steps have filled, and returns it.
 */
package com.oblaro.academiaanantu.Modules.Attendance.Dialogs

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import com.oblaro.academiaanantu.FastNetworking.NetworkCalls
import com.oblaro.academiaanantu.Manager.SharedPrefrenceManager
import com.oblaro.academiaanantu.Manager.TranslationManager
import com.oblaro.academiaanantu.Modules.Attendance.Models.AttendanceCourseVariant_Dto
import com.oblaro.academiaanantu.Modules.Attendance.Models.Attendance_Dto
import com.oblaro.academiaanantu.Modules.Exam.Models.Batch_Dto
import com.oblaro.academiaanantu.Modules.Exam.Models.Period_Dto
import com.oblaro.academiaanantu.Modules.Exam.Models.Program_Dto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.AttendanceCourseFilterBinding
import org.json.JSONArray
import org.json.JSONObject
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Activity shown as a dialog: the filter of course-level attendance. Program, batch and period
 * chain as in AttendanceFilterDialog (through the drop-down adapters and listeners of this
 * package); the period loads its courses ("All courses" first) and a course its variants. Apply
 * returns an Attendance_Dto under "attendance_result" with the course, variant, percentage range
 * and dates; the dates in the display format, both or neither.
 */
class AttendanceCourseFilterDialog : Activity(), View.OnClickListener {
    var binding: AttendanceCourseFilterBinding? = null
    var mContext: Context? = null
    /**
     * Built up across the selection steps and Apply, then returned whole; fields no step sets keep
     * their empty-string defaults.
     */
    var attendance_dto = Attendance_Dto()
    /**
     * The selected ids as strings: periodId scopes the variant lookup, and programId is what the
     * school branch of the period list passes to the course lookup.
     */
    var programId = ""
    var batchId = ""
    var periodId = ""
    var courseVariantId = ""
    /** Row indexes of the preselected program, batch, period and variant (shaded in the drop-downs). */
    var programId2 = 0
    var batchId2 = 0
    var periodId2 = 0
    var courseVariantId2 = 0
    /** The ids to preselect: from the intent, or from preferences after Reset. */
    private var programId1 = 0
    private var batchId1 = 0
    private var periodId1 = 0
    private var courseId1 = 0
    private var courseVariantId1 = 0
    /**
     * Picked dates as epoch milliseconds, null for no date; showDates turns them into the labels
     * Apply reads.
     */
    private var dateStart: Long? = null
    private var dateEnd: Long? = null
    private lateinit var sharedPrefrenceManager: SharedPrefrenceManager
    private val url = "https://academia.example/rest/"
    private val TAG = "AttendanceCourseFilter"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The window feature must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        mContext = this
        setFinishOnTouchOutside(false)
        binding = AttendanceCourseFilterBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        sharedPrefrenceManager = SharedPrefrenceManager(this)
        val translationManager = TranslationManager(this)
        val b = binding!!
        b.tvTitle.text = translationManager.FILTER_BY_KEY
        b.tvProgram1.text = translationManager.PROGRAM_KEY
        b.tvBatch1.text = translationManager.BATCH_KEY
        b.tvPeriod1.text = translationManager.PERIOD_KEY
        b.tvCourse1.text = translationManager.COURSE_KEY
        b.tvCourseVariant1.text = translationManager.COURSE_VARIANT_KEY
        b.tvStartDate1.text = translationManager.ATTENDANCE_START_DATE_KEY
        b.tvEndDate1.text = translationManager.ATTENDANCE_END_DATE_KEY
        // Schools have no period row; for them populatePeriodContents picks the period itself.
        b.llPeriod.visibility = if (isSchool()) View.GONE else View.VISIBLE
        for (v in listOf(b.btnApply, b.btnReset, b.ivClose, b.tvStartDate, b.tvEndDate)) v.setOnClickListener(this)

        // These three extras are required: a missing or non-numeric value throws here.
        programId1 = intent.getStringExtra("program_id")!!.toInt()
        batchId1 = intent.getStringExtra("batch_id")!!.toInt()
        periodId1 = intent.getStringExtra("period_id")!!.toInt()
        // Course and variant are optional and fall back to 0; a course id of 0 selects "All
        // courses".
        courseId1 = intent.getStringExtra("course_code_id")?.toIntOrNull() ?: 0
        courseVariantId1 = intent.getStringExtra("course_variant_id")?.toIntOrNull() ?: 0
        b.etPercentageFrom.setText(intent.getStringExtra("percentage_from"))
        b.etPercentageTo.setText(intent.getStringExtra("percentage_to"))
        // The dates come as dd-MM-yyyy, or empty for no range.
        dateStart = parseDate(intent.getStringExtra("fromDate"))
        dateEnd = parseDate(intent.getStringExtra("toDate"))
        showDates()
        populateProgramContents()
    }

    /**
     * Compared case-insensitively; any other academy type, null included, counts as not a school.
     */
    private fun isSchool() = sharedPrefrenceManager.academyTypeFromKey.equals("School", true)

    /**
     * Null or empty gives no date; any other text must start with a dd-MM-yyyy date or parse
     * throws ParseException.
     */
    private fun parseDate(date: String?): Long? =
        if (date.isNullOrEmpty()) null else SimpleDateFormat("dd-MM-yyyy", Locale.ROOT).parse(date)?.time

    private fun showDates() {
        // A null date shows as an empty label, and Apply treats an empty label as no date.
        binding!!.tvStartDate.text = dateStart?.let { ProjectUtils.getAcademiaFormatLongDate(it, this) } ?: ""
        binding!!.tvEndDate.text = dateEnd?.let { ProjectUtils.getAcademiaFormatLongDate(it, this) } ?: ""
    }

    /** GETs one list of the chain (whatever[]); Apply stays disabled until it answers. */
    private fun lookup(path: String, params: HashMap<String, String>, onRows: (JSONArray) -> Unit) {
        val networkCalls = NetworkCalls(mContext)
        // The student id and fixed paging values are written into the caller's map, so each caller
        // passes a fresh map.
        params["studentId"] = networkCalls.studentId.toString()
        params["page"] = "1"
        params["start"] = "0"
        params["limit"] = "-1"
        // Apply stays disabled while an answer is pending, so no result is taken from half-loaded
        // lists; the callback re-enables it whether the call succeeded or failed.
        ProjectUtils.enableButton(binding!!.btnApply, false)
        networkCalls.getResponseWithGetMethod(mContext, url + path, false, params) { status, message, response ->
            ProjectUtils.enableButton(binding!!.btnApply, true)
            if (!status) ProjectUtils.showLog(TAG, message)
            // A failed call or an answer without the array yields an empty array, so the spinner
            // is filled empty and disabled rather than left with stale rows.
            onRows((if (status) JSONObject(response.toString()).optJSONArray("whatever") else null) ?: JSONArray())
        }
    }

    /** Fills a spinner; one with fewer than two choices is disabled. Selecting a row fires the listener. */
    private fun show(spinner: Spinner, adapter: ArrayAdapter<*>, position: Int, listener: AdapterView.OnItemSelectedListener) {
        // The old listener is detached first so that swapping the adapter and setting the
        // selection never reach it; the new listener, attached last, handles the selection from
        // then on.
        spinner.onItemSelectedListener = null
        // A single choice leaves nothing to pick, so one row disables the spinner just as zero
        // rows do.
        spinner.isEnabled = adapter.count > 1
        spinner.setBackgroundResource(if (adapter.count > 1) R.drawable.spinner_bg else R.drawable.spinner_bg_normal)
        spinner.adapter = adapter
        // An empty list has no row to select, which also keeps the -1 that indexOf gives for an
        // empty list away from setSelection.
        if (adapter.count > 0) spinner.setSelection(position)
        spinner.onItemSelectedListener = listener
    }

    /** The row whose id matches, else the last one. */
    private fun indexOf(ids: List<Int>, id: Int) = ids.indexOf(id).let { if (it < 0) ids.size - 1 else it }

    private fun populateProgramContents() {
        // The program list is scoped by academy location, not by anything picked earlier.
        val params = hashMapOf("academyLocationIds" to NetworkCalls(mContext).academyLocationId.toString())
        lookup("section/findAttendanceProgramSection", params) { rows ->
            val list = ArrayList<Program_Dto>()
            for (i in 0 until rows.length()) rows.getJSONObject(i).let { list.add(Program_Dto(it.optString("value"), it.optString("code"), it.optInt("id"))) }
            programId2 = indexOf(list.map { it.programId }, programId1)
            show(binding!!.spnProgram, ProgramDropDownAdapter(this, mContext, list), programId2, ProgramItemSelectedListener(this))
        }
    }

    /**
     * Not private, so code outside this class can trigger it; it lists the batches of the given
     * program and preselects batchId1.
     */
    fun populateBatchContents(programId: String) {
        lookup("section/findAttendanceProgramSection", hashMapOf("programId" to programId)) { rows ->
            val list = ArrayList<Batch_Dto>()
            for (i in 0 until rows.length()) rows.getJSONObject(i).let { list.add(Batch_Dto(it.optString("value"), it.optInt("id"))) }
            batchId2 = indexOf(list.map { it.batchId }, batchId1)
            show(binding!!.spnBatch, BatchDropDownAdapter(this, mContext, list), batchId2, BatchItemSelectedListener(this))
        }
    }

    fun populatePeriodContents(batchId: String) {
        lookup("section/findAttendanceProgramSection", hashMapOf("batchId" to batchId)) { rows ->
            val list = ArrayList<Period_Dto>()
            for (i in 0 until rows.length()) rows.getJSONObject(i).let { list.add(Period_Dto(it.optString("value"), it.optInt("id"))) }
            periodId2 = indexOf(list.map { it.periodId }, periodId1)
            show(binding!!.spnPeriod, PeriodDropDownAdapter(this, mContext, list), periodId2, PeriodItemSelectedListener(this, batchId))
            // A school hides the period row, whose spinner then reports no selection: take it here.
            if (isSchool() && list.isNotEmpty()) {
                // The list is not empty, so periodId2 is a real index: the matching period or the
                // last one.
                periodId = list[periodId2].periodId.toString()
                attendance_dto.periodId = periodId
                attendance_dto.period = list[periodId2].periodName
                // Passes the programId field, not a parameter, so that field must already hold the
                // chosen program.
                populateCourseListContents(programId, batchId, periodId)
            }
        }
    }

    /** The period's courses, "All courses" first; a course loads its variants. */
    fun populateCourseListContents(programId: String, batchId: String, periodId: String) {
        val params = hashMapOf("programId" to programId, "batchId" to batchId, "periodId" to periodId)
        lookup("courseVariant/getAttendanceCourses", params) { rows ->
            val ids = arrayListOf(0)
            val names = arrayListOf(getString(R.string.all_courses))
            for (i in 0 until rows.length()) rows.getJSONObject(i).let { ids.add(it.optInt("id")); names.add(it.optString("value")) }
            val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, names)
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            // Unlike indexOf, an unknown course falls back to position 0, all courses, not to the
            // last row; with no courses the spinner holds only that row and is disabled.
            show(binding!!.spnCourse, adapter, ids.indexOf(courseId1).coerceAtLeast(0), object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // An empty courseCodeId is how the result says no single course.
                    attendance_dto.courseCodeId = if (ids[position] == 0) "" else ids[position].toString()
                    // Each course pick reloads the variants, which also clears any earlier variant
                    // choice.
                    populateCourseVariantContents(ids[position])
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            })
        }
    }

    /** The variants of one course; none for "All courses". */
    private fun populateCourseVariantContents(courseId: Int) {
        // Cleared before anything loads, so a variant of the previous course never stays in the
        // result.
        courseVariantId = ""
        attendance_dto.courseVariantId = ""
        attendance_dto.courseVariant = ""
        if (courseId == 0) {
            // An empty adapter leaves the variant spinner disabled with nothing selected.
            show(binding!!.spnCourseVariant, CourseVariantDropDownAdapter(this, mContext, ArrayList()), 0, CourseVariantItemSelectedListener(this))
            return
        }
        lookup("courseVariant/getAttendanceCourseVariant", hashMapOf("courseId" to courseId.toString(), "periodId" to periodId)) { rows ->
            val list = ArrayList<AttendanceCourseVariant_Dto>()
            for (i in 0 until rows.length()) rows.getJSONObject(i).let { list.add(AttendanceCourseVariant_Dto(it.optInt("id"), it.optString("courseVariantCode"))) }
            // A preselected variant that is not among this course's variants falls back to the
            // last one listed.
            courseVariantId2 = indexOf(list.map { it.id }, courseVariantId1)
            show(binding!!.spnCourseVariant, CourseVariantDropDownAdapter(this, mContext, list), courseVariantId2, CourseVariantItemSelectedListener(this))
        }
    }

    private fun pickDate(start: Boolean) {
        ProjectUtils.hideKeyboard(this)
        val calendar = Calendar.getInstance()
        (if (start) dateStart else dateEnd)?.let { calendar.timeInMillis = it }
        val picker = DatePickerDialog(this, R.style.DatePickerTheme, { _, year, month, day ->
            val time = ProjectUtils.getLongDateFormat(year, month, day)
            if (start) dateStart = time else dateEnd = time
            // Both labels are redrawn, since Apply reads the labels, not the stored milliseconds.
            showDates()
        }, calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH])
        // The start cannot pass the end, nor the end come before the start.
        if (start) dateEnd?.let { picker.datePicker.maxDate = it } else dateStart?.let { picker.datePicker.minDate = it }
        picker.show()
    }

    override fun onClick(view: View) {
        val b = binding!!
        when (view.id) {
            R.id.btnApply -> {
                val startDate = b.tvStartDate.text.toString()
                val endDate = b.tvEndDate.text.toString()
                // Exactly one empty date is refused; two empty dates mean no range and two filled
                // dates a range.
                if (startDate.isEmpty() != endDate.isEmpty()) {
                    ProjectUtils.showLong(mContext, "Please select both the date filters!")
                    return
                }
                attendance_dto.startDate = startDate
                attendance_dto.endDate = endDate
                // Blank percentages widen to the full range: a blank From and a To of 75 send "0"
                // and "75".
                attendance_dto.percentageFrom = b.etPercentageFrom.text.toString().ifEmpty { "0" }
                attendance_dto.percentageTo = b.etPercentageTo.text.toString().ifEmpty { "100" }
                // The cast picks the Serializable overload of putExtra.
                setResult(RESULT_OK, Intent().putExtra("attendance_result", attendance_dto as Serializable))
                finish()
            }
            R.id.btnReset -> {
                ProjectUtils.preventTwoClick2(b.btnReset)
                // Back to the stored program, batch and period, all courses, 0-100 % and no dates.
                programId1 = sharedPrefrenceManager.programIDFromKey
                batchId1 = sharedPrefrenceManager.batchIDFromKey
                periodId1 = sharedPrefrenceManager.periodIDFromKey
                courseId1 = 0
                courseVariantId1 = 0
                b.etPercentageFrom.setText("0")
                b.etPercentageTo.setText("100")
                dateStart = null
                dateEnd = null
                showDates()
                // Reloading the programs restarts the chain, so each list preselects from the ids
                // just reset.
                populateProgramContents()
            }
            // Finishing without setResult hands the caller RESULT_CANCELED and no
            // attendance_result.
            R.id.ivClose -> finish()
            R.id.tvStartDate -> pickDate(true)
            R.id.tvEndDate -> pickDate(false)
        }
    }

    override fun onBackPressed() {
        // Back is ignored, as in AttendanceFilterDialog; the close icon and Apply finish the dialog.
    }
}
