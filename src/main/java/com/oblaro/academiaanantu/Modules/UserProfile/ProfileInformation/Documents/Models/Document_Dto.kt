package com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.Documents.Models

/** A document submitted by or for the student; dates are epoch millis, 0 when unset. */
class Document_Dto(
    val id: Int,
    val submissionDate: Long,
    val inspectionDate: Long,
    val isPredefined: Boolean,
    val documentId: String,
    val documentName: String,
    val path: String,
    val status: String,
    val remark: String,
    val programName: String,
    val seatType: String,
    val documentType: String?
)
