/*
 * Loads the fee plans for the student's succeeding program batch seat type, shows them through
 * FeePlanNameAdapter and hands the chosen rules back to the calling screen. onCreate inflates the
 * binding and calls Initialize. Initialize sets up the list, reads any earlier choice from the
 * "Payment_Plan" extra, then calls populatePaymentPlan. That method sends a GET request, and its
 * callback either builds PaymentPlan_Dto objects and attaches the adapter or shows the empty
 * state. Back press does nothing, so the activity only finishes through Next, which returns the
 * adapter's map, or through a confirmed close, which returns the map it received.
 */
package com.oblaro.academiaanantu.Modules.ReRegistration.PaymentPlan

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.oblaro.academiaanantu.FastNetworking.NetworkCalls
import com.oblaro.academiaanantu.Helpers.AcademiaApp
import com.oblaro.academiaanantu.Modules.ReRegistration.PaymentPlan.Adapters.FeePlanNameAdapter
import com.oblaro.academiaanantu.Modules.ReRegistration.PaymentPlan.Models.FeePlanRule_Dto
import com.oblaro.academiaanantu.Modules.ReRegistration.PaymentPlan.Models.PaymentPlan_Dto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.RegistrationPaymentPlanActivityBinding

import org.json.JSONObject

class RegistrationPaymentPlanActivity : BaseActivity(), View.OnClickListener {
    private val TAG = "RegistrationPaymentPlanActivity"
    var binding: RegistrationPaymentPlanActivityBinding? = null
    var linearLayoutManager: LinearLayoutManager? = null
    var feePlanNameAdapter: FeePlanNameAdapter? = null
    private lateinit var mContext: Context
    /**
     * Rule choices received from the caller. A confirmed close sends this same map back.
     */
    var paymentPlanList: java.util.HashMap<Int, Int>? = null
    var feePlanNameList: ArrayList<PaymentPlan_Dto>? = null
    /**
     * Rebuilt for each plan while parsing, then held by that plan's PaymentPlan_Dto.
     */
    var feePlanRuleList: ArrayList<FeePlanRule_Dto>? = null
    /**
     * Choices passed to the adapter for pre-filling the list.
     */
    var preFilledFeePlanRuleList: java.util.HashMap<Int, Int>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ProjectUtils.showLog(TAG,"OnCreate start")
        mContext=this@RegistrationPaymentPlanActivity
        binding = RegistrationPaymentPlanActivityBinding.inflate(layoutInflater)
        val view = binding!!.root
        setContentView(view)
        Initialize()
    }

    private fun Initialize() {
        binding!!.header.tvTitle.text=translationManager.PAYMENT_PLAN_KEY
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        window.statusBarColor = ContextCompat.getColor(mContext, R.color.colorReregistration)
        linearLayoutManager = LinearLayoutManager(mContext)
        binding!!.includeRV.recyclerView.layoutManager = linearLayoutManager
        binding!!.includeRV.recyclerView.itemAnimator = DefaultItemAnimator()
        binding!!.includeRV.recyclerView.isNestedScrollingEnabled=false
        binding!!.btnNext.setText(translationManager.NEXT_KEY)
        binding!!.header.ivClose.setOnClickListener(this)
        binding!!.btnNext.setOnClickListener(this)
        paymentPlanList = intent.getSerializableExtra("Payment_Plan") as java.util.HashMap<Int, Int>?
        if (paymentPlanList!=null)
        {
            preFilledFeePlanRuleList= java.util.HashMap<Int, Int>()
            // The new map is replaced straight away, so this field points to the same map object
            // as paymentPlanList.
            preFilledFeePlanRuleList=paymentPlanList
            ProjectUtils.showLog(TAG,""+ preFilledFeePlanRuleList!!.size)
        }
        populatePaymentPlan()
    }
    private fun populatePaymentPlan() {
        val networkCalls = NetworkCalls(mContext)
        // Read from shared preferences and sent as the succeedingPBSTId query parameter.
        val succeedingProgramBatchSeatTypeConfigId = sharedPrefrenceManager.succeedingProgramBatchSeatTypeConfigId
        val mainURL = "https://academia.university.example/rest/gradePaymentTermsResource/findSpecificPersonTypeFeeRulesForStudent"
        val params: HashMap<String, String> = HashMap()
        params["studentId"] = networkCalls.studentId.toString()
        params["succeedingPBSTId"] = succeedingProgramBatchSeatTypeConfigId.toString()
        networkCalls.getResponseWithGetMethod(
            mContext, mainURL, true, params
        ) { isSuccess, message, jsonArray ->
            if (isSuccess) {
                try {
                    // The callback's third value is parsed as a JSON object, not as an array.
                    var jsonObject=JSONObject(jsonArray.toString())
                    var feePlanIdOfProgramType=jsonObject.optString("feePlanIdOfProgramType")
                    // Saves feePlanIdOfProgramType under the "feePlanId" preference key.
                    sharedPrefrenceManager.setStringValue("feePlanId",feePlanIdOfProgramType)
                    var parentArray=jsonObject.optJSONArray("parentFeePlanSelectionModels")
                    if (parentArray!!.length()>0) {
                        checkEmpty(false)
                        feePlanNameList = ArrayList<PaymentPlan_Dto>()
                        var is_program = false
                        for (i in 0 until parentArray.length()) {
                            var feeObject = parentArray.optJSONObject(i)
                            var feePlanId = feeObject.optInt("feePlanId")
                            var feePlanName = feeObject.optString("feePlanName")
                            var currencyCode = feeObject.optString("currencyCode")
                            var feePlanType: String = feeObject.optString("feePlanType")
                            // is_program changes only when feePlanType is non-empty, so a plan
                            // with an empty type keeps the previous plan's flag. For example,
                            // types "Program" then "" give true for both plans.
                            if (!feePlanType.equals(""))
                                is_program = feePlanType.equals("Program", ignoreCase = true)
                            // Each plan writes its currency code over the last one, so the last
                            // plan's code is the one kept.
                            sharedPrefrenceManager.setCurrencyCode(currencyCode)
                            var ruleArray=feeObject.optJSONArray("feePlanRules")
                            // The reset means a plan with an empty rule array gets null instead of
                            // the previous plan's rules.
                            feePlanRuleList = null
                            if (ruleArray!!.length()>0) {
                                feePlanRuleList= ArrayList<FeePlanRule_Dto>()
                                feePlanRuleList!!.add(
                                    FeePlanRule_Dto("Select", -1, 0))
                                for (j in 0 until ruleArray.length()) {
                                    var ruleObject = ruleArray.optJSONObject(j)
                                    var feePlanRuleId = ruleObject.optInt("feePlanRuleId")
                                    var feePlanRuleName = ruleObject.optString("feePlanRuleName")
                                    var totalAmount = ruleObject.optInt("totalAmount")
                                    var feePlanRuleDto =
                                        FeePlanRule_Dto(feePlanRuleName, feePlanRuleId, totalAmount)
                                    feePlanRuleList!!.add(feePlanRuleDto)
                                }
                            }
                            var paymentPlanDto = PaymentPlan_Dto(
                                feePlanId, feePlanName, is_program, feePlanRuleList
                            )
                            feePlanNameList!!.add(paymentPlanDto) }

                        // The adapter gets this activity so it can call buttonEnable as choices
                        // change.
                        feePlanNameAdapter = FeePlanNameAdapter(
                            mContext, feePlanNameList, preFilledFeePlanRuleList,this
                        )
                        binding!!.includeRV.recyclerView.adapter = feePlanNameAdapter
                    }
                    else {
                        checkEmpty(true)
                        ProjectUtils.showLog(TAG, message)
                    }
                }
                catch (e:Exception) {
                    e.printStackTrace()
                    // Any parsing exception shows the same empty state as a failed request.
                    checkEmpty(true)
                }
            }
            else {
                checkEmpty(true)
                ProjectUtils.showLog(TAG, message)
            }
        }
    }

    override fun onClick(p0: View?) {
        when(p0!!.id) {
            R.id.btnNext -> {
                // A global flag set before returning, which other screens can read.
                AcademiaApp.IS_PAYMENT_PLAN_DONE = true
                var adapter=feePlanNameAdapter
                // The adapter's choices go back under the same "Payment_Plan" key that Initialize
                // reads, so opening the screen again pre-fills them.
                var paymentList=adapter!!.getPaymentFeePlanRuleList()
                val resultIntent = Intent()
                resultIntent.putExtra("Payment_Plan",paymentList)
                setResult(RESULT_OK, resultIntent)
                overridePendingTransition(R.anim.slide_out_bottom,R.anim.slide_out_top)
                finish()
            }
            R.id.ivClose -> {
                showPopup()
            }
        }
    }

    // Back press is ignored; leaving goes through the close confirmation
    override fun onBackPressed() {
    }
    /**
     * INVISIBLE hides the list and Next but keeps their layout space, and the empty-state view
     * takes their place.
     */
    private fun checkEmpty(is_empty: Boolean) {
        if (is_empty) {
            binding!!.includeRV.recyclerView.visibility = View.INVISIBLE
            binding!!.btnNext.visibility= View.INVISIBLE
            binding!!.includeRV.superStateView.visibility = View.VISIBLE
            binding!!.includeRV.superStateView.setTitleText("No payment plan found")
        } else {
            binding!!.includeRV.recyclerView.visibility = View.VISIBLE
            binding!!.btnNext.visibility= View.VISIBLE
            binding!!.includeRV.superStateView.visibility = View.INVISIBLE
        }
    }

    /**
     * True enables Next with the normal background, despite the parameter name; false disables it
     * and uses the disabled background.
     */
    fun buttonEnable(is_empty: Boolean) {
        if (is_empty) {
            binding!!.btnNext.isEnabled = true
            binding!!.btnNext.setBackgroundResource(R.drawable.bg_submit)
        } else {
            binding!!.btnNext.isEnabled = false
            binding!!.btnNext.setBackgroundResource(R.drawable.bg_submit_disable)
        }
    }
    private fun showPopup() {
        ProjectUtils.showDialog(mContext, "",getString(R.string.confirmation_message),
            { dialogInterface: DialogInterface, _: Int ->
                dialogInterface.dismiss()
                val resultIntent = Intent()
                // Sends back the map received at start, which may be null, with RESULT_OK, so the
                // result code alone does not tell a close from Next.
                resultIntent.putExtra("Payment_Plan",paymentPlanList)
                setResult(RESULT_OK, resultIntent)
                overridePendingTransition(R.anim.slide_out_bottom,R.anim.slide_out_top)
                finish()
            },
            { dialogInterface: DialogInterface, _: Int ->
                dialogInterface.dismiss()
            }, false
        )
    }

}
