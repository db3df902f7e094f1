/*
 * Shows an attendance filter window, built as an Activity, where the user picks a program, batch,
 * period and section from cascading spinners, plus an optional start and end date, and gets the
 * choice back as a result. Each spinner level is filled by its own network request. Its callback
 * builds a list, preselects the entry whose id matches the id handed in (from the intent, or from
 * preferences after Reset), and attaches a listener that requests the next level. The shared
 * Attendance_Dto collects each selection as the cascade runs. Apply copies the date texts into it
 * and returns it under "attendance_result". For School academies the period row is hidden and the
 * period step selects itself, going straight on to sections. Apply is disabled whenever a lower
 * level is being fetched and re-enabled by the batch, period and section callbacks.
 */
package com.oblaro.academiaanantu.Modules.Attendance.Dialogs

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.Spinner
import androidx.core.content.ContextCompat
import com.google.firebase.analytics.FirebaseAnalytics
import com.oblaro.academiaanantu.FastNetworking.NetworkCalls
import com.oblaro.academiaanantu.Manager.SharedPrefrenceManager
import com.oblaro.academiaanantu.Manager.TranslationManager
import com.oblaro.academiaanantu.Modules.Attendance.Adapters.SectionAdapter
import com.oblaro.academiaanantu.Modules.Attendance.Models.Attendance_Dto
import com.oblaro.academiaanantu.Modules.Exam.Adapters.BatchAdapter
import com.oblaro.academiaanantu.Modules.Exam.Adapters.PeriodAdapter
import com.oblaro.academiaanantu.Modules.Exam.Adapters.ProgramAdapter
import com.oblaro.academiaanantu.Modules.Exam.Models.Batch_Dto
import com.oblaro.academiaanantu.Modules.Exam.Models.Period_Dto
import com.oblaro.academiaanantu.Modules.Exam.Models.Program_Dto
import com.oblaro.academiaanantu.Modules.Exam.Models.Section_Dto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.AttendanceFilterBinding
import java.io.Serializable
import java.util.Calendar
import org.json.JSONObject

/**
 * Runs as an Activity that IntializeView sizes like a dialog. It is also the single click listener
 * for Apply, Reset, close and both date fields.
 */
class AttendanceFilterDialog : Activity(), View.OnClickListener {

    lateinit var binding: AttendanceFilterBinding

    /**
     * Each spinner level keeps the same four fields. The adapter and the list are rebuilt on every
     * response. The id with suffix 1 is the id to preselect. The value with suffix 2 is the list
     * index found for that id, which is passed to setSelection and marks the grey dropdown row.
     */
    var programAdapter: ProgramAdapter? = null
    var programList: ArrayList<Program_Dto>? = null
    var programId1 = 0
    var programId2 = 0

    var batchAdapter: BatchAdapter? = null
    var batchList: ArrayList<Batch_Dto>? = null
    var batchId1 = 0
    var batchId2 = 0

    var periodAdapter: PeriodAdapter? = null
    var periodList: ArrayList<Period_Dto>? = null
    var periodId1 = 0
    var periodId2 = 0

    var sectionAdapter: SectionAdapter? = null
    var sectionList: ArrayList<Section_Dto>? = null
    var sectionId1 = 0
    var sectionId2 = 0

    /**
     * These hold the incoming day-month-year extras at first. After a picker choice or Apply they
     * hold the formatted display text instead, and that text is what goes into the result.
     */
    var startDate: String? = ""
    var endDate: String? = ""
    /**
     * Collects the chosen ids and names across the spinner callbacks and is returned whole on
     * Apply. Any field that a level never reaches keeps what the constructor or an earlier
     * selection left there.
     */
    var attendance_dto = Attendance_Dto()
    /**
     * Read from preferences in IntializeView. A value equal to "School" in any case hides the
     * period row and makes the period callback apply its preselected entry without waiting for a
     * user choice.
     */
    var academyType = ""
    /**
     * String forms of the last selected ids. Each one is sent as the parameter of the next level's
     * request.
     */
    var periodId = ""
    var batchId = ""
    var programId = ""
    var sectionId = ""

