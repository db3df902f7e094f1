/*
 * Shows an update prompt built from a JSON reply passed in the launching Intent. It reads the
 * latest version and the force flag, then wires two buttons: Later closes the screen, and Update
 * tries the store app first and falls back to the browser.
 */
package com.oblaro.academiaanantu.Modules.Dashboard

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.databinding.UpdateActivityBinding
import org.json.JSONObject

/**
 * The update prompt. Extra "json": the version reply (latestVersion, isForceUpdate). Update opens
 * the store page; Later is offered only when the update is not forced.
 */
class UpdateActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = UpdateActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.includeTB.groupToolbar.title = getString(R.string.update)
        // A missing extra becomes an empty JSON object instead of a crash. The version text then
        // shows blank, and because optBoolean defaults to false, Later is shown.
        val json = JSONObject(intent.getStringExtra("json") ?: "{}")
        binding.tvLatestVersion.text = getString(R.string.latest_version) + ": " + json.optString("latestVersion")
        binding.btnLater.visibility = if (json.optBoolean("isForceUpdate")) View.GONE else View.VISIBLE
        binding.btnLater.setOnClickListener { finish() }
        binding.btnUpdate.setOnClickListener {
            try {
                // ACTION_VIEW on the market scheme needs an installed store app. Without one,
                // startActivity throws ActivityNotFoundException and the catch opens the same
                // package page over https.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
            } catch (e: ActivityNotFoundException) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
            }
        }
    }
}
