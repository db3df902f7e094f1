/*
 * Makes a ListView measure to the full height of all its rows, so it can sit inside a scrolling
 * form without scrolling itself.
 */
package com.oblaro.academiaanantu.Widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.ListView

/** A ListView as tall as all its rows, for lists inside a scrolling form. */
class ExpandedListView(context: Context, attrs: AttributeSet?) : ListView(context, attrs) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Passes the largest size a MeasureSpec holds (its top two bits carry the mode). In
        // AT_MOST mode, ListView then adds up the heights of its rows.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, MeasureSpec.AT_MOST))
    }
}
