/*
 * Fills one attachment row of an assignment. getView reuses or inflates the grid item and cleans
 * the document name with ProjectUtils.getCorrectedString. It then uses that same cleaned name both
 * as the label and to pick the icon through ProjectUtils.showDocIcon.
 */
package com.oblaro.academiaanantu.Modules.Assignments.Assignment.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.oblaro.academiaanantu.Modules.Assignments.Assignment.Models.AssignmentDocument_Dto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.ProjectUtils

/** The attachment rows of an assignment: the document's icon and name. */
class DocumentAdapter(context: Context?, private val documentList: ArrayList<AssignmentDocument_Dto>?) :
    ArrayAdapter<AssignmentDocument_Dto>(context!!, 0, documentList!!) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // convertView is reused when given, so both fields below are always rewritten, which drops
        // the previous row's values.
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.circular_doc_grid_item, parent, false)
        val name = ProjectUtils.getCorrectedString(documentList!![position].documentName)
        view.findViewById<TextView>(R.id.tvAttachment).text = name
        view.findViewById<AppCompatImageView>(R.id.ivAttachment).setImageResource(ProjectUtils.showDocIcon(name))
        return view
    }
}
