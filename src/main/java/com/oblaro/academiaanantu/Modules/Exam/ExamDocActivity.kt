package com.oblaro.academiaanantu.Modules.Exam

import android.os.Bundle
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.HubActivity

/** Exam documents: the mark sheets (grade books and hall tickets join as they come into the build). */
class ExamDocActivity : HubActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showHub(getString(R.string.exam_documents), R.color.colorResults, listOf(translationManager.MARKSHEET_KEY to MarksheetActivity::class.java))
    }
}
