/*
 * Shows the student's uploaded documents in a list. It fetches them from a criteria endpoint and
 * rebuilds the adapter after every successful non-empty load. onCreate inflates the binding,
 * Initialize wires the toolbar, list, add button and pull-to-refresh, and then the first fetch
 * runs. Swipe refresh, and onResume when AcademiaApp.IS_UPDATE is set, reload the list. checkEmpty
 * switches between the list and the empty-state view. binding and mContext are only set in
 * onCreate, and the other methods dereference them with !!, so they must not run before it.
 */
package com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.Documents

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
import com.oblaro.academiaanantu.FastNetworking.NetworkCalls
import com.oblaro.academiaanantu.Helpers.AcademiaApp
import com.oblaro.academiaanantu.Modules.Dashboard.DashboardActivity
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.Documents.Adapters.DocumentsAdapter
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.Documents.Models.Document_Dto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.DocumentsActivityBinding
import java.util.Collections
import java.util.Locale
import org.json.JSONObject

class DocumentsActivity : BaseActivity() {
    /**
     * Null until onCreate inflates it; every later access uses !!.
     */
    var binding: DocumentsActivityBinding? = null
    var linearLayoutManager: LinearLayoutManager? = null
    var documentsAdapter: DocumentsAdapter? = null
    /**
     * A fresh list is built on each non-empty response. After an empty or failed response the
     * previous list and adapter stay attached, but they are hidden.
     */
    var documentList: ArrayList<Document_Dto>? = null
    private var mContext: Context? = null
    private val TAG = "DocumentsActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DocumentsActivityBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        ProjectUtils.showLog(TAG, "onCreate")
        mContext = this
        Initialize()
        // Only the first load passes true as the isLoading flag; swipe refresh and onResume pass
        // false.
        populateDocumentContents(true)
    }

    private fun Initialize() {
        with(binding!!) {
            includeTB.groupToolbar.setTitle(translationManager.DOCUMENTS_KEY.uppercase(Locale.ROOT))
            setSupportActionBar(includeTB.groupToolbar)
            val actionBar = supportActionBar
            actionBar?.setDisplayHomeAsUpEnabled(true)
            if (Flags.COLOR_FLAG) {
                setScreenThemeColor(R.color.colorPrimary, includeTB.groupToolbar)
            }
            linearLayoutManager = LinearLayoutManager(mContext)
            includeRV.recyclerView.layoutManager = linearLayoutManager
            includeRV.recyclerView.itemAnimator = DefaultItemAnimator()
            includeRV.recyclerView.isNestedScrollingEnabled = false
            // Opens the upload screen sliding up from the bottom. The list is not reloaded here; a
            // reload on return depends on onResume seeing AcademiaApp.IS_UPDATE.
            ivAdd.setOnClickListener {
                startActivity(Intent(mContext, DocumentUploadActivity::class.java))
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom)
                firebaseEventLog("DOCUMENT_ADD")
            }
            ProjectUtils.showHideFloating(includeRV.recyclerView, ivAdd)


            val color = ContextCompat.getColor(mContext!!, R.color.colorPrimary)
            includeRV.swipeContainer.setColorSchemeColors(color)
            // A pull both refreshes notifications through the base class and re-queries the
            // documents without the loading flag.
            includeRV.swipeContainer.setOnRefreshListener(
                    OnRefreshListener {
                        firebaseEventLog("REFRESH")
                        getNotifications()
                        populateDocumentContents(false)
                    })
        }
    }

    private fun populateDocumentContents(isLoading: Boolean) {
        val networkCalls = NetworkCalls(mContext)
        val params: MutableMap<String, String> = HashMap()
        params["admissionId"] = networkCalls.admissionId.toString()
        params["studentId"] = networkCalls.studentId.toString()
        params["page"] = "1"
        params["start"] = "0"
        params["limit"] = "-1"
        val url = "https://portal.campus.example/rest/studentDocument/findByCriteria"
        // The callback reports success, a message and the raw response; only the success branch
        // parses, and every branch ends with the swipe spinner turned off.
        networkCalls.getResponseWithGetMethod(mContext, url, isLoading, params) { isSuccess, message, response ->
            if (isSuccess) {
                try {
                    // getJSONArray throws if "rows" is absent. The catch below then shows the
                    // empty state, the same as an empty array.
                    val rows = JSONObject(response.toString()).getJSONArray("rows")
                    if (rows != null && rows.length() > 0) {
                        checkEmpty(false)
                        documentList = ArrayList<Document_Dto>()
                        for (i in 0 until rows.length()) {
                            val obj = rows.optJSONObject(i)
                            // The opt* getters fall back to defaults instead of throwing, so a row
                            // with missing fields is still added rather than aborting the whole
                            // list.
                            val id = obj.optInt("id")
                            val documentId = obj.optString("documentId")
                            val submissionDate = obj.optLong("submissionDate")
                            val inspectionDate = obj.optLong("inspectionDate")
                            val documentName = obj.optString("documentName")
                            val path = obj.optString("path")
                            val status = obj.optString("status")
                            val remark = obj.optString("remark")
                            val programName = obj.optString("programName")
                            val seatType = obj.optString("seatType")
                            val isPredefined = obj.optBoolean("isPreDefined")
                            val documentTypeObj = obj.optJSONObject("documentType")
                            // Null when the row has no nested documentType object.
                            val documentType = documentTypeObj?.optString("value")

                            val document_dto = Document_Dto(id, submissionDate, inspectionDate, isPredefined, documentId,
                                    documentName, path, status, remark, programName, seatType, documentType)

                            documentList!!.add(document_dto)
                        }

                        // Shows rows in the reverse of server order, e.g. rows A, B, C are
                        // displayed as C, B, A.
                        Collections.reverse(documentList!!)
                        // A new adapter is created on every load instead of updating the existing
                        // one.
                        documentsAdapter = DocumentsAdapter(mContext, documentList)
                        binding!!.includeRV.recyclerView.adapter = documentsAdapter
                    } else {
                        checkEmpty(true)
                    }
                } catch (e: Exception) {
                    // Parse failures stop the spinner, hide the progress dialog and fall back to
                    // the empty-state message.
                    binding!!.includeRV.swipeContainer.isRefreshing = false
                    hideProgressDialog()
                    e.printStackTrace()
                    ProjectUtils.showLog(TAG, "" + e.message)
                    checkEmpty(true)
                }
            } else {
                binding!!.includeRV.swipeContainer.isRefreshing = false
                hideProgressDialog()
                checkEmpty(true)
                ProjectUtils.showLog(TAG, message)
            }
            // Runs on every path, so a successful refresh also stops the pull spinner.
            binding!!.includeRV.swipeContainer.isRefreshing = false
        }
    }

    private fun checkEmpty(is_empty: Boolean) {
        if (is_empty) {
            // INVISIBLE rather than GONE, so the list keeps its layout space behind the
            // empty-state view.
            binding!!.includeRV.recyclerView.visibility = View.INVISIBLE
            binding!!.includeRV.superStateView.visibility = View.VISIBLE
            binding!!.includeRV.superStateView.setTitleText(translationManager.DOCUMENT_INFO_ERROR_KEY)
        } else {
            binding!!.includeRV.recyclerView.visibility = View.VISIBLE
            binding!!.includeRV.superStateView.visibility = View.INVISIBLE
        }
    }

    override fun onResume() {
        super.onResume()
        // The app-wide flag is set elsewhere. When it is set, the list reloads quietly on return
        // to this screen. onResume also runs right after onCreate, so a flag set at launch causes
        // a second fetch.
        if (AcademiaApp.IS_UPDATE) {
            populateDocumentContents(false)
        }
        // Cleared whether or not it was set, so each setting triggers at most one reload here.
        AcademiaApp.IS_UPDATE = false
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // The refresh menu item comes from the base class menu and is hidden here; reloading
        // happens by swipe or on resume.
        menu.findItem(R.id.refresh).isVisible = false
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.dashboardMenu -> {
                val DashboardIntent = Intent(this@DocumentsActivity, DashboardActivity::class.java)
                // CLEAR_TASK with NEW_TASK leaves the dashboard as the only activity in the task,
                // and finish closes this screen as well.
                DashboardIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(DashboardIntent)
                finish()
            }
        }
        // Handled items still pass through to the base class.
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Applies the slide-right exit animation after the default back handling, then finishes
        // explicitly.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        finish()
    }
}
