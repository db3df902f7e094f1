/*
 * Binds each tile of the given list to a recycled row and reports taps through the listener set
 * with setOnItemClickListener, passing the tapped row's adapter position. A tap before any
 * listener is set is ignored.
 */
package com.oblaro.academiaanantu.Modules.Dashboard.Adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.oblaro.academiaanantu.Interfaces.OnItemClickListener
import com.oblaro.academiaanantu.Modules.Dashboard.DashboardActivity
import com.oblaro.academiaanantu.Modules.Dashboard.Models.ModuleData
import com.oblaro.academiaanantu.databinding.DashboardItemBinding

/**
 * The dashboard tiles: colour, icon and title of each module. subTitle (the re-registration status)
 * shows under the re-registration tile (10757) only.
 */
class DashboardAdapter(private val activity: DashboardActivity, private val moduleList: ArrayList<ModuleData>,
    private val subTitle: String?) : RecyclerView.Adapter<DashboardAdapter.Holder>() {

    private var listener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(DashboardItemBinding.inflate(LayoutInflater.from(activity), parent, false))

    override fun getItemCount() = moduleList.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val module = moduleList[position]
        // color is already a resolved colour value, as DashboardSort.sortColors stores it, not a
        // resource id.
        holder.binding.root.setBackgroundColor(module.color)
        holder.binding.ivIcon.setImageResource(module.icon)
        holder.binding.tvTitle.text = module.title
        // The subtitle shows only on tile 10757 and only when it has text; every bind sets the
        // visibility both ways because recycled rows keep their last visibility.
        val showSub = module.id == 10757 && !subTitle.isNullOrEmpty()
        holder.binding.tvSubTitle.visibility = if (showSub) View.VISIBLE else View.GONE
        holder.binding.tvSubTitle.text = subTitle
    }

    inner class Holder(val binding: DashboardItemBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            binding.root.setOnClickListener { listener?.onItemClick(it, adapterPosition) }
        }
    }
}
