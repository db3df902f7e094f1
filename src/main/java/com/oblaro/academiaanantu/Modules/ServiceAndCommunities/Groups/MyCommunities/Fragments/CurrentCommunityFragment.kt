/*
 * Shows one person's current community memberships in a pull-to-refresh list. Once the view
 * exists, setup wires the list, the add button and the refresh gesture, and then the first load
 * runs: a single GET sends the person id from NetworkCalls with limit -1. The callback turns each
 * row into a MyCommunity_Dto, builds a new adapter and switches between the list and an
 * empty-state view. Community ids gathered while parsing go to both the add screen and the details
 * screen. Analytics events are logged on setup and on each refresh.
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
import com.oblaro.academiaanantu.Interfaces.OnItemClickListener
import com.oblaro.academiaanantu.Manager.SharedPrefrenceManager
import com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Groups.MyCommunities.Adapters.MyCommunityAdapter
import com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Groups.MyCommunities.AddCommunityActivity
import com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Groups.MyCommunities.CommunityDetailsActivity
import com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Groups.MyCommunities.Models.MyCommunity_Dto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.CommunityCurrentFragmentBinding
import org.json.JSONObject

class CurrentCommunityFragment : Fragment() {
    private val TAG = "CurrentCommunityFragment"
    /**
     * Assigned in onCreateView and dereferenced with !! by every other method here, including the
     * network callback.
     */
    var binding: CommunityCurrentFragmentBinding? = null
    @JvmField
    var mContext: Context? = null
    var sharedPrefrenceManager: SharedPrefrenceManager? = null
    var firebaseAnalytics: FirebaseAnalytics? = null

    var myCommunityAdapter: MyCommunityAdapter? = null
    var showList: ArrayList<MyCommunity_Dto>? = null
    /**
     * Ids from the last parsed non-empty response, in row order. Rows without a community object
     * add nothing. Stays null until such a response arrives.
     */
    var communityNameIdList: ArrayList<Int>? = null
    var linearLayoutManager: LinearLayoutManager? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = CommunityCurrentFragmentBinding.inflate(layoutInflater)
        return binding!!.root;
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ProjectUtils.showLog(TAG, "onViewCreated")
        mContext = activity
        Initialize()
        // Must come after Initialize, because the callback and checkEmpty use the layout manager
        // and views set up there. Only the isLoading flag differs from the refresh path, which
        // passes false.
        populateCurrentContent(true)
    }

    private fun Initialize() {
        linearLayoutManager = LinearLayoutManager(mContext)
        sharedPrefrenceManager = SharedPrefrenceManager(mContext)
        firebaseAnalytics = FirebaseAnalytics.getInstance(mContext!!)
        // The layout manager is attached here, before any adapter is set in the load callback.
        binding!!.includeRV.recyclerView.layoutManager = linearLayoutManager
        binding!!.includeRV.recyclerView.itemAnimator = DefaultItemAnimator()
        binding!!.includeRV.recyclerView.isNestedScrollingEnabled = false

        binding!!.ivAdd.setOnClickListener {
            val add: Intent = Intent(mContext, AddCommunityActivity::class.java)
            // The field is read when the button is clicked, so the add screen gets the ids from
            // the most recent load.
            add.putExtra("community_list", communityNameIdList)
            startActivity(add)
            requireActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom)
        }
        ProjectUtils.showHideFloating(binding!!.includeRV.recyclerView, binding!!.ivAdd)
        val mColor = ContextCompat.getColor(mContext!!, R.color.colorPrimary)
        binding!!.includeRV.swipeContainer.setColorSchemeColors(mColor)
        // A refresh repeats the full request. The callback clears isRefreshing.
        binding!!.includeRV.swipeContainer.setOnRefreshListener {
            firebaseEventLog("REFRESH")
            populateCurrentContent(false)
        }
        firebaseEventLog("MY_COMMUNITIES_CURRENT")

    }

    fun populateCurrentContent(isLoading: Boolean) {
        val networkCalls = NetworkCalls(mContext)
        val inputParmas: HashMap<String, String> = HashMap<String, String>()
        // All four values go as strings: page 1, start 0 and limit -1.
        inputParmas.put("personId", networkCalls.personId.toString())
        inputParmas.put("page", "1")
        inputParmas.put("start", "0")
        inputParmas.put("limit", "-1")
        networkCalls.getResponseWithGetMethod(mContext, "https://portal.example/rest/personCommunity/personServiceStatusgridData", isLoading, inputParmas) { isSuccess: Boolean, errorMessage: String?, result: String ->
            binding!!.includeRV.swipeContainer.isRefreshing = false
            if (isSuccess) {
                try {
                    // A result that is not a JSON object, or has no "rows" array, throws here and
                    // ends in the empty state below.
                    val mainObjArr = JSONObject(result).getJSONArray("rows")
                    if (mainObjArr.length() > 0) {
                        checkEmpty(false)
                        // Reset for each row, so a row without a "community" object shows no
                        // community.
                        var communityName: String = ""
                        var communityId: Int = 0
                        // New lists on each load, so a refresh replaces the earlier rows instead
                        // of adding to them.
                        showList = ArrayList<MyCommunity_Dto>()
                        communityNameIdList = ArrayList<Int>()
                        for (i in 0 until mainObjArr.length()) {
                            val singleObject = mainObjArr.optJSONObject(i)
                            val community = singleObject.optJSONObject("community")
                            communityName = ""
                            communityId = 0
                            // The opt getters return defaults when a key is missing: 0 for numbers
                            // and "" for remark. For example, a row {"id":5,"version":2} with no
                            // community becomes name "", communityId 0, joiningDate 0 and exitDate
                            // 0.
                            val id = singleObject.optInt("id")
                            val version = singleObject.optInt("version")
                            if (community != null) {
                                communityId = community.optInt("id")
                                communityName = community.optString("value")
                                communityNameIdList!!.add(communityId)
                            }
                            val joiningDate = singleObject.optLong("joiningDate")
                            val remark = singleObject.optString("remark")
                            val exitDate = singleObject.optLong("exitDate")

                            val instance = MyCommunity_Dto(communityName, communityId, joiningDate, remark, exitDate, id, version)
                            showList!!.add(instance)
                        }
                        // A new adapter is built on every successful load and replaces the one set
                        // before.
                        myCommunityAdapter = MyCommunityAdapter(mContext, showList)
                        binding!!.includeRV.recyclerView.adapter = myCommunityAdapter
                        myCommunityAdapter!!.setOnItemClickListener(
                                object : OnItemClickListener {
                                    override fun onItemClick(view: View, position: Int) {
                                        // The position indexes showList, the same list the current
                                        // adapter was built from.
                                        val model = showList!![position]
                                        val intent = Intent(mContext, CommunityDetailsActivity::class.java)
                                        intent.putExtra("selected_data", model)
                                        // The details screen gets the whole id list as well as the
                                        // selected row.
                                        intent.putExtra("community_list", communityNameIdList)
                                        intent.putExtra("isOptout", true)
                                        startActivity(intent)
                                    }
                                })


                    } else {
                        checkEmpty(true)
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    ProjectUtils.showLog(TAG, "" + ex.message)
                    checkEmpty(true)
                }
            } else {
                // A failed request shows the same empty state as an empty "rows" array, and its
                // message only goes to the log.
                checkEmpty(true)
                ProjectUtils.showLog(TAG, errorMessage)
            }
        }
    }


    /**
     * INVISIBLE keeps the hidden view's layout space, so the list and the empty view overlap
     * rather than shift. The title is set again each time the empty state is shown.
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

    private fun firebaseEventLog(key: String) {
        val bundle = Bundle()
        // Every event carries the user id read from SharedPrefrenceManager under the key
        // "StudentId". It relies on Initialize having created the manager and the analytics
        // instance.
        bundle.putInt("StudentId", sharedPrefrenceManager!!.userIDFromKey)
        firebaseAnalytics!!.logEvent(key, bundle)
    }
}
