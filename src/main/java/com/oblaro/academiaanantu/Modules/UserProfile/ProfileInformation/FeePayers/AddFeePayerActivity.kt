/*
 * Collects a new fee payer for the person id held by NetworkCalls and posts it as one JSON body.
 * onCreate wires the fixed spinners, the number watchers and the click handler, then starts the
 * requests for salutations, countries and banks. The region, city, branch-code and debit-date
 * spinners only fill when a listener calls the matching populate method with the chosen parent id.
 * submitForm reads the selected ids from the public fields and sends each one through ref, so an
 * unset id becomes JSON null.
 */
package com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.FeePayers

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import androidx.activity.result.contract.ActivityResultContracts
import com.androidnetworking.error.ANError
import com.oblaro.academiaanantu.CommonClass.CountryCodeAdapter
import com.oblaro.academiaanantu.CommonClass.CountryCode_Dto
import com.oblaro.academiaanantu.CommonClass.ParentAdapter
import com.oblaro.academiaanantu.CommonClass.Parent_Dto
import com.oblaro.academiaanantu.FastNetworking.NetworkCalls
import com.oblaro.academiaanantu.Helpers.AcademiaApp
import com.oblaro.academiaanantu.Helpers.Objects.ScopedStorageHelper
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.FeePayers.Models.Country_Dto
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.PersonalDetails.Adapters.SalutationAdapter
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.PersonalDetails.Models.Profile_Dto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.AddFeePayerActivityBinding
import org.json.JSONObject
import java.io.File

/**
 * The "Add Fee Payer" form: a person or a company, its numbers and emails, address, payment mode
 * (a debit order adds bank, branch, account and debit date), consent to a credit check and up to
 * two documents. The documents are uploaded first; submitForm then creates the payer with their
 * paths. The spinner listeners and number watchers of this package work on its fields.
 */
class AddFeePayerActivity : BaseActivity() {
    val TAG = "AddFeePayerActivity"
    var binding: AddFeePayerActivityBinding? = null
    var mContext: Context? = null
    var countryCodeList: ArrayList<CountryCode_Dto>? = null
    /**
     * Id of the chosen salutation. While it stays 0, the salutation is sent as null.
     */
    var titleId = 0
    /**
     * Selected country, region and city ids, kept as strings. When an id is "" or "0", ref turns
     * it into JSON null.
     */
    var cId = ""
    var cRegionId = ""
    var cityId = ""
    /** The city (name, id) selected when a region's cities load; cleared when no region is chosen. */
    var currentCity = ""
    var currentCityId = 0
    /**
     * Selected bank, branch and debit order date. submitForm sends these only when the debit
     * section is visible.
     */
    var bankId = ""
    var branchCode = ""
    var debitOrderId = 0
    /** Digit bounds of the mobile (MN), home (TH) and work (TW) numbers, set by their country codes. */
    var lengthMaxMN = 15
    var lengthMiniMN = 7
    var lengthMaxTH = 15
    var lengthMiniTH = 7
    var lengthMaxTW = 15
    var lengthMiniTW = 7
    /**
     * Files picked for the first and second document. When both are null, submit skips the upload.
     */
    private var document: File? = null
    private var secondDocument: File? = null
    /**
     * Tells the picker callback which of the two documents the result belongs to. A Browse click
     * sets it just before launching.
     */
    private var pickingSecond = false

