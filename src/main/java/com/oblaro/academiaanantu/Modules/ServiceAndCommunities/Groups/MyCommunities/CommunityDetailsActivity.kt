/*
 * Shows one community membership passed in through intent extras: its name, joining date, exit
 * date and remark, each with a "-" placeholder when it is not set. onCreate inflates the binding
 * before Initialize runs, and every view access depends on that order. The edit icon is shown only
 * when the caller sets the "isOptout" extra. Tapping it forwards the same record and id list to
 * EditCommunityActivity and closes this screen. The back and home buttons finish with a slide
 * animation, and the dashboard item restarts the task at DashboardActivity.
 */
package com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Groups.MyCommunities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View

import com.oblaro.academiaanantu.Modules.Dashboard.DashboardActivity
import com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Groups.MyCommunities.Models.MyCommunity_Dto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.CommunityDetailsActivityBinding

import java.util.Locale

class CommunityDetailsActivity : BaseActivity() {

    /**
     * Assigned in onCreate before Initialize, which uses it for the edit intent and for date
     * formatting.
     */
    private lateinit var mContext: Context

    private val TAG = "CommunityDetailsActivity"

    var binding: CommunityDetailsActivityBinding? = null

    /**
     * The toolbar takes its title from this default at the start of Initialize. Reassigning it
     * later with the community name only feeds the name text view.
     */
    var title = "Community Details"

    var myCommunityDto: MyCommunity_Dto? = null
    var tempCommunityNameIdList: ArrayList<Int>? = null
    /**
     * Overwritten from the "isOptout" extra, which gives false when the extra is absent.
     */
    var isOptOut = true


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CommunityDetailsActivityBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        ProjectUtils.showLog(TAG, "onCreate")
        mContext = this
        Initialize()
        firebaseEventLog("MY_COMMUNITIES_VIEW")
    }

    private fun Initialize() {
        binding!!.includeTB.groupToolbar.title = title.uppercase(Locale.ROOT)
        setSupportActionBar(binding!!.includeTB.groupToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        if (Flags.COLOR_FLAG) {
            setScreenThemeColor(R.color.colorGroups, binding!!.includeTB.groupToolbar)
        }

        binding!!.tvCommunityName1.setText(translationManager.COMMUNITY_NAME_KEY)
        binding!!.tvDOJ1.setText(translationManager.DATE_OF_JOINING_KEY)
        binding!!.tvDOE1.setText(translationManager.DATE_OF_EXIT_KEY)
        binding!!.tvRemark1.setText(translationManager.REMARKS_KEY)

        // The listener reads myCommunityDto and tempCommunityNameIdList when it is tapped. So it
        // forwards the values loaded from the extras below, even though it is registered before
        // they are read.
        binding!!.ivEdit.setOnClickListener { view: View? ->
            val intent = Intent(mContext, EditCommunityActivity::class.java)
            intent.putExtra("selected_data", myCommunityDto)
            intent.putExtra("community_list", tempCommunityNameIdList)
            startActivity(intent)
            overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom)
            // Finishing removes this screen from the back stack, so leaving the edit screen does
            // not come back here.
            finish()
        }

        val intent = intent
        myCommunityDto = intent.getSerializableExtra("selected_data") as MyCommunity_Dto
        tempCommunityNameIdList = intent.getSerializableExtra("community_list") as ArrayList<Int>?
        isOptOut = intent.getBooleanExtra("isOptout", false)

        if (isOptOut) {
            binding!!.ivEdit.visibility = View.VISIBLE
        } else {
            binding!!.ivEdit.visibility = View.INVISIBLE
        }


        myCommunityDto?.let {
            title = it.communityName
            binding!!.tvCommunityName.text = title
            // A date of 0L counts as not set and shows "-". Any other value is formatted by
            // ProjectUtils.getAcademiaFormatLongDate. The exit date below follows the same rule.
            if (myCommunityDto!!.joiningDate != 0L) {
                val joinDate = ProjectUtils.getAcademiaFormatLongDate(myCommunityDto!!.joiningDate, mContext)
                binding!!.tvDOJ.text = joinDate
            } else {
                binding!!.tvDOJ.text = "-"
            }

            if (myCommunityDto!!.exitDate != 0L) {
                val exitDate = ProjectUtils.getAcademiaFormatLongDate(myCommunityDto!!.exitDate, mContext)
                binding!!.tvDOE.text = exitDate
            } else {
                binding!!.tvDOE.text = "-"
            }

            // The remark first goes through ProjectUtils.getCorrectedString. If the result is
            // empty, the view falls back to "-".
            val remark = ProjectUtils.getCorrectedString(myCommunityDto!!.remark)
            if (!remark.equals("", ignoreCase = true)) {
                binding!!.tvRemark.text = remark
            } else {
                binding!!.tvRemark.text = "-"
            }
        }


    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // This assumes the menu built by the superclass holds an item with id R.id.refresh, which
        // this screen hides. Returning true keeps the menu on screen.
        menu.findItem(R.id.refresh).isVisible = false
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
            R.id.dashboardMenu -> {
                // CLEAR_TASK combined with NEW_TASK drops every activity in the current task, so
                // pressing back from the dashboard does not lead back into this module.
                startActivity(
                    Intent(this, DashboardActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                )
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The transition is set after super.onBackPressed so the exit uses the left and right
        // slide animations. The toolbar home button also comes through here.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        finish()
    }

}
