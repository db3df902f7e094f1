/*
 * Drives the attendance screens through Robolectric against records held in
 * BackendStandIn.store(). Each test edits the store, signs in, opens the dashboard tile and reads
 * the resulting list, details, filter or scanner screens. next() builds whichever activity the
 * previous one started. For filter dialogs started for a result, the tests pass the result back by
 * hand with receiveResult. Later steps mutate store lists and then pull to refresh or reopen, so
 * store edits must come before the load they are meant to affect.
 */
package com.oblaro.academiaanantu

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.GridView
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import backend.BackendStandIn
import com.oblaro.academiaanantu.Manager.TranslationManager
import com.oblaro.academiaanantu.Modules.Attendance.AttendanceDetailsActivity
import com.oblaro.academiaanantu.Modules.Attendance.AttendanceMainActivity
import com.oblaro.academiaanantu.Modules.Attendance.MultipleAttendanceMainActivity
import com.oblaro.academiaanantu.Modules.Attendance.Dialogs.AttendanceCourseFilterDialog
import com.oblaro.academiaanantu.Modules.Attendance.Dialogs.AttendanceFilterDialog
import com.oblaro.academiaanantu.Modules.Dashboard.DashboardActivity
import com.oblaro.academiaanantu.QRScanner.ScannerActivity
import com.budiyev.android.codescanner.CodeScanner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class AttendanceTest : StandInTest() {

    /**
     * Builds a new TranslationManager on each access; its keys are compared with the text on
     * screen.
     */
    private val tr get() = TranslationManager(app)
    private val store get() = BackendStandIn.store()

    /** Sets the main campus's attendance types, signs in, taps the dashboard's attendance tile and returns the screen it opens. */
    private fun fromTile(vararg types: String): Activity {
        // Replaces campus 101's settings rows with one per type given. One type opens a list
        // directly, while two open the hub, as in severalTypes. Comparing with toString matches
        // 101 whatever numeric type the store holds.
        val settings = store.list("attendanceSettings")
        settings.removeIf { it["academyLocationId"].toString() == "101" }
        types.forEach { settings.add(mutableMapOf("academyLocationId" to 101, "studentAttendanceType" to it)) }
        signIn("standin-student-5001")
        val d = launch(DashboardActivity::class.java)
        val rv = d.findViewById<RecyclerView>(R.id.rvModules)
        // Finds the laid-out tile whose title equals the translated ATTENDANCE_KEY; the block
        // gives null until that tile exists.
        await { rv.laidOut(); (0 until rv.childCount).map { rv.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(R.id.tvTitle).text == tr.ATTENDANCE_KEY } }.performClick()
        return next(d)
    }

    /** The screen [a] started last, built and shown. */
    @Suppress("UNCHECKED_CAST")
    private fun next(a: Activity, forResult: Boolean = false): Activity {
        // For-result starts are only peeked, so that receiveResult can later take the same request
        // with nextStartedActivityForResult. Plain starts are consumed.
        val intent = await { if (forResult) shadowOf(a).peekNextStartedActivityForResult()?.intent else shadowOf(a).nextStartedActivity }
        // Builds the class named in the intent, using that intent, and setup() takes it through
        // create, start and resume.
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
    }

    /** The rows of an attendance list once loaded: name and counts. */
    private fun rows(a: AttendanceMainActivity) = await {
        // ifEmpty gives null while the list has no children, so the result holds at least one row.
        val rv = a.binding.includeRV.recyclerView.laidOut()
        (0 until rv.childCount).map { rv.getChildAt(it) }.ifEmpty { null }
    }.map { it.findViewById<TextView>(R.id.tvName).text.toString() + " | " + it.findViewById<TextView>(R.id.tvCounts).text }

    /**
     * Mirrors the row text. For example, counts(3, 1, 5) is the present label, ": 3", three
     * spaces, the absent label, ": 1", three spaces, then the total label and ": 5".
     */
    private fun counts(present: Int, absent: Int, total: Int) =
        "${tr.PRESENT_KEY}: $present   ${tr.ABSENT_KEY}: $absent   ${tr.TOTAL_CLASSES_KEY}: $total"

    @Test fun programWise_rowsFromTheStandIn_emptyShowsTheMessage() {
        val a = fromTile("COMPLETE_DAY") as AttendanceMainActivity
        // The September to October records give 3 present, 1 absent and 1 late; the late mark
        // counts only toward the total of 5.
        assertEquals(listOf("Grade 8 - 8-A | " + counts(3, 1, 5)), rows(a))

        // Once every record for student 5001 is gone, a newly opened list shows the empty-state
        // message instead of rows.
        store.list("attendanceRecords").removeIf { it["studentId"].toString() == "5001" }
        val b = fromTile("COMPLETE_DAY") as AttendanceMainActivity
        val state = b.binding.includeRV.superStateView
        assertEquals(tr.ATTENDANCE_INFO_ERROR_KEY, await { state.titleText?.ifEmpty { null } })
        assertEquals(View.VISIBLE, state.visibility)
    }

    @Test fun sessionWise_rowsFromTheStandIn() {
        val a = fromTile("MULTIPLE_SESSION") as AttendanceMainActivity
        assertEquals(listOf("Grade 8 - 8-A | " + counts(3, 1, 4)), rows(a))
    }

    @Test fun courseWise_rowsAndConsolidatedStrip_zeroTotalHidesIt() {
        val a = fromTile("COURSE_LEVEL") as AttendanceMainActivity
        // The consolidated strip adds up the rows: presents 3 + 1 = 4 over totals 4 + 2 = 6, so
        // present is 4/6 = 66.7% and absent 2/6 = 33.3%.
        assertEquals(listOf("Mathematics | " + counts(3, 1, 4), "English | " + counts(1, 1, 2)), rows(a))
        assertEquals("4/6", await { a.binding.tvConsolidated.text.toString().takeIf { it == "4/6" } })
        a.binding.llConsolidated.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("66.7%", dialog.findViewById<TextView>(R.id.tvPresentPercentage2).text.toString())
        assertEquals("33.3%", dialog.findViewById<TextView>(R.id.tvAbsentPercentage2).text.toString())

        // With no course-level records the total is zero, so after a refresh the strip goes GONE.
        store.list("attendanceRecords").removeIf { it["attendanceType"] == "COURSE_LEVEL" }
        pull(a.binding.includeRV.swipeContainer)
        await { a.binding.llConsolidated.takeIf { it.visibility == View.GONE } }
    }

    /** Picks a date in the date dialog that a tap on [field] opens. */
    private fun pick(field: TextView, year: Int, month: Int, day: Int) {
        field.performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(year, month, day)
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * A spinner with no adapter yields an empty list.
     */
    private fun names(spinner: Spinner) = (0 until (spinner.adapter?.count ?: 0)).map { spinner.adapter.getItem(it).toString() }

    @Test fun filter_chainedLists_bothDates_applyReloads_resetRestores() {
        val a = fromTile("COMPLETE_DAY") as AttendanceMainActivity
        rows(a)
        a.binding.ivFilter.performClick()
        val f = next(a, forResult = true) as AttendanceFilterDialog
        val b = f.binding
        // The spinners fill in asynchronously, so the test waits until the section list is
        // non-empty before reading any of them.
        assertEquals(listOf("8-A", "8-B"), await { names(b.spnSection).ifEmpty { null } })
        assertEquals(listOf("Grade 8", "Grade 7"), names(b.spnProgram))
        assertEquals(listOf("Term 1", "Term 2"), names(b.spnPeriod))

        // With only a start date, Apply shows a toast and returns no result.
        pick(b.tvStartDate, 2024, 8, 1)
        b.btnApply.performClick()
        assertEquals("Please select both the date filters!", ShadowToast.getTextOfLatestToast())
        pick(b.tvEndDate, 2024, 8, 30)
        b.btnApply.performClick()
        // Passes the dialog's result code and intent back to the list against the request intent
        // that next() left unconsumed.
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, shadowOf(f).resultCode, shadowOf(f).resultIntent)
        // September alone holds present, absent, present, which gives 2, 1, 3.
        await { rows(a).takeIf { it == listOf("Grade 8 - 8-A | " + counts(2, 1, 3)) } }

        a.binding.ivFilter.performClick()
        val g = (next(a, forResult = true) as AttendanceFilterDialog).binding
        await { names(g.spnSection).ifEmpty { null } }
        // Choosing Grade 7 changes the batch list to 2023-2024. Reset then restores Grade 8, its
        // 2024-2025 batch and an empty start date.
        g.spnProgram.setSelection(1)
        await { g.spnBatch.takeIf { names(it) == listOf("2023-2024") } }
        g.btnReset.performClick()
        await { g.spnBatch.takeIf { names(it) == listOf("2024-2025") } }
        assertEquals("Grade 8", g.spnProgram.selectedItem.toString())
        assertEquals("", g.tvStartDate.text.toString())
    }

    @Test fun courseFilter_chainedCoursesAndVariants_percentageAndDates_applyReloads() {
        val a = fromTile("COURSE_LEVEL") as AttendanceMainActivity
        rows(a)
        a.binding.ivFilter.performClick()
        val f = next(a, forResult = true) as AttendanceCourseFilterDialog
        val b = f.binding!!
        // Course index 0 is the "all courses" entry, which has no variants; choosing Mathematics
        // loads MATH8-A.
        assertEquals(listOf(app.getString(R.string.all_courses), "Mathematics", "English", "Science"), await { names(b.spnCourse).ifEmpty { null } })
        b.spnCourse.setSelection(1)
        await { b.spnCourseVariant.takeIf { names(it) == listOf("MATH8-A") } }
        b.spnCourse.setSelection(0)
        await { b.spnCourseVariant.takeIf { names(it).isEmpty() } }

        b.etPercentageFrom.setText("60")
        pick(b.tvStartDate, 2024, 8, 1)
        pick(b.tvEndDate, 2024, 8, 30)
        b.btnApply.performClick()
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, shadowOf(f).resultCode, shadowOf(f).resultIntent)
        // Only Mathematics stays listed, at 2 of 3 = 66.7%, which meets the 60 percent minimum.
        // The strip then shows the same 2/3.
        await { rows(a).takeIf { it == listOf("Mathematics | " + counts(2, 1, 3)) } }
        assertEquals("2/3", await { a.binding.tvConsolidated.text.toString().takeIf { it == "2/3" } })
    }

    /** Opens row [row] of the list; the details screen it starts. */
    private fun open(a: AttendanceMainActivity, row: Int): AttendanceDetailsActivity {
        await { a.binding.includeRV.recyclerView.laidOut().getChildAt(row) }.performClick()
        return next(a) as AttendanceDetailsActivity
    }

    @Test fun details_tillDateTotals_monthCalendarFromTheStandIn_monthsWithinThePeriod_filterRange() {
        val a = fromTile("COMPLETE_DAY") as AttendanceMainActivity
        val d = open(a, 0)
        fun text(id: Int) = d.findViewById<TextView>(id).text.toString()
        // the period runs from September to December 2024; September: present, absent, present
        await { d.takeIf { text(R.id.tvMonth) == "September 2024" && text(R.id.tvTotalClassesValue2) == "3" } }
        // Till-date totals cover both months: 3 present of 5 classes is 60.0%.
        assertEquals(listOf("5", "3", "1", "60.0%"), listOf(text(R.id.tvTotalClassesValue), text(R.id.tvPresentValue), text(R.id.tvAbsentValue), text(R.id.tvPresentPercentage1)))
        assertEquals(listOf("2", "1", "0"), listOf(text(R.id.tvPresentValue2), text(R.id.tvAbsentValue2), text(R.id.tvOtherValue2)))
        val grid = d.findViewById<GridView>(R.id.gvCalendar)
        // Reads the background colour of the calendar cell for a day, using a view built fresh
        // with no convertView.
        fun mark(day: Int) = (grid.adapter.getView(6 + day, null, grid).background as ColorDrawable).color
        assertEquals(listOf(app.getColor(R.color.colorPresent), app.getColor(R.color.colorAbsent)), listOf(mark(2), mark(3)))

        d.findViewById<View>(R.id.llNext).performClick() // October: present, late
        await { d.takeIf { text(R.id.tvMonth) == "October 2024" && text(R.id.tvOtherValue2) == "1" } }
        d.findViewById<View>(R.id.llPrevious).performClick()
        await { d.takeIf { text(R.id.tvMonth) == "September 2024" && text(R.id.tvTotalClassesValue2) == "3" } }
        // Leaving September for August, which is before the period, must not add another
        // status-records request.
        val calls = requests("rest/studentAttendanceDashboardStudentWise/getStudentAttendanceStatusRecords")
        d.findViewById<View>(R.id.llPrevious).performClick() // August is before the period
        assertEquals(calls, requests("rest/studentAttendanceDashboardStudentWise/getStudentAttendanceStatusRecords"))

        a.binding.ivFilter.performClick()
        val f = next(a, forResult = true) as AttendanceFilterDialog
        await { names(f.binding.spnSection).ifEmpty { null } }
        pick(f.binding.tvStartDate, 2024, 8, 1)
        pick(f.binding.tvEndDate, 2024, 8, 30)
        f.binding.btnApply.performClick()
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, shadowOf(f).resultCode, shadowOf(f).resultIntent)
        await { rows(a).takeIf { it == listOf("Grade 8 - 8-A | " + counts(2, 1, 3)) } }
        val e = open(a, 0)
        // After the September filter, the third block shows the filtered range: 2 present of 3 is
        // 66.7%.
        await { e.takeIf { it.findViewById<TextView>(R.id.tvTotalClassesValue3).text == "3" } }
        assertEquals(View.VISIBLE, e.findViewById<View>(R.id.rl3).visibility)
        assertEquals("66.7%", e.findViewById<TextView>(R.id.tvPresentPercentage3).text.toString())
    }

    @Test fun severalTypes_theTileListsThemAndAChoiceOpensItsList() {
        val m = fromTile("COMPLETE_DAY", "COURSE_LEVEL") as MultipleAttendanceMainActivity
        val list = m.findViewById<ListView>(R.id.lvHub)
        // The hub lists the types in the order the settings rows were added.
        assertEquals(listOf(app.getString(R.string.complete_day), app.getString(R.string.course_level)), (0 until list.count).map { list.adapter.getItem(it) })
        list.performItemClick(list, 0, 0) // the login stored the last type, course level
        val a = next(m) as AttendanceMainActivity
        assertEquals(listOf("Grade 8 - 8-A | " + counts(3, 1, 5)), rows(a))
    }

    /** The shown dialog once its message is [text]. */
    private fun dialogSaying(text: String) = await {
        (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing && it.findViewById<TextView>(android.R.id.message)?.text == text }
    }

    @Test fun qrAttendance_aScannedCodeIsPostedForTheType_storedAndShown_aRefusedOneShowsItsMessage() {
        // Adds feature 10673 to the privileges of user 5001, and grants the camera permission,
        // before sign-in so the QR menu appears.
        store.list("featurePrivileges").filter { it["userId"].toString() == "5001" }.forEach { it["featureIds"] = (it["featureIds"] as List<*>) + 10673 }
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val a = fromTile("COURSE_LEVEL") as AttendanceMainActivity
        assertEquals(View.VISIBLE, a.binding.fabMenu.visibility) // permission 10673
        a.binding.fabQRScan.performClick()
        val s = next(a) as ScannerActivity
        assertTrue(CodeScanner.decodeForTest("QR-MATH8-A-20240923"))
        // Confirming the success dialog finishes the scanner, and exactly one record linked to QR
        // code 9101 is stored.
        dialogSaying("Attendance recorded: Mathematics, 2024-09-23.").getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(s.isFinishing)
        assertEquals(1, store.list("attendanceRecords").count { it["studentId"].toString() == "5001" && it["qrCodeId"].toString() == "9101" })

        a.binding.fabQRScan.performClick()
        next(a)
        assertTrue(CodeScanner.decodeForTest("QR-MATH8-A-20240923"))
        // Scanning the same code again is refused with a message and adds no record.
        dialogSaying("Your attendance is already recorded for this class.").getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(CodeScanner.decodeForTest("QR-8A-DAY-20240924")) // scanning again; a complete-day code on the course route
        dialogSaying("This QR code is not valid for your attendance.")
        // Refused scans store nothing, so only one QR-linked record exists in total.
        assertEquals(1, store.list("attendanceRecords").count { it["qrCodeId"] != null })
    }

    @Test fun pullToRefresh_reloadsTheListAndTheBadge() {
        val a = fromTile("COMPLETE_DAY") as AttendanceMainActivity
        assertEquals(listOf("Grade 8 - 8-A | " + counts(3, 1, 5)), rows(a))
        val badge = "rest/systemInternalMessagesResource/findUnreadMessageCount"
        val before = await { requests(badge).takeIf { it > 0 } }
        val mark = store.list("attendanceRecords").first { it["studentId"].toString() == "5001" && it["attendanceType"] == "COMPLETE_DAY" }
        // Copies an existing complete-day mark under a new id and date as an absence, so the
        // refresh should give 3 present, 2 absent and 6 total.
        store.list("attendanceRecords").add(mark.toMutableMap().apply { put("id", 9999); put("date", 1728000000000); put("attendanceStatus", "Absent") })
        pull(a.binding.includeRV.swipeContainer)
        await { rows(a).takeIf { it == listOf("Grade 8 - 8-A | " + counts(3, 2, 6)) } }
        // The refresh also requests the unread-message count again, so its request count must rise
        // above the earlier value.
        await { requests(badge).takeIf { it > before } }
    }
}
