/*
 * ListView adapter that shows each attached document as one text line. An icon at the start of the
 * line is chosen by showDocIcon from the corrected file name. A null list counts as empty, and a
 * null entry shows whatever getCorrectedString returns for a null name.
 */
package com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.DisciplinaryAction.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.DisciplinaryAction.Models.DisciplinaryDocument_Dto
import com.oblaro.academiaanantu.Utils.ProjectUtils

/** The attached documents of an action or incident: each name with its file-type icon. */
class DisciplinaryDocumentAdapter(private val context: Context?, private val list: List<DisciplinaryDocument_Dto?>?) : BaseAdapter() {
    override fun getCount() = list?.size ?: 0
    override fun getItem(position: Int) = list!![position]
    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The cast works because every row is this same built-in single-TextView layout, so any
        // recycled view is already a TextView.
        val view = (convertView ?: LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false)) as TextView
        val name = ProjectUtils.getCorrectedString(list!![position]?.name)
        view.text = name
        // This padding value is in pixels, not dp.
        view.compoundDrawablePadding = 16
        view.setCompoundDrawablesWithIntrinsicBounds(ProjectUtils.showDocIcon(name), 0, 0, 0)
        return view
    }
}
