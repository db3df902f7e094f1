/*
 * Shows a dialog-sized prompt asking the user to complete re-registration now or later. onCreate
 * inflates the binding and creates the preference and translation managers before calling
 * Initialize, which needs both. Initialize sizes the window, fills every text from translated
 * strings and points both buttons at this activity's onClick. onClick opens one of three follow-up
 * screens and finishes this one. Back presses are ignored, so the user can only leave through a
 * button.
 */
package com.oblaro.academiaanantu.Modules.ReRegistration

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Insets
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.Window
import android.view.WindowInsets
import com.oblaro.academiaanantu.Manager.SharedPrefrenceManager
import com.oblaro.academiaanantu.Manager.TranslationManager
import com.oblaro.academiaanantu.Modules.ReRegistration.MainScreen.RegisterLaterActivity
import com.oblaro.academiaanantu.Modules.ReRegistration.MainScreen.RegistrationMainActivity
import com.oblaro.academiaanantu.Modules.ReRegistration.MainScreen.RegistrationStepsActivity
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.ReRegistrationActivityBinding

/**
 * The activity is its own click listener, so both buttons share onClick and are told apart by view
 * id.
 */
class ReRegistrationActivity : Activity(), View.OnClickListener {
    var binding: ReRegistrationActivityBinding? = null
    private val TAG = "ReRegistrationActivity"
    var dm: DisplayMetrics? = null
    var sharedPrefrenceManager: SharedPrefrenceManager? = null
    lateinit var translationManager: TranslationManager
    private var mContext: Context? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ProjectUtils.showLog(TAG, "onCreate start")
        mContext = this
        // The no-title feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = ReRegistrationActivityBinding.inflate(layoutInflater)
        val view: View = binding!!.root
        setContentView(view)
        // Both managers must exist before Initialize runs, since it reads translationManager keys.
        sharedPrefrenceManager = SharedPrefrenceManager(mContext)
        translationManager = TranslationManager(mContext)
        Initialize()
    }

    private fun Initialize() {
        dm = DisplayMetrics()
        // On API 30 and above, the system bar insets are taken off the window bounds. For example,
        // bounds of 1080x2400 with a top inset of 80 and a bottom inset of 120 leave 1080x2200, so
        // the layout becomes 950x1540.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = this.windowManager.currentWindowMetrics
            //getting screen size
            val insets: Insets = windowMetrics.getWindowInsets().getInsetsIgnoringVisibility(
                WindowInsets.Type.systemBars()
            )
            val minusWidth: Int = insets.right + insets.left
            val minusHeight: Int = insets.top + insets.bottom
            val width: Int = windowMetrics.getBounds().width() - minusWidth
            val height: Int = windowMetrics.getBounds().height() - minusHeight
            this.window.setLayout((width * 0.88).toInt(), (height * 0.7).toInt())
        } else {
            // Older APIs use the full display metrics with no inset subtraction, so the same
            // percentages give a larger window there.
            windowManager.defaultDisplay.getMetrics(dm)
            val width = dm!!.widthPixels
            val height = dm!!.heightPixels
            this.window.setLayout((width * 0.88).toInt(), (height * 0.7).toInt())
        }

        var registration_information= translationManager.REGISTRATION_INFORMATION_KEY
        // The translated text may contain HTML break tags, which become newlines for the plain
        // TextView. Trimming only happens when such a tag is present.
        if (registration_information.contains("</br>")) {
            registration_information = registration_information.replace("</br>", "\n").trim()
        }
        binding!!.completeRegistration.setText(translationManager.COMPLETE_REGISTRATION_KEY)
        binding!!.tvTitle.setText(translationManager.REREGISTRATION_KEY)
        binding!!.completeLater.setText(translationManager.COMPLETE_REGISTRATION_LATER_KEY)
        binding!!.content.setText(registration_information)
        binding!!.completeLater.setOnClickListener(this)
        binding!!.completeRegistration.setOnClickListener(this)

    }

    /**
     * The empty override without a super call swallows back presses, so the prompt cannot be
     * dismissed that way.
     */
    override fun onBackPressed() {

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.completeLater -> {
                ProjectUtils.preventTwoClick2(binding!!.completeLater)
                startActivity(Intent(mContext, RegisterLaterActivity::class.java))
                // Finishing removes this prompt from the back stack, so returning from the next
                // screen does not show it again.
                finish()
            }
            R.id.completeRegistration -> {


                // The newStudent preference chooses between the step-by-step flow and the main
                // registration screen. overridePendingTransition follows startActivity so the
                // slide animation applies to that transition.
                if (sharedPrefrenceManager!!.newStudent) {
                    startActivity(Intent(mContext, RegistrationStepsActivity::class.java))
                    overridePendingTransition(
                        R.anim.slide_in_right,
                        R.anim.slide_out_left
                    )
                    finish()
                } else {
                    startActivity(Intent(mContext, RegistrationMainActivity::class.java))
                    overridePendingTransition(
                        R.anim.slide_in_right,
                        R.anim.slide_out_left
                    )
                    finish()
                }
            }
        }
    }
}
