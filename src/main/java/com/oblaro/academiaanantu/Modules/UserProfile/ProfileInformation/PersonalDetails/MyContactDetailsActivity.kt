/*
 * Shows an edit form for a student's contact details: phone, mobile and alternate numbers, each
 * with its own country-code spinner, plus an email and an alternate email. onCreate first shows
 * only the rows whose permission ids are stored, then fetches the student record, and that fetch
 * always moves on to the country list fetch, whatever its outcome. Only after the country list is
 * handled do the text watchers get attached, so the prefilled text never triggers them. Spinner
 * selections set the per-field digit limits that both the watchers and the submit check read.
 * Submit copies the stored student JSON into a PUT payload, with the edited contact values put
 * into its person object.
 */
package com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.PersonalDetails

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputFilter.LengthFilter
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import com.oblaro.academiaanantu.CommonClass.CountryCodeAdapter
import com.oblaro.academiaanantu.CommonClass.CountryCode_Dto
import com.oblaro.academiaanantu.FastNetworking.NetworkCalls
import com.oblaro.academiaanantu.Helpers.AcademiaApp
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.ProjectUtils.convertTimestampToDate2
import com.oblaro.academiaanantu.Utils.ProjectUtils.disableSpinner
import com.oblaro.academiaanantu.Utils.ProjectUtils.getAcademiaFormatDate
import com.oblaro.academiaanantu.Utils.ProjectUtils.getCorrectedString
import com.oblaro.academiaanantu.Utils.ProjectUtils.getDateFormat
import com.oblaro.academiaanantu.Utils.ProjectUtils.isEmailValid
import com.oblaro.academiaanantu.Utils.ProjectUtils.isPhoneNumberValid
import com.oblaro.academiaanantu.Utils.ProjectUtils.showLog
import com.oblaro.academiaanantu.Utils.ProjectUtils.showLong
import com.oblaro.academiaanantu.databinding.MyContactDetailsActivityBinding
import java.util.Collections
import org.json.JSONArray
import org.json.JSONObject

class MyContactDetailsActivity : BaseActivity() {
    /**
     * Inflated in onCreate before any other method runs; every later access uses !!, so nothing
     * may touch it earlier.
     */
    var binding: MyContactDetailsActivityBinding? = null
    private lateinit var mContext: Context
    /**
     * The full student response, kept so submit can copy every field back. It stays null until the
     * first fetch parses, and the submit click refuses to send while it is null.
     */
    var getJsonData: JSONObject? = null
    /**
     * One list is shared by all three spinners and their listeners. It is sorted by id, so spinner
     * positions index into the sorted order.
     */
    var countryCodeList: ArrayList<CountryCode_Dto>? = null
    var countryCodeAdapter: CountryCodeAdapter? = null
    /**
     * Scratch index for each spinner's first selection. It is reset to 0 before each search, so
     * when nothing matches the first sorted entry is selected.
     */
    private var isWeatherDefault = 0
    /**
     * Country codes read from the stored person record. An empty value makes the spinner search
     * fall back to the entry flagged as default.
     */
    var mobileCountryCode = ""
    var phoneCountryCode = ""
    var alternateMobileCountryCode = ""
    /**
     * Digit limits for phone (PN), mobile (MN) and alternate (AN). They start at 7 to 15 and
     * change only when a spinner reports a selection.
     */
    var lengthMaxPN: Int = 15
    var lengthMiniPN: Int = 7
    var lengthMaxMN: Int = 15
    var lengthMiniMN: Int = 7
    var lengthMaxAN: Int = 15
    var lengthMiniAN: Int = 7

    /**
     * Module permission ids, filled from shared preferences in permissionSetup.
     */
    var list = arrayListOf<Int>()

    /**
     * The order matters: the binding must exist before permissionSetup and Initialize touch views,
     * and the fetch comes last because its callbacks write into the views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MyContactDetailsActivityBinding.inflate(layoutInflater)
        setContentView(binding!!.getRoot())
        showLog(TAG, "onCreate")
        mContext = this

        permissionSetup()
        Initialize()
        populateProfileDetailsContent()
    }

    /**
     * Sets the header title and field labels and sends close and submit clicks to onClick. For
     * example, if contact_details resolves to "Contact Details", the title becomes "EDIT CONTACT
     * DETAILS".
     */
    private fun Initialize() {
        binding!!.header.tvTitle.text = "EDIT ${getString(R.string.contact_details).uppercase()}"
        binding!!.header.ivClose.setOnClickListener(this)
        binding!!.btnSubmit.setOnClickListener(this)

        binding!!.tvPhoneNumber1.text = translationManager.PHONE_NUMBER_KEY
        binding!!.tvMobileNumber1.text = translationManager.MOBILE_NUMBER_KEY
        binding!!.tvAlternateNumber1.text = translationManager.ALTERNATE_NUMBER_KEY
        binding!!.tvEmailid1.text = translationManager.EMAILID_KEY
        binding!!.tvAlternateEmail1.text = translationManager.ALTERNATE_EMAIL_ID_KEY
    }

