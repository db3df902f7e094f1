/*
 * Hosts the result report fragment under a coloured toolbar, with an up arrow that closes the
 * screen using a slide-back animation.
 */
package com.oblaro.academiaanantu.Modules.Exam

import android.os.Bundle
import android.view.MenuItem
import com.oblaro.academiaanantu.Modules.Exam.Fragments.ResultReportFragment
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.databinding.ResultReportActivityBinding
import java.util.Locale

/** Result report: the toolbar over the report (ResultReportFragment). */
class ResultReportActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ResultReportActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Locale.ROOT keeps the uppercasing independent of the device language's casing rules.
        binding.includeTB.groupToolbar.title = getString(R.string.result_report).uppercase(Locale.ROOT)
        setSupportActionBar(binding.includeTB.groupToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        if (Flags.COLOR_FLAG) setScreenThemeColor(R.color.colorResults, binding.includeTB.groupToolbar)
        // Adding only on a fresh start avoids stacking a second fragment after rotation, since the
        // fragment manager restores the existing one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.flResultReport, ResultReportFragment()).commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            // The transition override follows finish, so closing uses the slide animations instead
            // of the default.
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        }
        return super.onOptionsItemSelected(item)
    }
}
