package com.oblaro.academiaanantu

import android.app.Application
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Runs against the backend stand-in, reset to its seed before each test. */
@RunWith(RobolectricTestRunner::class)
abstract class StandInTest {
    companion object {
        @BeforeClass @JvmStatic fun startBackend() = BackendStandIn.start()
    }

    val app: Application get() = RuntimeEnvironment.getApplication()
    val prefs get() = SharedPrefrenceManager(app)

    @Before fun seed() = BackendStandIn.reset()

    /** Idles the main looper until [value] gives non-null, for up to 10 s. */
    fun <T> await(value: () -> T?): T {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(10)
        }
        fail("timed out"); throw AssertionError()
    }

    /** What validateUserNameAndPassword stores on a token reply, then the app's own chain from the features step. */
    fun signIn(token: String) {
        prefs.setAccessTokenInSP(token)
        prefs.setTokenTypeInSP("Bearer")
        var result: LoginResponseType? = null
        LoginManager(app).getFeaturesFromServer({ result = it }, false)
        assertEquals(LoginResponseType.TRUE, await { result })
    }
}
