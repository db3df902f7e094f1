/*
 * Runs a three-step re-registration screen: payment plan, fee payer and medical details. Each step
 * opens its own child activity through an activity-result launcher, and the returned value is kept
 * in a field (a HashMap or a string). Those fields are written to the instance-state Bundle and
 * read back on recreation. Which steps appear done comes from global flags on AcademiaApp, which
 * this activity resets on a fresh start in Initialize and reads in updateSteps on every onResume.
 * The Next button forwards all three values to POPIActivity, and leaving by back or up needs a
 * confirmation dialog.
 */
package com.oblaro.academiaanantu.Modules.ReRegistration.MainScreen

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBar

import com.oblaro.academiaanantu.Helpers.AcademiaApp
import com.oblaro.academiaanantu.Modules.ReRegistration.FeePayer.RegistrationAddFeePayerActivity
import com.oblaro.academiaanantu.Modules.ReRegistration.MedicalCondition.ReregistrationMedicalDetailsActivity
import com.oblaro.academiaanantu.Modules.ReRegistration.PaymentPlan.RegistrationPaymentPlanActivity
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.RegistrationStepsActivityBinding

import java.util.HashMap

/**
 * The activity is its own click listener: Initialize registers it on the six step buttons and on
 * btnNext, and onClick tells them apart by view id.
 */
class RegistrationStepsActivity : BaseActivity(), View.OnClickListener {

