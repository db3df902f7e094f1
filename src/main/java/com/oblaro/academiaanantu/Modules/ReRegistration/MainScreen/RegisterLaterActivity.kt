/*
 * Shows a small window with the registration end date read from SharedPrefrenceManager, offering
 * to complete registration now or later. onCreate creates the preference and translation managers
 * before Initialize, which needs both for the text. It also removes the title bar before setting
 * the content, as requestWindowFeature requires. Completing now opens RegistrationStepsActivity
 * for a new student and RegistrationMainActivity otherwise.
 */
package com.oblaro.academiaanantu.Modules.ReRegistration.MainScreen

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.Window
import android.view.WindowInsets

import com.oblaro.academiaanantu.Manager.SharedPrefrenceManager
import com.oblaro.academiaanantu.Manager.TranslationManager
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.RegisterLaterActivityBinding

class RegisterLaterActivity : Activity(), View.OnClickListener {
    private lateinit var mContext: Context
    var binding: RegisterLaterActivityBinding? = null
    private var sharedPrefrenceManager: SharedPrefrenceManager? = null
    lateinit var translationManager: TranslationManager
    private val TAG = "RegisterLaterActivity"
    var dm: DisplayMetrics? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ProjectUtils.showLog(TAG, "onCreate start")
        mContext = this
        sharedPrefrenceManager = SharedPrefrenceManager(mContext)
        translationManager = TranslationManager(mContext)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = RegisterLaterActivityBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        Initialize()
    }

    private fun Initialize() {
        dm = DisplayMetrics()
        // Size the dialog relative to the usable screen area
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Example on this path: bounds of 1080x2340 with side insets of 0 and top plus bottom
            // insets of 189 give a layout of (1080*0.88).toInt() = 950 by (2151*0.37).toInt() =
            // 795. toInt drops the fraction.
            val windowMetrics = windowManager.currentWindowMetrics
            val insets = windowMetrics.windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
            val insetsWidth = insets.right + insets.left
            val insetsHeight = insets.top + insets.bottom
            val bounds = windowMetrics.bounds
            val width = bounds.width() - insetsWidth
            val height = bounds.height() - insetsHeight
            window.setLayout(
                (width * 0.88).toInt(),
                (height * 0.37).toInt()
            )
        } else {
            // No insets are subtracted on this path; the same ratios apply straight to the
            // reported widthPixels and heightPixels.
            windowManager.defaultDisplay.getMetrics(dm)
            val width = dm!!.widthPixels
            val height = dm!!.heightPixels
            window.setLayout(
                (width * 0.88).toInt(),
                (height * 0.37).toInt()
            )
        }
        // The leading space separates the translated sentence from the date.
        val endDateText =
            " " + sharedPrefrenceManager!!.endDateOfRegistration
        binding!!.content.text =
            translationManager.YOU_HAVE_TO_COMPLETE_REGISTRATION_BEFORE_KEY + endDateText

        binding!!.completeRegistration.text = translationManager.COMPLETE_REGISTRATION_KEY
        binding!!.completeLater.text = translationManager.COMPLETE_REGISTRATION_LATER_KEY

        binding!!.completeRegistration.setOnClickListener(this)
        binding!!.completeLater.setOnClickListener(this)


    }


    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.completeLater -> {
                finish()
            }
            R.id.completeRegistration -> {
                // Both branches call finish after starting the next screen, so this window does
                // not stay in the back stack.
                if (sharedPrefrenceManager!!.newStudent) {
                    startActivity(Intent(mContext, RegistrationStepsActivity::class.java))
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                    finish()
                } else {
                    startActivity(Intent(mContext, RegistrationMainActivity::class.java))
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                    finish()
                }
            }
        }
    }


    /**
     * Left empty, so the back key does not close this window. The two buttons close it by calling
     * finish.
     */
    override fun onBackPressed() {
    }
}
