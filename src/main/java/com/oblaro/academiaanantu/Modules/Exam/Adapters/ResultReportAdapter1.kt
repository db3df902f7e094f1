/*
 * Binds course results into rows of a name and a formatted marks line. Taps go to an optional
 * listener with the row's current adapter position.
 */
package com.oblaro.academiaanantu.Modules.Exam.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.oblaro.academiaanantu.Interfaces.OnItemClickListener
import com.oblaro.academiaanantu.Modules.Exam.Models.ResultReport_Dto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.databinding.ResultReportItemBinding

/** Rows of the published course results: the name over its obtained and maximum marks; a tap opens its breakdown. */
class ResultReportAdapter1(private val context: Context?, private val list: ArrayList<ResultReport_Dto>?) :
    RecyclerView.Adapter<ResultReportAdapter1.Holder>() {
    private var listener: OnItemClickListener? = null

    class Holder(val binding: ResultReportItemBinding) : RecyclerView.ViewHolder(binding.root)

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ResultReportItemBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val row = list!![position]
        holder.binding.tvName.text = row.name
        // result_marks receives five values: the obtained, maximum, effective and moderated marks
        // as given strings, then weightage converted with toString, so 0.25 appears as "0.25".
        holder.binding.tvMarks.text = context!!.getString(R.string.result_marks, row.obtainedMarks, row.maxMarks, row.effectiveMarks, row.moderatedMarks, row.weightage.toString())
        holder.itemView.setOnClickListener { listener?.onItemClick(it, holder.bindingAdapterPosition) }
    }

    /**
     * A null list yields zero rows, so the !! in binding is only reached when a list exists.
     */
    override fun getItemCount() = list?.size ?: 0
}