    /**
     * mYear/mMonth/mDay back the start picker and mYear1/mMonth1/mDay1 back the end picker. Months
     * are zero-based, as Calendar and DatePicker use them.
     */
    private var mYear = 0
    private var mMonth = 0
    private var mDay = 0
    private var mYear1 = 0
    private var mMonth1 = 0
    private var mDay1 = 0
    var calendarDefault: Calendar? = null
    private var sharedPrefrenceManager: SharedPrefrenceManager? = null
    private var translationManager: TranslationManager? = null
    var mContext: Context? = null
    private val TAG = AttendanceFilterDialog::class.java.simpleName
    /**
     * Values from getLongDateFormat that are passed to the DatePicker bounds. dateStart becomes
     * the end picker's minDate and dateEnd the start picker's maxDate, so the two pickers cannot
     * offer crossing dates.
     */
    var dateStart: Long? = null
    var dateEnd: Long? = null
    private var firebaseAnalytics: FirebaseAnalytics? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ProjectUtils.showLog(TAG, "onCreate")
        // requestWindowFeature has to come before setContentView, because Android rejects window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        mContext = this
        // Touches outside the window do not close it, so only the close and Apply buttons end it.
        setFinishOnTouchOutside(false)
        binding = AttendanceFilterBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Portrait is locked only below API 26. From API 26 up, the orientation is left to the
        // manifest and the system.
        if (Build.VERSION.SDK_INT < 26) requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // IntializeView prepares preferences, listeners, labels and academyType before setupData
        // starts the program request and resets both dates to today.
        IntializeView()
        setupData()
        // Precondition: all four id extras must be present as numeric strings, otherwise !! or
        // toInt throws. The callbacks read programId1 and the others when they run, not when the
        // request is sent.
        programId1 = intent.getStringExtra("program_id")!!.toInt()
        batchId1 = intent.getStringExtra("batch_id")!!.toInt()
        periodId1 = intent.getStringExtra("period_id")!!.toInt()
        sectionId1 = intent.getStringExtra("section_id")!!.toInt()
        // Either date extra may be an empty string. In that case setupData's blank text and
        // today's bounds are kept for that date.
        startDate = intent.getStringExtra("fromDate")
        endDate = intent.getStringExtra("toDate")

        // Dates arrive as day-month-year
        if (!startDate.equals("", ignoreCase = true)) {
            // Example: "05-03-2024" splits into "05", "03" and "2024", giving mDay 5, mMonth 2
            // (Calendar months start at 0) and mYear 2024. This replaces setupData's default of
            // today, so the start picker opens on the passed date.
            val separated = startDate!!.split("-").toTypedArray()
            val date = separated[0]
            val month = separated[1]
            val year = separated[2]
            mDay = date.toInt()
            mMonth = month.toInt() - 1
            mYear = year.toInt()
            // The field shows the result of getAcademiaFormatLongDate, so tvStartDate holds the
            // academy display format rather than the raw extra.
            val dateAfterChange = ProjectUtils.getLongDateFormat(mYear, mMonth, mDay)
            dateStart = ProjectUtils.getLongDateFormat(mYear, mMonth, mDay)
            val newDate = ProjectUtils.getAcademiaFormatLongDate(dateAfterChange, mContext)
            binding.tvStartDate.text = newDate
        }

