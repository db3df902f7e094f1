package com.oblaro.academiaanantu.Modules.Assignments.Assignment

import android.os.Bundle
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.HubActivity

/** Homework home. The homework screens join its rows as they come into the build. */
class AssignmentCourseActivity : HubActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showHub(translationManager.HOMEWORK_ASSIGNMENT_KEY, R.color.colorAssignment, listOf())
    }
}
