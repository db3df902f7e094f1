/*
 * Shows a person's past services in a refreshable list loaded from a REST endpoint. When the view
 * is created, the fragment sets up the RecyclerView and the swipe-to-refresh control, then
 * requests the history with isLoading true; a pull to refresh repeats the request with isLoading
 * false. The response callback turns the "rows" JSON array into MyService_Dto objects, puts them
 * in a new adapter and opens ServiceDetailActivity for the tapped row. An empty array, a parse
 * error or a failed call each switch the screen to the empty-state view. Each fetch and each
 * refresh also logs an analytics event tagged with the stored user ID.
 */
package com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Services.MyServices.Fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.firebase.analytics.FirebaseAnalytics
import com.oblaro.academiaanantu.FastNetworking.NetworkCalls
import com.oblaro.academiaanantu.Interfaces.OnItemClickListener
import com.oblaro.academiaanantu.Manager.SharedPrefrenceManager
import com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Services.MyServices.Adapters.MyServiceAdapter
import com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Services.MyServices.Models.MyService_Dto
import com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Services.MyServices.ServiceDetailActivity
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.ServicePastFragmentBinding

import org.json.JSONObject

class PastServiceFragment : Fragment() {
    /**
     * Set in onCreateView, and every later use dereferences it with !!, so any access before the
     * view is inflated throws.
     */
    var binding: ServicePastFragmentBinding? = null
    var mContext: Context? = null
    var linearLayoutManager: LinearLayoutManager? = null

    var myServiceAdapter: MyServiceAdapter? = null
    /**
     * Replaced on each non-empty successful response; the click handler looks rows up in this list
     * by adapter position.
     */
    var showList: ArrayList<MyService_Dto>? = null

    private val TAG = "PastServiceFragment"

    var baseActivity: BaseActivity? = null
    var sharedPrefrenceManager: SharedPrefrenceManager? = null
    var firebaseAnalytics: FirebaseAnalytics? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {

        // Inflates with the fragment's own layoutInflater rather than the inflater parameter, and
        // does not attach the view to container.
        binding = ServicePastFragmentBinding.inflate(layoutInflater)

        return binding!!.root

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ProjectUtils.showLog(TAG, "onViewCreated")

        // Initialize and firebaseEventLog dereference mContext with !!, so it must be assigned
        // before they run.
        mContext = activity
        baseActivity = BaseActivity()
        // Must come before populatePastContent, because firebaseEventLog uses
        // sharedPrefrenceManager and firebaseAnalytics with !!, and only Initialize assigns them.
        Initialize()
        populatePastContent(true)
    }

    private fun Initialize() {

        linearLayoutManager = LinearLayoutManager(mContext)
        sharedPrefrenceManager = SharedPrefrenceManager(mContext)
        firebaseAnalytics = FirebaseAnalytics.getInstance(mContext!!)

        binding!!.includeRV.recyclerView.layoutManager = linearLayoutManager
        binding!!.includeRV.recyclerView.itemAnimator = DefaultItemAnimator()
        binding!!.includeRV.recyclerView.isNestedScrollingEnabled = false
        binding!!.includeRV.swipeContainer.setColorSchemeColors(
            ContextCompat.getColor(
                mContext!!, R.color.colorPrimary
            )
        )
        // The callback clears the spinner, so the refresh indicator stops whatever the result.
        binding!!.includeRV.swipeContainer.setOnRefreshListener {
            firebaseEventLog("REFRESH")
            populatePastContent(false)
        }
    }

