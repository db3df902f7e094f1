/*
 * Loads the current student's events from the server and lists only the past ones. onCreateView
 * inflates the binding and calls Initialize to set up the list and pull-to-refresh, then calls
 * populatePastEventContents to start the request. The callback turns each JSON entry into an
 * Events_Dto, keeps the entries whose ProjectUtils status is 1, and passes them to setAdapterData.
 * While the request runs, the shimmer shows and touch on the activity window is disabled, and each
 * callback branch undoes both. A failure or an empty result switches to the empty-state view
 * through checkEmpty.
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
import org.json.JSONObject
import java.util.Collections

class EventPastFragment : Fragment() {
    /**
     * Set in onCreateView and used with !! everywhere, including inside the network callback, so
     * each method assumes the view already exists.
     */
    var binding: EventListFragmentBinding? = null
    /**
     * Replaced by a new list on each successful response and cleared by the refresh listener
     * before it fetches again.
     */
    var eventList: ArrayList<Events_Dto>? = ArrayList()
    var eventAdapter: EventAdapter? = null
    private var mContext: Context? = null
    var baseActivity: BaseActivity? = null
    private var mWindow: Window? = null
    var linearLayoutManager: LinearLayoutManager? = null
    private val TAG = "EventPastFragment"
    var translationManager: TranslationManager? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflates with the fragment's own layoutInflater instead of the inflater parameter,
        // without attaching to container; onCreateView returns the root.
        binding = EventListFragmentBinding.inflate(layoutInflater)
        mContext = activity
        translationManager = TranslationManager(mContext)
        // Must run before populatePastEventContents, because that method uses mWindow and
        // baseActivity with !! and Initialize is where both are set.
        Initialize();
        populatePastEventContents()
        return binding!!.root
    }

    /**
     * A null or empty list goes to the empty state. Otherwise the list is sorted in place with
     * Events_Dto.sortMostPassed, so the eventList field itself is reordered, and a new
     * EventAdapter is built on every call.
     */
    private fun setAdapterData(eventList: java.util.ArrayList<Events_Dto>?) {
        if (eventList != null && eventList.size > 0) {
            checkEmpty(false)
            Collections.sort(eventList, Events_Dto.sortMostPassed)
            eventAdapter = EventAdapter(mContext, eventList);
            binding!!.includeRV.recyclerView.adapter = eventAdapter
        } else {
            checkEmpty(true)
        }
    }

    fun populatePastEventContents() {
        // The shimmer and the disabled touch stay on until one of the three callback branches
        // below turns them off.
        baseActivity!!.showShimmerEffect(binding!!.shimmerViewContainer)
        baseActivity!!.touchDisable(mWindow!!)
        val availableCallHandler = NetworkCalls(context)
        val availableCallParams: MutableMap<String, String> = HashMap()
        // The student id comes from the handler and is sent as a string with the fixed paging
        // values.
        availableCallParams["studentId"] = availableCallHandler.studentId.toString()
        availableCallParams["page"] = "1"
        availableCallParams["start"] = "0"
        availableCallParams["limit"] = "-1"
        val url: String = "https://campus.example/rest/eventCalendar/getStudentEventsForApp"
        availableCallHandler.getResponseWithGetMethod(
            context,
            url,
            false,
            availableCallParams
        ) { success: Boolean, reposnse: String?, result: String? ->
            if (success) {
                try {
                    // optJSONArray returns null when the key is missing, and the !! on the next
                    // line then throws, so the catch block shows the empty state.
                    val eventListRes = JSONObject(result.toString()).optJSONArray("whatever")
                    val eventListResArray = ProjectUtils.correctEventArray(eventListRes!!)
                    // Starts a new list for each response, so a refresh never adds to the previous
                    // results.
                    eventList = java.util.ArrayList()
                    for (i in 0 until eventListResArray!!.length()) {

                        val eventListObj = eventListResArray.optJSONObject(i)

                        val id = eventListObj.optInt("id")
                        val eventId = eventListObj.optInt("eventId")
                        // optLong gives 0 when start_long or end_long is missing. Both raw values
                        // feed the formatted dates and the status check.
                        val startLong = eventListObj.optLong("start_long")
                        val isCompleteDay = eventListObj.optBoolean("isCompleteDay", false)
                        val endDateLong = eventListObj.optLong("end_long")
                        val StartDate =
                            ProjectUtils.getAcademiaFormatLongDate(startLong, mContext)
                        val endDateLongTwo =
                            ProjectUtils.getAcademiaFormatLongDate(endDateLong, mContext)
                        val title = eventListObj.optString("title")
                        val Notes = eventListObj.optString("notes")
                        val eventBanner =
                            eventListObj.optString("eventBanner", "")
                        val eventVenue = eventListObj.optString("eventVenue", "")
                        val conductedBy = eventListObj.optString("conductedBy", "")
                        val eventName = eventListObj.optString("eventName", "")
                        val isRecurring = eventListObj.optBoolean("isRecurring", false)
                        // The status comes from the raw long timestamps, not from the formatted
                        // date strings.
                        val eventStatus: Int =
                            ProjectUtils.getEventStatus(startLong, endDateLong)
                        // keep only past events
                        if (eventStatus == 1) {
                            eventList!!.add(
                                Events_Dto(
                                    id,
                                    eventId,
                                    1,
                                    startLong,
                                    endDateLong,
                                    StartDate,
                                    endDateLongTwo,
                                    title,
                                    Notes,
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
                    // If no entry passed the filter, this receives an empty list and shows the
                    // empty state.
                    setAdapterData(eventList)
                    baseActivity!!.hideShimmerEffect(binding!!.shimmerViewContainer)
                    baseActivity!!.touchEnable(mWindow!!)
                } catch (e: Exception) {
                    // Any parsing error lands here. The UI is restored the same way as in the
                    // failure branch, so the screen never stays locked.
                    e.printStackTrace()
                    checkEmpty(true)
                    baseActivity!!.hideShimmerEffect(binding!!.shimmerViewContainer)
                    baseActivity!!.touchEnable(mWindow!!)
                    ProjectUtils.showLog(TAG, "" + e.message)
                }
            } else {
                checkEmpty(true)
                baseActivity!!.hideShimmerEffect(binding!!.shimmerViewContainer)
                baseActivity!!.touchEnable(mWindow!!)
                // On failure the reposnse text is logged, and result is not read.
                ProjectUtils.showLog(TAG, reposnse)
            }
        }
    }

    /**
     * Switches between the list and the empty-state view. INVISIBLE keeps the hidden view's layout
     * space, and the title text is set only for the empty case.
     */
    private fun checkEmpty(is_empty: Boolean) {
        if (is_empty) {
            binding!!.includeRV.recyclerView.visibility = View.INVISIBLE
            binding!!.includeRV.superStateView.visibility = View.VISIBLE
            binding!!.includeRV.superStateView.setTitleText(translationManager!!.PAST_EVENT_ERROR_KEY)
        } else {
            binding!!.includeRV.recyclerView.visibility = View.VISIBLE
            binding!!.includeRV.superStateView.visibility = View.INVISIBLE
        }
    }

    private fun Initialize() {
        mWindow = requireActivity().window
        linearLayoutManager = LinearLayoutManager(mContext)
        binding!!.includeRV.recyclerView.layoutManager = linearLayoutManager
        binding!!.includeRV.recyclerView.itemAnimator = DefaultItemAnimator()
        // Nested scrolling is turned off for the recycler view.
        binding!!.includeRV.recyclerView.isNestedScrollingEnabled = false
        baseActivity = BaseActivity()
        val color = ContextCompat.getColor(mContext!!, R.color.colorPrimary)
        binding!!.includeRV.swipeContainer.setColorSchemeColors(color);
        binding!!.includeRV.swipeContainer.setOnRefreshListener {
            // The refresh spinner stops at once, and the shimmer started by
            // populatePastEventContents shows progress instead.
            binding!!.includeRV.swipeContainer.isRefreshing = false
            if (eventList!!.isNotEmpty()) {
                eventList!!.clear()
            }
            // Shows the list area again before the new request, so a stale empty-state view does
            // not stay up during loading.
            checkEmpty(false)
            populatePastEventContents()
        }
    }

}