    var binding: RegistrationStepsActivityBinding? = null
    private var mContext: Context? = null
    /**
     * Stays null until the payment plan screen returns RESULT_OK or a saved state restores it. It
     * is sent back to that screen for editing and forwarded to POPIActivity.
     */
    var paymentPlanList: HashMap<Int, Int>? = null
    /**
     * An empty string means the fee payer screen has not returned a value yet. The same value is
     * passed back to that screen so an edit starts from it.
     */
    var feePayerJson: String = ""
    var medicalDetailsJson: String = ""
    private val TAG = "RegistrationStepsActivity"
    /**
     * Set only when onCreate receives a saved state. Initialize uses it to skip resetting the
     * global step flags after a rotation or process recreation.
     */
    private var isRecreated = false
    /**
     * Launchers are created as field initializers because registerForActivityResult must be called
     * before the activity reaches STARTED. A cancelled result or one without data leaves the
     * previous value untouched and is only logged.
     */
    private val myLauncher1 = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        if (result.resultCode == android.app.Activity.RESULT_OK && null != result.data) {

            // If the returned Intent has no "Payment_Plan" extra, the nullable cast gives null,
            // which replaces any earlier plan.
            @Suppress("UNCHECKED_CAST") paymentPlanList =
                result.data!!.getSerializableExtra("Payment_Plan") as HashMap<Int, Int>?
            ProjectUtils.showLog(TAG, "$paymentPlanList")
        } else {
            ProjectUtils.showLog(TAG, "Payment Plan Error")
        }
    }

    private val myLauncher2 = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        if (result.resultCode == android.app.Activity.RESULT_OK && null != result.data) {

            // A successful result replaces the previous fee payer string completely. Nothing is
            // merged.
            feePayerJson =
                result.data!!.getSerializableExtra("Fee_Payer") as String
            ProjectUtils.showLog(TAG, "Fee Payer = $feePayerJson")

        } else {
            ProjectUtils.showLog(TAG, "Fee Payer Error")
        }
    }

    /**
     * Uses the same pattern as the other two launchers, with the "Medical_Details" key.
     */
    private val myLauncher3 = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        if (result.resultCode == android.app.Activity.RESULT_OK && null != result.data) {
            medicalDetailsJson = result.data!!.getSerializableExtra("Medical_Details") as String
            ProjectUtils.showLog(TAG, "Medical Details = $medicalDetailsJson")

        } else {
            ProjectUtils.showLog(TAG, "Medical Details Error")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ProjectUtils.showLog(TAG, "OnCreate start")
        mContext = this
        binding = RegistrationStepsActivityBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        // Restores the same three keys that onSaveInstanceState writes. A missing string falls
        // back to "", which matches the field defaults.
        if (savedInstanceState != null) {
            isRecreated = true
            @Suppress("UNCHECKED_CAST")
            paymentPlanList = savedInstanceState.getSerializable("Payment_Plan") as HashMap<Int, Int>?
            feePayerJson = savedInstanceState.getString("Fee_Payer") ?: ""
            medicalDetailsJson = savedInstanceState.getString("Medical_Details") ?: ""
        }
        // Runs after the restore block, so isRecreated is already set when Initialize decides
        // whether to clear the flags.
        Initialize()
    }

    /**
     * The Bundle keys match the extra keys used with the child screens and POPIActivity, so one
     * name identifies each value everywhere.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("Payment_Plan", paymentPlanList)
        outState.putString("Fee_Payer", feePayerJson)
        outState.putString("Medical_Details", medicalDetailsJson)
    }

    private fun Initialize() {

        binding!!.run {
            includeTB.groupToolbar.title = translationManager.REREGISTRATION_KEY
            setSupportActionBar(includeTB.groupToolbar)
            val actionBar: ActionBar? = supportActionBar
            actionBar?.setDisplayHomeAsUpEnabled(true)

            // The toolbar is tinted with the re-registration colour only when Flags.COLOR_FLAG is
            // on. Otherwise it keeps its default look.
            if (Flags.COLOR_FLAG) {
                setScreenThemeColor(R.color.colorReregistration, includeTB.groupToolbar)
            }

            tvPaymentPlan.text = translationManager.PAYMENT_PLAN_KEY
            tvFeePayer.text = translationManager.ADD_FEE_PAYER_KEY
            tvMedicalDetails.text = translationManager.MEDICAL_DETAILS_KEY
            btnNext.text = translationManager.NEXT_KEY
            // The add and edit buttons of a step do the same thing in onClick. Only their
            // visibility, set in updateSteps, differs.
            ivAdd1.setOnClickListener(this@RegistrationStepsActivity)
            ivEdit1.setOnClickListener(this@RegistrationStepsActivity)
            ivAdd2.setOnClickListener(this@RegistrationStepsActivity)
            ivEdit2.setOnClickListener(this@RegistrationStepsActivity)
            ivAdd3.setOnClickListener(this@RegistrationStepsActivity)
            ivEdit3.setOnClickListener(this@RegistrationStepsActivity)
            btnNext.setOnClickListener(this@RegistrationStepsActivity)

            // Each fresh start of this screen (not a recreation) begins with all three steps
            // pending. The global done flags are reset here, and updateSteps relies on them.
            if (!isRecreated) {
                sharedPrefrenceManager.clearPreferences("time_in_long")
                AcademiaApp.IS_PAYMENT_PLAN_DONE = false
                AcademiaApp.IS_FEE_PAYER_DONE = false
                AcademiaApp.IS_MEDICAL_DETAILS_DONE = false
            }

        }
    }

    /**
     * Called each time the screen returns to the foreground, including after any child step screen
     * closes, so the step indicators follow the current global flags.
     */
    override fun onResume() {
        super.onResume()
        updateSteps()
    }

    /**
     * Checks the flags from the last step back to the first, and the first true flag wins. For
     * example, IS_MEDICAL_DETAILS_DONE true with the other two false still marks all three steps
     * completed. Only that first branch enables btnNext.
     */
    private fun updateSteps() {

        binding!!.run {

            if (AcademiaApp.IS_MEDICAL_DETAILS_DONE) {

                ivAdd1.visibility = View.GONE
                ivEdit1.visibility = View.VISIBLE
                ivCompleted1.visibility = View.VISIBLE

                ivAdd2.visibility = View.GONE
                ivEdit2.visibility = View.VISIBLE
                ivCompleted2.visibility = View.VISIBLE

                ivAdd3.visibility = View.GONE
                ivEdit3.visibility = View.VISIBLE
                ivCompleted3.visibility = View.VISIBLE

                tvFirst.setBackgroundResource(R.drawable.bg_circle_lightblue_outline)
                view1.visibility = View.VISIBLE
                tvSecond.setBackgroundResource(R.drawable.bg_circle_lightblue_outline)
                view2.visibility = View.VISIBLE
                tvThird.setBackgroundResource(R.drawable.bg_circle_lightblue_outline)

                ProjectUtils.buttonEnable(true, btnNext)

            } else if (AcademiaApp.IS_FEE_PAYER_DONE) {

                ivAdd1.visibility = View.GONE
                ivEdit1.visibility = View.VISIBLE
                ivCompleted1.visibility = View.VISIBLE

                ivAdd2.visibility = View.GONE
                ivEdit2.visibility = View.VISIBLE
                ivCompleted2.visibility = View.VISIBLE

                // Unlocks step three without changing its add or edit visibility, so those keep
                // whatever an earlier call set.
                ivAdd3.isEnabled = true

                tvFirst.setBackgroundResource(R.drawable.bg_circle_lightblue_outline)
                view1.visibility = View.VISIBLE
                tvSecond.setBackgroundResource(R.drawable.bg_circle_lightblue_outline)
                view2.visibility = View.VISIBLE
                tvThird.setBackgroundResource(R.drawable.bg_circle_lightblue_outline)

                // Next stays disabled until the medical details flag is set, even though steps one
                // and two are done.
                ProjectUtils.buttonEnable(false, btnNext)

            } else if (AcademiaApp.IS_PAYMENT_PLAN_DONE) {

                ivAdd1.visibility = View.GONE
                ivEdit1.visibility = View.VISIBLE
                ivCompleted1.visibility = View.VISIBLE

                // Unlocks step two. Step three keeps its earlier state, which is disabled after a
                // fresh start.
                ivAdd2.isEnabled = true

                tvFirst.setBackgroundResource(R.drawable.bg_circle_lightblue_outline)
                view1.visibility = View.VISIBLE
                tvSecond.setBackgroundResource(R.drawable.bg_circle_lightblue_outline)

                ProjectUtils.buttonEnable(false, btnNext)

            } else {

                // In the all-pending state every add button is shown, but steps two and three are
                // disabled. This forces the steps to be done in order, and only the first circle
                // is highlighted.
                ivAdd1.visibility = View.VISIBLE
                ivAdd2.visibility = View.VISIBLE
                ivAdd3.visibility = View.VISIBLE

                ivEdit1.visibility = View.GONE
                ivEdit2.visibility = View.GONE
                ivEdit3.visibility = View.GONE

                ivCompleted1.visibility = View.GONE
                ivCompleted2.visibility = View.GONE
                ivCompleted3.visibility = View.GONE

                ivAdd2.isEnabled = false
                ivAdd3.isEnabled = false

                tvFirst.setBackgroundResource(R.drawable.bg_circle_lightblue_outline)
                tvSecond.setBackgroundResource(R.drawable.bg_circle_grey)
                tvThird.setBackgroundResource(R.drawable.bg_circle_grey)

                ProjectUtils.buttonEnable(false, btnNext)
            }

        }
    }

    /**
     * Each step's add and edit buttons send the current stored value to the child screen, so
     * reopening a finished step starts from its last result.
     */
    override fun onClick(v: View?) {

        when (v!!.id) {
            R.id.ivAdd1 -> {
                val intent1 = Intent(mContext, RegistrationPaymentPlanActivity::class.java)
                intent1.putExtra("Payment_Plan", paymentPlanList)
                myLauncher1.launch(intent1)
                // The slide-up animation is applied right after the launch so it affects the
                // transition that the launch starts.
                overridePendingTransition(
                    R.anim.slide_in_bottom,
                    R.anim.slide_out_bottom,
                )
            }
            R.id.ivEdit1 -> {
                val intent1 = Intent(mContext, RegistrationPaymentPlanActivity::class.java)
                intent1.putExtra("Payment_Plan", paymentPlanList)
                myLauncher1.launch(intent1)
                overridePendingTransition(
                    R.anim.slide_in_bottom,
                    R.anim.slide_out_bottom,
                )
            }
            R.id.ivAdd2 -> {
                val intent2 = Intent(mContext, RegistrationAddFeePayerActivity::class.java)
                intent2.putExtra("Fee_Payer", feePayerJson)
                myLauncher2.launch(intent2)
                overridePendingTransition(
                    R.anim.slide_in_bottom,
                    R.anim.slide_out_bottom,
                )
            }
            R.id.ivEdit2 -> {
                val intent2 = Intent(mContext, RegistrationAddFeePayerActivity::class.java)
                intent2.putExtra("Fee_Payer", feePayerJson)
                myLauncher2.launch(intent2)
                overridePendingTransition(
                    R.anim.slide_in_bottom,
                    R.anim.slide_out_bottom,
                )
            }
            R.id.ivAdd3 -> {
                val intent3 = Intent(mContext, ReregistrationMedicalDetailsActivity::class.java)
                intent3.putExtra("Medical_Details", medicalDetailsJson)
                myLauncher3.launch(intent3)
                overridePendingTransition(
                    R.anim.slide_in_bottom,
                    R.anim.slide_out_bottom,
                )
            }
            R.id.ivEdit3 -> {
                val intent3 = Intent(mContext, ReregistrationMedicalDetailsActivity::class.java)
                intent3.putExtra("Medical_Details", medicalDetailsJson)
                myLauncher3.launch(intent3)
                overridePendingTransition(
                    R.anim.slide_in_bottom,
                    R.anim.slide_out_bottom,
                )
            }
            // All three values go to POPIActivity as extras. startActivity expects no result, and
            // this screen stays on the back stack underneath.
            R.id.btnNext -> {
                val intent = Intent(mContext, POPIActivity::class.java)
                intent.putExtra("Payment_Plan", paymentPlanList)
                intent.putExtra("Fee_Payer", feePayerJson)
                intent.putExtra("Medical_Details", medicalDetailsJson)
                startActivity(intent)
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            }
        }
    }

    /**
     * The toolbar up arrow goes through onBackPressed, so it shows the same confirmation dialog as
     * the system back button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * After the superclass call, the refresh, dashboard and notification items are hidden on this
     * screen.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        val item = menu.findItem(R.id.refresh);
        item.isVisible = false;
        menu.findItem(R.id.dashboardMenu).isVisible = false
        menu.findItem(R.id.notificationRL).isVisible = false
        return true
    }

    /**
     * Does not call super, so the system back action never closes the screen directly. Only the
     * dialog's positive button finishes it.
     */
    override fun onBackPressed() {
        showPopup()
    }

    /**
     * The positive button dismisses the dialog and finishes the activity with a slide-right exit
     * animation, which drops any unsaved step data. The negative button only dismisses the dialog.
     */
    private fun showPopup() {

        ProjectUtils.showDialog(mContext,
            "",
            getString(R.string.confirmation_message),
            { dialog, which ->
                dialog.dismiss()
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
                finish()
            },
            { dialog, which ->
                dialog.dismiss()
            },
            false)

    }


}