    /**
     * The launcher is registered as a field initializer, so it exists before the activity starts,
     * as registerForActivityResult requires. A cancelled pick or a result with no uri leaves both
     * files unchanged.
     */
    private val filePicker = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val uri = result.data?.data
        if (result.resultCode == RESULT_OK && uri != null) {
            val file = File(ScopedStorageHelper.getFilePath(mContext!!, uri))
            if (pickingSecond) secondDocument = file else document = file
            (if (pickingSecond) binding!!.tvSecondAttachment else binding!!.tvAttachment).text = file.name
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AddFeePayerActivityBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        mContext = this
        val b = binding!!
        b.header.tvTitle.text = translationManager.ADD_FEE_PAYER_KEY.uppercase()
        // Uses this activity as the click handler, so onClick tells these four views apart by
        // their ids.
        for (view in listOf(b.header.ivClose, b.btnBrowse, b.btnBrowseSecond, b.btnSubmit)) view.setOnClickListener(this)
        // isPerson compares against this exact "Person" label, and the selected label is also sent
        // as payerType.
        b.spnPayerType.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, listOf("Person", "Company"))
        b.spnPayerType.onItemSelectedListener = PayerTypeItemSelectedListener(this)
        // The selected label is sent as paymentMode.
        b.spnPaymentMode.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, listOf("EFT", "Debit Order"))
        b.spnPaymentMode.onItemSelectedListener = PaymentModeItemSelectedListener(this)
        b.etMobileNumber.addTextChangedListener(MobileNumberWatcher(this))
        b.etHomeTelephone.addTextChangedListener(HomeTelephoneWatcher(this))
        b.etWorkTelephone.addTextChangedListener(WorkTelephoneWatcher(this))
        populateSalutations()
        populateCountries()
        // Only the bank list loads at start. Branch codes follow once a bank is chosen.
        populateSpinner("https://portal.example/rest/bankDrawOnMaster/findAll", paging(), b.spnBankName, BankNameItemSelectedListener(this))
    }

    /**
     * Every findAll list is requested with these same paging parameters.
     */
    private fun paging() = hashMapOf("page" to "1", "start" to "0", "limit" to "-1")

    /** GETs a list, read from "whatever" (or "rows"); a failed or unreadable reply gives none. */
    private fun getRows(url: String, params: HashMap<String, String>, onRows: (List<JSONObject>) -> Unit) {
        // onRows always runs, even after a failure. Without rows, a spinner still gets its
        // "Select" entry.
        NetworkCalls(mContext).getResponseWithGetMethod(mContext, url, false, params) { success, message, response ->
            val rows = ArrayList<JSONObject>()
            try {
                val json = JSONObject(response.toString())
                // If the first key is absent, getJSONArray("rows") throws when that key is absent
                // too. The catch then leaves the rows empty, or keeps those read before the
                // exception.
                val array = json.optJSONArray("whatever") ?: json.getJSONArray("rows")
                for (i in 0 until array.length()) rows.add(array.getJSONObject(i))
            } catch (e: Exception) {
                // A successful reply that could not be read logs the exception's message. A failed
                // request logs the request's own message.
                ProjectUtils.showLog(TAG, if (success) "" + e.message else message)
            }
            onRows(rows)
        }
    }

    /** Fills the spinner with "Select" and the {id, value} rows, selects selectId if present, then sets the listener. */
    private fun populateSpinner(url: String, params: HashMap<String, String>, spinner: Spinner,
                                listener: AdapterView.OnItemSelectedListener, selectId: Int = 0) {
        getRows(url, params) { rows ->
            val list = arrayListOf(Parent_Dto(0, "Select"))
            rows.forEach { list.add(Parent_Dto(it.optInt("id"), it.optString("value"))) }
            spinner.adapter = ParentAdapter(mContext, list)
            // When no entry matches, indexOfFirst gives -1 and maxOf turns that into 0, which is
            // "Select". For example, rows with ids 4 and 7 and selectId 7 select index 2. The
            // default selectId of 0 picks "Select".
            spinner.setSelection(maxOf(0, list.indexOfFirst { it.id == selectId }))
            spinner.onItemSelectedListener = listener
        }
    }

    private fun populateSalutations() {
        getRows("https://portal.example/rest/salutationResource/findAll", paging()) { rows ->
            binding!!.spnTitle.adapter = SalutationAdapter(this, ArrayList(rows.map { Profile_Dto(it.optInt("id"), it.optString("value")) }))
            binding!!.spnTitle.onItemSelectedListener = SalutationSelectedListener(this)
        }
    }

    /** One country list gives the three country-code spinners (default country first chosen) and the address country. */
    private fun populateCountries() {
        getRows("https://portal.example/rest/countryResource/findAll", paging()) { rows ->
            val b = binding!!
            countryCodeList = ArrayList(rows.map {
                CountryCode_Dto(it.optInt("id"), it.optString("isdCode"), it.optString("maximumDigit"),
                    it.optString("minimumDigit"), it.optString("countryName"), it.optBoolean("whetherDefault"))
            })
            // The first country marked as default is chosen, or index 0 when none is marked.
            val default = maxOf(0, countryCodeList!!.indexOfFirst { it.isWhetherDefault })
            for ((spinner, listener) in listOf(b.spnCountryCode to CountryCodeSelectedListener(this),
                b.spnHomeTelephoneCountryCode to HomeTelephoneCountryCodeListener(this),
                b.spnWorkTelephoneCountryCode to WorkTelephoneCountryCodeListener(this))) {
                // The three spinners share one countryCodeList, so their positions match its
                // indexes.
                spinner.adapter = CountryCodeAdapter(this, countryCodeList)
                spinner.setSelection(default)
                spinner.onItemSelectedListener = listener
            }
            // With "Select" at index 0, this spinner's positions are one higher than the matching
            // countryCodeList indexes.
            val countries = arrayListOf(Country_Dto(0, "Select"))
            countryCodeList!!.forEach { countries.add(Country_Dto(it.id, it.countryName)) }
            b.spnCountry.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, countries)
            b.spnCountry.onItemSelectedListener = CountryItemSelectedListener(this)
        }
    }

    fun populateCountryRegion(countryId: String) {
        // The listener is given countryId, which a later city request needs together with the
        // region.
        populateSpinner("https://portal.example/rest/countryRegionResource/findAllParentRegions",
            hashMapOf("countryId" to countryId), binding!!.spnRegion, CountryRegionSelectedListener(this, countryId))
    }

    fun populateCountryRegionCity(countryId: String, regionId: String) {
        populateSpinner("https://portal.example/rest/cityResource/findCitiesByCountryAndCountryRegion",
            hashMapOf("countryId" to countryId, "countryRegionId" to regionId), binding!!.spnCity,
            CountryRegionCitySelectedListener(this), currentCityId)
    }

    fun populateBranchCodeContent(bankId: String) {
        populateSpinner("https://portal.example/rest/bankDrawnChildResource/findAllBranchCode",
            hashMapOf("bankDrawOnMasterId" to bankId), binding!!.spnBranchCode, BranchCodeItemSelectedListener(this))
    }

    fun populateDebitOrderDateContent() {
        populateSpinner("https://portal.example/rest/debitOrderDate/findAll",
            hashMapOf("academyLocationId" to NetworkCalls(mContext).academyLocationId.toString()),
            binding!!.spnDebitOrderDate, DebitOrderDateSelectedListener(this))
    }

    /** A person has a title, a home telephone and a home email; a company has none of them. */
    fun uiUpdate(isPerson: Boolean) {
        // GONE rather than INVISIBLE closes up the space, so a company form shows no gaps.
        val visibility = if (isPerson) View.VISIBLE else View.GONE
        binding!!.llPerson.visibility = visibility
        binding!!.llHome.visibility = visibility
    }

    /**
     * Relies on the payer type spinner always having a selection, which its fixed two-item list
     * gives it.
     */
    private fun isPerson() = binding!!.spnPayerType.selectedItem.toString() == "Person"

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v!!.id) {
            R.id.ivClose -> onBackPressed()
            R.id.btnBrowse, R.id.btnBrowseSecond -> {
                pickingSecond = v.id == R.id.btnBrowseSecond
                // The picker opens only when this returns true. Otherwise the click ends here with
                // pickingSecond already set.
                if (ProjectUtils.hasPermissionInManifest(this, 100, ScopedStorageHelper.permission)) {
                    filePicker.launch(Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE))
                }
            }
            R.id.btnSubmit -> submit()
        }
    }

    /** Checks the name, mobile number and email, uploads the documents if any, then submits. */
    private fun submit() {
        val b = binding!!
        // A person is checked against the home email and a company against the work email,
        // matching what uiUpdate leaves visible.
        val email = (if (isPerson()) b.etEmailHome else b.etEmailWork).text.toString().trim()
        // Checks run in order, and only the first failing one is reported.
        val error = when {
            b.etPayerName.text.isBlank() -> "Please enter " + translationManager.FEE_PAYER_NAME_KEY
            !ProjectUtils.isPhoneNumberValid(lengthMiniMN, lengthMaxMN, b.etMobileNumber.text.toString()) ->
                "Please enter Mobile Number between $lengthMiniMN to $lengthMaxMN"
            !ProjectUtils.isEmailValid(email) -> "Please enter valid " + translationManager.EMAILID_KEY
            else -> null
        }
        if (error != null) {
            ProjectUtils.showLong(mContext, error)
            return
        }
        showProgressDialog(mContext)
        // Without documents the payer is created at once with empty paths.
        if (document == null && secondDocument == null) {
            submitForm("", "")
            return
        }
        // Holds only the picked files, under "file" and "secondFile".
        val files = HashMap<String, Any?>()
        document?.let { files["file"] = it }
        secondDocument?.let { files["secondFile"] = it }
        val listener = FeePayerDocumentUploadListener(this)
        val networkCalls = NetworkCalls(mContext)
        networkCalls.getResponseWithMultiPartMethod(mContext, "https://portal.example/rest/file/uploadFeePayerDocumentsTemp",
            false, hashMapOf("personId" to networkCalls.personId.toString()), files) { success, message, response ->
            val json = if (success) runCatching { JSONObject(response) }.getOrNull() else null
            if (json != null) listener.onResponse(json) else listener.onError(ANError(0, message, null))
        }
    }

    /**
     * An id of "" or 0 becomes JSON null, and any other becomes {"id": id} with its type kept. For
     * example, titleId 3 sends a number, and cId "12" sends a string.
     */
    private fun ref(id: Any) = if (id.toString() == "" || id.toString() == "0") JSONObject.NULL else JSONObject().put("id", id)

    /** Creates the fee payer of the current person with the uploaded documents' paths ("" for none). */
    fun submitForm(path: String, pathForSecondFile: String) {
        val b = binding!!
        val networkCalls = NetworkCalls(mContext)
        // Whether debit fields are sent depends on the debit section being visible, not on the
        // payment mode text.
        val debit = b.llDebit.visibility == View.VISIBLE
        val body = JSONObject()
            .put("person", JSONObject().put("id", networkCalls.personId))
            .put("payerType", b.spnPayerType.selectedItem.toString())
            .put("salutation", if (isPerson()) ref(titleId) else JSONObject.NULL)
            .put("payerName", b.etPayerName.text.toString().trim())
            .put("countryCode", b.spnCountryCode.selectedItem?.toString() ?: "")
            .put("mobileNumber", b.etMobileNumber.text.toString().trim())
            .put("homeTelephoneCountryCode", b.spnHomeTelephoneCountryCode.selectedItem?.toString() ?: "")
            .put("homeTelephone", b.etHomeTelephone.text.toString().trim())
            .put("emailHome", b.etEmailHome.text.toString().trim())
            .put("workTelephoneCountryCode", b.spnWorkTelephoneCountryCode.selectedItem?.toString() ?: "")
            .put("workTelephone", b.etWorkTelephone.text.toString().trim())
            .put("emailWork", b.etEmailWork.text.toString().trim())
            .put("country", ref(cId))
            .put("countryRegion", ref(cRegionId))
            .put("city", ref(cityId))
            .put("address", b.etAddress.text.toString().trim())
            .put("paymentMode", b.spnPaymentMode.selectedItem.toString())
            .put("bankDrawOnMaster", if (debit) ref(bankId) else JSONObject.NULL)
            .put("bankDrawnChild", if (debit) ref(branchCode) else JSONObject.NULL)
            .put("accountNumber", if (debit) b.etAccountNumber.text.toString().trim() else "")
            .put("debitOrderDate", if (debit) ref(debitOrderId) else JSONObject.NULL)
            .put("doesFeePayerConsentToCreditCheck", b.cbConsent.isChecked)
            .put("documentPath", path)
            .put("secondDocumentPath", pathForSecondFile)
        networkCalls.getResponseWithPostJSONObjectMethod(mContext, "https://portal.example/rest/feePayerDetail/person/create",
            false, body) { success, message, response ->
            hideProgressDialog()
            // Only a "response" of "0" means failure, so a reply with no such key counts as
            // created. An unreadable reply counts as failure.
            val created = success && runCatching { JSONObject(response).optString("response") != "0" }.getOrDefault(false)
            if (created) {
                ProjectUtils.showLong(mContext, getString(R.string.fee_payer_added_successfully))
                // Raises the shared IS_UPDATE flag before this screen closes.
                AcademiaApp.IS_UPDATE = true
                onBackPressed()
            } else {
                // A failed request shows its own message. A reply the server rejected shows the
                // generic error.
                showAlertDialog(mContext, translationManager.WARNING_TITLE_KEY, if (success) getString(R.string.something_went_wrong) else message)
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The animation is set after super, so it applies to the closing of this screen.
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top)
    }
}
