/*
 * Lists the student's classes for the single day held in day, which starts at the current moment.
 * populateDay formats that day as yyyy-MM-dd and asks the calendar service for the range from that
 * day to the same day. It then sorts the returned classes by start time and shows each one as two
 * lines through a SimpleAdapter. The date picker writes the chosen date into day and calls
 * populateDay again, so every pick sends a new request and replaces the whole list.
 */
package com.oblaro.academiaanantu.Modules.TimeTable.DayWise

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.SimpleAdapter
import com.oblaro.academiaanantu.FastNetworking.NetworkCalls
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.TimetableDaywiseListBinding
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The student's classes of one day (today first), in time order: the times and course, then the
 * classroom and teacher. Tapping the day picks another day, whose classes then load.
 */
class TimeTableDayWiseListActivity : BaseActivity() {
    private lateinit var binding: TimetableDaywiseListBinding
    /**
     * Picking a date changes only the year, month and day, and the time of day stays as it was.
     * Only the date part is ever sent.
     */
    private val day: Calendar = Calendar.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = TimetableDaywiseListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.includeTB.groupToolbar.title = translationManager.TIMETABLE_KEY.uppercase()
        setSupportActionBar(binding.includeTB.groupToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        if (Flags.COLOR_FLAG) setScreenThemeColor(R.color.colorTimetable, binding.includeTB.groupToolbar)
        binding.tvEmpty.text = translationManager.TIMETABLE_INFO_ERROR_KEY
        binding.tvDay.setOnClickListener {
            DatePickerDialog(this, { _, y, m, d -> day.set(y, m, d); populateDay() },
                day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH)).show()
        }
        populateDay()
    }

    private fun populateDay() {
        binding.tvDay.text = ProjectUtils.getAcademiaFormatLongDate(day.timeInMillis, this)
        // Locale.ENGLISH keeps ASCII digits whatever the device locale. Calendar months count from
        // 0, so picker month 2 with day 5 formats as -03-05.
        val date = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(day.time)
        val networkCalls = NetworkCalls(this)
        val params = hashMapOf("studentId" to networkCalls.studentId.toString(), "startDate" to date, "endDate" to date)
        networkCalls.getResponseWithGetMethod(this, "https://portal.school.example/rest/courseCoveragePlan/getStudentCalendar",
            true, params) { status, message, response ->
            val rows = ArrayList<JSONObject>()
            if (status) {
                val classes = JSONObject(response.toString()).optJSONArray("whatever")
                // If the key is missing or not an array, classes is null and the loop runs zero
                // times.
                for (i in 0 until (classes?.length() ?: 0)) rows.add(classes!!.getJSONObject(i))
            } else {
                // On failure the list below is still rebuilt, but empty, so the empty-state
                // message appears.
                ProjectUtils.showLog("TimeTableDayWiseList", message)
            }
            // A missing time reads as 0 through optLong, so such rows sort first.
            val items = rows.sortedBy { it.optLong("startTime_long") }.map {
                mapOf("title" to ProjectUtils.getAcademiaFormatLongTime(it.optLong("startTime_long"), this) + " - " +
                    ProjectUtils.getAcademiaFormatLongTime(it.optLong("endTime_long"), this) + "  " + it.optString("title"),
                    "info" to it.optString("classroom") + "  " + it.optString("conductedBy"))
            }
            binding.lvSessions.adapter = SimpleAdapter(this, items, android.R.layout.simple_list_item_2,
                arrayOf("title", "info"), intArrayOf(android.R.id.text1, android.R.id.text2))
            // The message shows both when the day has no classes and when the request failed.
            binding.tvEmpty.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }
}
