/*
 * Base screen for the fee lists. A subclass supplies the title, the endpoint, the query
 * parameters, a mapping from each JSON record to three display strings and, if it wants one, a tap
 * action. onCreate builds the toolbar and the list, then load fetches the records and builds a new
 * adapter on every reply. load runs inside onCreate, so the subclass hooks are called before the
 * subclass's own onCreate body and may use only the intent and inherited state. download is a
 * helper that subclasses call to fetch a file and open it.
 */
package com.oblaro.academiaanantu.Modules.Fees

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.oblaro.academiaanantu.FastNetworking.DownloadFileFromURLTask
import com.oblaro.academiaanantu.FastNetworking.DownloadListener
import com.oblaro.academiaanantu.FastNetworking.NetworkCalls
import com.oblaro.academiaanantu.Modules.Fees.Adapters.FeeRecordAdapter
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.FeesRecordListBinding
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/**
 * A fees list screen: the rows one GET endpoint returns ("whatever" or "rows"), each shown as
 * title, detail and amount; pull to refresh reloads them. A tap on a row goes to onRowClick.
 */
abstract class FeeRecordListActivity : BaseActivity() {
    /**
     * Set in onCreate before anything else uses it; subclasses read it only after calling
     * super.onCreate.
     */
    lateinit var binding: FeesRecordListBinding

    abstract fun title(): String
    abstract fun url(): String
    abstract fun params(networkCalls: NetworkCalls): HashMap<String, String>
    abstract fun row(json: JSONObject): Array<String>
    open fun onRowClick(json: JSONObject) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = FeesRecordListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.includeTB.groupToolbar.title = title().uppercase()
        setSupportActionBar(binding.includeTB.groupToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        if (Flags.COLOR_FLAG) setScreenThemeColor(R.color.colorFees, binding.includeTB.groupToolbar)
        binding.includeRV.recyclerView.layoutManager = LinearLayoutManager(this)
        // A pull reloads without the loader dialog; the swipe spinner shows progress.
        binding.includeRV.swipeContainer.setOnRefreshListener { load(false) }
        load(true)
    }

    private fun load(showLoader: Boolean) {
        val networkCalls = NetworkCalls(this)
        val params = params(networkCalls)
        // The paging values are added after params(), so they override any keys of the same name
        // that a subclass returned.
        params["page"] = "1"
        params["start"] = "0"
        params["limit"] = "-1"
        networkCalls.getResponseWithGetMethod(this, url(), showLoader, params) { status, message, response ->
            binding.includeRV.swipeContainer.isRefreshing = false
            val rows = ArrayList<Array<String>>()
            val records = ArrayList<JSONObject>()
            if (status) {
                val reply = JSONObject(response.toString())
                // The first array present wins, "whatever" before "rows"; when neither is present,
                // the list is empty.
                val list = reply.optJSONArray("whatever") ?: reply.optJSONArray("rows") ?: JSONArray()
                for (i in 0 until list.length()) records.add(list.getJSONObject(i))
                // records and rows fill in the same order, so adapter position i maps to
                // records[i] in the click callback.
                for (record in records) rows.add(row(record))
            } else {
                // On failure the message is only logged, and the screen shows an empty list with
                // the no-records state.
                ProjectUtils.showLog("FeeRecordList", message)
            }
            binding.includeRV.recyclerView.adapter = FeeRecordAdapter(rows) { onRowClick(records[it]) }
            binding.includeRV.superStateView.titleText = getString(R.string.no_records)
            binding.includeRV.superStateView.visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    /** Downloads url into Academia/Fees/fileName and hands the file to a viewer. */
    fun download(url: String, fileName: String) {
        // The progress dialog is hidden on both outcomes of the download.
        showProgressDialog(this)
        DownloadFileFromURLTask(this, url, "Fees", fileName, object : DownloadListener {
            override fun onSuccess(path: String) {
                hideProgressDialog()
                ProjectUtils.showLong(this@FeeRecordListActivity, "File is downloaded successfully at $path")
                openFile(File(path), this@FeeRecordListActivity)
            }

            override fun onFailure(error: String) {
                hideProgressDialog()
                ProjectUtils.showLong(this@FeeRecordListActivity, error)
            }
        }).execute()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // The refresh action is hidden; this screen reloads by pull-to-refresh.
        menu.findItem(R.id.refresh).isVisible = false
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }
}
