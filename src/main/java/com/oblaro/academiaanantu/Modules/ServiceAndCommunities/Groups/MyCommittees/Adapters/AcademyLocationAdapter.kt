/*
 * RecyclerView adapter that shows one string per row in the shared group row layout. Only the
 * title is used, so the subtitle is hidden.
 */
package com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Groups.MyCommittees.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.oblaro.academiaanantu.databinding.GroupListItemBinding

/** One row per academy location name. */
class AcademyLocationAdapter(val context: Context?, val list: ArrayList<String>) :
    RecyclerView.Adapter<AcademyLocationAdapter.Holder>() {

    class Holder(val binding: GroupListItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(GroupListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.binding.tvTitle.text = list[position]
        /**
         * The subtitle is hidden on every bind, so every row, recycled or new, shows the title
         * alone.
         */
        holder.binding.tvSubTitle.visibility = View.GONE
    }

    /**
     * The count follows the list directly, so callers must notify the adapter after changing it.
     */
    override fun getItemCount() = list.size
}
