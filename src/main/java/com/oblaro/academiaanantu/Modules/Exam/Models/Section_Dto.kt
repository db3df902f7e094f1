/*
 * Pairs a section name with its id; toString returns the name, which spinners display.
 */
package com.oblaro.academiaanantu.Modules.Exam.Models

import java.io.Serializable

/** A section of a period; the spinners show its name. */
data class Section_Dto(val sectionName: String, val sectionId: Int) : Serializable {
    override fun toString() = sectionName
}
