/*
 * Loads the current student's transport routes from the server, shows them in a list and opens a
 * detail screen for the tapped route. onCreate inflates the binding, Initialize sets up the
 * toolbar, the RecyclerView and swipe-to-refresh, and then the first fetch runs with the flag
 * true. A refresh fetches again with the flag false. The response callback turns the JSON rows
 * into Transport_Dto objects held in showList, attaches a new TransportAdapter, and switches
 * between the list and the empty state through checkEmpty. The click listener reads the chosen
 * item from that same showList by its adapter position.
 */
package com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Services.TransportDetails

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
import com.oblaro.academiaanantu.Interfaces.OnItemClickListener
import com.oblaro.academiaanantu.Modules.Dashboard.DashboardActivity
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.TransportListActivityBinding

import java.util.HashMap
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

class TransportListActivity : BaseActivity() {
    lateinit var mContext: Context
    /**
     * Stays null until a response with at least one row arrives. Each later non-empty load
     * replaces it with a new list.
     */
    var showList: ArrayList<Transport_Dto>? = null
    lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var transportAdapter: TransportAdapter

    lateinit var binding: TransportListActivityBinding
    private val TAG = "TransportListActivity"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = TransportListActivityBinding.inflate(
            layoutInflater
        )
        val view = binding.root
        setContentView(view)
        ProjectUtils.showLog(TAG, "onCreate")
        mContext = this
        // Initialize runs before the first fetch so the RecyclerView already has its layout
        // manager when the callback attaches an adapter.
        Initialize()
        populateTransportContents(true)
    }

    private fun Initialize() {
        binding.includeTB.groupToolbar.setTitle(
            translationManager.TRANSPORT_DETAILS_KEY.uppercase(
                Locale.ROOT
            )
        )
        setSupportActionBar(binding.includeTB.groupToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        if (Flags.COLOR_FLAG) {
            setScreenThemeColor(R.color.colorServices, binding.includeTB.groupToolbar)
        }

        linearLayoutManager = LinearLayoutManager(mContext)
        binding.includeRV.recyclerView.layoutManager = linearLayoutManager
        binding.includeRV.recyclerView.itemAnimator = DefaultItemAnimator()
        binding.includeRV.recyclerView.isNestedScrollingEnabled = false

        binding.includeRV.swipeContainer
            .setColorSchemeColors(ContextCompat.getColor(mContext, R.color.colorPrimary))
        // A pull-to-refresh logs an event, calls the inherited getNotifications, and reloads the
        // routes with the flag false instead of the true used on first load.
        binding.includeRV.swipeContainer.setOnRefreshListener {
            firebaseEventLog("REFRESH")
            getNotifications()
            populateTransportContents(false)
        }
    }

    private fun populateTransportContents(flag: Boolean) {
        val networkCalls = NetworkCalls(mContext)
        val params: MutableMap<String, String> = HashMap()
        params["userId"] = networkCalls.studentId.toString()
        params["page"] = "1"
        params["start"] = "0"
        params["limit"] = "-1"
        // The callback first stops the swipe spinner, so it never stays on, whether the call
        // succeeds, fails or fails to parse.
        networkCalls.getResponseWithGetMethod(
            mContext,"https://portal.example/rest/transServiceRouteUser/findTransportReportsForUser", flag,params
        ) { status: Boolean, response: String?, res: String ->
            binding.includeRV.swipeContainer.isRefreshing = false
            if (status) {
                try {
                    val jsonResObj = JSONObject(res)
                    val jsonArray: JSONArray
                    // The code takes the "whatever" array when present and otherwise "rows". If
                    // neither exists, getJSONArray throws, and the catch below shows the empty
                    // state.
                    if (jsonResObj.has("whatever")) {
                        jsonArray = jsonResObj.getJSONArray("whatever")
                    } else {
                        jsonArray = jsonResObj.getJSONArray("rows")
                    }
                    // With zero rows the empty state is shown and showList keeps its earlier
                    // contents. The earlier adapter also stays attached, behind the hidden list.
                    if (jsonArray.length() > 0) {
                        checkEmpty(false)
                        showList = ArrayList<Transport_Dto>()
                        for (i in 0 until jsonArray.length()) {
                            val jsonObject = jsonArray.optJSONObject(i)
                            // The optString, optDouble and optLong getters give "", NaN and 0 for
                            // missing keys, so an incomplete row still becomes a Transport_Dto.
                            val serviceRouteName = jsonObject.optString("serviceRouteName")
                            val routeName = jsonObject.optString("routeName")
                            val serviceRouteStop = jsonObject.optString("serviceRouteStop")
                            val vehicleNumber = jsonObject.optString("vehicleNumber")
                            val responsiblePersonN = jsonObject.optString("responsiblePersonN")
                            val startFrom = jsonObject.optString("startFrom")
                            val endsAt = jsonObject.optString("endsAt")
                            val distanceCovered = jsonObject.optDouble("distanceCovered")
                            val startTime = jsonObject.optLong("startTime")
                            val endTime = jsonObject.optLong("endTime")
                            val transport_dto = Transport_Dto(serviceRouteName,
                                routeName,
                                serviceRouteStop,
                                vehicleNumber,
                                responsiblePersonN,
                                startFrom,
                                endsAt,
                                distanceCovered,
                                startTime,
                                endTime)
                            showList!!.add(transport_dto)
                        }
                        // Each successful load builds a new adapter over the new showList,
                        // replacing the one from the previous load.
                        transportAdapter = TransportAdapter(mContext, showList)
                        binding.includeRV.recyclerView.adapter = transportAdapter
                        transportAdapter.setOnItemClickListener(object : OnItemClickListener {
                            override fun onItemClick(view: View?, position: Int) {
                                // The position indexes showList, which is the same list the
                                // adapter was built from.
                                val data = showList!![position]
                                val intent = Intent(mContext, TransportDetailActivity::class.java)
                                // The selected DTO goes to TransportDetailActivity as an extra
                                // under the key "selected_data".
                                intent.putExtra("selected_data", data)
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
                // On a failed request the empty state is shown and the raw response text is
                // logged.
                checkEmpty(true)
                ProjectUtils.showLog(TAG, response)
            }
        }
    }

    private fun checkEmpty(empty: Boolean) {
        if (empty) {
            // INVISIBLE rather than GONE keeps the list's layout space while the state view covers
            // it.
            binding.includeRV.recyclerView.visibility = View.INVISIBLE
            binding.includeRV.superStateView.visibility = View.VISIBLE
            binding.includeRV.superStateView.titleText = "No data found"
        } else {
            binding.includeRV.recyclerView.visibility = View.VISIBLE
            binding.includeRV.superStateView.visibility = View.INVISIBLE
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // Hides the refresh item once the super call has built the menu, and returns true so the
        // menu is still shown.
        menu.findItem(R.id.refresh).isVisible = false
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.dashboardMenu -> {
                val intent = Intent(this, DashboardActivity::class.java)
                // NEW_TASK together with CLEAR_TASK discards the back stack, so the dashboard
                // becomes the only screen. Finishing this activity afterwards matches that.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
            }
            // The toolbar's up arrow goes through onBackPressed, so it gets the same slide
            // animation and finish as the system back key.
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The slide-left and slide-right transition is set right after the back action so it
        // applies to leaving this screen.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        finish()
    }
}
