/*
 * Shows the signed-in student's active committees in a scrolling list and opens a detail screen
 * for the tapped one. onCreate inflates the binding, Initialize sets up the toolbar, RecyclerView
 * and pull-to-refresh, and then populateCommitteesContents makes the first request. Each
 * successful reply is parsed into MyCommittee_Dto items that replace showList, and a fresh adapter
 * is built on that list. checkEmpty switches between the list and the empty-state view. The
 * toolbar menu hides its refresh entry, goes back on home, and restarts the dashboard as a new
 * task.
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
import com.oblaro.academiaanantu.Interfaces.OnItemClickListener
import com.oblaro.academiaanantu.Modules.Dashboard.DashboardActivity
import com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Groups.MyCommittees.Adapters.MyCommitteeAdapter
import com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Groups.MyCommittees.Models.MyCommittee_Dto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.MyCommitteesListBinding

import java.util.Locale

import org.json.JSONObject

class MyCommitteesListActivity : BaseActivity() {

    lateinit var mContext: Context
    private val TAG = MyCommitteesListActivity::class.java.simpleName
    lateinit var binding: MyCommitteesListBinding
    /**
     * Replaced on every non-empty load. The click listener looks items up here by adapter
     * position, so it must stay the same list the current adapter was built with.
     */
    var showList: ArrayList<MyCommittee_Dto>? = null
    var myCommitteeAdapter: MyCommitteeAdapter? = null
    var linearLayoutManager: LinearLayoutManager? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MyCommitteesListBinding.inflate(layoutInflater)
        setContentView(binding.root)

        ProjectUtils.showLog(TAG, "onCreate")

        mContext = this

        // Initialize must run before the first load so the layout manager is in place before an
        // adapter is assigned.
        Initialize()

        // The first load passes true, while the swipe-refresh path passes false.
        populateCommitteesContents(true)

    }

    private fun Initialize() {

        binding.includeTB.groupToolbar.title =
            translationManager.MY_COMMITTEES_KEY.uppercase(Locale.ROOT)

        setSupportActionBar(binding.includeTB.groupToolbar)

        if (supportActionBar != null) supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        if (Flags.COLOR_FLAG) {
            setScreenThemeColor(R.color.colorGroups, binding.includeTB.groupToolbar)
        } // COLOR_FLAG

        linearLayoutManager = LinearLayoutManager(mContext)

        binding.includeRV.recyclerView.layoutManager = linearLayoutManager
        binding.includeRV.recyclerView.itemAnimator = DefaultItemAnimator()
        binding.includeRV.recyclerView.isNestedScrollingEnabled = false

        binding.includeRV.swipeContainer.setColorSchemeColors(
            ContextCompat.getColor(
                mContext,
                R.color.colorPrimary
            )
        )
        // A pull-down logs the event, refreshes notifications through the base class and reloads
        // the committees.
        binding.includeRV.swipeContainer.setOnRefreshListener {
            firebaseEventLog("REFRESH")
            getNotifications()
            populateCommitteesContents(false)
        }

    }

    private fun populateCommitteesContents(isLoading: Boolean) {

        firebaseEventLog("MY_COMMITTEES")

        val network = NetworkCalls(mContext)

        // The request asks for the first page from offset 0 with a limit of 100, so a student with
        // more than 100 committees gets only the first 100 rows; no further pages are requested.
        val cParams: MutableMap<String, String> = HashMap()
        cParams["participantId"] = network.studentId.toString()
        cParams["isActive"] = "true"
        cParams["page"] = "1"
        cParams["start"] = "0"
        cParams["limit"] = "100"

        val cUrl = "https://campus.example/rest/committee/committeesOfStudent"

        network.getResponseWithGetMethod(
            mContext,
            cUrl,
            isLoading,
            cParams as HashMap<String, String>
        ) { status, message, response ->

            binding.includeRV.swipeContainer.setRefreshing(false)

            // The refresh spinner has already been stopped above, whatever the outcome.
            if (status) {

                try {

                    val result = JSONObject(response.toString())
                    // Reads the "whatever" array when it is present and falls back to "rows"
                    // otherwise. If neither key exists, getJSONArray throws and the catch below
                    // shows the empty state.
                    val jsonArray = if (result.has("whatever")) result.getJSONArray("whatever")
                    else result.getJSONArray("rows")

                    if (jsonArray.length() > 0) {

                        checkEmpty(false)

                        showList = ArrayList()

                        for (i in 0 until jsonArray.length()) {

                            val jsonObject = jsonArray.optJSONObject(i)

                            // Missing keys fall back to org.json defaults, which are 0 for the
                            // numbers and an empty string for the text, so an incomplete row still
                            // becomes an item.
                            val committeeId = jsonObject.optInt("id")
                            val committeeName = jsonObject.optString("committeeName")
                            val committeeCoordinatorName = jsonObject.optString("committeeCoordinatorName")
                            val committeeCode = jsonObject.optString("committeeCode")
                            val validFromDate = jsonObject.optLong("validFromDate")
                            val validTillDate = jsonObject.optLong("validTillDate")
                            val description = jsonObject.optString("description")

                            // The arguments follow the constructor's order, which puts description
                            // before the two dates, not the order the fields were read above.
                            val myCommittee_dto = MyCommittee_Dto(
                                committeeId,
                                committeeName,
                                committeeCoordinatorName,
                                committeeCode,
                                description,
                                validFromDate,
                                validTillDate
                            )

                            showList!!.add(myCommittee_dto)

                        } // i Loop

                        // A new adapter is built for every load, so the click listener below has
                        // to be registered again each time.
                        myCommitteeAdapter = MyCommitteeAdapter(
                            mContext,
                            showList
                        )
                        binding.includeRV.recyclerView.adapter = myCommitteeAdapter
                        myCommitteeAdapter!!.notifyDataSetChanged()

                        myCommitteeAdapter!!.setOnItemClickListener(object : OnItemClickListener {
                            override fun onItemClick(view: View?, position: Int) {

                                val selected_data = showList!![position]

                                val intent = Intent(mContext, MyCommitteeDetailActivity::class.java)
                                // Passing the DTO as an extra requires MyCommittee_Dto to be
                                // Serializable or Parcelable.
                                intent.putExtra("selected_data", selected_data)
                                startActivity(intent)

                            }
                        })

                    } else {
                        // An empty array hides the list. The previous adapter and showList stay in
                        // memory but are not visible.
                        checkEmpty(true)
                    } // if

                } catch (e: Exception) {
                    e.printStackTrace()
                    ProjectUtils.showLog(TAG, "" + e.message)
                    // Any parsing failure is shown to the user the same way as having no
                    // committees.
                    checkEmpty(true)
                } // try_catch

            } else {
                // A failed request also shows the empty state, and the server message goes only to
                // the log.
                checkEmpty(true)
                ProjectUtils.showLog(TAG, message)
            } // if

        }

    }

    /**
     * INVISIBLE, unlike GONE, keeps the hidden view's layout space, so the list and the
     * empty-state view swap in place.
     */
    private fun checkEmpty(is_empty: Boolean) {

        if (is_empty) {
            binding.includeRV.recyclerView.visibility = View.INVISIBLE
            binding.includeRV.superStateView.visibility = View.VISIBLE
        } else {
            binding.includeRV.recyclerView.visibility = View.VISIBLE
            binding.includeRV.superStateView.visibility = View.INVISIBLE
        }

    }

    // toolbar menu items
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Hides the generic refresh entry because pulling the list down already reloads it.
        super.onCreateOptionsMenu(menu)

        /* Unwanted MENU Items goes here */

        // REFRESH
        menu.findItem(R.id.refresh).isVisible = false

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            android.R.id.home -> onBackPressed()

            R.id.dashboardMenu -> {
                val dashboardIntent = Intent(this, DashboardActivity::class.java)
                // CLEAR_TASK together with NEW_TASK empties the back stack, so the dashboard
                // becomes the only screen and back cannot return here.
                dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(dashboardIntent)
                finish()
            }

        }

        // The superclass still runs for every item, including the two handled above.
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The slide animation is applied after the default back handling, so leaving this screen
        // slides it out to the right.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        finish()
    }

}
