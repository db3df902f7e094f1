/*
 * RecyclerView adapter over MyCommittee_Dto rows in the shared group row layout. Each bind shows
 * the name and coordinator through ProjectUtils.getCorrectedString and wires the row's click to
 * the listener supplied through setOnItemClickListener. A null list shows no rows.
 */
package com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Groups.MyCommittees.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.oblaro.academiaanantu.Interfaces.OnItemClickListener
import com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Groups.MyCommittees.Models.MyCommittee_Dto
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.GroupListItemBinding

/** The committee rows: name and coordinator; a tap reports the row's position. */
class MyCommitteeAdapter(val context: Context, val list: ArrayList<MyCommittee_Dto>?) :
    RecyclerView.Adapter<MyCommitteeAdapter.Holder>() {
    /**
     * Until setOnItemClickListener runs, taps do nothing.
     */
    private var listener: OnItemClickListener? = null

    class Holder(val binding: GroupListItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(GroupListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        /**
         * Binding only happens when the count is above 0, which needs a non-null list.
         */
        val item = list!![position]
        holder.binding.tvTitle.text = ProjectUtils.getCorrectedString(item.committeeName)
        holder.binding.tvSubTitle.text = ProjectUtils.getCorrectedString(item.committeeCoordinatorName)
        /**
         * The position is read when the tap happens, not captured at bind time, so it stays
         * correct after rows move; it can be -1 while a row is being removed.
         */
        holder.binding.root.setOnClickListener { listener?.onItemClick(it, holder.adapterPosition) }
    }

    override fun getItemCount() = list?.size ?: 0

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }
}
