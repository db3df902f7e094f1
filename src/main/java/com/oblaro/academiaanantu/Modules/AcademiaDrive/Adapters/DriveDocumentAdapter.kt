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
import com.oblaro.academiaanantu.Utils.ProjectUtils

/** The album's documents: the type's icon and the file name. */
class DriveDocumentAdapter(private val context: Context?, private val list: ArrayList<DriveFile_Dto>) :
    RecyclerView.Adapter<DriveDocumentAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivFile: ImageView = view.findViewById(R.id.ivFile)
        val tvFileName: TextView = view.findViewById(R.id.tvFileName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.drive_file_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val name = list[position].imageName + "." + list[position].fileType
        holder.tvFileName.text = name
        holder.ivFile.setImageResource(ProjectUtils.showDocIcon(name))
    }

    override fun getItemCount() = list.size
}
