/*
 * Shows the user's services in two swipeable tabs, current and past, under a toolbar that can take
 * the services colour. onCreate inflates the binding before Initialize runs, since every later
 * step dereferences binding with !!. Initialize sets up the toolbar, resolves the two fragments
 * and hands them to a ViewPager linked to a TabLayout. On each resume the shared
 * AcademiaApp.DATA_UPDATE flag picks the tab to show and the fragment lists to reload, and is then
 * cleared. The options menu can jump to the dashboard or go back with a slide animation.
 */
package com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Services.MyServices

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
import com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Services.MyServices.Fragments.CurrentServiceFragment
import com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Services.MyServices.Fragments.PastServiceFragment
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.MyServicesActivityBinding

class MyServicesActivity : BaseActivity() {
    private val TAG = MyServicesActivity::class.java.simpleName
    private var mContext: Context? = null
    /**
     * Index of the last tab the user chose: 0 is current and 1 is past, matching the order the
     * fragments are added to the adapter.
     */
    var fragSelected = 0
    var binding: MyServicesActivityBinding? = null
    private var currentServiceFragment: CurrentServiceFragment? = null
    private var pastServiceFragment: PastServiceFragment? = null
    var viewPagerAdapter: ViewPagerAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MyServicesActivityBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        ProjectUtils.showLog(TAG, "onCreate")
        mContext = this
        Initialize()
        firebaseEventLog("MY_SERVICES")
    }

    private fun Initialize() {

        binding!!.includeTB.groupToolbar.title = translationManager.MY_SERVICES_KEY.uppercase()
        setSupportActionBar(binding!!.includeTB.groupToolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }

        if (Flags.COLOR_FLAG)
            setScreenThemeColor(R.color.colorServices, binding!!.includeTB.groupToolbar)
        // After a recreation such as a rotation, the fragment manager already holds these
        // fragments, so they are reused rather than replaced; onResume then reloads the instances
        // that are attached and not detached copies.
        currentServiceFragment = supportFragmentManager.fragments.filterIsInstance<CurrentServiceFragment>().firstOrNull() ?: CurrentServiceFragment()
        pastServiceFragment = supportFragmentManager.fragments.filterIsInstance<PastServiceFragment>().firstOrNull() ?: PastServiceFragment()

        setupViewPager(binding!!.viewPager);
        binding!!.tabLayout.setupWithViewPager(binding!!.viewPager)

    }

    private fun setupViewPager(viewPager: ViewPager) {
        viewPagerAdapter = ViewPagerAdapter(supportFragmentManager)

        viewPagerAdapter!!.addFragment(currentServiceFragment, translationManager.CURRENT_KEY)
        viewPagerAdapter!!.addFragment(pastServiceFragment, translationManager.PAST_KEY)
        // This is 2, so both pages stay alive while off screen, which lets onResume reload either
        // fragment whatever tab is showing.
        viewPager.offscreenPageLimit = viewPagerAdapter!!.count
        viewPager.adapter = viewPagerAdapter
        // Moves the tab indicator when the user swipes between pages.
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(binding!!.tabLayout))
        binding!!.tabLayout.setupWithViewPager(viewPager)
        binding!!.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Selecting a tab pages the ViewPager to the same index and records it in
                // fragSelected.
                viewPager.currentItem = tab.position
                fragSelected = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    override fun onResume() {
        super.onResume()
        // DATA_UPDATE picks the tab to show and the lists to reload, then is reset
        if (AcademiaApp.DATA_UPDATE == 0) {
            binding!!.viewPager.currentItem = 0
            currentServiceFragment!!.populateCurrentContent(true)
        } else if (AcademiaApp.DATA_UPDATE == 1) {
            binding!!.viewPager.currentItem = 1
            currentServiceFragment!!.populateCurrentContent(true)
            pastServiceFragment!!.populatePastContent(true)
        }
        // Resetting to -1 makes each signal act once; with -1 or any value other than 0 or 1, a
        // later resume keeps the current tab and reloads nothing. For example, 1 shows the past
        // tab and refreshes both lists, then returns to -1.
        AcademiaApp.DATA_UPDATE = -1

    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        finish()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // Hides the refresh entry on this screen; returning true keeps the menu shown.
        menu.findItem(R.id.refresh).isVisible = false
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            R.id.dashboardMenu -> run {
                val intent = Intent(this@MyServicesActivity, DashboardActivity::class.java)
                // NEW_TASK with CLEAR_TASK clears the task's back stack, so the dashboard becomes
                // its only activity and back does not return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
            }
            // The toolbar up arrow follows the same path as the back button, including the slide
            // animation.
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
}
