package com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.DisciplinaryAction.Models

import java.io.Serializable

/** A positive incident (an award or honour); incidentDate is epoch millis. */
class PositiveIncident_Dto(
    val categoryIncident: String,
    val incidentType: String,
    val incidentDate: Long,
    val incidentDetails: String,
    val honourName: String,
    val rating: String?,
    val studentInvolve: String,
    val reporterUserName: String,
    val reporterUserId: Int,
    val remarks: String,
    val incidentDocument_dtos: ArrayList<DisciplinaryDocument_Dto>?
) : Serializable
