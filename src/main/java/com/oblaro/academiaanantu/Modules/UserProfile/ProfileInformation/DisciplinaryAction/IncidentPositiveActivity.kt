/*
 * Lists the positive incidents returned by the server for the person id held by NetworkCalls, in a
 * swipe-to-refresh list. onCreate inflates the binding, Initialize wires the toolbar, RecyclerView
 * and refresh handler, and populatePositiveContents fetches the rows, maps each one and its
 * documents into PositiveIncident_Dto, and hands the list to a new PositiveIncidentAdapter.
 * checkEmpty switches between the list and an empty-state view when the response is empty, fails
 * or cannot be parsed. Tapping a row opens PositiveIncidentDetailsActivity with that dto as an
 * extra, and the menu offers back and dashboard navigation.
 */
package com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.DisciplinaryAction

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.core.content.ContextCompat
import com.oblaro.academiaanantu.FastNetworking.NetworkCalls
import com.oblaro.academiaanantu.Interfaces.OnItemClickListener
import com.oblaro.academiaanantu.Modules.Dashboard.DashboardActivity
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.DisciplinaryAction.Adapters.PositiveIncidentAdapter
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.DisciplinaryAction.Models.DisciplinaryDocument_Dto
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.DisciplinaryAction.Models.PositiveIncident_Dto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.IncidentPositiveBinding
import java.io.Serializable
import java.util.Locale
import org.json.JSONObject

class IncidentPositiveActivity : BaseActivity() {

