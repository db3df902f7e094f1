/*
 * Builds the payment screen's tabs from selectedTab(). Each tab pairs a title resource with a
 * factory that creates a fresh fragment, and selecting a tab swaps that fragment into flContainer.
 * A subclass overrides selectedTab to fix which tabs appear.
 */
package com.oblaro.academiaanantu.Modules.Fees

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.oblaro.academiaanantu.Modules.Fees.Fragments.BillsFragment
import com.oblaro.academiaanantu.Modules.Fees.Fragments.FeeHeadFragment
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.databinding.FeesMakePaymentBinding

/**
 * Make payment: the pending bills and the pending fee heads as tabs, each paying what it lists.
 * Extra SelectedTab: 0 shows both tabs, 1 the bills only, 2 the fee heads only.
 */
open class MakePaymentActivity : BaseActivity() {
    lateinit var binding: FeesMakePaymentBinding

    /**
     * Any value other than 1 or 2, a missing extra included, shows both tabs.
     */
    open fun selectedTab() = intent.getIntExtra("SelectedTab", 0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = FeesMakePaymentBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.includeTB.groupToolbar.title = translationManager.PAY_KEY.uppercase()
        setSupportActionBar(binding.includeTB.groupToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        if (Flags.COLOR_FLAG) setScreenThemeColor(R.color.colorFees, binding.includeTB.groupToolbar)
        val tabs = ArrayList<Pair<Int, () -> Fragment>>()
        if (selectedTab() != 2) tabs.add(R.string.bills to { BillsFragment() })
        if (selectedTab() != 1) tabs.add(R.string.fee_heads to { FeeHeadFragment() })
        // Registered before the tabs are added: adding the first tab to an empty TabLayout selects
        // it, which fires this listener and shows the first fragment.
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Tab positions follow the order the tabs were added, so position i picks tabs[i];
                // each selection creates a new fragment that replaces the previous one.
                supportFragmentManager.beginTransaction().replace(R.id.flContainer, tabs[tab.position].second()).commit()
            }
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            // Reselecting a tab keeps the current fragment.
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        for (tab in tabs) binding.tabLayout.addTab(binding.tabLayout.newTab().setText(tab.first))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menu.findItem(R.id.refresh).isVisible = false
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }
}
