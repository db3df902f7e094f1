// Stand-in for the Aimybox components' adapter delegate: makes and binds the rows of one kind of item.
package com.oblaro.academiaanantu.AimyBox.components.base

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class AdapterDelegate<T, VH : AdapterDelegate.ViewHolder<*>>(private val itemClass: Class<T>) {

    /** Whether this delegate shows [item]. */
    open fun isApplicable(item: Any): Boolean = itemClass.isInstance(item)

    abstract fun createViewHolder(parent: ViewGroup): VH

    abstract class ViewHolder<T>(view: View) : RecyclerView.ViewHolder(view) {
        abstract fun bind(item: T)
    }
}
