/*
 * Loads the fee plans a student can choose from for either the current or the next academic year,
 * shows them in a list, and sends the chosen rule for each plan back to the server. Initialize
 * reads the intent extras and then calls populatePaymentPlan, which GETs the plans, turns them
 * into UpdatePaymentPlan_Dto objects and hands them to UpdateFeePlanNameAdapter. Pressing Submit
 * reads the adapter's selection map, builds one JSON object per plan and passes the array to
 * updatePaymentPlan, which POSTs it and closes the screen on success. The type value "Next" picks
 * the endpoints and the batch-seat ID used in both requests, and checkEmpty switches between the
 * list and the empty-state view.
 */
package com.oblaro.academiaanantu.Modules.ReRegistration.PaymentPlan

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.oblaro.academiaanantu.FastNetworking.NetworkCalls
import com.oblaro.academiaanantu.Modules.ReRegistration.PaymentPlan.Adapters.UpdateFeePlanNameAdapter
import com.oblaro.academiaanantu.Modules.ReRegistration.PaymentPlan.Models.FeePlanRule_Dto
import com.oblaro.academiaanantu.Modules.ReRegistration.PaymentPlan.Models.UpdatePaymentPlan_Dto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.ProjectUtils.showDialog
import com.oblaro.academiaanantu.Utils.ProjectUtils.showLog
import com.oblaro.academiaanantu.Utils.ProjectUtils.showLong
import com.oblaro.academiaanantu.databinding.RegistrationPaymentPlanActivityBinding

import java.util.ArrayList
import java.util.HashMap

import org.json.JSONArray
import org.json.JSONObject

class RegistrationUpdatePaymentPlanActivity : BaseActivity(), View.OnClickListener {

