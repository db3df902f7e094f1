/*
 * Binds each voluntary document to a row of voluntary_doc_items, showing its corrected label, the
 * file name cut from its path and an icon chosen from that name. The adapter reads and edits the
 * same list object it was given. A cancel tap removes the entry in place, redraws the rows and
 * hands the shortened list to AddStudentTransferActivity.updateIcon.
 */
package com.oblaro.academiaanantu.Modules.MyRequest.Transfer.StudentTransfer.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.oblaro.academiaanantu.Modules.MyRequest.Others.Models.VoluntaryDocument_Dto
import com.oblaro.academiaanantu.Modules.MyRequest.Transfer.StudentTransfer.AddStudentTransferActivity
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.ProjectUtils

class STTVoluntaryDocumentsAdapter(private val mContext: Context?, private val documentsList: ArrayList<VoluntaryDocument_Dto>?, var addStudentTransferActivity: AddStudentTransferActivity) :
    ArrayAdapter<VoluntaryDocument_Dto?>(mContext!!, 0, documentsList!!) {
    override fun getCount(): Int {
        return documentsList?.size ?: 0
    }

    /**
     * A row is inflated only when convertView is null, so a recycled row keeps whatever it showed
     * before. Every field below is set again for the current position, except the label, which is
     * skipped when it is empty.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertViewL = convertView

        if (convertViewL == null)
            convertViewL = LayoutInflater.from(mContext).inflate(R.layout.voluntary_doc_items, parent, false)

        val model: VoluntaryDocument_Dto = documentsList!![position]

        val textView = convertViewL!!.findViewById<TextView>(R.id.tvItem)
        val label = ProjectUtils.getCorrectedString(model.value)
        if (!label.equals("", ignoreCase = true)) {
            textView.text = label
        }

        val llAttachment = convertViewL.findViewById<LinearLayout>(R.id.llAttachment)
        val imageView: AppCompatImageView = convertViewL.findViewById(R.id.ivAttachment)
        val imageView2: AppCompatImageView = convertViewL.findViewById(R.id.ivCancel)
        val textView2 = convertViewL.findViewById<TextView>(R.id.tvAttachment)

        llAttachment.visibility = View.VISIBLE
        // With no slash, lastIndexOf gives -1, so the whole path becomes the name. For "a/b.pdf"
        // it gives 1, and the name is "b.pdf".
        val url = ProjectUtils.getCorrectedString(model.path)
        // file name is the part after the last slash
        val attachment = url.substring(url.lastIndexOf("/") + 1)
        textView2.text = attachment
        imageView.setImageResource(ProjectUtils.showDocIcon(attachment))
        // The position is captured when the row is bound. Removing it and then notifying makes
        // getView run again, so later rows pick up their new positions before the activity gets
        // the list.
        imageView2.setOnClickListener {
            documentsList.removeAt(position)
            notifyDataSetChanged()
            addStudentTransferActivity.updateIcon(documentsList)
        }
        return convertViewL
    }
}
