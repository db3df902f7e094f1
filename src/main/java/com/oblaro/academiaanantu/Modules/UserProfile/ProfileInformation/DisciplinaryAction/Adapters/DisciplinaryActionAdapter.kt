/*
 * Gives ProfileRowAdapter three lines per disciplinary action: the incident type as stored, the
 * incident date formatted from its long, and the action taken after getCorrectedString.
 */
package com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.DisciplinaryAction.Adapters

import android.content.Context
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.DisciplinaryAction.Models.DisciplinaryAction_Dto
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileRowAdapter
import com.oblaro.academiaanantu.Utils.ProjectUtils

/** Disciplinary actions: incident type, date of incident, action taken. */
class DisciplinaryActionAdapter(context: Context?, list: ArrayList<DisciplinaryAction_Dto>?) :
    ProfileRowAdapter<DisciplinaryAction_Dto>(context, list) {
    override fun lines(item: DisciplinaryAction_Dto) = listOf(
        item.getIncidentType(),
        ProjectUtils.getAcademiaFormatLongDate(item.getIncidentDate(), context),
        ProjectUtils.getCorrectedString(item.getActionTaken())
    )
}
