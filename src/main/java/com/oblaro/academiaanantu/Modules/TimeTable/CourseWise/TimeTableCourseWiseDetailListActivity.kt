/*
 * Shows the timetable sessions of one course, whose name and id arrive as intent extras. onCreate
 * sets up the toolbar, list and pull-to-refresh in Initialize, then fetches the sessions with
 * populateCourseDetailsContents, which the refresh gesture calls again. Each successful response
 * is turned into a new list of TimeTableCourseWiseDetails_Dto, sorted with the DTO's sortByDate
 * comparator and handed to a new adapter, while checkEmpty switches between the list and the
 * empty-state view. The menu offers a jump to the dashboard and back navigation with a slide
 * animation.
 */
package com.oblaro.academiaanantu.Modules.TimeTable.CourseWise

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.oblaro.academiaanantu.FastNetworking.NetworkCalls
import com.oblaro.academiaanantu.Modules.Dashboard.DashboardActivity
import com.oblaro.academiaanantu.Modules.TimeTable.CourseWise.Adapters.TimeTableCourseWiseDetailListAdapter
import com.oblaro.academiaanantu.Modules.TimeTable.CourseWise.Models.TimeTableCourseWiseDetails_Dto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.TimeTableCourseWiseDetailsListActivityBinding

import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.Locale

import org.json.JSONObject

class TimeTableCourseWiseDetailListActivity : BaseActivity() {
    private lateinit var mContext: Context

    /**
     * Replaced by a new instance on every successful non-empty load rather than updated in place.
     */
    var timeTableCourseWiseDetailListAdapter: TimeTableCourseWiseDetailListAdapter? = null
    private val TAG = TimeTableCourseWiseDetailListActivity::class.java.simpleName
    private lateinit var binding: TimeTableCourseWiseDetailsListActivityBinding

    var linearLayoutManager: LinearLayoutManager? = null
    private var courseName: String? = null
    private var courseId: String? = null

    /**
     * Rebuilt from scratch for each response, so repeated refreshes do not pile up duplicate
     * entries.
     */
    var showList: ArrayList<TimeTableCourseWiseDetails_Dto>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = TimeTableCourseWiseDetailsListActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        ProjectUtils.showLog(TAG, "onCreate")
        mContext = this

