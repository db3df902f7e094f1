/*
 * Shows a re-registration form for medical aid details and fills it either from a JSON string
 * passed in the launching intent or from a fetch by person id. It hands the result back to the
 * caller as a JSON string under the "Medical_Details" extra. Loading runs as a chain of callbacks:
 * the details fetch, which runs only when no JSON was passed, leads to the blood group list, and
 * every outcome of that leads to the country list, which alone hides the progress dialog. A picked
 * document is compressed or zipped on the device, uploaded on Next when no server document path is
 * held, and its returned path goes into the submitted JSON.
 */
package com.oblaro.academiaanantu.Modules.ReRegistration.MedicalCondition

import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.oblaro.academiaanantu.CommonClass.CountryCodeAdapter
import com.oblaro.academiaanantu.CommonClass.CountryCode_Dto
import com.oblaro.academiaanantu.FastNetworking.NetworkCalls
import com.oblaro.academiaanantu.Helpers.AcademiaApp
import com.oblaro.academiaanantu.Helpers.FileCompressHelper
import com.oblaro.academiaanantu.Helpers.Objects.ScopedStorageHelper
import com.oblaro.academiaanantu.Manager.ZipManager
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.ReregistrationMedicalDetailsBinding
import java.io.File
import java.io.IOException
import java.util.Calendar
import java.util.Locale
import org.apache.commons.io.FilenameUtils
import org.json.JSONObject

/**
 * Holds all form state in mutable fields shared between the network callbacks, the click handler
 * and the file picker result, so several of these paths may write the same field.
 */
class ReregistrationMedicalDetailsActivity : BaseActivity() {

    /**
     * Set in onCreate before Initialize runs; every other method dereferences it with !!, so none
     * of them may run before onCreate.
     */
    var binding: ReregistrationMedicalDetailsBinding? = null
    private var mContext: Context? = null
    /**
     * Year, month and day seed the date picker. They start at today's date in Initialize and are
     * overwritten by each pick, so reopening the picker shows the last chosen date. The month is
     * zero-based, as Calendar and DatePickerDialog use it.
     */
    private var mYear = 0
    private var mMonth = 0
    private var mDay = 0
    var calendarDefault: Calendar? = null
    var uri: Uri? = null
    /**
     * The file picked in this session, after compression or zipping. It is set only by the picker
     * result and cleared by ivCancel, and Next uploads it only when getDocumentName is empty.
     */
    private var filePath: File? = null
    /**
     * Spinner index shared by the blood type and country code lookups. populateCountryCodeContent
     * resets it to 0 before its own search, while the blood type search leaves it unchanged when
     * no entry matches.
     */
    private var isWeatherDefault = 0
    var startDate: String? = ""
    /**
     * Contact number length bounds used by the Next validation. 15 and 7 apply until a country is
     * selected, and a country whose digit fields don't parse as integers leaves the previous
     * bounds in place.
     */
    var lengthMax = 15
    var lengthMini = 7
    /**
     * Blood type string from the loaded details, matched exactly and case-sensitively against the
     * fetched list to preselect the spinner. It is empty when nothing was loaded, and an empty
     * value matches no entry, so the spinner stays on "Select".
     */
    var bloodType = ""
    var countryCodeList: ArrayList<CountryCode_Dto>? = null
    private var countryCodeAdapter: CountryCodeAdapter? = null
    /**
     * ISD code from the loaded details. When it is non-empty, it overrides the server's default
     * country in the country spinner.
     */
    var mobileCountryCode = ""
    /**
     * Index 0 is always the "Select" placeholder, so Next treats position 0 as no blood type
     * chosen.
     */
    var bloodTypeList: ArrayList<String>? = null
    private var fileSize: String? = null
    var docFileName: String? = ""
    /**
     * Server response from getMedicalDetailsContent. It stays null when the details came from the
     * intent extra or the response failed to parse, and the skip and submit paths then rebuild
     * from getMedicalDetailsJson instead.
     */
    var jsonMedicalDetails: JSONObject? = null
    /**
     * Raw JSON string from the launching intent. Empty means no details were handed over, which
     * triggers a server fetch instead; showPopup returns it unchanged.
     */
    var getMedicalDetailsJson = ""
    /**
     * Path of a document already known from the loaded details. A non-empty value makes Next
     * submit this path without uploading anything, and ivCancel clears it.
     */
    var getDocumentName = ""
    /**
     * Long value of the last picked date as produced by ProjectUtils.getLongDateFormat; it is also
     * stored in shared preferences under "time_in_long".
     */
    var dateStart: Long? = null
    private val TAG = ReregistrationMedicalDetailsActivity::class.java.simpleName

