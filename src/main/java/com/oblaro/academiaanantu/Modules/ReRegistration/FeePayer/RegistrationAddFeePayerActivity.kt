/*
 * Shows a form for the person or company who pays the fees and hands the finished details back as
 * JSON. initialize wires the buttons, spinner listeners and text watchers, then fills the form
 * either from the incoming JSON or from a server lookup. showFeePayer copies the saved values into
 * the public fields below and starts the title and country loads; each network callback installs
 * an adapter and selects the row whose id matches a saved field. The dependent lists (region,
 * city, debit date, bank, branch) come from public populate methods that this class never calls
 * itself. Next validates the form, uploads any picked files, and submitForm builds the result JSON
 * and finishes.
 */
package com.oblaro.academiaanantu.Modules.ReRegistration.FeePayer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Spinner
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.oblaro.academiaanantu.CommonClass.CountryCodeAdapter
import com.oblaro.academiaanantu.CommonClass.CountryCode_Dto
import com.oblaro.academiaanantu.CommonClass.ParentAdapter
import com.oblaro.academiaanantu.CommonClass.Parent_Dto
import com.oblaro.academiaanantu.FastNetworking.NetworkCalls
import com.oblaro.academiaanantu.Helpers.AcademiaApp
import com.oblaro.academiaanantu.Helpers.Objects.ScopedStorageHelper
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.FeePayers.Models.Country_Dto
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.PersonalDetails.Models.Profile_Dto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.RegistrationAddFeePayerActivityBinding
import java.io.File
import org.json.JSONObject

/**
 * Step 2 of re-registration: the person or company who pays the fees. The form starts from the
 * "Fee_Payer" extra (a JSON string, "" on a first visit, when the first fee payer on record is
 * fetched instead) and returns the details as a JSON string under the same extra. Picked
 * documents are uploaded first; the spinner listeners and watchers of this package keep the
 * chosen ids and the phone number limits.
 */
class RegistrationAddFeePayerActivity : BaseActivity() {
    val TAG = "RegistrationAddFeePayerActivity"
    /**
     * Set in onCreate. Every other method dereferences it with !!, so none of them may run before
     * onCreate.
     */
    var binding: RegistrationAddFeePayerActivityBinding? = null
    var mContext: Context? = null
    /**
     * These ids are kept as strings, with "" meaning no choice yet. submitForm turns them back
     * into ints with toIntOrNull, so "" is sent as 0.
     */
    var bankId = ""
    var branchCode = ""
    var cId = ""
    var cRegionId = ""
    /**
     * submitForm sends this value as the city id. currentCityId below is only used to pick the
     * city row that starts out selected.
     */
    var cityId = ""
    var currentCity = ""
    /**
     * Saved city id from the loaded JSON, 0 when there is none. It is compared as a string against
     * the list ids in populateCountryRegionCity.
     */
    var currentCityId = 0
    var debitOrderId = 0
    /**
     * Saved title id; 0 when missing, which matches the "Select" row. submitForm sends it back as
     * salutation.id.
     */
    var titleId = 0
    /** Position of the saved title in the title spinner; its row is drawn highlighted. */
    var salutationId1 = 0
    /**
     * Stays null until the country reply arrives. countryCodePosition uses !!, so it must only run
     * from inside that callback.
     */
    var countryCodeList: ArrayList<CountryCode_Dto>? = null
    /**
     * Saved dialling codes, used only to choose the row each code spinner starts on. submitForm
     * reads the spinners' selected items instead of these strings.
     */
    var mobileCountryCode = ""
    var homeTelephoneCountryCode = ""
    var workTelephoneCountryCode = ""
    /**
     * Digit limits for the mobile (MN), home (TH) and work (TW) numbers. Each pair starts at 7 to
     * 15, and isValid reads the current values.
     */
    var lengthMaxMN = 15
    var lengthMiniMN = 7
    var lengthMaxTH = 15
    var lengthMiniTH = 7
    var lengthMaxTW = 15
    var lengthMiniTW = 7
    /** Paths of the documents already on record, sent again when no new file is picked. */
    var getDocumentName1 = ""
    var getDocumentName2 = ""
    /**
     * The untouched incoming extra. showPopup returns it unchanged, so closing the screen drops
     * every edit.
     */
    private var feePayerJson = ""
    /**
     * The JSON currently shown. submitForm reuses only its id, which is 0 when the record has
     * none.
     */
    private var feePayer = JSONObject()
    /**
     * Stays null until a file is picked. A non-null file sends Next through uploadDocuments
     * instead of straight to submitForm.
     */
    private var documentFile1: File? = null
    private var documentFile2: File? = null
    /**
     * Set by onClick just before launching the picker, so the single launcher knows which of the
     * two documents the result belongs to.
     */
    private var documentSlot = 1
    /**
     * Row order matters here: showFeePayer maps saved strings to positions with a case-insensitive
     * match, and submitForm sends the selected string back.
     */
    private val payerTypes = arrayOf("Person", "Company")
    private val paymentModes = arrayOf("EFT", "Debit Order")

