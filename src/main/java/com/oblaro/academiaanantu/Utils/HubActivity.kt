/*
 * A subclass calls showHub after super.onCreate, because hubBinding is created there. showHub
 * fills the list and stores the same rows in entries, so a tapped position maps to its screen
 * class. beforeOpen lets the subclass act on the chosen row just before that screen starts.
 */
package com.oblaro.academiaanantu.Utils

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.databinding.HubActivityBinding
import java.util.Locale

/**
 * A module's home screen: its toolbar and one row per screen of the module; a row opens its
 * screen. Used by the module hubs the dashboard opens.
 */
open class HubActivity : BaseActivity() {
    lateinit var hubBinding: HubActivityBinding
    /**
     * Stays empty until showHub runs. Its order must match the adapter's, because clicks index it
     * by position.
     */
    private var entries: List<Pair<String, Class<*>>> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hubBinding = HubActivityBinding.inflate(layoutInflater)
        setContentView(hubBinding.root)
        setSupportActionBar(hubBinding.includeTB.groupToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        hubBinding.lvHub.setOnItemClickListener { _, _, position, _ ->
            beforeOpen(position)
            startActivity(Intent(this, entries[position].second))
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        }
    }

    /** Shows the title in the module's colour (a colour resource) and the rows (label, screen). */
    fun showHub(title: String, color: Int, rows: List<Pair<String, Class<*>>>) {
        // Locale.ROOT makes the upper-casing the same in every device language.
        supportActionBar?.title = title.uppercase(Locale.ROOT)
        if (Flags.COLOR_FLAG) setScreenThemeColor(color, hubBinding.includeTB.groupToolbar)
        entries = rows
        hubBinding.lvHub.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, rows.map { it.first })
        hubBinding.tvEmpty.visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
    }

    /** Runs before the screen of row position opens. */
    open fun beforeOpen(position: Int) {}

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            // This is the reverse of the slide used when a row opens, so leaving slides the other
            // way.
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        }
        return super.onOptionsItemSelected(item)
    }
}
