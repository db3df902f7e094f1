/*
 * Shows the student's opted courses as a refreshable vertical list and opens a detail screen for
 * the tapped course. onCreate inflates the binding and calls Initialize to set up the toolbar,
 * list and swipe-to-refresh. It then calls populateCourseTimetableContents, which fetches courses
 * for the student id, rebuilds showList and a new adapter, and uses checkEmpty to switch between
 * the list and the empty-state view. Every later step dereferences the binding with !!, so the
 * binding must be inflated first.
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

import com.oblaro.academiaanantu.FastNetworking.NetworkCalls
import com.oblaro.academiaanantu.Modules.Dashboard.DashboardActivity
import com.oblaro.academiaanantu.Modules.TimeTable.CourseWise.Adapters.TimeTableCourseWiseListAdapter
import com.oblaro.academiaanantu.Modules.TimeTable.CourseWise.Models.TimeTableCourseWise_Dto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.TimetableCoursewiseListActivityBinding

import java.util.Locale

import org.json.JSONObject

class TimeTableCourseWiseListActivity : BaseActivity() {

    private val TAG: String = "TimeTableCourseWiseListActivity"

    /**
     * Set once in onCreate; every use below dereferences it with !!, so nothing may touch it
     * before inflate.
     */
    private var binding: TimetableCoursewiseListActivityBinding?=null

    var timeTableCourseWiseListAdapter: TimeTableCourseWiseListAdapter? = null
    var linearLayoutManager : LinearLayoutManager? = null
    var mContext: Context?=null
    /**
     * Replaced by a new list on each non-empty response; the click handler indexes it by adapter
     * position, so it must stay the same list the adapter was built from.
     */
    var showList: ArrayList<TimeTableCourseWise_Dto>?=null



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = TimetableCoursewiseListActivityBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        ProjectUtils.showLog(TAG, "onCreate")
        mContext = this

        // Runs before the fetch so the layout manager is in place before the callback attaches an
        // adapter.
        Initialize()
        //Get the student's opted courses
        populateCourseTimetableContents(true)
    }

    private fun Initialize() {

        // Locale.ROOT makes the uppercase result independent of the device locale.
        binding!!.includeTB.groupToolbar.setTitle(translationManager.COURSE_WISE_KEY1.uppercase(Locale.ROOT))
        setSupportActionBar(binding!!.includeTB.groupToolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        // The timetable colour is applied only when the global colour flag is on; otherwise the
        // toolbar keeps its default styling.
        if (Flags.COLOR_FLAG) {
            setScreenThemeColor(R.color.colorTimetable, binding!!.includeTB.groupToolbar)
        }

        linearLayoutManager =
            LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        binding!!.includeRV.recyclerView.layoutManager = linearLayoutManager
        binding!!.includeRV.recyclerView.itemAnimator = DefaultItemAnimator()
        binding!!.includeRV.recyclerView.isNestedScrollingEnabled = false
        //For Swipe to refresh
        binding!!.includeRV.swipeContainer.setColorSchemeColors(ContextCompat.getColor(mContext!!, R.color.colorPrimary))
        // A pull also reloads notifications, then refetches with isLoading false, unlike the first
        // load in onCreate, which passes true.
        binding!!.includeRV.swipeContainer.setOnRefreshListener {
            firebaseEventLog("REFRESH")
            getNotifications()
            populateCourseTimetableContents(false)
        }
    }

    private fun populateCourseTimetableContents(isLoading: Boolean) {

        val nwCall = NetworkCalls(mContext)
        val uriArray = java.util.HashMap<String, String>()
        uriArray["studentId"] = nwCall.studentId.toString()

        // The callback always stops the refresh spinner first, whether the call succeeded or
        // failed.
        nwCall.getResponseWithGetMethod(mContext, "https://academia.example/rest/studentCourseEnrollment/findStudentOptedCourses", isLoading, uriArray) { status, message, response ->
            binding!!.includeRV.swipeContainer.isRefreshing = false
            if (status) {

                try {
                    val json = JSONObject(response.toString())

                    // getJSONArray throws if the key is absent, which lands in the catch below and
                    // shows the empty state.
                    val coursesArr = json.getJSONArray("whatever")
                    if (coursesArr.length() > 0) {
                        checkEmpty(false)

                        showList = ArrayList()
                        for (i in 0 until coursesArr.length()) {
                            val obj = coursesArr.optJSONObject(i)
                            val courseId = obj.optInt("courseId")
                            var courseName = obj.optString("courseName")
                            courseName = ProjectUtils.getCorrectedString(courseName)

                            //Fall back to the course code when there is no name
                            if (courseName.equals("", ignoreCase = true)) {
                                courseName = obj.optString("courseCode")
                            }

                            val s: TimeTableCourseWise_Dto = TimeTableCourseWise_Dto(courseId, courseName)
                            showList!!.add(s)
                        }
                        // A fresh adapter is built on every successful load, so the click listener
                        // has to be attached again each time.
                        timeTableCourseWiseListAdapter = TimeTableCourseWiseListAdapter(mContext, showList)
                        binding!!.includeRV.recyclerView.adapter = timeTableCourseWiseListAdapter
                        timeTableCourseWiseListAdapter!!.setOnItemClickListener { view, position ->
                            val data: TimeTableCourseWise_Dto = showList!![position]
                            val courseId = data.courseId
                            val courseName = data.courseName

                            val intent = Intent(mContext, TimeTableCourseWiseDetailListActivity::class.java)
                            // The id is sent as a String extra, so the receiving screen must read
                            // it as a string, not an int.
                            intent.putExtra("courseId", courseId.toString())
                            intent.putExtra("courseName", courseName)
                            startActivity(intent)
                            // The qualified super is needed inside the lambda to reach the
                            // activity; the slide-in-right animation is paired with the reverse
                            // animation in onBackPressed.
                            super@TimeTableCourseWiseListActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                        }
                    } else checkEmpty(true)

                } catch (e: Exception) {
                    e.printStackTrace()
                    checkEmpty(true)
                    ProjectUtils.showLog(TAG, "" + e.message)
                }
            } else {
                checkEmpty(true)
                ProjectUtils.showLog(TAG, message)
            }
        }
    }


    /**
     * true hides the list as INVISIBLE, which keeps its layout space, and shows the translated
     * timetable error; false reverses both views.
     */
    private fun checkEmpty(is_empty: Boolean) {
        if (is_empty) {
            binding!!.includeRV.recyclerView.visibility = View.INVISIBLE
            binding!!.includeRV.superStateView.visibility = View.VISIBLE
            binding!!.includeRV.superStateView.setTitleText(translationManager.TIMETABLE_INFO_ERROR_KEY)
        } else {
            binding!!.includeRV.recyclerView.visibility = View.VISIBLE
            binding!!.includeRV.superStateView.visibility = View.INVISIBLE
        }
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // Relies on the superclass having inflated a menu that contains the refresh item;
        // swipe-to-refresh takes its place on this screen.
        menu.findItem(R.id.refresh).isVisible = false
        return true
    }

    //For menu item selected
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        return when (item.itemId) {
            R.id.dashboardMenu -> {
                val intent = Intent(this, DashboardActivity::class.java)
                // CLEAR_TASK with NEW_TASK empties the back stack, so the dashboard becomes the
                // only screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                finish()
                true
            }
            // The toolbar up arrow goes through onBackPressed so it gets the same reverse slide as
            // the system back button.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }


    override fun onBackPressed() {
        super.onBackPressed()
        // Set after super.onBackPressed so this exit uses the slide-left-in and slide-right-out
        // pair.
        super.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        finish()
    }


}
