/*
 * Shows the people related to the logged-in person as a list, fetched from a server endpoint when
 * the screen opens and again on each pull-to-refresh. onCreate must run Initialize before
 * populateParentContents, because the fetch callback writes into the recycler view and swipe
 * container that Initialize sets up. The callback turns the JSON array into ParentDetails_Dto
 * objects, and sortParents regroups them by relationship and attaches a fresh
 * ParentDetailsAdapter. checkEmpty swaps the list for a state view when the response is empty,
 * fails or cannot be parsed.
 */
package com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.ParentDetails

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
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.ParentsDetailListBinding
import org.json.JSONObject

class ParentsDetailActivity : BaseActivity() {

    private val TAG = "ParentsDetailActivity"
    private var mContext: Context? = null
    var binding: ParentsDetailListBinding? = null
    var linearLayoutManager: LinearLayoutManager? = null
    var parentDetailsAdapter: ParentDetailsAdapter? = null
    /**
     * Rebuilt as a new list on each non-empty response, so a refresh replaces earlier entries
     * instead of adding to them; it stays null until the first non-empty load.
     */
    private var parentDetailList: ArrayList<ParentDetails_Dto>? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        binding = ParentsDetailListBinding.inflate(layoutInflater)
        setContentView(binding!!.root)

        ProjectUtils.showLog(TAG, "onCreate")
        mContext = this

