/*
 * Builds a two-entry hub in the assignment colour. The homework label opens
 * AssignmentCourseActivity and the session diary label opens SessionDiaryCourseActivity, in that
 * order. The pairs, the title and the colour go to HubActivity's showHub.
 */
package com.oblaro.academiaanantu.Modules.Assignments

import android.os.Bundle
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.HubActivity
import com.oblaro.academiaanantu.Modules.Assignments.Assignment.AssignmentCourseActivity
import com.oblaro.academiaanantu.Modules.Assignments.SessionDiary.SessionDiaryCourseActivity

/** Assignments home, opened when both homework and session diary are granted. */
class AssignmentMainActivity : HubActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showHub(translationManager.ASSIGNMENT_KEY, R.color.colorAssignment, listOf(
            translationManager.HOMEWORK_ASSIGNMENT_KEY to AssignmentCourseActivity::class.java,
            translationManager.COURSE_SESSIONDIARY_KEY to SessionDiaryCourseActivity::class.java))
    }
}
