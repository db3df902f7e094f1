/*
 * Binds each JSON row to a FeesDueItemBinding view. The title and balance come from the keys given
 * at construction, so a subclass can pass other keys. Selection belongs to the caller:
 * indicesOfSelectedItems is read on every bind, so after changing it the caller must notify the
 * adapter before the check marks update.
 */
package com.oblaro.academiaanantu.Modules.Fees.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.oblaro.academiaanantu.Interfaces.OnItemClickListener2
import com.oblaro.academiaanantu.Manager.TranslationManager
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.FeesDueItemBinding
import org.json.JSONObject

/**
 * One row per pending bill on the payment screen: a check mark when the bill is selected, its
 * number, total and balance, and the part amount when one was entered. A tap on the row reports
 * (row, position, false); a tap on the edit icon reports (row, position, true).
 */
open class BillAdapter(
    context: Context?,
    private val rows: List<JSONObject>,
    var indicesOfSelectedItems: MutableList<Int>?,
    private val titleKey: String = "billNumber",
    private val balanceKey: String = "balanceAmount"
) : RecyclerView.Adapter<BillAdapter.Holder>() {

    private val translationManager = TranslationManager(context)
    /**
     * Read when the tap happens, so a listener set after binding still receives taps; while it is
     * null, taps do nothing.
     */
    private var listener: OnItemClickListener2? = null

    fun setOnItemClickListener(listener: OnItemClickListener2) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(FeesDueItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val row = rows[position]
        val b = holder.binding
        // A null selection list counts as nothing selected; with [0, 2], only rows 0 and 2 are
        // checked.
        val selected = indicesOfSelectedItems?.contains(position) == true
        b.ivCheckBox.setImageResource(if (selected) R.drawable.ic_checked_rounded else R.drawable.ic_unchecked_rounded)
        b.tvTitle.text = row.optString(titleKey)
        b.tvAmount.text = translationManager.TOTAL_AMOUNT_KEY + ": " + ProjectUtils.getAmountWithComma(row.optDouble("totalAmount", 0.0))
        b.tvBalance.text = translationManager.BALANCE_AMOUNT_KEY + ": " + ProjectUtils.getAmountWithComma(row.optDouble(balanceKey, 0.0))
        // The part amount and its divider show only for a selected row that has a partAmount key;
        // the text is set either way, and a missing key formats as 0.0.
        val part = if (selected && row.has("partAmount")) View.VISIBLE else View.GONE
        b.tvDivider.visibility = part
        b.tvPartAmount.visibility = part
        b.tvPartAmount.text = ProjectUtils.getAmountWithComma(row.optDouble("partAmount", 0.0))
        // optBoolean defaults to false, so the edit icon shows only on a selected row that allows
        // partial payment.
        b.ivEdit.visibility = if (selected && row.optBoolean("allowPartialPaymentThroughMobileApp")) View.VISIBLE else View.GONE
        // adapterPosition is read at tap time, not bind time, so a moved row reports its current
        // position.
        b.root.setOnClickListener { listener?.onItemClick(b.root, holder.adapterPosition, false) }
        b.ivEdit.setOnClickListener { listener?.onItemClick(b.root, holder.adapterPosition, true) }
    }

    override fun getItemCount() = rows.size

    class Holder(val binding: FeesDueItemBinding) : RecyclerView.ViewHolder(binding.root)
}
