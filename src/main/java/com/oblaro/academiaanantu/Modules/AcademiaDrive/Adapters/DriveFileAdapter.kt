/*
 * Shared RecyclerView adapter for the three drive tabs. It inflates the same row layout for every
 * item and hands the row's item, icon view and name view to a fill function. Each subclass only
 * supplies that function.
 */
package com.oblaro.academiaanantu.Modules.AcademiaDrive.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.oblaro.academiaanantu.Modules.AcademiaDrive.Models.DriveFile_Dto
import com.oblaro.academiaanantu.R

/** A drive tab's rows (drive_file_item): an icon and a name, filled by [show]. */
open class DriveFileAdapter(
    protected val context: Context?,
    private val list: ArrayList<DriveFile_Dto>,
    private val show: (DriveFile_Dto, ImageView, TextView) -> Unit
) : RecyclerView.Adapter<DriveFileAdapter.ViewHolder>() {

    /**
     * Looks up the two views once per row, so binding does not repeat findViewById.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivFile: ImageView = view.findViewById(R.id.ivFile)
        val tvFileName: TextView = view.findViewById(R.id.tvFileName)
    }

    /**
     * Inflated against parent for layout params but not attached, since RecyclerView attaches the
     * row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.drive_file_item, parent, false))

    /**
     * Every bind passes the current item, so recycled rows are fully overwritten by show.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) = show(list[position], holder.ivFile, holder.tvFileName)

    override fun getItemCount() = list.size
}
