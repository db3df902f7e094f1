// Stand-in for the Aimybox components' delegated adapter: each item is shown by the first of the
// delegates that takes it.
package com.oblaro.academiaanantu.AimyBox.components.base

import android.annotation.SuppressLint
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class DelegatedAdapter<T : Any> : RecyclerView.Adapter<AdapterDelegate.ViewHolder<*>>() {

    abstract fun getDelegates(): List<AdapterDelegate<out T, out AdapterDelegate.ViewHolder<out T>>>

    var data: List<T> = emptyList()
        @SuppressLint("NotifyDataSetChanged")
        set(value) {
            field = value
            notifyDataSetChanged()
            onDataSetChanged(value)
        }

    private var recycler: RecyclerView? = null

    open fun onDataSetChanged(data: List<T>) {}

    fun getAttachedRecycler(): RecyclerView? = recycler

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        recycler = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        recycler = null
    }

    override fun getItemCount() = data.size

    override fun getItemViewType(position: Int) = getDelegates().indexOfFirst { it.isApplicable(data[position]) }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = getDelegates()[viewType].createViewHolder(parent)

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: AdapterDelegate.ViewHolder<*>, position: Int) =
        (holder as AdapterDelegate.ViewHolder<T>).bind(data[position])
}