    /**
     * Inflates the view binding and stores the context before calling Initialize, because
     * Initialize dereferences both with !!.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ReregistrationMedicalDetailsBinding.inflate(
            layoutInflater
        )
        val view = binding!!.root
        setContentView(view)

        ProjectUtils.showLog(TAG, "onCreate")

        mContext = this@ReregistrationMedicalDetailsActivity

        Initialize()
    }

    /**
     * Sets labels and listeners, then either fetches details from the server or parses the intent
     * extra. Both branches, including their failure paths, end by starting the blood group and
     * country list loads, so the spinners are filled in every case.
     */
    private fun Initialize() {
        binding!!.header.tvTitle.text = translationManager.MEDICAL_DETAILS_KEY
        window.statusBarColor = ContextCompat.getColor(mContext!!, R.color.colorReregistration)

        // Seeds the date picker with today's date until the user picks one.
        calendarDefault = Calendar.getInstance()
        mYear = calendarDefault!!.get(Calendar.YEAR)
        mMonth = calendarDefault!!.get(Calendar.MONTH)
        mDay = calendarDefault!!.get(Calendar.DAY_OF_MONTH)

        binding!!.tvScheme1.text = translationManager.SCHEME_KEY
        binding!!.tvOption1.text = translationManager.OPTION_KEY
        binding!!.tvPrincipleMember.text = translationManager.PRINCIPLE_MEMBER_KEY
        binding!!.tvMembershipNumber.text = translationManager.MEMBERSHIP_NUMBER_KEY
        binding!!.tvValidTill1.text = translationManager.VALID_TILL_KEY
        binding!!.tvBloodType1.text = translationManager.BLOOD_TYPE_KEY
        binding!!.tvChildDependentCode1.text = translationManager.CHILD_DEPENDENCY_CODE_KEY
        binding!!.tvFamilyDetails1.text = translationManager.FAMILY_PRACTITIONER_DETAILS_KEY
        binding!!.tvSelectFile1.text = translationManager.MEDICAL_AID_DOCUMENT_KEY
        binding!!.btnNext.text = translationManager.NEXT_KEY

        // All clicks route to onClick, which dispatches by view id.
        binding!!.header.ivClose.setOnClickListener(this)
        binding!!.header.tvSkip.visibility = View.VISIBLE
        binding!!.header.tvSkip.setOnClickListener(this)
        binding!!.tvValidTill.setOnClickListener(this)
        binding!!.btnBrowse.setOnClickListener(this)
        binding!!.ivCancel.setOnClickListener(this)
        binding!!.btnNext.setOnClickListener(this)
        binding!!.btnSkip.setOnClickListener(this)

        // The extra is read through getSerializableExtra and cast to String. A non-String value
        // under this key would throw on the cast, and the cast is outside the try below.
        if (intent.hasExtra("Medical_Details")) {
            getMedicalDetailsJson =
                intent.getSerializableExtra("Medical_Details") as String
        }

        // Empty means no details were handed over, so they are fetched by person id. Otherwise the
        // passed JSON fills the form without a network call.
        if (getMedicalDetailsJson == "") {
            getMedicalDetailsContent()
        } else {
            try {
                val jsonMedicalDetails = JSONObject(getMedicalDetailsJson)
                // Fields are filled only when the JSON carries a "scheme" key. Without that key
                // the form stays blank, but the spinner loads still run.
                if (jsonMedicalDetails.has("scheme")) {
                    binding!!.etScheme.setText(
                        ProjectUtils.getCorrectedString(
                            jsonMedicalDetails.optString(
                                "scheme"
                            )
                        )
                    )
                    binding!!.etOption.setText(
                        ProjectUtils.getCorrectedString(
                            jsonMedicalDetails.optString(
                                "option"
                            )
                        )
                    )
                    binding!!.etPrincipleMember.setText(
                        ProjectUtils.getCorrectedString(
                            jsonMedicalDetails.optString(
                                "principleMember"
                            )
                        )
                    )

                    // The valid-till date comes from shared preferences, not from the passed JSON,
                    // so the field shows whichever date was last fetched or picked. A value of 0
                    // or less leaves the field empty.
                    val validTill = sharedPrefrenceManager.getTimeInLong("time_in_long")
                    if (validTill > 0) {
                        binding!!.tvValidTill.text = ProjectUtils.getAcademiaFormatLongDate(validTill, mContext)
                    }

                    // Stored rather than shown, because the blood type spinner is filled later and
                    // is preselected by matching this value.
                    bloodType = jsonMedicalDetails.optString("bloodType")
                    binding!!.etChildDependentCode.setText(
                        ProjectUtils.getCorrectedString(
                            jsonMedicalDetails.optString("childDependentCode")
                        )
                    )
                    binding!!.etMembershipNumber.setText(
                        ProjectUtils.getCorrectedString(
                            jsonMedicalDetails.optString("membershipNumber")
                        )
                    )
                    binding!!.etName.setText(
                        ProjectUtils.getCorrectedString(
                            jsonMedicalDetails.optString("familyPractionerName")
                        )
                    )
                    // Kept for populateCountryCodeContent, which preselects the country whose ISD
                    // code matches this value.
                    mobileCountryCode = ProjectUtils.getCorrectedString(
                        jsonMedicalDetails.optString("familyPractionerCountryCode")
                    )
                    binding!!.etContactNumber.setText(
                        ProjectUtils.getCorrectedString(
                            jsonMedicalDetails.optString("familyPractionerContactNumber")
                        )
                    )

                    // A document object switches the form from the picker row to the attachment
                    // row. The name shown is the part after the last slash: "docs/a/report.pdf"
                    // gives "report.pdf", and a path with no slash is shown whole because
                    // lastIndexOf returns -1.
                    val jsonDocument = jsonMedicalDetails.optJSONObject("medicalAidDocument")
                    if (jsonDocument != null) {
                        getDocumentName = jsonDocument.optString("path")
                        binding!!.llAttachment.visibility = View.VISIBLE
                        binding!!.llSelectFile.visibility = View.GONE
                        docFileName =
                            getDocumentName.substring(getDocumentName.lastIndexOf("/") + 1)
                        binding!!.tvAttachment.text = docFileName
                        binding!!.ivAttachment.setImageResource(ProjectUtils.showDocIcon(docFileName))
                    }
                }
                // Runs after the form is filled so that bloodType is set before the list is
                // matched. It also runs from the catch, so the spinners still load when parsing
                // fails.
                populateBloodGroupContent()
            } catch (ex: Exception) {
                ex.printStackTrace()
                populateBloodGroupContent()
                ProjectUtils.showLog(TAG, "" + ex.message)
            }
        }
    }

