package com.oblaro.academiaanantu.Modules.AcademiaDrive.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.oblaro.academiaanantu.Modules.AcademiaDrive.Models.DriveFile_Dto
import com.oblaro.academiaanantu.R

/** The album's images: the stored image and its name. */
class DriveMediaAdapter(private val context: Context?, private val list: ArrayList<DriveFile_Dto>) :
    RecyclerView.Adapter<DriveMediaAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivFile: ImageView = view.findViewById(R.id.ivFile)
        val tvFileName: TextView = view.findViewById(R.id.tvFileName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.drive_file_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvFileName.text = list[position].imageName
        Glide.with(context!!).load("https://academia.example/resources/images/uploads" + list[position].path)
            .placeholder(R.drawable.ic_doc_image).into(holder.ivFile)
    }

    override fun getItemCount() = list.size
}
