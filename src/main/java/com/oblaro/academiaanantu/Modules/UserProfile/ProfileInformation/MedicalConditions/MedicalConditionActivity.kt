package com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.MedicalConditions

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.oblaro.academiaanantu.FastNetworking.NetworkCalls
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileRowAdapter
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileScreenActivity
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.ProfileListBinding
import org.json.JSONObject

/** The student's recorded medical conditions: each condition type with its description. */
class MedicalConditionActivity : ProfileScreenActivity() {
    lateinit var binding: ProfileListBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ProfileListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.includeTB.groupToolbar.title = translationManager.MEDICAL_CONDITIONS_KEY.uppercase()
        setSupportActionBar(binding.includeTB.groupToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        if (Flags.COLOR_FLAG) setScreenThemeColor(R.color.colorPrimary, binding.includeTB.groupToolbar)
        binding.includeRV.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.includeRV.swipeContainer.setOnRefreshListener { populateContents(false) }
        populateContents(true)
    }

    private fun populateContents(showLoader: Boolean) {
        val networkCalls = NetworkCalls(this)
        val params = hashMapOf("personId" to networkCalls.personId.toString(), "page" to "1", "start" to "0", "limit" to "-1")
        networkCalls.getResponseWithGetMethod(this, "https://portal.example/rest/medicalHistory/gridData", showLoader, params) { success, message, response ->
            binding.includeRV.swipeContainer.isRefreshing = false
            val rows = ArrayList<JSONObject>()
            try {
                val array = JSONObject(response.toString()).getJSONArray("rows")
                for (i in 0 until array.length()) rows.add(array.getJSONObject(i))
            } catch (e: Exception) {
                ProjectUtils.showLog("MedicalConditionActivity", if (success) "" + e.message else message)
            }
            binding.includeRV.superStateView.visibility = if (rows.isEmpty()) View.VISIBLE else View.INVISIBLE
            binding.includeRV.superStateView.setTitleText(getString(R.string.no_medical_conditions))
            binding.includeRV.recyclerView.adapter = object : ProfileRowAdapter<JSONObject>(this, rows) {
                override fun lines(item: JSONObject) = listOf(
                    ProjectUtils.getCorrectedString(item.optJSONObject("conditionType")?.optString("value")),
                    ProjectUtils.getCorrectedString(item.optString("description"))
                )
            }
        }
    }
}
