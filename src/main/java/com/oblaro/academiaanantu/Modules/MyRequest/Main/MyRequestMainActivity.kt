package com.oblaro.academiaanantu.Modules.MyRequest.Main

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import com.oblaro.academiaanantu.FastNetworking.NetworkCalls
import com.oblaro.academiaanantu.Helpers.AcademiaApp
import com.oblaro.academiaanantu.Modules.MyRequest.Certificate.AddCertificateRequestActivity
import com.oblaro.academiaanantu.Modules.MyRequest.Filter.MyRequestFilterDialog
import com.oblaro.academiaanantu.Modules.MyRequest.General.AddGeneralRequestActivity
import com.oblaro.academiaanantu.Modules.MyRequest.Main.Adapters.MyRequestAdapter
import com.oblaro.academiaanantu.Modules.MyRequest.Main.Models.MyRequest_Dto
import com.oblaro.academiaanantu.Modules.MyRequest.Main.Models.RequestFilter_Dto
import com.oblaro.academiaanantu.Modules.MyRequest.Others.ExecutionActivity
import com.oblaro.academiaanantu.Modules.MyRequest.Others.FollowupActivity
import com.oblaro.academiaanantu.Modules.MyRequest.Others.HostelLeaveRequest.AddHostelLeaveRequestActivity
import com.oblaro.academiaanantu.Modules.MyRequest.Others.LeaveRequest.AddLeaveRequestActivity
import com.oblaro.academiaanantu.Modules.MyRequest.Others.Models.ExecutionCertificate_Dto
import com.oblaro.academiaanantu.Networking.OptimizedServerCallAsyncTask
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.MyrequestMainActivityBinding
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale

/**
 * My requests: the student's service requests, newest first, filtered through MyRequestFilterDialog;
 * raising a request opens the add screen of the chosen type; each request opens its follow-ups,
 * its execution details, or is withdrawn. Reloads when an add screen has set AcademiaApp.IS_UPDATE.
 */
class MyRequestMainActivity : BaseActivity() {
    lateinit var binding: MyrequestMainActivityBinding
    private val requestList = ArrayList<MyRequest_Dto>()
    private var requestFilterList: ArrayList<RequestFilter_Dto>? = null

    /** The add screen of each request type code. */
    private val addScreens = mapOf(
        "CERTIFICATE" to AddCertificateRequestActivity::class.java,
        "GENERAL" to AddGeneralRequestActivity::class.java,
        "LEAVE" to AddLeaveRequestActivity::class.java,
        "HOSTEL_LEAVE" to AddHostelLeaveRequestActivity::class.java
    )

