/*
 * Binds a list of event records to recycler rows inflated from one item layout. Each holder caches
 * its five text views once, and binding fills them from the event at that position. Events are
 * shown in the order the list already has.
 */
package com.oblaro.academiaanantu.Modules.Event.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.oblaro.academiaanantu.Modules.Event.Models.Events_Dto
import com.oblaro.academiaanantu.R

/** The event rows: name, title, dates, venue and organiser, notes. */
class EventAdapter(private val context: Context?, private val eventList: ArrayList<Events_Dto>) :
    RecyclerView.Adapter<EventAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvEventName: TextView = view.findViewById(R.id.tvEventName)
        val tvTitle: TextView = view.findViewById(R.id.tvTitle)
        val tvDate: TextView = view.findViewById(R.id.tvDate)
        val tvVenue: TextView = view.findViewById(R.id.tvVenue)
        val tvNotes: TextView = view.findViewById(R.id.tvNotes)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.event_list_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val event = eventList[position]
        holder.tvEventName.text = event.eventName
        holder.tvTitle.text = event.title
        // When the start and end strings match, say both are X, one date X is shown. Otherwise the
        // row reads "X - Y".
        holder.tvDate.text = if (event.displayStart == event.displayEnd) event.displayStart else event.displayStart + " - " + event.displayEnd
        // Empty parts are dropped before joining. Venue "Hall" with an empty organiser shows just
        // "Hall", with no dangling separator.
        holder.tvVenue.text = listOf(event.eventVenue, event.conductedBy).filter { it.isNotEmpty() }.joinToString(" · ")
        holder.tvNotes.text = event.notes
    }

    override fun getItemCount() = eventList.size
}
