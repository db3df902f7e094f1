/*
 * Binds hall tickets into the shared marksheet row layout and passes taps to an optional listener
 * set after construction. Details join the non-empty program, batch and period names. An amount
 * line is appended only when flagged and positive.
 */
package com.oblaro.academiaanantu.Modules.Exam.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.oblaro.academiaanantu.Interfaces.OnItemClickListener
import com.oblaro.academiaanantu.Modules.Exam.Models.HallTicket_Dto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.databinding.MarksheetItemBinding

/**
 * Rows of hall tickets: the ticket's name over its program, batch and period, and the amount
 * outstanding when the school shows it. A tap goes to the listener, which downloads the ticket.
 */
class HallTicketAdapter(private val context: Context?, private val list: ArrayList<HallTicket_Dto>?) :
    RecyclerView.Adapter<HallTicketAdapter.Holder>() {
    private var listener: OnItemClickListener? = null

    class Holder(val binding: MarksheetItemBinding) : RecyclerView.ViewHolder(binding.root)

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(MarksheetItemBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val row = list!![position]
        holder.binding.tvDocumentName.text = if (row.hallticket.isNullOrEmpty()) row.evaluationGroupCode else row.hallticket
        val details = listOf(row.programName, row.batchName, row.periodName).filter { !it.isNullOrEmpty() }.joinToString(" / ")
        // Both conditions are needed. With showAmount false, even a debt stays hidden, and an
        // amount of zero or below is never shown. For example, true with 150.0 adds a second line
        // formatted with the currency code and amount.
        holder.binding.tvDetails.text = if (row.showAmount && row.totalOutstanding > 0)
            details + "\n" + context!!.getString(R.string.hall_ticket_outstanding, row.currencyCode, row.totalOutstanding) else details
        // bindingAdapterPosition is read at tap time, so the listener gets the row's current index
        // after inserts or removals.
        holder.itemView.setOnClickListener { listener?.onItemClick(it, holder.bindingAdapterPosition) }
    }

    override fun getItemCount() = list?.size ?: 0
}
