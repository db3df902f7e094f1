/*
 * Builds a tabbed screen of three event fragments in a view pager, with a translated title and an
 * up arrow that closes the activity. Tab labels come partly from string resources and partly from
 * translation keys. The pager keeps all three pages alive once created.
 */
package com.oblaro.academiaanantu.Modules.Event

import android.os.Bundle
import android.view.MenuItem
import com.oblaro.academiaanantu.Helpers.ViewPagerAdapter
import com.oblaro.academiaanantu.Modules.Event.Fragments.EventOngoingFragment
import com.oblaro.academiaanantu.Modules.Event.Fragments.EventPastFragment
import com.oblaro.academiaanantu.Modules.Event.Fragments.EventUpcomingFragment
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.databinding.TabsActivityBinding

/** Events home: the ongoing, past and upcoming events, one tab each. */
class EventsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = TabsActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.includeTB.groupToolbar.title = translationManager.EVENT_KEY.uppercase()
        setSupportActionBar(binding.includeTB.groupToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Toolbar tinting is gated by a global flag; without it the default theme colour stays.
        if (Flags.COLOR_FLAG) setScreenThemeColor(R.color.colorEvents, binding.includeTB.groupToolbar)
        val adapter = ViewPagerAdapter(supportFragmentManager)
        adapter.addFragment(EventOngoingFragment(), getString(R.string.ongoing))
        adapter.addFragment(EventPastFragment(), translationManager.PAST_KEY)
        adapter.addFragment(EventUpcomingFragment(), getString(R.string.upcoming))
        // The off-screen limit equals the page count, so every tab's fragment is kept and swiping
        // back doesn't recreate it.
        binding.viewPager.offscreenPageLimit = adapter.count
        binding.viewPager.adapter = adapter
        binding.tabLayout.setupWithViewPager(binding.viewPager)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up finishes the activity, and the call still goes on to the superclass, whose return
        // value is passed back.
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }
}
