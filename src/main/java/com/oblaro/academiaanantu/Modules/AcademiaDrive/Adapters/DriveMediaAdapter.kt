/*
 * Fills each image row with its name and loads the picture from the server into the icon view.
 */
package com.oblaro.academiaanantu.Modules.AcademiaDrive.Adapters

import android.content.Context
import com.bumptech.glide.Glide
import com.oblaro.academiaanantu.Modules.AcademiaDrive.Models.DriveFile_Dto
import com.oblaro.academiaanantu.R

/** The album's images: the stored image and its name. */
class DriveMediaAdapter(context: Context?, list: ArrayList<DriveFile_Dto>) : DriveFileAdapter(context, list, { image, icon, name ->
    name.text = image.imageName
    /**
     * The request URL is a fixed base followed by path, so path must begin with the separator. The
     * placeholder shows until the image loads, and stays if loading fails.
     */
    Glide.with(icon).load("https://academia.example/resources/images/uploads" + image.path).placeholder(R.drawable.ic_doc_image).into(icon)
})
