/*
 * Binds each FollowUp_Dto to a FollowupItemBinding row by filling string-resource templates with
 * the formatted dates, user and location. The list is only read here, never changed.
 */
package com.oblaro.academiaanantu.Modules.MyRequest.Others.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.oblaro.academiaanantu.Modules.MyRequest.Others.Models.FollowUp_Dto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.FollowupItemBinding

/** The follow-ups of a request: dates (in the academia format, "-" when unset), user, campus and remarks. */
class FollowUpAdapter(private val context: Context, private val list: ArrayList<FollowUp_Dto>?) :
    RecyclerView.Adapter<FollowUpAdapter.Holder>() {

    class Holder(val binding: FollowupItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(FollowupItemBinding.inflate(LayoutInflater.from(context), parent, false))

    /**
     * A null list shows no rows, so the list!! in onBindViewHolder is only reached when the list
     * exists.
     */
    override fun getItemCount() = list?.size ?: 0

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val dto = list!![position]
        holder.binding.tvPlanned.text = context.getString(R.string.followup_planned, date(dto.planned))
        holder.binding.tvActual.text = context.getString(R.string.followup_actual, date(dto.actual))
        holder.binding.tvNext.text = context.getString(R.string.followup_next, date(dto.next))
        holder.binding.tvUser.text = context.getString(R.string.followup_by, dto.user)
        holder.binding.tvLocation.text = context.getString(R.string.followup_location, dto.location)
        // ifEmpty only replaces an empty string, so remarks made of spaces still show as they are.
        holder.binding.tvRemarks.text = ProjectUtils.getCorrectedString(dto.remarks).ifEmpty { "-" }
    }

    /**
     * Any time of zero or below counts as unset and shows "-"; only a positive value is formatted
     * by getAcademiaFormatLongDate.
     */
    private fun date(time: Long) = if (time > 0) ProjectUtils.getAcademiaFormatLongDate(time, context) else "-"
}
