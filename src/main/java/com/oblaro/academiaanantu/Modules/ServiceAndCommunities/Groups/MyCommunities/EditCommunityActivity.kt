/*
 * Edits one of the user's community memberships. The launching intent supplies the selected record
 * and the ids of communities already joined. The remark and joining date are prefilled, community
 * names are loaded from the server into a spinner, and on submit the changed record is posted
 * back. Initialize must run before populateCommunityNameContents, because the network callback
 * reads communityId1 and tempCommunityNameIdList. The joining-date fields (mYear, mMonth, mDay,
 * dateFrom) are shared by setDate, the joining-date picker and the minimum date of the exit-date
 * picker.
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
import com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Groups.MyCommunities.Models.MyCommunity_Dto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.CommunityEditActivityBinding

import java.util.Calendar

import org.json.JSONException
import org.json.JSONObject

/**
 * Screen for changing a membership's community, joining date, exit date, opt-out flag and remark,
 * then sending them in a single update request.
 */
class EditCommunityActivity : BaseActivity() {
    private var mContext: Context? = null
    var binding: CommunityEditActivityBinding? = null

    /**
     * Spinner rows; index 0 always holds the "Select" placeholder with id 0, so list positions and
     * spinner positions match.
     */
    var communityNameList: ArrayList<CommunityName_Dto>? = null
    /**
     * Ids of communities the user already belongs to, read from the intent extra "community_list";
     * used to block picking them again.
     */
    var tempCommunityNameIdList: ArrayList<Int>? = null
    var communityNameAdapter: CommunityNameAdapter? = null

    /**
     * Id of the community currently chosen in the spinner, kept as a string; the submit handler
     * converts it back with toInt.
     */
    var communityId: String = ""
    var joiningDate: String? = ""
    var joiningDate1: String? = ""
    var exitDate: String? = ""
    /**
     * mYear, mMonth and mDay hold the joining date with a zero-based month, the form both
     * DatePickerDialog and Calendar use.
     */
    var mYear = 0
    var mMonth = 0
    var mDay = 0
    /**
     * mYear1, mMonth1 and mDay1 hold the exit date, also with a zero-based month.
     */
    var mYear1 = 0
    var mMonth1 = 0
    var mDay1 = 0
    var dateCurrent: Long? = null
    var dateFrom: Long? = null
    var dateTo: Long? = null

    /**
     * Sent to the server as the inverse of the opt-out checkbox.
     */
    var isOpted: Boolean = true

    var calendarDefault: Calendar? = null

    var jsonObject: JSONObject? = null

    var myCommunity_dto: MyCommunity_Dto? = null

    /**
     * communityId1 is the community id of the record being edited. communityId2 is that
     * community's position in communityNameList, and stays 0 if the id isn't found.
     */
    var communityId1 = 0
    var communityId2 = 0

    private val TAG = "EditCommunityActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CommunityEditActivityBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        ProjectUtils.showLog(TAG, "onCreate")
        mContext = this

        // Initialize reads the intent extras that the network callback started by the next call
        // depends on.
        Initialize()

        populateCommunityNameContents()

