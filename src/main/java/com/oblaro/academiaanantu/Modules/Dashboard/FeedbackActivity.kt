/*
 * Fetches the feedback addresses when the screen opens and hands the typed text to a mail app on
 * submit. The address list fills in the background, so the mail carries whichever addresses have
 * arrived by the time Submit is pressed.
 */
package com.oblaro.academiaanantu.Modules.Dashboard

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import com.oblaro.academiaanantu.FastNetworking.NetworkCalls
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.FeedbackActivityBinding
import org.json.JSONObject

/** Feedback on the app: the text typed is mailed to the feedback addresses the server keeps. */
class FeedbackActivity : BaseActivity() {
    private lateinit var binding: FeedbackActivityBinding
    /**
     * Filled by the address lookup and read on each submit.
     */
    private val emails = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = FeedbackActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.includeTB.groupToolbar.title = translationManager.FEEDBACK_KEY
        setSupportActionBar(binding.includeTB.groupToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        NetworkCalls(this).getResponseWithGetMethod(this, "https://portal.example/rest/MobileApplicationFeedBack/getMobileFeedbackEmails",
            true, HashMap()) { status, message, response ->
            if (status) {
                val rows = JSONObject(response.toString()).optJSONArray("whatever")
                // A missing array counts as zero rows.
                for (i in 0 until (rows?.length() ?: 0)) emails.add(rows!!.getJSONObject(i).optString("emailId"))
            } else {
                ProjectUtils.showLog("FeedbackActivity", message)
            }
        }
        binding.btnSubmit.setOnClickListener {
            // Trimmed, so text of only spaces counts as empty and is refused with the hint as the
            // field error.
            val text = binding.etFeedback.text.toString().trim()
            if (text.isEmpty()) {
                binding.etFeedback.error = getString(R.string.feedback_hint)
            } else {
                // A SENDTO intent with a mailto: URI reaches only apps that handle email.
                val mail = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                mail.putExtra(Intent.EXTRA_EMAIL, emails.toTypedArray())
                mail.putExtra(Intent.EXTRA_SUBJECT, translationManager.FEEDBACK_KEY)
                mail.putExtra(Intent.EXTRA_TEXT, text)
                startActivity(Intent.createChooser(mail, translationManager.FEEDBACK_KEY))
                // Logged once the chooser starts, whether or not the mail is then sent.
                firebaseEventLog("FEEDBACK_SENT")
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up finishes the screen, and the item still goes on to the base handler.
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }
}
