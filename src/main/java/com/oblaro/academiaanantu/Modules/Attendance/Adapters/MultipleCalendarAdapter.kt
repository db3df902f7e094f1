/*
 * Builds a list of day strings for the month in the constructor and serves them behind a fixed
 * header of seven weekday names, so a seven-column grid lines each day up under its weekday. Both
 * the cell colour and the tap handling come from recordsOf, which matches records to a day by the
 * prefix of their attendanceDate. Nothing is cached per day, so each draw filters the whole record
 * list again.
 */
package com.oblaro.academiaanantu.Modules.Attendance.Adapters

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import org.json.JSONObject
import java.text.DateFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale

/**
 * The month grid of the attendance details: the weekday names, blanks up to the first day, then
 * one cell per day coloured by that day's records (attendanceDate "yyyy-MM-dd…", attendanceStatus):
 * all present green, all absent red, anything else amber. Tapping a day lists its records.
 */
class MultipleCalendarAdapter(
    private val activity: Activity,
    month: GregorianCalendar?,
    private val records: List<JSONObject>,
    private val attendanceType: String?
) : BaseAdapter() {
    /**
     * shortWeekdays has an unused empty entry at index 0, so dropping it leaves Sunday first,
     * which matches the blank count below.
     */
    private val weekDays = DateFormatSymbols.getInstance().shortWeekdays.drop(1)
    private val days = ArrayList<String>()

    init {
        // The clone leaves the caller's calendar untouched; a null month throws here.
        val day = month!!.clone() as GregorianCalendar
        day[Calendar.DAY_OF_MONTH] = 1
        // DAY_OF_WEEK counts from 1 for Sunday, so a month starting on a Wednesday (4) gets three
        // blank cells and its first day sits at grid position 10.
        repeat(day[Calendar.DAY_OF_WEEK] - 1) { days.add("") }
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.ROOT)
        for (d in 1..day.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            day[Calendar.DAY_OF_MONTH] = d
            days.add(format.format(day.time))
        }
    }

    private fun recordsOf(position: Int): List<JSONObject> {
        // Positions below 7 are the weekday header and blanks are empty strings; neither matches
        // any record.
        val day = if (position < 7) "" else days[position - 7]
        return if (day.isEmpty()) emptyList() else records.filter { it.optString("attendanceDate").startsWith(day) }
    }

    override fun getCount() = 7 + days.size

    override fun getItem(position: Int): Any = if (position < 7) weekDays[position] else days[position - 7]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val cell = convertView as? TextView ?: TextView(activity).apply {
            gravity = Gravity.CENTER
            minHeight = (36 * activity.resources.displayMetrics.density).toInt()
            setTextColor(ContextCompat.getColor(activity, R.color.colorBlack))
        }
        val day = getItem(position) as String
        // A day string ending in "-05" shows as 5; header names and blanks show as they are.
        cell.text = if (position < 7 || day.isEmpty()) day else day.substring(8).trimStart('0')
        val statuses = recordsOf(position).map { it.optString("attendanceStatus") }
        cell.setBackgroundColor(when {
            statuses.isEmpty() -> Color.TRANSPARENT
            statuses.all { it.equals("Present", true) } -> ContextCompat.getColor(activity, R.color.colorPresent)
            statuses.all { it.equals("Absent", true) } -> ContextCompat.getColor(activity, R.color.colorAbsent)
            else -> ContextCompat.getColor(activity, R.color.colorOtherAttendance)
        })
        return cell
    }

    /** Lists the records of the tapped day; a blank or unmarked day shows nothing. */
    fun setSelected(view: View, position: Int) {
        // A non-empty result proves position is at least 7 and holds a real day, so days[position
        // - 7] below stays in range.
        val dayRecords = recordsOf(position)
        if (dayRecords.isNotEmpty()) {
            (activity as BaseActivity).showMultipleAttendanceDialog(activity, dayRecords, days[position - 7], attendanceType)
        }
    }
}
