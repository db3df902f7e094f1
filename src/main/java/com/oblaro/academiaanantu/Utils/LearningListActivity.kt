/*
 * A subclass calls showList from its onCreate. That creates binding, wires the pull and the row
 * taps, and calls load. load fetches the data, can check showProgress before showing a progress
 * dialog, and ends with showRows. open receives the tapped position, which must index the
 * subclass's data in the same order it gave to showRows.
 */
package com.oblaro.academiaanantu.Utils

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.SimpleAdapter
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.databinding.LearningListBinding

/**
 * A module's home list (learning_list): its toolbar, one two-line row per item or the empty
 * message, and pull to refresh, which loads again. A row's tap goes to [open].
 */
abstract class LearningListActivity : BaseActivity() {
    /**
     * Created in showList. showProgress and showRows throw if they are used before that.
     */
    lateinit var binding: LearningListBinding

    abstract fun load()

    abstract fun open(position: Int)

    /** Sets up the screen with its [title] and module [color], then loads. */
    fun showList(title: String, color: Int) {
        binding = LearningListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.includeTB.groupToolbar.title = title.uppercase()
        setSupportActionBar(binding.includeTB.groupToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        if (Flags.COLOR_FLAG) setScreenThemeColor(color, binding.includeTB.groupToolbar)
        binding.swipeContainer.setOnRefreshListener { load() }
        binding.lvList.setOnItemClickListener { _, _, position, _ ->
            open(position)
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        }
        load()
    }

    /** Whether a load should show the progress dialog: not while the pull's spinner shows. */
    val showProgress get() = !binding.swipeContainer.isRefreshing

    /** Shows the (title, info) rows, or the empty message, and ends the pull's spinner. */
    fun showRows(rows: List<Pair<String?, String>>) {
        // Clearing the refresh flag here is what ends a pull. Every load path should therefore
        // reach showRows, even when the result is empty.
        binding.swipeContainer.isRefreshing = false
        // SimpleAdapter puts each row's "title" into text1 and its "info" into text2. A null title
        // shows as empty text.
        binding.lvList.adapter = SimpleAdapter(this, rows.map { mapOf("title" to it.first, "info" to it.second) },
            android.R.layout.simple_list_item_2, arrayOf("title", "info"), intArrayOf(android.R.id.text1, android.R.id.text2))
        binding.tvEmpty.visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }
}
