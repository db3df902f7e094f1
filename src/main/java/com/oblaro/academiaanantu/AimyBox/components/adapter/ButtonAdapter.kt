/*
 * Shows one button for each entry in a list of button groups, using only the first button of each
 * group. A tap routes on the button's url: a value starting with TT opens the course-wise
 * timetable, and any other value is parsed as an assignment id and opens that assignment.
 */
package com.oblaro.academiaanantu.AimyBox.components.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.oblaro.academiaanantu.AimyBox.components.widget.LinkButton
import com.oblaro.academiaanantu.Modules.Assignments.Assignment.AssignmentDetailTempActivity
import com.oblaro.academiaanantu.Modules.TimeTable.CourseWise.TimeTableCourseWiseDetailListActivity
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.ProjectUtils

class ButtonAdapter(private val context: Context?, private val btnList: ArrayList<List<LinkButton>>?) :
    ArrayAdapter<List<LinkButton>>(context!!, 0, btnList!!) {

    override fun getCount(): Int {
        return btnList?.size ?: 0
    }

    override fun getItem(position: Int): List<LinkButton> {
        return btnList!![position]
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.button_items, parent, false)
        }
        // Each inner list must hold at least one button; any buttons after the first are not
        // shown.
        val dto: LinkButton = btnList!![position].get(0)
        val tvButton = convertView!!.findViewById<TextView>(R.id.tvButton)
        tvButton.setText(ProjectUtils.capitalize(dto.text.trim()))
        tvButton.setOnClickListener(object : View.OnClickListener {
            public override fun onClick(v: View?) {
                if (dto.url.startsWith("TT")) {
                    // Timetable links are encoded as "TT,<courseId>,<courseName>"
                    val strCode: String = dto.url.replace("TT,", "")
                    // For "TT,101,Physics" the prefix removal leaves "101,Physics", giving course
                    // id "101" and name "Physics"; any later commas stay in the name.
                    viewTimetable(courseName = strCode.substringAfter(","), courseID = strCode.substringBefore(","))
                } else {
                    // Any url not starting with TT must be numeric, or toInt throws
                    // NumberFormatException.
                    viewAssignment(dto.url.toInt())
                }
            }
        })
        return convertView
    }

    fun viewAssignment(assignmentID: Int) {
        val intent = Intent(context!!, AssignmentDetailTempActivity::class.java)
        intent.putExtra("assignmentId", assignmentID)
        context.startActivity(intent)
    }

    /**
     * The course id is sent as a String extra, while viewAssignment sends an Int.
     */
    fun viewTimetable(courseID: String, courseName: String) {
        val intent = Intent(context!!, TimeTableCourseWiseDetailListActivity::class.java)
        intent.putExtra("courseId", courseID)
        intent.putExtra("courseName", courseName)
        context.startActivity(intent)
    }
}
