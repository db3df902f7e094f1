package com.oblaro.academiaanantu.QRScanner

import android.os.Bundle
import android.view.MenuItem
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.databinding.ScannerActivityBinding

/**
 * The QR attendance scanner opened from the attendance list: the camera view of the code scanner
 * under a line telling the student to point it at the class QR code.
 */
class ScannerActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ScannerActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.includeTB.groupToolbar.title = getString(R.string.scan_qr_code)
        setSupportActionBar(binding.includeTB.groupToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }
}
