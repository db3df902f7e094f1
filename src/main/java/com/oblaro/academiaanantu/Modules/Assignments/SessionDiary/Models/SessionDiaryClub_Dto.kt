package com.oblaro.academiaanantu.Modules.Assignments.SessionDiary.Models

import java.io.Serializable

/** One course's session diary entries. */
class SessionDiaryClub_Dto(val courseName: String?, val sessions: ArrayList<SessionDiary_Dto>) : Serializable
