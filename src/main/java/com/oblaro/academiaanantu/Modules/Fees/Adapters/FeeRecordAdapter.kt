/*
 * Binds each string array to a FeesRecordItemBinding row, with index 0 as title, 1 as detail and 2
 * as amount, so every array needs at least three entries. The click callback receives the adapter
 * position, and the caller maps it back to its own data.
 */
package com.oblaro.academiaanantu.Modules.Fees.Adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.oblaro.academiaanantu.databinding.FeesRecordItemBinding

/** Plain rows of the fees lists (receipts, invoice lines): a title, a detail line and an amount; a tap reports the position. */
class FeeRecordAdapter(private val rows: List<Array<String>>, private val onClick: (Int) -> Unit) : RecyclerView.Adapter<FeeRecordAdapter.Holder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(FeesRecordItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.binding.tvTitle.text = rows[position][0]
        holder.binding.tvDetail.text = rows[position][1]
        holder.binding.tvAmount.text = rows[position][2]
        // The position is taken at tap time so it matches the row's current place.
        holder.binding.root.setOnClickListener { onClick(holder.adapterPosition) }
    }

    override fun getItemCount() = rows.size

    class Holder(val binding: FeesRecordItemBinding) : RecyclerView.ViewHolder(binding.root)
}
