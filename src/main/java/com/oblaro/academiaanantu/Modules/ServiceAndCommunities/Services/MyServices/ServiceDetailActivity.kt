/*
 * Shows one opted service from the intent, with a translated label beside each value and a dash
 * wherever a value is missing. The boolean extra "isOptout" only decides whether the edit icon is
 * visible. A tap on the icon opens the edit screen with the same service object and finishes this
 * screen, so going back from the edit screen skips these details. The toolbar's refresh item is
 * hidden, and the home arrow closes the screen with a left-right slide.
 */
package com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Services.MyServices

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Services.MyServices.Models.MyService_Dto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.Flags
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.ServiceDetailActivityBinding

/**
 * One opted service (extra "selected_data"): service, dates, fee plan, stage, amount and remark.
 * A current one ("isOptout" true) offers the edit icon, which opens EditServiceActivity.
 */
class ServiceDetailActivity : BaseActivity() {
    lateinit var binding: ServiceDetailActivityBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ServiceDetailActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.includeTB.groupToolbar.title = translationManager.MY_SERVICES_KEY.uppercase()
        setSupportActionBar(binding.includeTB.groupToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        if (Flags.COLOR_FLAG) setScreenThemeColor(R.color.colorServices, binding.includeTB.groupToolbar)

        // The cast throws if the extra is missing or has another type, so every caller must put a
        // MyService_Dto under this key.
        val service = intent.getSerializableExtra("selected_data") as MyService_Dto
        // INVISIBLE rather than GONE keeps the icon's space in the layout, whichever way the flag
        // is set.
        binding.ivEdit.visibility = if (intent.getBooleanExtra("isOptout", false)) View.VISIBLE else View.INVISIBLE
        binding.ivEdit.setOnClickListener {
            startActivity(Intent(this, EditServiceActivity::class.java).putExtra("selected_data", service))
            // This is called after startActivity, so it animates the opening of the edit screen.
            overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom)
            finish()
        }

        binding.tvServiceName1.text = translationManager.SERVICE_NAME_KEY
        binding.tvStartDate1.text = translationManager.START_DATE_KEY
        binding.tvEndDate1.text = translationManager.END_DATE_KEY
        binding.tvFeePlan1.text = translationManager.FEE_PLAN_KEY
        binding.tvFeePlanStage1.text = translationManager.FEE_PLAN_STAGE_KEY
        binding.tvAmount1.text = translationManager.AMOUNT_KEY
        binding.tvRemark1.text = translationManager.REMARK_KEY
        binding.tvServiceName.text = orDash(service.serviceName)
        binding.tvStartDate.text = date(service.startDate)
        binding.tvEndDate.text = date(service.endDate)
        binding.tvFeePlan.text = orDash(service.feePlan)
        binding.tvFeePlanStage.text = orDash(service.feePlanRuleStage)
        // Only NaN shows a dash. Any other amount, zero included, prints with the number's own
        // toString, e.g. 1500.0.
        binding.tvAmount.text = if (service.amountToBePaid.isNaN()) "-" else service.amountToBePaid.toString()
        binding.tvRemark.text = orDash(service.remark)
    }

    /**
     * Passes the text through getCorrectedString and puts a dash in place of an empty result.
     */
    private fun orDash(text: String?) = ProjectUtils.getCorrectedString(text).ifEmpty { "-" }

    /**
     * A time of exactly 0 means no date and shows a dash. Every other value goes to the date
     * formatter.
     */
    private fun date(time: Long) = if (time != 0L) ProjectUtils.getAcademiaFormatLongDate(time, this) else "-"

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menu.findItem(R.id.refresh).isVisible = false
        // Returning true lets the menu show with its refresh item hidden.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the home arrow is handled here, and every item still goes on to super.
        if (item.itemId == android.R.id.home) {
            finish()
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        }
        return super.onOptionsItemSelected(item)
    }
}
