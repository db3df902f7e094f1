/*
 * Runs as a plain Activity shown as a dialog, built around one mutable selection object that three
 * cascading spinner loads rewrite in place. populatePrograms starts the chain. Each load fetches
 * the options under its parent id, applies a default, writes it into the selection and so starts
 * the next level: a new program reloads batches, then periods. Apply returns the object as it
 * stands; Reset swaps in the stored copy and reruns the chain.
 */
package com.oblaro.academiaanantu.Modules.Exam.Fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import com.oblaro.academiaanantu.FastNetworking.NetworkCalls
import com.oblaro.academiaanantu.Manager.SharedPrefrenceManager
import com.oblaro.academiaanantu.Manager.TranslationManager
import com.oblaro.academiaanantu.Modules.Exam.Models.ExamResult_Dto
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.MycoursesFilterLayoutBinding
import org.json.JSONObject

/**
 * Filter of the result report, shown as a dialog: program, then batch, then period, each list
 * loaded for the choice above it. Receives the current selection as "exam_result"
 * (ExamResult_Dto) and returns the chosen one under the same key; Reset goes back to the stored
 * selection.
 */
class ExamFilterDialog : Activity() {
    private lateinit var binding: MycoursesFilterLayoutBinding
    private lateinit var examResult: ExamResult_Dto
    private val TAG = "ExamFilterDialog"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setFinishOnTouchOutside(false)
        binding = MycoursesFilterLayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val translationManager = TranslationManager(this)
        binding.tvTitle.text = translationManager.FILTER_BY_KEY
        binding.tvProgram1.text = translationManager.PROGRAM_KEY
        binding.tvBatch1.text = translationManager.BATCH_KEY
        binding.tvPeriod1.text = translationManager.PERIOD_KEY
        // The academy type is compared ignoring case. For a school the period row is hidden, yet
        // periods are still loaded and the chosen one is still written into the selection.
        val isSchool = SharedPrefrenceManager(this).academyTypeFromKey.equals("School", ignoreCase = true)
        binding.llPeriod.visibility = if (isSchool) View.GONE else View.VISIBLE
        binding.ivClose.setOnClickListener { finish() }
        binding.btnApply.setOnClickListener {
            setResult(RESULT_OK, Intent().putExtra("exam_result", examResult))
            finish()
        }
        binding.btnReset.setOnClickListener {
            examResult = SharedPrefrenceManager(this).getExamResult_Dto("exam_result")
            populatePrograms()
        }
        // The extra is required: without it, the non-null cast throws before anything loads.
        examResult = intent.getSerializableExtra("exam_result") as ExamResult_Dto
        populatePrograms()
    }

    private fun populatePrograms() {
        // Only the top level is started here; batches and periods load from inside the callbacks.
        // Each batch or period choice also empties that level's print name.
        load(binding.spnProgram, "academyLocationId", NetworkCalls(this).academyLocationId.toString(), examResult.programId) { id, name ->
            examResult.programId = id
            examResult.programName = name
            load(binding.spnBatch, "programId", id, examResult.batchId) { batchId, batch ->
                examResult.batchId = batchId
                examResult.batch = batch
                examResult.batchPrintName = ""
                load(binding.spnPeriod, "batchId", batchId, examResult.periodId) { periodId, period ->
                    examResult.periodId = periodId
                    examResult.period = period
                    examResult.periodPrintName = ""
                }
            }
        }
    }

    /**
     * Fills the spinner with the student's programs, batches or periods for key=value, selects
     * the one with id [selected] (else the last) and hands each selection (id, name) to [chosen].
     */
    private fun load(spinner: Spinner, key: String, value: String, selected: String?, chosen: (String, String) -> Unit) {
        // Apply stays disabled from here until a non-empty list arrives, so a level still loading
        // or left empty can't be returned.
        ProjectUtils.enableButton(binding.btnApply, false)
        val calls = NetworkCalls(this)
        val params = hashMapOf(key to value, "studentId" to calls.studentId.toString(), "onlyCurrentRecord" to "false",
            "page" to "1", "start" to "0", "limit" to "-1")
        calls.getResponseWithGetMethod(this, "https://portal.example/rest/programBatchStudent/getStudentProgramBatchPeriodSection",
            false, params) { status, message, response ->
            val rows = ArrayList<Pair<String, String>>()
            if (status) {
                // optJSONArray gives null for a missing key, which yields no rows rather than an
                // exception. Each row keeps the id and the display value.
                val list = JSONObject(response.toString()).optJSONArray("whatever")
                for (i in 0 until (list?.length() ?: 0)) rows.add(list!!.getJSONObject(i).let { it.optString("id") to it.optString("value") })
            } else {
                ProjectUtils.showLog(TAG, message)
            }
            // Detaching the listener first keeps the adapter swap from reaching the old listener,
            // whose rows belong to the previous list.
            spinner.onItemSelectedListener = null
            spinner.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, rows.map { it.second })
                .apply { setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item) }
            // A single option leaves the spinner disabled. No options also stops the chain, so
            // Apply stays off and the levels below keep their last lists.
            spinner.isEnabled = rows.size > 1
            if (rows.isEmpty()) return@getResponseWithGetMethod
            ProjectUtils.enableButton(binding.btnApply, true)
            // Matches the id to keep, else defaults to the last row. With ids 4, 7, 9 and selected
            // 7, the index is 1; with selected 5, the index is 2, giving id 9.
            var current = rows.indexOfFirst { it.first == selected }.takeIf { it >= 0 } ?: (rows.size - 1)
            spinner.setSelection(current)
            // No listener is attached yet, so the default is handed on directly; this call is what
            // starts the next level.
            chosen(rows[current].first, rows[current].second)
            spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // A report of the position already applied is ignored, so the level below
                    // isn't reloaded twice. Only a real change updates current and calls chosen.
                    if (position == current) return
                    current = position
                    chosen(rows[position].first, rows[position].second)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        }
    }
}
