/*
 * Turns each kind of assistant widget into a row view for the conversation list. Each delegate is
 * matched to widgets of its class, and the two custom delegates also check the widget's type
 * string; it builds a holder whose bind fills the inflated view for one item. Text rows share
 * TextHolder, which differs only in gravity and in the text taken from the item. Button and link
 * rows share ListHolder, which asks an ArrayAdapter for every row view at once and stacks them in
 * a LinearLayout. Custom widgets carry raw JSON, which rows() unpacks into JSON objects before
 * they reach an adapter.
 */
package com.oblaro.academiaanantu.AimyBox.components.adapter

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.oblaro.academiaanantu.AimyBox.components.base.AdapterDelegate
import com.oblaro.academiaanantu.AimyBox.components.widget.Button
import com.oblaro.academiaanantu.AimyBox.components.widget.ButtonsWidget
import com.oblaro.academiaanantu.AimyBox.components.widget.CustomWidget
import com.oblaro.academiaanantu.AimyBox.components.widget.ImageWidget
import com.oblaro.academiaanantu.AimyBox.components.widget.LinkButton
import com.oblaro.academiaanantu.AimyBox.components.widget.RecognitionWidget
import com.oblaro.academiaanantu.AimyBox.components.widget.RequestWidget
import com.oblaro.academiaanantu.AimyBox.components.widget.ResponseWidget
import com.oblaro.academiaanantu.FastNetworking.APIUtils
import com.oblaro.academiaanantu.Modules.Attendance.Models.AttendanceTypeVA_Dto
import com.oblaro.academiaanantu.R
import org.json.JSONObject

/**
 * Passing false for attachToRoot returns the inflated view itself, laid out with the parent's
 * params, so the RecyclerView can attach it later.
 */
private fun inflate(parent: ViewGroup, layout: Int): View = LayoutInflater.from(parent.context).inflate(layout, parent, false)

/** A text row of the conversation: what is heard, asked (on the right) or answered. */
private class TextHolder<T>(parent: ViewGroup, private val gravity: Int, private val text: (T) -> String) :
    AdapterDelegate.ViewHolder<T>(inflate(parent, R.layout.assistant_text_item)) {
    override fun bind(item: T) {
        val view = itemView as TextView
        view.gravity = gravity
        view.text = text(item)
    }
}

/** A row that lists the adapter's rows in a LinearLayout. */
private class ListHolder<T>(parent: ViewGroup, private val adapter: (T, ViewGroup) -> ArrayAdapter<*>) :
    AdapterDelegate.ViewHolder<T>(inflate(parent, R.layout.assistant_buttons_item)) {
    override fun bind(item: T) {
        val list = itemView as LinearLayout
        // Views from the previous bind are removed first; otherwise a reused holder would keep the
        // old rows and add the new ones after them.
        list.removeAllViews()
        val rows = adapter(item, list)
        // Every row is built fresh, with a null convertView, and added in order; an adapter with a
        // count of 0 leaves the list empty.
        for (i in 0 until rows.count) list.addView(rows.getView(i, null, list))
    }
}

/**
 * While recognition has produced no text yet, the row shows the listening string instead of an
 * empty line.
 */
object RecognitionDelegate : AdapterDelegate<RecognitionWidget, AdapterDelegate.ViewHolder<RecognitionWidget>>(RecognitionWidget::class.java) {
    override fun createViewHolder(parent: ViewGroup): ViewHolder<RecognitionWidget> =
        TextHolder(parent, Gravity.END) { it.text.ifEmpty { parent.context.getString(R.string.listening) } }
}

object RequestDelegate : AdapterDelegate<RequestWidget, AdapterDelegate.ViewHolder<RequestWidget>>(RequestWidget::class.java) {
    /**
     * Uses the widget's text with no fallback, so an empty request shows an empty row.
     */
    override fun createViewHolder(parent: ViewGroup): ViewHolder<RequestWidget> = TextHolder(parent, Gravity.END) { it.text }
}

object ResponseDelegate : AdapterDelegate<ResponseWidget, AdapterDelegate.ViewHolder<ResponseWidget>>(ResponseWidget::class.java) {
    override fun createViewHolder(parent: ViewGroup): ViewHolder<ResponseWidget> = TextHolder(parent, Gravity.START) { it.text }
}

