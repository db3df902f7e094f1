/*
 * Lists the academy locations of one committee. The committee arrives as a serialized
 * MyCommittee_Dto under the "id" extra, and its id is sent as a GET query parameter. The reply's
 * "committeeAcademyLocations" array is reduced to sorted, de-duplicated location names and given
 * to AcademyLocationAdapter. Pull to refresh repeats the request, and checkEmpty swaps the list
 * for the empty state view when there is no data, parsing fails or the request fails. Menu and
 * back handling match the other group screens.
 */
package com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Groups.MyCommittees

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
import com.oblaro.academiaanantu.Modules.Dashboard.DashboardActivity
import com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Groups.MyCommittees.Adapters.AcademyLocationAdapter
import com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Groups.MyCommittees.Models.MyCommittee_Dto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.AcademyLocationListBinding

import org.json.JSONObject

class AcademyLocationActivity : BaseActivity() {

    private var mContext: Context? = null
    var binding: AcademyLocationListBinding? = null
    private val TAG = "AcademyLocationActivity"


    /**
     * Rebuilt on every non-empty successful response, so refreshes never pile up old entries.
     */
    private var academyLocationList: ArrayList<String>? = null
    var myCommitteeDto: MyCommittee_Dto? = null
    var linearLayoutManager: LinearLayoutManager? = null
    var academyLocationAdapter: AcademyLocationAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AcademyLocationListBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        ProjectUtils.showLog(TAG, "onCreate Start")
        mContext = this
        Initialize()
    }

    private fun Initialize() {

        binding!!.includeTB.groupToolbar.title =
            translationManager.ACADEMY_LOCATION_KEY.uppercase()
        setSupportActionBar(binding!!.includeTB.groupToolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        if (Flags.COLOR_FLAG) setScreenThemeColor(R.color.colorGroups, binding!!.includeTB.groupToolbar)




        linearLayoutManager = LinearLayoutManager(mContext)
        binding!!.includeRV.recyclerView.layoutManager = linearLayoutManager
        binding!!.includeRV.recyclerView.itemAnimator = DefaultItemAnimator()
        binding!!.includeRV.recyclerView.isNestedScrollingEnabled = false

        // Must be set before populateAcademyLocation, which reads it with !!; a missing extra
        // throws there.
        myCommitteeDto = intent.getSerializableExtra("id") as MyCommittee_Dto?
        populateAcademyLocation(true)
        val mColor: Int = ContextCompat.getColor(mContext!!, R.color.colorPrimary)
        binding!!.includeRV.swipeContainer.setColorSchemeColors(mColor)
        // A refresh logs an event, calls getNotifications and repeats the request with isLoading
        // false, unlike the first load.
        binding!!.includeRV.swipeContainer.setOnRefreshListener {
            firebaseEventLog("REFRESH")
            getNotifications()
            populateAcademyLocation(false)
        }


    }

    private fun populateAcademyLocation(isLoading: Boolean) {
        val mId = myCommitteeDto!!.id.toString()
        // The callback first stops the swipe spinner, so the indicator clears whether the request
        // succeeded or failed.
        NetworkCalls(mContext)
            ?.getResponseWithGetMethod(
                mContext,
                "https://campus.example/rest/committee/findById",
                isLoading,
                hashMapOf("id" to mId)
            ) { status, message, response ->
                binding!!.includeRV.swipeContainer.setRefreshing(false)
                if (status) {
                    try {
                        val respObj = JSONObject(response.toString())

                        // Holds a JSON array despite its name; a missing key throws JSONException,
                        // which the catch below turns into the empty state.
                        val jsonObject = respObj.getJSONArray("committeeAcademyLocations")

                        if (jsonObject.length() > 0) {
                            checkEmpty(false)
                            academyLocationList = ArrayList<String>()
                            var alObj: JSONObject?
                            var alString = ""

                            for (j in 0 until jsonObject.length()) {
                                // Each entry's nested "academyLocation" object gives the display
                                // name in its "value" field; optString gives an empty string when
                                // that field is absent.
                                alObj = jsonObject.optJSONObject(j).optJSONObject("academyLocation")
                                if (alObj != null) {
                                    alString = alObj.optString("value")
                                }

                                academyLocationList!!.add(alString)
                            }
                            // Sorting before the LinkedHashSet keeps the names in sorted order
                            // while dropping repeats, for example [Pune, Delhi, Pune] becomes
                            // [Delhi, Pune, Pune] and then [Delhi, Pune].
                            academyLocationList!!.sort()
                            val uniqueAcademyLocationList =
                                LinkedHashSet(academyLocationList).toMutableList()
                            academyLocationAdapter = AcademyLocationAdapter(
                                mContext,
                                uniqueAcademyLocationList as ArrayList<String>
                            )
                            // Installing a fresh adapter replaces whatever list an earlier load
                            // showed.
                            binding!!.includeRV.recyclerView.adapter = academyLocationAdapter
                        } else checkEmpty(true)


                    } catch (e: Exception) {
                        e.printStackTrace()
                        // Any parsing error shows the empty state instead of leaving stale rows.
                        checkEmpty(true)
                        ProjectUtils.showLog(TAG, "" + e.message)

                    }
                } else {
                    checkEmpty(true)
                    ProjectUtils.showLog(TAG, message)
                }

            }

    }

    /**
     * true hides the list with INVISIBLE, which keeps its layout space, and shows superStateView;
     * false does the reverse.
     */
    private fun checkEmpty(is_empty: Boolean) {
        if (is_empty) {
            binding!!.includeRV.recyclerView.visibility = View.INVISIBLE
            binding!!.includeRV.superStateView.visibility = View.VISIBLE
        } else {
            binding!!.includeRV.superStateView.visibility = View.INVISIBLE
            binding!!.includeRV.recyclerView.visibility = View.VISIBLE
        }
    }

//------------------------------------------------------------
// menu code
//------------------------------------------------------------

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // Expects the menu built by the base class to contain R.id.refresh, since this screen
        // refreshes by swipe instead.
        menu.findItem(R.id.refresh).isVisible = false
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.dashboardMenu -> {
                val intent: Intent = Intent(this, DashboardActivity::class.java)
                // Clears the whole task so the dashboard is the only screen, then finishes this
                // one.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
                finish()
            }
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Plays the reverse slide before finishing.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        finish()
    }

}
