/*
 * Lists the medical conditions of the person whose id NetworkCalls holds, and lets the user add
 * one. onCreate wires the toolbar, pull-to-refresh and add button, then loads once with the loader
 * shown. Adding takes two server steps: addCondition fetches the condition types for a spinner,
 * and create posts the chosen type and description, after which the list reloads. Every load
 * installs a new adapter, so no row state survives a refresh.
 */
package com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.MedicalConditions

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import com.oblaro.academiaanantu.CommonClass.ParentAdapter
import com.oblaro.academiaanantu.CommonClass.Parent_Dto
import com.oblaro.academiaanantu.FastNetworking.NetworkCalls
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileRowAdapter
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileScreenActivity
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.MedicalConditionDialogBinding
import com.oblaro.academiaanantu.databinding.ProfileListBinding
import org.json.JSONObject

/** The student's recorded medical conditions: each condition type with its description; the button adds one. */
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
        // A swipe reloads without the loader, because the swipe spinner already shows progress;
        // the load callback stops that spinner.
        binding.includeRV.swipeContainer.setOnRefreshListener { populateContents(false) }
        binding.ivAdd.setOnClickListener { addCondition() }
        populateContents(true)
    }

    /** A dialog with the condition types from the server and a description; saving creates the condition. */
    private fun addCondition() {
        val networkCalls = NetworkCalls(this)
        networkCalls.getResponseWithGetMethod(this, "https://portal.example/rest/medicalHistory/findAllConditionTypes", true, HashMap()) { success, message, response ->
            val types = ArrayList<Parent_Dto>()
            try {
                // The types come from the reply's "whatever" array, each read as an id and a
                // value; a reply without that array throws, and no dialog opens.
                val array = JSONObject(response.toString()).getJSONArray("whatever")
                for (i in 0 until array.length()) types.add(Parent_Dto(array.getJSONObject(i).optInt("id"), array.getJSONObject(i).optString("value")))
            } catch (e: Exception) {
                // On a parse failure the user sees the generic error if the call itself succeeded,
                // otherwise the call's own message; returning skips the dialog.
                ProjectUtils.showLong(this, if (success) getString(R.string.something_went_wrong) else message)
                return@getResponseWithGetMethod
            }
            val dialog = MedicalConditionDialogBinding.inflate(layoutInflater)
            dialog.spnConditionType.adapter = ParentAdapter(this, types)
            AlertDialog.Builder(this).setTitle(R.string.add_medical_condition).setView(dialog.root)
                .setPositiveButton(R.string.submit) { _, _ ->
                    val description = dialog.etDescription.text.toString().trim()
                    // Cast to a nullable type because an empty type list leaves the spinner with
                    // no selected item; that case then shows the description message instead of
                    // crashing.
                    val type = dialog.spnConditionType.selectedItem as Parent_Dto?
                    if (description.isEmpty() || type == null) ProjectUtils.showLong(this, getString(R.string.please_enter_description))
                    else create(type.id, description)
                }.show()
        }
    }

    private fun create(typeId: Int, description: String) {
        val networkCalls = NetworkCalls(this)
        // The body nests the ids as objects:
        // {"person":{"id":personId},"conditionType":{"id":typeId},"description":description}.
        val body = JSONObject().put("person", JSONObject().put("id", networkCalls.personId))
            .put("conditionType", JSONObject().put("id", typeId)).put("description", description)
        // The reply body is ignored; only success decides between a toast with a silent reload and
        // a warning dialog with the server's message.
        networkCalls.getResponseWithPostJSONObjectMethod(this, "https://portal.example/rest/medicalHistory/create", true, body) { success, message, _ ->
            if (success) {
                ProjectUtils.showLong(this, getString(R.string.medical_condition_added))
                populateContents(false)
            } else showAlertDialog(this, translationManager.WARNING_TITLE_KEY, message)
        }
    }

    private fun populateContents(showLoader: Boolean) {
        val networkCalls = NetworkCalls(this)
        // The paging values are always the same, so every load asks for the same page of this
        // person's rows.
        val params = hashMapOf("personId" to networkCalls.personId.toString(), "page" to "1", "start" to "0", "limit" to "-1")
        networkCalls.getResponseWithGetMethod(this, "https://portal.example/rest/medicalHistory/gridData", showLoader, params) { success, message, response ->
            binding.includeRV.swipeContainer.isRefreshing = false
            val rows = ArrayList<JSONObject>()
            try {
                val array = JSONObject(response.toString()).getJSONArray("rows")
                for (i in 0 until array.length()) rows.add(array.getJSONObject(i))
            } catch (e: Exception) {
                // Failures are only logged; rows stays empty, or keeps whatever was read before
                // the error, and the screen shows that.
                ProjectUtils.showLog("MedicalConditionActivity", if (success) "" + e.message else message)
            }
            // The empty-state view covers the list only when no row was read, whether the server
            // had none or the reply failed.
            binding.includeRV.superStateView.visibility = if (rows.isEmpty()) View.VISIBLE else View.INVISIBLE
            binding.includeRV.superStateView.setTitleText(getString(R.string.no_medical_conditions))
            binding.includeRV.recyclerView.adapter = object : ProfileRowAdapter<JSONObject>(this, rows) {
                // The title is the condition type's value, read from a nested object that may be
                // missing; the subtitle is the description.
                override fun lines(item: JSONObject) = listOf(
                    ProjectUtils.getCorrectedString(item.optJSONObject("conditionType")?.optString("value")),
                    ProjectUtils.getCorrectedString(item.optString("description"))
                )
            }
        }
    }
}
