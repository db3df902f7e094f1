/*
 * Loads the signed-in student's events from the server and shows the ones classed as current in a
 * pull-to-refresh list. onCreateView shows the list state, runs Initialize, then calls
 * populateCurrentEventContents. populateCurrentEventContents sends a GET request and parses the
 * JSON reply into Events_Dto objects. It keeps only entries whose computed status is 0 and passes
 * them to setAdapterData, which either fills the RecyclerView or shows the empty-state view. While
 * a request is running, a shimmer placeholder is shown and touch on the window is disabled; every
 * callback branch undoes both.
 */
package com.oblaro.academiaanantu.Modules.Event.Fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.oblaro.academiaanantu.FastNetworking.NetworkCalls
import com.oblaro.academiaanantu.Modules.Event.Adapters.EventAdapter
import com.oblaro.academiaanantu.Modules.Event.Models.Events_Dto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.EventListFragmentBinding

import java.util.Collections

import org.json.JSONArray
import org.json.JSONObject

class EventOngoingFragment : Fragment() {
    var binding: EventListFragmentBinding? = null
    var eventAdapter: EventAdapter? = null
    var linearLayoutManager: LinearLayoutManager? = null
    private var mContext: Context? = null
    var baseActivity: BaseActivity? = null
    private var mWindow: Window? = null

    private val TAG = "EventOngoingFragment"

    /**
     * Holds the kept events from the latest successful response. The success path assigns a new
     * list, and a swipe refresh clears the current one first.
     */
    var eventList: ArrayList<Events_Dto> = ArrayList()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        ProjectUtils.showLog(TAG, "onCreateView")
        // Inflate the layout of this fragment
        binding = EventListFragmentBinding.inflate(layoutInflater)
        // The hosting activity is the Context used for the layout manager, date formatting and the
        // adapter, so it must be set before Initialize runs.
        mContext = activity

        checkEmpty(false)

        // Must run before populateCurrentEventContents, because that method dereferences mWindow
        // and baseActivity with !!, and only Initialize assigns them.
        Initialize()

        populateCurrentEventContents()

