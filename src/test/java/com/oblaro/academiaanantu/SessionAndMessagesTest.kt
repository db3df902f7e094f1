package com.oblaro.academiaanantu

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import backend.BackendStandIn
import com.google.android.material.navigation.NavigationView
import com.oblaro.academiaanantu.Helpers.Enums.ClientType
import com.oblaro.academiaanantu.Modules.Circular.CircularActivity
import com.oblaro.academiaanantu.Modules.Circular.CircularDetailActivity
import com.oblaro.academiaanantu.Modules.Dashboard.DashboardActivity
import com.oblaro.academiaanantu.Modules.Dashboard.UpdateActivity
import com.oblaro.academiaanantu.Modules.Login.LoginActivity
import com.oblaro.academiaanantu.Modules.MyRequest.Main.MyRequestMainActivity
import com.oblaro.academiaanantu.Modules.Notification.NotificationDetailActivity
import com.oblaro.academiaanantu.Modules.Notification.NotificationListActivity
import com.oblaro.academiaanantu.Modules.ReRegistration.ReRegistrationActivity
import com.oblaro.academiaanantu.Utils.Flags
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.nio.file.Paths

class SessionAndMessagesTest : StandInTest() {

    private val parent = "standin-parent-7001"

    private fun dashboard(): DashboardActivity {
        signIn(parent)
        return launch(DashboardActivity::class.java)
    }

    /**
     * Ids may come back as Int or Long, so they are compared through Number; first() throws if no
     * message has that id.
     */
    private fun message(id: Int) = BackendStandIn.store().list("messages").first { (it["id"] as Number).toInt() == id }

