package com.oblaro.academiaanantu.Modules.TimeTable.DayWise

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.SimpleAdapter
import com.oblaro.academiaanantu.FastNetworking.NetworkCalls
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.HubActivityBinding
import org.json.JSONObject

/**
 * The student's class schedule day by day: every class of the student's calendar in time order,
 * with its date and times, then its classroom and teacher.
 */
class TimeTableDayWiseListActivity : BaseActivity() {
    private lateinit var binding: HubActivityBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = HubActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.includeTB.groupToolbar.title = translationManager.TIMETABLE_KEY.uppercase()
        setSupportActionBar(binding.includeTB.groupToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        if (Flags.COLOR_FLAG) setScreenThemeColor(R.color.colorTimetable, binding.includeTB.groupToolbar)
        binding.tvEmpty.text = translationManager.TIMETABLE_INFO_ERROR_KEY
        val networkCalls = NetworkCalls(this)
        val params = hashMapOf("studentId" to networkCalls.studentId.toString())
        networkCalls.getResponseWithGetMethod(this, "https://portal.school.example/rest/courseCoveragePlan/getStudentCalendar",
            true, params) { status, message, response ->
            val rows = ArrayList<JSONObject>()
            if (status) {
                val classes = JSONObject(response.toString()).optJSONArray("whatever")
                for (i in 0 until (classes?.length() ?: 0)) rows.add(classes!!.getJSONObject(i))
            } else {
                ProjectUtils.showLog("TimeTableDayWiseList", message)
            }
            val items = rows.sortedBy { it.optLong("startTime_long") }.map {
                mapOf("title" to ProjectUtils.getAcademiaFormatLongDate(it.optLong("orgDate_long"), this) + "  " +
                    ProjectUtils.getAcademiaFormatLongTime(it.optLong("startTime_long"), this) + " - " +
                    ProjectUtils.getAcademiaFormatLongTime(it.optLong("endTime_long"), this) + "  " + it.optString("start"),
                    "info" to it.optString("classroom") + "  " + it.optString("conductedBy"))
            }
            binding.lvHub.adapter = SimpleAdapter(this, items, android.R.layout.simple_list_item_2,
                arrayOf("title", "info"), intArrayOf(android.R.id.text1, android.R.id.text2))
            binding.tvEmpty.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }
}
