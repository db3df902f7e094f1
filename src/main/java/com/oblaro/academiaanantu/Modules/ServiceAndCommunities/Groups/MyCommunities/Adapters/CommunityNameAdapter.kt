/*
 * Spinner adapter built on BaseAdapter for CommunityName_Dto items, with joinedIds holding the ids
 * of communities already joined. The closed view and the drop-down both go through row(), which
 * sets the text to value and picks the colour from membership.
 */
package com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Groups.MyCommunities.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Groups.MyCommunities.Models.CommunityName_Dto
import com.oblaro.academiaanantu.R

/** The community pick-list; communities already joined (joinedIds) show greyed. */
class CommunityNameAdapter(
    val context: Context?,
    val list: ArrayList<CommunityName_Dto>?,
    val joinedIds: ArrayList<Int>?
) : BaseAdapter() {

    override fun getCount() = list?.size ?: 0

    override fun getItem(position: Int) = list!![position]

    /**
     * The row id is the community's own id rather than its position.
     */
    override fun getItemId(position: Int) = list!![position].id.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup) =
        row(android.R.layout.simple_spinner_item, position, convertView, parent)

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup) =
        row(android.R.layout.simple_spinner_dropdown_item, position, convertView, parent)

    private fun row(layout: Int, position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled view is reused when one is given; otherwise the platform layout, a single
        // TextView, is inflated.
        val view = (convertView ?: LayoutInflater.from(parent.context).inflate(layout, parent, false)) as TextView
        val item = list!![position]
        view.text = item.value
        // A null joinedIds counts as not joined, because == true turns null into false. For
        // example, with joinedIds [3, 7], the item with id 7 is greyed.
        val joined = joinedIds?.contains(item.id) == true
        // The colour is set on every call because a recycled view keeps the last colour it was
        // given.
        view.setTextColor(ContextCompat.getColor(parent.context, if (joined) android.R.color.darker_gray else R.color.colorBlack))
        return view
    }
}
