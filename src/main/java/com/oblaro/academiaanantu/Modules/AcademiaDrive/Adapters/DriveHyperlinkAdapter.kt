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

/** The album's hyperlinks: the label (the address when there is none). */
class DriveHyperlinkAdapter(private val context: Context?, private val list: ArrayList<DriveFile_Dto>) :
    RecyclerView.Adapter<DriveHyperlinkAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivFile: ImageView = view.findViewById(R.id.ivFile)
        val tvFileName: TextView = view.findViewById(R.id.tvFileName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.drive_file_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvFileName.text = list[position].labelOfHyperlink.ifEmpty { list[position].addHyperlink }
        holder.ivFile.setImageResource(R.drawable.ic_doc_other)
    }

    override fun getItemCount() = list.size
}
