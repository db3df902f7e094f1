package com.oblaro.academiaanantu.Modules.MyCourses.Models

import java.io.Serializable

/**
 * Course record that implements Serializable, so it can be placed in Bundle or Intent extras.
 */
data class MyCourse_Dto(
    val courseName: String,
    val courseCode: String,
    val faculty: String,
    val courseVarient: String,
    val courseId : Int,
    val credits : Int
): Serializable
