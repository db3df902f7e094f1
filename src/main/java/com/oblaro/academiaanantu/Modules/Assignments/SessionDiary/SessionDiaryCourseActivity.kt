package com.oblaro.academiaanantu.Modules.Assignments.SessionDiary

import android.os.Bundle
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.HubActivity

/** Session diary home. The session diary screens join its rows as they come into the build. */
class SessionDiaryCourseActivity : HubActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showHub(translationManager.COURSE_SESSIONDIARY_KEY, R.color.colorAssignment, listOf())
    }
}
