/*
 * Fills each document row with the file's full name and an icon picked from that name.
 */
package com.oblaro.academiaanantu.Modules.AcademiaDrive.Adapters

import android.content.Context
import com.oblaro.academiaanantu.Modules.AcademiaDrive.Models.DriveFile_Dto
import com.oblaro.academiaanantu.Utils.ProjectUtils

/** The album's documents: the type's icon and the file name. */
class DriveDocumentAdapter(context: Context?, list: ArrayList<DriveFile_Dto>) : DriveFileAdapter(context, list, { file, icon, name ->
    name.text = file.imageName + "." + file.fileType
    /**
     * The icon comes from the composed text. For example, imageName "notes" with fileType "pdf"
     * passes "notes.pdf" to ProjectUtils.showDocIcon.
     */
    icon.setImageResource(ProjectUtils.showDocIcon(name.text.toString()))
})
