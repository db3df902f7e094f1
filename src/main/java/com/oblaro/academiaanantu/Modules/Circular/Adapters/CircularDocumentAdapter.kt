/*
 * Supplies grid cells for a circular's attachments from documentList. getView reuses a recycled
 * cell or inflates circular_doc_grid_item. It then shows the last path segment of the attachment
 * name and an icon that ProjectUtils.showDocIcon chooses from that file name.
 */
package com.oblaro.academiaanantu.Modules.Circular.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.oblaro.academiaanantu.Modules.Circular.Models.MessageContentDto1
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.ProjectUtils

import java.util.ArrayList

class CircularDocumentAdapter(
    // Getter renamed so it does not clash with ArrayAdapter.getContext()
    @get:JvmName("getContext_") var context: Context?,
    var documentList: ArrayList<MessageContentDto1>?
) : ArrayAdapter<MessageContentDto1>(context!!, 0, documentList!!) {

    override fun getCount(): Int {
        // The null branch cannot be reached from the constructor, because documentList!! there
        // throws on null first.
        return if (documentList != null) documentList!!.size else 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        // Inflates only when there is no recycled view to reuse.
        if (convertView == null) {

            convertView=LayoutInflater.from(context).inflate(R.layout.circular_doc_grid_item,parent,false)
        }
        var model = documentList!![position]
        try {
            var ivAttachment=convertView!!.findViewById<View>(R.id.ivAttachment) as AppCompatImageView
            var tvAttachdoc=convertView.findViewById<View>(R.id.tvAttachment) as TextView
            val attachmentText=ProjectUtils.getCorrectedString(model.name)

            // For an empty name, text and icon are left as they were, so a reused cell keeps its
            // earlier values.
            if (!attachmentText.equals("", ignoreCase = true)) {
                // For example, "a/b.pdf" has its slash at index 1, giving "b.pdf". With no slash,
                // -1 + 1 = 0 keeps the whole name.
                val fileName=attachmentText.substring(attachmentText.lastIndexOf("/")+1)

                tvAttachdoc.text = fileName
                ivAttachment.setImageResource(ProjectUtils.showDocIcon(fileName))
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return convertView!!
    }


}
