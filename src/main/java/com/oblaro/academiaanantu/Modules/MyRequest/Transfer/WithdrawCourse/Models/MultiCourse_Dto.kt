/*
 * A mutable course entry; MultiCourseAdapter sets and reads isSelected, and toString supplies the
 * name for default adapter rows.
 */
package com.oblaro.academiaanantu.Modules.MyRequest.Transfer.WithdrawCourse.Models

/** A course the student may withdraw from, and whether it is picked; shown by its name. */
class MultiCourse_Dto {
    var id: Int = 0
    var value: String = ""
    var isSelected: Boolean = false

    override fun toString(): String = value
}
