/*
 * Runs the yearly re-registration screen, where a parent says whether the child returns, leaves,
 * or transfers, and it submits the result for the "leave" and "transfer" choices. On start it
 * fires three GET requests: fee plans, academy locations and leaving reasons. Each reply lands in
 * a callback that fills a field or a spinner. The radio buttons set flagPage and switch which
 * sections show. btnNext reads flagPage to open the next step, or to check a spinner, confirm and
 * POST one JSON object per loaded fee plan. After a successful submit it clears the task back to
 * the dashboard.
 */
package com.oblaro.academiaanantu.Modules.ReRegistration.MainScreen

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.core.content.ContextCompat
import com.oblaro.academiaanantu.FastNetworking.NetworkCalls
import com.oblaro.academiaanantu.Modules.Dashboard.DashboardActivity
import com.oblaro.academiaanantu.Modules.ReRegistration.MainScreen.Adapters.AcademyLocationAdapter
import com.oblaro.academiaanantu.Modules.ReRegistration.MainScreen.Adapters.FeedbackAdapter
import com.oblaro.academiaanantu.Modules.ReRegistration.MainScreen.Models.AcademyLocation_Dto
import com.oblaro.academiaanantu.Modules.ReRegistration.MainScreen.Models.Feedback_Dto
import com.oblaro.academiaanantu.Modules.ReRegistration.PaymentPlan.Models.FeePlanRule_Dto
import com.oblaro.academiaanantu.Modules.ReRegistration.PaymentPlan.Models.PaymentPlan_Dto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.RegistrationMainActivityBinding
import org.json.JSONArray
import org.json.JSONObject

/**
 * Serves as the click listener for the three radio buttons and btnNext, so onClick branches on the
 * clicked view's id.
 */
class RegistrationMainActivity : BaseActivity(), View.OnClickListener {
    lateinit var mContext: Context
    /**
     * Set in onCreate before Initialize runs; every other method reads it with !!, so they all
     * depend on that order.
     */
    var binding: RegistrationMainActivityBinding? = null
    var feedbackAdapter: FeedbackAdapter? = null
    /**
     * Holds the feedback spinner's rows, with a "Select" row at index 0; it stays null until the
     * feedback request succeeds with a non-empty array.
     */
    var feedbackList: ArrayList<Feedback_Dto>? = null
    var academyLocationAdapter: AcademyLocationAdapter? = null
    /**
     * Holds the school spinner's rows, with a "Select" row at index 0; it stays null until the
     * location request succeeds with a non-empty array.
     */
    var academyLocationList: ArrayList<AcademyLocation_Dto>? = null
    /**
     * Rebuilt for each fee plan that has rules; each PaymentPlan_Dto keeps a reference to the list
     * current when it was built.
     */
    var feePlanRuleList: ArrayList<FeePlanRule_Dto>? = null
    /**
     * Filled by populatePaymentPlan's callback and read by both submit methods at click time, so
     * it is null until that response has been parsed.
     */
    var feePlanNameList: ArrayList<PaymentPlan_Dto>? = null

    /**
     * feedbackId is the reason id last picked in the spinner. feedbackId1 is an id to preselect,
     * and feedbackId2 is that id's row index, which is also the row tinted grey.
     */
    var feedbackId: Int = 0
    var feedbackId1: Int = 0
    var feedbackId2: Int = 0
    var academyLocationId: String = ""
    /**
     * academyId is the location id last picked and is sent as "academyLocation".
     * academyLocationId1 and academyLocationId2 play the same preselect and index roles for the
     * school spinner.
     */
    var academyId: Int = 0
    var academyLocationId1: Int = 0
    var academyLocationId2: Int = 0
    private val TAG: String = "RegistrationMainActivity"
    /**
     * 0 means returning, 1 means not returning and 2 means transfer; the radio clicks set it and
     * btnNext branches on it.
     */
    var flagPage: Int = 0

    var getJsonData: JSONObject? = null

