/*
 * Binds a list of Transport_Dto records into RecyclerView rows, showing the route name, vehicle
 * number and route stop for each row after passing each value through
 * ProjectUtils.getCorrectedString. The list and context come in through the constructor and are
 * copied into fields by the init block. A tap anywhere on a row's root view is forwarded, with
 * that row's position, to whichever OnItemClickListener was last given to setOnItemClickListener.
 */
package com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Services.TransportDetails

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.oblaro.academiaanantu.Interfaces.OnItemClickListener
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.TransportItemBinding

class TransportAdapter(mContext: Context?, dataList: ArrayList<Transport_Dto>?) :
    RecyclerView.Adapter<TransportAdapter.MyViewHolder>() {
    var transportDetailsList: ArrayList<Transport_Dto>? = null
    var context: Context?
    private var mItemClickListener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val binding = TransportItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return MyViewHolder(binding)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // The !! assumes the list is not null. When it is null, getItemCount returns 0, so this
        // line is only reached when a list is present.
        val currentItem = transportDetailsList!![position]
        holder.bind(currentItem)
    }

    override fun getItemCount(): Int {
        return transportDetailsList?.size ?: 0
    }

    inner class MyViewHolder(var binding: TransportItemBinding?) : RecyclerView.ViewHolder(binding!!.root),
        View.OnClickListener {
        fun bind(currentItem : Transport_Dto) {

            val routeNameStr = ProjectUtils.getCorrectedString(currentItem.routeName)
            binding!!.tvRouteName.text = routeNameStr

            val vNoStr = ProjectUtils.getCorrectedString(currentItem.vehicleNumber)
            binding!!.tvVehicleNo.text = vNoStr

            val stopStr = ProjectUtils.getCorrectedString(currentItem.serviceRouteStop)
            binding!!.tvRouteStop.text = stopStr


        }

        override fun onClick(v: View) {
            if (mItemClickListener != null) {
                // position is read when the tap happens, so it reflects where the row is at that
                // moment. Nothing is called if no listener has been set.
                mItemClickListener!!.onItemClick(v, position)
            }
        }

        init {
            // Each holder registers itself once, so a tap on any part of the row's root view goes
            // to onClick.
            binding!!.root.setOnClickListener(this)
        }
    }

    fun setOnItemClickListener(mItemClickListener: OnItemClickListener?) {
        this.mItemClickListener = mItemClickListener
    }

    init {
        transportDetailsList = dataList
        context = mContext
    }
}