object ImageDelegate : AdapterDelegate<ImageWidget, AdapterDelegate.ViewHolder<ImageWidget>>(ImageWidget::class.java) {
    override fun createViewHolder(parent: ViewGroup) = object : ViewHolder<ImageWidget>(inflate(parent, R.layout.assistant_image_item)) {
        override fun bind(item: ImageWidget) {
            // Glide loads the url off the main thread and sets it on the row's ImageView; the
            // layout's root must be an ImageView or this cast throws.
            Glide.with(itemView).load(item.url).into(itemView as ImageView)
        }
    }
}

/** The reply's buttons; a tap hands the button on. */
class ButtonsDelegate(private val onButtonClick: (Button) -> Unit) :
    AdapterDelegate<ButtonsWidget, AdapterDelegate.ViewHolder<ButtonsWidget>>(ButtonsWidget::class.java) {
    /**
     * Each bind builds a new ArrayAdapter over the bound widget's buttons, so the rows always
     * match the current item.
     */
    override fun createViewHolder(parent: ViewGroup): ViewHolder<ButtonsWidget> = ListHolder(parent) { item, list ->
        object : ArrayAdapter<Button>(list.context, 0, item.buttons) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                // The resource id 0 given to ArrayAdapter is never used, because this override
                // inflates the row itself.
                val button = inflate(parent, R.layout.button_items) as TextView
                button.text = item.buttons[position].text
                // The listener captures position, so a tap hands on the button at that index of
                // this widget's list.
                button.setOnClickListener { onButtonClick(item.buttons[position]) }
                return button
            }
        }
    }
}

/** A "links" reply: time-table and assignment links, through ButtonAdapter. */
object CustomResponseDelegate : AdapterDelegate<CustomWidget, AdapterDelegate.ViewHolder<CustomWidget>>(CustomWidget::class.java) {
    /**
     * Both custom delegates register for CustomWidget, so the type string decides which one takes
     * an item; a CustomWidget of any other type matches neither.
     */
    override fun isApplicable(item: Any) = item is CustomWidget && item.type == "links"

    override fun createViewHolder(parent: ViewGroup): ViewHolder<CustomWidget> = ListHolder(parent) { item, list ->
        val links = rows(item.json, "buttons").mapTo(ArrayList()) { listOf(LinkButton(it.optString("text"), it.optString("url"))) }
        ButtonAdapter(list.context, links)
    }
}

/** An "attendance" reply: a program's or session's rows through AttendanceButtonAdapter, a course's through AttendanceButtonAdapter2. */
object CustomAttendanceResponseDelegate : AdapterDelegate<CustomWidget, AdapterDelegate.ViewHolder<CustomWidget>>(CustomWidget::class.java) {
    override fun isApplicable(item: Any) = item is CustomWidget && item.type == "attendance"

    override fun createViewHolder(parent: ViewGroup): ViewHolder<CustomWidget> = ListHolder(parent) { item, list ->
        val rows = rows(item.json, "rows").mapTo(ArrayList()) {
            // Missing strings become empty and missing numbers 0 through optString and optInt, so
            // a row is built even from partial JSON.
            AttendanceTypeVA_Dto(it.optString("programName"), it.optString("sectionCode"), it.optString("courseName"),
                it.optString("facultyName"), it.optString("attendanceType"), it.optInt("courseId"),
                it.optInt("totalRecords"), it.optInt("presentRecords"), it.optInt("absentRecords"))
        }
        // The first row's attendanceType picks one adapter for all rows; with no rows the type is
        // null, so AttendanceButtonAdapter2 is used.
        val type = rows.firstOrNull()?.attendanceType
        if (type == APIUtils.COMPLETE_DAY || type == APIUtils.MULTIPLE_SESSION) AttendanceButtonAdapter(list.context, rows)
        else AttendanceButtonAdapter2(list.context, rows)
    }
}

/**
 * Returns the named array's objects in order, or an empty list when the key is missing or not an
 * array; getJSONObject throws JSONException if an element is not an object.
 */
private fun rows(json: JSONObject, name: String): List<JSONObject> {
    val array = json.optJSONArray(name) ?: return emptyList()
    return (0 until array.length()).map { array.getJSONObject(it) }
}