    /**
     * The binding is inflated and set as content before Initialize, because Initialize and every
     * callback reach views through it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ProjectUtils.showLog(TAG, "OnCreate start")
        mContext = this@RegistrationMainActivity
        binding = RegistrationMainActivityBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        Initialize()
    }

    /**
     * Sets up the toolbar and listeners and starts the spinner requests. It then puts the screen
     * in the "returning" state and fills the texts from translationManager. Last, it requests the
     * fee plans.
     */
    private fun Initialize() {
        // Screen toolbar text
        binding!!.includeTB.groupToolbar.title = translationManager.REREGISTRATION_KEY
        setSupportActionBar(binding!!.includeTB.groupToolbar)
        getSupportActionBar()?.setDisplayHomeAsUpEnabled(true)

        if (Flags.COLOR_FLAG) {
            setScreenThemeColor(R.color.colorReregistration, binding!!.includeTB.groupToolbar)
        }

        // button's listener
        binding!!.rbYes.setOnClickListener(this)
        binding!!.rbNo.setOnClickListener(this)
        binding!!.rbTransfer.setOnClickListener(this)
        binding!!.btnNext.setOnClickListener(this)

        // Starts the location and feedback requests. The question text it sets is replaced further
        // down by the translated template.
        setValues()
        // This starting layout matches the rbYes branch of onClick, which fits flagPage starting
        // at 0.
        binding!!.linearLayout1.setVisibility(View.GONE)
        binding!!.linearLayout.setVisibility(View.GONE)
        binding!!.linearLayout2.setVisibility(View.VISIBLE)
        binding!!.btnNext.setText(getString(R.string.next))

        val userFirstNameFromKey = sharedPrefrenceManager.getUserFirstNameFromKey()
        val academyLocationNameInSP = sharedPrefrenceManager.getAcademyLocationNameInSP()
        val question =
            translationManager.WILL_BE_RETURNING_TO_FOR_THE_NEXT_ACADEMIC_YEAR_KEY
        // The template carries '#' placeholders. The first is replaced by the child's first name
        // and every later one by the location name. For example, "Will # be returning to #?" with
        // X and Y becomes "Will X be returning to #?" and then "Will X be returning to Y?".
        val question1 = question.replaceFirst("#",userFirstNameFromKey,false)
        val question2 = question1.replace("#",academyLocationNameInSP,false)
        val transfer = translationManager.TRANSFERRING_TO_ANOTHER_SCHOOL_KEY
        binding!!.tvQuestion.setText(question2)
        binding!!.rbTransfer.setText(transfer.replace("#","Brightfield",false))
        binding!!.btnNext.setText(translationManager.NEXT_KEY)
        binding!!.rbYes.setText(translationManager.YES_KEY)
        binding!!.rbNo.setText(translationManager.NO_KEY)
        binding!!.tvSorry.setText(translationManager.WE_ARE_SORRY_THAT_YOUR_CHILD_WILL_NOT_BE_CONTINUING_KEY)
        binding!!.tvProvideFeedback.setText(translationManager.PROVIDE_FEEDBACK_KEY)
        binding!!.tvSelectSchool.setText(translationManager.SELECT_THE_SCHOOL_KEY)

        // The fee-plan reply only fills fields and preferences; nothing on screen changes when it
        // arrives.
        populatePaymentPlan()
    }

    /**
     * Both requests answer through callbacks, so each spinner fills whenever its own reply comes
     * back, in either order.
     */
    private fun setValues() {
        populateAcademyLocation()
        populateFeedback()
        val firstName: String? = sharedPrefrenceManager.getUserFirstNameFromKey()
        val name: String? = sharedPrefrenceManager.getAcademyLocationNameInSP()
        binding!!.tvQuestion.setText("Will " + firstName + " be returning to " + name + " for the next Academic Year?")
    }

