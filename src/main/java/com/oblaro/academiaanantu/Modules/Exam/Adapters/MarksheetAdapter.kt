/*
 * Binds exam documents into the marksheet row layout, showing the document name over the non-empty
 * program, batch and period names joined by slashes. Taps go to a listener that may be set after
 * the adapter is made; with none set, they do nothing.
 */
package com.oblaro.academiaanantu.Modules.Exam.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.oblaro.academiaanantu.Interfaces.OnItemClickListener
import com.oblaro.academiaanantu.Modules.Exam.Models.Marksheet_Dto
import com.oblaro.academiaanantu.databinding.MarksheetItemBinding

/**
 * Rows of exam documents: the document name over its program, batch and period. A tap goes to the
 * listener, which downloads the document.
 */
class MarksheetAdapter(private val context: Context?, private val list: ArrayList<Marksheet_Dto>?) :
    RecyclerView.Adapter<MarksheetAdapter.Holder>() {
    private var listener: OnItemClickListener? = null

    class Holder(val binding: MarksheetItemBinding) : RecyclerView.ViewHolder(binding.root)

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(MarksheetItemBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val row = list!![position]
        holder.binding.tvDocumentName.text = row.documentName
        // With program "P1", a null batch and period "T2", the null entry is filtered out and the
        // line reads "P1 / T2".
        holder.binding.tvDetails.text = listOf(row.programName, row.batchName, row.periodName)
            .filter { !it.isNullOrEmpty() }.joinToString(" / ")
        holder.itemView.setOnClickListener { listener?.onItemClick(it, holder.bindingAdapterPosition) }
    }

    /**
     * A null list counts as zero rows, so the !! in onBindViewHolder is only reached when a list
     * exists.
     */
    override fun getItemCount() = list?.size ?: 0
}
