package com.oblaro.academiaanantu.Modules.Assignments.SessionDiary.Models

import java.io.Serializable

/** A document attached to a session diary entry. */
data class SessionDocument_Dto(val code: String, val value: String, val secondValue: String) : Serializable