    // Call PaymentPlan API
    private fun populatePaymentPlan() {
        // Sends the student id from NetworkCalls and the succeeding batch config id from
        // preferences. On success it stores the program-type plan id in preferences and rebuilds
        // feePlanNameList from "parentFeePlanSelectionModels".
        NetworkCalls(mContext).let {
            val succeedingProgramBatchSeatTypeConfigId =
                sharedPrefrenceManager.getSucceedingProgramBatchSeatTypeConfigId()
            val hashMapparams = HashMap<String, String>()
            hashMapparams["studentId"] = it.studentId.toString()
            hashMapparams["succeedingPBSTId"] = succeedingProgramBatchSeatTypeConfigId.toString()

            it.getResponseWithGetMethod(mContext, "https://campus.example/rest/gradePaymentTermsResource/findSpecificPersonTypeFeeRulesForStudent", true, hashMapparams) { isSuccessful, message, result ->
                if (isSuccessful) {
                    var jsonData: JSONObject
                    try {
                        jsonData = JSONObject(result)
                        val feePlanIdOfProgramType = jsonData.optString("feePlanIdOfProgramType")
                        // This is stored before the plan array is checked, so it is saved even
                        // when no plans come back; optString gives "" when the key is absent.
                        sharedPrefrenceManager.setStringValue("feePlanId", feePlanIdOfProgramType)
                        // If the key is missing, optJSONArray returns null and the non-null
                        // declaration throws. The catch only prints the trace, so feePlanNameList
                        // keeps its old value.
                        val feePlanList: JSONArray =
                            jsonData.optJSONArray("parentFeePlanSelectionModels")
                        if (feePlanList.length() > 0) {
                            feePlanNameList = ArrayList<PaymentPlan_Dto>()
                            // Declared outside the loop, so a plan with an empty feePlanType keeps
                            // the previous plan's flag. For types "Program", "" and "Fee", the
                            // flags come out true, true and false.
                            var isProgramType: Boolean = false
                            for (i in 0 until feePlanList.length()) {
                                val jobFeePlan: JSONObject = feePlanList.optJSONObject(i)
                                val feePlanId = jobFeePlan.optInt("feePlanId")
                                val feePlanNameValue = jobFeePlan.optString("feePlanName")
                                val feePlanTypeValue = jobFeePlan.optString("feePlanType")
                                if (!(feePlanTypeValue.equals(""))) {
                                    isProgramType =
                                        feePlanTypeValue.equals("Program", ignoreCase = true)
                                }
                                val feePlanRules = jobFeePlan.optJSONArray("feePlanRules")
                                if (feePlanRules.length() > 0) {
                                    // A fresh list is made only when this plan has rules; that
                                    // list object is what the DTO below stores.
                                    feePlanRuleList = ArrayList<FeePlanRule_Dto>()
                                    for (j in 0 until feePlanRules.length()) {
                                        val jsonObject = feePlanRules.optJSONObject(j)
                                        val feePlanRuleId = jsonObject.optInt("feePlanRuleId")
                                        val feePlanRuleName = jsonObject.optString("feePlanRuleName")
                                        val totalAmount = jsonObject.optInt("totalAmount")
                                        val mFeePlanRule_Dto = FeePlanRule_Dto(
                                            feePlanRuleName, feePlanRuleId, totalAmount
                                        )
                                        feePlanRuleList!!.add(mFeePlanRule_Dto)
                                    }
                                }
                                // One DTO is added per plan entry, in response order; both submit
                                // methods post one object for each entry.
                                val mPaymentPlanDto = PaymentPlan_Dto(
                                    feePlanId,
                                    feePlanNameValue,
                                    isProgramType,
                                    feePlanRuleList
                                )
                                feePlanNameList!!.add(mPaymentPlanDto)

                            }
                        } else
                            ProjectUtils.showLog(TAG, message)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else
                    ProjectUtils.showLog(TAG, message)
            }
        }
    }

    /**
    Loads the list of Academy Locations into the school spinner
     */
    private fun populateAcademyLocation() {
        // Uses the same paging parameters as populateFeedback.
        val nc = NetworkCalls(mContext)
        val hashMap = HashMap<String, String>()
        hashMap["page"] = "1"
        hashMap["start"] = "0"
        hashMap["limit"] = "-1"

        nc.getResponseWithGetMethod(
            mContext,
            "https://campus.example/rest/debitOrderDate/findAllAcademyLocation",
            true,
            hashMap
        ) { isSuccessful, message, result ->
            if (isSuccessful) {
                var jsonData: JSONObject
                try {
                    jsonData = JSONObject(result)

                    // getJSONArray throws if the key is missing. The catch only prints, so the
                    // spinner stays enabled but has no adapter.
                    val academyLocationArray: JSONArray = jsonData.getJSONArray("whatever")

                    if (academyLocationArray.length() > 0) {
                        academyLocationList = ArrayList<AcademyLocation_Dto>()

                        // The placeholder row has id 0 and sits at index 0. onItemSelected ignores
                        // position 0, and btnNext refuses to submit while it is selected.
                        academyLocationList!!.add(
                            AcademyLocation_Dto("Select", 0)
                        )

                        for (i in 0 until academyLocationArray.length()) {
                            val jobAcademyLocation = academyLocationArray.optJSONObject(i)
                            val academyLocationId = jobAcademyLocation.optInt("id")
                            val academyLocationName = jobAcademyLocation.optString("value")
                            val mAcademyLocation_Dto = AcademyLocation_Dto(
                                academyLocationName,
                                academyLocationId
                            )
                            academyLocationList!!.add(mAcademyLocation_Dto)
                        }

                        // The count passed includes the "Select" row.
                        var dropDownValue = academyLocationList!!.size
                        ProjectUtils.spinnerModified(dropDownValue, binding!!.spnSchool)

                        if ((academyLocationList != null) && (academyLocationList!!.size > 0)) {
                            // Finds the row whose id equals academyLocationId1. For example, rows
                            // [Select(0), A(5), B(9)] with academyLocationId1 = 9 give
                            // academyLocationId2 = 2. With no match, academyLocationId2 keeps its
                            // earlier value.
                            for (i in 0 until academyLocationList!!.size) {
                                val data = academyLocationList!!.get(i)
                                if (data.academyLocationId == academyLocationId1) {
                                    academyLocationId2 = i
                                    break
                                }
                            }
                            // The anonymous subclass tints only the preselected row grey in the
                            // open drop-down. Both branches set a color, so every row's background
                            // is set each time it is drawn.
                            academyLocationAdapter = object : AcademyLocationAdapter(
                                mContext,
                                academyLocationList
                            ) {
                                override fun getDropDownView(
                                    position: Int,
                                    convertView: View?,
                                    parent: ViewGroup
                                ): View {
                                    val view = super.getDropDownView(position, null, parent)

                                    if (position == academyLocationId2) {
                                        view.setBackgroundColor(
                                            ContextCompat.getColor(
                                                mContext,
                                                R.color.colorGreylight
                                            )
                                        )

                                    } else {
                                        view.setBackgroundColor(
                                            ContextCompat.getColor(
                                                mContext,
                                                R.color.colorWhite
                                            )
                                        )
                                    }
                                    return view
                                }
                            }

                            binding!!.spnSchool.adapter = academyLocationAdapter
                            // Shows the preselected row before the listener below is attached.
                            binding!!.spnSchool.setSelection(academyLocationId2)

                            binding!!.spnSchool.onItemSelectedListener =
                                object : AdapterView.OnItemSelectedListener {
                                    override fun onItemSelected(
                                        parent: AdapterView<*>?,
                                        view: View?,
                                        position: Int,
                                        id: Long
                                    ) {
                                        // Reads selectedItem, which is the row at the reported
                                        // position. Choosing "Select" again leaves academyId
                                        // unchanged, but btnNext blocks submission at position 0
                                        // anyway.
                                        val data: AcademyLocation_Dto =
                                            binding!!.spnSchool.selectedItem as AcademyLocation_Dto
                                        if (position > 0)
                                            academyId = data.academyLocationId
                                    }

                                    override fun onNothingSelected(parent: AdapterView<*>?) {
                                    }
                                }
                        }
                    } else {
                        // An empty list disables the spinner and sets no adapter, so the transfer
                        // path cannot pass the school check.
                        binding!!.spnSchool.isEnabled = false
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                // A failed request also disables the spinner and logs the message.
                binding!!.spnSchool.isEnabled = false
                ProjectUtils.showLog(TAG, message)
            }
        }
    }

    /**
    Loads the list of Feedback reasons into the feedback spinner
     */
    private fun populateFeedback() {
        // Works like populateAcademyLocation but fills spnFeedback and feedbackList, and it passes
        // false where the other requests pass true.
        val nc = NetworkCalls(mContext)
        val hashMap = HashMap<String, String>()
        hashMap["page"] = "1"
        hashMap["start"] = "0"
        hashMap["limit"] = "-1"

        nc.getResponseWithGetMethod(
            mContext, "https://campus.example/rest/NORegistrationReason/findAll", false, hashMap
        ) { isSuccessful, message, result ->
            if (isSuccessful) {
                var jsonData: JSONObject
                try {
                    jsonData = JSONObject(result)

                    // A missing key throws into the catch, which only prints, leaving spnFeedback
                    // enabled with no adapter.
                    val feedbackArray: JSONArray = jsonData.getJSONArray("whatever")

                    if (feedbackArray.length() > 0) {
                        feedbackList = ArrayList<Feedback_Dto>()

                        // Placeholder with id 0 at index 0, which the listener and the btnNext
                        // check both treat as "nothing chosen".
                        feedbackList!!.add(
                            Feedback_Dto("Select", 0)
                        )
                        for (i in 0 until feedbackArray.length()) {
                            val jobFeedback = feedbackArray.optJSONObject(i)
                            val FeedbackId = jobFeedback.optInt("id")
                            val FeedbackName = jobFeedback.optString("value")
                            val mFeedback_Dto = Feedback_Dto(FeedbackName, FeedbackId)
                            feedbackList!!.add(mFeedback_Dto)
                        }

                        var dropDownValue = feedbackList!!.size
                        ProjectUtils.spinnerModified(dropDownValue, binding!!.spnFeedback)

                        if ((feedbackList != null) && (feedbackList!!.size > 0)) {
                            // Finds the index of feedbackId1 in the list; without a match,
                            // feedbackId2 keeps its prior value.
                            for (i in 0 until feedbackList!!.size) {
                                val data = feedbackList!!.get(i)
                                if (data.feedbackId == feedbackId1) {
                                    feedbackId2 = i
                                    break
                                }
                            }

                            // Tints only the preselected reason grey in the drop-down and every
                            // other row white.
                            feedbackAdapter = object : FeedbackAdapter(
                                mContext,
                                feedbackList
                            ) {
                                override fun getDropDownView(
                                    position: Int,
                                    convertView: View?,
                                    parent: ViewGroup
                                ): View {
                                    val view = super.getDropDownView(position, null, parent)
                                    if (position == feedbackId2) {
                                        view.setBackgroundColor(
                                            ContextCompat.getColor(
                                                mContext,
                                                R.color.colorGreylight
                                            )
                                        )
                                    } else {
                                        view.setBackgroundColor(
                                            ContextCompat.getColor(
                                                mContext,
                                                R.color.colorWhite
                                            )
                                        )
                                    }
                                    return view
                                }
                            }

                            binding!!.spnFeedback.adapter = feedbackAdapter
                            binding!!.spnFeedback.setSelection(feedbackId2)

                            binding!!.spnFeedback.onItemSelectedListener =
                                object : AdapterView.OnItemSelectedListener {
                                    override fun onItemSelected(
                                        parent: AdapterView<*>?,
                                        view: View?,
                                        position: Int,
                                        id: Long
                                    ) {
                                        // Position 0 is skipped, so feedbackId keeps the last real
                                        // reason chosen.
                                        val data: Feedback_Dto =
                                            binding!!.spnFeedback.selectedItem as Feedback_Dto
                                        if (position > 0)
                                            feedbackId = data.feedbackId
                                    }

                                    override fun onNothingSelected(parent: AdapterView<*>?) {
                                    }
                                }
                        }
                    } else {
                        // Disabled when the server returns no reasons, so the "not returning" path
                        // cannot pass the feedback check.
                        binding!!.spnFeedback.isEnabled = false
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                binding!!.spnFeedback.isEnabled = false
                ProjectUtils.showLog(TAG, message)
            }
        }
    }

    /**
     * btnNext acts on the current flagPage, and the radio ids change flagPage, the visible
     * sections and the button label.
     */
    override fun onClick(v: View?) {
        when (v!!.getId()) {
            R.id.btnNext -> {
                when (flagPage) {
                    // The "returning" path moves to the steps screen without any checks and does
                    // not finish this activity, so Back returns here.
                    0 -> {
                        startActivity(Intent(mContext, RegistrationStepsActivity::class.java))
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                    }
                    1 -> {
                        // Position 0 is the "Select" row. A spinner with no adapter reports -1
                        // (AdapterView.INVALID_POSITION), so both cases show the prompt.
                        if (binding!!.spnFeedback.getSelectedItemPosition() <= 0) {
                            ProjectUtils.showLong(mContext, "Please select feedback")
                        } else {
                            // Only the positive button submits; the negative one just closes the
                            // dialog.
                            ProjectUtils.showDialog(
                                mContext,
                                "",
                                getString(R.string.registration_confirmation_message),
                                { dialog, which ->
                                    dialog.dismiss()
                                    // Passes the field as it stands at click time, so it is null
                                    // if the fee plans have not loaded, and the submit's catch
                                    // handles that.
                                    submitFeedbackRegistration(feePlanNameList, feedbackId)
                                },
                                { dialog, which ->
                                    dialog.dismiss()
                                },
                                false
                            )
                        }
                    }
                    2 -> {
                        // Same check as the feedback path: "Select" at 0, or -1 when the school
                        // list failed to load.
                        if (binding!!.spnSchool.getSelectedItemPosition() <= 0) {
                            ProjectUtils.showLong(mContext, "Please select school")
                        } else {
                            ProjectUtils.showDialog(
                                mContext,
                                "",
                                getString(R.string.registration_confirmation_message),
                                { dialog, which ->
                                    dialog.dismiss()
                                    submitSchoolTransferRegistration(feePlanNameList, academyId)
                                },
                                { dialog, which ->
                                    dialog.dismiss()
                                },
                                false
                            )
                        }
                    }
                }
            }
            // The "not returning" path shows the section used with spnFeedback and turns the
            // button into Submit.
            R.id.rbNo -> {
                binding!!.linearLayout1.setVisibility(View.GONE)
                binding!!.linearLayout.setVisibility(View.VISIBLE)
                binding!!.linearLayout2.setVisibility(View.VISIBLE)
                binding!!.btnNext.setText(translationManager.SUBMIT_KEY)
                flagPage = 1
            }
            // The transfer path shows the section used with spnSchool, hides the feedback one and
            // turns the button into Submit.
            R.id.rbTransfer -> {
                binding!!.linearLayout.setVisibility(View.GONE)
                binding!!.linearLayout1.setVisibility(View.VISIBLE)
                binding!!.linearLayout2.setVisibility(View.VISIBLE)
                binding!!.btnNext.setText(translationManager.SUBMIT_KEY)
                flagPage = 2
            }
            // Returns to the starting layout and button label so btnNext goes on to the steps
            // screen.
            R.id.rbYes -> {
                binding!!.linearLayout1.setVisibility(View.GONE)
                binding!!.linearLayout.setVisibility(View.GONE)
                binding!!.linearLayout2.setVisibility(View.VISIBLE)
                binding!!.btnNext.setText(translationManager.NEXT_KEY)
                flagPage = 0
            }
        }
    }

    /**
     * The parameters shadow the fields of the same name; the caller passes feePlanNameList and
     * academyId as they are at click time.
     */
    private fun submitSchoolTransferRegistration(
        feePlanNameList: ArrayList<PaymentPlan_Dto>?,
        academyId: Int
    ) {
        NetworkCalls(mContext).let {
            val jsonArray = JSONArray()
            try {
                // A null feePlanNameList throws at the !! here. The catch below logs it and tells
                // the user, and nothing is posted. An empty list posts an empty array. Each plan
                // becomes one object with feeRuleId fixed at 0.
                for (i in 0 until feePlanNameList!!.size) {
                    val data = feePlanNameList[i]
                    val jsonObject = JSONObject()
                    jsonObject.put("feePlanId", data.feePlanId)
                    jsonObject.put("feeRuleId", 0)
                    jsonObject.put("studentId", it.studentId)
                    // Read from preferences at submit time; it uses a different key from the
                    // succeeding config id sent in the fee-plan request.
                    jsonObject.put(
                        "nextPBSId",
                        sharedPrefrenceManager.getNextProgramBatchSeatTypeConfigId()
                    )
                    jsonObject.put("whetherStudentContinueInNAY", false)
                    jsonObject.put("academyLocation", academyId)
                    jsonObject.put("whetherAllowedPhotoForYearBookAndNewsletter", true)
                    jsonObject.put("whetherAllowedPhotoForSocialMedia", true)
                    jsonArray.put(jsonObject)
                }
                // Logs the full payload before posting it.
                ProjectUtils.showLog(TAG, "" + jsonArray)

                it.getResponseWithPostJSONArrayMethod(
                    mContext,
                    "https://campus.example/rest/gradePaymentTermsResource/create", true, jsonArray
                ) { isSuccessful, message, result ->
                    if (isSuccessful) {
                        val jsonObject = JSONObject(result)
                        val responseValue = jsonObject.optString("response")

                        // Any "response" other than "0" counts as success, including "" when the
                        // key is absent. For example, {"response":"1"} and {} both go to the
                        // dashboard, while {"response":"0"} shows the error toast.
                        if (!(responseValue.equals("0", ignoreCase = true))) {
                            ProjectUtils.showLong(
                                mContext,
                                getString(R.string.re_registration_done_successfully)
                            )
                            val intent = Intent(mContext, DashboardActivity::class.java)
                            // NEW_TASK together with CLEAR_TASK removes every activity in the
                            // task, so Back from the dashboard cannot reach the re-registration
                            // screens.
                            intent.addFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            )
                            startActivity(intent)
                            overridePendingTransition(
                                R.anim.slide_in_right,
                                R.anim.slide_out_left
                            )
                            finish()
                        } else ProjectUtils.showLong(
                            mContext,
                            getString(R.string.something_went_wrong)
                        )
                    } else ProjectUtils.showLong(mContext, message)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                ProjectUtils.showLog(TAG, "" + e.message)
                ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))
            }
        }
    }

    /**
     * Mirrors submitSchoolTransferRegistration. It sends parentFeedback and parentReason in place
     * of academyLocation, then treats the reply the same way.
     */
    private fun submitFeedbackRegistration(
        feePlanNameList: ArrayList<PaymentPlan_Dto>?,
        feedbackId: Int
    ) {
        NetworkCalls(mContext).let {
            val jsonArray = JSONArray()
            try {
                // The same rules hold as for the transfer submit: a null list throws into the
                // catch, which tells the user, and an empty list posts "[]". Each object carries
                // the chosen feedback id and an empty parentReason in place of a location.
                for (i in 0 until feePlanNameList!!.size) {
                    val data = feePlanNameList[i]
                    val jsonObject = JSONObject()
                    jsonObject.put("feePlanId", data.feePlanId)
                    jsonObject.put("feeRuleId", 0)
                    jsonObject.put("studentId", it.studentId)
                    jsonObject.put(
                        "nextPBSId",
                        sharedPrefrenceManager.getNextProgramBatchSeatTypeConfigId()
                    )
                    jsonObject.put("whetherStudentContinueInNAY", false)
                    jsonObject.put("parentFeedback", feedbackId)
                    jsonObject.put("parentReason", "")
                    jsonObject.put("whetherAllowedPhotoForYearBookAndNewsletter", true)
                    jsonObject.put("whetherAllowedPhotoForSocialMedia", true)
                    jsonArray.put(jsonObject)
                }
                ProjectUtils.showLog(TAG, "" + jsonArray)

                it.getResponseWithPostJSONArrayMethod(
                    mContext,
                    "https://campus.example/rest/gradePaymentTermsResource/create",
                    true, jsonArray
                ) { isSuccessful, message, result ->
                    if (isSuccessful) {
                        val jsonObject = JSONObject(result)
                        val responseValue = jsonObject.optString("response")

                        // Uses the same success rule as the transfer submit: anything other than
                        // "0", including a missing key, counts as done.
                        if (!(responseValue.equals("0", ignoreCase = true))) {
                            ProjectUtils.showLong(
                                mContext,
                                getString(R.string.re_registration_done_successfully)
                            )
                            val intent = Intent(mContext, DashboardActivity::class.java)
                            // Clears the task before opening the dashboard, and finish() also
                            // closes this screen.
                            intent.addFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            )
                            startActivity(intent)
                            overridePendingTransition(
                                R.anim.slide_in_right,
                                R.anim.slide_out_left
                            )
                            finish()
                        } else ProjectUtils.showLong(
                            mContext,
                            getString(R.string.something_went_wrong)
                        )
                    } else ProjectUtils.showLong(mContext, message)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                ProjectUtils.showLog(TAG, "" + e.message)
                ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))
            }
        }
    }

    /**
     * The toolbar's up arrow takes the same path as the Back key, with its reverse slide and
     * finish.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Hides three items from the menu the base class builds. Menu.findItem returns null for an id
     * that is not in that menu, and setVisible would then throw.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menu.findItem(R.id.refresh).setVisible(false)
        menu.findItem(R.id.dashboardMenu).setVisible(false)
        menu.findItem(R.id.notificationRL).setVisible(false)
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The reverse slide mirrors the forward slide used when moving on from this screen.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        finish()
    }
}
