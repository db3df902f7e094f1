/*
 * Shows one row per attendance record, with a program-and-section title, a present/total count and
 * a progress bar of the present percentage. Tapping a row reads the stored period and section ids
 * from shared preferences and opens the attendance details screen, passing the record's counts and
 * labels as intent extras. Rows are recycled: a passed-in view is reused, and a new one is
 * inflated only when none is given.
 */
package com.oblaro.academiaanantu.AimyBox.components.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.oblaro.academiaanantu.Manager.SharedPrefrenceManager
import com.oblaro.academiaanantu.Modules.Attendance.AttendanceDetailsActivity
import com.oblaro.academiaanantu.Modules.Attendance.Models.AttendanceTypeVA_Dto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.ProjectUtils

/**
 * Both the context and the list must be non-null at construction, since the superclass call
 * asserts them; getView inflates its own layout rather than using resource id 0.
 */
class AttendanceButtonAdapter(private val context: Context?, private val attendanceList: ArrayList<AttendanceTypeVA_Dto>?) :
    ArrayAdapter<AttendanceTypeVA_Dto>(context!!, 0, attendanceList!!) {

    override fun getCount(): Int {
        return attendanceList?.size ?: 0
    }

    override fun getItem(position: Int): AttendanceTypeVA_Dto {
        return attendanceList!![position]
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.button_attendance_items, parent, false)
        }
        val dto = attendanceList!![position]
        val tvButton = convertView!!.findViewById<TextView>(R.id.tvProgramName)
        // Program and section are trimmed and joined, so "BSc " and " A" become "BSc - A" before
        // capitalizing.
        tvButton.text = ProjectUtils.capitalize(dto.programName.trim() + " - " + dto.sectionCode.trim())
        val tvClasses = convertView.findViewById<TextView>(R.id.tvClasses)
        val classes = dto.presentRecords.toString() + "/" + dto.totalRecords.toString()
        tvClasses.text = "" + classes
        // The percentage is computed in float and truncated: 18 present of 24 total gives 1800 /
        // 24 = 75.0, so the bar shows 75.
        val per = (dto.presentRecords.toString().toFloat() * 100 / dto.totalRecords.toString().toFloat()).toInt()
        val progress = convertView.findViewById<ProgressBar>(R.id.progress)
        progress.progress = per
        val linearClick = convertView.findViewById<LinearLayout>(R.id.llAttendance)
        linearClick.setOnClickListener(View.OnClickListener {
            // Preferences are read when the row is tapped, not when it is bound, so the ids match
            // what is stored at tap time.
            val preferenceManager = SharedPrefrenceManager(context)
            val periodId: String = preferenceManager.getPeriodIDFromKey().toString()
            val sectionId: String = preferenceManager.getSectionIDFromKey().toString()
            val facultaryName: String = ProjectUtils.getCorrectedString(dto.facultyName)
            val title: String = ProjectUtils.getCorrectedString(dto.programName) + " - " + ProjectUtils.getCorrectedString(dto.sectionCode)
            val attendanceType: String = ProjectUtils.getCorrectedString(dto.attendanceType)
            val courseId: Int = dto.courseId
            val total: Int = dto.totalRecords
            val present: Int = dto.presentRecords
            val absent: Int = dto.absentRecords
            // Counts records that are neither present nor absent: with total 24, present 18 and
            // absent 4, other is 2.
            val other: Int = total - present - absent
            val intent = Intent(context, AttendanceDetailsActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("details", facultaryName)
            intent.putExtra("totalTillDate", total)
            intent.putExtra("presentTillDate", present)
            intent.putExtra("absentTillDate", absent)
            intent.putExtra("otherTillDate", other)
            intent.putExtra("attendanceType", attendanceType)
            intent.putExtra("courseId", courseId)
            intent.putExtra("sectionId", sectionId)
            intent.putExtra("periodId", periodId)
            intent.putExtra("fStartDate", "")
            intent.putExtra("fEndDate", "")
            context!!.startActivity(intent)
        })
        return convertView
    }
}