    /**
     * Logs an event, builds the query parameters and sends a GET request, passing the local
     * getResponse function as the callback reference.
     */
    fun populatePastContent(isLoading: Boolean) {
        firebaseEventLog("MY_SERVICES_PAST")
        var callApi = NetworkCalls(mContext)
        fun getResponse(status: Boolean, message: String?, response: Any?) {
            // Runs before the status check, so success, failure and parse errors all end the
            // refresh animation.
            binding!!.includeRV.swipeContainer.isRefreshing = false
            if (status) {
                try {
                    // A null response becomes the text "null", which JSONObject rejects, so the
                    // catch block shows the empty state.
                    val jsonObject = JSONObject(response.toString())
                    // getJSONArray throws if "rows" is missing or is not an array, and that also
                    // ends in the empty state.
                    val itemslist = jsonObject.getJSONArray("rows")
                    if (itemslist.length() > 0) {
                        checkEmpty(false)
                        showList = ArrayList<MyService_Dto>()
                        // These are reset for each row, so a row with no "service", "feePlan" or
                        // "feePlanRuleStage" object shows "" and 0 for it.
                        var serviceName = ""
                        var serviceId = 0
                        var feePlanName = ""
                        var feePlanId = 0
                        var feePlanRuleStageName = ""
                        var feePlanRuleStageId = 0
                        for (i in 0 until itemslist.length() step 1) {
                            val notificationObject = itemslist.optJSONObject(i)
                            // optInt returns 0 for a missing or non-numeric field, so a row
                            // without "id" or "version" still gets a DTO.
                            val id = notificationObject.optInt("id")
                            val version = notificationObject.optInt("version")
                            serviceName = ""
                            serviceId = 0
                            feePlanName = ""
                            feePlanId = 0
                            feePlanRuleStageName = ""
                            feePlanRuleStageId = 0

                            var serviceObject = notificationObject.optJSONObject("service")

                            if (serviceObject != null) {
                                serviceName = serviceObject.optString("value")
                                serviceId = serviceObject.optInt("id")
                            }

                            val feePlanObject = notificationObject.optJSONObject("feePlan")
                            if (feePlanObject != null) {
                                feePlanName = feePlanObject.optString("value")
                                feePlanId = feePlanObject.optInt("id")
                            }

                            var feePlanRuleStageObject =
                                notificationObject.optJSONObject("feePlanRuleStage")

                            if (feePlanRuleStageObject != null) {
                                feePlanRuleStageId = feePlanRuleStageObject.optInt("id")
                                feePlanRuleStageName = feePlanRuleStageObject.optString("value")
                            }

                            val remarks = notificationObject.optString("remarks")
                            // optLong defaults to 0 when a date is missing, and optDouble on the
                            // next line but one gives NaN for a missing amount.
                            val fromDate = notificationObject.optLong("fromDate")
                            val tillDate = notificationObject.optLong("tillDate")
                            val amountToBePaid = notificationObject.optDouble("amountToBePaid")
                            val feePlanRuleId = notificationObject.optInt("feePlanRuleId")
                            val pageDto = MyService_Dto(
                                id,
                                version,
                                serviceName,
                                serviceId,
                                remarks,
                                feePlanName,
                                feePlanId,
                                feePlanRuleStageName,
                                feePlanRuleStageId,
                                fromDate,
                                tillDate,
                                amountToBePaid,
                                feePlanRuleId
                            )
                            showList!!.add(pageDto)
                        }
                        // A new adapter is built on every successful load, and the previous
                        // adapter and its listener are dropped with it.
                        myServiceAdapter = MyServiceAdapter(mContext, showList)
                        binding!!.includeRV.recyclerView.adapter = myServiceAdapter

                        myServiceAdapter!!.setOnItemClickListener(object : OnItemClickListener {
                            override fun onItemClick(view: View?, position: Int) {
                                // Indexes the same list the adapter was built from, so the
                                // position matches the row that was tapped.
                                val pageDto: MyService_Dto = showList!!.get(position)
                                val intent =
                                    Intent(mContext, ServiceDetailActivity::class.java).apply {
                                        putExtra("selected_data", pageDto)
                                        // This screen lists past services, so the detail screen
                                        // always gets isOptout false from here.
                                        putExtra("isOptout", false)
                                    }
                                startActivity(intent)
                            }
                        })
                    } else {
                        checkEmpty(true)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ProjectUtils.showLog(TAG, "" + e.message)
                    checkEmpty(true)
                }
            } else {
                checkEmpty(true)
                ProjectUtils.showLog(TAG, message)
            }
        }
        var params = HashMap<String, String>()
        // The string concatenation turns the person ID held by NetworkCalls into the string value
        // the map needs.
        params["personId"] = "" + callApi.personId
        params["page"] = "1"
        params["start"] = "0"
        // The paging values are fixed, and the callback reads every returned row in one pass with
        // no further page requests.
        params["limit"] = "-1"
        callApi.getResponseWithGetMethod(
            mContext,
            "https://portal.example/rest/personServiceOpted/personServiceHistorygridData",
            isLoading,
            params,
            ::getResponse
        )
    }

    /**
     * Toggles the list and the empty-state view. For example, is_empty true hides the list and
     * shows "No details found". INVISIBLE keeps the hidden view's layout space.
     */
    private fun checkEmpty(is_empty: Boolean) {
        if (is_empty) {
            binding!!.includeRV.recyclerView.visibility = View.INVISIBLE
            binding!!.includeRV.superStateView.visibility = View.VISIBLE
            binding!!.includeRV.superStateView.setTitleText("No details found")
        } else {
            binding!!.includeRV.recyclerView.visibility = View.VISIBLE
            binding!!.includeRV.superStateView.visibility = View.INVISIBLE
        }
    }

    /**
     * Logs an event named by key with a StudentId parameter read from shared preferences; it
     * throws if called before Initialize has created the manager and the analytics instance.
     */
    private fun firebaseEventLog(key: String) {
        val bundle = Bundle()
        bundle.putInt("StudentId", sharedPrefrenceManager!!.userIDFromKey)
        firebaseAnalytics!!.logEvent(key, bundle)
    }

}
