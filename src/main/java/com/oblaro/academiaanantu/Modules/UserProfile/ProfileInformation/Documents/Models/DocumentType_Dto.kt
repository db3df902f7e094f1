/*
 * Spinner entry for one document type, whose toString returns its value alone.
 */
package com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.Documents.Models

/** A predefined document type; its toString is the name the spinner shows ("Select" for none). */
class DocumentType_Dto(val id: Int, val value: String) {
    override fun toString(): String = value
}
