package com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Groups.MyCommittees

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.oblaro.academiaanantu.FastNetworking.NetworkCalls
import com.oblaro.academiaanantu.Modules.Dashboard.DashboardActivity
import com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Groups.MyCommittees.Models.MyCommittee_Dto
import com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Groups.MyCommittees.Models.Participants_Dto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.MyCommitteeDetailActivityBinding

import java.io.Serializable
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

/**
 * Declares mContext, binding and the committee DTO as fields. Initialize assigns or reads all
 * three, so they must be set before it runs. The later network callbacks also rely on them.
 */
class MyCommitteeDetailActivity : BaseActivity() {
    private val TAG = "MyCommitteeDetailActivity"
    /**
     * Set to this activity in onCreate before Initialize runs. Both fetches and the details dialog
     * use it for their network calls, progress dialog and inflation.
     */
    private lateinit var mContext: Context
    lateinit var binding: MyCommitteeDetailActivityBinding
    /**
     * Rebuilt only when the participants call returns at least one row. Otherwise it keeps the
     * list from the previous successful load, or stays null.
     */
    var participantList: ArrayList<Participants_Dto>? = null
    /**
     * Holds the committee passed in through the "selected_data" extra. It is read by setData, both
     * fetches and the details dialog. It is also forwarded under the "id" extra to
     * AcademyLocationActivity and ParticipantsActivity.
     */
    var myCommitteeDto: MyCommittee_Dto? = null
    /**
     * Filled with one entry per returned location row, so it can contain duplicates. The displayed
     * count is computed from a de-duplicated copy.
     */
    var academyLocationList: ArrayList<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must be inflated and set as content before Initialize, because every step
        // there touches binding views.
        binding = MyCommitteeDetailActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        ProjectUtils.showLog(TAG, "onCreate Start")
        mContext = this@MyCommitteeDetailActivity
        Initialize()
    }

    private fun Initialize() {
        binding.includeTB.groupToolbar.title =
            translationManager.MY_COMMITTEES_KEY.uppercase(Locale.ROOT)
        setSupportActionBar(binding.includeTB.groupToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        if (Flags.COLOR_FLAG) {
            setScreenThemeColor(R.color.colorGroups, binding.includeTB.groupToolbar)
        }
        binding.tvAcademyLocation1.setText(translationManager.ACADEMY_LOCATION_KEY)
        // The activity requires a "selected_data" extra of type MyCommittee_Dto. If the extra is
        // missing, the cast to a non-null type throws and the screen fails to start.
        myCommitteeDto = intent.getSerializableExtra("selected_data") as MyCommittee_Dto
        // Shows the name straight from the passed DTO, before either network call completes.
        setData(myCommitteeDto!!)
        // With true, the first load shows a blocking progress dialog. It is dismissed only at the
        // end of the chained participants call.
        populateAcademyLocation(true)
        val color = ContextCompat.getColor(this@MyCommitteeDetailActivity, R.color.colorPrimary)
        binding.swipeContainer.setColorSchemeColors(color)
        //refresh
        binding.swipeContainer.setOnRefreshListener {
            // A pull to refresh re-runs both fetches with isLoading false. No progress dialog
            // appears, and populateParticipants stops the swipe spinner instead.
            firebaseEventLog("REFRESH")
            getNotifications()
            populateAcademyLocation(false)
        }
        binding.rlCommitteeDetails.setOnClickListener {
            showCommitteeDetailsDialog()
        }
        firebaseEventLog("MY_COMMITTEES_VIEW")
    }

    private fun populateAcademyLocation(isLoading: Boolean) {
        // Relies on Initialize having set myCommitteeDto. The committee id is sent as the only
        // query parameter.
        val id = myCommitteeDto!!.id.toString()
        val networkCalls = NetworkCalls(mContext)
        val params = HashMap<String, String?>()
        params["id"] = id
        // Only the first load shows the dialog. Its matching hide happens in populateParticipants,
        // so the two calls must stay chained.
        if (isLoading) showProgressDialog(mContext)
        networkCalls.getResponseWithGetMethod(
            mContext,
            "https://academia.university.example/rest/committee/findById",
            false,
            params
        ) { status, message, response ->
            if (status) {
                try {
                    // Any parsing failure, such as a missing "committeeAcademyLocations" array, is
                    // caught below. The count is then left untouched, but the participants call
                    // still runs.
                    val resultObj = JSONObject(response.toString())
                    val rowsArray = resultObj.getJSONArray("committeeAcademyLocations")
                    if (rowsArray.length() > 0) {
                        // Enabling the row here and disabling it when the array is empty keeps it
                        // clickable only when locations exist.
                        binding.rlAcademyLocation.isEnabled = true
                        academyLocationList = ArrayList()
                        var value = ""
                        // A row without an academyLocation object adds whatever value the previous
                        // row left in value. If that happens on the first row, it adds the empty
                        // initial string.
                        for (i in 0 until rowsArray.length()) {
                            val rowsObj = rowsArray.optJSONObject(i)
                            val academyLocationObj = rowsObj.optJSONObject("academyLocation")
                            if (academyLocationObj != null) {
                                value = academyLocationObj.optString("value")
                            }
                            academyLocationList!!.add(value)
                        }
                        val sort: MutableList<String> =
                            ArrayList(LinkedHashSet(academyLocationList!!))
                        if (sort.size > 0) {
                            binding.tvCount.text = "(" + sort.size + ")"
                            // The click opens the locations screen with the whole committee DTO,
                            // not just its id. A listener set by an earlier load stays attached.
                            binding.rlAcademyLocation.setOnClickListener {
                                val intent =
                                    Intent(mContext, AcademyLocationActivity::class.java)
                                intent.putExtra("id", myCommitteeDto as Serializable?)
                                startActivity(intent)
                            }
                        } else {
                            binding.tvCount.text = "(" + sort.size + ")"
                        }
                    } else {
                        // No locations leads to "(0)" and a disabled row, so no listener can open
                        // the list.
                        binding.tvCount.text = "(0)"
                        binding.rlAcademyLocation.isEnabled = false
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ProjectUtils.showLog(TAG, "" + e.message)
                }
            } else {
                ProjectUtils.showLog(TAG, message)
            }

            //next
            populateParticipants(isLoading)
        }
    }

    private fun populateParticipants(isLoading: Boolean) {
        val id = myCommitteeDto!!.id.toString()
        val networkCalls = NetworkCalls(mContext)
        val params = HashMap<String, String?>()
        params["committeeId"] = id
        // Requests a single page of at most 100 participants, starting at offset 0. The count
        // therefore never exceeds what this one page returns.
        params["page"] = "1"
        params["start"] = "0"
        params["limit"] = "100"
        networkCalls.getResponseWithGetMethod(
            mContext,
            "https://academia.university.example/rest/committeeParticipant/gridData",
            false,
            params
        ) { status, message, response ->
            if (isLoading) hideProgressDialog() else binding.swipeContainer.isRefreshing = false
            if (status) {
                try {
                    val resultObj = JSONObject(response.toString())
                    // The array is read from "whatever" when the response has that key, and from
                    // "rows" otherwise.
                    val rowsArray: JSONArray = if (resultObj.has("whatever")) {
                        resultObj.getJSONArray("whatever")
                    } else {
                        resultObj.getJSONArray("rows")
                    }
                    // When the array is empty, tvCount2 and the participants click listener are
                    // left as they were, and participantList is not replaced.
                    if (rowsArray.length() > 0) {
                        participantList = ArrayList()
                        var value = ""
                        for (i in 0 until rowsArray.length()) {
                            val rowsObj = rowsArray.optJSONObject(i)
                            // Same carry-over as the locations loop: a row with no participant
                            // object reuses the previous row's name.
                            val academyLocationObj = rowsObj.optJSONObject("participant")
                            if (academyLocationObj != null) {
                                value = academyLocationObj.optString("value")
                            }
                            val designation = rowsObj.optString("designation")
                            val responsibility = rowsObj.optString("responsibility")
                            val userType = rowsObj.optString("userType")
                            // optLong yields 0 when a date is absent or non-numeric, so each DTO
                            // gets 0 for missing dates.
                            val fromDate = rowsObj.optLong("fromDate")
                            val toDate = rowsObj.optLong("toDate")
                            val participantsDto = Participants_Dto(
                                value,
                                designation,
                                responsibility,
                                userType,
                                fromDate,
                                toDate
                            )
                            participantList!!.add(participantsDto)
                        }
                        if (participantList != null) {
                            if (participantList!!.size > 0) {
                                // Shows the number of rows parsed, for example "(12)" for twelve
                                // participants. The click then opens ParticipantsActivity with the
                                // full committee DTO.
                                binding.tvCount2.text = "(" + participantList!!.size + ")"
                                binding.rlParticipants.setOnClickListener {
                                    val intent =
                                        Intent(mContext, ParticipantsActivity::class.java)
                                    intent.putExtra("id", myCommitteeDto as Serializable?)
                                    startActivity(intent)
                                }
                            } else {
                                binding.tvCount2.text = "(" + participantList!!.size + ")"
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ProjectUtils.showLog(TAG, "" + e.message)
                }
            } else {
                ProjectUtils.showLog(TAG, message)
            }
        }
    }

    private fun showCommitteeDetailsDialog() {
        val dialog = Dialog(mContext)
        val layoutInflater = layoutInflater
        val dialogView = layoutInflater.inflate(R.layout.my_committee_details_dialog, null)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(dialogView)
        // Back presses and taps outside the dialog are both ignored. ivClose is the only way to
        // dismiss it.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val headerText: TextView = dialogView.findViewById(R.id.titleTextView)
        val ivClose: AppCompatImageView = dialogView.findViewById(R.id.ivClose)
        val tvCommitteeCode: TextView = dialogView.findViewById(R.id.tvCommitteeCode)
        val tvCommitteeName: TextView = dialogView.findViewById(R.id.tvCommitteeName)
        val tvCommitteeCoordinator: TextView =
            dialogView.findViewById(R.id.tvCommitteeCoordinator)
        val tvStartDate: TextView = dialogView.findViewById(R.id.tvStartDate)
        val tvToDate: TextView = dialogView.findViewById(R.id.tvToDate)
        val tvDescription: TextView = dialogView.findViewById(R.id.tvDescription)

        headerText.text = "COMMITTEE DETAILS"
        // If the DTO is null, every field keeps its layout default instead of "-".
        if (myCommitteeDto != null) {
            val metaCommitteeCode = myCommitteeDto!!.committeeCode
            val committeeName = myCommitteeDto!!.committeeName
            val committeeCoordinatorName = myCommitteeDto!!.committeeCoordinatorName
            val committeeDescription = myCommitteeDto!!.description
            // Each raw field passes through getCorrectedString before the emptiness checks below.
            // An empty result is shown as "-".
            val committee_Code: String =
                ProjectUtils.getCorrectedString(metaCommitteeCode)
            val committee_Name: String =
                ProjectUtils.getCorrectedString(committeeName)
            val committee_Coordinator_Name: String =
                ProjectUtils.getCorrectedString(committeeCoordinatorName)
            val committeeDescription2: String =
                ProjectUtils.getCorrectedString(committeeDescription)
            var fromDateStr = ""
            var toDate = ""
            val fromDate = myCommitteeDto!!.validFromDate
            // A timestamp of 0 is treated as no date, so fromDateStr stays empty and the start
            // date shows "-". A non-zero value is formatted, and the result is asserted non-null.
            if (fromDate != 0L) {
                val timestamp_fromDate = fromDate
                val fDate = ProjectUtils.getAcademiaFormatLongDate(timestamp_fromDate, mContext)
                fromDateStr = fDate!!
            }
            val ToDate = myCommitteeDto!!.validTillDate
            // Same rule for the end date: validTillDate of 0 shows "-".
            if (ToDate != 0L) {
                val timestamp_toDate = ToDate
                val tDate = ProjectUtils.getAcademiaFormatLongDate(timestamp_toDate, mContext)
                toDate = tDate!!
            }
            if (committee_Code != "" && !committee_Code.equals("", ignoreCase = true)) {
                tvCommitteeCode.text = committee_Code
            } else {
                tvCommitteeCode.text = "-"
            }
            if (committee_Name != "" && !committee_Name.equals("", ignoreCase = true)) {
                tvCommitteeName.text = committee_Name
            } else {
                tvCommitteeName.text = "-"
            }
            if (committee_Coordinator_Name != "" && !committee_Coordinator_Name.equals(
                    "",
                    ignoreCase = true
                )
            ) {
                tvCommitteeCoordinator.text = committee_Coordinator_Name
            } else {
                tvCommitteeCoordinator.text = "-"
            }
            if (committeeDescription2 != "" && !committeeDescription2.equals("", ignoreCase = true)) {
                tvDescription.text = committeeDescription2
            } else {
                tvDescription.text = "-"
            }
            if (fromDateStr != "" && !fromDateStr.equals("", ignoreCase = true)) {
                tvStartDate.text = fromDateStr
            } else {
                tvStartDate.text = "-"
            }
            if (toDate != "" && !toDate.equals("", ignoreCase = true)) {
                tvToDate.text = toDate
            } else {
                tvToDate.text = "-"
            }
        }
        ivClose.setOnClickListener { dialog.dismiss() }
        // Copies the dialog window's current attributes, then overrides the width to fill the
        // screen and the height to wrap content.
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(dialog.window!!.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog.show()
        // The widened attributes are assigned right after show(), so the visible dialog spans the
        // screen width.
        dialog.window!!.attributes = layoutParams
    }

    /**
     * Fills only the header name; the other committee fields appear only in the details dialog. A
     * name that comes back empty from getCorrectedString is shown as "-".
     */
    private fun setData(metaData: MyCommittee_Dto) {
        val committeeName: String = ProjectUtils.getCorrectedString(metaData.committeeName)
        if (committeeName != "" && !committeeName.equals("", ignoreCase = true)) {
            binding.tvCommitteeName.text = committeeName
        } else {
            binding.tvCommitteeName.text = "-"
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // Expects the menu created by super to contain R.id.refresh. Without it, findItem returns
        // null and this line throws. Hiding it leaves pull to refresh as the only reload path.
        menu.findItem(R.id.refresh).isVisible = false
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        when (item.itemId) {
            R.id.dashboardMenu -> {
                // Opening the dashboard clears the whole task, so Back cannot return here. This
                // activity is also finished explicitly.
                val intent = Intent(this@MyCommitteeDetailActivity, DashboardActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
            }

            // The toolbar up arrow reuses onBackPressed, so it plays the same slide animation as
            // the system Back.
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Sets the slide-left and slide-right animation for the exit that super.onBackPressed has
        // just started. finish() then ends the activity.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        finish()
    }

}
