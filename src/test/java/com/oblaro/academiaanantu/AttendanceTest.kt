package com.oblaro.academiaanantu

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendStandIn
import com.oblaro.academiaanantu.Manager.TranslationManager
import com.oblaro.academiaanantu.Modules.Attendance.AttendanceMainActivity
import com.oblaro.academiaanantu.Modules.Dashboard.DashboardActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class AttendanceTest : StandInTest() {

    private val tr get() = TranslationManager(app)
    private val store get() = BackendStandIn.store()

    /** Sets the main campus's attendance types, signs in, taps the dashboard's attendance tile and returns the screen it opens. */
    private fun fromTile(vararg types: String, token: String = "standin-student-5001"): Activity {
        val settings = store.list("attendanceSettings")
        settings.removeIf { it["academyLocationId"].toString() == "101" }
        types.forEach { settings.add(mutableMapOf("academyLocationId" to 101, "studentAttendanceType" to it)) }
        signIn(token)
        val d = launch(DashboardActivity::class.java)
        val rv = d.findViewById<RecyclerView>(R.id.rvModules)
        await { rv.laidOut(); (0 until rv.childCount).map { rv.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(R.id.tvTitle).text == tr.ATTENDANCE_KEY } }.performClick()
        return next(d)
    }

    /** The screen [a] started last, built and shown. */
    @Suppress("UNCHECKED_CAST")
    private fun next(a: Activity): Activity {
        val intent = await { shadowOf(a).nextStartedActivity }
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
    }

    /** The rows of an attendance list once loaded: name and counts. */
    private fun rows(a: AttendanceMainActivity) = await {
        val rv = a.binding.includeRV.recyclerView.laidOut()
        (0 until rv.childCount).map { rv.getChildAt(it) }.ifEmpty { null }
    }.map { it.findViewById<TextView>(R.id.tvName).text.toString() + " | " + it.findViewById<TextView>(R.id.tvCounts).text }

    private fun counts(present: Int, absent: Int, total: Int) =
        "${tr.PRESENT_KEY}: $present   ${tr.ABSENT_KEY}: $absent   ${tr.TOTAL_CLASSES_KEY}: $total"

    @Test fun programWise_rowsFromTheStandIn_emptyShowsTheMessage() {
        val a = fromTile("COMPLETE_DAY") as AttendanceMainActivity
        assertEquals(listOf("Grade 8 - 8-A | " + counts(3, 1, 5)), rows(a))

        store.list("attendanceRecords").removeIf { it["studentId"].toString() == "5001" }
        val b = fromTile("COMPLETE_DAY") as AttendanceMainActivity
        val state = b.binding.includeRV.superStateView
        assertEquals(tr.ATTENDANCE_INFO_ERROR_KEY, await { state.titleText?.ifEmpty { null } })
        assertEquals(View.VISIBLE, state.visibility)
    }
}
