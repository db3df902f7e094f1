/*
 * Drives the student's my-courses, time-table and exam-result screens from the dashboard tiles,
 * checking lists, filters, downloads and per-course menus against the backend store's data. Every
 * test starts with fromTile, which signs in, finds the tile by its translated title, taps it and
 * builds the activity that tap started. next, open and started then follow each further screen the
 * same way: they read the intent the previous activity started and build that activity with it.
 * Lists are read through rows, first and lines. Anything that loads asynchronously is polled with
 * await blocks that yield null until their condition holds.
 */
package com.oblaro.academiaanantu

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendStandIn
import com.cipolat.superstateview.SuperStateView
import com.oblaro.academiaanantu.Helpers.Enums.ClientType
import com.oblaro.academiaanantu.Manager.TranslationManager
import com.oblaro.academiaanantu.Modules.Assignments.Assignment.AssignmentCourseListActivity
import com.oblaro.academiaanantu.Modules.Attendance.AttendanceDetailsActivity
import com.oblaro.academiaanantu.Modules.Dashboard.DashboardActivity
import com.oblaro.academiaanantu.Modules.Exam.Fragments.ExamFilterDialog
import com.oblaro.academiaanantu.Modules.Exam.MarksheetActivity
import com.oblaro.academiaanantu.Modules.Exam.ResultReportActivity
import com.oblaro.academiaanantu.Modules.Exam.ResultReportDetailActivity
import com.oblaro.academiaanantu.Modules.MyCourses.Adapters.MyCoursesListAdapter
import com.oblaro.academiaanantu.Modules.MyCourses.CourseFilterDialog
import com.oblaro.academiaanantu.Modules.MyCourses.MyCoursesListActivity
import com.oblaro.academiaanantu.Utils.Flags
import java.nio.file.Paths
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment

/** My courses, the time table and the examination, from their dashboard tiles. */
class CoursesExamTest : StandInTest() {

    /**
     * A getter, so each use builds a new TranslationManager on the current app; tile titles and
     * empty-state messages are compared against its keys.
     */
    private val tr get() = TranslationManager(app)
    private val student = "standin-student-5001"

