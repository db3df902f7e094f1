/*
 * Shows one row per fee plan, each with a spinner of that plan's rules, and tracks which rule the
 * user picks for each plan. The plan list, a map of earlier picks (fee plan id to rule id) and the
 * host activity come in through the constructor and are stored in the init block before any row is
 * bound. Each bind sets the row's title, fills the spinner with a FeePlanRuleAdapter and
 * preselects the saved rule. Every spinner pick writes the plan id and rule id into selectedMap1
 * and shows or hides the amount. It then checks all plans again to tell the activity whether its
 * button may be enabled.
 */
package com.oblaro.academiaanantu.Modules.ReRegistration.PaymentPlan.Adapters

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Spinner
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.oblaro.academiaanantu.Manager.SharedPrefrenceManager
import com.oblaro.academiaanantu.Manager.TranslationManager
import com.oblaro.academiaanantu.Modules.ReRegistration.PaymentPlan.Models.PaymentPlan_Dto
import com.oblaro.academiaanantu.Modules.ReRegistration.PaymentPlan.RegistrationPaymentPlanActivity
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.FeePlanItemsBinding

import java.util.ArrayList
import java.util.HashMap

class FeePlanNameAdapter(
    context: Context?,
    feePlanNameList: ArrayList<PaymentPlan_Dto>?,
    preFilledHashmap: HashMap<Int, Int>?,
    registrationPaymentPlanActivity: RegistrationPaymentPlanActivity
) :
    RecyclerView.Adapter<FeePlanNameAdapter.MyViewHolder>() {
    var context: Context?
    var feePlanNameList: ArrayList<PaymentPlan_Dto>?
    var feePlanRuleAdapter: FeePlanRuleAdapter? = null
    private var preFilledHashmap: HashMap<Int, Int>? = null

    /**
     * Keyed by fee plan id with the chosen rule id as value, so each plan holds at most one entry;
     * the activity reads it through getPaymentFeePlanRuleList.
     */
    var selectedMap1: HashMap<Int, Int> = HashMap()
    var registrationPaymentPlanActivity1: RegistrationPaymentPlanActivity? = null
    /**
     * Points to the same map object as preFilledHashmap once the init block has run.
     */
    var preFilledHashmap1: HashMap<Int, Int>? = null
    var sharedPrefrenceManager: SharedPrefrenceManager? = null
    /**
     * Holds a spinner position, not a rule id; bind resets it to 0 before each use, so a plan with
     * no saved pick starts on the first rule.
     */
    var feePlanRuleId3 = 0

    /**
     * Assigned in onCreateViewHolder, which runs before any bind, so bind and optional can read
     * it.
     */
    lateinit var translationManager: TranslationManager

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        sharedPrefrenceManager = SharedPrefrenceManager(context)
        translationManager= TranslationManager(context)
        val binding = FeePlanItemsBinding.inflate(inflater, parent, false)
        return MyViewHolder(binding)
    }

    inner class MyViewHolder(binding: FeePlanItemsBinding) :
        RecyclerView.ViewHolder(binding.root) {
        var binding : FeePlanItemsBinding =binding

        fun bind(feePlanDto: PaymentPlan_Dto) {
            try {
                binding.tvAmount1.text=translationManager.AMOUNT_KEY
                val feePlanId = feePlanDto.feePlanId
                val mandatory = feePlanDto.mandatory
                val feePlanName = ProjectUtils.getCorrectedString(feePlanDto.feePlanName)
                if (mandatory) {
                    binding.tvFeePlanName1.text = feePlanName
                } else {
                    optional(feePlanName)
                }
                val feePlanRuleList = feePlanDto.feePlanRuleList
                // A null rule list throws here and lands in the catch at the end of bind, so the
                // rest of the row is not set up.
                spinnerModified(feePlanRuleList!!.size, binding.spnFeePlanRule1)
                ProjectUtils.showLog("TAG2", "" + preFilledHashmap1)
                feePlanRuleId3 = 0
                // Searches for the position whose rule id matches the saved pick; e.g. plan 7 with
                // rule ids [3, 12, 15] and a saved entry 7→12 selects position 1, while no match
                // keeps position 0.
                if (preFilledHashmap1 != null && preFilledHashmap1!!.size > 0) {
                    // Preselect the rule that was saved earlier for this fee plan
                    for (i in feePlanRuleList.indices) {
                        val feePlanRuleId = feePlanRuleList[i].feePlanRuleId
                        if (preFilledHashmap1!![feePlanId] != null) {
                            if (feePlanRuleId == preFilledHashmap1!![feePlanId]) {
                                feePlanRuleId3 = i
                                break
                            }
                        }
                    }
                    feePlanRuleAdapter = FeePlanRuleAdapter(context, feePlanRuleList)
                    binding.spnFeePlanRule1.adapter = feePlanRuleAdapter
                    binding.spnFeePlanRule1.setSelection(feePlanRuleId3)
                } else {
                    feePlanRuleAdapter = FeePlanRuleAdapter(context, feePlanRuleList)
                    binding.spnFeePlanRule1.adapter = feePlanRuleAdapter
                    binding.spnFeePlanRule1.setSelection(feePlanRuleId3)
                }
                binding.spnFeePlanRule1.onItemSelectedListener =
                    object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(
                            adapterView: AdapterView<*>?,
                            view: View?,
                            i: Int,
                            l: Long
                        ) {
                            // Position i indexes the same list that was given to
                            // FeePlanRuleAdapter, so it lines up with the spinner entries.
                            val feePlanRuleDto = feePlanRuleList[i]
                            val feePlanRuleId = feePlanRuleDto.feePlanRuleId
                            val feeRuleName = feePlanRuleDto.feePlanRuleName
                            val totalAmount = feePlanRuleDto.totalAmount.toString()
                            // Recorded before the name check, so picks named "Select" or "Not
                            // Required" are stored in the map too.
                            selectedMap1[feePlanId] = feePlanRuleId
                            // Compares against fixed English rule names, not translated text;
                            // these picks hide the amount row.
                            if (feeRuleName.equals("Select") || feeRuleName.equals("Not Required")) {
                                binding.llTotalAmount1.visibility = View.GONE
                            } else {
                                binding.llTotalAmount1.visibility = View.VISIBLE
                                binding.tvAmount1.text =
                                    sharedPrefrenceManager!!.currencyCode + " " + totalAmount
                                selectedMap1[feePlanId] = feePlanRuleId
                            }
                            // Checks the whole plan list after every pick, so the button state
                            // follows the latest change in any row.
                            updateButtonUI(feePlanNameList,selectedMap1)
                        }

                        override fun onNothingSelected(adapterView: AdapterView<*>?) {
                            TODO("Not yet implemented")
                        }
                    }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        private fun optional(feePlanName: String) {
            val ssbuilder = SpannableStringBuilder()
            ssbuilder.append(feePlanName)
            val optional = " (${translationManager.OPTIONAL_KEY})"
            val word2 = SpannableString(optional)
            val color = ContextCompat.getColor(context!!, R.color.colorGrey)
            // The colour span starts at index 1, so the leading space stays uncoloured; the size
            // and style spans cover the whole suffix, space included.
            word2.setSpan(ForegroundColorSpan(color), 1, optional.length, 0)
            word2.setSpan(RelativeSizeSpan(.90f), 0, optional.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            word2.setSpan(StyleSpan(Typeface.NORMAL), 0, optional.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            ssbuilder.append(word2)
            // BufferType.SPANNABLE keeps the spans on the text view.
            binding.tvFeePlanName1.setText(ssbuilder, TextView.BufferType.SPANNABLE)
        }
    }

    /**
     * The initializers of the properties declared above run first, then these assignments replace
     * them, so both map fields end up holding the constructor's map.
     */
    init {
        this.context = context
        this.feePlanNameList = feePlanNameList
        this.preFilledHashmap = preFilledHashmap
        this.registrationPaymentPlanActivity1 = registrationPaymentPlanActivity
        this.preFilledHashmap1 = this.preFilledHashmap
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bind(feePlanNameList!![position])
    }

    override fun getItemCount(): Int {
        return feePlanNameList!!.size
    }

    /**
     * Blocks the button only when a mandatory plan has the value -1 stored in the map; a mandatory
     * plan with no entry does not block it. E.g. plan 4 mandatory with 4→-1 disables the button,
     * while a mandatory plan 5 with no entry leaves it enabled.
     */
    fun updateButtonUI(
        feePlanNameList: ArrayList<PaymentPlan_Dto>?,
        selectedMap1: HashMap<Int, Int>
    ) {
        var canEnable = true
        for (i in feePlanNameList!!) {
            val feePlanRuleId = selectedMap1[i.feePlanId]
            if (feePlanRuleId != null) {
                if (feePlanRuleId == -1 && i.mandatory == true) {
                    canEnable = false
                    break
                }
            }
        }
        if (canEnable) {
            registrationPaymentPlanActivity1!!.buttonEnable(true)

        } else {
            registrationPaymentPlanActivity1!!.buttonEnable(false)
        }
    }

    /**
     * Returns the adapter's own map, so later spinner picks also show up in the map the caller
     * holds.
     */
    fun getPaymentFeePlanRuleList(): HashMap<Int, Int> {
        return selectedMap1
    }

    /**
     * A list of one rule or none leaves the spinner disabled with the plain background, since
     * there is nothing else to choose.
     */
    private fun spinnerModified(size: Int, spinner: Spinner) {
        if (size > 1) {
            spinner.isEnabled = true
            spinner.setBackgroundResource(R.drawable.spinner_bg)
        } else {
            spinner.isEnabled = false
            spinner.setBackgroundResource(R.drawable.spinner_bg_normal)
        }
    }
}
