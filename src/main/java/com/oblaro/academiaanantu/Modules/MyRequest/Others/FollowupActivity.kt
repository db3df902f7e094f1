/*
 * Shows the follow-up history of one service request. onCreate reads the request id, code and
 * status from the launching intent and sets up the list and toolbar. It then fetches follow-up
 * rows with a GET call and binds them to a FollowUpAdapter. Pull-to-refresh runs the same fetch
 * again. checkEmpty switches between the list and an empty-state view, and it is used for an empty
 * result, a parse error and a failed call.
 */
package com.oblaro.academiaanantu.Modules.MyRequest.Others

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
import com.oblaro.academiaanantu.Helpers.Objects.StatusClass
import com.oblaro.academiaanantu.Modules.Dashboard.DashboardActivity
import com.oblaro.academiaanantu.Modules.MyRequest.Others.Adapters.FollowUpAdapter
import com.oblaro.academiaanantu.Modules.MyRequest.Others.Models.FollowUp_Dto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.FollowupListBinding
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * Expects the extras "requestId" and "requestCode" as strings and "status" as an int.
 */
class FollowupActivity : BaseActivity() {
    private lateinit var mContext: Context
    private val TAG = FollowupActivity::class.java.simpleName
    lateinit var binding: FollowupListBinding

    var followUpAdapter: FollowUpAdapter? = null
    var followUpList: ArrayList<FollowUp_Dto>? = null
    var linearLayoutManager: LinearLayoutManager? = null

    /**
     * These three fields keep their defaults of 0 and empty strings until onCreate copies the
     * intent extras into them.
     */
    var requestStatusId: Int = 0
    var requestId = ""
    var requestCode = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = FollowupListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        ProjectUtils.showLog(TAG, "onCreate")
        mContext = this@FollowupActivity
        // Initialize runs before requestId is assigned. This works because the refresh listener
        // reads the field only when a swipe fires, and by then onCreate has set it.
        Initialize()

        // Both string extras are required. If either one is missing, the !! throws and onCreate
        // fails.
        requestId = intent.getStringExtra("requestId")!!
        requestCode = intent.getStringExtra("requestCode")!!
        // When no "status" extra is present, status 0 is passed to StatusClass.
        requestStatusId = intent.getIntExtra("status", 0)
        binding.tvRequestId.text = "Request ID: ${requestCode}"

