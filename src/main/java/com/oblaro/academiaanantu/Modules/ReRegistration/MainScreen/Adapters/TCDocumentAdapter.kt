/*
 * Lists TCDocument_Dto entries as rows, each showing the document name and, when the path yields a
 * non-empty corrected name, an icon picked from that name by ProjectUtils.showDocIcon. A row is
 * inflated from tcdocument_list_item only when no reused view is supplied, then filled for the
 * position. The row count comes from the list passed in.
 */
package com.oblaro.academiaanantu.Modules.ReRegistration.MainScreen.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.oblaro.academiaanantu.Modules.ReRegistration.MainScreen.Models.TCDocument_Dto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.ProjectUtils

class TCDocumentAdapter(
    private val context: Context,
    private val tcDocumentDtoList: ArrayList<TCDocument_Dto>
) : ArrayAdapter<TCDocument_Dto>(context, 0, tcDocumentDtoList) {
    /**
     * Returns the context given to the constructor.
     */
    fun getContext_(): Context {
        return context
    }

    override fun getCount(): Int {
        return tcDocumentDtoList.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView
        if (view == null) {
            val inflater = LayoutInflater.from(context);
            // attachToRoot is false because the list view adds the returned row to the parent
            // itself.
            view = inflater.inflate(R.layout.tcdocument_list_item, parent, false)
        }
        val tcDocumentDto: TCDocument_Dto = tcDocumentDtoList[position]
        val tvAttachment: TextView = view!!.findViewById(R.id.tvAttachment)
        val ivAttachment: AppCompatImageView = view.findViewById(R.id.ivAttachment)
        tvAttachment.text = tcDocumentDto.documentName
        val file_name = tcDocumentDto.documentPath
        val img_name = ProjectUtils.getCorrectedString(file_name)
        // The image view is left as it was unless the corrected name is non-empty.
        if (!img_name.equals("", ignoreCase = true)) {
            ivAttachment.setImageResource(ProjectUtils.showDocIcon(img_name))
        }
        return view
    }
}
