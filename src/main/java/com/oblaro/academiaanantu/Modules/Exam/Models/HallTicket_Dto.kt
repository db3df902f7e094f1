package com.oblaro.academiaanantu.Modules.Exam.Models

import java.io.Serializable

/** A published hall ticket, with the student's outstanding fees when the school shows them. */
data class HallTicket_Dto(val totalOutstanding: Double, val showAmount: Boolean, val programName: String?, val batchName: String?,
    val periodName: String?, val evaluationGroupCode: String?, val hallticket: String?, val hallTicketPath: String?,
    val currencyCode: String?) : Serializable