    private val filterLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK && result.data != null) {
            @Suppress("UNCHECKED_CAST", "DEPRECATION")
            requestFilterList = result.data!!.getSerializableExtra("requestFilter") as ArrayList<RequestFilter_Dto>?
            populateRequests(true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MyrequestMainActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.includeTB.groupToolbar.title = translationManager.MY_REQUESTS_KEY.uppercase(Locale.ROOT)
        setSupportActionBar(binding.includeTB.groupToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        if (Flags.COLOR_FLAG) setScreenThemeColor(R.color.colorMyRequest, binding.includeTB.groupToolbar)
        binding.btnFilter.text = translationManager.FILTER_BY_KEY
        binding.includeRV.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.includeRV.swipeContainer.setOnRefreshListener { populateRequests(false) }
        binding.btnFilter.setOnClickListener {
            filterLauncher.launch(Intent(this, MyRequestFilterDialog::class.java).putExtra("request_filter_list", requestFilterList))
        }
        binding.btnRaiseRequest.setOnClickListener { populateRequestTypes() }
        populateRequests(true)
    }

    override fun onResume() {
        super.onResume()
        if (AcademiaApp.IS_UPDATE) populateRequests(true)
        AcademiaApp.IS_UPDATE = false
    }

    /** The student's requests matching the filters; their codes feed the filter's type-ahead. */
    private fun populateRequests(showLoader: Boolean) {
        val networkCalls = NetworkCalls(this)
        val criteria = JSONArray().put(JSONObject().put("paramCode", "REQUESTER_ID").put("paramValues", JSONArray().put(networkCalls.studentId)))
        requestFilterList?.forEach { criteria.put(JSONObject().put("paramCode", it.name).put("paramValues", JSONArray(it.values))) }
        val body = JSONObject().put("configCode", "SERVICE_REQUEST_LIST").put("searchCriterias", criteria)
        networkCalls.getResponseWithPostJSONObjectMethod(this, "https://portal.example/rest/cb/executeBasicSearch?page=1&limit=-1&start=0",
            showLoader, body) { status: Boolean, message: String?, response: String? ->
            binding.includeRV.swipeContainer.isRefreshing = false
            requestList.clear()
            if (status) {
                try {
                    val rows = JSONObject(response.toString()).getJSONArray("rows")
                    for (i in 0 until rows.length()) {
                        val row = rows.getJSONObject(i)
                        val execution = row.optJSONObject("executionDetail")?.let {
                            ExecutionCertificate_Dto(it.optString("remark"), it.optLong("handoverDate"), it.optInt("modeId"), it.optInt("closureReasonId"))
                        }
                        requestList.add(MyRequest_Dto(row.optInt("id"), row.optString("code"), row.optString("requestType"),
                            row.optLong("requestDate"), row.optInt("statusId"), row.optString("status"),
                            row.optString("approverName"), row.optString("certificateCategory"), execution))
                    }
                    if (requestFilterList.isNullOrEmpty()) {
                        sharedPrefrenceManager.setRequestIdList("request_id_list", ArrayList(requestList.map { it.code }))
                    }
                } catch (e: Exception) {
                    ProjectUtils.showLog("MyRequestMainActivity", "" + e.message)
                }
            } else {
                ProjectUtils.showLong(this, message)
            }
            binding.includeRV.recyclerView.adapter = MyRequestAdapter(this, requestList)
            binding.includeRV.recyclerView.visibility = if (requestList.isEmpty()) View.INVISIBLE else View.VISIBLE
            binding.includeRV.superStateView.visibility = if (requestList.isEmpty()) View.VISIBLE else View.INVISIBLE
        }
    }

    /** The request types the student may raise; the chosen one opens its add screen. */
    private fun populateRequestTypes() {
        val networkCalls = NetworkCalls(this)
        val params = hashMapOf("academyLocationId" to networkCalls.academyLocationId.toString(),
            "serviceRequestCategory" to "STUDENT_REQUEST", "page" to "1", "start" to "0", "limit" to "-1")
        networkCalls.getResponseWithGetMethod(this, "https://portal.example/rest/serviceRequestSettingResource/findRequestTypesByGroup",
            true, params) { status: Boolean, message: String?, response: String? ->
            if (!status) {
                ProjectUtils.showLong(this, message)
                return@getResponseWithGetMethod
            }
            val types = JSONObject(response.toString()).getJSONArray("whatever")
            val shown = (0 until types.length()).map { types.getJSONObject(it) }.filter { addScreens.containsKey(it.optString("code")) }
            AlertDialog.Builder(this).setTitle(R.string.raise_request)
                .setItems(shown.map { it.optString("value") }.toTypedArray()) { _, which -> openAddScreen(shown[which]) }
                .setNegativeButton(R.string.cancel, null).show()
        }
    }

    /** Opens the add screen with the type id in "requestId"; a hostel leave first needs the student checked in. */
    private fun openAddScreen(type: JSONObject) {
        val intent = Intent(this, addScreens[type.optString("code")]).putExtra("requestId", type.optInt("id").toString())
        if (type.optString("code") != "HOSTEL_LEAVE") {
            startActivity(intent)
            return
        }
        val networkCalls = NetworkCalls(this)
        networkCalls.getResponseWithGetMethod(this, "https://portal.example/rest/hostelRoomAllotment/findWhetherCheckedIn", true,
            hashMapOf("studentId" to networkCalls.studentId.toString())) { status: Boolean, message: String?, response: String? ->
            if (!status) ProjectUtils.showLong(this, message)
            else if (JSONObject(response.toString()).optBoolean("whetherCheckedIn")) startActivity(intent)
            else ProjectUtils.showLong(this, getString(R.string.not_checked_in_hostel))
        }
    }

    fun openFollowUp(dto: MyRequest_Dto) {
        startActivity(Intent(this, FollowupActivity::class.java).putExtra("requestId", dto.id.toString())
            .putExtra("requestCode", dto.code).putExtra("status", dto.statusId))
    }

    fun openExecution(dto: MyRequest_Dto) {
        startActivity(Intent(this, ExecutionActivity::class.java).putExtra("status", dto.status)
            .putExtra("approverName", dto.approverName).putExtra("leave_type", dto.certificateCategory)
            .putExtra("requestId", dto.id.toString()).putExtra("executionCertificate_dto", dto.execution))
    }

    /** Asks first, then withdraws the request through the old stack. */
    fun withdraw(dto: MyRequest_Dto) {
        ProjectUtils.showDialog(this, "", getString(R.string.withdraw_confirmation, dto.code), { dialog, _ ->
            dialog.dismiss()
            showProgressDialog(this)
            OptimizedServerCallAsyncTask(this, this, "withdrawRequest").execute(dto.id.toString())
        }, { dialog, _ -> dialog.dismiss() }, false)
    }

    override fun onTaskComplete(response: HashMap<String, String>?) {
        super.onTaskComplete(response)
        if (response!!["callFor"] != "withdrawRequest") return
        hideProgressDialog()
        val reply = JSONObject(response["returnResponse"].toString().ifEmpty { "{}" })
        ProjectUtils.showLong(this, if (reply.optString("response") == "Success") getString(R.string.request_withdrawn) else reply.optString("response", reply.optString("message")))
        populateRequests(true)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menu.findItem(R.id.refresh).isVisible = false
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        }
        return super.onOptionsItemSelected(item)
    }
}
