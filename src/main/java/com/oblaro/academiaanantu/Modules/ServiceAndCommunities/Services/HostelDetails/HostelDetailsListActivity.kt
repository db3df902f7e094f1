/*
 * Shows the hostel allotment history for the person id held by NetworkCalls. onCreate sets up the
 * toolbar and list, then fetches records with a progress indicator. A swipe refresh logs an event,
 * refreshes notifications and fetches again without that indicator. Each successful response is
 * parsed into HostelDetails_Dto objects, which go into a new adapter, and tapping a row opens
 * HostelDetailsActivity with that record as a Serializable extra. An empty or failed response
 * hides the list and shows a "No data found" state view.
 */
package com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Services.HostelDetails

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
import com.oblaro.academiaanantu.FastNetworking.NetworkCalls
import com.oblaro.academiaanantu.Interfaces.OnItemClickListener
import com.oblaro.academiaanantu.Modules.Dashboard.DashboardActivity
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.HostelDetailsListBinding
import org.json.JSONArray
import org.json.JSONObject
import java.io.Serializable
import java.util.HashMap

class HostelDetailsListActivity : BaseActivity() {
    private val TAG = "HostelDetailsListActivity"
    var binding: HostelDetailsListBinding?=null
    @JvmField var mContext: Context?=null
    var linearLayoutManager: LinearLayoutManager?=null
    /**
     * Replaced by a new list on every successful load; the click handler reads from it, so its
     * indices match the adapter, which holds this same list.
     */
    var showList: ArrayList<HostelDetails_Dto>?=null
    var hostelDetailsAdapter: HostelDetailsAdapter?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding= HostelDetailsListBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        ProjectUtils.showLog(TAG, "onCreate")
        mContext=this
        // Initialize must run first: it attaches the layout manager and refresh listener that the
        // first load's results rely on.
        Initialize()
        populateHostelListContents(true)
    }

    private fun Initialize() {
        // translationManager comes from the base class; the title is shown in upper case.
        binding!!.includeTB.groupToolbar.setTitle(translationManager.HOSTEL_DETAILS_KEY.uppercase())
        setSupportActionBar(binding!!.includeTB.groupToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The services colour is applied to the toolbar only when Flags.COLOR_FLAG is set.
        if (Flags.COLOR_FLAG) {
            setScreenThemeColor(R.color.colorServices, binding!!.includeTB.groupToolbar)
        }
        linearLayoutManager= LinearLayoutManager(mContext)
        binding!!.includeRV.recyclerView.layoutManager = linearLayoutManager
        binding!!.includeRV.recyclerView.itemAnimator = DefaultItemAnimator()
        binding!!.includeRV.recyclerView.isNestedScrollingEnabled = false
        binding!!.includeRV.swipeContainer.setColorSchemeColors(
            ContextCompat.getColor(
                mContext!!,
                R.color.colorPrimary
            )
        )
        // Passing false skips the progress indicator, because the swipe spinner already shows
        // progress; the response callback stops that spinner.
        binding!!.includeRV.swipeContainer.setOnRefreshListener(OnRefreshListener {
            firebaseEventLog("REFRESH")
            getNotifications()
            populateHostelListContents(false)
        })
    }

    /**
     * isLoading is passed on to getResponseWithGetMethod: true on first open, false on swipe
     * refresh.
     */
    private fun populateHostelListContents(isLoading: Boolean) {
        val mNetworkCalls = NetworkCalls(mContext)
        val params: HashMap<String, String> = HashMap()
        params["personId"] = mNetworkCalls.personId.toString()
        params["page"] = "1"
        params["start"] = "0"
        params["limit"] = "-1"
        mNetworkCalls.getResponseWithGetMethod(mContext,"https://campus-portal.example/rest/hostelReport/student/findHostelHistory",isLoading,params) {success, message, response ->
            binding!!.includeRV.swipeContainer.isRefreshing = false
            if (success)
            {
                try {
                    val jsonObject = JSONObject(response.toString())
                    // The list comes under "whatever" when present, otherwise under "rows"
                    val jsonArray: JSONArray = if (jsonObject.has("whatever")) {
                        jsonObject.getJSONArray("whatever")
                    } else {
                        // getJSONArray throws if the key is missing or not an array; the catch
                        // below then abandons this load.
                        jsonObject.getJSONArray("rows")
                    }

                    if (jsonArray.length() > 0)
                    {
                        checkEmpty(false)
                        // A fresh list is built so the adapter from an earlier load is never
                        // changed underneath it.
                        showList = ArrayList()

                        for (i in 0 until jsonArray.length()) {
                            val innerObject = jsonArray.optJSONObject(i)

                            // optString returns an empty string for a missing key, so absent
                            // fields reach the DTO as empty text, not null.
                            val hostelCode = innerObject.optString("hostelCode")
                            val hostelName = innerObject.optString("hostelName")
                            val buildingCode = innerObject.optString("buildingCode")
                            val buildingName = innerObject.optString("buildingName")
                            val floorNo = innerObject.optString("floorNo")
                            val roomNo = innerObject.optString("roomNo")
                            val roomType = innerObject.optString("roomType")
                            val allotmentDate = innerObject.optString("allotmentDate")
                            val allottedBy = innerObject.optString("allottedBy")
                            val status = innerObject.optString("status")
                            val bedNo = innerObject.optString("bedNo")
                            val checkInDate = innerObject.optString("checkInDate")
                            val checkOutDate = innerObject.optString("checkOutDate")
                            val checkInRemark = innerObject.optString("checkInRemark")
                            val encryptedDocId = innerObject.optString("encryptedDocId")

                            // Stays empty unless the record holds a nested documentId object. For
                            // example, {"documentId":{"id":"42"}} yields "42", while a plain
                            // string or a missing value leaves it empty.
                            var documentId = ""
                            val documentObject = innerObject.optJSONObject("documentId")
                            if (documentObject != null) {
                                documentId = documentObject.optString("id")
                            }


                            // The arguments are positional, so their order must match the
                            // HostelDetails_Dto constructor parameters exactly.
                            val dto = HostelDetails_Dto(
                                hostelCode,
                                hostelName,
                                buildingCode,
                                buildingName,
                                floorNo,
                                roomNo,
                                roomType,
                                allotmentDate,
                                allottedBy,
                                status,
                                bedNo,
                                checkInDate,
                                checkOutDate,
                                checkInRemark,
                                documentId,
                                encryptedDocId
                            )
                            showList!!.add(dto)
                        }

                        // Each load creates and attaches a new adapter instead of updating the old
                        // one.
                        hostelDetailsAdapter= HostelDetailsAdapter(mContext, showList)
                        binding!!.includeRV.recyclerView.adapter = hostelDetailsAdapter
                        hostelDetailsAdapter!!.setOnItemClickListener(object : OnItemClickListener {
                            override fun onItemClick(view: View?, position: Int) {
                                // position indexes showList, the same list handed to the adapter,
                                // so it picks the record of the tapped row.
                                val dto = showList!!.get(position)
                                val intent= Intent(mContext, HostelDetailsActivity::class.java)
                                // The explicit cast selects the Serializable overload of putExtra;
                                // it throws at run time if the DTO does not implement
                                // Serializable.
                                intent.putExtra("selected_data", dto as Serializable)
                                startActivity(intent)
                            }
                        })
                    }
                    else
                    {
                        // A successful response with an empty array counts as no data.
                        checkEmpty(true)
                    }

                } catch (e: Exception) {
                    // A parse error is only printed, so the screen keeps whatever list and
                    // visibility it showed before.
                    e.printStackTrace()
                }
            }
            else
            {
                // Failure path: the progress dialog is dismissed here, and the message goes to the
                // log, not to the user.
                hideProgressDialog()
                checkEmpty(true)
                ProjectUtils.showLog(TAG,message)
            }
        }
    }

    private fun checkEmpty(is_empty: Boolean) {
        if (is_empty) {
            // INVISIBLE keeps the list's layout space while the state view is shown over it.
            binding!!.includeRV.recyclerView.visibility = View.INVISIBLE
            binding!!.includeRV.superStateView.visibility = View.VISIBLE
            binding!!.includeRV.superStateView.setTitleText("No data found")
        } else {
            binding!!.includeRV.recyclerView.visibility = View.VISIBLE
            binding!!.includeRV.superStateView.visibility = View.INVISIBLE
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // Assumes the menu built by the base class contains R.id.refresh; the item is hidden on
        // this screen.
        val item = menu.findItem(R.id.refresh)
        item.isVisible= false
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when (id)
        {
            // Goes through the onBackPressed override below, so the slide-out animation also plays
            // for the toolbar's up button.
            android.R.id.home ->{ onBackPressed()
            }
            R.id.dashboardMenu ->{
                val dashboardIntent= Intent(this, DashboardActivity::class.java)
                // Clearing the task makes the dashboard the only activity left, and finish also
                // closes this screen.
                dashboardIntent.flags=Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(dashboardIntent)
                finish()
            }
        }
        // The base class's result is returned even for the items handled above.
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The slide animation overrides the default one for this back navigation.
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right)
        finish()
    }
}
