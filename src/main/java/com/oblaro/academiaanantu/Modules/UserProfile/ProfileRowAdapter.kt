/*
 * Generic RecyclerView adapter: a subclass supplies lines, and binding puts up to three of them
 * into the title, subtitle and details views. Clicks flow from the holder through the overridable
 * onRowClick to the optional listener.
 */
package com.oblaro.academiaanantu.Modules.UserProfile

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.oblaro.academiaanantu.Interfaces.OnItemClickListener
import com.oblaro.academiaanantu.databinding.ProfileListItemBinding

/** The profile lists' adapter: a row of up to three lines per item; a tap goes to onRowClick. */
abstract class ProfileRowAdapter<T>(val context: Context?, val list: ArrayList<T>?) :
    RecyclerView.Adapter<ProfileRowAdapter<T>.Holder>() {
    private var itemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        itemClickListener = listener
    }

    /** Title, subtitle and details of the item; an empty line is hidden. */
    abstract fun lines(item: T): List<String>

    /** Tells the listener set with setOnItemClickListener. */
    open fun onRowClick(view: View, position: Int) {
        itemClickListener?.onItemClick(view, position)
    }

    /**
     * A null list counts as empty, so onBindViewHolder is never asked for a row, and its list!! is
     * not reached with null.
     */
    override fun getItemCount() = list?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ProfileListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val texts = lines(list!![position])
        listOf(holder.binding.tvTitle, holder.binding.tvSubTitle, holder.binding.tvDetails).forEachIndexed { i, view ->
            view.text = texts.getOrElse(i) { "" }
            view.visibility = if (view.text.isEmpty()) View.GONE else View.VISIBLE
        }
    }

    inner class Holder(val binding: ProfileListItemBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            // The position is read at click time, so it follows inserts and removals made after
            // binding.
            binding.root.setOnClickListener { onRowClick(it, bindingAdapterPosition) }
        }
    }
}
