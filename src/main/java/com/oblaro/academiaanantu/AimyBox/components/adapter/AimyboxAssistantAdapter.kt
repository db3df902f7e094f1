/*
 * Renders assistant widgets in a RecyclerView by handing each item type to one of a fixed list of
 * delegates, and scrolls to the newest item whenever the data set changes.
 */
package com.oblaro.academiaanantu.AimyBox.components.adapter

import androidx.recyclerview.widget.RecyclerView

import com.oblaro.academiaanantu.AimyBox.components.base.AdapterDelegate
import com.oblaro.academiaanantu.AimyBox.components.base.DelegatedAdapter
import com.oblaro.academiaanantu.AimyBox.components.widget.AssistantWidget
import com.oblaro.academiaanantu.AimyBox.components.widget.Button

class AimyboxAssistantAdapter(
    onButtonClick: (Button) -> Unit
) : DelegatedAdapter<AssistantWidget>() {

    /**
     * The buttons delegate is the only one constructed per adapter, because it captures the click
     * callback passed to this adapter.
     */
    private val delegates: List<AdapterDelegate<out AssistantWidget, out AdapterDelegate.ViewHolder<out AssistantWidget>>> = listOf(
        RecognitionDelegate,
        ResponseDelegate,
        RequestDelegate,
        ImageDelegate,
        ButtonsDelegate(onButtonClick),
        CustomResponseDelegate,
        CustomAttendanceResponseDelegate
    )

    override fun getDelegates() = delegates

    override fun onDataSetChanged(data: List<AssistantWidget>) {
        scrollRecyclerToBottom()
    }

    private fun scrollRecyclerToBottom() {
        val recycler: RecyclerView? = getAttachedRecycler()
        recycler?.apply {
            // A missing layout manager counts as zero items, so nothing scrolls; with 5 items it
            // scrolls to position 4.
            val itemCount = layoutManager?.itemCount ?: 0
            if (itemCount > 0) {
                smoothScrollToPosition(itemCount - 1)
            }
        }
    }
}
