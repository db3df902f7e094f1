/*
 * Shows a list of MyService_Dto rows in a RecyclerView, each with the corrected service name,
 * formatted start and end dates, and labels from TranslationManager. The adapter keeps the list
 * reference it was given and an optional click listener. Each view holder makes its whole row
 * clickable and passes the clicked position to that listener; with no listener set, clicks do
 * nothing.
 */
package com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Services.MyServices.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.oblaro.academiaanantu.Interfaces.OnItemClickListener
import com.oblaro.academiaanantu.Manager.TranslationManager
import com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Services.MyServices.Models.MyService_Dto
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.ServiceItemsBinding

class MyServiceAdapter constructor(
    var context: Context?,
    var currentServiceList: ArrayList<MyService_Dto>?
) : RecyclerView.Adapter<MyServiceAdapter.MyViewHolder>() {

    private var mItemClickListener: OnItemClickListener? = null
    /**
     * Created once when the adapter is built and shared by every row, so the labels reflect the
     * translations loaded at that point.
     */
    var translationManager: TranslationManager? = TranslationManager(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val rView = ServiceItemsBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return MyViewHolder(rView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        // Binding only happens for positions below getItemCount, which is 0 for a null list, so
        // the list is non-null here.
        holder.bind(currentServiceList!![position])
    }

    override fun getItemCount(): Int {
        return currentServiceList?.size ?: 0
    }

    fun setOnItemClickListener(mItemClickListener: OnItemClickListener?) {
        this.mItemClickListener = mItemClickListener
    }

    inner class MyViewHolder(var binding: ServiceItemsBinding?) :
        RecyclerView.ViewHolder(binding!!.root), View.OnClickListener {

        init {
            binding!!.root.setOnClickListener(this)
        }

        fun bind(item: MyService_Dto) {
            var coreectedString = ProjectUtils.getCorrectedString(item.serviceName)
            binding!!.tvServiceName.text = coreectedString
            binding!!.tvStartDate.text = ProjectUtils.getAcademiaFormatLongDate(item.startDate,context)
            binding!!.tvEndDate.text = ProjectUtils.getAcademiaFormatLongDate(item.endDate,context)
            // The three caption fields are the same for every row; only the value fields come from
            // the item.
            binding!!.tvServiceName1.text = translationManager!!.SERVICE_NAME_KEY
            binding!!.tvStartDate1.text = translationManager!!.START_DATE_KEY
            binding!!.tvEndDate1.text = translationManager!!.END_DATE_KEY
        }

        override fun onClick(v: View) {
            // The position is read at click time, so it matches the list index the listener
            // receives.
            onItemClickListener()?.onItemClick(v, position)
        }

    }

    private fun onItemClickListener(): OnItemClickListener? = mItemClickListener
}