    /**
     * Registered as a field initializer because AndroidX requires launchers to be registered
     * before the activity is started.
     */
    private val documentLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            val path = ScopedStorageHelper.getFilePath(mContext!!, uri)
            // If the uri cannot be resolved to a path, an error is shown and the slot keeps
            // whatever file it had before.
            if (path.isNullOrEmpty()) {
                ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))
            } else if (documentSlot == 1) {
                documentFile1 = File(path)
                binding!!.tvDocument1.text = documentFile1!!.name
            } else {
                documentFile2 = File(path)
                binding!!.tvDocument2.text = documentFile2!!.name
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ProjectUtils.showLog(TAG, "onCreate start")
        mContext = this
        // mContext and binding are assigned before initialize, which uses both.
        binding = RegistrationAddFeePayerActivityBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        initialize()
    }

    private fun initialize() {
        window.statusBarColor = ContextCompat.getColor(mContext!!, R.color.colorReregistration)
        binding!!.run {
            header.tvTitle.text = translationManager.ADD_FEE_PAYER_KEY
            tvWorkEmail1.text = translationManager.EMAIL_WORK_KEY
            btnNext.text = translationManager.NEXT_KEY
            // All four buttons go to onClick, which tells them apart by view id.
            header.ivClose.setOnClickListener(this@RegistrationAddFeePayerActivity)
            btnBrowse1.setOnClickListener(this@RegistrationAddFeePayerActivity)
            btnBrowse2.setOnClickListener(this@RegistrationAddFeePayerActivity)
            btnNext.setOnClickListener(this@RegistrationAddFeePayerActivity)
            spnPayerType.adapter = ArrayAdapter(mContext!!, android.R.layout.simple_spinner_dropdown_item, payerTypes)
            spnPaymentMode.adapter = ArrayAdapter(mContext!!, android.R.layout.simple_spinner_dropdown_item, paymentModes)
            val activity = this@RegistrationAddFeePayerActivity
            // The listeners are attached here, before any of these spinners has an adapter; the
            // adapters are installed later, inside the network callbacks.
            spnPayerType.onItemSelectedListener = PayerTypeSelectedListener(activity)
            spnPaymentMode.onItemSelectedListener = PaymentModeSelectedListener(activity)
            spnTitle.onItemSelectedListener = RegistrationAddFeePayerTitleSelectedListener(activity)
            spnCountry.onItemSelectedListener = CountryNameSelectedListener(activity)
            spnCity.onItemSelectedListener = RegistrationAddFeePayerCitySelectedListener(activity)
            spnDebitOrderDate.onItemSelectedListener = RegistrationAddFeePayerDebitOrderDateSelectedListener(activity)
            spnBankName.onItemSelectedListener = BankSelectedListener(activity)
            spnBranchCode.onItemSelectedListener = BranchCodeSelectedListener(activity)
            spnMobileCountryCode.onItemSelectedListener = RegistrationAddFeePayerCountryCodeSelectedListener(activity)
            spnHomeCountryCode.onItemSelectedListener = HomeTelephoneCountryCodeListener(activity)
            spnWorkCountryCode.onItemSelectedListener = WorkTelephoneCountryCodeListener(activity)
            etMobileNumber.addTextChangedListener(MobileNumberWatcher(activity))
            etHomeTelephone.addTextChangedListener(HomeTelephoneWatcher(activity))
            etWorkTelephone.addTextChangedListener(WorkTelephoneWatcher(activity))
        }
        // A missing extra is treated the same as an empty one.
        feePayerJson = intent.getStringExtra("Fee_Payer") ?: ""
        // A non-empty extra must be valid JSON: JSONObject throws here otherwise, since nothing
        // catches it.
        if (feePayerJson == "") getFeePayerContent() else showFeePayer(JSONObject(feePayerJson))
    }

    /** The first fee payer on record for the student; none on record starts an empty form. */
    private fun getFeePayerContent() {
        val networkCalls = NetworkCalls(mContext)
        val params = HashMap<String, String>()
        params["personId"] = networkCalls.personId.toString()
        networkCalls.getResponseWithGetMethod(
            mContext, "https://portal.example/rest/feePayerDetail/findFirstFeePayerPerson", true, params
        ) { status, message, response ->
            var json = JSONObject()
            try {
                if (status) json = JSONObject(response.toString()) else ProjectUtils.showLog(TAG, message)
            } catch (e: Exception) {
                ProjectUtils.showLog(TAG, "" + e.message)
            }
            showFeePayer(json)
        }
    }

    private fun showFeePayer(json: JSONObject) {
        // Every read below uses opt* calls, so a missing key gives "" or 0 instead of throwing.
        feePayer = json
        binding!!.run {
            etPayerName.setText(ProjectUtils.getCorrectedString(json.optString("payerName")))
            etMobileNumber.setText(ProjectUtils.getCorrectedString(json.optString("mobileNumber")))
            etHomeTelephone.setText(ProjectUtils.getCorrectedString(json.optString("homeTelephone")))
            etWorkTelephone.setText(ProjectUtils.getCorrectedString(json.optString("workTelephone")))
            etWorkEmail.setText(ProjectUtils.getCorrectedString(json.optString("emailWork")))
            // indexOfFirst returns -1 when nothing matches, and maxOf turns that into row 0. For
            // example, "company" selects row 1, while a missing value selects row 0, "Person".
            spnPayerType.setSelection(maxOf(0, payerTypes.indexOfFirst { it.equals(json.optString("payerType"), true) }))
            spnPaymentMode.setSelection(maxOf(0, paymentModes.indexOfFirst { it.equals(json.optString("paymentMode"), true) }))
        }
        mobileCountryCode = ProjectUtils.getCorrectedString(json.optString("countryCode"))
        homeTelephoneCountryCode = ProjectUtils.getCorrectedString(json.optString("homeTelephoneCountryCode"))
        workTelephoneCountryCode = ProjectUtils.getCorrectedString(json.optString("workTelephoneCountryCode"))
        // A missing salutation object gives 0.
        titleId = json.optJSONObject("salutation")?.optInt("id") ?: 0
        cId = idOf(json, "country")
        cRegionId = idOf(json, "countryRegion")
        currentCityId = json.optJSONObject("city")?.optInt("id") ?: 0
        currentCity = json.optJSONObject("city")?.optString("value") ?: ""
        debitOrderId = json.optJSONObject("debitOrderDate")?.optInt("id") ?: 0
        bankId = idOf(json, "bank")
        branchCode = idOf(json, "branchCode")
        getDocumentName1 = ProjectUtils.getCorrectedString(json.optString("documentPath1"))
        getDocumentName2 = ProjectUtils.getCorrectedString(json.optString("documentPath2"))
        // Only the file name is shown; for example, "a/b/c.pdf" is displayed as "c.pdf".
        if (getDocumentName1 != "") binding!!.tvDocument1.text = getDocumentName1.substringAfterLast("/")
        if (getDocumentName2 != "") binding!!.tvDocument2.text = getDocumentName2.substringAfterLast("/")
        // Both loads read titleId, cId and the saved codes inside their callbacks, so those fields
        // must be assigned before these calls.
        populateSalutationContent()
        populateCountryContent()
    }

    /**
     * A missing object gives "", but a present object with no id gives "0", because optInt
     * defaults to 0.
     */
    private fun idOf(json: JSONObject, key: String): String =
        json.optJSONObject(key)?.optInt("id")?.toString() ?: ""

    /**
     * Builds a new mutable map on each call, so callers can add keys without affecting other
     * requests.
     */
    private fun paging(): HashMap<String, String> =
        hashMapOf("page" to "1", "start" to "0", "limit" to "-1")

    private fun populateSalutationContent() {
        NetworkCalls(mContext).getResponseWithGetMethod(
            mContext, "https://portal.example/rest/salutationResource/findAll", false, paging()
        ) { status, message, response ->
            val list = arrayListOf(Profile_Dto(0, "Select"))
            try {
                if (status) {
                    // The rows are read from the reply's "whatever" array as {id, value} pairs.
                    val array = JSONObject(response.toString()).getJSONArray("whatever")
                    for (i in 0 until array.length()) {
                        list.add(Profile_Dto(array.getJSONObject(i).optInt("id"), array.getJSONObject(i).optString("value")))
                    }
                } else ProjectUtils.showLog(TAG, message)
            } catch (e: Exception) {
                ProjectUtils.showLog(TAG, "" + e.message)
            }
            // With titleId 0, the placeholder matches, so row 0 is selected. An unknown id also
            // falls back to 0.
            salutationId1 = maxOf(0, list.indexOfFirst { it.id == titleId })
            binding!!.spnTitle.adapter = RegistrationAddFeePayerSalutationAdapter(this, mContext!!, list)
            binding!!.spnTitle.setSelection(salutationId1)
        }
    }

    /** One list gives the dialling codes of the three phone fields and the countries of the address. */
    private fun populateCountryContent() {
        NetworkCalls(mContext).getResponseWithGetMethod(
            mContext, "https://portal.example/rest/countryResource/findAll", false, paging()
        ) { status, message, response ->
            countryCodeList = ArrayList()
            // Only this list has a "Select" placeholder, so a country's position here is one more
            // than its position in countryCodeList.
            val countries = arrayListOf(Country_Dto(0, "Select"))
            try {
                if (status) {
                    val array = JSONObject(response.toString()).getJSONArray("whatever")
                    for (i in 0 until array.length()) {
                        val country = array.getJSONObject(i)
                        countryCodeList!!.add(
                            CountryCode_Dto(
                                country.optInt("id"), country.optString("isdCode"), country.optString("maximumDigit"),
                                country.optString("minimumDigit"), country.optString("countryName"),
                                country.optBoolean("whetherDefault")
                            )
                        )
                        countries.add(Country_Dto(country.optInt("id"), country.optString("countryName")))
                    }
                } else ProjectUtils.showLog(TAG, message)
            } catch (e: Exception) {
                ProjectUtils.showLog(TAG, "" + e.message)
            }
            binding!!.run {
                // All three code spinners share the same list object, each through its own
                // adapter.
                for ((spinner, code) in listOf(
                    spnMobileCountryCode to mobileCountryCode,
                    spnHomeCountryCode to homeTelephoneCountryCode,
                    spnWorkCountryCode to workTelephoneCountryCode
                )) {
                    spinner.adapter = CountryCodeAdapter(mContext, countryCodeList)
                    spinner.setSelection(countryCodePosition(code))
                }
                spnCountry.adapter = ArrayAdapter(mContext!!, android.R.layout.simple_spinner_dropdown_item, countries)
                // Ids are compared as strings against cId; a "" cId matches no entry and leaves
                // row 0 selected.
                spnCountry.setSelection(maxOf(0, countries.indexOfFirst { it.id.toString() == cId }))
            }
        }
    }

    /** The saved code, else the country marked default, else the first. */
    private fun countryCodePosition(code: String): Int {
        // For example, a saved code found at index 4 gives 4. A code not in the list, with the
        // default country at index 2, gives 2. With no default either, -1 becomes 0.
        val list = countryCodeList!!
        val saved = list.indexOfFirst { it.isdCode.equals(code, true) }
        return if (saved >= 0) saved else maxOf(0, list.indexOfFirst { it.isWhetherDefault })
    }

    /**
     * The region row starts on cRegionId. A new region listener holding this country id replaces
     * the old one on each call.
     */
    fun populateCountryRegion(cId: String) {
        val params = paging()
        params["countryId"] = cId
        loadPickList("https://portal.example/rest/countryRegionResource/findAllParentRegions", params, binding!!.spnRegion, cRegionId)
        binding!!.spnRegion.onItemSelectedListener = RegistrationAddFeePayerRegionSelectedListener(this, cId)
    }

    /**
     * The city list depends on both the country and the region, and its row starts on
     * currentCityId.
     */
    fun populateCountryRegionCity(cId: String, regionId: String) {
        val params = paging()
        params["countryId"] = cId
        params["countryRegionId"] = regionId
        loadPickList("https://portal.example/rest/cityResource/findCitiesByCountryAndCountryRegion", params, binding!!.spnCity, currentCityId.toString())
    }

    fun populateDebitOrderDateContent() {
        loadPickList("https://portal.example/rest/debitOrderDate/findAll", paging(), binding!!.spnDebitOrderDate, debitOrderId.toString())
    }

    fun populateBankListContent() {
        loadPickList("https://portal.example/rest/bankDrawOnMaster/findAll", paging(), binding!!.spnBankName, bankId)
    }

    fun populateBranchCodeContent(bankId: String) {
        val params = paging()
        params["bankId"] = bankId
        loadPickList("https://portal.example/rest/bankDrawnChildResource/findAllBranchCode", params, binding!!.spnBranchCode, branchCode)
    }

    /** Fills the spinner with "Select" and the reply's whatever[{id, value}], on the entry whose id is selectedId. */
    private fun loadPickList(url: String, params: HashMap<String, String>, spinner: Spinner, selectedId: String) {
        NetworkCalls(mContext).getResponseWithGetMethod(mContext, url, false, params) { status, message, response ->
            val list = arrayListOf(Parent_Dto(0, "Select"))
            try {
                if (status) {
                    val array = JSONObject(response.toString()).getJSONArray("whatever")
                    for (i in 0 until array.length()) {
                        list.add(Parent_Dto(array.getJSONObject(i).optInt("id"), array.getJSONObject(i).optString("value")))
                    }
                } else ProjectUtils.showLog(TAG, message)
            } catch (e: Exception) {
                ProjectUtils.showLog(TAG, "" + e.message)
            }
            spinner.adapter = ParentAdapter(mContext, list)
            // For example, with rows [Select 0, A 5, B 12] and selectedId "12" the result is 2; an
            // id that matches nothing falls back to 0.
            spinner.setSelection(maxOf(0, list.indexOfFirst { it.id.toString() == selectedId }))
            ProjectUtils.spinnerModified(list.size, spinner)
        }
    }

    /** A person payer has a title; a company has none. */
    fun uiUpdate(isPerson: Boolean) {
        // isValid reads this visibility: the work email is required only while the title row is
        // hidden.
        binding!!.llTitle.visibility = if (isPerson) View.VISIBLE else View.GONE
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.ivClose -> showPopup()
            R.id.btnBrowse1, R.id.btnBrowse2 -> {
                // The slot must be set before launch, because the launcher callback reads it.
                documentSlot = if (v.id == R.id.btnBrowse1) 1 else 2
                documentLauncher.launch("*/*")
            }
            R.id.btnNext -> {
                ProjectUtils.preventTwoClick(binding!!.btnNext)
                if (isValid()) {
                    // If either file is picked, the upload runs and its listener continues to
                    // submitForm. Otherwise the paths already on record are sent.
                    if (documentFile1 != null || documentFile2 != null) uploadDocuments()
                    else submitForm(getDocumentName1, getDocumentName2)
                }
            }
        }
    }

    private fun isValid(): Boolean {
        val b = binding!!
        val workEmail = b.etWorkEmail.text.toString().trim()
        val home = b.etHomeTelephone.text.toString()
        val work = b.etWorkTelephone.text.toString()
        // The checks run in order, and only the first failing message is shown. For example, an
        // empty name hides a bad email.
        val message = when {
            b.etPayerName.text.toString().trim().isEmpty() -> "Please enter fee payer name"
            !ProjectUtils.isPhoneNumberValid(lengthMiniMN, lengthMaxMN, b.etMobileNumber.text.toString()) ->
                "Please enter Mobile Number between $lengthMiniMN to $lengthMaxMN"
            // Home and work numbers are optional and are checked only when something has been
            // typed.
            home != "" && !ProjectUtils.isPhoneNumberValid(lengthMiniTH, lengthMaxTH, home) ->
                "Please enter Telephone (Home) between $lengthMiniTH to $lengthMaxTH"
            work != "" && !ProjectUtils.isPhoneNumberValid(lengthMiniTW, lengthMaxTW, work) ->
                "Please enter Telephone (Work) between $lengthMiniTW to $lengthMaxTW"
            workEmail == "" && b.llTitle.visibility != View.VISIBLE -> "Please enter work email"
            workEmail != "" && !ProjectUtils.isEmailValid(workEmail) -> "Please enter valid work email"
            // Position 0 is the "Select" placeholder, and -1 means no adapter or no rows, so <= 0
            // means no city has been chosen.
            b.spnCity.selectedItemPosition <= 0 -> "Please select country, region and city"
            // The debit order fields are checked only while the debit section is visible.
            b.llDebit.visibility == View.VISIBLE && (b.spnDebitOrderDate.selectedItemPosition <= 0 ||
                    b.spnBankName.selectedItemPosition <= 0 || b.spnBranchCode.selectedItemPosition <= 0) ->
                "Please select debit order date, bank and branch code"
            else -> return true
        }
        ProjectUtils.showLong(mContext, message)
        return false
    }

    /** Picked documents go up first; FeePayerDocumentUploadListener then calls submitForm with their paths. */
    private fun uploadDocuments() {
        // The dialog opened here is closed by hideProgressDialog at the start of submitForm.
        showProgressDialog(mContext)
        val request = AndroidNetworking.upload("https://portal.example/rest/file/uploadFeePayerDocumentsTemp")
            .addHeaders("Authorization", sharedPrefrenceManager.tokenTypeFromKey + " " + sharedPrefrenceManager.accessTokenFromKey)
            .addMultipartParameter("module", "student")
            .addMultipartParameter("entityId", NetworkCalls(mContext).studentId.toString())
        // Only the picked files are attached, under the part names "file" and "secondFile".
        documentFile1?.let { request.addMultipartFile("file", it) }
        documentFile2?.let { request.addMultipartFile("secondFile", it) }
        request.setPriority(Priority.HIGH).build().getAsJSONObject(FeePayerDocumentUploadListener(this))
    }

    /** Returns the details to the steps screen and marks the fee payer step done. */
    fun submitForm(path1: String, path2: String) {
        // hideProgressDialog also runs when Next skips the upload and no dialog was opened.
        hideProgressDialog()
        val b = binding!!
        val json = JSONObject()
        json.put("id", feePayer.optInt("id"))
        json.put("payerType", b.spnPayerType.selectedItem.toString())
        json.put("salutation", JSONObject().put("id", titleId))
        json.put("payerName", b.etPayerName.text.toString().trim())
        // selectedItem is null when the spinner has no rows, and "" is sent in that case.
        json.put("countryCode", b.spnMobileCountryCode.selectedItem?.toString() ?: "")
        json.put("mobileNumber", b.etMobileNumber.text.toString().trim())
        json.put("homeTelephoneCountryCode", b.spnHomeCountryCode.selectedItem?.toString() ?: "")
        json.put("homeTelephone", b.etHomeTelephone.text.toString().trim())
        json.put("workTelephoneCountryCode", b.spnWorkCountryCode.selectedItem?.toString() ?: "")
        json.put("workTelephone", b.etWorkTelephone.text.toString().trim())
        json.put("emailWork", b.etWorkEmail.text.toString().trim())
        json.put("country", JSONObject().put("id", cId.toIntOrNull() ?: 0))
        json.put("countryRegion", JSONObject().put("id", cRegionId.toIntOrNull() ?: 0))
        json.put("city", JSONObject().put("id", cityId.toIntOrNull() ?: 0))
        json.put("paymentMode", b.spnPaymentMode.selectedItem.toString())
        // Debit order, bank and branch are left out entirely while the debit section is hidden.
        if (b.llDebit.visibility == View.VISIBLE) {
            json.put("debitOrderDate", JSONObject().put("id", debitOrderId))
            json.put("bank", JSONObject().put("id", bankId.toIntOrNull() ?: 0))
            json.put("branchCode", JSONObject().put("id", branchCode.toIntOrNull() ?: 0))
        }
        json.put("documentPath1", path1)
        json.put("documentPath2", path2)
        json.put("person", JSONObject().put("id", sharedPrefrenceManager.personIDFromKey))
        ProjectUtils.showLog(TAG, "" + json)
        // The step is marked done both in a static flag and in shared preferences.
        AcademiaApp.IS_FEE_PAYER_DONE = true
        sharedPrefrenceManager.setBooleanValue("isFeePayerUpdate", true)
        // The result uses the same "Fee_Payer" key that initialize reads.
        setResult(RESULT_OK, Intent().putExtra("Fee_Payer", json.toString()))
        overridePendingTransition(R.anim.slide_out_bottom, R.anim.slide_out_top)
        finish()
    }

    /** Closing returns the details the screen was given, and the step stays as it was. */
    private fun showPopup() {
        ProjectUtils.showDialog(mContext, "", getString(R.string.confirmation_message),
            { dialog, _ ->
                dialog.dismiss()
                // On a first visit this returns "", because the original extra was empty.
                setResult(RESULT_OK, Intent().putExtra("Fee_Payer", feePayerJson))
                overridePendingTransition(R.anim.slide_out_bottom, R.anim.slide_out_top)
                finish()
            }, { dialog, _ -> dialog.dismiss() }, false
        )
    }

    // Back is disabled; the screen is left through the close button or Next
    override fun onBackPressed() {
    }
}