        return binding!!.root
    }

    /**
     * A null or empty list only switches to the empty-state view. Otherwise the list is sorted in
     * place with Events_Dto.sortMostRecently, and a new EventAdapter replaces any earlier one on
     * each call.
     */
    private fun setAdapterData(eventList: ArrayList<Events_Dto>?) {
        if (eventList != null && eventList.size > 0) {
            checkEmpty(false)
            Collections.sort(eventList, Events_Dto.sortMostRecently)

            eventAdapter = EventAdapter(mContext, eventList)
            binding!!.includeRV.recyclerView.adapter = eventAdapter

        } else {
            checkEmpty(true)
        }
    }

    fun populateCurrentEventContents() {
        // Shimmer and disabled touch stay in place until the callback runs. The success, exception
        // and failure branches each hide the shimmer and call touchEnable.
        baseActivity!!.showShimmerEffect(binding!!.shimmerViewContainer)
        baseActivity!!.touchDisable(mWindow!!)
        val networkCalls = NetworkCalls(context)

        val params: HashMap<String, String> = HashMap()
        // Concatenating with an empty string turns the student id into the String the parameter
        // map needs.
        params["studentId"] = "" + networkCalls.studentId
        params["page"] = "1"
        params["start"] = "0"
        params["limit"] = "-1"

        networkCalls.getResponseWithGetMethod(
            context,
            "https://portal.school.example/rest/eventCalendar/getStudentEventsForApp",
            false,
            params
        ) { boolean, responseType, response ->
            if (boolean) {
                try {
                    val jsonObject = JSONObject(response.toString())
                    val jsonArray = jsonObject.optJSONArray("whatever")
                    // If the reply has no array under that key, jsonArray!! throws. The catch
                    // block below handles it, so the user sees the empty-state view.
                    val newJsonArray: JSONArray =
                        ProjectUtils.correctEventArray(jsonArray!!)

                    // Starting from a new list means results from an earlier request are never
                    // mixed into this one.
                    eventList = ArrayList()
                    for (i in 0 until newJsonArray.length()) {
                        val jsonObject1 = newJsonArray.optJSONObject(i)
                        val id = jsonObject1.optInt("id")
                        val eventId = jsonObject1.optInt("eventId")
                        val start_long = jsonObject1.optLong("start_long")
                        val isCompleteDay =
                            jsonObject1.optBoolean("isCompleteDay")
                        val end_long =
                            jsonObject1.optLong("end_long")
                        val displayStartDate =
                            ProjectUtils.getAcademiaFormatLongDate(start_long, mContext)
                        val displayEndDate = ProjectUtils.getAcademiaFormatLongDate(
                            end_long,
                            mContext
                        )
                        val title = jsonObject1.optString("title")
                        val notes = jsonObject1.optString("notes")
                        val eventBanners =
                            jsonObject1.optString("eventBanner")
                        val eventVenue =
                            jsonObject1.optString("eventVenue")
                        val conductedBy =
                            jsonObject1.optString("conductedBy")
                        val eventName =
                            jsonObject1.optString("eventName")
                        val isRecurring =
                            jsonObject1.optBoolean("isRecurring")
                        // Status is derived only from the start and end timestamps. The other
                        // fields are parsed for every entry but are used only when the status is
                        // 0.
                        val eventStatus: Int = ProjectUtils.getEventStatus(start_long, end_long)

                        if (eventStatus == 0) {
                            // The third argument is fixed at 0, which matches the only status
                            // value this branch admits.
                            val events_Dto = Events_Dto(
                                id,
                                eventId,
                                0,
                                start_long,
                                end_long,
                                displayStartDate,
                                displayEndDate,
                                title,
                                notes,
                                eventBanners,
                                eventVenue,
                                conductedBy,
                                eventName,
                                isCompleteDay,
                                isRecurring
                            )
                            eventList.add(events_Dto)
                        }
                    }
                    // An empty result, for example when no entry had status 0, makes
                    // setAdapterData show the empty-state view.
                    setAdapterData(eventList)

                    baseActivity!!.hideShimmerEffect(binding!!.shimmerViewContainer)
                    baseActivity!!.touchEnable(mWindow!!)

                } catch (e: Exception) {
                    e.printStackTrace()
                    checkEmpty(true)
                    baseActivity!!.hideShimmerEffect(binding!!.shimmerViewContainer)
                    baseActivity!!.touchEnable(mWindow!!)
                    ProjectUtils.showLog(TAG, "" + e.message)
                }
            } else {
                // The request reported failure, and responseType is logged in place of the reply.
                checkEmpty(true)
                baseActivity!!.hideShimmerEffect(binding!!.shimmerViewContainer)
                baseActivity!!.touchEnable(mWindow!!)
                ProjectUtils.showLog(TAG, responseType)
            }
        }
    }

    /**
     * Switches between the list and the state view. INVISIBLE hides a view but still keeps its
     * space in the layout.
     */
    private fun checkEmpty(is_empty: Boolean) {
        if (is_empty) {
            binding!!.includeRV.recyclerView.visibility = View.INVISIBLE
            binding!!.includeRV.superStateView.visibility = View.VISIBLE
            binding!!.includeRV.superStateView.setTitleText("No Ongoing Event are Scheduled")
        } else {
            binding!!.includeRV.recyclerView.visibility = View.VISIBLE
            binding!!.includeRV.superStateView.visibility = View.INVISIBLE
        }
    }


    /**
     * Configures the RecyclerView, creates baseActivity and sets up swipe-to-refresh. onCreateView
     * calls it once, after the binding is inflated.
     */
    private fun Initialize() {
        mWindow = requireActivity().window
        linearLayoutManager = LinearLayoutManager(mContext)
        binding!!.includeRV.recyclerView.layoutManager = linearLayoutManager
        binding!!.includeRV.recyclerView.itemAnimator = DefaultItemAnimator()
        // Turning nested scrolling off stops the RecyclerView from passing scroll events to
        // nested-scrolling parents.
        binding!!.includeRV.recyclerView.isNestedScrollingEnabled = false
        baseActivity = BaseActivity()
        val color = ContextCompat.getColor(mContext!!, R.color.colorPrimary)

        binding!!.includeRV.swipeContainer.setColorSchemeColors(color)
        binding!!.includeRV.swipeContainer.setOnRefreshListener {
            // The swipe spinner is hidden straight away, so the shimmer started by
            // populateCurrentEventContents is the only loading indicator.
            binding!!.includeRV.swipeContainer.isRefreshing = false
            if (eventList.isNotEmpty()) {
                eventList.clear()
            }
            // Shows the list area again before reloading, so an earlier empty state does not
            // remain visible during the new request.
            checkEmpty(false)
            populateCurrentEventContents()
        }
    }

}
