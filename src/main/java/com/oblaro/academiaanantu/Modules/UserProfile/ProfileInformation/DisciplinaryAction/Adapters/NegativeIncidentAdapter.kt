/*
 * Gives ProfileRowAdapter three lines per negative incident: the type, the formatted incident
 * date, and the details after getCorrectedString. Fields such as dateOfAction and the reporter are
 * not shown.
 */
package com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.DisciplinaryAction.Adapters

import android.content.Context
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.DisciplinaryAction.Models.NegativeIncident_Dto
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileRowAdapter
import com.oblaro.academiaanantu.Utils.ProjectUtils

/** Negative incidents: type, date of incident, details. */
class NegativeIncidentAdapter(context: Context?, list: ArrayList<NegativeIncident_Dto>?) :
    ProfileRowAdapter<NegativeIncident_Dto>(context, list) {
    override fun lines(item: NegativeIncident_Dto) = listOf(
        item.incidentType,
        ProjectUtils.getAcademiaFormatLongDate(item.incidentDate, context),
        ProjectUtils.getCorrectedString(item.incidentDetails)
    )
}
