package com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.DisciplinaryAction.Models

import java.io.Serializable

/** A negative incident the student was involved in; dates are epoch millis. */
class NegativeIncident_Dto(
    val incidentType: String,
    val incidentDate: Long,
    val dateOfAction: Long,
    val reporterUserId: Int,
    val reporterUserName: String,
    val actionTaken: String,
    val remarks: String,
    val rating: String?,
    val incidentDetails: String,
    val studentInvolve: String,
    val incidentDocument_dtos: ArrayList<DisciplinaryDocument_Dto>?
) : Serializable
