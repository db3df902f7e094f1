/*
 * Pairs a program's name and code with its id; toString returns just the name, which adapters
 * display.
 */
package com.oblaro.academiaanantu.Modules.Exam.Models

import java.io.Serializable

/** A program the student is enrolled in; the spinners show its name. */
data class Program_Dto(val programName: String, val programCode: String, val programId: Int) : Serializable {
    override fun toString() = programName
}