        // Both extras are read before Initialize, which puts courseName in the toolbar title, and
        // before the first fetch, which sends courseId.
        courseName = intent.getStringExtra("courseName")
        courseId = intent.getStringExtra("courseId")
        Initialize()
        // true lets the first load show the network helper's loading indicator; the refresh
        // listener passes false because the swipe spinner already shows progress.
        populateCourseDetailsContents(true)
    }

    private fun Initialize() {
        binding.includeTB.groupToolbar.title = courseName!!.uppercase(Locale.ROOT)
        setSupportActionBar(binding.includeTB.groupToolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        if (Flags.COLOR_FLAG) {
            setScreenThemeColor(R.color.colorTimetable, binding.includeTB.groupToolbar)
        }


        linearLayoutManager = LinearLayoutManager(mContext)
        binding.includeRV.recyclerView.layoutManager = linearLayoutManager
        binding.includeRV.recyclerView.itemAnimator = DefaultItemAnimator()
        binding.includeRV.recyclerView.isNestedScrollingEnabled = false
        firebaseEventLog("TIMETABLE_COURSE_VIEW")

        val loaderColor = ContextCompat.getColor(mContext, R.color.colorPrimary)
        binding.includeRV.swipeContainer!!.setColorSchemeColors(loaderColor)
        // A swipe refreshes notifications as well as reloading this course's sessions.
        binding.includeRV.swipeContainer!!.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
            firebaseEventLog("REFRESH")
            getNotifications()
            populateCourseDetailsContents(false)
        })

    }

    private fun populateCourseDetailsContents(is_loading: Boolean) {
        val networkCalls = NetworkCalls(mContext)
        val params: MutableMap<String, String> = HashMap()
        // Both request parameters are built as strings by concatenating with an empty string, as
        // the map requires.
        params["studentId"] = "" + networkCalls.studentId
        params["courseId"] = "" + courseId

        val url = "https://portal.school.example/rest/courseCoveragePlan/getStudentCalendar"

        networkCalls.getResponseWithGetMethod(mContext, url, is_loading, params) { result, error, response ->
            binding.includeRV.swipeContainer!!.isRefreshing = false
            if (result) {
                try {
                    // Any parsing problem, such as a missing array key or a body that is not JSON,
                    // lands in the catch below and shows the empty state.
                    val ja_timetable = JSONObject(response.toString()).getJSONArray("whatever")
                    if (ja_timetable.length() > 0)
                     {
                        // The list is shown before the loop runs; if an entry later fails to
                        // parse, the catch calls checkEmpty(true) and hides it again.
                        checkEmpty(false)
                        showList = ArrayList()
                        for (i in 0 until ja_timetable.length()) {
                            val jo_classes = ja_timetable.optJSONObject(i)
                            var location = jo_classes.optString("classroom")
                            var conductedBy = jo_classes.optString("conductedBy")
                            var start = jo_classes.optString("start")
                            // optLong yields 0 when a key is missing or not numeric, so such an
                            // entry carries a zero timestamp into sorting and the adapter.
                            var startTime_long = jo_classes.optLong("startTime_long")
                            var endTime_long = jo_classes.optLong("endTime_long")
                            var orgDate_long = jo_classes.optLong("orgDate_long")


                            val timeTableCourseWiseDetails_Dto = TimeTableCourseWiseDetails_Dto(
                                start, conductedBy, location, startTime_long, endTime_long, orgDate_long
                            )
                            showList!!.add(timeTableCourseWiseDetails_Dto)
                        }
                        // Sorting happens once, before the adapter is built; three entries parsed
                        // in server order i = 0, 1, 2 are reordered by sortByDate before display.
                        Collections.sort(showList!!, TimeTableCourseWiseDetails_Dto.sortByDate)

                        timeTableCourseWiseDetailListAdapter = TimeTableCourseWiseDetailListAdapter(mContext, showList!!)
                        binding.includeRV.recyclerView.adapter = timeTableCourseWiseDetailListAdapter
                    } else checkEmpty(true)
                } catch (e: Exception) {
                    e.printStackTrace()
                    checkEmpty(true)
                    ProjectUtils.showLog(TAG, "" + e.message)
                }
            } else ProjectUtils.showLog(TAG, error)
        }
    }

    /**
     * true hides the list and shows the empty-state view with the translated timetable error
     * title; false does the reverse. INVISIBLE keeps the hidden view's layout space.
     */
    private fun checkEmpty(is_empty: Boolean) {
        if (is_empty) {
            binding.includeRV.recyclerView.visibility = View.INVISIBLE
            binding.includeRV.superStateView.visibility = View.VISIBLE
            binding.includeRV.superStateView.setTitleText(translationManager.TIMETABLE_INFO_ERROR_KEY)
        } else {
            binding.includeRV.recyclerView.visibility = View.VISIBLE
            binding.includeRV.superStateView.visibility = View.INVISIBLE
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // The refresh menu entry is hidden because this screen reloads through the swipe gesture.
        menu.findItem(R.id.refresh).isVisible = false
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.dashboardMenu -> {
                val i = Intent(this, DashboardActivity::class.java)
                // These flags clear the whole task, so the dashboard becomes the only activity and
                // back does not return here.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(i)
                finish()
                return true
            }
            android.R.id.home -> {
                // The toolbar's up arrow acts as back, so it gets the same slide animation.
                onBackPressed()
                return true
            }
            else -> {
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The exit animation is set after the default back handling, and finish is then called
        // explicitly.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        finish()
    }
}
