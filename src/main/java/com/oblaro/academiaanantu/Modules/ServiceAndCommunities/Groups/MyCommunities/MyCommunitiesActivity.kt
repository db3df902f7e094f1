/*
 * Hosts a two-tab pager of current and past community lists, each shown in its own fragment.
 * Initialize sets up the toolbar first. It then looks for existing fragment instances in the
 * fragment manager, or creates new ones, and only after that builds the pager adapter from them.
 * This way both fragment fields are non-null before onResume uses them. onResume reloads both
 * lists when the shared AcademiaApp.IS_UPDATE flag is set, then clears the flag, so a change made
 * on another screen causes a single refresh.
 */
package com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Groups.MyCommunities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.oblaro.academiaanantu.Helpers.AcademiaApp
import com.oblaro.academiaanantu.Helpers.ViewPagerAdapter
import com.oblaro.academiaanantu.Modules.Dashboard.DashboardActivity
import com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Groups.MyCommunities.Fragments.CurrentCommunityFragment
import com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Groups.MyCommunities.Fragments.PastCommunityFragment
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.MyCommunitiesActivityBinding

class MyCommunitiesActivity : BaseActivity() {

    private lateinit var mContext: Context

    private val TAG = "MyCommunitiesActivity"

    var binding: MyCommunitiesActivityBinding? = null
    var viewPagerAdapter: ViewPagerAdapter? = null
    /**
     * Kept as fields so onResume can call the populate methods directly on the same instances the
     * pager shows.
     */
    private var currentCommunityFragment: CurrentCommunityFragment? = null
    private var pastCommunityFragment: PastCommunityFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MyCommunitiesActivityBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        ProjectUtils.showLog(TAG, "onCreate")
        mContext = this
        Initialize()
        firebaseEventLog("MY_COMMUNITIES")
    }

    override fun onResume() {
        super.onResume()
        if (AcademiaApp.IS_UPDATE) {
            // The non-null assertions rely on Initialize having run in onCreate, which always
            // comes before onResume. Each fragment receives true in its populate call.
            currentCommunityFragment!!.populateCurrentContent(true)
            pastCommunityFragment!!.populatePastContent(true)
        }
        // Cleared whether or not a refresh ran, so the next resume does not reload unless the flag
        // is set again.
        AcademiaApp.IS_UPDATE = false
    }

    private fun Initialize() {
        binding!!.includeTB.groupToolbar.title = translationManager.MY_COMMUNITY_KEY.uppercase()
        setSupportActionBar(binding!!.includeTB.groupToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        if (Flags.COLOR_FLAG) {
            setScreenThemeColor(R.color.colorGroups, binding!!.includeTB.groupToolbar)
        }

        //Creating fragment
        currentCommunityFragment = supportFragmentManager.fragments.filterIsInstance<CurrentCommunityFragment>().firstOrNull() ?: CurrentCommunityFragment()
        // Like the line above, this reuses a fragment the fragment manager restored after the
        // activity was recreated, rather than adding a duplicate. It falls back to a new instance
        // on first launch.
        pastCommunityFragment = supportFragmentManager.fragments.filterIsInstance<PastCommunityFragment>().firstOrNull() ?: PastCommunityFragment()


        setupViewPager(binding!!.viewPager)
    }

    //Adds the current and past tabs to the view pager
    private fun setupViewPager(viewPager: ViewPager) {
        viewPagerAdapter = ViewPagerAdapter(supportFragmentManager)
        viewPagerAdapter?.addFragment(currentCommunityFragment, translationManager.CURRENT_KEY)
        viewPagerAdapter?.addFragment(pastCommunityFragment, translationManager.PAST_KEY)
        // A limit equal to the page count (two here) keeps both fragments alive off screen, so
        // swiping between tabs does not recreate them.
        viewPager.setOffscreenPageLimit(viewPagerAdapter!!.count)
        viewPager.adapter = viewPagerAdapter
        // This listener moves the tab indicator while the user swipes. setupWithViewPager below
        // builds the tabs from the adapter's titles.
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(binding!!.tabLayout))
        binding!!.tabLayout.setupWithViewPager(viewPager)
        binding!!.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // A tab tap switches the page. The page change listener above handles the opposite
                // direction.
                viewPager.currentItem = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // The refresh item is hidden here as well. Refreshing happens through the IS_UPDATE check
        // in onResume instead.
        menu.findItem(R.id.refresh).isVisible = false
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
            R.id.dashboardMenu -> {
                // Clearing the task makes the dashboard the only activity left, and finish()
                // closes this one explicitly.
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
        // The slide animation is applied after super.onBackPressed, matching the exit of the
        // detail screen.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        finish()
    }

}
