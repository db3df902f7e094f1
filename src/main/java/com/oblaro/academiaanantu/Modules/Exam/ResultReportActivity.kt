package com.oblaro.academiaanantu.Modules.Exam

import android.os.Bundle
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.HubActivity

/** Result report. Its report (ResultReportFragment) joins when it comes into the build. */
class ResultReportActivity : HubActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showHub(getString(R.string.result_report), R.color.colorResults, listOf())
    }
}
