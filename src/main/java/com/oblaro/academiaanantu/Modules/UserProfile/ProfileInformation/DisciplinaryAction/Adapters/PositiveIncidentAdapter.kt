/*
 * Gives ProfileRowAdapter three lines per positive incident. The honour name comes first, and when
 * getCorrectedString returns it empty, the incident type shows instead. The category and the
 * formatted incident date follow.
 */
package com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.DisciplinaryAction.Adapters

import android.content.Context
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.DisciplinaryAction.Models.PositiveIncident_Dto
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileRowAdapter
import com.oblaro.academiaanantu.Utils.ProjectUtils

/** Positive incidents: award or type, category, date of incident. */
class PositiveIncidentAdapter(context: Context?, list: ArrayList<PositiveIncident_Dto>?) :
    ProfileRowAdapter<PositiveIncident_Dto>(context, list) {
    override fun lines(item: PositiveIncident_Dto) = listOf(
        ProjectUtils.getCorrectedString(item.honourName).ifEmpty { item.incidentType },
        item.categoryIncident,
        ProjectUtils.getAcademiaFormatLongDate(item.incidentDate, context)
    )
}
