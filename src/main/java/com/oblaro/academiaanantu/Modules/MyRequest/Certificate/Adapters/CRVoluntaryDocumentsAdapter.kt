/*
 * Shows each voluntary document as a list row with its name, file name and type icon, and lets the
 * user remove it. getView reuses or inflates a row, fills it from the entry at that position, and
 * connects the cancel icon. Pressing cancel deletes that entry from documentsList, redraws the
 * list and passes the shortened list to the activity's updateIcon, so the adapter and the activity
 * work from the same list.
 */
package com.oblaro.academiaanantu.Modules.MyRequest.Certificate.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.oblaro.academiaanantu.Modules.MyRequest.Certificate.AddCertificateRequestActivity
import com.oblaro.academiaanantu.Modules.MyRequest.Others.Models.VoluntaryDocument_Dto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.ProjectUtils

class CRVoluntaryDocumentsAdapter(
    private val mContext: Context?,
    private val documentsList: ArrayList<VoluntaryDocument_Dto>?,
    var addCertificateRequestActivity: AddCertificateRequestActivity
) : ArrayAdapter<VoluntaryDocument_Dto>(mContext!!, 0, documentsList!!) {

    /**
     * The count comes from documentsList, so an entry removed by the cancel handler drops out of
     * the row count when notifyDataSetChanged runs.
     */
    override fun getCount(): Int {
        return documentsList?.size ?: 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView=convertView
        // A recycled row is reused as it is; a new one is inflated only when none is given, with
        // attachToRoot false because the list view adds the row itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.voluntary_doc_items, parent, false)
        }

        val dto = documentsList!![position]

        val textViewName = convertView!!.findViewById<TextView>(R.id.tvItem)
        val documentName: String = ProjectUtils.getCorrectedString(dto.value)
        // The name view is filled only when the corrected value is not empty.
        if (!documentName.equals("", ignoreCase = true)) {
            textViewName.setText(documentName)
        }

        val llAttachment = convertView.findViewById<LinearLayout>(R.id.llAttachment)
        val ivAttachment = convertView.findViewById<AppCompatImageView>(R.id.ivAttachment)
        val ivCancel = convertView.findViewById<AppCompatImageView>(R.id.ivCancel)
        val tvAttachment = convertView.findViewById<TextView>(R.id.tvAttachment)


        llAttachment.visibility = View.VISIBLE

            // File name is the part of the path after the last slash
            val document: String = ProjectUtils.getCorrectedString(dto.path)
            // For example, "/docs/cert.pdf" gives "cert.pdf"; a path with no slash gives
            // lastIndexOf -1, so the whole string is kept.
            val filename: String = document.substring(document.lastIndexOf("/") + 1)

            tvAttachment.setText(filename)
            // The icon is chosen by ProjectUtils.showDocIcon from the file name alone.
            ivAttachment.setImageResource(ProjectUtils.showDocIcon(filename))



        // Removes the entry at the position this row was bound with, redraws the list, then
        // reports the remaining documents to the activity.
        ivCancel.setOnClickListener(View.OnClickListener {
            documentsList!!.removeAt(position)
            notifyDataSetChanged()
            addCertificateRequestActivity.updateIcon(documentsList)
        })

        return convertView
    }


}
