/*
 * Turns each parent into the three row lines that ProfileRowAdapter displays.
 */
package com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.ParentDetails

import android.content.Context
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileRowAdapter
import com.oblaro.academiaanantu.Utils.ProjectUtils

/** Parents and guardians: name, relationship (and whether an emergency contact), email and phone. */
class ParentDetailsAdapter(context: Context?, list: ArrayList<ParentDetails_Dto>) :
    ProfileRowAdapter<ParentDetails_Dto>(context, list) {
    /**
     * A relationship such as STEP_FATHER is lower-cased to "step father" before capitalize; email
     * and phone join with two spaces, and when both are empty the line is empty and therefore
     * hidden.
     */
    override fun lines(item: ParentDetails_Dto) = listOf(
        item.name,
        ProjectUtils.capitalize(item.relationship.lowercase().replace('_', ' ')) + if (item.isEmergencyContact) " (emergency contact)" else "",
        listOf(item.email, item.phone).filter { it.isNotEmpty() }.joinToString("  ")
    )
}
