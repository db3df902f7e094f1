/*
 * Binds a list of hostel allotment records to RecyclerView rows, showing each record's hostel
 * name, room number and status next to labels taken from TranslationManager. The list is kept as
 * given, and getItemCount treats a null list as empty. Each row's root view passes clicks to an
 * optional OnItemClickListener set through setOnItemClickListener, together with the row position,
 * so the owner can look the record up in its own list.
 */
package com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Services.HostelDetails

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.oblaro.academiaanantu.Interfaces.OnItemClickListener
import com.oblaro.academiaanantu.Manager.TranslationManager
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.HostelDetailsItemsBinding

class HostelDetailsAdapter(var context: Context?, var hostelDetailsList: ArrayList<HostelDetails_Dto>?): RecyclerView.Adapter<HostelDetailsAdapter.MyViewHolder>()
{
    private var mItemClickListener: OnItemClickListener? =null
    /**
     * Built once per adapter from the constructor context and reused for the label texts of every
     * row.
     */
    var translationManager: TranslationManager?=TranslationManager(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val binding=HostelDetailsItemsBinding.inflate(LayoutInflater.from(parent.context),parent,false)
        return MyViewHolder(binding)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Safe to assert non-null here because getItemCount reports 0 for a null list, so no rows
        // are bound in that case.
        holder.bind(hostelDetailsList!!.get(position))
    }

    override fun getItemCount(): Int {
        return hostelDetailsList?.size ?:0
    }

    fun setOnItemClickListener(mItemClickListener: OnItemClickListener?) {
        this.mItemClickListener = mItemClickListener
    }

    /**
     * Inner so that clicks and binding can reach the adapter's listener and translation manager.
     */
    inner class MyViewHolder(var binding: HostelDetailsItemsBinding?) : RecyclerView.ViewHolder(binding!!.root), View.OnClickListener
    {
        // Registered once per holder rather than in bind, so a recycled row never collects extra
        // listeners.
        init { binding!!.root.setOnClickListener(this) }

        fun bind(item: HostelDetails_Dto) {
            binding!!.tvHostelName.text=ProjectUtils.getCorrectedString(item.hostelName)
            binding!!.tvRoomNo.text=ProjectUtils.getCorrectedString(item.roomNo)
            binding!!.tvStatus.text=ProjectUtils.getCorrectedString(item.status)
            // The static labels are set again on every bind, even though they do not depend on the
            // item.
            binding!!.tvHostelName1.text=translationManager!!.HOSTEL_NAME_KEY
            binding!!.tvRoomNo1.text=translationManager!!.ROOM_NO_KEY
            binding!!.tvStatus1.text=translationManager!!.STATUS_KEY
        }

        override fun onClick(v: View?) {
            // The listener is read at click time, so one set after rows were bound still receives
            // clicks; until then clicks are ignored.
            if (mItemClickListener != null) {
                mItemClickListener!!.onItemClick(v, position)
            }
        }
    }
}
