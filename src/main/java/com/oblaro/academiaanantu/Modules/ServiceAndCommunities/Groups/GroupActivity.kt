/*
 * Shows a groups menu with two entries, My Community and My Committees, and opens the matching
 * list screen when one is tapped. onCreate builds the view binding first, because every later step
 * reaches views through binding!!. Initialize then sets the toolbar, texts and click listeners,
 * and permissionSetup decides which entries are visible from the module permission ids kept in
 * shared preferences. The options menu hides refresh, and the dashboard item and back navigation
 * leave the screen with slide transitions.
 */
package com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Groups

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View

import com.oblaro.academiaanantu.Modules.Dashboard.DashboardActivity
import com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Groups.MyCommittees.MyCommitteesListActivity
import com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Groups.MyCommunities.MyCommunitiesActivity
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.ServiceCommunityGroupBinding

class GroupActivity : BaseActivity() {
    private var mContext: Context? = null
    private val TAG = "GroupActivity"
    var binding: ServiceCommunityGroupBinding? = null
    /**
     * Filled in permissionSetup from shared preferences and empty before that.
     */
    var list: ArrayList<Int> = ArrayList<Int>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ServiceCommunityGroupBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        ProjectUtils.showLog(TAG, "onCreate")

        mContext = this
        // Listeners are attached before permissionSetup hides rows; a hidden row keeps its
        // listener but cannot be tapped.
        Initialize()
        permissionSetup()
        firebaseEventLog("GROUPS")
    }

    private fun Initialize() {
        binding!!.includeTB.groupToolbar.title =
            translationManager.GROUPS_KEY.uppercase()
        setSupportActionBar(binding!!.includeTB.groupToolbar)
        val actionBar = this@GroupActivity.supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        if (Flags.COLOR_FLAG) setScreenThemeColor(R.color.colorGroups, binding!!.includeTB.groupToolbar)
        binding!!.tvMyCommunities.text = translationManager.MY_COMMUNITY_KEY
        binding!!.tvMyCommittees.text = translationManager.MY_COMMITTEES_KEY
        // Both rows report to onClick below, which picks the screen by view id.
        binding!!.llMyCommunity.setOnClickListener(this)
        binding!!.llMyCommittees.setOnClickListener(this)
    }

    private fun permissionSetup() {
        list = sharedPrefrenceManager.getModulePermissionList("module_permission")
        // Starts from the empty state with both rows hidden, and each matching id in the loop
        // turns its row on and hides the empty layout. An empty list leaves only the empty layout;
        // for example [10213, 10085] shows both rows.
        binding!!.layoutEmpty.visibility = View.VISIBLE
        binding!!.llMyCommunity.visibility = View.GONE
        binding!!.llMyCommittees.visibility = View.GONE
        for (i in list.indices) {
            val moduleId: Int = list[i]
            // Module permission ids that unlock the My Community and My Committees entries
            if (moduleId == 10211 || moduleId == 10213) {
                binding!!.llMyCommunity.visibility = View.VISIBLE
                binding!!.layoutEmpty.visibility = View.GONE
            } else if (moduleId == 10061 || moduleId == 10085) {
                binding!!.llMyCommittees.visibility = View.VISIBLE
                binding!!.layoutEmpty.visibility = View.GONE
            }
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        var mIntent: Intent? = null
        // Only the two row ids start a screen; other views end in the empty branch after
        // BaseActivity's own handling.
        when (v!!.id) {
            R.id.llMyCommunity -> {
                mIntent = Intent(mContext, MyCommunitiesActivity::class.java)
                startActivity(mIntent)
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            }
            R.id.llMyCommittees -> {
                mIntent = Intent(mContext, MyCommitteesListActivity::class.java)
                startActivity(mIntent)
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            }
            else -> {}
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // Expects the menu built by the base class to contain R.id.refresh; findItem would return
        // null otherwise.
        menu.findItem(R.id.refresh).isVisible = false
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.dashboardMenu -> {
                val intent: Intent = Intent(this, DashboardActivity::class.java)
                // CLEAR_TASK with NEW_TASK removes every activity in the task, so the dashboard
                // becomes the only screen.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
                finish()
            }
            android.R.id.home -> onBackPressed()
        }
        // The base handler still runs after both handled items.
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Reverses the slide used when onClick opens a child screen.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        finish()
    }

}
