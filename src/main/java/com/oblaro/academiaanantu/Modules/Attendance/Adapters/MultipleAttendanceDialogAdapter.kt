/*
 * Draws one row per attendance record in a list view, reusing a recycled row through its binding
 * when one is given. The name shown depends on the attendance type, with the program name and then
 * the label as fallbacks; the status text is the record's own.
 */
package com.oblaro.academiaanantu.Modules.Attendance.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import com.oblaro.academiaanantu.databinding.MultipleAttendanceItemBinding
import org.json.JSONObject

/**
 * Rows of BaseActivity.showMultipleAttendanceDialog: one attendance record (JSON) per row, its
 * course or session name (or the label) and its attendanceStatus. attendanceType is the type the
 * records belong to (COURSE_LEVEL, MULTIPLE_SESSION, COMPLETE_DAY).
 */
class MultipleAttendanceDialogAdapter(context: Context, list: List<Any?>, private val label: String,
    private val attendanceType: String?) : ArrayAdapter<Any?>(context, 0, list) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val b = if (convertView == null) MultipleAttendanceItemBinding.inflate(LayoutInflater.from(context), parent, false)
            else MultipleAttendanceItemBinding.bind(convertView)
        // An item that is not a JSONObject renders as an empty record: the label as its name and a
        // blank status.
        val row = getItem(position) as? JSONObject ?: JSONObject()
        val key = if (attendanceType == "COURSE_LEVEL") "courseName" else "sessionName"
        b.tvName.text = row.optString(key, row.optString("programName", label))
        b.tvStatus.text = row.optString("attendanceStatus")
        return b.root
    }
}
