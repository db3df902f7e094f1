/*
 * Shows a hub of three entries, each pairing a translated label with the activity it opens, tinted
 * with the results colour.
 */
package com.oblaro.academiaanantu.Modules.Exam

import android.os.Bundle
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.HubActivity

/** Exam documents: the grade books, mark sheets and hall tickets. */
class ExamDocActivity : HubActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The title comes from a string resource, while the entry labels come from translation
        // keys.
        showHub(getString(R.string.exam_documents), R.color.colorResults, listOf(
            translationManager.GRADE_BOOK_KEY to GradebookActivity::class.java,
            translationManager.MARKSHEET_KEY to MarksheetActivity::class.java,
            translationManager.HALLTICKET_KEY to HallTicketActivity::class.java))
    }
}