    /**
     * performIdentifierAction runs the drawer item's handler as a tap would, without opening the
     * drawer.
     */
    private fun drawer(a: DashboardActivity, item: Int) =
        a.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)

    @Test fun updatePromptOnlyForANewerVersion() {
        val same = dashboard()
        // Waits until the version check has been requested, then idles for a while so its reply is
        // handled before asserting that nothing was started.
        await { requests("rest/mobilePlatformDetail/findByPlatform").takeIf { it > 0 } }
        repeat(30) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        // Drains every started intent; none may be UpdateActivity while the stored version is not
        // newer.
        assertTrue(generateSequence { shadowOf(same).nextStartedActivity }.none { it.component?.className == UpdateActivity::class.java.name })

        // Raising latestVersion makes the next dashboard start UpdateActivity, passing the
        // platform row as JSON.
        BackendStandIn.store().list("platformVersions").first { it["platform"] == "ANDROID" }.put("latestVersion", "2.0")
        val newer = launch(DashboardActivity::class.java)
        val update = started(newer, UpdateActivity::class.java)
        assertEquals("2.0", JSONObject(update.getStringExtra("json")!!).getString("latestVersion"))
    }

    @Test fun reRegistrationOpensForAVelocityParent() {
        // The client type is a global flag, so finally restores the default for the tests that
        // follow.
        Flags.clientType = ClientType.VELOCITY
        try {
            val a = dashboard()
            val next = started(a, ReRegistrationActivity::class.java)
            // Maya's next term is open and pending: the code registers the next term
            assertFalse(prefs.getBooleanValue("IsCurrentTerm"))
            assertEquals(81, prefs.succeedingProgramBatchSeatTypeConfigId)
            // Building the started screen from its intent shows it can be created from what the
            // dashboard passed.
            launch(ReRegistrationActivity::class.java, next)
        } finally {
            Flags.clientType = ClientType.DEFAULT
        }
    }

    @Test fun logOut() {
        val a = dashboard()
        drawer(a, R.id.logout_drawer)
        val login = started(a, LoginActivity::class.java)
        // Logging out reaches the backend twice, once for the push-notification record and once
        // for the session, and the stored record ends logged out.
        assertEquals(1, requests("rest/fireBasePersonInfo/logOutFireBase"))
        assertEquals(1, requests("logout"))
        assertEquals(false, BackendStandIn.store().list("fireBasePersonInfos").single()["loggedIn"])
        assertFalse(prefs.userLoginStatusFromKey)
        val shown = launch(LoginActivity::class.java, login)
        // Login status was cleared, so the login screen stays put and starts nothing.
        assertNull(shadowOf(shown).nextStartedActivity)
        assertEquals(View.VISIBLE, shown.findViewById<View>(R.id.btnLogin).visibility)
    }

    @Test fun shareTheAppAndRateIt() {
        val a = dashboard()
        drawer(a, R.id.share_app)
        // Share goes through a chooser, so the share intent is the chooser's EXTRA_INTENT.
        val share = shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        // The shared text ends with the store page for this package.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("https://play.google.com/store/apps/details?id=com.oblaro.academiaanantu"))
        drawer(a, R.id.rateReview)
        val rate = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, rate.action)
        // Rating opens a market URI for this package.
        assertEquals("market://details?id=com.oblaro.academiaanantu", rate.dataString)
    }

    @Test fun backTwiceExits() {
        val a = dashboard()
        a.onBackPressed()
        // Idling lets the snackbar show; the first back only warns.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(a.getString(R.string.press_again_to_exit),
            a.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString())
        assertFalse(a.isFinishing)
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }

    @Test fun badgeBellHomeAndExpiredSession() {
        signIn(parent)
        val a = launch(MyRequestMainActivity::class.java)
        // Robert's unread messages about Maya: 12008 and 12010
        val bell = a.newMenu!!.findItem(R.id.notificationRL).actionView!!
        // The badge pads the count with two spaces on each side; ifEmpty keeps await waiting until
        // the count has arrived.
        assertEquals("  2  ", await { bell.findViewById<TextView>(R.id.tvUnreadCount).text.toString().ifEmpty { null } })
        bell.performClick()
        started(a, NotificationListActivity::class.java)
        shadowOf(a).clickMenuItem(R.id.dashboardMenu)
        started(a, DashboardActivity::class.java)

        // An unknown token stands for an expired session: the screen clears the login status,
        // opens login and finishes.
        prefs.setAccessTokenInSP("standin-unknown-token")
        val expired = launch(MyRequestMainActivity::class.java)
        started(expired, LoginActivity::class.java)
        assertFalse(prefs.userLoginStatusFromKey)
        assertTrue(expired.isFinishing)
    }

    @Test fun notifications() {
        signIn(parent)
        val a = launch(NotificationListActivity::class.java)
        val list = a.findViewById<RecyclerView>(R.id.recyclerView)
        // Four seeded notifications for this parent.
        assertEquals(4, await { list.adapter?.itemCount })
        // Deleting a message in the store and pulling shows the list reloads from the backend,
        // dropping to 3 rows.
        BackendStandIn.store().list("messages").remove(message(12011))
        pull(a.findViewById(R.id.swipeContainer))
        await { list.adapter?.itemCount?.takeIf { it == 3 } }

        // newest first: 12010, Sports Day, unread, with a note attached
        list.laidOut().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val detail = started(a, NotificationDetailActivity::class.java)
        // Opening the detail marks the message read on the backend.
        await { (message(12010)["whetherRead"] as Boolean).takeIf { it } }
        val d = launch(NotificationDetailActivity::class.java, detail)
        assertEquals("Sports Day on 14 February", d.findViewById<TextView>(R.id.titleTV).text.toString())
        assertTrue(d.findViewById<TextView>(R.id.circularDetail).text.startsWith("Sports Day is on Friday 14 February"))

        // Opening the attachment downloads it once and hands a text/plain viewer to the chooser.
        val viewer = openAttachment(d, d.findViewById(R.id.attachmentsListView))
        assertEquals("text/plain", viewer.type)
        assertEquals(1, requests("rest/systemInternalMessagesResource/downloadAttachment/12102"))
    }

    @Test fun circulars() {
        signIn(parent)
        val a = launch(CircularActivity::class.java)
        val list = a.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(2, await { list.adapter?.itemCount })
        // Setting adhoc false drops message 12011 from the circulars after a refresh, leaving one
        // row.
        message(12011)["adhoc"] = false
        pull(a.findViewById(R.id.swipeContainer))
        await { list.adapter?.itemCount?.takeIf { it == 1 } }

        list.laidOut().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The same message as in the notifications test is shown, with the same attachment.
        val d = launch(CircularDetailActivity::class.java, started(a, CircularDetailActivity::class.java))
        assertEquals("Sports Day on 14 February", d.findViewById<TextView>(R.id.titleTV).text.toString())
        assertTrue(d.findViewById<TextView>(R.id.circularDetail).text.startsWith("Sports Day is on Friday 14 February"))

        val viewer = openAttachment(d, d.findViewById(R.id.attachmentsListView))
        assertEquals("text/plain", viewer.type)
        assertEquals(1, requests("rest/systemInternalMessagesResource/downloadAttachment/12102"))
    }
}
