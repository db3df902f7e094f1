/*
 * Loads the student record for the student id that NetworkCalls holds and lists its details as
 * label and value rows. onCreate sets up the toolbar, pull-to-refresh, and the edit button that
 * opens MyContactDetailsActivity, then loads once with the loader. onResume reloads only when the
 * shared AcademiaApp.IS_UPDATE flag is set, and clears the flag either way.
 */
package com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.PersonalDetails

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.oblaro.academiaanantu.FastNetworking.NetworkCalls
import com.oblaro.academiaanantu.Helpers.AcademiaApp
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileRowAdapter
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileScreenActivity
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.PersonalInformationBinding
import org.json.JSONObject

/** The student's personal details from the student record; the button edits the contact details. */
class PersonalInformationActivity : ProfileScreenActivity() {
    lateinit var binding: PersonalInformationBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PersonalInformationBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.includeTB.groupToolbar.title = translationManager.PERSONAL_DETAILS_KEY.uppercase()
        setSupportActionBar(binding.includeTB.groupToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        if (Flags.COLOR_FLAG) setScreenThemeColor(R.color.colorPrimary, binding.includeTB.groupToolbar)
        binding.includeRV.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.includeRV.swipeContainer.setOnRefreshListener { populateContents(false) }
        binding.btnEditContact.setOnClickListener {
            startActivity(Intent(this, MyContactDetailsActivity::class.java))
            overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom)
        }
        populateContents(true)
    }

    /**
     * On first start onCreate has already loaded, so the flag decides whether onResume loads
     * again; clearing it means one update causes exactly one reload.
     */
    override fun onResume() {
        super.onResume()
        if (AcademiaApp.IS_UPDATE) populateContents(false)
        AcademiaApp.IS_UPDATE = false
    }

    private fun populateContents(showLoader: Boolean) {
        val networkCalls = NetworkCalls(this)
        networkCalls.getResponseWithGetMethod(this, "https://campus.example/rest/student/" + networkCalls.studentId,
            showLoader, HashMap()) { success, message, response ->
            binding.includeRV.swipeContainer.isRefreshing = false
            try {
                // A failed call shows its message; a reply that is not a JSON object, or any error
                // while building rows, shows the generic error.
                if (success) showDetails(JSONObject(response)) else ProjectUtils.showLong(this, message)
            } catch (e: Exception) {
                ProjectUtils.showLong(this, getString(R.string.something_went_wrong))
            }
        }
    }

    /** One row per detail: its label, then its value ("-" when empty). */
    private fun showDetails(student: JSONObject) {
        // A record without person still produces rows: every person field reads empty and shows as
        // "-".
        val person = student.optJSONObject("person") ?: JSONObject()
        fun text(key: String) = ProjectUtils.getCorrectedString(person.optString(key))
        // optLong returns 0 when birthDate is missing, and 0 is treated as no date, leaving the
        // value empty.
        val birthDate = person.optLong("birthDate")
        // Empty name parts are dropped, so first "Ana", no middle, last "Ruiz" gives "Ana Ruiz";
        // phone rows join code and number and then trim, so a code with no number leaves just the
        // code, and two blanks leave an empty value.
        val rows = arrayListOf(
            getString(R.string.name) to listOf(text("firstName"), text("middleName"), text("lastName")).filter { it.isNotEmpty() }.joinToString(" "),
            translationManager.STD_ID_KEY to ProjectUtils.getCorrectedString(student.optString("code")),
            getString(R.string.date_of_birth) to if (birthDate != 0L) ProjectUtils.getAcademiaFormatLongDate(birthDate, this) else "",
            getString(R.string.gender) to ProjectUtils.getCorrectedString(person.optJSONObject("genderCSM")?.optString("value")),
            translationManager.BLOOD_TYPE_KEY to text("bloodGroup"),
            translationManager.EMAILID_KEY to text("emailId"),
            translationManager.MOBILE_NUMBER_KEY to (text("mobileCountryCode") + " " + text("mobileNumber")).trim(),
            translationManager.PHONE_NUMBER_KEY to (text("phoneCountryCode") + " " + text("phoneNo")).trim()
        )
        binding.includeRV.recyclerView.adapter = object : ProfileRowAdapter<Pair<String, String>>(this, rows) {
            // An empty value becomes "-", so ProfileRowAdapter never hides the second line and
            // every label keeps a value beside it.
            override fun lines(item: Pair<String, String>) = listOf(item.first, item.second.ifEmpty { "-" })
        }
    }
}
