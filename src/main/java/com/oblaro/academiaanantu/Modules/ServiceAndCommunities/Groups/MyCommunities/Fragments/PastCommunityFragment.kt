/*
 * Shows a person's past community memberships as a pull-to-refresh list and opens a details screen
 * for the one tapped. When the view is created, the fragment sets up the list, refresh handler and
 * analytics, then makes a GET request with the stored person id. The callback parses the
 * response's "rows" array into MyCommunity_Dto items, builds an adapter over them and shows the
 * list, or shows an empty state if there are no rows, the request fails or parsing throws. A swipe
 * refresh logs an analytics event and repeats the same request.
 */
package com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Groups.MyCommunities.Fragments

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
import com.oblaro.academiaanantu.Manager.SharedPrefrenceManager
import com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Groups.MyCommunities.Adapters.MyCommunityAdapter
import com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Groups.MyCommunities.CommunityDetailsActivity
import com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Groups.MyCommunities.Models.MyCommunity_Dto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.CommunityPastFragmentBinding
import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap
import org.json.JSONObject

class PastCommunityFragment : Fragment() {

    private val TAG: String = "PastCommunityFragment"
    var binding: CommunityPastFragmentBinding? = null
    lateinit var mContext: Context
    var sharedPrefrenceManager: SharedPrefrenceManager? = null
    var linearLayoutManager: LinearLayoutManager? = null
    /**
     * Replaced by a new list on each non-empty successful response; the click listener reads this
     * field when a tap happens, not when the listener is set.
     */
    var showList: ArrayList<MyCommunity_Dto>? = null
    var myCommunityAdapter: MyCommunityAdapter? = null
    var firebaseAnalytics: FirebaseAnalytics? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates with the fragment's own layoutInflater and without the container, so the
        // binding is not attached to the parent here.
        binding = CommunityPastFragmentBinding.inflate(layoutInflater)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ProjectUtils.showLog(TAG, "onViewCreated")
        // Must be assigned before Initialize and populatePastContent, since both read mContext.
        mContext = activity as Context

        Initialize()
        // The first load passes true to the network call, while a swipe refresh passes false.
        populatePastContent(true)

    }

    private fun Initialize() {
        linearLayoutManager = LinearLayoutManager(mContext)
        sharedPrefrenceManager = SharedPrefrenceManager(mContext)
        firebaseAnalytics = FirebaseAnalytics.getInstance(mContext)
        // Initialize must run before any call to firebaseEventLog, which dereferences
        // sharedPrefrenceManager and firebaseAnalytics with !!.
        binding!!.includeRV.recyclerView.setLayoutManager(linearLayoutManager)
        binding!!.includeRV.recyclerView.setItemAnimator(DefaultItemAnimator())
        binding!!.includeRV.recyclerView.setNestedScrollingEnabled(false)

        val color = ContextCompat.getColor(mContext, R.color.colorPrimary)

        binding!!.includeRV.swipeContainer.setColorSchemeColors(color)
        binding!!.includeRV.swipeContainer.setOnRefreshListener {
            firebaseEventLog("REFRESH")
            populatePastContent(false)
        }

        firebaseEventLog("MY_COMMUNITIES_PAST")
    }

    fun populatePastContent(isLoading: Boolean) {
        val calls = NetworkCalls(mContext)
        val data = HashMap<String, String>()
        // Paging values are fixed strings, so every call asks for the same first page with the
        // same start and limit.
        data["personId"] = "${calls.personId}"
        data["page"] = "1"
        data["start"] = "0"
        data["limit"] = "-1"

        calls.getResponseWithGetMethod(
            mContext,
            "https://portal.example/rest/personCommunity/personServiceHistorygridData",
            isLoading,
            data
        ) { status, message, response ->

            binding!!.includeRV.swipeContainer.isRefreshing = false
            if (status) {
                try {
                    // The response is turned back into text and parsed again; a missing "rows" key
                    // throws and ends in the empty state through the catch below.
                    val jsonObject = JSONObject(response.toString())
                    val resultsJSONArray = jsonObject.getJSONArray("rows")
                    if (resultsJSONArray.length() > 0) {
                        checkEmpty(false)
                        showList = ArrayList()
                        var value: String = ""
                        var id: Int = 0
                        var joiningDate: Long?
                        var remark: String?

                        var exitDate: Long
                        var myId: Int
                        var version: Int
                        for (i in 0 until resultsJSONArray.length()) {
                            val singleObject = resultsJSONArray.optJSONObject(i)
                            val community = singleObject.optJSONObject("community")
                            // Reset on each pass so that a row without a "community" object gets
                            // an empty value and id 0, not the previous row's.
                            value = ""
                            id = 0
                            if (community != null) {
                                id = community.optInt("id")
                                value = community.optString("value")
                            }
                            // optLong and optInt return 0 when the key is absent, and optString
                            // returns an empty string, so a partial row still produces an item.
                            joiningDate = singleObject.optLong("joiningDate")
                            remark = singleObject.optString("remark")
                            exitDate = singleObject.optLong("exitDate")
                            myId = singleObject.optInt("id")
                            version = singleObject.optInt("version")

                            val dt = MyCommunity_Dto(value,id,joiningDate,remark,exitDate,myId,version)

                            showList!!.add(dt)

                        }
                        // A new adapter is built on every successful load rather than updating the
                        // old one.
                        myCommunityAdapter = MyCommunityAdapter(mContext, showList)
                        binding!!.includeRV.recyclerView.setAdapter(myCommunityAdapter)
                        myCommunityAdapter!!.setOnItemClickListener { view, position ->
                            val selectedData = showList!![position]
                            val intent = Intent(mContext, CommunityDetailsActivity::class.java)
                            // The item goes into the intent as a Serializable extra; isOptout is
                            // always false from this screen.
                            intent.putExtra("selected_data", selectedData as Serializable?);
                            intent.putExtra("isOptout", false)
                            startActivity(intent)

                        }

                    } else {
                        checkEmpty(true)
                    }
                } catch (e: Exception) {
                    // Any parse error leaves the screen in the empty state, even if some rows were
                    // read before the error.
                    e.printStackTrace()
                    ProjectUtils.showLog(TAG, "${e.message}")
                    checkEmpty(true)
                }
            } else {
                // A failed request also shows the empty state, and the server message is only
                // logged.
                checkEmpty(true)
                ProjectUtils.showLog(TAG, message)
            }
        }
    }

    /**
     * Toggles between the list and the state view; the empty title is set only when the state view
     * is shown.
     */
    private fun checkEmpty(is_empty: Boolean) {
        if (is_empty) {
            binding!!.includeRV.recyclerView.setVisibility(View.INVISIBLE)
            binding!!.includeRV.superStateView.setVisibility(View.VISIBLE)
            binding!!.includeRV.superStateView.setTitleText("No details found")
        } else {
            binding!!.includeRV.recyclerView.setVisibility(View.VISIBLE)
            binding!!.includeRV.superStateView.setVisibility(View.INVISIBLE)
        }
    }

    private fun firebaseEventLog(key: String) {
        val bundle = Bundle()
        // Every event carries the stored user id under "StudentId"; the event name is the key
        // passed in.
        bundle.putInt("StudentId", sharedPrefrenceManager!!.getUserIDFromKey())
        firebaseAnalytics!!.logEvent(key, bundle)
    }
}
