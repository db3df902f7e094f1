/*
 * Lets the user add a community membership. On creation it reads the IDs of communities already
 * joined from the launching intent, sets the default date to today, and fetches the full community
 * list into a spinner. The spinner's listener stores each selection's id in communityId and calls
 * setSelection back to preSelectedPos when the picked id is already joined. The date picker writes
 * both the visible tvDOJ text and dateFrom. Submit checks the spinner position and the date text,
 * then posts a JSON body with community, joining date, remark and person, and closes the screen
 * when the reply contains "response".
 */
package com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Groups.MyCommunities

import android.app.DatePickerDialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import com.oblaro.academiaanantu.FastNetworking.NetworkCalls
import com.oblaro.academiaanantu.Helpers.AcademiaApp
import com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Groups.MyCommunities.Adapters.CommunityNameAdapter
import com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Groups.MyCommunities.Models.CommunityName_Dto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.Utils.ProjectUtils.changeStatusBarColorNew
import com.oblaro.academiaanantu.Utils.ProjectUtils.disableSpinner2
import com.oblaro.academiaanantu.Utils.ProjectUtils.getAcademiaFormatLongDate
import com.oblaro.academiaanantu.Utils.ProjectUtils.getDateFormat
import com.oblaro.academiaanantu.Utils.ProjectUtils.getLongDateFormat
import com.oblaro.academiaanantu.Utils.ProjectUtils.hideKeyboard
import com.oblaro.academiaanantu.Utils.ProjectUtils.showDialog2
import com.oblaro.academiaanantu.Utils.ProjectUtils.showLong
import com.oblaro.academiaanantu.databinding.CommunityAddActivityBinding
import java.util.Calendar
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class AddCommunityActivity : BaseActivity() {
    /**
     * Year, zero-based month and day of the last chosen date; they seed the DatePickerDialog so it
     * reopens on the previous choice, and Initialize starts them at today.
     */
    var mYear = 0
    var mMonth = 0
    var mDay = 0
    private lateinit var mContext: Context
    lateinit var binding: CommunityAddActivityBinding
    private val TAG = "AddCommunityActivity"
    /**
     * IDs of communities the user already belongs to, taken from the "community_list" intent
     * extra; null when the extra is absent, which the selection listener treats as no restriction.
     */
    var tempCommunityNameIdList: ArrayList<Int>? = null

    /**
     * Id of the current spinner item as text; submit converts it with toInt before building the
     * request.
     */
    var communityId: String = ""
    var joiningDate: String = ""
    var communityNameAdapter: CommunityNameAdapter? = null
    var jsonObject: JSONObject? = null
    /**
     * Position of the last accepted spinner selection, starting at 0 (the placeholder); a rejected
     * pick is sent back here.
     */
    var preSelectedPos: Int = 0
    /**
     * Spinner data in adapter order: index 0 is the placeholder with id 0, then one entry per
     * server record.
     */
    var communityNameList: ArrayList<CommunityName_Dto>? = null
    var dateFrom: Long? = null

    var calendarDefault: Calendar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CommunityAddActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        ProjectUtils.showLog(TAG, "onCreate Start")
        mContext = this@AddCommunityActivity
        // Initialize runs first because it reads the joined-ID list that the adapter and the
        // listener use, and it sets the spinner's initial state before the list loads.
        Initialize()
        populateCommunityNameContents()
        firebaseEventLog("MY_COMMUNITIES_ADD")
    }

    private fun populateCommunityNameContents() {
        val networkCalls = NetworkCalls(mContext)
        val hasRequestParams: MutableMap<String, String> = HashMap()
        // pbsIds comes from the NetworkCalls instance; the paging values are sent as fixed
        // strings.
        hasRequestParams["pbsIds"] =  networkCalls.programBatchSeatTypeId.toString()
        hasRequestParams["page"] = "1"
        hasRequestParams["start"] = "0"
        hasRequestParams["limit"] = "-1"

        // The callback either builds the spinner from the reply or leaves the spinner in the state
        // set by disableSpinner2 with false, toasting the error.
        networkCalls.getResponseWithGetMethod(mContext,"https://campus.example/rest/community/findAll", true,hasRequestParams) {isSuccess, errorMSG, response->
            if (isSuccess){
                try {
                    var jObj: JSONObject? = null
                    jObj = JSONObject(response.toString())
                    val jArr: JSONArray
                    // getJSONArray throws when the key is missing or is not an array; the catch
                    // below handles that.
                    jArr = jObj.getJSONArray("whatever")
                    // Called with true only here, once data has arrived; Initialize and both
                    // failure paths pass false.
                    disableSpinner2(binding.spnCommunityName, true)
                    communityNameList = ArrayList()
                    // The placeholder sits at position 0 so that submit's check of position <= 0
                    // rejects it.
                    communityNameList!!.add(CommunityName_Dto(0, "Select"))
                    val length = jArr.length()
                    if (length > 0) {
                        for (i in 0 until length) {
                            val obj = jArr.optJSONObject(i)
                            // optInt and optString return defaults rather than throwing when a key
                            // is missing.
                            val id = obj.optInt("id")
                            val value = obj.optString("value")

                            communityNameList!!.add(CommunityName_Dto(id, value))
                        }
                    }
                    communityNameAdapter = CommunityNameAdapter(
                        mContext,
                        communityNameList,
                        tempCommunityNameIdList
                    )
                    binding.spnCommunityName.setAdapter(communityNameAdapter)
                    binding.spnCommunityName.setOnItemSelectedListener(object :
                        AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(
                            parent: AdapterView<*>?,
                            view: View?,
                            position: Int,
                            id: Long
                        ) {
                            // communityNameList and the adapter share the same order, so the
                            // position indexes straight into the list.
                            val obj = communityNameList!![position]
                            communityId = obj.id.toString()

                            // Communities the user already belongs to cannot be picked again
                            if (tempCommunityNameIdList != null) {
                                if (tempCommunityNameIdList!!.size > 0) {
                                    // Example: with joined IDs [5] and preSelectedPos 1, picking
                                    // id 5 at position 3 sets the spinner back to position 1 and
                                    // leaves preSelectedPos at 1; picking id 7 at position 2 makes
                                    // preSelectedPos 2.
                                    if (tempCommunityNameIdList!!.contains(obj.id)) {
                                        binding.spnCommunityName.setSelection(preSelectedPos)
                                    } else {
                                        preSelectedPos = position
                                    }
                                } else {
                                    preSelectedPos = position
                                }
                            } else {
                                preSelectedPos = position
                            }
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {
                        }
                    })
                }catch (e: Exception){
                    // Any parse or build failure is logged and the spinner gets the same false
                    // call as a network failure.
                    e.printStackTrace()
                    ProjectUtils.showLog(TAG, "" + e.message)
                    ProjectUtils.disableSpinner2(binding.spnCommunityName,false)
                }

            }else{
                ProjectUtils.showLog(TAG, "" + errorMSG)
                disableSpinner2(binding.spnCommunityName, false)
                showLong(mContext,errorMSG)
            }
        }
    }

    private fun Initialize() {
        // The extra is cast to ArrayList<Int> without checking the element type; a missing extra
        // gives null.
        tempCommunityNameIdList = intent.getSerializableExtra("community_list") as ArrayList<Int>?

        binding.header.tvTitle.text = "ADD COMMUNITY"

        changeStatusBarColorNew(this, R.color.colorGroups)

        // The same translated labels are reused in the validation toasts on submit.
        binding.tvCommunityName1.text = translationManager.COMMUNITY_NAME_KEY
        binding.tvDOJ1.text = translationManager.DATE_OF_JOINING_KEY
        binding.tvRemark1.text =translationManager.REMARKS_KEY

        // Today's date seeds both the picker's starting fields and dateFrom.
        calendarDefault = Calendar.getInstance()
        mYear = calendarDefault!!.get(Calendar.YEAR)
        mMonth = calendarDefault!!.get(Calendar.MONTH)
        mDay = calendarDefault!!.get(Calendar.DAY_OF_MONTH)

        dateFrom = getLongDateFormat(mYear, mMonth, mDay)
        // The activity itself is the click listener; onClick dispatches on the view id.
        binding.header.ivClose.setOnClickListener(this)
        binding.tvDOJ.setOnClickListener(this)
        binding.btnSubmit.setOnClickListener(this)

        disableSpinner2(binding.spnCommunityName, false)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v!!.id) {
            R.id.ivClose -> {
                // The positive action finishes the screen and the negative one only dismisses the
                // dialog.
                showDialog2(mContext,"",getString(R.string.confirmation_message), { dialog, which ->
                    finish()
                },  { dialog, which ->
                    dialog.dismiss()
                }, false)
            }
            R.id.tvDOJ -> {
                // The keyboard is hidden before the picker is shown.
                hideKeyboard(this)
                val datePickerDialog =
                    DatePickerDialog(this, R.style.DatePickerTheme2, { view, year, monthOfYear, dayOfMonth ->
                        mYear = year
                        mMonth = monthOfYear
                        mDay = dayOfMonth
                        // monthOfYear is zero-based like Calendar.MONTH, so the stored mMonth can
                        // be passed straight back to the next picker.
                        dateFrom = getLongDateFormat(year, monthOfYear, dayOfMonth)
                        joiningDate = getAcademiaFormatLongDate(dateFrom!!,mContext)
                        binding.tvDOJ.text = joiningDate
                    }, mYear, mMonth, mDay)
                datePickerDialog.setTitle("")
                datePickerDialog.show()
            }
            R.id.btnSubmit -> {
                // Position 0 is the placeholder and a negative position means nothing is selected;
                // both stop the submit.
                if (binding.spnCommunityName.getSelectedItemPosition() <= 0) {
                    showLong(mContext, "Please select "+translationManager.COMMUNITY_NAME_KEY)
                } else if (binding.tvDOJ.text.toString().equals("", ignoreCase = true)) {
                    showLong(mContext, "Please select "+translationManager.DATE_OF_JOINING_KEY)
                } else {
                    val networkCalls = NetworkCalls(mContext)
                    jsonObject = JSONObject()
                    try {
                        jsonObject!!.put("id","")
                        jsonObject!!.put("version","")
                        // communityId holds the id written by the selection listener, so it
                        // matches the item currently shown.
                        var community_id = communityId.toInt()
                        var jsObjCommunityId = JSONObject()
                        jsObjCommunityId.put("id", community_id)
                        jsonObject!!.put("community", jsObjCommunityId)

                        val setDateFormat = ProjectUtils.getAcademiaFormatDate(mContext)
                        // The joining date sent is parsed back from the displayed tvDOJ text using
                        // the app's date format, not taken from dateFrom.
                        jsonObject!!.put("joiningDate", getDateFormat(setDateFormat,binding.tvDOJ.text.toString().trim() ))
                        jsonObject!!.put("isOpted",true)
                        jsonObject!!.put("remark",binding.etRemark.text.toString().trim())
                        var mJSonObjectPerson = JSONObject()
                        // The person id comes from the shared-preference manager.
                        mJSonObjectPerson.put("id", sharedPrefrenceManager.personIDFromKey)
                        jsonObject!!.put("person",mJSonObjectPerson)
                        // Success is judged only by whether the reply JSON has a "response" key.
                        networkCalls.getResponseWithPostJSONObjectMethod(mContext, "https://campus.example/rest/personCommunity/create",true,jsonObject) {isSuccess, errorMSG, response->
                            if (isSuccess){
                                try {
                                    val jsonObject = JSONObject(response.toString())
                                    // check for new Created Data
                                    if (jsonObject.has("response")){
                                        showLong(mContext,"Community added successfully!")
                                        // The shared AcademiaApp.IS_UPDATE flag is raised before
                                        // the screen closes.
                                        AcademiaApp.IS_UPDATE = true
                                        onBackPressed()
                                    }
                                    else{
                                        showServerErrorDialog()
                                    }
                                }catch (e: Exception){
                                    e.printStackTrace()
                                    // A reply that cannot be parsed gets the same server-error
                                    // dialog as one without "response".
                                    showServerErrorDialog()
                                }
                            }else{
                                // A failed request only logs and toasts, so the form stays filled
                                // for another try.
                                ProjectUtils.showLog(TAG, "" + errorMSG)
                                showLong(mContext,errorMSG)
                            }
                        }
                    } catch (e1: JSONException) {
                        e1.printStackTrace()
                        ProjectUtils.showLog(TAG, e1.message)
                    }

                }
            }
        }
    }

    override fun finish() {
        super.finish()
        // The slide animation is applied after super.finish so that closing the screen uses it.
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }
}
