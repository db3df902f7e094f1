/*
 * Shows the app name in the toolbar and a logout button; logging out clears the stored login and
 * faculty flags and opens the login screen.
 */
package com.oblaro.academiaanantu

import android.content.Intent
import android.os.Bundle
import com.oblaro.academiaanantu.Modules.Login.LoginActivity
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.databinding.FacultyMainActivityBinding

/** Where a faculty login lands: this app serves students and parents, so it only offers a logout. */
class FacultyMainActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = FacultyMainActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.includeTB.groupToolbar.title = getString(R.string.app_name)
        binding.btnLogout.setOnClickListener {
            sharedPrefrenceManager.setUserLoginStatusInSP(false)
            sharedPrefrenceManager.setIsFacultyStatusInSP(false)
            val intent = Intent(this, LoginActivity::class.java)
            // CLEAR_TASK with NEW_TASK removes every activity of the current task, so Back from
            // the login screen cannot return here.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finish()
        }
    }
}
