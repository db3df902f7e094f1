/*
 * Shows the participants of one committee as a swipe-refreshable list, and opens a detail dialog
 * when a row is tapped. The committee comes from the launching intent. Initialize sets up the
 * toolbar and RecyclerView, reads the committee, then calls populateParticipants, which runs again
 * on each pull-to-refresh. populateParticipants sends a GET request and parses the JSON rows into
 * Participants_Dto objects. It then swaps in a new adapter and re-registers the row touch
 * listener, while checkEmpty switches between the list and the empty-state view. The
 * participantList field is shared by parsing and the click handler, so a tap reads the list built
 * by the latest successful load.
 */
package com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Groups.MyCommittees

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.oblaro.academiaanantu.FastNetworking.NetworkCalls
import com.oblaro.academiaanantu.Helpers.RecyclerItemClickListener
import com.oblaro.academiaanantu.Modules.Dashboard.DashboardActivity
import com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Groups.MyCommittees.Adapters.ParticipantsAdapter
import com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Groups.MyCommittees.Models.MyCommittee_Dto
import com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Groups.MyCommittees.Models.Participants_Dto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.ParticipantsListBinding

import java.util.ArrayList
import java.util.HashMap

import org.json.JSONArray
import org.json.JSONObject

class ParticipantsActivity : BaseActivity() {
    private val TAG = "ParticipantsActivity"
    private var mContext: Context? = null
    var binding: ParticipantsListBinding? = null
    var myCommitteeDto: MyCommittee_Dto? = null
    var linearLayoutManager: LinearLayoutManager? = null
    var participantsAdapter: ParticipantsAdapter? = null
    var participantList: ArrayList<Participants_Dto>? = null
    /**
     * Kept in a field so a later load can remove the listener it added before registering a new
     * one; otherwise each refresh would add one more listener to the same RecyclerView.
     */
    private var itemClickListener: RecyclerItemClickListener? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ParticipantsListBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        ProjectUtils.showLog(TAG,"onCreate Start")
        mContext = this

