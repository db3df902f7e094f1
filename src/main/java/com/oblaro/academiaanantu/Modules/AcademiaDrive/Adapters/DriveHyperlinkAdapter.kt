/*
 * Fills each hyperlink row with its label or address, always with the same icon.
 */
package com.oblaro.academiaanantu.Modules.AcademiaDrive.Adapters

import android.content.Context
import com.oblaro.academiaanantu.Modules.AcademiaDrive.Models.DriveFile_Dto
import com.oblaro.academiaanantu.R

/** The album's hyperlinks: the label (the address when there is none). */
class DriveHyperlinkAdapter(context: Context?, list: ArrayList<DriveFile_Dto>) : DriveFileAdapter(context, list, { link, icon, name ->
    name.text = link.labelOfHyperlink.ifEmpty { link.addHyperlink }
    /**
     * Every hyperlink gets this icon, whatever its address.
     */
    icon.setImageResource(R.drawable.ic_doc_other)
})
