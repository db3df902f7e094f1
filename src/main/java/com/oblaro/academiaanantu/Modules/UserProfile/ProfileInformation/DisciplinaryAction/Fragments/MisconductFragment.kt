/*
 * Fetches the current person's disciplinary action records from a grid endpoint and shows them in
 * a pull-to-refresh list. Each entry in the response's rows array is turned into a
 * DisciplinaryAction_Dto that carries its own document list. Tapping an item opens
 * MisconductDetailsActivity with that DTO. In onViewCreated the context and helpers are set up
 * first, then Initialize configures the list and the refresh gesture, and only then does the first
 * load run. checkEmpty switches between the list and the empty-state view for every outcome of a
 * load.
 */
package com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.DisciplinaryAction.Fragments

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
import com.oblaro.academiaanantu.Interfaces.OnItemClickListener
import com.oblaro.academiaanantu.Manager.SharedPrefrenceManager
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.DisciplinaryAction.Adapters.DisciplinaryActionAdapter
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.DisciplinaryAction.MisconductDetailsActivity
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.DisciplinaryAction.Models.DisciplinaryAction_Dto
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.DisciplinaryAction.Models.DisciplinaryDocument_Dto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.DisciplinaryMisconductFragmentBinding
import java.io.Serializable
import org.json.JSONArray
import org.json.JSONObject

class MisconductFragment : Fragment() {

    var binding: DisciplinaryMisconductFragmentBinding? = null
    private val TAG = "MisconductFragment"
    internal var mContext: Context? = null
    var disciplinaryActionAdapter: DisciplinaryActionAdapter? = null
    /**
     * Replaced by a new list on each non-empty response, and the item click listener reads from it
     * by position. A response with no rows leaves the previous list in place.
     */
    var showList: ArrayList<DisciplinaryAction_Dto>? = null
    var linearLayoutManager: LinearLayoutManager? = null
    /**
     * A fresh list is created for every row before that row's DTO is built, so each DTO holds its
     * own document list reference.
     */
    var disciplinaryDocList: ArrayList<DisciplinaryDocument_Dto>? = null
    var sharedPrefrenceManager: SharedPrefrenceManager? = null
    var firebaseAnalytics: FirebaseAnalytics? = null
    var baseActivity: BaseActivity? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DisciplinaryMisconductFragmentBinding.inflate(layoutInflater)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ProjectUtils.showLog(TAG, "onViewCreated")
        mContext = activity

        baseActivity = BaseActivity()
        sharedPrefrenceManager = SharedPrefrenceManager(mContext)
        firebaseAnalytics = FirebaseAnalytics.getInstance(mContext!!)

