/*
 * Shows a message's documents as grid cells through an ArrayAdapter. Each cell gets a file name
 * taken from the last path segment and an icon chosen from that name by ProjectUtils.showDocIcon.
 * The context and list can be swapped through setters, and getCount and getView always read the
 * current list property.
 */
package com.oblaro.academiaanantu.Modules.Notification.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.oblaro.academiaanantu.Modules.Notification.Models.MessageContentDto1
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.ProjectUtils

import java.util.ArrayList

/**
 * Both arguments must be non-null at construction because they are forced into the superclass
 * constructor.
 */
class NotificationDocumentAdapter(
    private var context: Context?,
    private var documentList: ArrayList<MessageContentDto1>?
) : ArrayAdapter<MessageContentDto1>(context!!, 0, documentList!!) {


    fun getContext_(): Context? {
        return context
    }

    fun getDocumentList(): ArrayList<MessageContentDto1>? {
        return documentList
    }

    fun setContext(context: Context?) {
        this.context = context
    }

    fun setDocumentList(documentList: ArrayList<MessageContentDto1>?) {
        this.documentList = documentList
    }

    override fun getCount(): Int {
        // A null list is reported as zero cells instead of failing.
        return documentList?.size ?: 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        // A recycled cell is reused, and a new one is inflated only when none is offered.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.circular_doc_grid_item, parent, false)
        }
        val doc = documentList!![position]

        try {
            val imageView = convertView!!.findViewById<View>(R.id.ivAttachment) as AppCompatImageView
            val textView = convertView.findViewById<View>(R.id.tvAttachment) as TextView
            val fileUrl = ProjectUtils.getCorrectedString(doc.name)
            // With an empty name the cell is returned without new text or icon.
            if (!fileUrl.equals("", ignoreCase = true)) {
                // For "files/a/report.pdf" this gives "report.pdf"; without any slash lastIndexOf
                // returns -1, so the whole string is kept.
                val title = fileUrl.substring(fileUrl.lastIndexOf("/") + 1)
                textView.text = title
                imageView.setImageResource(ProjectUtils.showDocIcon(title))
            }
        } catch (ex: Exception) {
            // Failures are only printed, and the cell is still returned.
            ex.printStackTrace()
        }
        return convertView!!
    }
}
