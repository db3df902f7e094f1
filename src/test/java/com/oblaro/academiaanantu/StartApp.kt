package com.oblaro.academiaanantu

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.BackendStandIn
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start (README): the backend stand-in, then the manifest's launcher activity; prints the
 * screen's visible texts and saves it as target/screens/start.png. Run with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @Test fun start() {
        BackendStandIn.start()
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, launch).setup().get()
        // 150 rounds of idling, with 20 ms sleeps between them, give replies that arrive off the
        // main thread about three seconds to land.
        repeat(150) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        val root = activity.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 720, 1280)
        println("Screen: ${type.simpleName}")
        // Walks the view tree depth first; a view that is not visible is skipped along with its
        // children, and an empty text field prints its hint in brackets.
        fun show(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && (v.text.isNotEmpty() || v.hint != null)) println("  " + (v.text.ifEmpty { "[${v.hint}]" }))
            if (v is ViewGroup) (0 until v.childCount).forEach { show(v.getChildAt(it)) }
        }
        show(root)
        val bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // mkdirs creates target/screens when it is missing.
        val png = File("target/screens/start.png").apply { parentFile!!.mkdirs() }
        // PNG is lossless, so the quality value 100 has no effect on the output.
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved ${png.absolutePath}")
    }
}
