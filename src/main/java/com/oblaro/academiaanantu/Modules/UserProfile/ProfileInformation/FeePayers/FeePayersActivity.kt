/*
 * Shows the signed-in person's fee payers as a list, fetched from a REST grid endpoint through
 * NetworkCalls. Each JSON row becomes a FeePayer_Dto, the list is sorted with
 * FeePayer_Dto.sortByLatest and bound to a FeePayerAdapter, and tapping a row opens
 * FeePayerDetailActivity with that DTO. onCreate must build the views in Initialize before the
 * first load, because the network callback works on the recycler and swipe container.
 * Swipe-to-refresh reloads the list, and so does onResume when AcademiaApp.IS_UPDATE has been set
 * elsewhere. checkEmpty switches between the list and an empty-state view.
 */
package com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.FeePayers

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
import com.oblaro.academiaanantu.Helpers.AcademiaApp
import com.oblaro.academiaanantu.Interfaces.OnItemClickListener
import com.oblaro.academiaanantu.Modules.Dashboard.DashboardActivity
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.FeePayers.Adapters.FeePayerAdapter
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.FeePayers.Models.FeePayer_Dto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.FeePayerListBinding

import java.util.ArrayList
import java.util.Collections
import java.util.Locale

import org.json.JSONObject

class FeePayersActivity : BaseActivity() {
    private val TAG: String = "FeePayersActivity"
    /**
     * Null until onCreate inflates it; every other method dereferences it with !!, so none may run
     * before onCreate.
     */
    var binding: FeePayerListBinding? = null
    var mContext: Context? = null
    var linearLayoutManager: LinearLayoutManager? = null
    var feePayerAdapter: FeePayerAdapter? = null
    /**
     * Replaced by a fresh list on each non-empty load; the click listener indexes into it, so it
     * must stay the same list, in the same order, that the adapter was given.
     */
    var showList: ArrayList<FeePayer_Dto>? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = FeePayerListBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        ProjectUtils.showLog(TAG, "onCreate")
        mContext = this

