/*
 * Lists the attached voluntary documents, showing each document's name, the file name taken from
 * its path, and an icon chosen by ProjectUtils.showDocIcon from that file name. Tapping a row's
 * cancel icon removes that entry from the list the adapter was built with. The adapter then
 * refreshes, and the activity receives the shortened list through updateIcon.
 */
package com.oblaro.academiaanantu.Modules.MyRequest.Transfer.SectionTransfer.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.oblaro.academiaanantu.Modules.MyRequest.Others.Models.VoluntaryDocument_Dto
import com.oblaro.academiaanantu.Modules.MyRequest.Transfer.SectionTransfer.AddSectionTransferActivity
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.ProjectUtils

class STVoluntaryDocumentsAdapter(
    private val mContext: Context?,
    private val documentsList: ArrayList<VoluntaryDocument_Dto>?,
    var addSectionTransferActivity: AddSectionTransferActivity
) :
    ArrayAdapter<VoluntaryDocument_Dto>(mContext!!, 0, documentsList!!) {

    override fun getCount(): Int {
        return documentsList?.size ?: 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Reuses a recycled row when one is given and inflates voluntary_doc_items only when none
        // is.
        var listItem = convertView
        if (listItem == null)
            listItem =
                LayoutInflater.from(mContext).inflate(R.layout.voluntary_doc_items, parent, false)

        val currentItem: VoluntaryDocument_Dto = documentsList!![position]

        val tvItem = listItem!!.findViewById<TextView>(R.id.tvItem)
        val docName = ProjectUtils.getCorrectedString(currentItem.value)

        // When the corrected name is empty, the text view is left unchanged.
        if (!docName.equals("", true)) {
            tvItem.text = docName
        }

        val llAttachment = listItem.findViewById<LinearLayout>(R.id.llAttachment)
        val ivAttachment = listItem.findViewById<AppCompatImageView>(R.id.ivAttachment)
        val ivCancel = listItem.findViewById<AppCompatImageView>(R.id.ivCancel)
        val tvAttachment = listItem.findViewById<TextView>(R.id.tvAttachment)

        // Forces the attachment block visible on every bind, so a recycled row never keeps it
        // hidden.
        llAttachment.visibility = View.VISIBLE

        // Attachment
        var attachPath = ProjectUtils.getCorrectedString(currentItem.path)
        // Keeps only the part after the last slash. For example "docs/a/report.pdf" becomes
        // "report.pdf". With no slash, lastIndexOf gives -1, the start index is 0, and the whole
        // string is kept.
        attachPath = attachPath.substring(attachPath.lastIndexOf("/") + 1)
        tvAttachment.text = attachPath
        val drawableID = ProjectUtils.showDocIcon(attachPath)
        ivAttachment.setImageResource(drawableID)

        // The position is captured when the row is bound. After removeAt, notifyDataSetChanged
        // rebinds the remaining rows, so each listener is set again with its new index before the
        // next tap.
        ivCancel.setOnClickListener {
            documentsList.removeAt(position)
            this.notifyDataSetChanged()
            addSectionTransferActivity.updateIcon(documentsList)
        }

        return listItem
    }
}