    /**
     * Fetches the person's saved medical details and fills the form from them. The progress dialog
     * shown here stays up through the blood group load and is hidden only in the country list
     * callback, which every outcome of this callback reaches.
     */
    private fun getMedicalDetailsContent() {
        val networkCalls = NetworkCalls(mContext)
        val map: MutableMap<String?, String?> = HashMap()
        // personId comes from NetworkCalls and is sent as the only query value; the response is
        // parsed as a single JSON object.
        map["personId"] = networkCalls.personId.toString()
        showProgressDialog(mContext)
        networkCalls.getResponseWithGetMethod(
            mContext,
            "https://portal.example/rest/medicalDetail/person/findByPersonId",
            false,
            map
        ) { status, message, response ->
            if (status) {
                try {
                    // Kept in a field so the skip and submit paths can copy ids and stored values
                    // from the server response.
                    jsonMedicalDetails = JSONObject(response.toString())
                    if (jsonMedicalDetails!!.has("scheme")) {
                        binding!!.etScheme.setText(
                            ProjectUtils.getCorrectedString(
                                jsonMedicalDetails!!.optString("scheme")
                            )
                        )
                        binding!!.etOption.setText(
                            ProjectUtils.getCorrectedString(
                                jsonMedicalDetails!!.optString("option")
                            )
                        )
                        binding!!.etPrincipleMember.setText(
                            ProjectUtils.getCorrectedString(
                                jsonMedicalDetails!!.optString("principleMember")
                            )
                        )

                        // A missing validTill yields 0 from optLong, and even that value is
                        // written to shared preferences. That store is where Initialize reads the
                        // date when details arrive through the intent.
                        val validTill = jsonMedicalDetails!!.optLong("validTill")
                        sharedPrefrenceManager.setTimeInLong("time_in_long",validTill)
                        if (validTill > 0) {
                            binding!!.tvValidTill.text = ProjectUtils.getAcademiaFormatLongDate(validTill, mContext)
                        }

                        bloodType = jsonMedicalDetails!!.optString("bloodType")
                        binding!!.etChildDependentCode.setText(
                            ProjectUtils.getCorrectedString(
                                jsonMedicalDetails!!.optString("childDependentCode")
                            )
                        )
                        binding!!.etMembershipNumber.setText(
                            ProjectUtils.getCorrectedString(
                                jsonMedicalDetails!!.optString("membershipNumber")
                            )
                        )
                        binding!!.etName.setText(
                            ProjectUtils.getCorrectedString(
                                jsonMedicalDetails!!.optString("familyPractionerName")
                            )
                        )
                        mobileCountryCode = ProjectUtils.getCorrectedString(
                            jsonMedicalDetails!!.optString("familyPractionerCountryCode")
                        )
                        binding!!.etContactNumber.setText(
                            ProjectUtils.getCorrectedString(
                                jsonMedicalDetails!!.optString("familyPractionerContactNumber")
                            )
                        )

                        val jsonDocument = jsonMedicalDetails!!.optJSONObject("medicalAidDocument")
                        if (jsonDocument != null) {
                            getDocumentName = jsonDocument.optString("path")
                            binding!!.llAttachment.visibility = View.VISIBLE
                            binding!!.llSelectFile.visibility = View.GONE
                            docFileName =
                                getDocumentName.substring(getDocumentName.lastIndexOf("/") + 1)
                            binding!!.tvAttachment.text = docFileName
                            binding!!.ivAttachment.setImageResource(ProjectUtils.showDocIcon(docFileName))
                        }
                    }
                    // Called on success and from the catch, so the spinner chain continues however
                    // parsing goes.
                    populateBloodGroupContent()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    populateBloodGroupContent()
                    ProjectUtils.showLog(TAG, "" + ex.message)
                }
            } else {
                // A failed fetch leaves the form blank but still loads both spinners.
                populateBloodGroupContent()
                ProjectUtils.showLog(TAG, message)
            }
        }
    }

    /**
     * Loads blood groups, fills the spinner with "Select" followed by each entry as text, and
     * preselects the entry equal to bloodType. Every outcome moves on to
     * populateCountryCodeContent, and on failure the blood type spinner is also disabled.
     */
    private fun populateBloodGroupContent() {
        val networkCalls = NetworkCalls(
            mContext
        )
        val map: MutableMap<String?, String?> = HashMap()
        // Same paging parameters as the country request.
        map["page"] = "1"
        map["start"] = "0"
        map["limit"] = "-1"
        networkCalls.getResponseWithGetMethod(
            mContext,
            "https://portal.example/rest/pickListItem/findAllBloodGroups",
            false,
            map
        ) { status, message, response ->
            if (status) {
                try {
                    val jsonObject = JSONObject(response.toString())
                    // Each array entry is converted with toString, so an entry that is not a
                    // string appears as its JSON text.
                    val jsonArray = jsonObject.getJSONArray("whatever")
                    bloodTypeList = ArrayList()
                    // Placeholder at index 0; Next rejects position 0 as no blood type chosen.
                    bloodTypeList!!.add("Select")
                    for (i in 0 until jsonArray.length()) {
                        val bloodGroups = jsonArray[i].toString()
                        bloodTypeList!!.add(bloodGroups)
                    }
                    // The list always holds at least the placeholder here, so this branch always
                    // runs and the country load always follows.
                    if (bloodTypeList != null) {
                        if (bloodTypeList!!.size > 0) {
                            // Finds the first exact, case-sensitive match. For example, bloodType
                            // "B+" in ["Select", "A+", "B+"] selects index 2; with no match the
                            // index keeps its current value.
                            for (i in bloodTypeList!!.indices) {
                                val model = bloodTypeList!![i]
                                if (model == bloodType) {
                                    isWeatherDefault = i
                                    break
                                }
                            }
                            val bloodTypeAdapter = ArrayAdapter(
                                mContext!!,
                                android.R.layout.simple_dropdown_item_1line,
                                bloodTypeList!!
                            )
                            binding!!.spnBloodType.adapter = bloodTypeAdapter
                            binding!!.spnBloodType.setSelection(isWeatherDefault)
                            populateCountryCodeContent()
                        }
                    }
                } catch (ex: Exception) {
                    // A parse failure still continues to the country list, but the blood type
                    // spinner is disabled.
                    ex.printStackTrace()
                    populateCountryCodeContent()
                    ProjectUtils.showLog(TAG, "" + ex.message)
                    ProjectUtils.disableSpinner(binding!!.spnBloodType)
                }
            } else {
                populateCountryCodeContent()
                ProjectUtils.disableSpinner(binding!!.spnBloodType)
            }
        }
    }