    private lateinit var mContext: Context
    lateinit var binding: RegistrationPaymentPlanActivityBinding
    var feePlanNameList: ArrayList<UpdatePaymentPlan_Dto>? = null
    var feePlanRuleList: ArrayList<FeePlanRule_Dto>? = null
    var linearLayoutManager: LinearLayoutManager? = null
    var updateFeePlanNameAdapter: UpdateFeePlanNameAdapter? = null
    /**
     * Both IDs come from intent extras and stay 0 when the extra is missing; "Next" requests use
     * the succeeding ID and all other requests use the current one.
     */
    var succeedingProgramBatchSeatTypeID = 0
    var programBatchSeatTypeID = 0
    var type = ""
    /**
     * Defaults to true when the extra is absent; when false, checkEmpty keeps the Submit button
     * hidden whatever the server returns.
     */
    var isRegistrationUpdateAvailable = true
    private val TAG = "RegistrationUpdatePaymentPlanActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showLog(TAG, "OnCreate start")
        mContext = this
        binding = RegistrationPaymentPlanActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        Initialize()
    }

    private fun Initialize() {
        binding.header.tvTitle.text = getString(R.string.payment_plan)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        window.statusBarColor = ContextCompat.getColor(mContext, R.color.colorReregistration)

        linearLayoutManager = LinearLayoutManager(mContext)
        binding.includeRV.recyclerView.layoutManager = linearLayoutManager
        binding.includeRV.recyclerView.itemAnimator = DefaultItemAnimator()
        binding.includeRV.recyclerView.isNestedScrollingEnabled = false

        binding.header.ivClose.setOnClickListener(this)
        binding.btnNext.setOnClickListener(this)
        binding.btnNext.text = "Submit"
        val intent = intent
        //getting Intent Values
        type = intent.getStringExtra("Type").toString()
        succeedingProgramBatchSeatTypeID =
            intent.getIntExtra("succeedingProgramBatchSeatTypeID", 0)
        programBatchSeatTypeID =
            intent.getIntExtra("programBatchSeatTypeID", 0)
        isRegistrationUpdateAvailable =
            intent.getBooleanExtra("isRegistrationUpdateAvailable", true)

        //Populating UI based on Type
        populatePaymentPlan(type)
    }

    private fun populatePaymentPlan(type: String) {
        val networkCalls = NetworkCalls(mContext)
        val mapValues: HashMap<String, String> = HashMap()
        mapValues["studentId"] = networkCalls.studentId.toString()
        val url: String
        // For example, type "Next" with succeedingProgramBatchSeatTypeID 42 sends studentId and
        // nextPBSId=42 to the next-year URL; any other type sends pbscId with
        // programBatchSeatTypeID instead.
        if (type == "Next") {
            url =
                "https://campus-portal.example/rest/gradePaymentTermsResource/findPaymentTermSettingsForNextYear"
            mapValues["nextPBSId"] = succeedingProgramBatchSeatTypeID.toString()
        } else {
            url =
                "https://campus-portal.example/rest/gradePaymentTermsResource/findPaymentTermSettingsForCurrentYear"
            mapValues["pbscId"] = programBatchSeatTypeID.toString()
        }
        networkCalls.getResponseWithGetMethod(
            mContext, url,
            true, mapValues
        ) { isSuccess, message, result ->
            if (isSuccess) {
                try {
                    val jsonResult = JSONObject(result.toString())
                    val jsonArray = jsonResult.optJSONArray("parentFeePlanSelectionModels")
                    // If the response lacks this array, optJSONArray returns null and length()
                    // throws; the catch below then shows the empty state.
                    if (jsonArray.length() > 0) {
                        checkEmpty(false)
                        feePlanNameList = ArrayList()
                        var feePlanId: Int
                        var feePlanName: String
                        // Declared outside the loop and changed only when feePlanType is
                        // non-empty, so a plan with an empty type keeps the value set by the
                        // previous plan.
                        var isProgram = false
                        var currencyCode: String
                        var feePlanType: String
                        var feeRuleIdOnlyForEditAndView: Int
                        for (i in 0 until jsonArray.length()) {
                            val jsonObject = jsonArray.optJSONObject(i)
                            feePlanId = jsonObject.optInt("feePlanId")
                            feePlanName = jsonObject.optString("feePlanName")
                            currencyCode = jsonObject.optString("currencyCode")
                            feePlanType = jsonObject.optString("feePlanType")
                            // The match ignores case, so "program" and "PROGRAM" both set
                            // isProgram to true; any other non-empty type sets it to false.
                            if (feePlanType != "") isProgram =
                                feePlanType.equals("Program", ignoreCase = true)
                            feeRuleIdOnlyForEditAndView =
                                jsonObject.optInt("feeRuleIdOnlyForEditAndView")
                            // Written once per plan, so the stored currency code ends up being the
                            // last plan's code.
                            sharedPrefrenceManager.setCurrencyCode(currencyCode)
                            val jsonArray1 = jsonObject.optJSONArray("feePlanRules")
                            // Reset for each plan so that a plan whose rules array is empty gets a
                            // null rule list instead of the previous plan's list.
                            feePlanRuleList = null
                            if (jsonArray1.length() > 0) {
                                feePlanRuleList = ArrayList()
                                for (j in 0 until jsonArray1.length()) {
                                    val obj = jsonArray1.optJSONObject(j)
                                    val feePlanRuleId = obj.optInt("feePlanRuleId")
                                    val feePlanRuleName = obj.optString("feePlanRuleName")
                                    // optInt returns 0 when totalAmount is missing or not a
                                    // number.
                                    val totalAmount = obj.optInt("totalAmount")
                                    val dto =
                                        FeePlanRule_Dto(feePlanRuleName, feePlanRuleId, totalAmount)
                                    feePlanRuleList!!.add(dto)
                                }
                            }
                            val dto = UpdatePaymentPlan_Dto(
                                feePlanId, feePlanName,
                                isProgram, feeRuleIdOnlyForEditAndView, feePlanRuleList
                            )
                            feePlanNameList!!.add(dto)
                        }
                        // The adapter receives the type and the update flag as well as the plans,
                        // and it collects the user's rule choices that onClick later reads through
                        // paymentFeePlanRuleList.
                        updateFeePlanNameAdapter = UpdateFeePlanNameAdapter(
                            mContext,
                            feePlanNameList, type, isRegistrationUpdateAvailable
                        )
                        binding.includeRV.recyclerView.adapter = updateFeePlanNameAdapter
                    } else {
                        checkEmpty(true)
                        showLog(TAG, message)
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    checkEmpty(true)
                }
            } else {
                checkEmpty(true)
                showLog(TAG, message)
            }
        }
    }

    /**
     * Handles the close icon, which asks for confirmation, and the Submit button, which posts the
     * selections.
     */
    override fun onClick(view: View?) {
        val id = view!!.id
        if (id == R.id.ivClose) {
            showPopup()
        } else if (id == R.id.btnNext) {
            // The map's keys are sent as feePlanId and its values as feeRuleId, so one JSON object
            // is built for each map entry.
            val hashMap = updateFeePlanNameAdapter!!.paymentFeePlanRuleList
            val networkCalls = NetworkCalls(mContext)
            val jsonArray = JSONArray()
            try {
                for ((key, value) in hashMap) {
                    val jsonObject = JSONObject()
                    jsonObject.put("feePlanId", key)
                    // A value of zero or below is sent as 0; for example, a stored -1 goes out as
                    // feeRuleId 0.
                    if (value > 0) {
                        jsonObject.put("feeRuleId", value)
                    } else {
                        jsonObject.put("feeRuleId", 0)
                    }
                    jsonObject.put("studentId", networkCalls.studentId)
                    // Both branches write the key nextPBSId, but the current-year branch sends
                    // programBatchSeatTypeID and also adds whetherStudentContinueInNAY=true.
                    if (type == "Next") {
                        jsonObject.put("nextPBSId", succeedingProgramBatchSeatTypeID)
                    } else {
                        jsonObject.put("nextPBSId", programBatchSeatTypeID)
                        jsonObject.put("whetherStudentContinueInNAY", true)
                    }
                    jsonArray.put(jsonObject)
                }
                showLog(TAG, "$jsonArray")
                // The request is sent only after every entry has been added; an exception while
                // building the array logs the error and sends nothing.
                updatePaymentPlan(jsonArray, type)
            } catch (ex: Exception) {
                ex.printStackTrace()
                showLog(TAG, "${ex.message}")
            }
        }
    }

    private fun updatePaymentPlan(jsonArray: JSONArray, type: String) {
        val networkCalls = NetworkCalls(mContext)
        val url: String
        // The endpoint follows the same "Next" test as the load, so a screen submits to the
        // endpoint that matches the year it loaded.
        if (type == "Next") {
            url = "https://campus-portal.example/rest/gradePaymentTermsResource/updateFeePlanRule"
        } else {
            url = "https://campus-portal.example/rest/gradePaymentTermsResource/update"
        }
        networkCalls.getResponseWithPostJSONArrayMethod(
            mContext, url,
            true, jsonArray
        ) { isSuccess, message, result->
            if (isSuccess) {
                val jsonObject = JSONObject(result)
                val response = jsonObject.optString("response")
                // The server reports failure with the string "0"; any other response value is
                // treated as success and closes the screen.
                if (!response.equals("0", ignoreCase = true)) {
                    showLong(mContext, getString(R.string.payment_plan_updated))
                    // The slide transition is set before finish so that it applies to this
                    // activity's exit.
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                    finish()
                } else {
                    showLong(mContext, getString(R.string.something_went_wrong))
                }
            } else {
                // On a transport or server error the message supplied by NetworkCalls is shown and
                // the screen stays open so the user can try again.
                showLong(mContext, message)
            }
        }
    }

    private fun checkEmpty(isEmpty: Boolean) {
        // When updates are not available, only the Submit button is hidden and the list and
        // empty-state views are left as they are.
        if (isRegistrationUpdateAvailable) {
            if (isEmpty) {
                // INVISIBLE keeps the list's space in the layout while the empty-state view with
                // its title is shown over it.
                binding.includeRV.recyclerView.visibility = View.INVISIBLE
                binding.btnNext.visibility = View.INVISIBLE
                binding.includeRV.superStateView.visibility = View.VISIBLE
                binding.includeRV.superStateView.setTitleText("No payment plan found")
            } else {
                binding.includeRV.recyclerView.visibility = View.VISIBLE
                binding.btnNext.visibility = View.VISIBLE
                binding.includeRV.superStateView.visibility = View.INVISIBLE
            }
        } else {
            binding.btnNext.visibility = View.INVISIBLE
        }
    }

    // Back navigation is disabled; the screen is left through the close button
    override fun onBackPressed() {}
    /**
     * The first handler dismisses the dialog and finishes with a slide-out animation; the second
     * only dismisses it, so the user stays on the screen.
     */
    private fun showPopup() {
        showDialog(mContext, "", getString(R.string.confirmation_message),
            { dialog: DialogInterface, _: Int ->
                dialog.dismiss()
                overridePendingTransition(R.anim.slide_out_bottom, R.anim.slide_out_top)
                finish()
            }, { dialog: DialogInterface, _: Int -> dialog.dismiss() }, false)
    }
}