        Initialize()
        // The first load passes true for isLoading, while the refresh listener set up in
        // Initialize passes false.
        populateMisconductContent(true)
    }

    /**
     * Runs a GET request and handles the result in the callback. On success it parses rows into
     * showList, binds a new adapter and installs the click handler. On failure, or on any parse
     * exception, it shows the empty state. Every path ends by stopping the refresh indicator.
     */
    fun populateMisconductContent(isLoading: Boolean) {
        val networkCalls = NetworkCalls(mContext)
        val params1 = HashMap<String, String>();
        val personId = networkCalls.personId
        // All parameters are sent as strings, and every call sends the same fixed paging values:
        // page 1, start 0 and limit -1.
        params1.put("personId", personId.toString());
        params1.put("page", "1");
        params1.put("start", "0");
        params1.put("limit", "-1");
        networkCalls.getResponseWithGetMethod(mContext, "https://portal.example/rest/disciplinaryAction/gridData", isLoading, params1)
        { isSuccess, error, response ->
            if (isSuccess) {
                try {
                    // The response is stringified and re-parsed. If the rows key is missing,
                    // getJSONArray throws, and the catch block below then shows the empty state.
                    val dataObject = JSONObject(response.toString())
                    val array: JSONArray = dataObject.getJSONArray("rows")

                    // With zero rows, the list is hidden but the old adapter and showList are not
                    // cleared.
                    if (array.length() > 0) {
                        checkEmpty(false)
                        showList = java.util.ArrayList<DisciplinaryAction_Dto>()
                        for (i in 0 until array.length()) {
                            val jsonObject = array.optJSONObject(i)

                            val incidentType = jsonObject.optJSONObject("incidentType")
                            // A row without an incidentType object throws NullPointerException
                            // here. That aborts the whole loop, so none of the rows are shown and
                            // the empty state is displayed. The same happens below for
                            // reportedByUser and disciplinaryActionDetails.
                            val value_incidentType = incidentType!!.optString("value")
                            val details = jsonObject.optString("details")

                            val reportedByUser = jsonObject.optJSONObject("reportedByUser")
                            val code_reportedByUser = reportedByUser!!.optString("code")
                            val value_reportedByUser = reportedByUser.optString("value")

                            val reportedByUserName = jsonObject.optString("reportedByUserName")
                            val actionTaken = jsonObject.optString("actionTaken")
                            val remarks = jsonObject.optString("remarks")
                            // optLong yields 0 when a key is missing or not numeric, so absent
                            // dates arrive in the DTO as 0.
                            val dateOfAction = jsonObject.optLong("dateOfAction")
                            val incidentDate = jsonObject.optLong("incidentDate")

                            val disciplinaryActionDetails = jsonObject.optJSONArray("disciplinaryActionDetails")

                            // Only the number of detail entries is kept, and it is stored as text:
                            // a detail array of 3 objects becomes "3".
                            val disciplinaryActionCount = disciplinaryActionDetails!!.length().toString()

                            //** Document Module **//*
                            val documents = jsonObject.optJSONArray("documents")
                            disciplinaryDocList = java.util.ArrayList<DisciplinaryDocument_Dto>()

                            // Documents are optional. When the array is null or empty, the row
                            // still gets an empty list, never null.
                            if (documents != null && documents.length() > 0) {
                                for (j in 0 until documents.length()) {
                                    val jObj = documents.optJSONObject(j)

                                    val document_Id = jObj.optString("id")
                                    val document_Name = jObj.optString("name")
                                    val document_Path = jObj.optString("path")
                                    disciplinaryDocList!!.add(DisciplinaryDocument_Dto(document_Id,document_Name,document_Path))
                                }
                            }

                            var disciplinaryDoc_dto = DisciplinaryAction_Dto(
                                incidentType = value_incidentType,
                                details = details,
                                reportedByUserName = reportedByUserName,
                                actionTaken = actionTaken,
                                remarks = remarks,
                                dateOfAction = dateOfAction,
                                incidentDate = incidentDate,
                                code_reportedByUser = code_reportedByUser,
                                value_reportedByUser = value_reportedByUser,
                                disciplinaryActionCount = disciplinaryActionCount,
                                documentList = disciplinaryDocList
                            )

                            showList!!.add(disciplinaryDoc_dto)
                        }
                        // Each successful load builds a new adapter and replaces the old one
                        // instead of updating it in place.
                        disciplinaryActionAdapter = DisciplinaryActionAdapter(mContext, showList)
                        binding!!.includeRV.recyclerView.setAdapter(disciplinaryActionAdapter)

                        disciplinaryActionAdapter!!.setOnItemClickListener(object : OnItemClickListener {
                            override fun onItemClick(view: View?, position: Int) {
                                // The position indexes showList, which is the list captured by the
                                // adapter built in the same load.
                                val selectedItem = showList!![position]

                                val intent = Intent(mContext, MisconductDetailsActivity::class.java)
                                // The cast selects the Serializable overload of putExtra. If
                                // DisciplinaryAction_Dto does not implement Serializable, this
                                // throws ClassCastException at tap time.
                                intent.putExtra("selected_data",selectedItem as Serializable)
                                startActivity(intent)
                            }
                        })
                    } else {
                        checkEmpty(true)
                    }

                } catch (e: Exception) {
                    binding!!.includeRV.swipeContainer.isRefreshing = false
                    e.printStackTrace()
                    ProjectUtils.showLog(TAG, "" + e.message)
                    checkEmpty(true)
                }
            } else {
                binding!!.includeRV.swipeContainer.isRefreshing = false
                checkEmpty(true)
                ProjectUtils.showLog(TAG, error)
            }
            // Runs after every branch, so the resets in the failure paths above are repeated here.
            binding!!.includeRV.swipeContainer.isRefreshing = false
        }
    }

    private fun Initialize() {
        linearLayoutManager = LinearLayoutManager(mContext)
        binding!!.includeRV.recyclerView.setLayoutManager(linearLayoutManager)
        binding!!.includeRV.recyclerView.setItemAnimator(DefaultItemAnimator())

        // Turns off nested scrolling for this list.
        binding!!.includeRV.recyclerView.setNestedScrollingEnabled(false)

        val mColor = ContextCompat.getColor(mContext!!,R.color.colorPrimary)
        binding!!.includeRV.swipeContainer.setColorSchemeColors(mColor)

        // A pull-to-refresh logs REFRESH and then reloads with isLoading set to false.
        binding!!.includeRV.swipeContainer.setOnRefreshListener {
            firebaseEventLog("REFRESH")
            populateMisconductContent(false)
        }
        // Logged once per view creation, separately from the REFRESH event.
        firebaseEventLog("MISCONDUCTS")
    }

    /**
     * INVISIBLE hides a view without removing its layout space, so the list and the empty-state
     * view keep their positions when they swap.
     */
    private fun checkEmpty(is_empty: Boolean) {
        if (is_empty) {
            binding!!.includeRV.recyclerView.visibility = View.INVISIBLE
            binding!!.includeRV.superStateView.visibility = View.VISIBLE
            binding!!.includeRV.superStateView.setSubTitleText("No details found")
        } else {
            binding!!.includeRV.recyclerView.visibility = View.VISIBLE
            binding!!.includeRV.superStateView.visibility = View.INVISIBLE
        }
    }

    /**
     * Sends the stored user id as StudentId along with the given event key, the same way
     * IncidentsFragment does.
     */
    private fun firebaseEventLog(key: String) {
        val mBundle = Bundle()
        mBundle.putInt("StudentId", sharedPrefrenceManager!!.userIDFromKey)
        firebaseAnalytics!!.logEvent(key, mBundle)
    }
}
