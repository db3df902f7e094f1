/*
 * Shows the full details of one transport route. The caller passes the route as a serializable
 * Transport_Dto under the "selected_data" intent extra. onCreate inflates the layout, then
 * Initialize sets the toolbar title and optional theme colour, reads the extra and hands it to
 * setData, which fills each text view. The options menu hides the refresh entry, and the dashboard
 * entry restarts DashboardActivity in a cleared task.
 */
package com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Services.TransportDetails

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.oblaro.academiaanantu.Modules.Dashboard.DashboardActivity
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.TransportDetailActivityBinding

class TransportDetailActivity : BaseActivity() {

    var binding: TransportDetailActivityBinding? = null

    private var mContext: Context? = null

    var transportDto: Transport_Dto? = null

    private val TAG = "TransportDetailActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = TransportDetailActivityBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        ProjectUtils.showLog(TAG, "onCreate Start")

        mContext = this

        Initialize()

        firebaseEventLog("TRANSPORT_DETAILS_VIEW")
    }

    private fun Initialize() {

        // The title is the translated key in upper case. setSupportActionBar must come after it so
        // that this toolbar becomes the action bar showing the back arrow.
        binding!!.includeTB.groupToolbar.title = translationManager.TRANSPORT_DETAILS_KEY.uppercase()
        setSupportActionBar(binding!!.includeTB.groupToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true) //show back button

        // The theme colour is applied only when the global COLOR_FLAG is on. Otherwise the toolbar
        // keeps the colour set in its layout.
        if (Flags.COLOR_FLAG) {
            val color = binding!!.includeTB.groupToolbar
            setScreenThemeColor(R.color.colorServices, color)
        }

        // The cast requires the caller to put a Transport_Dto under "selected_data". A missing
        // extra, or one of another type, makes this line throw, so the screen cannot open without
        // it.
        transportDto = intent.getSerializableExtra("selected_data") as Transport_Dto

        setData(transportDto as Transport_Dto)
    }

    private fun setData( transport_dto: Transport_Dto ) {

        // Every string field below follows the same rule: show the corrected string, or "-" when
        // it equals the empty string ignoring case.
        val serviceRouteNameStr = ProjectUtils.getCorrectedString(transport_dto.serviceRouteName)
        if(!serviceRouteNameStr.equals("",true)) {
            binding!!.tvServiceRouteName.text =  serviceRouteNameStr
        } else {
            binding!!.tvServiceRouteName.text =  "-"
        }

        val routeNameStr = ProjectUtils.getCorrectedString(transport_dto.routeName)
        if(!routeNameStr.equals("",true)) {
            binding!!.tvRouteName.text =  routeNameStr
        } else {
            binding!!.tvRouteName.text =  "-"
        }

        val startFromStr = ProjectUtils.getCorrectedString(transport_dto.startFrom)
        if(!startFromStr.equals("",true)) {
            binding!!.tvStartFrom.text =  startFromStr
        } else {
            binding!!.tvStartFrom.text =  "-"
        }

        val endInStr = ProjectUtils.getCorrectedString(transport_dto.endsAt)
        if(!endInStr.equals("",true)) {
            binding!!.tvEndAt.text =  endInStr
        } else {
            binding!!.tvEndAt.text =  "-"
        }

        val serviceRouteStopStr = ProjectUtils.getCorrectedString(transport_dto.serviceRouteStop)
        if(!serviceRouteStopStr.equals("",true)) {
            binding!!.tvServiceRouteStop.text =  serviceRouteStopStr
        } else {
            binding!!.tvServiceRouteStop.text =  "-"
        }

        val vNoStr = ProjectUtils.getCorrectedString(transport_dto.vehicleNumber)
        if(!vNoStr.equals("",true)) {
            binding!!.tvVehicleNumber.text =  vNoStr
        } else {
            binding!!.tvVehicleNumber.text =  "-"
        }

        val distanceCovered = transport_dto.distanceCovered
        // Unlike the string fields, distance has no "-" fallback. Concatenating with "" turns the
        // value into its text form as it is.
        binding!!.tvDistanceCovered.text =  "" + distanceCovered

        val responsiblePerson = ProjectUtils.getCorrectedString(transport_dto.responsiblePersonName)
        if(!responsiblePerson.equals("",true)) {
            binding!!.tvResponsiblePerson.text =  responsiblePerson
        } else {
            binding!!.tvResponsiblePerson.text =  "-"
        }

        val startTime = transport_dto.startTime
        // A value of 0 means no time is set and is shown as "-". Any other value is formatted with
        // mContext by getAcademiaFormatLongTime, and endTime below follows the same rule.
        val startTimeStr = if(startTime!=0L) {
            ProjectUtils.getAcademiaFormatLongTime(startTime,mContext)
        } else "-"
        binding!!.tvStartTime.text = startTimeStr

        val endTime = transport_dto.endTime
        val endTimeStr = if(endTime!=0L) {
            ProjectUtils.getAcademiaFormatLongTime(endTime,mContext)
        } else "-"
        binding!!.tvEndTime.text = endTimeStr

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // Hides the refresh entry on this screen. Returning true lets the menu be displayed.
        menu.findItem(R.id.refresh).isVisible = false
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }

            R.id.dashboardMenu -> {
                val i = Intent(this, DashboardActivity::class.java)
                // NEW_TASK combined with CLEAR_TASK drops the existing back stack, so the
                // dashboard becomes the only activity in the task. finish then closes this screen.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(i)
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Applies the slide-in-left and slide-out-right animation to this closing transition.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        finish()
    }
}