    /**
     * Loads countries into CountryCode_Dto items, fills the country code spinner, preselects one
     * entry and installs a listener that updates the contact number length bounds. As the last
     * step of the loading chain, it hides the progress dialog before it looks at the result.
     */
    private fun populateCountryCodeContent() {
        val networkCalls = NetworkCalls(
            mContext
        )
        val map: MutableMap<String?, String?> = HashMap()
        map["page"] = "1"
        map["start"] = "0"
        map["limit"] = "-1"
        networkCalls.getResponseWithGetMethod(
            mContext,
            "https://portal.example/rest/countryResource/findAll",
            false,
            map
        ) { status, message, response ->
            hideProgressDialog()
            if (status) {
                try {
                    // The dialog was already closed above for success and failure alike, so it
                    // never outlives this request.
                    val jsonObject = JSONObject(response.toString())
                    val jsonArray = jsonObject.getJSONArray("whatever")
                    countryCodeList = ArrayList()
                    for (i in 0 until jsonArray.length()) {
                        // optJSONObject returns null for an entry that is not an object, and the
                        // optInt call that follows would then throw and send control to the catch.
                        val country_obj = jsonArray.optJSONObject(i)
                        val id = country_obj.optInt("id")
                        val code = country_obj.optString("isdCode")
                        val whetherDefault = country_obj.optBoolean("whetherDefault")
                        // Digit limits are kept as strings here and parsed only when a country is
                        // selected.
                        val maximumDigit = country_obj.optString("maximumDigit")
                        val minimumDigit = country_obj.optString("minimumDigit")
                        val country_name = country_obj.optString("countryName")

                        countryCodeList!!.add(
                            CountryCode_Dto(
                                id,
                                code,
                                maximumDigit,
                                minimumDigit,
                                country_name,
                                whetherDefault
                            )
                        )
                    }
                    if (countryCodeList != null) {
                        if (countryCodeList!!.isNotEmpty()) {
                            // Reset because the blood type lookup shares this field.
                            isWeatherDefault = 0
                            // With a stored ISD code, only a case-insensitive code match counts
                            // and the default flags are ignored; without one, the first country
                            // flagged whetherDefault wins. If nothing matches, index 0 is
                            // selected. For example, a stored code "+44" selects the first entry
                            // whose isdCode is "+44", even if another entry is the default.
                            for (i in countryCodeList!!.indices) {
                                val model = countryCodeList!![i]
                                if (mobileCountryCode != "") {
                                    if (model.isdCode.equals(mobileCountryCode, ignoreCase = true)) {
                                        isWeatherDefault = i
                                        break
                                    }
                                } else if (model.isWhetherDefault) {
                                    isWeatherDefault = i
                                    break
                                }
                            }
                            countryCodeAdapter = CountryCodeAdapter(
                                mContext,
                                countryCodeList
                            )
                            binding!!.spnCountryCode.adapter = countryCodeAdapter
                            binding!!.spnCountryCode.setSelection(isWeatherDefault)
                            binding!!.spnCountryCode.onItemSelectedListener =
                                object : AdapterView.OnItemSelectedListener {
                                    // Applies the selected country's contact number length limits
                                    override fun onItemSelected(
                                        parent: AdapterView<*>?,
                                        view: View?,
                                        position: Int,
                                        id: Long
                                    ) {
                                        // Bounds follow the selected country. For example,
                                        // maximumDigit "10" and minimumDigit "9" make Next pass 9
                                        // and 10 to ProjectUtils.isPhoneNumberValid, while an
                                        // empty or non-numeric value keeps the previous bound.
                                        val model = countryCodeList!![position]
                                        lengthMax = model.maximumDigit.toIntOrNull() ?: lengthMax
                                        lengthMini = model.minimumDigit.toIntOrNull() ?: lengthMini
                                    }

                                    override fun onNothingSelected(parent: AdapterView<*>?) {
                                    }
                                }
                        }
                    }
                } catch (ex: Exception) {
                    // On a parse failure the country spinner is disabled, and the contact number
                    // bounds stay at their last values.
                    ex.printStackTrace()
                    ProjectUtils.showLog(TAG, "" + ex.message)
                    ProjectUtils.disableSpinner(binding!!.spnCountryCode)
                }
            } else {
                ProjectUtils.disableSpinner(binding!!.spnCountryCode)
            }
        }
    }

