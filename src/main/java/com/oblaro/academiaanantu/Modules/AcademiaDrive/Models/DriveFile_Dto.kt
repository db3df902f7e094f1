package com.oblaro.academiaanantu.Modules.AcademiaDrive.Models

import java.io.Serializable

/** A file of a shared album: a document or an image (by fileType), or a hyperlink (no fileType). */
data class DriveFile_Dto(
    val imageName: String,
    val path: String,
    val fileType: String,
    val id: Int,
    val galleryId: Int,
    val labelOfHyperlink: String = "",
    val addHyperlink: String = ""
) : Serializable