    /**
     * Attaches one watcher to each number field. Each keystroke reads the current limit fields, so
     * a later spinner change applies to the next edit. It runs only from the country-list
     * callback, after the prefilled text has been set.
     */
    private fun getValidation() {
        binding!!.etPhoneNumber.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Empty text is skipped, so clearing a field shows no error.
                if (!s.toString().equals("", ignoreCase = true)) {
                    // With the default limits 7 to 15, typing "12345" sets an error that names the
                    // range, and focus stays on the field.
                    if (!isPhoneNumberValid(lengthMiniPN, lengthMaxPN, binding!!.etPhoneNumber.getText().toString())) {
                        binding!!.etPhoneNumber.setError("Please enter  " + translationManager.PHONE_NUMBER_KEY + " between " + lengthMiniPN + "  to " + lengthMaxPN)
                        binding!!.etPhoneNumber.requestFocus()
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {}
        })
        // Same check for the mobile field, using the MN limits.
        binding!!.etMobileNumber.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (!s.toString().equals("", ignoreCase = true)) {
                    if (!isPhoneNumberValid(lengthMiniMN, lengthMaxMN, binding!!.etMobileNumber.getText().toString())) {
                        binding!!.etMobileNumber.setError("Please enter " + translationManager.MOBILE_NUMBER_KEY + " between " + lengthMiniMN + " to " + lengthMaxMN)
                        binding!!.etMobileNumber.requestFocus()
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {}
        })
        // Same check for the alternate number field, using the AN limits.
        binding!!.etAlternateNumber.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (!s.toString().equals("", ignoreCase = true)) {
                    if (!isPhoneNumberValid(lengthMiniAN, lengthMaxAN, binding!!.etAlternateNumber.getText().toString())) {
                        binding!!.etAlternateNumber.setError("Please enter " + translationManager.ALTERNATE_NUMBER_KEY + " between " + lengthMiniAN + " to " + lengthMaxAN)
                        binding!!.etAlternateNumber.requestFocus()
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {}
        })
    }

    /**
     * Fetches the student record by studentId and prefills the five fields. The success,
     * parse-failure and error branches all call populateCountryCodeContent, so the spinners and
     * watchers are always set up even when the record cannot be loaded.
     */
    private fun populateProfileDetailsContent() {
        val networkCalls = NetworkCalls(mContext)
        val headers: MutableMap<String, String> = HashMap()
        val url = "https://campus.example/rest/student/" + networkCalls.studentId
        networkCalls.getResponseWithGetMethod(mContext, url, true, headers) { success, error, response ->
            if (success) {
                try {
                    // Kept whole for submitContactDetail. If parsing fails here, getJsonData stays
                    // null and submit will refuse to send.
                    getJsonData = JSONObject(response.toString())
                    // A missing person object makes every safe call below yield null, which is
                    // handed to getCorrectedString.
                    val person = getJsonData!!.optJSONObject("person")
                    val mobileNumber = getCorrectedString(person?.optString("mobileNumber"))
                    // Stored in fields rather than locals because the spinner searches in the next
                    // fetch read them.
                    mobileCountryCode = getCorrectedString(person?.optString("mobileCountryCode"))
                    val phoneNo = getCorrectedString(person?.optString("phoneNo"))
                    phoneCountryCode = getCorrectedString(person?.optString("phoneCountryCode"))
                    val alternateMobileNo = getCorrectedString(person?.optString("alternateMobileNo"))
                    alternateMobileCountryCode = getCorrectedString(person?.optString("alternateMobileCountryCode"))
                    val emailId = getCorrectedString(person?.optString("emailId"))
                    val alternateEmailId = getCorrectedString(person?.optString("alternateEmailId"))

                    binding!!.etPhoneNumber.setText(phoneNo)
                    // Puts the cursor at the end of the prefilled phone number.
                    binding!!.etPhoneNumber.setSelection(binding!!.etPhoneNumber.getText().length)
                    binding!!.etMobileNumber.setText(mobileNumber)
                    binding!!.etAlternateNumber.setText(alternateMobileNo)
                    binding!!.etEmailId.setText(emailId)
                    binding!!.etAlternateEmailId.setText(alternateEmailId)

                    populateCountryCodeContent()
                } catch (e: Exception) {
                    e.printStackTrace()
                    // The parse-failure branch hides the progress dialog itself before moving on
                    // to the country list.
                    hideProgressDialog()

                    populateCountryCodeContent()
                }
            } else {
                populateCountryCodeContent()
                // On a request failure the error text is shown as a toast after the country fetch
                // has been started.
                showLong(mContext, error)
            }
        }
    }