        if (!endDate.equals("", ignoreCase = true)) {
            // The same parsing fills the end-date fields. dateEnd then becomes the latest date the
            // start picker offers.
            val separated1 = endDate!!.split("-").toTypedArray()
            val date1 = separated1[0]
            val month1 = separated1[1]
            val year1 = separated1[2]
            mDay1 = date1.toInt()
            mMonth1 = month1.toInt() - 1
            mYear1 = year1.toInt()
            val dateAfterChange1 = ProjectUtils.getLongDateFormat(mYear1, mMonth1, mDay1)
            dateEnd = ProjectUtils.getLongDateFormat(mYear1, mMonth1, mDay1)
            val newDate1 = ProjectUtils.getAcademiaFormatLongDate(dateAfterChange1, mContext)
            binding.tvEndDate.text = newDate1
        }
    }

    /**
     * Starts the program request and resets both pickers to today, with blank date texts. Reset
     * calls it again, so programs are requested anew and the callbacks preselect using whatever
     * ids are in force at that moment.
     */
    private fun setupData() {
        populateProgramContents()
        calendarDefault = Calendar.getInstance()
        mYear = calendarDefault!!.get(Calendar.YEAR)
        mMonth = calendarDefault!!.get(Calendar.MONTH)
        mDay = calendarDefault!!.get(Calendar.DAY_OF_MONTH)
        mYear1 = calendarDefault!!.get(Calendar.YEAR)
        mMonth1 = calendarDefault!!.get(Calendar.MONTH)
        mDay1 = calendarDefault!!.get(Calendar.DAY_OF_MONTH)
        dateStart = ProjectUtils.getLongDateFormat(mYear, mMonth, mDay)
        dateEnd = ProjectUtils.getLongDateFormat(mYear1, mMonth1, mDay1)
        binding.tvStartDate.text = ""
        binding.tvEndDate.text = ""
    }

    /**
     * Requests the program list for the stored academy location and student. Unlike the lower
     * levels, its callback never re-enables Apply, so Apply stays disabled until a batch list
     * arrives.
     */
    private fun populateProgramContents() {
        val networkCalls = NetworkCalls(mContext)
        val params = HashMap<String, String>()
        // NetworkCalls supplies the stored location and student ids. page, start and limit are
        // sent as fixed strings.
        params["academyLocationIds"] = networkCalls.academyLocationId.toString()
        params["studentId"] = networkCalls.studentId.toString()
        params["page"] = "1"
        params["start"] = "0"
        params["limit"] = "-1"

         networkCalls.getResponseWithGetMethod(
            mContext, "https://academia.example/rest/section/findAttendanceProgramSection", false, params,
             { success, message, response ->

                if (success) {
                    try {
                        // A missing or empty array disables the spinner. Any parse or cast error
                        // is printed and dropped with no further handling.
                        val jsonObject = JSONObject(response.toString())
                        val jsonResponse = jsonObject.optJSONArray("whatever")

                        if (jsonResponse != null && jsonResponse.length() > 0) {
                            programList = ArrayList()
                            for (i in 0 until jsonResponse.length()) {
                                val jobj = jsonResponse.optJSONObject(i)
                                // optString and optInt fill missing fields with an empty string
                                // and 0, so an element with no id still becomes a program with id
                                // 0.
                                val name = jobj.optString("value")
                                val code = jobj.optString("code")
                                val id = jobj.optInt("id")
                                val dto = Program_Dto(name, code, id)
                                programList!!.add(dto)
                            }
                            val size = programList!!.size
                            // When only one program comes back, spinnerModified locks the spinner,
                            // but that program is still listed and selected.
                            spinnerModified(size, binding.spnProgram)
                            if (programList != null && programList!!.size > 0) {
                                // Finds the index of the program whose id equals programId1 and
                                // stops at the first match. With no match, programId2 keeps its
                                // previous value (0 on the first load), so the first program is
                                // chosen. Example: ids [12, 15] with programId1 15 gives
                                // programId2 1.
                                for (i in programList!!.indices) {
                                    val dto = programList!![i]
                                    if (dto.programId == programId1) {
                                        programId2 = i
                                        break
                                    }
                                }
                                programAdapter =
                                    object : ProgramAdapter(mContext, programList) {
                                        override fun getDropDownView(
                                            position: Int,
                                            convertView: View?,
                                            parent: ViewGroup,
                                        ): View {
                                            // The row is requested with a null convertView, so the
                                            // super call gets no recycled row. Every row gets its
                                            // background set explicitly: grey for the preselected
                                            // index, white for all others.
                                            val view = super.getDropDownView(position, null, parent)
                                            if (position == programId2) {
                                                view.setBackgroundColor(
                                                    ContextCompat.getColor(
                                                        mContext!!,
                                                        R.color.colorGreylight
                                                    )
                                                )
                                            } else {
                                                view.setBackgroundColor(
                                                    ContextCompat.getColor(
                                                        mContext!!,
                                                        R.color.colorWhite
                                                    )
                                                )
                                            }
                                            return view
                                        }
                                    }
                                binding.spnProgram.adapter = programAdapter
                                binding.spnProgram.setSelection(programId2)
                            }
                            // The listener is attached after setSelection. The spinner still
                            // reports the selection to it once it lays out, which starts the batch
                            // request for the preselected program without a tap.
                            binding.spnProgram.onItemSelectedListener =
                                object : AdapterView.OnItemSelectedListener {
                                    override fun onItemSelected(
                                        adapterView: AdapterView<*>?,
                                        view: View?,
                                        i: Int,
                                        l: Long,
                                    ) {
                                        // Choosing a program disables Apply until the batch
                                        // callback turns it back on.
                                        val dto = binding.spnProgram.selectedItem as Program_Dto
                                        programId = dto.programId.toString()
                                        val name = dto.programName
                                        attendance_dto.programId = programId
                                        attendance_dto.programName = name
                                        ProjectUtils.enableButton(binding.btnApply, false)
                                        populateBatchContents(programId)
                                    }

                                    override fun onNothingSelected(adapterView: AdapterView<*>?) {}
                                }
                        } else {
                            // With no programs on the first load, no listener is attached.
                            // Batches, periods and sections are then never requested, and Apply
                            // stays disabled.
                            binding.spnProgram.isEnabled = false
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    binding.spnProgram.isEnabled = false
                    ProjectUtils.showLog(TAG, message)
                }
            })
    }

    /**
     * Requests the batches of the chosen program. Each response replaces batchList and the batch
     * adapter, so choosing another program rebuilds this spinner.
     */
    private fun populateBatchContents(programId: String) {
        val networkCalls = NetworkCalls(mContext)
        val params = HashMap<String, String>()
        params["programId"] = programId
        params["studentId"] = networkCalls.studentId.toString()
        params["page"] = "1"
        params["start"] = "0"
        params["limit"] = "-1"

         networkCalls.getResponseWithGetMethod(
            mContext, "https://academia.example/rest/section/findAttendanceProgramSection", false, params,
            { success, message, response ->
                // Apply is enabled again only when batches arrive for the chosen program.
                if (success) {
                    try {
                        val jsonObject = JSONObject(response.toString())
                        val jsonResponse = jsonObject.optJSONArray("whatever")

                        if (jsonResponse != null && jsonResponse.length() > 0) {
                            ProjectUtils.enableButton(binding.btnApply, true)
                            batchList = ArrayList()
                            for (i in 0 until jsonResponse.length()) {
                                val jobj = jsonResponse.optJSONObject(i)
                                val name = jobj.optString("value")
                                val id = jobj.optInt("id")
                                val dto = Batch_Dto(name, id)
                                batchList!!.add(dto)
                            }
                            val size = batchList!!.size
                            spinnerModified(size, binding.spnBatch)
                            if (batchList != null && batchList!!.size > 0) {
                                // Unlike the program scan, each mismatch sets batchId2 to the last
                                // index before the next entry is checked, and a match stops the
                                // scan. Example: ids [4, 7, 9] with batchId1 7 give 2 after index
                                // 0, then 1 at the match. batchId1 5 ends at 2, the last batch.
                                for (i in batchList!!.indices) {
                                    val dto = batchList!![i]
                                    if (dto.batchId == batchId1) {
                                        batchId2 = i
                                        break
                                    } else {
                                        batchId2 = batchList!!.size - 1
                                    }
                                }
                                batchAdapter =
                                    object : BatchAdapter(mContext, batchList) {
                                        override fun getDropDownView(
                                            position: Int,
                                            convertView: View?,
                                            parent: ViewGroup,
                                        ): View {
                                            val view = super.getDropDownView(position, null, parent)
                                            if (position == batchId2) {
                                                view.setBackgroundColor(
                                                    ContextCompat.getColor(
                                                        mContext!!,
                                                        R.color.colorGreylight
                                                    )
                                                )
                                            } else {
                                                view.setBackgroundColor(
                                                    ContextCompat.getColor(
                                                        mContext!!,
                                                        R.color.colorWhite
                                                    )
                                                )
                                            }
                                            return view
                                        }
                                    }
                                binding.spnBatch.adapter = batchAdapter
                                binding.spnBatch.setSelection(batchId2)
                            }
                            binding.spnBatch.onItemSelectedListener =
                                object : AdapterView.OnItemSelectedListener {
                                    override fun onItemSelected(
                                        adapterView: AdapterView<*>?,
                                        view: View?,
                                        i: Int,
                                        l: Long,
                                    ) {
                                        val dto = binding.spnBatch.selectedItem as Batch_Dto
                                        batchId = dto.batchId.toString()
                                        val name = dto.batchName
                                        attendance_dto.batchId = batchId
                                        attendance_dto.batch = name
                                        // The DTO's period id is reset to "0" when the batch
                                        // changes, so the previous batch's period id is not
                                        // carried over if no new period gets selected.
                                        attendance_dto.periodId = "0"
                                        ProjectUtils.enableButton(binding.btnApply, false)
                                        populatePeriodContents(batchId)
                                    }

                                    override fun onNothingSelected(adapterView: AdapterView<*>?) {}
                                }
                        } else {
                            // With an empty batch list, Apply stays off as well, because the
                            // program selection already disabled it.
                            binding.spnBatch.isEnabled = false
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    binding.spnBatch.isEnabled = false
                    ProjectUtils.showLog(TAG, message)
                }
            })
    }

    /**
     * Requests the periods of the chosen batch. Its callback enables Apply first, whatever the
     * outcome, so a failed or empty period response still lets the user apply the batch-level
     * choice.
     */
    private fun populatePeriodContents(batchId: String) {
        val networkCalls = NetworkCalls(mContext)
        val params = HashMap<String, String>()
        params["batchId"] = batchId
        params["studentId"] = networkCalls.studentId.toString()
        params["page"] = "1"
        params["start"] = "0"
        params["limit"] = "-1"

         networkCalls.getResponseWithGetMethod(
            mContext, "https://academia.example/rest/section/findAttendanceProgramSection", false, params,
            { success, message, response ->
                ProjectUtils.enableButton(binding.btnApply, true)
                if (success) {
                    try {
                        val jsonObject = JSONObject(response.toString())
                        val jsonResponse = jsonObject.optJSONArray("whatever")

                        if (jsonResponse != null && jsonResponse.length() > 0) {
                            periodList = ArrayList()
                            for (i in 0 until jsonResponse.length()) {
                                val jobj = jsonResponse.optJSONObject(i)
                                val name = jobj.optString("value")
                                val id = jobj.optInt("id")
                                val dto = Period_Dto(name, id)
                                periodList!!.add(dto)
                            }
                            val size = periodList!!.size
                            spinnerModified(size, binding.spnPeriod)
                            if (periodList != null && periodList!!.size > 0) {
                                for (i in periodList!!.indices) {
                                    val dto = periodList!![i]
                                    // The scan uses the same last-index fallback as batches, so an
                                    // unmatched periodId1 leaves the final period preselected.
                                    if (dto.periodId == periodId1) {
                                        periodId2 = i
                                        break
                                    } else {
                                        periodId2 = periodList!!.size - 1
                                    }
                                }
                                periodAdapter =
                                    object : PeriodAdapter(mContext, periodList) {
                                        override fun getDropDownView(
                                            position: Int,
                                            convertView: View?,
                                            parent: ViewGroup,
                                        ): View {
                                            val view = super.getDropDownView(position, null, parent)
                                            if (position == periodId2) {
                                                view.setBackgroundColor(
                                                    ContextCompat.getColor(
                                                        mContext!!,
                                                        R.color.colorGreylight
                                                    )
                                                )
                                            } else {
                                                view.setBackgroundColor(
                                                    ContextCompat.getColor(
                                                        mContext!!,
                                                        R.color.colorWhite
                                                    )
                                                )
                                            }
                                            return view
                                        }
                                    }
                                binding.spnPeriod.adapter = periodAdapter
                                binding.spnPeriod.setSelection(periodId2)
                            }
                            // Schools hide the period spinner, so its selection is applied directly
                            if (academyType.equals("School", ignoreCase = true)) {
                                // selectedItem here is the entry just set through
                                // setSelection(periodId2). No listener is attached in this branch,
                                // and the section request is sent from inside this callback, with
                                // Apply disabled until its response arrives.
                                var dto =
                                    binding.spnPeriod.selectedItem as Period_Dto
                                    periodId = dto.periodId.toString()
                                val name = dto.periodName
                                attendance_dto.periodId = periodId
                                attendance_dto.period = name
                                // Section id "0" and an empty section name clear the previous
                                // section before the new list loads, so a stale section is not
                                // returned with a new period.
                                attendance_dto.sectionId = "0"
                                attendance_dto.section = ""
                                ProjectUtils.enableButton(binding.btnApply, false)
                                populateSectionContents(periodId)
                            } else {
                                // For other academy types, the period selection (the preselected
                                // one first) triggers the same reset and section request as the
                                // School branch.
                                binding.spnPeriod.onItemSelectedListener =
                                    object : AdapterView.OnItemSelectedListener {
                                        override fun onItemSelected(
                                            adapterView: AdapterView<*>?,
                                            view: View?,
                                            i: Int,
                                            l: Long,
                                        ) {
                                            val dto = binding.spnPeriod.selectedItem as Period_Dto
                                            periodId = dto.periodId.toString()
                                            val name = dto.periodName
                                            attendance_dto.periodId = periodId
                                            attendance_dto.period = name
                                            attendance_dto.sectionId = "0"
                                            attendance_dto.section = ""
                                            ProjectUtils.enableButton(binding.btnApply, false)
                                            populateSectionContents(periodId)
                                        }

                                        override fun onNothingSelected(adapterView: AdapterView<*>?) {}
                                    }
                            }
                        } else {
                            // With no periods, the DTO keeps the period id "0" set by the batch
                            // selection.
                            binding.spnPeriod.isEnabled = false
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    binding.spnPeriod.isEnabled = false
                    ProjectUtils.showLog(TAG, message)
                }
            })
    }

    /**
     * Last level of the cascade. Its callback enables Apply whatever the outcome. Section
     * selections only update the DTO, without disabling Apply or sending further requests.
     */
    private fun populateSectionContents(periodId: String) {
        val networkCalls = NetworkCalls(mContext)
        val params = HashMap<String, String>()
        params["periodId"] = periodId
        params["studentId"] = networkCalls.studentId.toString()
        params["page"] = "1"
        params["start"] = "0"
        params["limit"] = "-1"

         networkCalls.getResponseWithGetMethod(
            mContext, "https://academia.example/rest/section/findAttendanceProgramSection", false, params,
            { success, message, response ->
                ProjectUtils.enableButton(binding.btnApply, true)
                if (success) {
                    try {
                        val jsonObject = JSONObject(response.toString())
                        val jsonResponse = jsonObject.optJSONArray("whatever")

                        if (jsonResponse != null && jsonResponse.length() > 0) {
                            sectionList = ArrayList()
                            for (i in 0 until jsonResponse.length()) {
                                val jobj = jsonResponse.optJSONObject(i)
                                val name = jobj.optString("value")
                                val id = jobj.optInt("id")
                                val dto = Section_Dto(name, id)
                                sectionList!!.add(dto)
                            }
                            val size = sectionList!!.size
                            spinnerModified(size, binding.spnSection)
                            if (sectionList != null && sectionList!!.size > 0) {
                                for (i in sectionList!!.indices) {
                                    val dto = sectionList!![i]
                                    // The scan uses the same last-index fallback, so an unmatched
                                    // sectionId1 preselects the final section.
                                    if (dto.sectionId == sectionId1) {
                                        sectionId2 = i
                                        break
                                    } else {
                                        sectionId2 = sectionList!!.size - 1
                                    }
                                }
                                sectionAdapter =
                                    object : SectionAdapter(mContext, sectionList) {
                                        override fun getDropDownView(
                                            position: Int,
                                            convertView: View?,
                                            parent: ViewGroup,
                                        ): View {
                                            val view = super.getDropDownView(position, null, parent)
                                            if (position == sectionId2) {
                                                view.setBackgroundColor(
                                                    ContextCompat.getColor(
                                                        mContext!!,
                                                        R.color.colorGreylight
                                                    )
                                                )
                                            } else {
                                                view.setBackgroundColor(
                                                    ContextCompat.getColor(
                                                        mContext!!,
                                                        R.color.colorWhite
                                                    )
                                                )
                                            }
                                            return view
                                        }
                                    }
                                binding.spnSection.adapter = sectionAdapter
                                binding.spnSection.setSelection(sectionId2)
                            }
                            binding.spnSection.onItemSelectedListener =
                                object : AdapterView.OnItemSelectedListener {
                                    override fun onItemSelected(
                                        adapterView: AdapterView<*>?,
                                        view: View?,
                                        i: Int,
                                        l: Long,
                                    ) {
                                        val dto = binding.spnSection.selectedItem as Section_Dto
                                        sectionId = dto.sectionId.toString()
                                        val name = dto.sectionName
                                        attendance_dto.sectionId = sectionId
                                        attendance_dto.section = name
                                    }

                                    override fun onNothingSelected(adapterView: AdapterView<*>?) {}
                                }
                        } else {
                            // With no sections, the DTO keeps section id "0" and the empty section
                            // name from the period step.
                            binding.spnSection.isEnabled = false
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    binding.spnSection.isEnabled = false
                    ProjectUtils.showLog(TAG, message)
                }
            })
    }

    /**
     * Sizes the window to full width and wrapped height, which works on the layout already set by
     * setContentView. It then creates the managers that Reset and analytics use later, routes
     * every click to onClick, reads academyType and fills the translated labels.
     */
    private fun IntializeView() {
        window.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        sharedPrefrenceManager = SharedPrefrenceManager(mContext)
        translationManager = TranslationManager(mContext)
        firebaseAnalytics = FirebaseAnalytics.getInstance(mContext!!)
        binding.btnApply.setOnClickListener(this)
        // Apply starts disabled and is first enabled by a non-empty batch response.
        ProjectUtils.enableButton(binding.btnApply, false)
        binding.btnReset.setOnClickListener(this)
        binding.ivClose.setOnClickListener(this)
        binding.tvStartDate.setOnClickListener(this)
        binding.tvEndDate.setOnClickListener(this)
        // academyType is read only here, so Reset keeps the value read at creation.
        academyType = sharedPrefrenceManager!!.academyTypeFromKey
        if (academyType.equals("School", ignoreCase = true)) {
            binding.llPeriod.visibility = View.GONE
        } else {
            binding.llPeriod.visibility = View.VISIBLE
        }
        binding.tvBatch1.text = translationManager!!.BATCH_KEY
        binding.tvProgram1.text = translationManager!!.PROGRAM_KEY
        binding.tvPeriod1.text = translationManager!!.PERIOD_KEY
        binding.tvStartDate1.text = translationManager!!.ATTENDANCE_START_DATE_KEY
        binding.tvEndDate1.text = translationManager!!.ATTENDANCE_END_DATE_KEY
        binding.tvSection1.text = translationManager!!.SECTION_KEY
        binding.tvTitle.text = translationManager!!.FILTER_BY_KEY
    }

    /**
     * The spinner is enabled with the active background only when it has at least two entries.
     * Example: size 1 gives a disabled spinner with the plain background that still shows its
     * single entry.
     */
    private fun spinnerModified(size: Int, spinner: Spinner?) {
        if (size > 1) {
            spinner!!.isEnabled = true
            spinner.setBackgroundResource(R.drawable.spinner_bg)
        } else {
            spinner!!.isEnabled = false
            spinner.setBackgroundResource(R.drawable.spinner_bg_normal)
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnApply -> {
                // The dates are taken from the visible texts. These hold display strings from
                // getAcademiaFormatLongDate, not the day-month-year form that the intent supplied.
                startDate = binding.tvStartDate.text.toString()
                endDate = binding.tvEndDate.text.toString()
                // Exactly one blank date blocks Apply with a toast. Both blank is allowed and
                // returns empty dates, and both filled passes.
                if (startDate.equals("", ignoreCase = true) && !endDate.equals("", ignoreCase = true)) {
                    ProjectUtils.showLong(mContext, "Please select both the date filters!")
                    return
                }
                if (!startDate.equals("", ignoreCase = true) && endDate.equals("", ignoreCase = true)) {
                    ProjectUtils.showLong(mContext, "Please select both the date filters!")
                    return
                }
                attendance_dto.startDate = startDate
                attendance_dto.endDate = endDate
                val returnIntent = Intent()
                // The whole DTO goes back as a Serializable extra with RESULT_OK. It carries
                // whatever program, batch, period and section the cascade had recorded by then.
                returnIntent.putExtra("attendance_result", attendance_dto as Serializable)
                setResult(RESULT_OK, returnIntent)
                // Two analytics events are logged on every apply, each carrying the student id.
                firebaseEventLog("ATTENDANCE_PROGRAM_WISE_FILTER_APPLY")
                firebaseEventLog("ATTENDANCE_SESSION_WISE_FILTER_APPLY")
                finish()
            }
            R.id.btnReset -> {
                ProjectUtils.preventTwoClick2(binding.btnReset)
                // Reset takes the preselect ids from preferences instead of the intent, then
                // reruns setupData, which clears both dates and requests the program list again.
                programId1 = sharedPrefrenceManager!!.programIDFromKey
                batchId1 = sharedPrefrenceManager!!.batchIDFromKey
                periodId1 = sharedPrefrenceManager!!.periodIDFromKey
                sectionId1 = sharedPrefrenceManager!!.sectionIDFromKey
                setupData()
            }
            R.id.ivClose -> {
                finish()
            }
            R.id.tvStartDate -> {
                ProjectUtils.hideKeyboard(this)

                // The picker opens at the current start fields. DatePicker's month is zero-based
                // and is stored unchanged, matching Calendar. The picked date replaces both the
                // bound and the display text.
                val datePickerDialog = DatePickerDialog(this, R.style.DatePickerTheme,
                    { view, year, month, dayOfMonth ->
                        val monthOfYear = month
                        mYear = year
                        mMonth = monthOfYear
                        mDay = dayOfMonth
                        dateStart = ProjectUtils.getLongDateFormat(mYear, mMonth, mDay)
                        startDate = ProjectUtils.getAcademiaFormatLongDate(dateStart!!, mContext)
                        binding.tvStartDate.text = startDate
                    }, mYear, mMonth, mDay
                )
                // dateEnd is set by setupData in onCreate, so it is non-null here. By default it
                // is today, so the start picker offers nothing after today until an end date is
                // picked.
                datePickerDialog.datePicker.maxDate = dateEnd!!
                datePickerDialog.setTitle("")
                datePickerDialog.show()
            }
            R.id.tvEndDate -> {
                ProjectUtils.hideKeyboard(this)

                val datePickerDialog = DatePickerDialog(this, R.style.DatePickerTheme,
                    { view, year, month, dayOfMonth ->
                        val monthOfYear = month
                        mYear1 = year
                        mMonth1 = monthOfYear
                        mDay1 = dayOfMonth
                        dateEnd = ProjectUtils.getLongDateFormat(mYear1, mMonth1, mDay1)
                        endDate = ProjectUtils.getAcademiaFormatLongDate(dateEnd!!, mContext)
                        binding.tvEndDate.text = endDate
                    }, mYear1, mMonth1, mDay1
                )
                // By default dateStart is also today, so until a start date is picked the end
                // picker offers only today onward.
                datePickerDialog.datePicker.minDate = dateStart!!
                datePickerDialog.setTitle("")
                datePickerDialog.show()
            }
        }
    }

    override fun onBackPressed() {
        // Back is ignored; the dialog closes only through its own buttons
    }

    /**
     * Logs one analytics event named by key, with the stored user id under StudentId. It relies on
     * IntializeView having created sharedPrefrenceManager and firebaseAnalytics.
     */
    private fun firebaseEventLog(key: String) {
        val params = Bundle()
        params.putInt("StudentId", sharedPrefrenceManager!!.userIDFromKey)
        firebaseAnalytics!!.logEvent(key, params)
    }
}