    /**
     * Dispatches every click registered in Initialize by view id.
     */
    override fun onClick(view: View?) {
        super.onClick(view)
        when (view!!.id) {
            // Asks for confirmation before leaving without keeping any edits.
            R.id.ivClose -> {
                showPopup()
            }
            // Skips without reading the form and returns the loaded details as they were. It
            // prefers the server response over the intent JSON and falls back to an empty object
            // when neither exists. The ids are blanked and only the person id is taken from shared
            // preferences.
            R.id.tvSkip -> {
                val medicalDetailsJson: JSONObject
                if (jsonMedicalDetails == null) {
                    medicalDetailsJson = if (getMedicalDetailsJson == "") JSONObject() else JSONObject(getMedicalDetailsJson)
                } else {
                    medicalDetailsJson = jsonMedicalDetails!!
                }
                val returnJsonObject = JSONObject()
                try {
                    returnJsonObject.put("module", "MedicalDetail")
                    returnJsonObject.put("medicalAidDocumentUploadPath", "")
                    returnJsonObject.put("documentId", "")
                    returnJsonObject.put("id", "")
                    returnJsonObject.put(
                        "scheme",
                        ProjectUtils.getCorrectedString(medicalDetailsJson.optString("scheme"))
                    )
                    returnJsonObject.put(
                        "option",
                        ProjectUtils.getCorrectedString(medicalDetailsJson.optString("option"))
                    )
                    returnJsonObject.put(
                        "principleMember",
                        ProjectUtils.getCorrectedString(medicalDetailsJson.optString("principleMember"))
                    )
                    returnJsonObject.put(
                        "membershipNumber",
                        ProjectUtils.getCorrectedString(medicalDetailsJson.optString("membershipNumber"))
                    )
                    // optLong gives 0 when validTill is missing or not numeric.
                    returnJsonObject.put("validTill", medicalDetailsJson.optLong("validTill"))
                    returnJsonObject.put(
                        "bloodType",
                        ProjectUtils.getCorrectedString(medicalDetailsJson.optString("bloodType"))
                    )
                    returnJsonObject.put(
                        "childDependentCode",
                        ProjectUtils.getCorrectedString(
                            medicalDetailsJson.optString("childDependentCode")
                        )
                    )
                    returnJsonObject.put(
                        "familyPractionerName",
                        ProjectUtils.getCorrectedString(
                            medicalDetailsJson.optString("familyPractionerName")
                        )
                    )
                    returnJsonObject.put(
                        "familyPractionerCountryCode",
                        ProjectUtils.getCorrectedString(
                            medicalDetailsJson.optString("familyPractionerCountryCode")
                        )
                    )
                    returnJsonObject.put(
                        "familyPractionerContactNumber",
                        ProjectUtils.getCorrectedString(
                            medicalDetailsJson.optString("familyPractionerContactNumber")
                        )
                    )
                    // optJSONObject returns null when the document is absent, and Android's
                    // JSONObject.put with a null value removes the key, so the returned JSON then
                    // has no medicalAidDocument entry.
                    returnJsonObject.put(
                        "medicalAidDocument",
                        medicalDetailsJson.optJSONObject("medicalAidDocument")
                    )

                    val person = JSONObject()
                    person.put("id", sharedPrefrenceManager.personIDFromKey)

                    returnJsonObject.put("person", person)

                    ProjectUtils.showLog(TAG, "" + returnJsonObject)

                    // Marks the step as done for the rest of the app before returning RESULT_OK.
                    // Both skip buttons and submitForm set this flag; showPopup does not.
                    AcademiaApp.IS_MEDICAL_DETAILS_DONE = true
                    val returnIntent = Intent()
                    returnIntent.putExtra("Medical_Details", returnJsonObject.toString())
                    setResult(RESULT_OK, returnIntent)
                    overridePendingTransition(R.anim.slide_out_bottom, R.anim.slide_out_top)
                    finish()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    ProjectUtils.showLog(TAG, "" + ex.message)
                    ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))
                }
            }
            // Hides the keyboard, then opens a date picker that starts at the last picked date, or
            // today if none was picked.
            R.id.tvValidTill -> {
                ProjectUtils.hideKeyboard(this@ReregistrationMedicalDetailsActivity)
                val mDatePicker = DatePickerDialog(
                    this@ReregistrationMedicalDetailsActivity,
                    R.style.DatePickerTheme3,
                    { view, selectedYear, selectedMonth, selectedDay ->
                        mYear = selectedYear
                        mMonth = selectedMonth
                        mDay = selectedDay
                        // The picked date is stored both in the field and under "time_in_long" in
                        // shared preferences, the same key the fetch writes. A later launch with
                        // intent details therefore shows this date.
                        dateStart = ProjectUtils.getLongDateFormat(selectedYear, selectedMonth, selectedDay)
                        sharedPrefrenceManager.setTimeInLong("time_in_long", dateStart!!)
                        // Only the formatted text goes into the view; submitForm later reads this
                        // text back and converts it with ProjectUtils.getDateFormat4.
                        startDate = ProjectUtils.getAcademiaFormatLongDate(dateStart!!, mContext)
                        binding!!.tvValidTill.text = startDate
                    }, mYear, mMonth, mDay
                )
                mDatePicker.setTitle("")
                mDatePicker.show()
            }
            R.id.btnBrowse -> {
                // Request code 1 matches the case handled in onRequestPermissionsResult. When this
                // check returns false, the picker opens only from that callback.
                val hasPermissionGiven = ProjectUtils.hasPermissionInManifest(
                    this, 1, ScopedStorageHelper.getPermission()
                )
                if (hasPermissionGiven) {
                    pickFileFromStorage()
                }
            }
            // Drops both a picked file and a known server document, so Next then demands a new
            // pick and uploads it.
            R.id.ivCancel -> {
                binding!!.llAttachment.visibility = View.GONE
                binding!!.llSelectFile.visibility = View.VISIBLE
                binding!!.tvAttachment.text = ""
                filePath = null
                getDocumentName = ""
                uri = null
            }
            R.id.btnNext -> {
                // Validates fields in screen order and stops at the first failure with a toast.
                // Only when every check passes does it choose between reusing an existing document
                // path, uploading a picked file or asking for a document.
                ProjectUtils.preventTwoClick(binding!!.btnNext)
                if (binding!!.etScheme.text.toString().trim().isEmpty()) {
                    ProjectUtils.showLong(mContext, "Please enter scheme")
                    binding!!.etScheme.requestFocus()
                    return
                } else if (binding!!.etOption.text.toString().trim().isEmpty()) {
                    ProjectUtils.showLong(mContext, "Please enter option")
                    binding!!.etOption.requestFocus()
                    return
                } else if (binding!!.etPrincipleMember.text.toString().trim().isEmpty()) {
                    ProjectUtils.showLong(mContext, "Please enter principle member")
                    binding!!.etPrincipleMember.requestFocus()
                    return
                } else if (binding!!.etMembershipNumber.text.toString().trim().isEmpty()) {
                    ProjectUtils.showLong(mContext, "Please enter membership number")
                    binding!!.etMembershipNumber.requestFocus()
                    return
                } else if (binding!!.tvValidTill.text.toString().trim().isEmpty()) {
                    ProjectUtils.showLong(mContext, "Please enter valid date")
                    binding!!.tvValidTill.requestFocus()
                    return
                } else if (binding!!.spnBloodType.selectedItemPosition == 0) {
                    ProjectUtils.showLong(mContext, "Please select blood type")
                    return
                } else if (binding!!.etChildDependentCode.text.toString().trim().isEmpty()) {
                    ProjectUtils.showLong(mContext, "Please enter child's dependent code")
                    binding!!.etChildDependentCode.requestFocus()
                    return
                } else if (binding!!.etName.text.toString().trim().isEmpty()) {
                    ProjectUtils.showLong(mContext, "Please enter name")
                    binding!!.etName.requestFocus()
                    return
                } else if (!ProjectUtils.isPhoneNumberValid(
                        lengthMini, lengthMax, binding!!.etContactNumber.text.toString()
                    )
                ) {
                    // The bounds in the message come from the selected country, or are 7 and 15
                    // when no country set them.
                    ProjectUtils.showLong(
                        mContext,
                        "Please enter contact number between $lengthMini to $lengthMax"
                    )
                    binding!!.etContactNumber.requestFocus()
                    return
                }
                // An existing server path takes precedence over a picked file, and ivCancel clears
                // that path so a new pick gets uploaded. The upload callback then calls submitForm
                // with the new path.
                if (getDocumentName == "") {
                    if (filePath != null) {
                        tempDocumentUpload(filePath!!)
                    } else {
                        ProjectUtils.showLong(mContext, "Please choose document")
                        return
                    }
                } else {
                    submitForm(getDocumentName)
                }
            }
            // Gives the same result as the header skip: the loaded details are returned unchanged
            // and any edits in the form are ignored.
            R.id.btnSkip -> {
                val medicalDetailsJson: JSONObject
                if (jsonMedicalDetails == null) {
                    medicalDetailsJson = if (getMedicalDetailsJson == "") JSONObject() else JSONObject(getMedicalDetailsJson)
                } else {
                    medicalDetailsJson = jsonMedicalDetails!!
                }
                val returnJsonObject = JSONObject()
                try {
                    returnJsonObject.put("module", "MedicalDetail")
                    returnJsonObject.put("medicalAidDocumentUploadPath", "")
                    returnJsonObject.put("documentId", "")
                    returnJsonObject.put("id", "")
                    returnJsonObject.put(
                        "scheme",
                        ProjectUtils.getCorrectedString(medicalDetailsJson.optString("scheme"))
                    )
                    returnJsonObject.put(
                        "option",
                        ProjectUtils.getCorrectedString(medicalDetailsJson.optString("option"))
                    )
                    returnJsonObject.put(
                        "principleMember",
                        ProjectUtils.getCorrectedString(medicalDetailsJson.optString("principleMember"))
                    )
                    returnJsonObject.put(
                        "membershipNumber",
                        ProjectUtils.getCorrectedString(medicalDetailsJson.optString("membershipNumber"))
                    )
                    returnJsonObject.put("validTill", medicalDetailsJson.optLong("validTill"))
                    returnJsonObject.put(
                        "bloodType",
                        ProjectUtils.getCorrectedString(medicalDetailsJson.optString("bloodType"))
                    )
                    returnJsonObject.put(
                        "childDependentCode",
                        ProjectUtils.getCorrectedString(
                            medicalDetailsJson.optString("childDependentCode")
                        )
                    )
                    returnJsonObject.put(
                        "familyPractionerName",
                        ProjectUtils.getCorrectedString(
                            medicalDetailsJson.optString("familyPractionerName")
                        )
                    )
                    returnJsonObject.put(
                        "familyPractionerCountryCode",
                        ProjectUtils.getCorrectedString(
                            medicalDetailsJson.optString("familyPractionerCountryCode")
                        )
                    )
                    returnJsonObject.put(
                        "familyPractionerContactNumber",
                        ProjectUtils.getCorrectedString(
                            medicalDetailsJson.optString("familyPractionerContactNumber")
                        )
                    )
                    returnJsonObject.put(
                        "medicalAidDocument",
                        medicalDetailsJson.optJSONObject("medicalAidDocument")
                    )

                    val person = JSONObject()
                    person.put("id", sharedPrefrenceManager.personIDFromKey)

                    returnJsonObject.put("person", person)

                    ProjectUtils.showLog(TAG, "" + returnJsonObject)

                    AcademiaApp.IS_MEDICAL_DETAILS_DONE = true
                    val returnIntent = Intent()
                    returnIntent.putExtra("Medical_Details", returnJsonObject.toString())
                    setResult(RESULT_OK, returnIntent)
                    overridePendingTransition(R.anim.slide_out_bottom, R.anim.slide_out_top)
                    finish()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    ProjectUtils.showLog(TAG, "" + ex.message)
                    ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))
                }
            }
        }
    }

    /**
     * Uploads the picked file as a multipart request tagged with the student id, then passes the
     * path from the response to submitForm, which finishes the screen. Both failure branches call
     * hideProgressDialog and leave the screen open, so Next can be pressed again.
     */
    private fun tempDocumentUpload(filePath: File) {
        val networkCalls = NetworkCalls(mContext)
        val accessToken = sharedPrefrenceManager.accessTokenFromKey

        val map: MutableMap<String?, String?> = java.util.HashMap()
        map["access_token"] = accessToken
        map["id"] = ""
        map["module"] = "student"
        // entityId is the student id, while the details fetch uses the person id.
        map["entityId"] = networkCalls.studentId.toString()
        map["entityType"] = "student"
        map["doctype"] = "EXT_DOCUMENT"

        val mapData: MutableMap<String?, File?> = java.util.HashMap()
        mapData["file"] = filePath

        networkCalls.getResponseWithMultiPartMethod(
            mContext,
            "https://portal.example/rest/file/uploadTemp",
            true,
            map,
            mapData
        ) { status, message, response ->
            if (status) {
                try {
                    // A response without "path" gives an empty string, which submitForm turns into
                    // an empty document object.
                    val jsonObject = JSONObject(response.toString())
                    val path = jsonObject.optString("path")
                    submitForm(path)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    hideProgressDialog()
                    ProjectUtils.showLog(TAG, "" + ex.message)
                }
            } else {
                hideProgressDialog()
                ProjectUtils.showLong(mContext, message)
            }
        }
    }

    /**
     * Builds the result JSON from the form's current values, carries id and documentId over from
     * the loaded details, and finishes with RESULT_OK. path is the document location, either a
     * fresh upload path or the one loaded earlier.
     */
    private fun submitForm(path: String) {
        val medicalDetailsJson: JSONObject
        if (jsonMedicalDetails == null) {
            medicalDetailsJson = if (getMedicalDetailsJson == "") JSONObject() else JSONObject(getMedicalDetailsJson)
        } else {
            medicalDetailsJson = jsonMedicalDetails!!
        }
        val returnJsonObject = JSONObject()
        try {
            returnJsonObject.put("module", "MedicalDetail")
            returnJsonObject.put("medicalAidDocumentUploadPath", "")
            returnJsonObject.put(
                "documentId",
                ProjectUtils.getCorrectedString(medicalDetailsJson.optString("documentId"))
            )
            returnJsonObject.put(
                "id",
                ProjectUtils.getCorrectedString(medicalDetailsJson.optString("id"))
            )
            returnJsonObject.put("scheme", binding!!.etScheme.text.toString().trim())
            returnJsonObject.put("option", binding!!.etOption.text.toString().trim())
            returnJsonObject.put(
                "principleMember",
                binding!!.etPrincipleMember.text.toString().trim()
            )
            returnJsonObject.put(
                "membershipNumber",
                binding!!.etMembershipNumber.text.toString().trim()
            )
            // The displayed date text is converted back with ProjectUtils.getDateFormat4. An empty
            // field gives an empty validTill, though Next already rejects that case.
            val dateOfBirth1 = binding!!.tvValidTill.text.toString().trim()
            var dob: String? = ""
            if (!dateOfBirth1.equals("", ignoreCase = true)) {
                dob = ProjectUtils.getDateFormat4(dateOfBirth1)
            }
            returnJsonObject.put("validTill", dob)
            // selectedItem is the chosen blood type text; the check in Next has already excluded
            // the placeholder.
            returnJsonObject.put("bloodType", binding!!.spnBloodType.selectedItem.toString().trim())
            returnJsonObject.put(
                "childDependentCode",
                binding!!.etChildDependentCode.text.toString().trim()
            )
            returnJsonObject.put("familyPractionerName", binding!!.etName.text.toString().trim())
            // The country spinner item is turned into text with toString, so the stored code is
            // whatever CountryCode_Dto's toString produces.
            returnJsonObject.put(
                "familyPractionerCountryCode",
                binding!!.spnCountryCode.selectedItem.toString().trim()
            )
            returnJsonObject.put(
                "familyPractionerContactNumber",
                binding!!.etContactNumber.text.toString().trim()
            )

            // An empty path leaves the document object empty rather than omitted. Otherwise the
            // name is the part after the last slash, so "tmp/x/notes.zip" gives "notes.zip".
            val document = JSONObject()
            if (!path.equals("", ignoreCase = true)) {
                val fileName = path.substring(path.lastIndexOf("/") + 1)
                document.put("path", path)
                document.put("name", fileName)
                document.put("type", "DOCUMENT")

                val createdBy = JSONObject()
                createdBy.put("id", sharedPrefrenceManager.userIDFromKey)

                document.put("createdBy", createdBy)
            }

            returnJsonObject.put("medicalAidDocument", document)

            val person = JSONObject()
            person.put("id", sharedPrefrenceManager.personIDFromKey)

            returnJsonObject.put("person", person)

            ProjectUtils.showLog(TAG, "" + returnJsonObject)

            AcademiaApp.IS_MEDICAL_DETAILS_DONE = true
            val returnIntent = Intent()
            returnIntent.putExtra("Medical_Details", returnJsonObject.toString())
            setResult(RESULT_OK, returnIntent)
            overridePendingTransition(R.anim.slide_out_bottom, R.anim.slide_out_top)
            finish()
        } catch (ex: Exception) {
            ex.printStackTrace()
            ProjectUtils.showLog(TAG, "" + ex.message)
            ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))
        }
    }

    private fun pickFileFromStorage() {
        try {
            //For pick documents, images and plain text
            val mimeTypes = arrayOf(
                "application/msword",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document",  // .doc & .docx
                "application/pdf",
                "application/vnd.ms-powerpoint",
                "application/vnd.openxmlformats-officedocument.presentationml.presentation",  // .ppt & .pptx
                "application/vnd.ms-excel",
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",  // .xls & .xlsx
                "image/jpeg",
                "image/png",
                "text/plain"
            )

            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.type = "*/*"
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
            myLauncher.launch(intent)
        } catch (ex: Exception) {
            ProjectUtils.showLong(mContext, getString(R.string.please_give_permission))

            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            val uri = Uri.fromParts("package", this.packageName, null)
            intent.data = uri
            startActivity(intent)
        }
    }

    /**
     * Registered in a property initialiser, so it exists before the activity starts, as the
     * Activity Result API requires. It resolves the picked URI to a file path and checks the size.
     * It then compresses media or zips other types and updates the attachment row with the size
     * and name.
     */
    private val myLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result != null && result.resultCode == RESULT_OK) {
            if (result.data != null) {
                uri = result.data!!.data
                if (uri != null) {
                    try {
                        // A null or empty path means the URI could not be mapped to a file, and
                        // the picker row is shown again with an error.
                        val path = ScopedStorageHelper.getFilePath(mContext!!, uri!!)
                        if (path != null && !path.equals("", ignoreCase = true)) {
                            filePath = File(path)
                            if (!(filePath!!.exists())) {
                                try {
                                    (filePath as File).createNewFile()
                                } catch (e: IOException) {
                                    e.printStackTrace()
                                }
                            }
                            // Size in whole kilobytes by integer division, with up to 25000
                            // accepted. For example, 3,145,728 bytes gives 3072 and passes, while
                            // 30,000,000 bytes gives 29296 and is rejected.
                            val file_size = ((filePath!!.length() / 1024).toString()).toInt()
                            if (file_size <= 25000) {
                                val extension = FilenameUtils.getExtension(path)
                                // The extension is lower-cased first, so "PDF" and "pdf" map to
                                // the same type. Type 1 files go through compressMediaFile and
                                // type 2 files are zipped; for any other value neither branch runs
                                // and the attachment row is not updated.
                                val type = ProjectUtils.getExtensionType(extension.lowercase(Locale.ROOT))

                                if (type == 1) // Media file, compressed
                                {
                                    // filePath is replaced with the compressed result, and the
                                    // size shown is that file's size, while the displayed name
                                    // still comes from the original path.
                                    filePath = compressMediaFile(mContext, filePath)
                                    fileSize =
                                        FileCompressHelper.getReadableFileSize(filePath!!.length())
                                    binding!!.tvSize.text = "($fileSize)"

                                    binding!!.llAttachment.visibility = View.VISIBLE
                                    binding!!.llSelectFile.visibility = View.GONE

                                    docFileName = path.substring(path.lastIndexOf("/") + 1)
                                    binding!!.tvAttachment.text = docFileName

                                    binding!!.ivAttachment.setImageResource(
                                        ProjectUtils.showDocIcon(
                                            docFileName
                                        )
                                    )
                                } else if (type == 2) // Other file, packed into a zip
                                {
                                    // The zip is named after the original base name and placed in
                                    // the app-specific Academia/Zip directory; for example,
                                    // "x/notes.txt" becomes "notes.zip" in that directory.
                                    val zipFileName = FilenameUtils.getBaseName(path)

                                    val yourAppDir: File? =
                                        ScopedStorageHelper.getAppSpecificAlbumStorageDir(
                                            mContext!!,
                                            "Academia" + File.separator + "Zip"
                                        )
                                    val dirPath = arrayOf<String?>(filePath!!.absolutePath)
                                    val zipFileNamess =
                                        yourAppDir.toString() + "/" + zipFileName + ".zip"

                                    ZipManager.zip(dirPath, zipFileNamess)

                                    // From here filePath points at the zip, so Next uploads the
                                    // archive rather than the original file.
                                    filePath = File(zipFileNamess)
                                    val length = filePath!!.length()
                                    fileSize = FileCompressHelper.getReadableFileSize(length)
                                    binding!!.tvSize.text = "($fileSize)"

                                    binding!!.llAttachment.visibility = View.VISIBLE
                                    binding!!.llSelectFile.visibility = View.GONE

                                    docFileName =
                                        zipFileNamess.substring(zipFileNamess.lastIndexOf("/") + 1)
                                    binding!!.tvAttachment.text = docFileName

                                    binding!!.ivAttachment.setImageResource(
                                        ProjectUtils.showDocIcon(
                                            docFileName
                                        )
                                    )
                                }
                            } else {
                                // Oversized files are not shown as attached, and the picker row
                                // returns with a message.
                                binding!!.llAttachment.visibility = View.GONE
                                binding!!.llSelectFile.visibility = View.VISIBLE

                                ProjectUtils.showLong(
                                    mContext,
                                    getString(R.string.can_not_upload_document)
                                )
                            }
                        } else {
                            binding!!.llAttachment.visibility = View.GONE
                            binding!!.llSelectFile.visibility = View.VISIBLE

                            ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        ProjectUtils.showLog(TAG, "" + ex.message)
                        ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))
                    }
                } else {
                    ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))
                }
            }
        }
    }

    /**
     * Handles request code 1 from the browse button. A grant opens the picker at once. A denial
     * shows a dialog whose positive button checks the permission again and opens the picker only
     * if it is now held.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            1 -> {
                // Decides whether to open the picker after this block; the val inside the dialog
                // callback shadows it and does not change it.
                var hasPermissionGiven = true
                if (grantResults.size <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // permission was not granted
                    ProjectUtils.showDialog(
                        mContext,
                        getString(R.string.app_name),
                        getString(R.string.allow_all_permissions),
                        { dialog, which ->
                            dialog.dismiss()
                            val hasPermissionGiven = ProjectUtils.hasPermissionInManifest(
                                this, 1,
                                ScopedStorageHelper.getPermission()
                            )
                            if (hasPermissionGiven) {
                                pickFileFromStorage()
                            }
                        }, { dialog, which ->
                            dialog.dismiss()
                        }, false
                    )
                    hasPermissionGiven = false
                }
                if (hasPermissionGiven) {
                    pickFileFromStorage()
                }
            }
        }
    }

    /**
     * Asks for confirmation. On yes, it returns getMedicalDetailsJson as it arrived with
     * RESULT_OK, which is empty when no details were passed. Edits made here are dropped and the
     * done flag is left unchanged.
     */
    private fun showPopup() {
        ProjectUtils.showDialog(
            mContext,
            "",
            getString(R.string.confirmation_message),
            { dialog, which ->
                dialog.dismiss()
                val returnIntent = Intent()
                returnIntent.putExtra("Medical_Details", getMedicalDetailsJson)
                setResult(RESULT_OK, returnIntent)
                overridePendingTransition(R.anim.slide_out_bottom, R.anim.slide_out_top)
                finish()
            },
            { dialog, which ->
                dialog.dismiss()
            }, false
        )
    }

    // Back navigation is disabled on this screen
    override fun onBackPressed() {
    }
}
