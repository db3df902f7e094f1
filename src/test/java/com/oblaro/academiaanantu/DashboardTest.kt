/*
 * Exercises the dashboard as it starts after sign-in: which feature tiles show and in what order,
 * where each tile and drawer item leads, pull-to-refresh, the campus logo and name, feedback mail,
 * password reset and the student and campus switches. dashboard signs in, builds DashboardActivity
 * with a plain intent and waits for tiles. tileViews forces a full layout of the window first, so
 * every tile of the RecyclerView is attached and can be read or clicked. Tests change the store's
 * records before a launch or a refresh, then read prefs and the store's request log to confirm
 * what the screens saved and sent.
 */
package com.oblaro.academiaanantu

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import backend.BackendStandIn
import com.google.android.material.navigation.NavigationView
import com.oblaro.academiaanantu.Manager.TranslationManager
import com.oblaro.academiaanantu.Modules.AcademiaDrive.DriveMainActivity
import com.oblaro.academiaanantu.Modules.Assignments.Assignment.AssignmentCourseActivity
import com.oblaro.academiaanantu.Modules.Attendance.AttendanceMainActivity
import com.oblaro.academiaanantu.Modules.Attendance.MultipleAttendanceMainActivity
import com.oblaro.academiaanantu.Modules.Circular.CircularActivity
import com.oblaro.academiaanantu.Modules.Dashboard.DashboardActivity
import com.oblaro.academiaanantu.Modules.Dashboard.FeedbackActivity
import com.oblaro.academiaanantu.Modules.Dashboard.ResetPassword
import com.oblaro.academiaanantu.Modules.Event.EventsActivity
import com.oblaro.academiaanantu.Modules.Exam.ResultReportActivity
import com.oblaro.academiaanantu.Modules.Fees.FeesMainActivity
import com.oblaro.academiaanantu.Modules.MyCourses.MyCoursesListActivity
import com.oblaro.academiaanantu.Modules.MyRequest.Main.MyRequestMainActivity
import com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Groups.GroupActivity
import com.oblaro.academiaanantu.Modules.TimeTable.TimeTableViewTypeActivity
import com.oblaro.academiaanantu.Modules.UserProfile.UserInfoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class DashboardTest : StandInTest() {

    private val tr get() = TranslationManager(app)

    /** The dashboard as LoginActivity starts it, once its tiles show. */
    private fun dashboard(token: String): DashboardActivity {
        signIn(token)
        val a = launch()
        // ifEmpty turns an empty tile list into null, so await keeps polling until the granted
        // features have loaded.
        await { tiles(a).ifEmpty { null } }
        return a
    }

    /**
     * Measures and lays out the whole window at 1080 by 20000 pixels. That is tall enough for the
     * RecyclerView to attach every tile, not only the rows that would fit on one screen.
     */
    private fun layout(a: Activity) = a.window.decorView.run {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 20000)
    }

    private fun tileViews(a: Activity): List<View> {
        layout(a)
        val rv = a.findViewById<RecyclerView>(R.id.rvModules)
        // The views are read again on each call, which is why eachTileOpensItsScreen calls
        // tileViews anew for every index.
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    private fun tiles(a: Activity) = tileViews(a).map { it.findViewById<TextView>(R.id.tvTitle).text.toString() }

    private fun drawer(a: Activity) = a.findViewById<NavigationView>(R.id.nav_view)

    /** Pulls to refresh and waits until the spinner stops. */
    private fun pull(a: Activity) {
        val swipe = a.findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
        // Setting isRefreshing first means the wait below sees the spinner stop only after the
        // refresh that pull runs has finished.
        swipe.isRefreshing = true
        pull(swipe)
        await { swipe.takeIf { !it.isRefreshing } }
    }

    /**
     * Starts the dashboard directly, without signIn, so it reuses the session already stored. The
     * logo and drawer tests use it to relaunch after changing the store or prefs.
     */
    private fun launch() = Robolectric.buildActivity(DashboardActivity::class.java, Intent(app, DashboardActivity::class.java)).setup().get()

    /**
     * The store's feature-privilege record for userId; first throws if the user has none. Tests
     * assign its featureIds list in place.
     */
    private fun featureIds(userId: Int) = BackendStandIn.store().list("featurePrivileges").first { (it["userId"] as Number).toInt() == userId }

    @Test fun tilesAreTheGrantedFeaturesInTheDashboardsOrder() {
        // served in reverse order, without fees; services (10250) is never granted
        featureIds(7001)["featureIds"] = listOf(10251, 9056, 9055, 9054, 9053, 9052, 9460, 9048, 9049, 9039, 9558, 9787)
        // Twelve ids are served but only nine tiles show, in the dashboard's order rather than the
        // served order.
        val a = dashboard("standin-parent-7001")
        with(tr) {
            assertEquals(listOf(MYCOURSE_KEY, ATTENDANCE_KEY, ASSIGNMENT_KEY, EXAMRESULT_KEY, EVENT_KEY, TIMETABLE_KEY,
                CIRCULAR_KEY, ACADEMIA_DRIVE_KEY, GROUPS_KEY), tiles(a))
        }
    }

    @Test fun eachTileOpensItsScreen() {
        val a = dashboard("standin-parent-7001")
        val expected = listOf(MyCoursesListActivity::class.java, AttendanceMainActivity::class.java, FeesMainActivity::class.java,
            AssignmentCourseActivity::class.java, ResultReportActivity::class.java, EventsActivity::class.java,
            TimeTableViewTypeActivity::class.java, CircularActivity::class.java, DriveMainActivity::class.java, GroupActivity::class.java)
        // tileViews is called again for every index, so each click goes to a freshly laid-out
        // tile; opened reports which screen that click started.
        val opened = tileViews(a).indices.map { i ->
            tileViews(a)[i].performClick()
            opened(a)
        }
        assertEquals(expected, opened)

        // several attendance types at the campus open the multiple-attendance screen
        BackendStandIn.store().list("attendanceSettings").add(mutableMapOf("id" to 803, "academyLocationId" to 101, "studentAttendanceType" to "COMPLETE_DAY"))
        // A fresh dashboard is needed to read the added attendance setting; tile 1 is attendance
        // in this parent's order.
        val b = dashboard("standin-parent-7001")
        tileViews(b)[1].performClick()
        assertEquals(MultipleAttendanceMainActivity::class.java, opened(b))
    }

    @Test fun pullToRefreshReloadsTilesLogoCurrenciesAndBadge() {
        val a = dashboard("standin-student-5001")
        // The grants change after launch, so only the refresh can bring the two-tile list.
        featureIds(5001)["featureIds"] = listOf(9559, 9020)
        val paths = listOf("rest/authentication/featurePrivilegesForMobileApp", "rest/academyLocation/downloadLogo",
            "rest/feePlan/findAllActiveCurrency", "rest/systemInternalMessagesResource/findUnreadMessageCount")
        for (path in paths) await { requests(path).takeIf { it > 0 } } // the launch's own calls are in
        // Clearing the log makes each count below come from the refresh alone, so a count of one
        // per path shows the refresh sent every request exactly once.
        BackendStandIn.store().list("requests").clear()
        pull(a)
        assertEquals(listOf(tr.MYCOURSE_KEY, tr.ATTENDANCE_KEY), tiles(a))
        // The path is the assertion message, naming the call whose count is off.
        for (path in paths) assertEquals(path, 1, await { requests(path).takeIf { it > 0 } })
    }

    @Test fun academyLogoAndName_orTheDefault() {
        val a = dashboard("standin-student-5001")
        val name = a.findViewById<TextView>(R.id.tvAcademyLocationName)
        // The campus name stored in prefs must reach the label; an empty text is mapped to null so
        // await waits for it.
        assertEquals(prefs.academyLocationNameInSP, await { name.text.toString().ifEmpty { null } })
        assertEquals(View.VISIBLE, name.visibility)
        // The logo must not be created from the bundled academia_logo resource.
        assertNotEquals(R.drawable.academia_logo, shadowOf(a.findViewById<ImageView>(R.id.ivAcademyLocation).drawable).createdFromResId)

        // Campus 101's logo is emptied, and the relaunched dashboard must fall back to the bundled
        // academia_logo drawable.
        BackendStandIn.store().list("academyLocations").first { (it["id"] as Number).toInt() == 101 }["logo"] = ""
        val b = launch()
        val logo = b.findViewById<ImageView>(R.id.ivAcademyLocation)
        await { logo.drawable?.takeIf { shadowOf(it).createdFromResId == R.drawable.academia_logo } }
    }

    @Test fun drawerShowsTheUserAndOpensItsItems() {
        val a = dashboard("standin-student-5001")
        val header = drawer(a).getHeaderView(0)
        assertEquals("Maya Rose Mendez", header.findViewById<TextView>(R.id.drawerHeaderUserName).text.toString())
        assertEquals("maya.mendez@riverside.example", header.findViewById<TextView>(R.id.drawerHeaderEmail).text.toString())
        val photo = header.findViewById<ImageView>(R.id.profilePicHeader)
        assertTrue(photo.drawable is android.graphics.drawable.BitmapDrawable) // the stored image
        // without a stored image, the photo comes from the uploads path
        prefs.setUserImageLongInSP("")
        // The relaunch rebuilds the header without the stored image, so the photo is asked for
        // from the uploads path of user 5001.
        launch()
        await { requests("resources/images/uploads/students/5001/photo.png").takeIf { it > 0 } }

        // Each drawer id is run through the menu's identifier action, as a tap on the item would
        // be, and opened takes the screen it started. The first dashboard a is used here; the
        // relaunch only served the photo check.
        val opened = listOf(R.id.myRequest, R.id.feedback, R.id.reset_drawer, R.id.myProfile).map {
            drawer(a).menu.performIdentifierAction(it, 0)
            opened(a)
        }
        assertEquals(listOf(MyRequestMainActivity::class.java, FeedbackActivity::class.java, ResetPassword::class.java,
            UserInfoActivity::class.java), opened)
    }

    @Test fun feedbackIsMailedToTheServersAddresses() {
        val a = dashboard("standin-student-5001")
        drawer(a).menu.performIdentifierAction(R.id.feedback, 0)
        val f = launch(FeedbackActivity::class.java, started(a, FeedbackActivity::class.java))
        await { ShadowDialog.getLatestDialog()?.takeIf { !it.isShowing } } // the addresses have come
        val text = f.findViewById<EditText>(R.id.etFeedback)
        f.findViewById<View>(R.id.btnSubmit).performClick()
        // An empty message is refused: the hint shows as the field error and no mail is started.
        assertEquals(app.getString(R.string.feedback_hint), text.error.toString())
        assertEquals(null, shadowOf(f).nextStartedActivity)
        text.setText("Please add the bus timings")
        f.findViewById<View>(R.id.btnSubmit).performClick()
        val mail = chooser(f)
        // The recipients must be exactly the addresses in the store's feedback list, in the same
        // order.
        assertEquals(BackendStandIn.store().list("feedbackEmails").map { it["emailId"] }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        assertEquals("Please add the bus timings", mail.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test fun resetPasswordNeedsTheCurrentOne() {
        val a = dashboard("standin-student-5001")
        drawer(a).menu.performIdentifierAction(R.id.reset_drawer, 0)
        val r = launch(ResetPassword::class.java, started(a, ResetPassword::class.java))
        // Fills the three fields (confirm defaults to new), submits and waits for the
        // error-message alert. It dismisses the alert before returning its text, so no dialog is
        // left for the next call.
        fun submit(current: String, new: String, confirm: String = new): String {
            listOf(R.id.etCurrentPassword to current, R.id.etNewPassword to new, R.id.etConfirmPassword to confirm).forEach { (id, v) -> r.findViewById<EditText>(id).setText(v) }
            r.findViewById<View>(R.id.btnSubmit).performClick()
            val alert = await { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.findViewById<View>(R.id.errorMessageTextView) != null } }
            alert.dismiss()
            return alert.findViewById<TextView>(R.id.errorMessageTextView).text.toString()
        }
        // The test keeps this user record and reads the password from it after each submit.
        val user = BackendStandIn.store().byId("users", 5001)!!
        // An empty field and a mismatched confirmation are caught on the screen. The wrong current
        // password comes back as the server's message.
        assertEquals(app.getString(R.string.please_fill_all_fields), submit("", "River#2026"))
        assertEquals(app.getString(R.string.passwords_do_not_match), submit("Maya#2025", "River#2026", "River#2025"))
        assertEquals("The current password is wrong", submit("maya2025", "River#2026"))
        assertEquals(listOf(1, "Maya#2025"), listOf(requests("rest/users/resetPassword"), user["password"])) // the screen's own checks sent nothing
        assertEquals(app.getString(R.string.password_changed), submit("Maya#2025", "River#2026"))
        assertEquals("River#2026", user["password"])
    }

    @Test fun switchStudentOnlyWithASibling() {
        // a parent with one child is not offered the switch
        BackendStandIn.store().list("parentStudentMappings").removeIf { (it["studentId"] as Number).toInt() == 5002 }
        val one = dashboard("standin-parent-7001")
        // Waits for the sibling request so that the refresh below runs after it; with one child
        // left, the switch item must stay hidden.
        await { requests("rest/parentStudentMapping/getAssociatedSibling").takeIf { it > 0 } }
        pull(one)
        assertFalse(drawer(one).menu.findItem(R.id.switch_student).isVisible)

        // The second half starts from the store's reset data.
        BackendStandIn.reset()
        // The sibling path is put under held in the store's root before the dashboard starts.
        // Removing it later, while holding a lock on that same root object, lets the sibling reply
        // through.
        val store = BackendStandIn.store().root().apply { put("held", "rest/parentStudentMapping/getAssociatedSibling") }
        val a = dashboard("standin-parent-7001")
        val before = tiles(a)
        val item = drawer(a).menu.findItem(R.id.switch_student)
        synchronized(store) { store.remove("held") } // the sibling reply comes after the tiles, and shows the item
        await { item.takeIf { it.isVisible } }
        await { pull(a); item.takeIf { it.isVisible } } // and a refresh keeps it
        drawer(a).menu.performIdentifierAction(R.id.switch_student, 0)
        val list = await { ShadowDialog.getLatestDialog()?.findViewById<ListView>(R.id.listViewForSwitchStudents) }
        // The adapter items are JSONObjects; the child with studentId 5002 is found by id, not by
        // position.
        val leo = (0 until list.adapter.count).first { (list.adapter.getItem(it) as org.json.JSONObject).getInt("studentId") == 5002 }
        list.performItemClick(list.adapter.getView(leo, null, list), leo, 0)
        val name = drawer(a).getHeaderView(0).findViewById<TextView>(R.id.drawerHeaderUserName)
        await { name.text.toString().takeIf { it == "Leo Mendez" } }
        // The switch writes the chosen child's id to prefs as the current user.
        assertEquals(5002, prefs.userIDFromKey)
        assertEquals(before, tiles(a)) // the parent's grants, unchanged by the switch
    }

    @Test fun switchBrandCampus() {
        val a = dashboard("standin-student-5001")
        // The log is cleared so that the logo request counted below is the switch's own.
        BackendStandIn.store().list("requests").clear()
        drawer(a).menu.performIdentifierAction(R.id.switch_brand, 0)
        val list = await { ShadowDialog.getLatestDialog()?.findViewById<ListView>(R.id.listViewForSwitchCampus) }
        val names = (0 until list.adapter.count).map {
            list.adapter.getView(it, null, list).findViewById<TextView>(R.id.tvCampusName).text.toString()
        }
        assertEquals(listOf("Riverside Main Campus", "Riverside North Campus"), names)
        // Row 1 is the second campus. Choosing it saves its id and name in prefs and reloads the
        // programs, the logo and the name label.
        list.performItemClick(list.adapter.getView(1, null, list), 1, 0)
        assertEquals(102, prefs.academyLocationIDFromKey)
        assertEquals("Riverside North Campus", prefs.academyLocationNameInSP)
        await { requests("rest/programBatchStudent/findAllProgramsByStudentId").takeIf { it > 0 } }
        assertEquals(1, await { requests("rest/academyLocation/downloadLogo").takeIf { it > 0 } })
        val name = a.findViewById<TextView>(R.id.tvAcademyLocationName)
        await { name.text.toString().takeIf { it == "Riverside North Campus" } }
    }
}
