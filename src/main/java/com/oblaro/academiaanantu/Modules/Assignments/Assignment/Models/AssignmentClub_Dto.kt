package com.oblaro.academiaanantu.Modules.Assignments.Assignment.Models

import java.io.Serializable

/** One course's homework assignments. */
class AssignmentClub_Dto(val courseName: String?, val assignments: ArrayList<Assignment_Dto>) : Serializable
