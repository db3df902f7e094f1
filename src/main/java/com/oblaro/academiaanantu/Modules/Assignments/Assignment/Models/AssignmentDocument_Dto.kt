package com.oblaro.academiaanantu.Modules.Assignments.Assignment.Models

import java.io.Serializable

/** A document attached to a homework assignment. */
data class AssignmentDocument_Dto(val documentId: String, val documentName: String, val path: String) : Serializable
