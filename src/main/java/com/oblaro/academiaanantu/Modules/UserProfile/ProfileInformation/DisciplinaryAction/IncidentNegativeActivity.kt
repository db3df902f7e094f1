/*
 * Shows the signed-in person's negative disciplinary incidents in a swipe-to-refresh list and
 * opens a details screen for the tapped row. onCreate sets the context, prepares the toolbar and
 * list, then starts a GET request whose callback parses the JSON "rows" array into
 * NegativeIncident_Dto objects, each carrying its own list of DisciplinaryDocument_Dto
 * attachments. Each successful non-empty response builds a new list and a new adapter with its
 * click listener. Failures, parse errors and empty results all switch to the empty-state view
 * through checkEmpty.
 */
package com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.DisciplinaryAction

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
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.DisciplinaryAction.Adapters.NegativeIncidentAdapter
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.DisciplinaryAction.Models.DisciplinaryDocument_Dto
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.DisciplinaryAction.Models.NegativeIncident_Dto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.IncidentNegativeBinding

import java.io.Serializable
import java.util.HashMap
import java.util.Locale

import org.json.JSONObject

class IncidentNegativeActivity : BaseActivity() {
    private val TAG = "IncidentNegativeActivity"
    var binding: IncidentNegativeBinding? = null
    var mContext: Context? = null
    var negativeIncidentAdapter: NegativeIncidentAdapter? = null
    /**
     * Holds the rows from the latest non-empty response and stays null until one arrives; the
     * click listener indexes into it by adapter position.
     */
    var showList: ArrayList<NegativeIncident_Dto>? = null
    /**
     * Reassigned to a fresh list for every parsed row, so each DTO keeps the list it was built
     * with and this field only ends up pointing at the last row's documents.
     */
    var docList: ArrayList<DisciplinaryDocument_Dto>? = null
    var linearLayoutManager: LinearLayoutManager? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = IncidentNegativeBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        ProjectUtils.showLog(TAG, "onCreate")
        // Must be set before Initialize, because the layout manager and the colour lookup there
        // both use mContext, and getColor dereferences it with !!.
        mContext = this
        Initialize()
        // Passing true marks the first load; the swipe-to-refresh path passes false instead.
        populateNegativeContents(true)
    }

    private fun Initialize() {
        binding!!.includeTB.groupToolbar.title =
            translationManager.NEGATIVE_INCEDENT_KEY.uppercase(Locale.ROOT)
        setSupportActionBar(binding!!.includeTB.groupToolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        // COLOR_FLAG is unwrapped with !!, so a null flag throws here before the list is set up.
        if (Flags.COLOR_FLAG!!) {
            setScreenThemeColor(R.color.colorPrimary, binding!!.includeTB.groupToolbar)
        }
        linearLayoutManager = LinearLayoutManager(mContext)
        binding!!.includeRV.recyclerView.layoutManager = linearLayoutManager
        binding!!.includeRV.recyclerView.itemAnimator = DefaultItemAnimator()
        binding!!.includeRV.recyclerView.isNestedScrollingEnabled = false
        val color = ContextCompat.getColor(mContext!!, R.color.colorPrimary)
        binding!!.includeRV.swipeContainer.setColorSchemeColors(color)
        // A swipe reloads notifications as well as the incident list, and the callback below
        // clears the spinner when it finishes.
        binding!!.includeRV.swipeContainer.setOnRefreshListener {
            firebaseEventLog("REFRESH")
            getNotifications()
            populateNegativeContents(false)
        }
        firebaseEventLog("NEGATIVE_INCIDENTS")
    }

    /**
     * show is passed straight through to getResponseWithGetMethod. Each call repeats the whole
     * fetch and rebuild, and nothing here cancels an earlier request that is still running.
     */
    private fun populateNegativeContents(show: Boolean) {
        val networkCalls = NetworkCalls(mContext)
        val params: MutableMap<String, String> = HashMap()
        params["personId"] = networkCalls.personId.toString()
        params["page"] = "1"
        params["start"] = "0"
        // Page, start and limit are sent as fixed strings, so every call asks for the same window
        // of rows.
        params["limit"] = "-1"
        networkCalls.getResponseWithGetMethod(mContext,
            "https://portal.example/rest/incident/findAllNegativeIncident", show, params) { success, message, data ->
            run {
                // Inside a try so that any JSON failure while building rows falls into the catch
                // and shows the empty state instead of a partial list.
                if (success) {
                    try {
                        val jsonObject = JSONObject(data.toString())
                        val jsonArray = jsonObject.getJSONArray("rows")
                        if (jsonArray.length() > 0) {
                            checkEmpty(false)
                            showList = ArrayList()
                            for (i in 0 until jsonArray.length()) {
                                val jsonObject1 = jsonArray.optJSONObject(i)
                                // A row without a "type" object makes jsonObjectType null, and the
                                // !! on the next line throws; the catch below then shows the whole
                                // list as empty.
                                val jsonObjectType = jsonObject1.optJSONObject("type")
                                val incident = jsonObjectType!!.optString("value")
                                // optLong gives 0 when the key is missing, so a missing date
                                // reaches the DTO as 0 rather than null.
                                val incidentDate = jsonObject1.optLong("incidentDate")
                                val dataOfAction = jsonObject1.optLong("dateOfAction")
                                val incidentDetails = jsonObject1.optString("incidentDetails")
                                val reportedByUserName = jsonObject1.optString("reportedByUserName")
                                val reportedByUserId = jsonObject1.optInt("reportedByUserId")
                                val actionTaken = jsonObject1.optString("actionTaken")
                                val remarks = jsonObject1.optString("remarks")
                                val incidentRatingObj =
                                    jsonObject1.optJSONObject("incidentRating")
                                // Stays null when "incidentRating" is absent, unlike the string
                                // fields above, which optString turns into empty strings.
                                var incidentRating: String? = null
                                if (incidentRatingObj != null) {
                                    incidentRating = incidentRatingObj.optString("value")
                                }
                                val studentsInvolved = jsonObject1.optInt("studentsInvolved")
                                // optInt gives 0 when the key is missing, so this becomes "0"
                                // rather than blank.
                                val strStudentInvoled = studentsInvolved.toString()
                                val documentList =
                                    jsonObject1.optJSONArray("documents")
                                docList = ArrayList()
                                // A missing or empty "documents" array leaves the row with an
                                // empty list, never null.
                                if (documentList != null && documentList.length() > 0) {
                                    for (j in 0 until documentList.length()) {
                                        val jsonObject2 = documentList.optJSONObject(j)
                                        val id = jsonObject2.optString("id")
                                        val name = jsonObject2.optString("name")
                                        val path = jsonObject2.optString("path")
                                        docList!!.add(DisciplinaryDocument_Dto(id, name, path))
                                    }
                                }
                                val details = NegativeIncident_Dto(incident,
                                    incidentDate,
                                    dataOfAction,
                                    reportedByUserId,
                                    reportedByUserName,
                                    actionTaken,
                                    remarks,
                                    incidentRating,
                                    incidentDetails,
                                    strStudentInvoled, docList)
                                showList!!.add(details)
                            }
                            // A new adapter is made on every successful load, which replaces the
                            // previous adapter and its listener.
                            negativeIncidentAdapter =
                                NegativeIncidentAdapter(mContext, showList)
                            binding!!.includeRV.recyclerView.adapter = negativeIncidentAdapter
                            negativeIncidentAdapter!!.setOnItemClickListener(object :
                                OnItemClickListener {
                                override fun onItemClick(view: View, position: Int) {
                                    // The position comes from the adapter that was built from this
                                    // same showList, so the index matches the row that was tapped.
                                    val rowListItem = showList!![position]
                                    val intent = Intent(
                                        mContext,
                                        NegativeIncidentDetailsActivity::class.java
                                    )
                                    // The DTO is cast to Serializable and sent under
                                    // "selected_data"; NegativeIncidentDetailsActivity has to read
                                    // it back with that key.
                                    intent.putExtra("selected_data", rowListItem as Serializable)
                                    startActivity(intent)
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
                        // The refresh spinner and progress dialog are cleared here, since the
                        // error path skips the success branch.
                        binding!!.includeRV.swipeContainer.isRefreshing = false
                        hideProgressDialog()
                        e.printStackTrace()
                        ProjectUtils.showLog(TAG, "" + e.message)
                        checkEmpty(true)
                    }
                } else {
                    binding!!.includeRV.swipeContainer.isRefreshing = false
                    hideProgressDialog()
                    checkEmpty(true)
                    ProjectUtils.showLog(TAG, message)
                }
                // Runs after every branch, so the swipe spinner stops on success as well as on
                // failure.
                binding!!.includeRV.swipeContainer.isRefreshing = false
            }
        }
    }

    /**
     * true hides the list and shows the "not found" state; false does the reverse. INVISIBLE keeps
     * the hidden view's layout space.
     */
    private fun checkEmpty(isTrue: Boolean) {
        if (isTrue) {
            binding!!.includeRV.recyclerView.visibility = View.INVISIBLE
            binding!!.includeRV.superStateView.visibility = View.VISIBLE
            binding!!.includeRV.superStateView.setTitleText(translationManager.NEGATIVE_INCIDENTS_NOT_FOUND_KEY)
        } else {
            binding!!.includeRV.recyclerView.visibility = View.VISIBLE
            binding!!.includeRV.superStateView.visibility = View.INVISIBLE
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // Hides the refresh item from the menu that super builds; on this screen, reloading goes
        // through the swipe gesture only.
        menu.findItem(R.id.refresh).isVisible = false
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when (id) {
            android.R.id.home -> onBackPressed()
            R.id.dashboardMenu -> {
                val dashboard = Intent(this, DashboardActivity::class.java)
                // CLEAR_TASK together with NEW_TASK empties the back stack, so the dashboard
                // becomes the only activity in the task.
                dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(dashboard)
                finish()
            }
        }
        // Reached for every item, including the two handled above, so the base class still sees
        // each selection and its result is what gets returned.
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The reverse slide is set after super, so leaving this screen animates opposite to the
        // slide used to open the details screen.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        finish()
    }
}
