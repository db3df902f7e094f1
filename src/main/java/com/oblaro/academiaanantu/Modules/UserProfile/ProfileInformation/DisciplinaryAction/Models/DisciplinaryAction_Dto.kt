/*
 * Serializable holder of one disciplinary action, read through Java-style getters whose names
 * differ from the fields. For example, details, reportedByUserName and disciplinaryActionCount are
 * read through getIncidentDetails, getReporterName and getStudentInvolve.
 */
package com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.DisciplinaryAction.Models

import java.io.Serializable

/**
 * A disciplinary action against the student. Dates are epoch millis. The reporter is a user
 * (code and value) or, when the code is empty, someone named by reportedByUserName.
 * disciplinaryActionCount is the number of students the action covers.
 */
class DisciplinaryAction_Dto(
    private val incidentType: String,
    private val details: String,
    private val reportedByUserName: String,
    private val actionTaken: String,
    private val remarks: String,
    private val dateOfAction: Long,
    private val incidentDate: Long,
    private val code_reportedByUser: String,
    private val value_reportedByUser: String,
    private val disciplinaryActionCount: String,
    private val documentList: ArrayList<DisciplinaryDocument_Dto>?
) : Serializable {
    fun getIncidentType() = incidentType
    fun getIncidentDetails() = details
    fun getReporterName() = reportedByUserName
    fun getActionTaken() = actionTaken
    fun getRemarks() = remarks
    fun getDateOfAction() = dateOfAction
    fun getIncidentDate() = incidentDate
    fun getCode() = code_reportedByUser
    fun getValue() = value_reportedByUser
    fun getStudentInvolve() = disciplinaryActionCount
    /**
     * Returns a new ArrayList typed to allow nulls, so a caller that changes it leaves the stored
     * list untouched. A null list stays null.
     */
    fun getDisciplinaryDocument_dtos(): ArrayList<DisciplinaryDocument_Dto?>? = documentList?.let { ArrayList(it) }
}
