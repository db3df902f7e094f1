/*
 * Spinner adapter whose rows show each type's toString. A null list gives an empty spinner, but a
 * null context throws at construction.
 */
package com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.Documents.Adapters

import android.content.Context
import android.widget.ArrayAdapter
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.Documents.Models.DocumentType_Dto

/** Spinner adapter of document type names. */
class DocumentTypeAdapter(context: Context?, list: ArrayList<DocumentType_Dto>?) :
    ArrayAdapter<DocumentType_Dto>(context!!, android.R.layout.simple_spinner_item, list ?: ArrayList()) {
    init {
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }
}
