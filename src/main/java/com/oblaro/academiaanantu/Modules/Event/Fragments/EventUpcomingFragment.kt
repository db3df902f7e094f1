/*
 * Shows upcoming events in a RecyclerView inside a fragment. onCreateView inflates the binding,
 * Initialize sets up the list and pull-to-refresh, and populateUpcomingEventContents fetches the
 * student's events with a GET request. Only entries whose computed status is 2 are kept, and
 * setAdapterData sorts and binds them or shows the empty state through checkEmpty. While a request
 * runs, a shimmer placeholder is shown and touch is disabled on the window, and each callback
 * branch restores both. Initialize must run before any load, because loading dereferences
 * baseActivity and mWindow with !!.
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
import com.oblaro.academiaanantu.Manager.TranslationManager
import com.oblaro.academiaanantu.Modules.Event.Adapters.EventAdapter
import com.oblaro.academiaanantu.Modules.Event.Models.Events_Dto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.EventListFragmentBinding
import java.util.Collections
import org.json.JSONObject

class EventUpcomingFragment : Fragment() {

    var binding: EventListFragmentBinding? = null
    var eventAdapter: EventAdapter? = null
    private val TAG: String = "EventUpcomingFragment"
    var linearLayoutManager: LinearLayoutManager? = null
    /**
     * Replaced with a new list on each successful response and cleared on refresh; setAdapterData
     * sorts this same instance in place.
     */
    var eventList: ArrayList<Events_Dto> = ArrayList()
    var baseActivity: BaseActivity? = null
    /**
     * Set in Initialize; used to disable and re-enable touch around each request.
     */
    private var mWindow: Window? = null
    private var mContext: Context? = null
    var translationManager: TranslationManager? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
    binding = EventListFragmentBinding.inflate(layoutInflater)
        mContext = activity
        translationManager = TranslationManager(mContext)
        // This order is required: populateUpcomingEventContents needs the window and baseActivity
        // that Initialize assigns.
        Initialize()
        populateUpcomingEventContents()
        return binding!!.root
    }


    private fun setAdapterData(eventList: ArrayList<Events_Dto>?) {
        // A null list and an empty list both end in the empty state, so the adapter is only
        // rebuilt when there is something to show.
        if (eventList != null) {
            if (eventList.size > 0) {
                checkEmpty(false)
                // Sorting happens here, before the adapter is built, so the adapter receives the
                // list already ordered by Events_Dto.sortMostRecently.
                Collections.sort(eventList, Events_Dto.sortMostRecently)
                eventAdapter = EventAdapter(
                    mContext,
                    eventList
                )
                binding!!.includeRV.recyclerView.setAdapter(eventAdapter)
            } else {
                checkEmpty(true)

            }
        } else {
            checkEmpty(true)
        }
    }


    fun populateUpcomingEventContents() {
        // Each branch of the response callback below hides this shimmer and re-enables touch, so
        // the screen is not left locked.
        baseActivity!!.showShimmerEffect(binding?.shimmerViewContainer!!)
        baseActivity!!.touchDisable(mWindow!!)
        val networkCalls = NetworkCalls(context)
        val map = HashMap<String, String>()
        map.put(
            "studentId",
            networkCalls.studentId.toString()
        )
        map.put(
            "page",
            "1"
        )
        map.put("start", "0")
        map.put("limit", "-1")
        networkCalls.getResponseWithGetMethod(
            context,
            "https://portal.example/rest/eventCalendar/getStudentEventsForApp",
            false, map
        ) { statusArray, message, response ->
            if (statusArray) {
                try {
                    var objectResponse = JSONObject(response.toString())
                    // optJSONArray yields null for a missing key, so the !! throws and the catch
                    // block shows the empty state.
                    var dataArray = objectResponse.optJSONArray("whatever")!!
                    dataArray = ProjectUtils.correctEventArray(dataArray)
                    // A fresh list keeps results from an earlier load from being mixed with this
                    // response.
                    eventList = ArrayList<Events_Dto>()
                    for (i in 0 until dataArray.length()) {
                        val json_data = dataArray.optJSONObject(i)
                        val id = json_data.optInt("id")
                        val eventId = json_data.optInt("eventId")
                        // optLong returns 0 when the key is absent, and that 0 is passed to
                        // formatting and status calculation like any other timestamp.
                        val start_long = json_data.optLong("start_long")
                        val isCompleteDay = json_data.optBoolean("isCompleteDay")
                        val end_long = json_data.optLong("end_long")
                        val start = ProjectUtils.getAcademiaFormatLongDate(start_long, mContext)
                        val end = ProjectUtils.getAcademiaFormatLongDate(end_long, mContext)
                        val title = json_data.optString("title")
                        val notes = json_data.optString("notes")
                        val eventBanner = json_data.optString("eventBanner")
                        val eventVenue = json_data.optString("eventVenue")
                        val conductedBy = json_data.optString("conductedBy")
                        val eventName = json_data.optString("eventName")
                        val isRecurring = json_data.optBoolean("isRecurring")
                        // The status comes only from the start and end times, not from any field
                        // in the response.
                        val status = ProjectUtils.getEventStatus(start_long, end_long)
                        // Only status 2 adds an entry, with 2 stored in the DTO. For example,
                        // three entries with statuses 1, 2 and 2 yield a list of two.
                        when (status) {
                            2 -> eventList.add(
                                Events_Dto(
                                    id,
                                    eventId,
                                    2,
                                    start_long,
                                    end_long,
                                    start,
                                    end,
                                    title,
                                    notes,
                                    eventBanner,
                                    eventVenue,
                                    conductedBy,
                                    eventName,
                                    isCompleteDay,
                                    isRecurring
                                )
                            )
                        }
                    }
                    setAdapterData(eventList)
                    baseActivity!!.hideShimmerEffect(binding?.shimmerViewContainer!!)
                    baseActivity!!.touchEnable(mWindow!!)
                } catch (e: Exception) {
                    // Any failure while parsing, including a null JSON object from optJSONObject,
                    // is reported as an empty list rather than a crash.
                    e.printStackTrace()
                    checkEmpty(true)
                    baseActivity!!.hideShimmerEffect(binding?.shimmerViewContainer!!)
                    baseActivity!!.touchEnable(mWindow!!)
                    ProjectUtils.showLog(TAG, "" + e.message)
                }
            } else {
                // A failed request is treated like an empty result, and the network message is
                // logged.
                checkEmpty(true)
                baseActivity!!.hideShimmerEffect(binding?.shimmerViewContainer!!)
                baseActivity!!.touchEnable(mWindow!!)
                ProjectUtils.showLog(TAG, message)
            }
        }
    }


    /**
     * INVISIBLE keeps each view's layout space, so toggling between the list and the state view
     * does not shift the layout.
     */
    private fun checkEmpty(is_empty: Boolean) {
        if (is_empty) {
            binding!!.includeRV.recyclerView.visibility = View.INVISIBLE
            binding!!.includeRV.superStateView.visibility = View.VISIBLE
            binding!!.includeRV.superStateView.setTitleText(
                translationManager!!.UPCOMING_EVENT_ERROR_KEY
            )
        } else {
            binding!!.includeRV.recyclerView.visibility = View.VISIBLE
            binding!!.includeRV.superStateView.visibility = View.INVISIBLE
        }
    }


    private fun Initialize() {
        mWindow = requireActivity().window
        linearLayoutManager = LinearLayoutManager(mContext)
        binding!!.includeRV.recyclerView.setLayoutManager(linearLayoutManager)
        binding!!.includeRV.recyclerView.setItemAnimator(DefaultItemAnimator())
        binding!!.includeRV.recyclerView.setNestedScrollingEnabled(false)
        // Constructed directly rather than obtained from the host activity; it is used only for
        // its shimmer and touch helpers.
        baseActivity = BaseActivity()

        // Refresh indicator color
        val color = ContextCompat.getColor(
            mContext!!,
            R.color.colorPrimary
        )
        binding!!.includeRV.swipeContainer.setColorSchemeColors(color)
        // The refresh spinner stops at once, and the shimmer from populateUpcomingEventContents
        // serves as the loading indicator instead.
        binding!!.includeRV.swipeContainer.setOnRefreshListener {
            binding!!.includeRV.swipeContainer.setRefreshing(false)
            if (!eventList.isEmpty())
                eventList.clear()
            // This hides any earlier empty message before reloading; the callback shows it again
            // if the new response yields nothing.
            checkEmpty(false)
            populateUpcomingEventContents()
        }
    }
}
