/*
 * Loads the person's service rows from the personServiceStatusgridData endpoint and turns each
 * JSON row into a MyService_Dto. It shows them through MyServiceAdapter, and tapping a row opens
 * ServiceDetailActivity. A load runs when the view is created, on pull-to-refresh, and on resume
 * while AcademiaApp.IS_UPDATE is set. Initialize must run before any load, because
 * firebaseEventLog dereferences sharedPrefrenceManager and firebaseAnalytics. Failed requests,
 * empty rows and parse errors all go through checkEmpty to show the state view instead of the
 * list.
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
import com.oblaro.academiaanantu.Helpers.AcademiaApp
import com.oblaro.academiaanantu.Interfaces.OnItemClickListener
import com.oblaro.academiaanantu.Manager.SharedPrefrenceManager
import com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Services.MyServices.Adapters.MyServiceAdapter
import com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Services.MyServices.AddServiceActivity
import com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Services.MyServices.Models.MyService_Dto
import com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Services.MyServices.ServiceDetailActivity
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.ServiceCurrentFragmentBinding
import org.json.JSONObject

class CurrentServiceFragment : Fragment() {

    private val TAG = "CurrentServiceFragment"
    var binding: ServiceCurrentFragmentBinding? = null
    var baseActivity: BaseActivity? = null
    @JvmField
    var mContext: Context? = null
    var sharedPrefrenceManager: SharedPrefrenceManager? = null
    var firebaseAnalytics: FirebaseAnalytics? = null
    var linearLayoutManager: LinearLayoutManager? = null
    var showList: ArrayList<MyService_Dto>? = null
    var myServiceAdapter: MyServiceAdapter? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = ServiceCurrentFragmentBinding.inflate(layoutInflater)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ProjectUtils.showLog(TAG, "onViewCreated")
        // The host activity serves as context; Initialize and populateCurrentContent use it with
        // non-null assertions, so the fragment must be attached here.
        mContext = activity
        baseActivity = BaseActivity()
        // This order matters: populateCurrentContent logs an analytics event that needs the
        // objects Initialize creates.
        Initialize()
        populateCurrentContent(true)

    }


    override fun onResume() {
        super.onResume()
        // If the flag is already set when the view is first shown, this and onViewCreated each
        // send a request.
        if (AcademiaApp.IS_UPDATE) {
            populateCurrentContent(true)
        }
        // The flag is cleared on every resume, so a set flag causes at most one extra reload.
        AcademiaApp.IS_UPDATE = false
    }

    private fun Initialize() {
        linearLayoutManager = LinearLayoutManager(mContext)
        sharedPrefrenceManager = SharedPrefrenceManager(mContext)
        firebaseAnalytics = FirebaseAnalytics.getInstance(mContext!!)
        binding!!.includeRV.recyclerView.layoutManager = linearLayoutManager
        binding!!.includeRV.recyclerView.itemAnimator = DefaultItemAnimator()
        binding!!.includeRV.recyclerView.isNestedScrollingEnabled = false

        binding!!.ivAdd.setOnClickListener{
            // Returning from AddServiceActivity reloads the list only if IS_UPDATE is true by the
            // next onResume.
            startActivity(Intent(mContext,AddServiceActivity::class.java))
            requireActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom)
        }

        ProjectUtils.showHideFloating(binding!!.includeRV.recyclerView,binding!!.ivAdd)

        binding!!.includeRV.swipeContainer.setColorSchemeColors(
            ContextCompat.getColor(
                mContext!!,
                R.color.colorPrimary
            )
        )
        // Refreshing passes false for isLoading, since the swipe indicator already shows progress;
        // the response callback stops that indicator.
        binding!!.includeRV.swipeContainer.setOnRefreshListener {
            firebaseEventLog("REFRESH")
            populateCurrentContent(false)

        }
    }

    fun populateCurrentContent(isLoading: Boolean) {
        firebaseEventLog("MY_SERVICES_CURRENT")
        val networkCalls = NetworkCalls(mContext)
        val reqParams = HashMap<String, String>()
        // The person id is read from NetworkCalls, and paging values go as strings in the GET
        // parameters.
        reqParams["personId"] = networkCalls.personId.toString()
        reqParams["page"] = "1"
        reqParams["start"] = "0"
        reqParams["limit"] = "-1"
        networkCalls.getResponseWithGetMethod(
            mContext,
            "https://campus.example/rest/personServiceOpted/personServiceStatusgridData",
            isLoading,
            reqParams
        ) { isSuccess, errorText, responseObject ->
            binding!!.includeRV.swipeContainer.isRefreshing = false
            // The refresh indicator has been turned off above for success and failure alike.
            if (isSuccess) {

                try {
                    // If the response has no "rows" array, getJSONArray throws and the catch below
                    // shows the empty state.
                    val myFavouritesReqObj = JSONObject(responseObject.toString())
                    val array = myFavouritesReqObj.getJSONArray("rows")
                    if (array.length() > 0) {
                        checkEmpty(false)
                        // A new list is built on every successful load, and a new adapter is
                        // attached at the end.
                        showList = ArrayList()


                        var serviceName = ""
                        var serviceId = 0

                        var schemeName = ""
                        var schemeId = 0

                        var feePlanName = ""
                        var feePlanId = 0
                        for (i in 0 until array.length()) {

                            val jsonObject = array.optJSONObject(i)
                            val id = jsonObject.optInt("id")
                            val version = jsonObject.optInt("version")
                            // These are reset for each row so a row without a nested object gets
                            // "" and 0, not the previous row's values; for example, if row 0 has
                            // service {id 5} and row 1 has no service, row 1 gets serviceId 0.
                            serviceName = ""
                            serviceId = 0
                            feePlanName = ""
                            feePlanId = 0
                            schemeName = ""
                            schemeId = 0
                            val service = jsonObject.optJSONObject("service")
                            if (service != null) {
                                serviceName = service.optString("value")
                                serviceId = service.optInt("id")
                            }
                            val feePlan = jsonObject.optJSONObject("feePlan")
                            if (feePlan != null) {
                                feePlanName = feePlan.optString("value")
                                feePlanId = feePlan.optInt("id")
                            }

                            val scheme = jsonObject.optJSONObject("feePlanRuleStage")
                            if (scheme != null) {
                                schemeId = scheme.optInt("id")
                                schemeName = scheme.optString("value")
                            }

                            val remarks = jsonObject.optString("remarks")
                            // org.json's optLong gives 0 for a missing field, and optDouble gives
                            // NaN for a missing amountToBePaid.
                            val fromDate = jsonObject.optLong("fromDate")
                            val toDate = jsonObject.optLong("tillDate")
                            val amountToBePaid = jsonObject.optDouble("amountToBePaid")
                            val feePlanRuleId = jsonObject.optInt("feePlanRuleId")

                            val myServices = MyService_Dto(
                                id,
                                version,
                                serviceName,
                                serviceId,
                                remarks,
                                feePlanName,
                                feePlanId,
                                schemeName,
                                schemeId,
                                fromDate,
                                toDate,
                                amountToBePaid,
                                feePlanRuleId
                            )
                            showList!!.add(myServices)
                        }
                        // The adapter and the click handler share the same showList reference, so
                        // the clicked position indexes the same item that was displayed.
                        myServiceAdapter = MyServiceAdapter(mContext, showList)
                        binding!!.includeRV.recyclerView.adapter = myServiceAdapter
                        myServiceAdapter!!.setOnItemClickListener(object : OnItemClickListener {
                            override fun onItemClick(view: View, position: Int) {
                                val selectedObject = showList!![position]
                                val intent = Intent(mContext, ServiceDetailActivity::class.java)
                                intent.putExtra("selected_data", selectedObject)
                                // This screen always opens the detail view with isOptout set to
                                // true, along with the selected DTO.
                                intent.putExtra("isOptout", true)
                                startActivity(intent)
                            }
                        })

                    } else {
                        checkEmpty(true)
                    }

                } catch (e: Exception) {
                    // Any parsing exception discards the whole list and shows the empty state
                    // instead of partial results.
                    e.printStackTrace()
                    ProjectUtils.showLog(TAG, "" + e.message)
                    checkEmpty(true)
                }

            } else {
                // A failed request shows the empty state and logs the error text.
                checkEmpty(true)
                ProjectUtils.showLog(TAG, errorText)
            }
        }
    }

    /**
     * INVISIBLE is used, not GONE, so the hidden view still keeps its layout space.
     */
    private fun checkEmpty(isEmptyList: Boolean) {
        if (isEmptyList) {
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
        // Every event carries the stored user id under StudentId, so sharedPrefrenceManager must
        // already be initialized.
        bundle.putInt("StudentId", sharedPrefrenceManager!!.userIDFromKey)
        firebaseAnalytics!!.logEvent(key, bundle)
    }
}
