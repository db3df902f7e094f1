/*
 * Flattens one serialized course result into an indented two-line list. A depth-first walk adds a
 * row for each node at its level, and a SimpleAdapter maps each row's title and info entries onto
 * the platform's two-text layout. An empty label shows when the course has no types.
 */
package com.oblaro.academiaanantu.Modules.Exam

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.SimpleAdapter
import com.oblaro.academiaanantu.Modules.Exam.Models.ResultReport_Dto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.databinding.HubActivityBinding

/**
 * One course's result ("result_report_list", a ResultReport_Dto) broken down: each exam type,
 * under it its sub-types, their methods and the methods' events, each with its marks and weightage.
 */
class ResultReportDetailActivity : BaseActivity() {
    /**
     * Rows accumulate in visit order, so a parent always comes before its children.
     */
    private val rows = ArrayList<Map<String, String>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = HubActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The extra is required: without it, the non-null cast throws and the screen can't open.
        val report = intent.getSerializableExtra("result_report_list") as ResultReport_Dto
        binding.includeTB.groupToolbar.title = report.name
        setSupportActionBar(binding.includeTB.groupToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        if (Flags.COLOR_FLAG) setScreenThemeColor(R.color.colorResults, binding.includeTB.groupToolbar)
        // Levels 0 to 3 run type, sub-type, method, event. A null list at any level just skips
        // that branch.
        report.types?.forEach { t ->
            add(0, t.name, t.obtainedMarks, t.maxMarks, t.effectiveMarks, t.moderatedMarks, t.weightage)
            t.subTypes?.forEach { st ->
                add(1, st.name, st.obtainedMarks, st.maxMarks, st.effectiveMarks, st.moderatedMarks, st.weightage)
                st.methods?.forEach { m ->
                    add(2, m.name, m.obtainedMarks, m.maxMarks, m.effectiveMarks, m.moderatedMarks, m.weightage)
                    m.events?.forEach { e -> add(3, e.name, e.obtainedMarks, e.maxMarks, e.effectiveMarks, e.moderatedMarks, e.weightage) }
                }
            }
        }
        binding.lvHub.adapter = SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
            arrayOf("title", "info"), intArrayOf(android.R.id.text1, android.R.id.text2))
        binding.tvEmpty.visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
    }

    /** A row indented by its level in the tree. */
    private fun add(level: Int, name: String, obtained: String, max: String, effective: String, moderated: String, weightage: Double) {
        // The indent is four spaces per level: an event at level 3 gets 12 spaces on both lines, a
        // type gets none.
        rows.add(mapOf("title" to "    ".repeat(level) + name,
            "info" to "    ".repeat(level) + getString(R.string.result_marks, obtained, max, effective, moderated, weightage.toString())))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }
}