        Initialize()
        // isLoading is passed unchanged to getResponseWithGetMethod; the first load passes true
        // and pull-to-refresh passes false.
        populateParentContents(true)
    }

    private fun Initialize() {

        with(binding!!) {
            includeTB.groupToolbar.title = translationManager.PARENTS_DETAILS_KEY.uppercase()
            setSupportActionBar(includeTB.groupToolbar)
            if (supportActionBar != null) {
                supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            }
            if (Flags.COLOR_FLAG) {
                setScreenThemeColor(R.color.colorPrimary, includeTB.groupToolbar)
            }

            linearLayoutManager = LinearLayoutManager(mContext)
            includeRV.recyclerView.layoutManager = linearLayoutManager
            includeRV.recyclerView.itemAnimator = DefaultItemAnimator()
            includeRV.recyclerView.isNestedScrollingEnabled = false

            // The refresh spinner uses the same colorPrimary that the toolbar is tinted with when
            // Flags.COLOR_FLAG is set.
            val typedColor = ContextCompat.getColor(mContext!!, R.color.colorPrimary);
            includeRV.swipeContainer.setColorSchemeColors(typedColor)
            //to refresh the parent details when user scroll down and refresh
            includeRV.swipeContainer.setOnRefreshListener {
                // Each refresh re-runs the whole fetch; the spinner is stopped at the end of the
                // fetch callback, not in this listener.
                firebaseEventLog("REFRESH")
                getNotifications()
                populateParentContents(false)
            }
        }

        firebaseEventLog("PARENT_DETAILS")

    }

    private fun populateParentContents(isLoading: Boolean) {

        // Every request asks for page 1 from start 0, and no later page is ever requested, so the
        // list shows only what this one response returns.
        val networkCalls = NetworkCalls(mContext)
        val parameters = HashMap<String, String>()
        parameters["personId"] = networkCalls.personId.toString()
        parameters["page"] = "1"
        parameters["start"] = "0"
        parameters["limit"] = "-1"

        networkCalls.getResponseWithGetMethod(mContext, "https://portal.example/rest/personRelationship/findByPersonId", isLoading, parameters) { isSuccess, message, response ->
            if (isSuccess) {
                try {
                    val respObject = JSONObject(response.toString())
                    val respArray = respObject.getJSONArray("whatever")
                    // An empty array counts as no data: checkEmpty(true) shows the state view, and
                    // any adapter from an earlier load stays attached but hidden.
                    if (respArray.length() > 0) {
                        checkEmpty(false)
                        parentDetailList = ArrayList<ParentDetails_Dto>()
                        for (i in 0 until respArray.length()) {
                            // relatedPerson is read with getJSONObject, which throws when it is
                            // missing, so one entry without it sends the whole response to the
                            // catch block and shows the empty state. The opt calls below return an
                            // empty string or false instead of throwing.
                            val nestedObj = respArray.optJSONObject(i)
                            val relatedPersonObject = nestedObj.getJSONObject("relatedPerson")
                            val parentName: String = relatedPersonObject.optString("value")
                            val parentRelationship = nestedObj.optString("relationship")
                            val parentUserCode = nestedObj.optString("parentUserCode")
                            val parentEmail = nestedObj.optString("relatedPersonEmailId")
                            val parentPhoneNo = nestedObj.optString("relatedPersonMobile")
                            val parentProfileURL = nestedObj.optString("photoUrl")
                            val hasAccessToStudent = nestedObj.optBoolean("relatedPersonHasAccessToStudent")
                            val isEmergencyContact = nestedObj.optBoolean("isEmergencyContact")

                            // Arguments are positional, so their order must match the
                            // ParentDetails_Dto constructor.
                            val pDto = ParentDetails_Dto(
                                parentName,parentRelationship,parentUserCode,
                                parentEmail,parentPhoneNo,parentProfileURL,
                                hasAccessToStudent,isEmergencyContact
                            )
                            parentDetailList!!.add(pDto)
                        }
//                        populate Parent Contents In RV & Sort Data Based on Relationship
                        sortParents(parentDetailList!!)
                    } else {
                        checkEmpty(true)
                    }

                } catch (e: java.lang.Exception) {
                    binding!!.includeRV.swipeContainer.isRefreshing = false
                    hideProgressDialog()
                    e.printStackTrace()
                    checkEmpty(true)
                    ProjectUtils.showLog(TAG, "" + e.message)
                }

            } else {
                // On a failed request the message is only logged and the empty state is shown.
                binding!!.includeRV.swipeContainer.isRefreshing = false
                hideProgressDialog()
                checkEmpty(true)
                ProjectUtils.showLog(TAG, message)
            }
            // Runs after every branch, so the spinner also stops on success, where no earlier
            // statement stops it.
            binding!!.includeRV.swipeContainer.isRefreshing = false
        }
    }


    /**
     * Splits entries into five buckets in this order: FATHER, MOTHER, GUARDIAN, LOCAL_GUARDIAN,
     * then everything else, comparing case-insensitively. Each bucket keeps the response order, so
     * [MOTHER a, father b, UNCLE c, Mother d] becomes [b, a, d, c].
     */
    private fun sortParents(parentDetailList: ArrayList<ParentDetails_Dto>) {

        val combined_list = ArrayList<ParentDetails_Dto>()
        val father_List = ArrayList<ParentDetails_Dto>()
        val mother_List = ArrayList<ParentDetails_Dto>()
        val guardian_List = ArrayList<ParentDetails_Dto>()
        val localGuardian_List = ArrayList<ParentDetails_Dto>()
        val other_List = ArrayList<ParentDetails_Dto>()

        for (lItem in parentDetailList) {
            if (lItem.relationship.equals("FATHER", ignoreCase = true)) {
                father_List.add(lItem)
            } else if (lItem.relationship.equals("MOTHER", ignoreCase = true)) {
                mother_List.add(lItem)
            } else if (lItem.relationship.equals("GUARDIAN", ignoreCase = true)) {
                guardian_List.add(lItem)
            } else if (lItem.relationship.equals("LOCAL_GUARDIAN", ignoreCase = true)) {
                localGuardian_List.add(lItem)
            } else {
                other_List.add(lItem)
            }
        }

        combined_list.addAll(father_List)
        combined_list.addAll(mother_List)
        combined_list.addAll(guardian_List)
        combined_list.addAll(localGuardian_List)
        combined_list.addAll(other_List)

        // A new adapter replaces the old one on every load rather than updating it in place.
        parentDetailsAdapter = ParentDetailsAdapter(mContext, combined_list)
        binding!!.includeRV.recyclerView.adapter = parentDetailsAdapter
        parentDetailsAdapter!!.notifyDataSetChanged()

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        super.onCreateOptionsMenu(menu)
        // findItem returns null if the menu built by super has no R.id.refresh item, and setting
        // isVisible would then throw.
        menu.findItem(R.id.refresh).isVisible = false

        return true

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            R.id.dashboardMenu -> {
                val intent = Intent(this, DashboardActivity::class.java)
                // CLEAR_TASK together with NEW_TASK clears the whole task, so going back from the
                // dashboard does not return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                finish()
            }

            android.R.id.home -> {
                // The up arrow enabled in Initialize goes through onBackPressed so that it plays
                // the same slide animation as the back button.
                onBackPressed()
            }
        }
        // Both handled items still return whatever super returns, not true.
        return super.onOptionsItemSelected(item)

    }


    private fun checkEmpty(is_empty: Boolean) {

        if (is_empty) {
            // INVISIBLE, not GONE, keeps the hidden view's layout space; only the empty branch
            // sets the state view's title.
            binding!!.includeRV.recyclerView.visibility = View.INVISIBLE
            binding!!.includeRV.superStateView.visibility = View.VISIBLE
            binding!!.includeRV.superStateView.setTitleText(translationManager.PROFILE_INFO_ERROR_KEY)
        } else {
            binding!!.includeRV.recyclerView.visibility = View.VISIBLE
            binding!!.includeRV.superStateView.visibility = View.INVISIBLE
        }
    }

    override fun onBackPressed() {

        super.onBackPressed()
        // Set right after super so that closing this screen slides it out to the right.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        finish()
    }
}
