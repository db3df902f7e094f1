/*
 * Hosts two tabs, Misconducts and then Incidents, in a ViewPager linked to a TabLayout. The titles
 * list sets both the page count and the tab labels. The pager adapter asks getItem for a fragment
 * only when none is attached yet for that position, and getItem always builds a new one.
 */
package com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.DisciplinaryAction

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.DisciplinaryAction.Fragments.IncidentsFragment
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.DisciplinaryAction.Fragments.MisconductFragment
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileScreenActivity
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.databinding.DisciplinaryActionMainBinding

/** Disciplinary actions: a Misconducts tab and an Incidents tab. */
class DisciplinaryActionMainActivity : ProfileScreenActivity() {
    lateinit var binding: DisciplinaryActionMainBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DisciplinaryActionMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.includeTB.groupToolbar.title = translationManager.DISCIPLINARY_ACTIVITIES_KEY.uppercase()
        setSupportActionBar(binding.includeTB.groupToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        if (Flags.COLOR_FLAG) setScreenThemeColor(R.color.colorPrimary, binding.includeTB.groupToolbar)
        val titles = listOf(getString(R.string.misconducts), getString(R.string.incidents))
        // With this behaviour only the visible tab's fragment reaches the resumed state, and the
        // other stays at started.
        binding.viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount() = titles.size
            override fun getItem(position: Int): Fragment = if (position == 0) MisconductFragment() else IncidentsFragment()
            override fun getPageTitle(position: Int) = titles[position]
        }
        // This comes after the adapter is set, so the tabs can take their labels from
        // getPageTitle.
        binding.tabLayout.setupWithViewPager(binding.viewPager)
    }
}
