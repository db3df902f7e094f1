/*
 * Ids are strings that start at "0" and names start empty; being Serializable, the object can
 * travel as an Intent extra.
 */
package com.oblaro.academiaanantu.Modules.MyCourses.Models

import java.io.Serializable

/** The program, batch and period My Courses shows, passed to and back from CourseFilterDialog. */
class ProgramBatchPeriod_Dto : Serializable {
    var programName = ""
    var programId = "0"
    var batchName = ""
    var batchId = "0"
    var periodName = ""
    var periodId = "0"
}
