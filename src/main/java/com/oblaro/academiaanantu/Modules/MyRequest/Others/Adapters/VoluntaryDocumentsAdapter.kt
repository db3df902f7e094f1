/*
 * Shows every VoluntaryDocument_Dto row with its attachment always visible. Tapping the remove
 * icon deletes that entry from the list the adapter was built with, refreshes the adapter, then
 * hands that same list to updateIcon. Because ArrayAdapter reads the list it was given, the
 * owner's list shrinks too. A null context or list throws at construction.
 */
package com.oblaro.academiaanantu.Modules.MyRequest.Others.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.oblaro.academiaanantu.Modules.MyRequest.Others.Models.VoluntaryDocument_Dto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.ProjectUtils

/**
 * The voluntary documents of an add screen: each name and file, with a remove icon; after a
 * removal the screen's updateIcon gets the shortened list. The per-screen adapters are this one.
 */
open class VoluntaryDocumentsAdapter(
    private val mContext: Context?,
    private val documentsList: ArrayList<VoluntaryDocument_Dto>?,
    private val updateIcon: (ArrayList<VoluntaryDocument_Dto>) -> Unit
) : ArrayAdapter<VoluntaryDocument_Dto>(mContext!!, 0, documentsList!!) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(mContext).inflate(R.layout.voluntary_doc_items, parent, false)
        val dto = documentsList!![position]
        view.findViewById<TextView>(R.id.tvItem).text = ProjectUtils.getCorrectedString(dto.value)
        val path = ProjectUtils.getCorrectedString(dto.path)
        // The file name is the text after the last slash: "up/x/report.pdf" gives "report.pdf"; a
        // path with no slash is kept whole.
        val filename = path.substring(path.lastIndexOf("/") + 1)
        view.findViewById<View>(R.id.llAttachment).visibility = View.VISIBLE
        view.findViewById<TextView>(R.id.tvAttachment).text = filename
        view.findViewById<AppCompatImageView>(R.id.ivAttachment).setImageResource(ProjectUtils.showDocIcon(filename))
        view.findViewById<AppCompatImageView>(R.id.ivCancel).setOnClickListener {
            // The position was captured at bind time; removing an entry shifts later rows down,
            // and notifyDataSetChanged rebinds them so their listeners get fresh positions.
            documentsList.removeAt(position)
            notifyDataSetChanged()
            // Runs after the refresh with the same list object, now one entry shorter, even when
            // it has become empty.
            updateIcon(documentsList)
        }
        return view
    }
}
