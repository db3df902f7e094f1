/*
 * Binds invoice JSON objects to FeesInvoiceItemBinding rows and labels each one Paid or Due from
 * its balance. A null list shows no rows, and taps go to the listener set through
 * setOnItemClickListener, if there is one.
 */
package com.oblaro.academiaanantu.Modules.Fees.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.oblaro.academiaanantu.Interfaces.OnItemClickListener
import com.oblaro.academiaanantu.Manager.TranslationManager
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.FeesInvoiceItemBinding
import org.json.JSONObject

/** One row per invoice: its number, total and balance, and Paid or Due; a tap reports the row. */
class InvoiceAdapter(context: Context, private val invoices: ArrayList<JSONObject>?) :
    RecyclerView.Adapter<InvoiceAdapter.Holder>() {

    private val translationManager = TranslationManager(context)
    private var listener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(FeesInvoiceItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val invoice = invoices!![position]
        // A missing balanceAmount reads as 0.0, which the status line then treats as Paid.
        val balance = invoice.optDouble("balanceAmount", 0.0)
        holder.binding.tvBillNo.text = invoice.optString("billNumber")
        holder.binding.tvTotal.text = translationManager.TOTAL_AMOUNT_KEY + ": " +
            ProjectUtils.getAmountWithComma(invoice.optDouble("totalAmount", 0.0))
        holder.binding.tvBalance.text = translationManager.BALANCE_AMOUNT_KEY + ": " + ProjectUtils.getAmountWithComma(balance)
        // Only an exact 0.0 balance is Paid: 0.0 shows PAID_KEY, while 150.5 or any negative value
        // shows DUE_KEY.
        holder.binding.tvStatus.text = if (balance == 0.0) translationManager.PAID_KEY else translationManager.DUE_KEY
        // The clicked view and the current adapter position go to the listener; with no listener
        // set, the tap is ignored.
        holder.binding.root.setOnClickListener { listener?.onItemClick(it, holder.adapterPosition) }
    }

    override fun getItemCount() = invoices?.size ?: 0

    class Holder(val binding: FeesInvoiceItemBinding) : RecyclerView.ViewHolder(binding.root)
}