        //handle Request status
        StatusClass.getRequestStatus(
            mContext,
            binding.tvRequestStatus,
            requestStatusId
        )
        // The first load passes true for isLoading. A refresh passes false.
        populateFollowupContent(requestId, true)
    }

    /*************************************************************************************
    initialize variables
     *************************************************************************************/
    private fun Initialize() {
        linearLayoutManager = LinearLayoutManager(mContext)
        binding.includeRV.recyclerView.layoutManager = linearLayoutManager
        binding.includeRV.recyclerView.itemAnimator = DefaultItemAnimator()
        binding.includeRV.recyclerView.isNestedScrollingEnabled = false
        binding.includeTb.groupToolbar.title =
            translationManager.FOLLOW_UP_DETAILS_KEY.uppercase(Locale.ROOT)
        setSupportActionBar(binding.includeTb.groupToolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        if (Flags.COLOR_FLAG) {
            setScreenThemeColor(R.color.colorMyRequest, binding.includeTb.groupToolbar)
        }
        binding.includeRV.swipeContainer.setColorSchemeColors(
            ContextCompat.getColor(mContext, R.color.colorPrimary)
        )
        // Each swipe also calls getNotifications before it fetches the follow-ups again.
        binding.includeRV.swipeContainer.setOnRefreshListener {
            firebaseEventLog("REFRESH")
            getNotifications()
            populateFollowupContent(requestId, false)
        }
    }

    /*************************************************************************************
     * Get Follow-Up Details
     ************************************************************************************/
    private fun populateFollowupContent(requestId: String, isLoading: Boolean) {
        firebaseEventLog("MY_REQUEST_FOLLOW_UP_DETAILS")
        // The same request runs for the first load and for every refresh. The callback below
        // either replaces the whole list or shows the empty state.
        NetworkCalls(mContext).getResponseWithGetMethod(
            mContext,
            "https://portal.example/rest/certificateServiceRequest/gridDataFollowup",
            isLoading,
            HashMap<String, String>().apply {
                // Only serviceRequestId changes between calls. The paging values page 1, start 0
                // and limit -1 are sent unchanged every time.
                put("serviceRequestId", requestId)
                put("page", "1")
                put("start", "0")
                put("limit", "-1")
            },
        ) { status: Boolean, message: String, response: String ->
            binding.includeRV.swipeContainer.isRefreshing = false
            if (status) {
                try {
                    val responseObj = JSONObject(response)
                    // optJSONArray gives null when "rows" is missing or is not an array. A null
                    // array and an empty array both lead to the empty state.
                    val responseArray: JSONArray? = responseObj.optJSONArray("rows")
                    if (responseArray != null && responseArray.length() > 0) {
                        checkEmpty(false)
                        followUpList = ArrayList()
                        for (i in 0 until responseArray.length()) {
                            val object1 = responseArray.optJSONObject(i)
                            // optLong returns 0 when a date field is absent or not numeric, so a
                            // missing date reaches FollowUp_Dto as 0.
                            val plannedFollowupDate = object1.optLong("plannedFollowupDate")
                            val actualFollowupDate = object1.optLong("actualFollowupDate")
                            val nextFollowupDate = object1.optLong("nextFollowupDate")
                            val remarks = object1.optString("remarks")
                            val user_key = object1.optJSONObject("user")
                            val userValue = user_key!!.optString("value")
                            val academyLocation_key = object1.optJSONObject("academyLocation")
                            val locationValue = academyLocation_key!!.optString("value")
                            followUpList!!.add(
                                FollowUp_Dto(
                                    plannedFollowupDate,
                                    actualFollowupDate,
                                    nextFollowupDate, userValue, remarks, locationValue
                                )
                            )
                        }
                        followUpAdapter = FollowUpAdapter(mContext, followUpList)
                        binding.includeRV.recyclerView.adapter = followUpAdapter
                    } else {
                        checkEmpty(true)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ProjectUtils.showLog(TAG, "" + e.message)
                    checkEmpty(true)
                }
            } else {
                // Only the failure branch calls hideProgressDialog.
                hideProgressDialog()
                checkEmpty(true)
                ProjectUtils.showLog(TAG, message)
            }
        }
    }

    /*************************************************************************************
    create option menu
     *************************************************************************************/
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // This relies on super having built a menu that contains R.id.refresh. Here that item is
        // hidden, and refreshing is left to the swipe gesture.
        menu.findItem(R.id.refresh).setVisible(false)
        return true
    }

    /*************************************************************************************
    handle on option menu click
     *************************************************************************************/
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.getItemId()) {
            R.id.dashboardMenu -> {
                val intent = Intent(this, DashboardActivity::class.java)
                // CLEAR_TASK together with NEW_TASK removes the current task stack, so the
                // dashboard becomes the new root. finish then closes this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                finish()
            }

            android.R.id.home -> {
                onBackPressed()
            }

        }
        // Every item falls through to super, including the two handled above.
        return super.onOptionsItemSelected(item)
    }

    /*************************************************************************************
    state layout
     *************************************************************************************/
    private fun checkEmpty(isEmpty: Boolean) {
        if (isEmpty) {
            // INVISIBLE keeps the list's layout space. The state view takes its place on screen.
            binding.includeRV.recyclerView.setVisibility(View.INVISIBLE)
            binding.includeRV.superStateView.setVisibility(View.VISIBLE)
        } else {
            binding.includeRV.recyclerView.setVisibility(View.VISIBLE)
            binding.includeRV.superStateView.setVisibility(View.INVISIBLE)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The slide-out animation is set after super.onBackPressed, and finish is then called
        // explicitly. The home button reaches this same path through onOptionsItemSelected.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        finish()
    }
}
