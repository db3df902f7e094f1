/*
 * Shows a two-entry hub under the translated examination title. One entry opens the result report,
 * the other the exam documents hub.
 */
package com.oblaro.academiaanantu.Modules.Exam

import android.os.Bundle
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.HubActivity

/** Examination home, opened when both the result report and exam documents are granted. */
class ExamMainActivity : HubActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Here the labels come from string resources, while the title uses a translation key.
        showHub(translationManager.EXAMRESULT_KEY, R.color.colorResults, listOf(
            getString(R.string.result_report) to ResultReportActivity::class.java,
            getString(R.string.exam_documents) to ExamDocActivity::class.java))
    }
}
