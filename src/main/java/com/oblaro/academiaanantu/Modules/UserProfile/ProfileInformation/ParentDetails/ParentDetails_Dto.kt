package com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.ParentDetails

/** A parent or guardian of the student, as the relationship list gives it. */
class ParentDetails_Dto(
    val name: String,
    val relationship: String,
    val parentUserCode: String,
    val email: String,
    val phone: String,
    val photoUrl: String,
    val hasAccess: Boolean,
    val isEmergencyContact: Boolean
)
