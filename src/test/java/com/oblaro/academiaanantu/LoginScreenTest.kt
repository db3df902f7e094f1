/*
 * Checks the login screen through Robolectric. Each test builds LoginActivity, acts on its views
 * and waits on what the screen shows, while BackendStandIn supplies the replies. Tests change the
 * store's version or social-client entries before launch to steer what the screen does at startup
 * or on the login tap. requests counts how often a path was called, so a test can prove that a
 * step sent nothing. Dialogs are matched by the texts found anywhere in their view tree, because
 * other requests may open dialogs of their own.
 */
package com.oblaro.academiaanantu

import android.app.Activity
import android.content.Intent
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import backend.BackendStandIn
import com.oblaro.academiaanantu.Modules.Dashboard.DashboardActivity
import com.oblaro.academiaanantu.Modules.Dashboard.UpdateActivity
import com.oblaro.academiaanantu.Modules.Login.LoginActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class LoginScreenTest : StandInTest() {

    /**
     * setup takes the activity through its lifecycle up to visible, so the startup requests have
     * gone out by the time it returns.
     */
    private fun launch(): LoginActivity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    /**
     * Depth-first, in child order, collects the text of every TextView under v; a Button is a
     * TextView, so its label is included, and any other view adds nothing.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** Waits for a dialog showing [text] (other requests' dialogs may open after it). */
    private fun awaitDialog(text: String) = await {
        // Searches from the newest shown dialog back and skips dismissed ones; lastOrNull gives
        // null until a match appears, so await keeps polling.
        ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && text in texts(it.window!!.decorView) }
    }

    private fun LoginActivity.type(user: String, password: String) {
        findViewById<EditText>(R.id.etUsername).setText(user)
        findViewById<EditText>(R.id.etPassword).setText(password)
    }

    /**
     * The instance label fills in from a server reply, so it is awaited, while the app version and
     * URL labels are read at once. The backend is restarted in finally, so a failed assertion does
     * not leave it stopped for the next tests.
     */
    @Test fun showsServerBuildAppVersionAndInstance_orServerDown() {
        val a = launch()
        assertEquals("Riverside ERP 5.2.1 | ", await { a.findViewById<TextView>(R.id.tvInstanceVersion).text.toString().ifEmpty { null } })
        assertEquals("V1.0 | ", a.findViewById<TextView>(R.id.tvAppVersion).text.toString())
        assertEquals("portal.university.example", a.findViewById<TextView>(R.id.tvInstanceURL).text.toString())
        BackendStandIn.stop()
        try {
            val down = launch()
            awaitDialog(down.getString(R.string.server_is_down_for_maintenance))
        } finally {
            BackendStandIn.start()
        }
    }

    /**
     * An empty username, and then an empty password, each set an error on their own field and send
     * no token request. Only with both fields filled does the tap reach oauth/token, once, and end
     * on the licence-expired dialog.
     */
    @Test fun loginMeetsTheLicenceCheck_andEmptyFieldsSendNothing() {
        val a = launch()
        val user = a.findViewById<EditText>(R.id.etUsername)
        val password = a.findViewById<EditText>(R.id.etPassword)
        a.findViewById<View>(R.id.btnLogin).performClick()
        assertEquals("Please Enter User Name", user.error)
        a.type("S1001", "")
        a.findViewById<View>(R.id.btnLogin).performClick()
        assertEquals("Please Enter Password", password.error)
        assertEquals(0, requests("oauth/token"))

        a.type("S1001", "secret")
        a.findViewById<View>(R.id.btnLogin).performClick()
        awaitDialog(a.getString(R.string.application_license_expired))
        assertEquals(1, requests("oauth/token"))
    }

    /**
     * The first tap clears the transformation so the password shows as plain text; the second tap
     * puts a PasswordTransformationMethod back.
     */
    @Test fun eyeButtonShowsAndHidesThePassword() {
        val a = launch()
        val password = a.findViewById<EditText>(R.id.etPassword)
        val eye = a.findViewById<View>(R.id.ivHideShowPassword)
        eye.performClick()
        assertNull(password.transformationMethod)
        eye.performClick()
        assertTrue(password.transformationMethod is PasswordTransformationMethod)
    }

    @Test fun forgotPassword() {
        val a = launch()
        // Each send taps the button again and works on the latest dialog, so every attempt uses a
        // fresh dialog.
        fun send(email: String) {
            a.findViewById<View>(R.id.btnForgotPassword).performClick()
            val dialog = ShadowDialog.getLatestDialog()
            dialog.findViewById<EditText>(R.id.etUsername).setText(email)
            dialog.findViewById<Button>(R.id.btnSend).performClick()
        }
        // An empty address is refused with a toast before any request is sent; a registered
        // address and an unknown one end on different dialogs.
        send("")
        assertEquals("Please enter the username", ShadowToast.getTextOfLatestToast())
        send("maya.mendez@riverside.example")
        awaitDialog(a.getString(R.string.please_check_your_registered_email))
        send("nobody@nowhere.example")
        awaitDialog(a.getString(R.string.user_not_found))
    }

    /**
     * The Google button appears only once the server has reported a social client, so its
     * visibility is awaited. A RESULT_OK with an empty Intent carries no account, and the screen
     * answers with the something-went-wrong toast. Once socialClients is cleared, a fresh launch
     * hides the button.
     */
    @Test fun googleSignInOfferedByTheServer_andNoAccount() {
        val a = launch()
        val google = a.findViewById<View>(R.id.btnGoogle)
        await { google.takeIf { it.visibility == View.VISIBLE } }
        google.performClick()
        val started = shadowOf(a).nextStartedActivityForResult
        // Passing the started intent back to receiveResult routes the reply to that request's
        // code.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, Intent())
        assertEquals(a.getString(R.string.something_went_wrong), await { ShadowToast.getTextOfLatestToast() })

        BackendStandIn.store().list("socialClients").clear()
        val b = launch()
        await { b.findViewById<View>(R.id.btnGoogle).takeIf { it.visibility == View.GONE } }
    }

    /**
     * A newer latestVersion together with isForceUpdate makes the login tap open UpdateActivity
     * before any token request, and the version reply reaches that screen as the json extra.
     */
    @Test fun forcedUpdateOpensUpdateScreen() {
        BackendStandIn.store().list("platformVersions").first { it["platform"] == "ANDROID" }
            .apply { put("latestVersion", "2.0"); put("isForceUpdate", true) }
        val a = launch()
        a.type("S1001", "secret")
        a.findViewById<View>(R.id.btnLogin).performClick()
        // Each call to nextStartedActivity consumes one intent, and takeIf drops any intent not
        // aimed at UpdateActivity, so other started screens are skipped while waiting.
        val next = await { shadowOf(a).nextStartedActivity?.takeIf { it.component?.className == UpdateActivity::class.java.name } }
        assertEquals("2.0", JSONObject(next.getStringExtra("json")!!).getString("latestVersion"))
        assertEquals(0, requests("oauth/token"))
    }

    /**
     * Without latestVersion, the version check stops at its own dialog, closes the progress dialog
     * and never asks for a token.
     */
    @Test fun versionReplyWithoutALatestVersionSaysSo() {
        BackendStandIn.store().list("platformVersions").first { it["platform"] == "ANDROID" }.remove("latestVersion")
        val a = launch()
        a.type("S1001", "secret")
        a.findViewById<View>(R.id.btnLogin).performClick()
        awaitDialog(a.getString(R.string.versioning_api_data_not_set))
        assertFalse(a.acProgressFlowerDialog!!.isShowing)
        assertEquals(0, requests("oauth/token"))
    }

    /**
     * With no session, the saved username and password fill the form. Once signIn has stored a
     * session, a fresh launch goes straight to DashboardActivity. The dashboard is built from that
     * same intent, and the test waits for its module list to hold at least one tile.
     */
    @Test fun staysSignedIn_orPrefillsTheForm() {
        prefs.setUserNameInSP("S1001")
        prefs.setPasswordInSP("secret")
        val a = launch()
        assertEquals("S1001", a.findViewById<EditText>(R.id.etUsername).text.toString())
        assertEquals("secret", a.findViewById<EditText>(R.id.etPassword).text.toString())

        signIn("standin-student-5001")
        val b = launch()
        val next = shadowOf(b).nextStartedActivity
        assertEquals(DashboardActivity::class.java.name, next.component!!.className)
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java, next).setup().get()
        val tiles = dashboard.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvModules)
        await { tiles.adapter?.itemCount?.takeIf { it > 0 } }
    }
}
