/*
 * Pairs a period name with its id; toString returns the name, which adapters display.
 */
package com.oblaro.academiaanantu.Modules.Exam.Models

import java.io.Serializable

/** A period (term) of a batch; the spinners show its name. */
data class Period_Dto(val periodName: String, val periodId: Int) : Serializable {
    override fun toString() = periodName
}
