/*
 * Camera frames from CodeScanner and images picked from storage are decoded separately, but both
 * end in logAttendance, which posts the code and shows the answer in a dialog. The camera starts
 * in onResume, either directly or after the permission request, and is released in onPause, so it
 * is held only while the screen is in front. The dialog decides what follows: a success closes the
 * screen, and anything else restarts the preview.
 */
package com.oblaro.academiaanantu.QRScanner

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.budiyev.android.codescanner.CodeScanner
import com.budiyev.android.codescanner.DecodeCallback
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.oblaro.academiaanantu.FastNetworking.APIUtils
import com.oblaro.academiaanantu.FastNetworking.NetworkCalls
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.FragmentScanBarcodeFromCameraBinding
import org.json.JSONObject

/**
 * The QR attendance scanner opened from the attendance list: the camera view of the code scanner,
 * a flash toggle and a scan from a picture. A decoded class code is posted to the QR route of the
 * stored attendance type (program or session: the program route; otherwise the course route) and
 * the reply's message is shown; a refused code lets the student scan again.
 */
class ScannerActivity : BaseActivity() {
    private lateinit var binding: FragmentScanBarcodeFromCameraBinding
    private lateinit var codeScanner: CodeScanner

    /**
     * This is registered as a property because AndroidX result launchers must be registered before
     * the activity starts. By the time a result arrives, onCreate has already set codeScanner.
     */
    private val cameraPermission = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) codeScanner.startPreview() else {
            ProjectUtils.showLong(this, getString(R.string.camera_permission_needed))
            finish()
        }
    }

    /**
     * Decodes the picked image at full size and copies its ARGB pixels row by row (stride = width)
     * into a luminance source. MultiFormatReader then looks for any supported code. ZXing throws
     * when it finds none, and that becomes null here.
     */
    private val pickPicture = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri == null) return@registerForActivityResult
        // A null stream or a file that is not an image leaves bitmap null. That reaches the same
        // toast as an image without a code.
        val bitmap = contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
        val text = bitmap?.let {
            val pixels = IntArray(it.width * it.height)
            it.getPixels(pixels, 0, it.width, 0, 0, it.width, it.height)
            try {
                MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(it.width, it.height, pixels)))).text
            } catch (e: Exception) {
                null
            }
        }
        if (text == null) ProjectUtils.showLong(this, getString(R.string.no_qr_code_in_image)) else logAttendance(text)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = FragmentScanBarcodeFromCameraBinding.inflate(layoutInflater)
        setContentView(binding.root)
        codeScanner = CodeScanner(this, binding.scannerView)
        // The scanner decodes on its own thread.
        codeScanner.setDecodeCallback(DecodeCallback { result -> runOnUiThread { logAttendance(result.text) } })
        // The state is read back from the scanner after it is set, so the icon and the label
        // follow what the scanner reports.
        binding.layoutFlashContainer.setOnClickListener {
            codeScanner.isFlashEnabled = !codeScanner.isFlashEnabled
            binding.imageViewFlash.isActivated = codeScanner.isFlashEnabled
            binding.textViewFlash.setText(if (codeScanner.isFlashEnabled) R.string.flash_on else R.string.flash_off)
        }
        binding.layoutScanFromFileContainer.setOnClickListener { pickPicture.launch("image/*") }
    }

    override fun onResume() {
        super.onResume()
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            codeScanner.startPreview()
        } else {
            cameraPermission.launch(Manifest.permission.CAMERA)
        }
    }

    override fun onPause() {
        codeScanner.releaseResources()
        super.onPause()
    }

    private fun logAttendance(code: String) {
        val type = sharedPrefrenceManager.attendanceTypeFromKey
        // Matching ignores case, so "complete_day" also picks the program route. Any other value
        // takes the course route.
        val program = type.equals("COMPLETE_DAY", true) || type.equals("MULTIPLE_SESSION", true)
        val route = if (program) APIUtils.STUDENT_LOG_QR_PROGRAM_TYPE_ATTENDANCE_METHOD else APIUtils.STUDENT_LOG_QR_COURSE_TYPE_ATTENDANCE_METHOD
        val networkCalls = NetworkCalls(this)
        val body = JSONObject().put("studentId", networkCalls.studentId).put("qrCode", code)
        networkCalls.getResponseWithPostJSONObjectMethod(this, "https://portal.example/$route", true, body) { status, message, response ->
            val reply = try {
                // The server's own message is used when the response is a JSON object with a
                // "message" key. A reply that is not JSON falls back to the callback's message,
                // and so does a null response, whose toString is "null".
                JSONObject(response.toString()).optString("message", message)
            } catch (e: Exception) {
                message
            }
            // The dialog is not cancelable, so OK is the only way out. A refused code calls
            // startPreview so the student can scan again.
            AlertDialog.Builder(this)
                .setTitle(R.string.scan_qr_code)
                .setMessage(reply)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok) { _, _ -> if (status) finish() else codeScanner.startPreview() }
                .show()
        }
    }
}
