/*
 * Maps a status id to a string and a colour resource and sets both on the given TextView; any id
 * outside 1 to 6 shows the unknown string in grey.
 */
package com.oblaro.academiaanantu.Helpers.Objects

import android.content.Context
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.oblaro.academiaanantu.R

/** Shows a service request's status id (1 pending ... 6 withdrawn) as its name in its colour. */
object StatusClass {
    @JvmStatic
    fun getRequestStatus(context: Context, textView: TextView, status: Int) {
        // Approved and closed share the positive colour, and withdrawn and unknown share grey, so
        // only the text tells them apart.
        val (text, color) = when (status) {
            1 -> R.string.status_pending to R.color.colorAccent
            2 -> R.string.status_in_progress to R.color.colorPrimary
            3 -> R.string.status_approved to R.color.colorPositive
            4 -> R.string.status_rejected to R.color.colorNegative
            5 -> R.string.status_closed to R.color.colorPositive
            6 -> R.string.status_withdrawn to R.color.colorGrey
            else -> R.string.status_unknown to R.color.colorGrey
        }
        textView.setText(text)
        textView.setTextColor(ContextCompat.getColor(context, color))
    }
}