    private val TAG = "IncidentPositiveActivity"
    /**
     * Assigned in onCreate before anything else runs; every method dereferences it with !!, so
     * none of them may be called before onCreate sets it.
     */
    var binding: IncidentPositiveBinding? = null
    var positiveIncidentAdapter: PositiveIncidentAdapter? = null
    /**
     * Replaced with a new list on each non-empty response and passed to the adapter, so the click
     * handler's position indexes the same list the adapter shows.
     */
    var showList: ArrayList<PositiveIncident_Dto>? = null
    var linearLayoutManager: LinearLayoutManager? = null
    var mContext: Context? = null
    /**
     * A new list is created for every row before its documents are added, so each dto keeps its
     * own list even though this field is reused.
     */
    var docList: ArrayList<DisciplinaryDocument_Dto>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = IncidentPositiveBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        ProjectUtils.showLog(TAG, "onCreate")
        // Must be set before Initialize, which passes it to LinearLayoutManager and to
        // ContextCompat.getColor with !!.
        mContext = this@IncidentPositiveActivity
        Initialize()
        // The first fetch passes isLoading true; the swipe-refresh handler passes false.
        populatePositiveContents(true)
    }

    private fun Initialize() {

        // Uppercased with Locale.ROOT so the title does not depend on the device locale; !! throws
        // if the translation key is null.
        binding!!.includeTB.groupToolbar.title =
            (translationManager.POSITIVE_INCIDENT_KEY)!!.uppercase(
                Locale.ROOT
            )
        setSupportActionBar(binding!!.includeTB.groupToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The toolbar is recoloured only when Flags.COLOR_FLAG is set.
        if (Flags.COLOR_FLAG) setScreenThemeColor(
            R.color.colorPrimary,
            binding!!.includeTB.groupToolbar
        )
        linearLayoutManager = LinearLayoutManager(mContext)
        binding!!.includeRV.recyclerView.layoutManager = linearLayoutManager
        binding!!.includeRV.recyclerView.itemAnimator = DefaultItemAnimator()
        binding!!.includeRV.recyclerView.isNestedScrollingEnabled = false
        val color = ContextCompat.getColor(mContext!!, R.color.colorPrimary)
        binding!!.includeRV.swipeContainer.setColorSchemeColors(color)

        // Each swipe logs an event, calls getNotifications from BaseActivity, then reloads the
        // whole list.
        binding!!.includeRV.swipeContainer.setOnRefreshListener {
            firebaseEventLog("REFRESH")
            getNotifications()
            populatePositiveContents(false)
        }
        firebaseEventLog("POSITIVE_INCIDENTS")
    }

    private fun populatePositiveContents(isLoading: Boolean) {

        val networkCalls = NetworkCalls(mContext)
        val params = HashMap<String, String>()
        params["personId"] = networkCalls.personId.toString()
        params["page"] = "1"
        params["start"] = "0"
        params["limit"] = "-1"
        val url = "https://portal.example/rest/incident/findAllPositiveIncident"
        // The callback's status picks the branch: true parses the response, false shows the empty
        // state and logs errorMessage.
        networkCalls.getResponseWithGetMethod(mContext,
            url,
            isLoading,
            params
        ) { status, errorMessage, response ->
            if (status) {
                try {
                    val mainObj = JSONObject(response.toString())
                    // getJSONArray throws when "rows" is missing, which the catch turns into the
                    // empty state.
                    val dataArray = mainObj.getJSONArray("rows")
                    if (dataArray.length() > 0) {
                        checkEmpty(false)

                        showList = ArrayList()
                        for (i in 0 until dataArray.length()) {

                            val mObj = dataArray.optJSONObject(i)
                            // type and categoryOfIncident are required: if either object is
                            // absent, !! throws, and a single such row makes the catch show the
                            // empty state for the whole screen.
                            val honourType =
                                mObj.optJSONObject("type")!!.optString("value")
                            val incidentDetails = mObj.optString("incidentDetails")
                            val honourName = mObj.optString("honourName")
                            val reportedByUserName = mObj.optString("reportedByUserName")
                            // optInt and optLong fall back to 0 when the key is missing, so a row
                            // without incidentDate carries 0.
                            val reportedByUserId = mObj.optInt("reportedByUserId")
                            val remarks = mObj.optString("remarks")
                            val incidentDate = mObj.optLong("incidentDate")
                            val incidentCategory =
                                mObj.optJSONObject("categoryOfIncident")!!.optString("value")
                            // The rating is optional; ?. leaves it null instead of throwing.
                            val incidentRating =
                                mObj.optJSONObject("incidentRating")
                                    ?.optString("value")

                            // Stored as text, so a missing count becomes "0".
                            val studentsInvolved =
                                mObj.optInt("studentsInvolved").toString()
                            val documentArray = mObj.optJSONArray("documents")
                            docList = ArrayList()
                            // A missing or empty documents array leaves the row with an empty
                            // list, never null.
                            if (documentArray != null && documentArray.length()>0) {
                                for (j in 0 until documentArray.length()) {

                                    val docObj = documentArray.optJSONObject(j)
                                    val docID = docObj.optString("id")
                                    val docName = docObj.optString("name")
                                    val docPath = docObj.optString("path")

                                    docList!!.add(
                                        DisciplinaryDocument_Dto(
                                            docID, docName, docPath
                                        )
                                    )
                                }
                            }
                            // Arguments are positional, so their order must match
                            // PositiveIncident_Dto's constructor exactly.
                            val modelObj = PositiveIncident_Dto(
                                incidentCategory,
                                honourType,
                                incidentDate,
                                incidentDetails,
                                honourName,
                                incidentRating,
                                studentsInvolved,
                                reportedByUserName,
                                reportedByUserId,
                                remarks,
                                docList
                            )
                            showList!!.add(modelObj)
                        }
                        // A fresh adapter is built and attached on every successful load rather
                        // than updating the previous one.
                        positiveIncidentAdapter =
                            PositiveIncidentAdapter(mContext, showList)
                        binding!!.includeRV.recyclerView.adapter = positiveIncidentAdapter
                        positiveIncidentAdapter!!.setOnItemClickListener(object :
                            OnItemClickListener {
                            override fun onItemClick(view: View, position: Int) {

                                // Get the selected item
                                val selectedItem = showList!![position]

                                // Open a new activity with the clicked item data
                                val intent = Intent(
                                    mContext,
                                    PositiveIncidentDetailsActivity::class.java
                                )
                                // The receiving activity has to read the key "selected_data"; the
                                // cast throws at tap time unless PositiveIncident_Dto is
                                // Serializable.
                                intent.putExtra("selected_data", selectedItem as Serializable)
                                startActivity(intent)
                                // Slides forward; onBackPressed plays the reverse pair.
                                overridePendingTransition(
                                    R.anim.slide_in_right,
                                    R.anim.slide_out_left
                                )
                            }
                        })

                    } else {
                        checkEmpty(true)
                    }
                } catch (e: Exception) {
                    // Stops the spinner even when parsing fails partway through the rows.
                    binding!!.includeRV.swipeContainer.isRefreshing = false
                    e.printStackTrace()
                    ProjectUtils.showLog(TAG, "" + e.message)
                    checkEmpty(true)
                }
            } else {
                binding!!.includeRV.swipeContainer.isRefreshing = false
                checkEmpty(true)
                ProjectUtils.showLog(TAG, errorMessage)
            }
            // Runs after every branch, so the refresh spinner stops whether the request succeeded,
            // failed or threw.
            binding!!.includeRV.swipeContainer.isRefreshing = false
        }

    }

    /**
     * INVISIBLE rather than GONE keeps both views' layout space; the empty-state title is set only
     * when switching to the empty view.
     */
    private fun checkEmpty(is_empty: Boolean) {
        if (is_empty) {
            binding!!.includeRV.recyclerView.visibility = View.INVISIBLE
            binding!!.includeRV.superStateView.visibility = View.VISIBLE
            binding!!.includeRV.superStateView.setTitleText(translationManager.POSITIVE_INCIDENTS_NOT_FOUND_KEY)
        } else {
            binding!!.includeRV.recyclerView.visibility = View.VISIBLE
            binding!!.includeRV.superStateView.visibility = View.INVISIBLE
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The refresh item is expected to come from BaseActivity's menu; findItem returns null and
        // this line throws if it is absent.
        super.onCreateOptionsMenu(menu)
        // The refresh item is hidden here; refreshing on this screen is done by swiping the list.
        menu.findItem(R.id.refresh).isVisible = false
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Going through onBackPressed makes the toolbar's up arrow play the same reverse
            // animation as the system back.
            android.R.id.home -> onBackPressed()
            R.id.dashboardMenu -> {
                val intent = Intent(this@IncidentPositiveActivity, DashboardActivity::class.java)
                // NEW_TASK together with CLEAR_TASK drops the current back stack, so the dashboard
                // starts as the root of a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
            }
        }
        // The base result is returned even for items handled above.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Plays the reverse slide pair of the forward transition, then finish closes this activity.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        finish()
    }

}