        Initialize()
    }

    /**
     * Must run after onCreate inflates binding, since every step dereferences binding with !!.
     */
    private fun Initialize(){
        binding!!.includeTB.groupToolbar.title = "PARTICIPANTS"
        setSupportActionBar(binding!!.includeTB.groupToolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }

        if(Flags.COLOR_FLAG){
            setScreenThemeColor(R.color.colorGroups,binding!!.includeTB.groupToolbar)
        }

        linearLayoutManager = LinearLayoutManager(mContext)
        binding!!.includeRV.recyclerView.layoutManager = linearLayoutManager
        binding!!.includeRV.recyclerView.itemAnimator = DefaultItemAnimator()
        binding!!.includeRV.recyclerView.isNestedScrollingEnabled = false

        // The committee is read under the key "id" before the first load because
        // populateParticipants dereferences myCommitteeDto with !!, so the launching intent must
        // carry this extra.
        myCommitteeDto = intent.getSerializableExtra("id") as MyCommittee_Dto?

        populateParticipants(true)

        val colorScheme = ContextCompat.getColor(mContext!!, R.color.colorPrimary)
        binding!!.includeRV.swipeContainer.setColorSchemeColors(colorScheme)

        // On pull-to-refresh this reloads with isLoading false, whereas the first load in
        // Initialize passes true.
        binding!!.includeRV.swipeContainer.setOnRefreshListener{
            firebaseEventLog("REFRESH")
            getNotifications()
            populateParticipants(false)
        }
    }

    /**
     * isLoading is handed straight to NetworkCalls, and the callback first stops the swipe
     * spinner, whatever the outcome.
     */
    private fun populateParticipants(isLoading: Boolean) {
        val committeeId:String = myCommitteeDto!!.id.toString()
        NetworkCalls(mContext).getResponseWithGetMethod(
                mContext,
                "https://campus-portal.example/rest/committeeParticipant/gridData",
                isLoading,
                HashMap<String, String?>().apply {
                    put("committeeId", committeeId)
                    // Fixed paging: first page, offset 0, at most 100 rows per request, and no
                    // further pages are requested.
                    put("page", "1")
                    put("start", "0")
                    put("limit", "100")
                }
        ) { success: Boolean, msg: String?, jsonResponse: String? ->
            binding!!.includeRV.swipeContainer.isRefreshing = false
            if (success) {
                try {

                    // A null response becomes the text "null", which JSONObject rejects, so the
                    // catch below shows the empty state.
                    val jsonObject = JSONObject(jsonResponse.toString())

                    // Uses the array under "whatever" if present, else "rows"; if neither key
                    // exists getJSONArray throws and the catch shows the empty state.
                    val jsonListArr: JSONArray?
                    if (jsonObject.has("whatever")) {
                        jsonListArr = jsonObject.getJSONArray("whatever")
                    } else {
                        jsonListArr = jsonObject.getJSONArray("rows")
                    }

                    // With zero rows only the empty-state view changes; the earlier adapter and
                    // list stay attached but hidden.
                    if (jsonListArr.length() > 0) {

                        checkEmpty(false)
                        // A new list is built for each load, and the click handler indexes this
                        // same list, so positions match the new adapter.
                        participantList = ArrayList()

                        var participantName = ""
                        var designation: String
                        var userType: String
                        var responsibilities: String
                        var fromDate: Long?
                        var tillDate: Long?

                        for (i in 0 until jsonListArr.length()) {
                            val item = jsonListArr.optJSONObject(i)
                            // Reset for each row so a row without a "participant" object gets an
                            // empty name instead of the previous row's name.
                            participantName = ""
                            val participantNameJsonObj = item.optJSONObject("participant")
                            if (participantNameJsonObj != null) {
                                // The name comes from the nested object's "value" field, e.g.
                                // {"participant":{"value":"A"}} gives "A".
                                participantName = participantNameJsonObj.optString("value")
                            }
                            designation = item.optString("designation")
                            userType = item.optString("userType")
                            responsibilities = item.optString("responsibility")
                            // optLong yields 0 when the key is missing or not numeric; the detail
                            // dialog treats 0 as no date and shows "-".
                            fromDate = item.optLong("fromDate")
                            tillDate = item.optLong("toDate")

                            // The constructor order is name, designation, responsibilities,
                            // userType, then the dates, which differs from the order the fields
                            // are read above.
                            val obj = Participants_Dto(
                                participantName,
                                designation,
                                responsibilities,
                                userType,
                                fromDate,
                                tillDate
                            )
                            participantList!!.add(obj)
                        }

                        participantsAdapter = ParticipantsAdapter(mContext, participantList)
                        binding!!.includeRV.recyclerView.adapter = participantsAdapter

                        // Removing the previous listener first means one tap opens at most one
                        // detail dialog from this class.
                        itemClickListener?.let { binding!!.includeRV.recyclerView.removeOnItemTouchListener(it) }
                        itemClickListener = RecyclerItemClickListener(mContext, binding!!.includeRV.recyclerView, object :
                                RecyclerItemClickListener.OnItemClickListener {
                                override fun onItemClick(view: View, position: Int) {
                                    // The adapter position indexes participantList directly, since
                                    // the adapter was built from that same list.
                                    val participantDto = participantList!![position]
                                    showParticipantsDetail(participantDto)
                                }

                                // Long presses are ignored.
                                override fun onItemLongClick(view: View, position: Int) {}
                            })
                        binding!!.includeRV.recyclerView.addOnItemTouchListener(itemClickListener!!)

                    } else {
                        checkEmpty(true)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    checkEmpty(true)
                    ProjectUtils.showLog(TAG, "" + e.message)
                }
            } else {
                checkEmpty(true)
                ProjectUtils.showLog(TAG, msg)
            }
        }
    }

    /**
     * Builds a new modal dialog on each call; it cannot be cancelled by back press or an outside
     * tap, so only the close icon dismisses it.
     */
    fun showParticipantsDetail(participants_dto: Participants_Dto?){
        val dialog = Dialog(mContext!!)

        // inflate the layout
        val inflater = layoutInflater
        val layout = inflater.inflate(R.layout.participants_details, null)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(layout)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val titleTV = layout.findViewById<TextView>(R.id.titleTextView)
        val ivClose = layout.findViewById<View>(R.id.ivClose) as AppCompatImageView

        val userTypeTV = layout.findViewById<TextView>(R.id.tvUserType)
        val designationTV = layout.findViewById<TextView>(R.id.tvDesignation)
        val responsibilitiesTV = layout.findViewById<TextView>(R.id.tvResponsibilities)
        val fromDateTV = layout.findViewById<TextView>(R.id.tvFromDate)
        val tillDateTV = layout.findViewById<TextView>(R.id.tvTillDate)

        // Expects a non-null dto; the only caller here passes an element of participantList.
        titleTV.text = participants_dto!!.participant

        val userType = ProjectUtils.getCorrectedString(participants_dto.userType)
        val designation = ProjectUtils.getCorrectedString(participants_dto.designation)
        val responsibilities = ProjectUtils.getCorrectedString(participants_dto.responsibility)
        // A date of 0 means none was sent, e.g. fromDate 0 gives "" and then "-" below; any other
        // value is formatted by ProjectUtils.
        val fromDate = if ((participants_dto.fromDate) != 0L) ProjectUtils.getAcademiaFormatLongDate(participants_dto.fromDate, mContext) else ""
        val tillDate = if ((participants_dto.toDate) != 0L) ProjectUtils.getAcademiaFormatLongDate(participants_dto.toDate, mContext) else ""

        // Each empty field is shown as a dash so no row of the dialog is left blank.
        if (!userType.equals("", ignoreCase = true)){
            userTypeTV.text = userType
        }else{
            userTypeTV.text = "-"
        }
        if (!designation.equals("", ignoreCase = true)){
            designationTV.text = designation
        }else{
            designationTV.text = "-"
        }
        if (!responsibilities.equals("", ignoreCase = true)){
            responsibilitiesTV.text = responsibilities
        }else{
            responsibilitiesTV.text = "-"
        }
        if (!fromDate.equals("", ignoreCase = true)){
            fromDateTV.text = fromDate
        }else{
            fromDateTV.text = "-"
        }
        if (!tillDate.equals("", ignoreCase = true)){
            tillDateTV.text = tillDate
        }else{
            tillDateTV.text = "-"
        }

        ivClose.setOnClickListener {
            dialog.dismiss()
        }

        // The dialog's window attributes are copied and widened to full screen width with content
        // height. They are then assigned after show() at the end of this method.
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT

        dialog.show()
        dialog.window!!.attributes = lp
    }

    /**
     * Swaps visibility so exactly one of the list and the empty-state view is shown; INVISIBLE
     * keeps the hidden view's layout space.
     */
    private fun checkEmpty(is_empty: Boolean) {
        if (is_empty) {
            binding!!.includeRV.recyclerView.visibility = View.INVISIBLE
            binding!!.includeRV.superStateView.visibility = View.VISIBLE

        } else {
            binding!!.includeRV.recyclerView.visibility = View.VISIBLE
            binding!!.includeRV.superStateView.visibility = View.INVISIBLE
        }
    }

    /**
     * Relies on super.onCreateOptionsMenu having inflated a menu that contains R.id.refresh, and
     * hides that item because this screen refreshes by swiping.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        val item_refresh = menu.findItem(R.id.refresh) as MenuItem
        item_refresh.isVisible = false
        return true
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        when (item.itemId) {
            // Clears the task and starts the dashboard as its new root, then finishes this screen.
            R.id.dashboardMenu -> {
                val dashboard = Intent(this, DashboardActivity::class.java)
                dashboard.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(dashboard)
                finish()
            }
            // The toolbar's up arrow goes through onBackPressed so it plays the same slide
            // animation.
            android.R.id.home -> {
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }
    override fun onBackPressed() {
        super.onBackPressed()
        // Sets the slide transition after super.onBackPressed, then finishes explicitly.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        finish()
    }
}
