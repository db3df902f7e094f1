/*
 * RecyclerView adapter that shows one course name per row and hands taps to a single
 * OnItemClickListener. A null list shows no rows. A tap made before setOnItemClickListener is
 * called does nothing.
 */
package com.oblaro.academiaanantu.Modules.TimeTable.CourseWise.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.oblaro.academiaanantu.Interfaces.OnItemClickListener
import com.oblaro.academiaanantu.Modules.TimeTable.CourseWise.Models.TimeTableCourseWise_Dto
import com.oblaro.academiaanantu.databinding.TimetableCourseItemBinding

/** Rows of the student's courses; a tap goes to the listener, which opens the course's classes. */
class TimeTableCourseWiseListAdapter(private val context: Context?, private val list: ArrayList<TimeTableCourseWise_Dto>?) :
    RecyclerView.Adapter<TimeTableCourseWiseListAdapter.Holder>() {
    private var listener: OnItemClickListener? = null

    class Holder(val binding: TimetableCourseItemBinding) : RecyclerView.ViewHolder(binding.root)

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(TimetableCourseItemBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.binding.tvCourseName.text = list!![position].courseName
        // The position is read when the tap happens, so a row that has moved reports its current
        // index. During a layout change this can be NO_POSITION (-1).
        holder.itemView.setOnClickListener { listener?.onItemClick(it, holder.bindingAdapterPosition) }
    }

    override fun getItemCount() = list?.size ?: 0
}