        // Initialize has to run before the load, because the response callback needs the recycler,
        // the swipe container and the empty-state view already set up.
        Initialize()
        // The first load passes true for isLoading, while swipe refresh and onResume pass false.
        populateFeePayerContents(true)
    }

    private fun Initialize() {
        binding!!.includeTB.groupToolbar.setTitle(getString(R.string.fee_payers).uppercase(Locale.ROOT))
        setSupportActionBar(binding!!.includeTB.groupToolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        if (Flags.COLOR_FLAG) {
            setScreenThemeColor(R.color.colorPrimary, binding!!.includeTB.groupToolbar)
        }
        linearLayoutManager = LinearLayoutManager(mContext)
        binding!!.includeRV.recyclerView.layoutManager = linearLayoutManager
        binding!!.includeRV.recyclerView.itemAnimator = DefaultItemAnimator()
        // Nested scrolling is turned off on the list before ProjectUtils.showHideFloating links
        // the list to the add button.
        binding!!.includeRV.recyclerView.isNestedScrollingEnabled = false

        binding!!.ivAdd.setOnClickListener {
            startActivity(Intent(mContext, AddFeePayerActivity::class.java))
            overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom)
        }

        ProjectUtils.showHideFloating(binding!!.includeRV.recyclerView, binding!!.ivAdd)

        val color = ContextCompat.getColor(mContext!!, R.color.colorPrimary)
        binding!!.includeRV.swipeContainer.setColorSchemeColors(color)
        // A pull refreshes notifications as well as the fee payers; the callback at the end of the
        // load clears the spinner.
        binding!!.includeRV.swipeContainer.setOnRefreshListener {
            firebaseEventLog("REFRESH")
            getNotifications()
            populateFeePayerContents(false)
        }

        firebaseEventLog("FEE_PAYER_DETAILS")
    }

    private fun populateFeePayerContents(isLoading: Boolean) {
        val nw = NetworkCalls(mContext)
        val hashMap = HashMap<String, String>()
        // Query parameters sent with the GET request: the current person's id and fixed paging
        // values.
        hashMap["personId"] = nw.personId.toString()
        hashMap["page"] = "1"
        hashMap["start"] = "0"
        hashMap["limit"] = "-1"

        nw.getResponseWithGetMethod(mContext, "https://portal.example/rest/feePayerDetail/person/gridData", isLoading, hashMap) { success, message, response ->
            if (success) {
                try {
                    val jsonObject = JSONObject(response.toString())
                    val List_Array = jsonObject.getJSONArray("rows")
                    // A zero-length rows array shows the empty state and keeps the old showList
                    // and adapter, which stay hidden behind it.
                    if (List_Array.length() > 0) {
                        checkEmpty(false)
                        // A new list is built on each load, so a refresh replaces the old rows
                        // instead of adding to them.
                        showList = ArrayList()
                        for (i in 0 until List_Array.length()) {
                            val jsonObject1 = List_Array.optJSONObject(i)
                            val id = jsonObject1.optInt("id")
                            val payerType = jsonObject1.optString("payerType")
                            val payerName = jsonObject1.optString("payerName")
                            // A row without a salutation object leaves salutation null; otherwise
                            // its "value" field is used.
                            val salutationObject = jsonObject1.optJSONObject("salutation")
                            var salutation: String? = null
                            salutation = salutationObject?.optString("value")

                            var workTelephoneCountryCode = jsonObject1.optString("workTelephoneCountryCode")
                            // Each phone part goes through getCorrectedString before it is joined
                            // with a space. For example, code "44" and number "123456" give "44
                            // 123456".
                            workTelephoneCountryCode = ProjectUtils.getCorrectedString(workTelephoneCountryCode)
                            var workTelephone = jsonObject1.optString("workTelephone")
                            workTelephone = ProjectUtils.getCorrectedString(workTelephone)
                            val workPhone = "$workTelephoneCountryCode $workTelephone"

                            var mobileCountryCode = jsonObject1.optString("countryCode")
                            mobileCountryCode = ProjectUtils.getCorrectedString(mobileCountryCode)
                            var mobileNumber = jsonObject1.optString("mobileNumber")
                            mobileNumber = ProjectUtils.getCorrectedString(mobileNumber)
                            val mobile = "$mobileCountryCode $mobileNumber"
                            val emailWork = jsonObject1.optString("emailWork")
                            val emailHome = jsonObject1.optString("emailHome")
                            val doesFeePayerConsentToCreditCheck = jsonObject1.optBoolean("doesFeePayerConsentToCreditCheck")
                            val fulladdress = jsonObject1.optString("fulladdress")

                            val feePayerDto = FeePayer_Dto(
                                id, salutation, payerType, payerName,
                                workPhone, mobile, emailWork, emailHome,
                                doesFeePayerConsentToCreditCheck, fulladdress
                            )
                            showList!!.add(feePayerDto)
                        }
                        // Sorting happens before the adapter is built, so a clicked position
                        // indexes the same sorted order the adapter shows.
                        Collections.sort(showList, FeePayer_Dto.sortByLatest)
                        feePayerAdapter = FeePayerAdapter(mContext, showList)
                        binding!!.includeRV.recyclerView.adapter = feePayerAdapter
                        feePayerAdapter!!.setOnItemClickListener(object : OnItemClickListener {
                            override fun onItemClick(view: View?, position: Int) {
                                val selectedObj = showList!![position]
                                val i = Intent(mContext, FeePayerDetailActivity::class.java)
                                // The DTO goes in as an extra under "selected_data", which needs
                                // FeePayer_Dto to be Serializable or Parcelable.
                                i.putExtra("selected_data", selectedObj)
                                startActivity(i)
                            }
                        })
                    } else {
                        checkEmpty(true)
                    }
                } catch (e: Exception) {
                    // Any failure while parsing the response stops the refresh spinner, hides the
                    // progress dialog, logs the message and shows the empty state.
                    binding!!.includeRV.swipeContainer.isRefreshing = false
                    hideProgressDialog()
                    e.printStackTrace()
                    ProjectUtils.showLog(TAG, "" + e.message)
                    checkEmpty(true)
                }
            } else {
                // A failed request ends the same way as a parse failure, except that it logs the
                // message passed to the callback.
                binding!!.includeRV.swipeContainer.isRefreshing = false
                hideProgressDialog()
                checkEmpty(true)
                ProjectUtils.showLog(TAG, message)
            }
            // This runs after both branches, so the spinner also stops after a successful load.
            binding!!.includeRV.swipeContainer.isRefreshing = false
        }
    }

    override fun onResume() {
        super.onResume()
        // reload the list when another screen has flagged an update
        if (AcademiaApp.IS_UPDATE) {
            populateFeePayerContents(false)
        }
        AcademiaApp.IS_UPDATE = false
    }

    private fun checkEmpty(empty: Boolean) {
        if (empty) {
            // INVISIBLE keeps the list's layout space while the empty-state view is shown over it.
            binding!!.includeRV.recyclerView.visibility = View.INVISIBLE
            binding!!.includeRV.superStateView!!.visibility = View.VISIBLE
            binding!!.includeRV.superStateView.setTitleText("No Details Found!")
        } else {
            binding!!.includeRV.recyclerView.visibility = View.VISIBLE
            binding!!.includeRV.superStateView!!.visibility = View.INVISIBLE
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // Assumes super.onCreateOptionsMenu added an item with R.id.refresh. findItem returns null
        // if it did not, and this line would then throw.
        menu.findItem(R.id.refresh).isVisible = false
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when (id) {
            android.R.id.home -> {
                onBackPressed()
            }

            R.id.dashboardMenu -> {
                val intent = Intent(this, DashboardActivity::class.java)
                // The flags start the dashboard as the root of a new task, clearing this screen
                // and everything under it; finish() also ends this activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
            }
        }
        // The base class still gets every item after the cases above are handled.
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Sets the slide-back transition for leaving this screen.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        finish()
    }
}
