/*
 * RecyclerView adapter that shows each Participants_Dto as participant name (title) and
 * designation (subtitle), with both passed through ProjectUtils.getCorrectedString. The rows have
 * no click handling.
 */
package com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Groups.MyCommittees.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Groups.MyCommittees.Models.Participants_Dto
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.GroupListItemBinding

/** The participant rows: name and designation. */
class ParticipantsAdapter(val context: Context?, val list: ArrayList<Participants_Dto>?) :
    RecyclerView.Adapter<ParticipantsAdapter.Holder>() {

    class Holder(val binding: GroupListItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(GroupListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        /**
         * This is reached only when getItemCount is above zero, which requires a non-null list.
         */
        val item = list!![position]
        holder.binding.tvTitle.text = ProjectUtils.getCorrectedString(item.participant)
        holder.binding.tvSubTitle.text = ProjectUtils.getCorrectedString(item.designation)
    }

    /**
     * A null list reports zero rows, so no bind is attempted.
     */
    override fun getItemCount() = list?.size ?: 0
}
