/*
 * Pairs a batch name with its id; toString returns the name, which adapters display.
 */
package com.oblaro.academiaanantu.Modules.Exam.Models

import java.io.Serializable

/** A batch of a program; the spinners show its name. */
data class Batch_Dto(val batchName: String, val batchId: Int) : Serializable {
    override fun toString() = batchName
}
