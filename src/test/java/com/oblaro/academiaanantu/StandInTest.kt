package com.oblaro.academiaanantu

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.view.View
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import android.os.Looper
import backend.BackendStandIn
import com.oblaro.academiaanantu.FastNetworking.LoginManager
import com.oblaro.academiaanantu.Helpers.Enums.LoginResponseType
import com.oblaro.academiaanantu.Manager.SharedPrefrenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.nio.file.Paths

/** Runs against the backend stand-in, reset to its seed before each test. */
@RunWith(RobolectricTestRunner::class)
abstract class StandInTest {
    companion object {
        /**
         * Runs once per test class, before the first test.
         */
        @BeforeClass @JvmStatic fun startBackend() = BackendStandIn.start()
    }

    val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * A new manager on each read, over the app's shared preferences.
     */
    val prefs get() = SharedPrefrenceManager(app)

    @Before fun seed() = BackendStandIn.reset()

    /** Idles the main looper until [value] gives non-null, for up to 10 s. */
    fun <T> await(value: () -> T?): T {
        // Ten-second budget by wall clock; each round idles the main looper so posted callbacks
        // and replies run, then tries the value.
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(10)
        }
        // fail already throws; the throw after it only gives the function a path that matches its
        // T return type.
        fail("timed out"); throw AssertionError()
    }

    /** What validateUserNameAndPassword stores on a token reply, then the app's own chain from the features step. */
    fun signIn(token: String) {
        prefs.setAccessTokenInSP(token)
        prefs.setTokenTypeInSP("Bearer")
        var result: LoginResponseType? = null
        // The callback stores the outcome; await spins until it is set, and it must be TRUE.
        LoginManager(app).getFeaturesFromServer({ result = it }, false)
        assertEquals(LoginResponseType.TRUE, await { result })
    }

    /**
     * setup() takes the activity through create, start and resume and makes it visible.
     */
    fun <T : Activity> launch(cls: Class<T>, intent: Intent = Intent(app, cls)): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    /** Waits until [a] has started a screen of class [cls]; returns its intent. */
    fun started(a: Activity, cls: Class<*>): Intent = started(a) { it.component?.className == cls.name }

    fun started(a: Activity, match: (Intent) -> Boolean): Intent = await {
        // Consumes started intents in order until one matches; intents that don't match are
        // dropped, so a later call can no longer see them.
        generateSequence { shadowOf(a).nextStartedActivity }.firstOrNull(match)
    }

    /** How many requests for [path] the stand-in has served; read under the lock its server logs them under. */
    fun requests(path: String) = BackendStandIn.store().let { s -> synchronized(s.root()) { s.list("requests").count { it["path"] == path } } }

    fun RecyclerView.laidOut(): RecyclerView {
        // Under Robolectric a RecyclerView has no size until it is measured; a fixed 1080x1920
        // layout creates holders for the rows that fit.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        return this
    }

    /** What a pull on the list does: the layout's refresh listener runs. */
    fun pull(swipe: SwipeRefreshLayout) {
        // The refresh listener is private, so it is read by reflection and called directly.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /** The screen [a] started last, built and shown. */
    fun opened(a: Activity): Class<*> {
        val next = shadowOf(a).nextStartedActivity
        // The class comes from the intent's component, so the intent must name one.
        val cls = Class.forName(next.component!!.className)
        @Suppress("UNCHECKED_CAST")
        Robolectric.buildActivity(cls as Class<Activity>, next).setup()
        return cls
    }

    /** Opens the attachment at [row] of [list] on screen [a] and returns the viewer intent handed to the chooser. */
    fun openAttachment(a: Activity, list: ListView, row: Int = 0): Intent {
        // Downloads need a storage directory under Robolectric before the row is tapped.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/storage/emulated/0"))
        list.performItemClick(list.adapter.getView(row, null, list), row, 0)
        return chooser(a)
    }

    /** Waits until [a] has handed an intent to the chooser; returns that intent. */
    fun chooser(a: Activity): Intent = started(a) { it.action == Intent.ACTION_CHOOSER }.getParcelableExtra(Intent.EXTRA_INTENT)!!
}