    /**
     * Loads every country (limit -1 in the request headers) and binds the same sorted list to the
     * three spinners. For each spinner it picks the first selection and installs a listener that
     * updates that field's digit limits and input length filter. On a parse failure or a request
     * failure it still attaches the watchers and disables all three spinners.
     */
    private fun populateCountryCodeContent() {
        val networkCalls = NetworkCalls(mContext)
        val url = "https://campus.example/rest/countryResource/findAll"
        val headers: MutableMap<String, String> = HashMap()
        headers["page"] = "1"
        headers["start"] = "0"
        headers["limit"] = "-1"
        networkCalls.getResponseWithGetMethod(mContext, url, false, headers) { success, error, response ->
            if (success) {
                try {
                    val jsonData = JSONObject(response.toString())
                    // Reading the array with getJSONArray throws if the key is missing, which
                    // sends control to the catch below.
                    val defaultObject = jsonData.getJSONArray("whatever")
                    countryCodeList = ArrayList()
                    for (i in 0 until defaultObject.length()) {
                        val jsonObject = defaultObject.optJSONObject(i)
                        val id = jsonObject.optInt("id")
                        val ISDCode = jsonObject.optString("isdCode")
                        val whetherDefault = jsonObject.optBoolean("whetherDefault")
                        val maximumDigit = jsonObject.optString("maximumDigit")
                        val minimumDigit = jsonObject.optString("minimumDigit")
                        val ISDCountry = jsonObject.optString("countryName")
                        // Each entry keeps its digit limits as strings. They are parsed only when
                        // the entry is selected.
                        countryCodeList!!.add(CountryCode_Dto(id, ISDCode, maximumDigit, minimumDigit, ISDCountry, whetherDefault))
                    }
                    if (countryCodeList != null) {
                        if ((countryCodeList as ArrayList<CountryCode_Dto>).size > 0) {
                            // Sorting must come before the searches, because the found index is
                            // used directly as a spinner position.
                            Collections.sort(countryCodeList, CountryCode_Dto.sortById)
                            isWeatherDefault = 0
                            // If the record has a phone code, the search looks for a
                            // case-insensitive isdCode match and ignores the default flag. If the
                            // code is empty, it picks the first entry flagged as default. For
                            // example, code "+27" at sorted index 4 gives selection 4, and with no
                            // match the selection stays 0.
                            for (i in countryCodeList!!.indices) {
                                val countryCodeDto = countryCodeList!![i]
                                if (!phoneCountryCode.equals("", ignoreCase = true)) {
                                    if (countryCodeDto.isdCode.equals(phoneCountryCode, ignoreCase = true)) {
                                        isWeatherDefault = i
                                        break
                                    }
                                } else {
                                    val isWeDefault = countryCodeDto.isWhetherDefault
                                    if (isWeDefault) {
                                        isWeatherDefault = i
                                        break
                                    }
                                }
                            }
                            // Each spinner gets its own adapter over the shared list.
                            countryCodeAdapter = CountryCodeAdapter(mContext, countryCodeList)
                            binding!!.spnPNCountryCode.setAdapter(countryCodeAdapter)
                            binding!!.spnPNCountryCode.setSelection(isWeatherDefault)
                            // Length limits change only through this listener, so until it reports
                            // a selection the 7 to 15 defaults stay in place.
                            binding!!.spnPNCountryCode.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                                    // For an entry with maximumDigit "10" and minimumDigit "9",
                                    // the limits become 9 to 10 and the field accepts at most 10
                                    // characters. An empty maximum restores 7 to 15, and
                                    // minimumDigit is parsed only when the maximum is non-empty.
                                    val maxLenth = countryCodeList!![position].maximumDigit
                                    val miniLenth = countryCodeList!![position].minimumDigit
                                    if (!maxLenth.equals("", ignoreCase = true)) {
                                        lengthMaxPN = 0
                                        lengthMiniPN = 0
                                        lengthMaxPN = maxLenth.toInt()
                                        lengthMiniPN = miniLenth.toInt()
                                        // setFilters replaces any existing filters. A length
                                        // filter limits only new input, so longer text that is
                                        // already there stays and is caught by the watcher and the
                                        // submit checks.
                                        binding!!.etPhoneNumber.setFilters(arrayOf<InputFilter>(LengthFilter(lengthMaxPN)))
                                    } else {
                                        lengthMaxPN = 15
                                        lengthMiniPN = 7
                                        binding!!.etPhoneNumber.setFilters(arrayOf<InputFilter>(LengthFilter(lengthMaxPN)))
                                    }
                                }

                                override fun onNothingSelected(parent: AdapterView<*>?) {}
                            })

                            // Same search as above for the mobile spinner, using
                            // mobileCountryCode.
                            isWeatherDefault = 0
                            for (i in countryCodeList!!.indices) {
                                val countryCodeDto = countryCodeList!![i]
                                if (!mobileCountryCode.equals("", ignoreCase = true)) {
                                    if (countryCodeDto.isdCode.equals(mobileCountryCode, ignoreCase = true)) {
                                        isWeatherDefault = i
                                        break
                                    }
                                } else {
                                    val isWeDefault = countryCodeDto.isWhetherDefault
                                    if (isWeDefault) {
                                        isWeatherDefault = i
                                        break
                                    }
                                }
                            }
                            countryCodeAdapter = CountryCodeAdapter(mContext, countryCodeList)
                            binding!!.spnMNCountryCode.setAdapter(countryCodeAdapter)
                            binding!!.spnMNCountryCode.setSelection(isWeatherDefault)
                            // Mirrors the phone listener, but writes the MN limits and filters the
                            // mobile field.
                            binding!!.spnMNCountryCode.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                                    val maxLenth = countryCodeList!![position].maximumDigit
                                    val miniLenth = countryCodeList!![position].minimumDigit
                                    if (!maxLenth.equals("", ignoreCase = true)) {
                                        lengthMaxMN = 0
                                        lengthMiniMN = 0
                                        lengthMaxMN = maxLenth.toInt()
                                        lengthMiniMN = miniLenth.toInt()
                                        binding!!.etMobileNumber.setFilters(arrayOf<InputFilter>(LengthFilter(lengthMaxMN)))
                                    } else {
                                        lengthMaxMN = 15
                                        lengthMiniMN = 7
                                        binding!!.etMobileNumber.setFilters(arrayOf<InputFilter>(LengthFilter(lengthMaxMN)))
                                    }
                                }

                                override fun onNothingSelected(parent: AdapterView<*>?) {}
                            })
                            // Same search as above for the alternate spinner, using
                            // alternateMobileCountryCode.
                            isWeatherDefault = 0
                            for (i in countryCodeList!!.indices) {
                                val countryCodeDto = countryCodeList!![i]
                                if (!alternateMobileCountryCode.equals("", ignoreCase = true)) {
                                    if (countryCodeDto.isdCode.equals(alternateMobileCountryCode, ignoreCase = true)) {
                                        isWeatherDefault = i
                                        break
                                    }
                                } else {
                                    val isWeDefault = countryCodeDto.isWhetherDefault
                                    if (isWeDefault) {
                                        isWeatherDefault = i
                                        break
                                    }
                                }
                            }
                            countryCodeAdapter = CountryCodeAdapter(mContext, countryCodeList)
                            binding!!.spnANCountryCode.setAdapter(countryCodeAdapter)
                            binding!!.spnANCountryCode.setSelection(isWeatherDefault)
                            // Mirrors the phone listener, but writes the AN limits and filters the
                            // alternate number field.
                            binding!!.spnANCountryCode.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                                    val maxLenth = countryCodeList!![position].maximumDigit
                                    val miniLenth = countryCodeList!![position].minimumDigit
                                    if (!maxLenth.equals("", ignoreCase = true)) {
                                        lengthMaxAN = 0
                                        lengthMiniAN = 0
                                        lengthMaxAN = maxLenth.toInt()
                                        lengthMiniAN = miniLenth.toInt()
                                        binding!!.etAlternateNumber.setFilters(arrayOf<InputFilter>(LengthFilter(lengthMaxAN)))
                                    } else {
                                        lengthMaxAN = 15
                                        lengthMiniAN = 7
                                        binding!!.etAlternateNumber.setFilters(arrayOf<InputFilter>(LengthFilter(lengthMaxAN)))
                                    }
                                }

                                override fun onNothingSelected(parent: AdapterView<*>?) {}
                            })
                        }
                    }
                    // Watchers are attached only once, after the spinners are set up.
                    getValidation()
                } catch (e: Exception) {
                    e.printStackTrace()
                    // On a parse failure the watchers still go on, using whatever limits are
                    // current, and the spinners are disabled.
                    getValidation()
                    showLog(TAG, "" + e.message)

                    disableSpinner(binding!!.spnPNCountryCode)
                    disableSpinner(binding!!.spnMNCountryCode)
                    disableSpinner(binding!!.spnANCountryCode)
                }
            } else {
                // On a request failure the result matches the parse-failure branch, except that
                // the error is only logged and not shown to the user.
                getValidation()
                disableSpinner(binding!!.spnPNCountryCode)
                disableSpinner(binding!!.spnMNCountryCode)
                disableSpinner(binding!!.spnANCountryCode)
                showLog(TAG, error)
            }
        }
    }

    /**
     * The close button finishes the screen. Submit checks, in order, phone, mobile, alternate
     * number, email and alternate email. A field is checked only if its row is visible and not
     * empty. The first failure shows a toast, focuses that field and returns, so at most one
     * message appears per tap.
     */
    override fun onClick(view: View?) {
        super.onClick(view)
        when (view!!.id) {
            R.id.ivClose -> {
                finish()
            }
            R.id.btnSubmit -> {
                if (binding!!.llPhoneNumber.getVisibility() == View.VISIBLE) {
                    if (binding!!.etPhoneNumber.getText().toString().length > 0) {
                        if (!isPhoneNumberValid(lengthMiniPN, lengthMaxPN, binding!!.etPhoneNumber.getText().toString())) {
                            if (!isPhoneNumberValid(lengthMiniPN, lengthMaxPN, binding!!.etPhoneNumber.getText().toString())) {
                                // The message uses the current limits. For example, a visible
                                // mobile field holding "12345" with limits 7 to 15 reports
                                // "between 7 to 15".
                                showLong(mContext, "Please enter " + translationManager.PHONE_NUMBER_KEY + " between " + lengthMiniPN + " to " + lengthMaxPN)
                                binding!!.etPhoneNumber.requestFocus()
                            }
                            return
                        }
                    }
                }

                if (binding!!.llMobileNumber.getVisibility() == View.VISIBLE) {
                    if (binding!!.etMobileNumber.getText().toString().length > 0) {
                        if (!isPhoneNumberValid(lengthMiniMN, lengthMaxMN, binding!!.etMobileNumber.getText().toString())) {
                            if (!isPhoneNumberValid(lengthMiniMN, lengthMaxMN, binding!!.etMobileNumber.getText().toString())) {
                                showLong(mContext, "Please enter " + translationManager.MOBILE_NUMBER_KEY + " between " + lengthMiniMN + " to " + lengthMaxMN)
                                binding!!.etMobileNumber.requestFocus()
                            }
                            return
                        }
                    }
                }

                if (binding!!.llAlternateNumber.getVisibility() == View.VISIBLE) {
                    if (binding!!.etAlternateNumber.getText().toString().length > 0) {
                        if (!isPhoneNumberValid(lengthMiniAN, lengthMaxAN, binding!!.etAlternateNumber.getText().toString())) {
                            if (!isPhoneNumberValid(lengthMiniAN, lengthMaxAN, binding!!.etAlternateNumber.getText().toString())) {
                                showLong(mContext, "Please enter " + translationManager.ALTERNATE_NUMBER_KEY + " between " + lengthMiniAN + " to " + lengthMaxAN)
                                binding!!.etAlternateNumber.requestFocus()
                            }
                            return
                        }
                    }
                }

                // Emails use length != 0 but follow the same rule: an empty value is never
                // validated.
                if (binding!!.llEmailId.getVisibility() == View.VISIBLE) {
                    if (binding!!.etEmailId.getText().toString().length != 0) {
                        if (!isEmailValid(binding!!.etEmailId.getText().toString())) {
                            if (!isEmailValid(binding!!.etEmailId.getText().toString())) {
                                showLong(mContext, "Please enter valid " + translationManager.EMAILID_KEY)
                                binding!!.etEmailId.requestFocus()
                            }
                            return
                        }
                    }
                }

                if (binding!!.llAlternateEmailId.getVisibility() == View.VISIBLE) {
                    if (binding!!.etAlternateEmailId.getText().toString().length != 0) {
                        if (!isEmailValid(binding!!.etAlternateEmailId.getText().toString())) {
                            if (!isEmailValid(binding!!.etAlternateEmailId.getText().toString())) {
                                showLong(mContext, "Please enter valid " + translationManager.ALTERNATE_EMAIL_ID_KEY)
                                binding!!.etAlternateEmailId.requestFocus()
                            }
                            return
                        }
                    }
                }

                // The value is null when the profile load failed, and then only a generic error
                // toast appears.
                val jsonData = getJsonData
                if (jsonData == null) {
                    showLong(mContext, getString(R.string.something_went_wrong))
                    return
                }
                submitContactDetail(jsonData)
            }
        }
    }

    /**
     * Builds a student JSON from the stored response: top-level ids and names, then a person
     * object. Reference fields in person are reduced to {"id": n}. Contact fields are taken from
     * the views, and the two list fields, plus bank and physical details, are rebuilt. The payload
     * is logged and sent as a PUT. Any exception while building it is caught, so nothing is sent
     * and the progress dialog is hidden.
     */
    private fun submitContactDetail(jsonObject: JSONObject) {
        val params = JSONObject()
        try {
            params.put("id", jsonObject.optString("id"))
            params.put("version", jsonObject.optString("version"))
            params.put("firstName", jsonObject.optString("firstName"))
            // studentAttendanceGroup is always sent as an empty array, and accountingKey as an
            // empty string.
            params.put("studentAttendanceGroup", JSONArray())
            params.put("code", jsonObject.optString("code"))
            params.put("lastName", jsonObject.optString("lastName"))
            params.put("shortName", jsonObject.optString("shortName"))
            params.put("isMidtermJoinee", jsonObject.optBoolean("isMidtermJoinee"))
            params.put("accountingKey", "")
            params.put("middleName", getCorrectedString(jsonObject.optString("middleName")))

            // A missing person object throws here, and the outer catch stops the submit before any
            // request.
            val optJSONObject = jsonObject.optJSONObject("person")!!
            val salutation = optJSONObject.optJSONObject("salutation")
            val genderCSM = optJSONObject.optJSONObject("genderCSM")
            val country = optJSONObject.optJSONObject("country")
            val religion = optJSONObject.optJSONObject("religion")
            val castCategory = optJSONObject.optJSONObject("castCategory")
            val nationality = optJSONObject.optJSONObject("nationality")
            val studentStatus = optJSONObject.optJSONObject("studentStatus")
            val homeLanguage = optJSONObject.optJSONObject("homeLanguage")
            val secondLanguage = optJSONObject.optJSONObject("secondLanguage")
            val correspondenceLanguage = optJSONObject.optJSONObject("correspondenceLanguage")
            val contactLanguage = optJSONObject.optJSONObject("contactLanguage")
            val bankDetail = optJSONObject.optJSONObject("bankDetail")
            val physicalCharacteristics = optJSONObject.optJSONObject("physicalCharacteristics")

            val person = JSONObject()
            person.put("id", optJSONObject.optString("id"))
            person.put("version", optJSONObject.optString("version"))
            person.put("admissionCode", jsonObject.optString("admissionCode"))
            // Reference fields are sent as {"id": n}, with optInt giving 0 for a missing id. When
            // the source object is null the key is left out, except for studentStatus and
            // castCategory, which are sent as JSON null.
            var jsonObject1 = JSONObject()
            if (salutation != null) {
                jsonObject1.put("id", salutation.optInt("id"))
                person.put("salutation", jsonObject1)
            }
            person.put("firstName", getCorrectedString(optJSONObject.optString("firstName")))
            person.put("middleName", getCorrectedString(optJSONObject.optString("middleName")))
            person.put("lastName", getCorrectedString(optJSONObject.optString("lastName")))
            person.put("shortName", getCorrectedString(optJSONObject.optString("shortName")))
            person.put("printName", getCorrectedString(optJSONObject.optString("printName")))

            jsonObject1 = JSONObject()
            if (genderCSM != null) {
                jsonObject1.put("id", genderCSM.optInt("id"))
                person.put("genderCSM", jsonObject1)
            }
            // optLong yields 0 when birthDate is missing, so 0 is sent as an empty string and any
            // other timestamp goes through convertTimestampToDate2.
            val birthDate = optJSONObject.optLong("birthDate")
            person.put("birthDate", if (birthDate != 0L) convertTimestampToDate2(birthDate) else "")
            person.put("birthPlace", getCorrectedString(optJSONObject.optString("birthPlace")))
            person.put("birthPlaceOtherLanguage", getCorrectedString(optJSONObject.optString("birthPlaceOtherLanguage")))

            jsonObject1 = JSONObject()
            if (country != null) {
                jsonObject1.put("id", country.optInt("id"))
                person.put("country", jsonObject1)
            }

            jsonObject1 = JSONObject()
            if (nationality != null) {
                jsonObject1.put("id", nationality.optInt("id"))
                person.put("nationality", jsonObject1)
            }
            // Keys read with get or getString must exist in the stored record, even if only as
            // JSON null. That applies here and to domicile, idtype, phoneAreaCode, bloodGroup,
            // maritalStatus, category and the bank fields. If one is missing, the outer catch
            // stops the whole submit.
            person.put("secondaryCitizenship", optJSONObject.get("secondaryCitizenship"))
            // Unlike the person fields, admissionDate is read from the top-level student object
            // and reformatted with the pattern from getAcademiaFormatDate.
            val admissionDate = jsonObject.optString("admissionDate")
            person.put("admissionDate", getDateFormat(getAcademiaFormatDate(
                    mContext), admissionDate))
            person.put("domicile", optJSONObject.get("domicile"))

            person.put("idtype", optJSONObject.get("idtype"))
            person.put("nationalID", getCorrectedString(optJSONObject.optString("nationalID")))
            person.put("identityExpiryDate", getCorrectedString(
                    optJSONObject.optString("identityExpiryDate")))

            jsonObject1 = JSONObject()
            if (studentStatus != null) {
                jsonObject1.put("id", studentStatus.optInt("id"))
                person.put("studentStatus", jsonObject1)
            } else {
                person.put("studentStatus", JSONObject.NULL)
            }
            person.put("specifyOther", getCorrectedString(optJSONObject.optString("specifyOther")))
            person.put("isLearnerSACitizen", optJSONObject.optBoolean("isLearnerSACitizen"))

            jsonObject1 = JSONObject()
            if (homeLanguage != null) {
                jsonObject1.put("id", homeLanguage.optInt("id"))
                person.put("homeLanguage", jsonObject1)
            }

            jsonObject1 = JSONObject()
            if (secondLanguage != null) {
                jsonObject1.put("id", secondLanguage.optInt("id"))
                person.put("secondLanguage", jsonObject1)
            }

            jsonObject1 = JSONObject()
            if (correspondenceLanguage != null) {
                jsonObject1.put("id", correspondenceLanguage.optInt("id"))
                person.put("correspondenceLanguage", jsonObject1)
            }

            jsonObject1 = JSONObject()
            if (contactLanguage != null) {
                jsonObject1.put("id", contactLanguage.optInt("id"))
                person.put("contactLanguage", jsonObject1)
            }
            person.put("isWheelChairRequired", optJSONObject.optBoolean("isWheelChairRequired"))
            person.put("isTertiaryInstitution", optJSONObject.optBoolean("isTertiaryInstitution"))
            // Spinner values are sent as the selected item's toString, trimmed. The number and
            // email views are read even when their rows are hidden, so hidden rows send their
            // prefilled values.
            person.put("phoneCountryCode", binding!!.spnPNCountryCode.getSelectedItem().toString().trim())
            person.put("phoneAreaCode", getCorrectedString(optJSONObject.getString("phoneAreaCode")))
            person.put("phoneNo", binding!!.etPhoneNumber.getText().toString().trim())

            person.put("mobileCountryCode", binding!!.spnMNCountryCode.getSelectedItem().toString().trim())
            person.put("mobileNumber", binding!!.etMobileNumber.getText().toString().trim())
            person.put("alternateMobileCountryCode", binding!!.spnANCountryCode.getSelectedItem().toString().trim())
            person.put("alternateMobileNo", binding!!.etAlternateNumber.getText().toString().trim())

            person.put("emailId", binding!!.etEmailId.getText().toString().trim())
            person.put("alternateEmailId", binding!!.etAlternateEmailId.getText().toString().trim())
            person.put("externalSysRefOne", getCorrectedString(optJSONObject.optString("externalSysRefOne")))
            person.put("externalSysRefTwo", getCorrectedString(optJSONObject.optString("externalSysRefTwo")))
            person.put("externalSysRefThree", getCorrectedString(optJSONObject.optString("externalSysRefThree")))
            person.put("boardNumber", getCorrectedString(optJSONObject.optString("boardNumber")))
            person.put("bloodGroup", optJSONObject.get("bloodGroup"))
            person.put("maritalStatus", optJSONObject.get("maritalStatus"))

            jsonObject1 = JSONObject()
            if (religion != null) {
                jsonObject1.put("id", religion.optInt("id"))
                person.put("religion", jsonObject1)
            }

            jsonObject1 = JSONObject()
            if (castCategory != null) {
                jsonObject1.put("id", castCategory.optInt("id"))
                person.put("castCategory", jsonObject1)
            } else {
                person.put("castCategory", JSONObject.NULL)
            }
            person.put("category", optJSONObject.get("category"))
            person.put("personalIncome", getCorrectedString(optJSONObject.optString("personalIncome")))
            person.put("validTill", getCorrectedString(optJSONObject.optString("validTill")))
            person.put("isRegistrationContract", optJSONObject.optBoolean("isRegistrationContract"))

            // Each personDisability entry becomes {haveDisabilities: {id}, studentPerson: {id:
            // person id}}. Entries with ids 3 and 5 give two such objects in the same order. A
            // missing or empty array sends [], and an entry without haveDisabilities throws into
            // the outer catch.
            val cdArray = JSONArray()
            val personDisabilityArray = optJSONObject.optJSONArray("personDisability")
            if (personDisabilityArray != null && personDisabilityArray.length() > 0) {
                var i2 = 0
                val size: Int = personDisabilityArray.length()
                if (size > 0) {
                    // The do-while runs exactly size times, because i3 is the next index and the
                    // loop stops once it reaches size.
                    do {
                        val i3 = i2 + 1
                        val cdObject = personDisabilityArray.optJSONObject(i2)
                        val haveDisabilitiesJson = cdObject.optJSONObject("haveDisabilities")
                        val haveDisabilitiesId: Int = haveDisabilitiesJson!!.optInt("id")

                        val cObject = JSONObject()
                        val haveDisabilitiesObject = JSONObject()
                        haveDisabilitiesObject.put("id", haveDisabilitiesId)
                        cObject.put("haveDisabilities", haveDisabilitiesObject)

                        val studentPerson = JSONObject()
                        studentPerson.put("id", optJSONObject.optInt("id"))
                        cObject.put("studentPerson", studentPerson)

                        cdArray.put(cObject)

                        i2 = i3
                    } while (i3 < size)
                }
            }
            person.put("personDisability", cdArray)

            // Builds personEducationInterventions from each entry's educationInterventions id,
            // with the same shape and loop rules as the disability array.
            val jArray = JSONArray()
            val personEducationInterventionsArray = optJSONObject.optJSONArray("personEducationInterventions")
            if (personEducationInterventionsArray != null && personEducationInterventionsArray.length() > 0) {
                var i1 = 0
                val size1: Int = personEducationInterventionsArray.length()
                if (size1 > 0) {
                    do {
                        val i4 = i1 + 1
                        val ciObject = personEducationInterventionsArray.optJSONObject(i1)
                        val educationInterventionsJson = ciObject.optJSONObject("educationInterventions")
                        val educationInterventionsId: Int = educationInterventionsJson!!.optInt("id")

                        val cObject = JSONObject()
                        val educationInterventionsObject = JSONObject()
                        educationInterventionsObject.put("id", educationInterventionsId)
                        cObject.put("educationInterventions", educationInterventionsObject)

                        val studentPerson = JSONObject()
                        studentPerson.put("id", optJSONObject.optInt("id"))
                        cObject.put("studentPerson", studentPerson)

                        jArray.put(cObject)

                        i1 = i4
                    } while (i4 < size1)
                }
            }
            person.put("personEducationInterventions", jArray)

            // Sent only when the record has a bank detail. The six fields after id and version are
            // copied as they are, and each must be present.
            val abJsonObject = JSONObject()
            if (bankDetail != null) {
                val id = bankDetail.optString("id")
                val version = bankDetail.optString("version")
                abJsonObject.put("id", id)
                abJsonObject.put("version", version)
                abJsonObject.put("bankName", bankDetail.get("bankName"))
                abJsonObject.put("accountNumber", bankDetail.get("accountNumber"))
                abJsonObject.put("branchName", bankDetail.get("branchName"))
                abJsonObject.put("ifsCode", bankDetail.get("ifsCode"))
                abJsonObject.put("beneficiaryName", bankDetail.get("beneficiaryName"))
                abJsonObject.put("accountTypeId", bankDetail.get("accountTypeId"))
                person.put("bankDetail", abJsonObject)
            }

            // Only the id and version of physicalCharacteristics are sent.
            val pcJsonObject = JSONObject()
            if (physicalCharacteristics != null) {
                val id = physicalCharacteristics.optString("id")
                val version = physicalCharacteristics.optString("version")
                pcJsonObject.put("id", id)
                pcJsonObject.put("version", version)
                person.put("physicalCharacteristics", pcJsonObject)
            }
            params.put("person", person)
            params.put("printName", jsonObject.optString("printName"))

            showLog(TAG, "" + params)

            val networkCalls = NetworkCalls(mContext)
            val url = "https://campus.example/rest/student"
            // The callback runs after the request finishes. A "response" value of "0" is a failure
            // toast. Any other value, including a missing one (optString gives ""), counts as
            // success: it sets AcademiaApp.IS_UPDATE and leaves the screen.
            networkCalls.getResponseWithPutJSONObjectMethod(mContext, url, true, params) { success, error, response ->
                if (success) {
                    val jsonObject = JSONObject(response)
                    val res = jsonObject.optString("response")
                    if (res.equals("0", ignoreCase = true)) {
                        val toastMessage = getString(R.string.something_went_wrong)
                        showLong(mContext, toastMessage)
                    } else {
                        val toastMessage = getString(R.string.student_contact_information_submitted_successfully)
                        showLong(mContext, toastMessage)
                        AcademiaApp.IS_UPDATE = true
                        onBackPressed()
                    }
                } else {
                    // A request failure hides the progress dialog and shows an alert under the
                    // warning title.
                    hideProgressDialog()
                    showAlertDialog(mContext, translationManager.WARNING_TITLE_KEY, error)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            hideProgressDialog()
        }
    }

    /**
     * Every exit that calls finish, including close and a successful submit, plays the
     * slide-out-top animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top)
    }

    /**
     * Back presses go through finish, so they get the same exit animation.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    /**
     * Declared after its first use in the source, but it is set at construction, before onCreate
     * runs.
     */
    private val TAG = MyContactDetailsActivity::class.java.simpleName

    /**
     * Hides all five rows, then shows each row whose id pair has a member in the stored list. List
     * order and duplicate ids do not matter, and ids outside the pairs are ignored. Hidden rows
     * are skipped by the submit checks.
     */
    private fun permissionSetup() {
        list = sharedPrefrenceManager.getModulePermissionList("module_permission")
        binding!!.llEmailId.setVisibility(View.GONE)
        binding!!.llMobileNumber.setVisibility(View.GONE)
        binding!!.llPhoneNumber.setVisibility(View.GONE)
        binding!!.llAlternateNumber.setVisibility(View.GONE)
        binding!!.llAlternateEmailId.setVisibility(View.GONE)

        // Module permission ids that unlock each contact field
        for (permission in list) {
            when (permission) {
                // Either id in each pair unlocks its row: email here, then mobile, phone,
                // alternate number and alternate email.
                10126,
                10138 -> {
                    binding!!.llEmailId.setVisibility(View.VISIBLE)
                }
                10130,
                10142 -> {
                    binding!!.llMobileNumber.setVisibility(View.VISIBLE)
                }
                10438,
                10446 -> {
                    binding!!.llPhoneNumber.setVisibility(View.VISIBLE)
                }
                10436,
                10444 -> {
                    binding!!.llAlternateNumber.setVisibility(View.VISIBLE)
                }
                10437,
                10445 -> {
                    binding!!.llAlternateEmailId.setVisibility(View.VISIBLE)
                }
            }
        }
    }
}
