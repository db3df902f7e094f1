/*
 * Binds AttendanceType_Dto rows into a RecyclerView through view binding. Labels are translated by
 * a TranslationManager built once from the context. Taps are sent to an OnItemClickListener that
 * callers set with setOnItemClickListener. Until one is set, taps do nothing.
 */
package com.oblaro.academiaanantu.Modules.Attendance.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.oblaro.academiaanantu.Interfaces.OnItemClickListener
import com.oblaro.academiaanantu.Manager.TranslationManager
import com.oblaro.academiaanantu.Modules.Attendance.Models.AttendanceType_Dto
import com.oblaro.academiaanantu.databinding.AttendanceTypeItemBinding

/**
 * Rows of the attendance list: a course, or a program and section, with its faculty and its
 * present, absent and total counts. A tap goes to the listener with the row's position.
 */
class AttendanceTypeAdapter(private val context: Context, private val list: ArrayList<AttendanceType_Dto>?) :
    RecyclerView.Adapter<AttendanceTypeAdapter.Holder>() {
    private val translationManager = TranslationManager(context)
    /**
     * Read at tap time, so a listener set after rows are bound still receives their clicks.
     */
    private var listener: OnItemClickListener? = null

    class Holder(val binding: AttendanceTypeItemBinding) : RecyclerView.ViewHolder(binding.root)

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(AttendanceTypeItemBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val row = list!![position]
        val b = holder.binding
        // A blank course name switches the row to program and section. For example, program "BSc"
        // with section "A" shows "BSc - A".
        b.tvName.text = if (row.courseName.isNotEmpty()) row.courseName else row.programName + " - " + row.sectionCode
        b.tvFaculty.text = row.facultyName
        // The faculty line is hidden when empty, so the row leaves no blank line.
        b.tvFaculty.visibility = if (row.facultyName.isEmpty()) View.GONE else View.VISIBLE
        b.tvCounts.text = translationManager.PRESENT_KEY + ": " + row.presentRecords + "   " +
            translationManager.ABSENT_KEY + ": " + row.absentRecords + "   " +
            translationManager.TOTAL_CLASSES_KEY + ": " + row.totalRecords
        // bindingAdapterPosition is read at click time, so a row that has moved since binding
        // reports its current position.
        holder.itemView.setOnClickListener { listener?.onItemClick(it, holder.bindingAdapterPosition) }
    }

    /**
     * A null list counts as zero rows.
     */
    override fun getItemCount() = list?.size ?: 0
}