    /** Signs in, opens the dashboard and taps the tile titled [title]; returns the screen it opens. */
    private fun fromTile(token: String, title: String): Activity {
        signIn(token)
        val d = launch(DashboardActivity::class.java)
        val rv = d.findViewById<RecyclerView>(R.id.rvModules)
        // firstOrNull yields null while no laid-out tile carries exactly this title, so await
        // keeps polling while the tiles load instead of clicking a null view.
        val tile = await { (0 until rv.laidOut().childCount).map { rv.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.tvTitle).text.toString() == title } }
        tile.performClick()
        return next(d)
    }

    /** The screen [a] started last, built and shown. */
    private fun next(a: Activity): Activity {
        // Robolectric's nextStartedActivity removes the intent from the queue, so a second call
        // sees the following start. The class is loaded by name and built with that same intent,
        // so the new screen gets the extras it was started with.
        val i = shadowOf(a).nextStartedActivity
        // The class comes from the intent at run time, so the cast cannot be checked; component!!
        // fails at once for an intent that names no component.
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(i.component!!.className) as Class<Activity>, i).setup().get()
    }

    /** The texts of the first TextView of each row once [rv] shows at least [min] rows. */
    private fun rows(rv: RecyclerView, min: Int = 1): List<String> = await {
        // Only the rows currently attached after layout are read. min guards against a list that
        // has bound only part of its data: below min, takeIf yields null and await polls again.
        val views = (0 until rv.laidOut().childCount).map { rv.getChildAt(it) }
        views.map { first(it) }.takeIf { it.size >= min }
    }

    /**
     * Depth-first search for the first non-empty text. A TextView gives its own text, a ViewGroup
     * the first non-empty result among its children in order, and any other view an empty string.
     * For example, a row whose first child is an empty TextView and whose second holds
     * "Mathematics" gives "Mathematics".
     */
    private fun first(v: View): String = when (v) {
        is TextView -> v.text.toString()
        is ViewGroup -> (0 until v.childCount).asSequence().map { first(v.getChildAt(it)) }.firstOrNull { it.isNotEmpty() } ?: ""
        else -> ""
    }

    /** Picks [label] in the spinner once its list holds it. */
    private fun pick(s: Spinner, label: String) {
        // The options load after the dialog is built, so this waits until the adapter holds the
        // label. A missing adapter counts as zero items, which gives an empty range and keeps
        // await polling.
        val at = await { (0 until (s.adapter?.count ?: 0)).firstOrNull { s.adapter.getItem(it).toString() == label } }
        // The filter tests then wait for the batch and period spinners to follow this choice.
        s.setSelection(at)
    }

    /** Taps row [at] of a hub (or ListView) screen and returns the screen it opens. */
    private fun open(a: Activity, at: Int, list: ListView = a.findViewById(R.id.lvHub)): Activity {
        // The row's view is built through getView, and performItemClick calls the list's
        // item-click listener with this position and id 0; next then builds whatever screen the
        // click started.
        list.performItemClick(list.adapter.getView(at, null, list), at, 0)
        return next(a)
    }

    /** The second lines of the rows a ListView of two-line rows shows. */
    private fun lines(list: ListView, key: String) =
        (0 until (list.adapter?.count ?: 0)).map { (list.adapter.getItem(it) as Map<*, *>)[key].toString() }

    @Test fun myCourses_listFilterAndProofOfRegistration() {
        val a = fromTile(student, tr.MYCOURSE_KEY) as MyCoursesListActivity
        val list = a.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(listOf("Mathematics", "English", "Art"), rows(list, 3)) // Science is withdrawn
        assertEquals("Grade 8", a.findViewById<TextView>(R.id.tvProgramName).text.toString())

        a.findViewById<View>(R.id.fabFilterBy).performClick()
        // The started-for-result request keeps its intent, and receiveResult matches the reply to
        // the list screen by that intent.
        val ask = shadowOf(a).nextStartedActivityForResult
        // The filter dialog is itself an activity, built from the request intent so that it sees
        // the list's current selection.
        val f = Robolectric.buildActivity(CourseFilterDialog::class.java, ask.intent).setup().get()
        await { f.findViewById<Spinner>(R.id.spnPeriod).selectedItem?.takeIf { it.toString() == "Term 1" } } // the stored selection
        pick(f.findViewById(R.id.spnProgram), "Grade 7")
        // These two waits make sure Apply reads the batch and period that follow Grade 7, not the
        // ones stored for Grade 8.
        await { f.findViewById<Spinner>(R.id.spnBatch).selectedItem?.takeIf { it.toString() == "2023-2024" } }
        await { f.findViewById<Spinner>(R.id.spnPeriod).selectedItem?.takeIf { it.toString() == "Full Year" } }
        f.findViewById<View>(R.id.btnApply).performClick()
        // Nothing routes the dialog's result back in a unit test, so it is handed to the list by
        // hand, as if the dialog had finished. The list then reloads for the chosen program.
        shadowOf(a).receiveResult(ask.intent, Activity.RESULT_OK, shadowOf(f).resultIntent)
        await { rows(list).takeIf { it == listOf("History", "Geography") } }
        assertEquals("Grade 7", a.findViewById<TextView>(R.id.tvProgramName).text.toString())

        // Gives the shadow environment an external storage directory before the download is
        // started; every download test in these files does this first.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/storage/emulated/0"))
        a.findViewById<View>(R.id.fabProofOfRegistration).performClick()
        assertEquals("application/pdf", chooser(a).type)
        // A count of one shows the tap sent exactly one report request.
        assertEquals(1, requests("rest/studentCourseEnrollment/generateProofOfRegistrationReports"))
    }

    @Test fun myCourses_aCoursesAttendanceAndHomework() {
        val a = fromTile(student, tr.MYCOURSE_KEY) as MyCoursesListActivity
        val list = a.findViewById<RecyclerView>(R.id.recyclerView)
        rows(list, 2)
        // Opens a course row's popup menu through its header indicator and taps the entry with id
        // item. The popup belongs to the adapter, so it is read from there, and !! requires it to
        // exist once the indicator was clicked.
        fun menu(course: Int, item: Int) {
            list.getChildAt(course).findViewById<View>(R.id.ivHeaderIndicator).performClick()
            (list.adapter as MyCoursesListAdapter).popupWindow!!.contentView.findViewById<View>(item).performClick()
        }
        menu(0, R.id.llAttendance)
        val attendance = started(a, AttendanceDetailsActivity::class.java)
        assertEquals(601, attendance.getIntExtra("courseId", 0))
        assertEquals("Mathematics", attendance.getStringExtra("title"))
        // The four counts travel as int extras. The default of -1 makes a missing extra fail the
        // check rather than pass as the expected 0 of otherTillDate.
        assertEquals(listOf(4, 3, 1, 0), listOf("totalTillDate", "presentTillDate", "absentTillDate", "otherTillDate").map { attendance.getIntExtra(it, -1) })

        menu(1, R.id.llHomeworkAssignment)
        // started gives the intent of the screen of that class; building it shows the second
        // course's homework list.
        val h = Robolectric.buildActivity(AssignmentCourseListActivity::class.java, started(a, AssignmentCourseListActivity::class.java)).setup().get()
        assertEquals(listOf("Book review"), lines(h.findViewById(R.id.lvHub), "title"))
    }

    @Test fun timeTableDayWise_theDaysClassesAndAnotherDay() {
        val d = open(fromTile(student, tr.TIMETABLE_KEY), 0)
        val list = d.findViewById<ListView>(R.id.lvSessions)
        await { d.findViewById<View>(R.id.tvEmpty).takeIf { it.visibility == View.VISIBLE } } // none today
        // Opens the date dialog from the day label and confirms a new date. DatePickerDialog
        // months are zero-based, so day(11, 9) picks 9 December 2024.
        fun day(m: Int, dd: Int) {
            d.findViewById<View>(R.id.tvDay).performClick()
            val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
            picker.updateDate(2024, m, dd)
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        day(11, 9)
        // Each info line joins room and teacher with two spaces. It is polled because the sessions
        // for the new date load only after the date is confirmed.
        await { lines(list, "info").takeIf { it == listOf("Room 8-A  Anna Kowalski", "Room 8-A  David Osei") } }
        // Each title line ends with the course name after its last double space, so
        // substringAfterLast keeps only the name.
        assertEquals(listOf("Mathematics", "English"), lines(list, "title").map { it.substringAfterLast("  ") })
        day(11, 10) // Science is withdrawn, so its class is not shown
        await { lines(list, "info").takeIf { it == listOf("Library  David Osei", "Room 8-A  Anna Kowalski") } }
        // Once the new day has classes, the empty message is GONE again.
        assertEquals(View.GONE, d.findViewById<View>(R.id.tvEmpty).visibility)
    }

    @Test fun timeTableCourseWise_coursesThenACoursesClasses() {
        // Hub row 1 is the course-wise view; row 0, in the previous test, is the day-wise one.
        val c = open(fromTile(student, tr.TIMETABLE_KEY), 1)
        val courses = c.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(listOf("Mathematics", "English", "Art"), rows(courses, 3))
        courses.getChildAt(1).performClick()
        val d = next(c)
        // The course's classes screen shows the course name in upper case in its action bar.
        assertEquals("ENGLISH", (d as androidx.appcompat.app.AppCompatActivity).supportActionBar!!.title.toString())
        val classes = d.findViewById<RecyclerView>(R.id.recyclerView)
        // Both class rows must be laid out before their details are read.
        await { classes.laidOut().takeIf { it.childCount == 2 } }
        assertEquals(listOf("Room 8-A  David Osei", "Library  David Osei"),
            (0 until 2).map { classes.getChildAt(it).findViewById<TextView>(R.id.tvDetails).text.toString() })
    }

    @Test fun resultReport_filterAndAResultsBreakdown() {
        val a = open(fromTile(student, tr.EXAMRESULT_KEY), 0) as ResultReportActivity
        val list = a.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(listOf("Mathematics", "English"), rows(list, 2)) // Science is not published
        assertEquals("Grade 8", a.findViewById<TextView>(R.id.tvProgramName).text.toString())

        a.findViewById<View>(R.id.ivFilter).performClick()
        val ask = shadowOf(a).nextStartedActivityForResult
        val f = Robolectric.buildActivity(ExamFilterDialog::class.java, ask.intent).setup().get()
        await { f.findViewById<Spinner>(R.id.spnPeriod).selectedItem?.takeIf { it.toString() == "Term 1" } }
        pick(f.findViewById(R.id.spnProgram), "Grade 7")
        await { f.findViewById<Spinner>(R.id.spnPeriod).selectedItem?.takeIf { it.toString() == "Full Year" } }
        f.findViewById<View>(R.id.btnApply).performClick()
        shadowOf(a).receiveResult(ask.intent, Activity.RESULT_OK, shadowOf(f).resultIntent)
        await { rows(list).takeIf { it == listOf("History", "Geography") } }
        // After filtering, the batch label shows the batch that came with the chosen program.
        assertEquals("2023-2024", a.findViewById<TextView>(R.id.tvBatch).text.toString())

        list.getChildAt(0).performClick()
        val d = Robolectric.buildActivity(ResultReportDetailActivity::class.java, started(a, ResultReportDetailActivity::class.java)).setup().get()
        val tree = d.findViewById<ListView>(R.id.lvHub)
        // Titles are trimmed because they carry surrounding spaces. The expected order lists each
        // exam or group first, followed by its parts.
        assertEquals(listOf("Term Exam", "Written", "Unit Tests", "Unit Test 1", "Unit Test 2"), lines(tree, "title").map { it.trim() })
        // Row 3 is the first unit test; its info line gives obtained, effective and moderated
        // marks and the weightage.
        assertEquals("Obtained 22 / 25, effective 22, moderated 0, weightage 50.0", lines(tree, "info")[3].trim())
    }

    @Test fun examDocuments_listsDownloadsAndEmptyMessages() {
        val now = System.currentTimeMillis()
        BackendStandIn.store().list("examDocuments").forEach { it["publishedOn"] = now } // the screens ask for the last month
        val hub = open(fromTile(student, tr.EXAMRESULT_KEY), 1)
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/storage/emulated/0"))
        // One expected pair per hub screen, in hub order: gradebooks, marksheets, then hall
        // tickets.
        val expected = listOf(listOf("Term 1 Gradebook", "Mid-term Gradebook"), listOf("Term 1 Marksheet", "Mid-term Marksheet"),
            listOf("Term 1 Examination", "Term 1 Practical"))
        // All three screens open from the same hub. Tapping the second row of each starts one PDF
        // download, so after screen i the download count is i + 1.
        for (i in 0..2) {
            val s = open(hub, i)
            val list = s.findViewById<RecyclerView>(R.id.recyclerView)
            assertEquals(expected[i], rows(list, 2))
            list.getChildAt(1).performClick()
            assertEquals("application/pdf", chooser(s).type)
            assertEquals(i + 1, requests("rest/markSheet/download"))
        }
        // nothing published: each screen shows its message
        BackendStandIn.store().list("examDocuments").forEach { it["publishedOn"] = 0 }
        BackendStandIn.store().list("hallTickets").forEach { it["published"] = false }
        val messages = (0..2).map { i ->
            val state = open(hub, i).findViewById<SuperStateView>(R.id.superStateView)
            // Waits until the empty-state view is visible, then takes its title.
            await { state.takeIf { it.visibility == View.VISIBLE }?.titleText }
        }
        assertEquals(listOf(tr.GRADEBOOK_NOT_FOUND_KEY, tr.MARKSHEETS_NOT_FOUND_KEY, tr.HALLTICKETS_NOT_FOUND_KEY), messages)
    }

    @Test fun velocityExamTileOpensTheMarksheets() {
        // The documents are published now so that the marksheet list is not empty.
        BackendStandIn.store().list("examDocuments").forEach { it["publishedOn"] = System.currentTimeMillis() }
        // Under the VELOCITY client type, the exam tile opens the marksheets without the hub. The
        // flag is global, so finally puts DEFAULT back for the other tests.
        Flags.clientType = ClientType.VELOCITY
        try {
            val m = fromTile(student, tr.EXAMRESULT_KEY)
            assertEquals(MarksheetActivity::class.java, m.javaClass)
            assertEquals(listOf("Term 1 Marksheet", "Mid-term Marksheet"), rows(m.findViewById(R.id.recyclerView), 2))
        } finally {
            Flags.clientType = ClientType.DEFAULT
        }
    }
}
