/*
 * RecyclerView adapter that binds each class of a course to a two-line row. The first line joins
 * the formatted day, two spaces, then the start and end times around " - ". The second line joins
 * the classroom and the teacher, leaving out whichever is empty. Rows appear in the order of the
 * given list, so any sorting, such as with sortByDate, is up to the caller.
 */
package com.oblaro.academiaanantu.Modules.TimeTable.CourseWise.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.oblaro.academiaanantu.Modules.TimeTable.CourseWise.Models.TimeTableCourseWiseDetails_Dto
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.TimetableSessionItemBinding

/** Rows of a course's classes: the day and times, then the classroom and teacher. */
class TimeTableCourseWiseDetailListAdapter(private val context: Context, private val list: ArrayList<TimeTableCourseWiseDetails_Dto>) :
    RecyclerView.Adapter<TimeTableCourseWiseDetailListAdapter.Holder>() {

    class Holder(val binding: TimetableSessionItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(TimetableSessionItemBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val row = list[position]
        holder.binding.tvDate.text = ProjectUtils.getAcademiaFormatLongDate(row.orgDate_long, context) + "  " +
            ProjectUtils.getAcademiaFormatLongTime(row.startTime_long, context) + " - " +
            ProjectUtils.getAcademiaFormatLongTime(row.endTime_long, context)
        /**
         * With both values empty the line is blank. With only one empty, that value shows alone
         * with no stray separator.
         */
        holder.binding.tvDetails.text = listOf(row.classroom, row.conductedBy).filter { it.isNotEmpty() }.joinToString("  ")
    }

    override fun getItemCount() = list.size
}
