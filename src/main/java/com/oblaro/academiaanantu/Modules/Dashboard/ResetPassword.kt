/*
 * Checks the three password fields locally, then posts the user name with both passwords encrypted
 * and shows the server's verdict in an alert. Nothing is sent while a field is empty or while the
 * new password and its confirmation differ.
 */
package com.oblaro.academiaanantu.Modules.Dashboard

import android.os.Bundle
import android.view.MenuItem
import com.oblaro.academiaanantu.FastNetworking.NetworkCalls
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.RSAEncryption
import com.oblaro.academiaanantu.databinding.ResetPasswordBinding
import org.json.JSONObject

/**
 * Change the login password: current, new and confirmation. The passwords travel encrypted, as at
 * login, to rest/users/resetPassword.
 */
class ResetPassword : BaseActivity() {
    private lateinit var binding: ResetPasswordBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ResetPasswordBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.includeTB.groupToolbar.title = translationManager.RESET_PASSWORD_KEY
        setSupportActionBar(binding.includeTB.groupToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.btnSubmit.setOnClickListener { submit() }
    }

    private fun submit() {
        val current = binding.etCurrentPassword.text.toString()
        val new = binding.etNewPassword.text.toString()
        if (current.isEmpty() || new.isEmpty() || binding.etConfirmPassword.text.isEmpty()) {
            showAlertDialog(this, translationManager.WARNING_TITLE_KEY, getString(R.string.please_fill_all_fields))
            return
        }
        // Compared exactly as typed, so "abc" and "abc " do not match.
        if (new != binding.etConfirmPassword.text.toString()) {
            showAlertDialog(this, translationManager.WARNING_TITLE_KEY, getString(R.string.passwords_do_not_match))
            return
        }
        val body = JSONObject()
        body.put("userName", sharedPrefrenceManager.userNameFromKey)
        // Only the passwords are encrypted; the user name goes as stored.
        body.put("oldPassword", RSAEncryption.encryptData(current))
        body.put("newPassword", RSAEncryption.encryptData(new))
        NetworkCalls(this).getResponseWithPostJSONObjectMethod(this, "https://portal.example/rest/users/resetPassword",
            true, body) { status, message, response ->
            if (status) {
                // On success the screen stays open with its fields as typed.
                showAlertDialog(this, translationManager.INFORMATION_TITLE_KEY, getString(R.string.password_changed))
            } else {
                // Prefers the message field of the response body; if the body is not JSON or has
                // no such field, the call's own message is shown.
                showAlertDialog(this, translationManager.WARNING_TITLE_KEY, runCatching { JSONObject(response).getString("message") }.getOrDefault(message))
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up finishes the screen before the base handler also sees the item.
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }
}
