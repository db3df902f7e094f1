/*
 * Collects two yes/no consent answers on a POPI form screen and sends them to
 * TermAndConditionActivity, together with the payment plan, fee payer and medical details this
 * screen received. Initialize runs after the binding is inflated in onCreate. It fills every label
 * from translationManager, reads the three incoming extras and attaches the radio group listeners.
 * The listeners update isNewsletters and isSocialMedia. The Next click copies the received extras
 * under the same keys and adds the two flags.
 */
package com.oblaro.academiaanantu.Modules.ReRegistration.MainScreen

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.RadioButton

import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.ReregistrationPopiBinding

import java.util.HashMap

class POPIActivity : BaseActivity() {
    private val TAG = "POPIActivity"
    private lateinit var mContext: Context
    var binding: ReregistrationPopiBinding? = null
    /**
     * Keyed and valued by Int. It is passed on unchanged under the Payment_Plan key, and stays
     * null if the incoming intent has no such extra.
     */
    var paymentPlanList: HashMap<Int, Int>? = null
    var feePayerJson = ""
    var medicalDetailsJson = ""

    /**
     * Both flags start as true and change only when a button in the matching radio group is
     * checked. The values sent on are the last choice made, or true if none was made.
     */
    var isNewsletters = true
    var isSocialMedia = true


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ProjectUtils.showLog(TAG, "OnCreate start")
        mContext = this
        binding = ReregistrationPopiBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        Initialize()
    }

    private fun Initialize() {
        binding!!.includeTB.groupToolbar.title = translationManager.POPI_FORM_KEY
        setSupportActionBar(binding!!.includeTB.groupToolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        if (Flags.COLOR_FLAG) {
            setScreenThemeColor(R.color.colorReregistration, binding!!.includeTB.groupToolbar)
        }
        binding!!.tvPOPIText1.text =
            (translationManager.POPI_FORM_KEY + "(" + translationManager.POPI_FULL_FORM_KEY + ")")
        binding!!.tvPOPIText2.text = translationManager.PHOTOS_MAY_BE_TAKEN_KEY
        binding!!.tvPOPIText3.text = "1. " + translationManager.I_GIVE_CONSENT_FOR_SCHOOL_KEY
        binding!!.tvPOPIText4.text =
            "2. " + translationManager.I_GIVE_CONSENT_FOR_PRINTED_MEDIA_KEY

        binding!!.radioYes1.text = translationManager.YES_KEY
        binding!!.radioYes2.text = translationManager.YES_KEY
        binding!!.radioNo1.text = translationManager.NO_KEY
        binding!!.radioNo2.text = translationManager.NO_KEY

        binding!!.btnNext.text = translationManager.NEXT_KEY


        // These extras are read with the same keys that onClick writes for the next screen, so the
        // values pass through this screen untouched.
        paymentPlanList = intent.getSerializableExtra("Payment_Plan") as HashMap<Int, Int>?
        feePayerJson = intent.getSerializableExtra("Fee_Payer") as String
        medicalDetailsJson = intent.getSerializableExtra("Medical_Details") as String

        binding!!.btnNext.setOnClickListener(this)


        // checkedId is looked up inside the group and compared by identity with that group's two
        // buttons; any other id leaves the flag as it was.
        binding!!.radioGroup1.setOnCheckedChangeListener { group, checkedId ->
            val checkedRadioButton = group.findViewById<View>(checkedId) as RadioButton
            if (checkedRadioButton == binding!!.radioYes1) {
                isNewsletters = true
            } else if (checkedRadioButton == binding!!.radioNo1) {
                isNewsletters = false

            }
        }
        binding!!.radioGroup2.setOnCheckedChangeListener { group, checkedId ->
            val checkedRadioButton = group.findViewById<View>(checkedId) as RadioButton
            if (checkedRadioButton == binding!!.radioYes2) {
                isSocialMedia = true
            } else if (checkedRadioButton == binding!!.radioNo2) {
                isSocialMedia = false
            }
        }
    }


    /**
     * Runs because btnNext was given this activity as its listener in Initialize. The base onClick
     * still runs first.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        when (v!!.id) {
            R.id.btnNext -> {
                val intent = Intent(mContext, TermAndConditionActivity::class.java)
                intent.putExtra("Payment_Plan", paymentPlanList)
                intent.putExtra("Fee_Payer", feePayerJson)
                intent.putExtra("Medical_Details", medicalDetailsJson)
                // Extra keys are case-sensitive, so the receiver must ask for isNewsLetters with a
                // capital L, unlike the field name.
                intent.putExtra("isNewsLetters", isNewsletters)
                intent.putExtra("isSocialMedia", isSocialMedia)
                startActivity(intent)
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            }
        }
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // findItem returns null for an id that is not in the menu, so these lines expect the super
        // call to have added all three items. Returning true lets the menu show.
        menu.findItem(R.id.refresh).isVisible = false
        menu.findItem(R.id.dashboardMenu).isVisible = false
        menu.findItem(R.id.notificationRL).isVisible = false
        return true
    }

    /**
     * Plays the reverse slide so leaving mirrors the forward transition started in onClick.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        finish()
    }
}