        firebaseEventLog("MY_COMMUNITIES_EDIT")
    }

    private fun Initialize() {
        binding!!.header.tvTitle.text = "EDIT COMMUNITY"
        ProjectUtils.changeStatusBarColorNew(this@EditCommunityActivity, R.color.colorGroups)

        binding!!.tvCommunityName1.text = translationManager.COMMUNITY_NAME_KEY
        binding!!.tvDOJ1.text = translationManager.DATE_OF_JOINING_KEY
        binding!!.tvDOE1.text = translationManager.DATE_OF_EXIT_KEY
        binding!!.tvRemark1.text = translationManager.REMARKS_KEY

        // Both pickers start on today's date until setDate or a picker choice replaces these
        // values.
        calendarDefault = Calendar.getInstance()
        mYear = calendarDefault!!.get(Calendar.YEAR)
        mMonth = calendarDefault!!.get(Calendar.MONTH)
        mDay = calendarDefault!!.get(Calendar.DAY_OF_MONTH)
        dateFrom = ProjectUtils.getLongDateFormat(mYear, mMonth, mDay)

        mYear1 = calendarDefault!!.get(Calendar.YEAR)
        mMonth1 = calendarDefault!!.get(Calendar.MONTH)
        mDay1 = calendarDefault!!.get(Calendar.DAY_OF_MONTH)
        dateTo = ProjectUtils.getLongDateFormat(mYear1, mMonth1, mDay1)

        binding!!.header.ivClose.setOnClickListener(this)
        binding!!.tvDOJ.setOnClickListener(this)
        binding!!.tvDOE.setOnClickListener(this)
        binding!!.btnSubmit.setOnClickListener(this)

        // The exit date can only be picked once the user opts out
        binding!!.cbOptOut.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                binding!!.tvDOE.isEnabled = true
                binding!!.llDOE.alpha = 1f
            } else {
                binding!!.tvDOE.isEnabled = false
                binding!!.llDOE.alpha = 0.5f
            }
        }

        // The spinner is passed false here and true only after the community list has loaded.
        ProjectUtils.disableSpinner2(binding!!.spnCommunityName, false)

        val intent = intent
        // The cast yields null when the extra is absent, and setDate then leaves every field at
        // its default.
        myCommunity_dto = intent.getSerializableExtra("selected_data") as MyCommunity_Dto?
        tempCommunityNameIdList =
            intent.getSerializableExtra("community_list") as ArrayList<Int>?

        setDate(myCommunity_dto)
    }

    /**
     * Prefills the form from the record being edited. It remembers the record's community id for
     * the spinner lookup and loads the remark into its field. When the converted joining date
     * isn't empty, it also puts that date into the picker fields, dateFrom and the label.
     */
    private fun setDate(myCommunity_dto: MyCommunity_Dto?) {
        if (myCommunity_dto != null) {
            communityId1 = myCommunity_dto.communityNameId
            binding!!.etRemark.setText(ProjectUtils.getCorrectedString(myCommunity_dto.remark))

            joiningDate1 =
                ProjectUtils.convertTimestampToDate3(myCommunity_dto.joiningDate)

            // An empty converted date leaves the joining label blank, and submit then asks the
            // user to pick a date.
            if (!joiningDate1.equals("", ignoreCase = true)) {
                // The string is split on "-" into day, month and year. For example, a month part
                // of "3" gives mMonth = 2, because Calendar counts months from 0.
                val dateArray = joiningDate1!!.split("-".toRegex()).toTypedArray()
                val date = dateArray[0]
                val month: String = dateArray[1]
                val year = dateArray[2]

                mDay = date.toInt()
                mMonth = month.toInt() - 1
                mYear = year.toInt()

                dateCurrent = ProjectUtils.getLongDateFormat(mYear, mMonth, mDay)
                dateFrom =
                    ProjectUtils.getLongDateFormat(mYear, mMonth, mDay)
                joiningDate =
                    ProjectUtils.getAcademiaFormatLongDate(dateFrom!!, mContext)
                binding!!.tvDOJ.text = joiningDate
            }
        }
    }

    /**
     * Fetches the community names with a GET request. It fills the spinner with a placeholder row
     * plus one row per server item, preselects the edited community, and installs the listener
     * that stops already-joined communities from being chosen.
     */
    private fun populateCommunityNameContents() {
        val networkCalls = NetworkCalls(mContext)
        val params = HashMap<String, String>()
        params["pbsIds"] = networkCalls.programBatchSeatTypeId.toString() + ""
        params["page"] = "1"
        params["start"] = "0"
        params["limit"] = "-1"

        networkCalls.getResponseWithGetMethod(mContext,
            "https://campus.example/rest/community/findAll",
            true,
            params
        ) { status, message, response ->
            if (status) {
                try {
                    val jsonObject = JSONObject(response.toString())

                    // A missing key throws a JSONException; the catch below then disables the
                    // spinner again.
                    val joDataResponse = jsonObject.getJSONArray("whatever")

                    ProjectUtils.disableSpinner2(binding!!.spnCommunityName, true)

                    communityNameList = ArrayList()
                    // The placeholder takes position 0; submit rejects any selection at or below
                    // that position.
                    communityNameList!!.add(CommunityName_Dto(0, "Select"))

                    val size = joDataResponse.length()
                    if (size > 0) {
                        for (i in 0 until size) {
                            val jsonObject1 =
                                joDataResponse.optJSONObject(i)
                            // optInt and optString fall back to 0 and an empty string when an item
                            // lacks "id" or "value".
                            val communityId = jsonObject1.optInt("id")
                            val communityName = jsonObject1.optString("value")

                            communityNameList!!.add(
                                CommunityName_Dto(
                                    communityId,
                                    communityName
                                )
                            )
                        }
                    }

                    // Find the spinner position of the community being edited
                    if (communityNameList != null) {
                        if (communityNameList!!.size > 0) {
                            for (j in 0 until communityNameList!!.size) {
                                val `object`: CommunityName_Dto =
                                    communityNameList!![j]

                                // The first match wins. If nothing matches, communityId2 stays 0,
                                // which selects the placeholder.
                                if (`object`.id == communityId1) {
                                    communityId2 = j
                                    break
                                }
                            }
                        }
                    }

                    communityNameAdapter = CommunityNameAdapter(
                        mContext,
                        communityNameList,
                        tempCommunityNameIdList
                    )
                    binding!!.spnCommunityName.adapter = communityNameAdapter
                    // Selects the edited community's row, which then counts as the starting
                    // accepted position.
                    binding!!.spnCommunityName.setSelection(communityId2)

                    // preSelectedPos holds the last position the listener accepted. A blocked
                    // choice sends the spinner back to it.
                    binding!!.spnCommunityName.onItemSelectedListener =
                        object : AdapterView.OnItemSelectedListener {
                            override fun onItemSelected(
                                adapterView: AdapterView<*>?,
                                view: View?,
                                i: Int,
                                l: Long
                            ) {
                                // communityId takes the picked id even when the choice is then
                                // reverted; the reverting setSelection moves the spinner back to
                                // the accepted row.
                                val selectedObj = communityNameList!![i]
                                communityId = "" + selectedObj.id

                                // Communities already joined can't be chosen again,
                                // except the one being edited
                                if (tempCommunityNameIdList!!.contains(selectedObj.id)) {
                                    // A non-zero communityId2 means the edited community was found
                                    // in the list, so its own row stays selectable. For example,
                                    // if joined ids are 4 and 9 and id 9 sits at position 3,
                                    // picking position 3 is kept, while picking id 4's row
                                    // reverts.
                                    if (communityId2 != 0) {
                                        if (communityId2 == i) {
                                            binding!!.spnCommunityName.setSelection(
                                                communityId2
                                            )
                                            preSelectedPos = i
                                        } else {
                                            binding!!.spnCommunityName.setSelection(
                                                preSelectedPos
                                            )
                                        }
                                    } else {
                                        binding!!.spnCommunityName.setSelection(
                                            preSelectedPos
                                        )
                                    }
                                } else {
                                    // Communities the user hasn't joined are always accepted,
                                    // including the placeholder at position 0.
                                    preSelectedPos = i
                                }
                            }

                            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
                        }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ProjectUtils.showLog(TAG, "" + e.message)
                    ProjectUtils.disableSpinner2(binding!!.spnCommunityName, false)
                }
            } else {
                ProjectUtils.showLog(TAG, "" + message)
                ProjectUtils.disableSpinner2(binding!!.spnCommunityName, false)
                ProjectUtils.showLong(mContext, message)
            }
        }
    }

    /**
     * Starts at 0, the placeholder, until the listener accepts a row.
     */
    var preSelectedPos = 0
    override fun onClick(view: View?) {
        super.onClick(view)

        when (view!!.id) {
            R.id.ivClose -> {
                // Asks for confirmation before leaving. The positive button finishes the screen
                // and the negative one only closes the dialog.
                ProjectUtils.showDialog2(mContext,
                    "",
                    getString(R.string.confirmation_message),
                    { dialog, which -> finish() },
                    { dialog, which -> dialog.dismiss() },
                    false)
            }

            R.id.tvDOJ -> {
                ProjectUtils.hideKeyboard(this@EditCommunityActivity)

                // The picker opens on the current joining date. A choice updates mYear/mMonth/mDay
                // and dateFrom, which then become the exit picker's minimum date.
                val datePickerDialog = DatePickerDialog(
                    this@EditCommunityActivity,
                    R.style.DatePickerTheme2, { view, year, monthOfYear, dayOfMonth ->
                        mYear = year
                        mMonth = monthOfYear
                        mDay = dayOfMonth

                        dateFrom = ProjectUtils.getLongDateFormat(mYear, mMonth, mDay)
                        joiningDate =
                            ProjectUtils.getAcademiaFormatLongDate(
                                dateFrom!!,
                                mContext
                            )
                        binding!!.tvDOJ.text = joiningDate
                    }, mYear, mMonth, mDay
                )

                datePickerDialog.setTitle("")

                datePickerDialog.show()
            }

            R.id.tvDOE -> {
                ProjectUtils.hideKeyboard(this@EditCommunityActivity)

                // The picker opens on the last chosen exit date, or on today's date if none has
                // been picked.
                val datePickerDialog = DatePickerDialog(
                    this@EditCommunityActivity,
                    R.style.DatePickerTheme2, { view, year, monthOfYear, dayOfMonth ->
                        mYear1 = year
                        mMonth1 = monthOfYear
                        mDay1 = dayOfMonth

                        dateTo = ProjectUtils.getLongDateFormat(mYear1, mMonth1, mDay1)
                        exitDate =
                            ProjectUtils.getAcademiaFormatLongDate(dateTo!!, mContext)
                        binding!!.tvDOE.text = exitDate
                    }, mYear1, mMonth1, mDay1
                )

                datePickerDialog.setTitle("")

                // The exit date can't be before the joining date
                val joiningDate = binding!!.tvDOJ.text.toString()
                // dateFrom is set whenever the joining label has text, since setDate and the
                // joining picker both set it together with the label.
                if (joiningDate.trim().isNotEmpty()) {
                    val dp = datePickerDialog.datePicker
                    dp.minDate = dateFrom!!
                }

                datePickerDialog.show()
            }

            // Checks the form in order: community, joining date, then exit date only when opting
            // out. It stops at the first missing value with a message.
            R.id.btnSubmit -> {
                if (binding!!.spnCommunityName.selectedItemPosition <= 0) {
                    ProjectUtils.showLong(
                        mContext,
                        "Please select " + translationManager.COMMUNITY_NAME_KEY
                    )
                    return
                }

                if (binding!!.tvDOJ.text.toString().equals("", ignoreCase = true)) {
                    ProjectUtils.showLong(
                        mContext,
                        "Please select " + translationManager.DATE_OF_JOINING_KEY
                    )
                    return
                }

                // The exit date is required only when the opt-out box is checked.
                if (binding!!.cbOptOut.isChecked) {
                    if (binding!!.tvDOE.text.toString().equals("", ignoreCase = true)) {
                        ProjectUtils.showLong(
                            mContext,
                            "Please select " + translationManager.DATE_OF_EXIT_KEY
                        )
                        return
                    }
                }

                val networkCalls = NetworkCalls(mContext)

                jsonObject = JSONObject()
                try {
                    // The record's id and version are sent back as strings taken from the record
                    // passed in the intent.
                    jsonObject!!.put("id", "" + myCommunity_dto!!.id)
                    jsonObject!!.put("version", "" + myCommunity_dto!!.version)

                    // The community is sent as a nested object holding only its numeric id.
                    val community = communityId.toInt()
                    val communityIdObject = JSONObject()
                    communityIdObject.put("id", community)
                    jsonObject!!.put("community", communityIdObject)

                    val str_serverFormat =
                        ProjectUtils.getAcademiaFormatDate(mContext)

                    val joiningDate = binding!!.tvDOJ.text.toString()

                    // The displayed dates are converted with the format string from
                    // getAcademiaFormatDate before being sent.
                    val joiningDateInDBFormat =
                        ProjectUtils.getDateFormat(str_serverFormat, joiningDate.trim())
                    jsonObject!!.put("joiningDate", joiningDateInDBFormat)

                    val exitDate = binding!!.tvDOE.text.toString().trim()
                    // exitDate is left out of the body whenever the exit label is empty.
                    if (!exitDate.equals("", ignoreCase = true)) {
                        val exitDateInDBFormat =
                            ProjectUtils.getDateFormat(str_serverFormat, exitDate)
                        jsonObject!!.put("exitDate", exitDateInDBFormat)
                    }

                    // A checked opt-out box sends isOpted false; an unchecked one sends true.
                    isOpted = !binding!!.cbOptOut.isChecked
                    jsonObject!!.put("isOpted", isOpted)

                    val remark = binding!!.etRemark.text.toString()
                    jsonObject!!.put("remark", remark.trim())

                    val personIdObject = JSONObject()
                    // The person is taken from the stored preferences, not from the edited record.
                    personIdObject.put("id", sharedPrefrenceManager.personIDFromKey)
                    jsonObject!!.put("person", personIdObject)

                    networkCalls.getResponseWithPostJSONObjectMethod(mContext,
                        "https://campus.example/rest/personCommunity/update",
                        true,
                        jsonObject
                    ) { status, message, response ->
                        if (status) {
                            try {
                                val jsonObject = JSONObject(response.toString())
                                // Success is judged by the presence of a "response" key; any other
                                // body, or an unparsable one, shows the server error dialog.
                                if (jsonObject.has("response")) {
                                    ProjectUtils.showLong(
                                        mContext,
                                        "Community Updated successfully!"
                                    )
                                    // The flag is set before leaving, so it is already true once
                                    // the screen closes.
                                    AcademiaApp.IS_UPDATE = true
                                    onBackPressed()
                                } else {
                                    showServerErrorDialog()
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                showServerErrorDialog()
                            }
                        } else {
                            ProjectUtils.showLog(TAG, "" + message)
                            ProjectUtils.showLong(mContext, message)
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    hideProgressDialog()
                    ProjectUtils.showLog(TAG, e.message)
                }
            }
        }
    }

    /**
     * Every exit path, including the confirm dialog and a successful update, plays the
     * slide-to-top animation here.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(
            R.anim.slide_in_top, R.anim.slide_out_top
        )
    }

    /**
     * Calls finish after the default back handling, so the exit animation above runs.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }
}
