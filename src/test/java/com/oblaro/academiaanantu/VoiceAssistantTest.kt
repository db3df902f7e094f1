/*
 * Tests the dashboard's voice assistant against the backend store. Each test signs in student 5001
 * and waits for the dashboard's dropdown request. It then either checks the assistant button or
 * opens VoiceAssistantActivity and feeds it a query through aimybox.recognize. Replies are found
 * by walking the assistant's RecyclerView for views of a given id. Expected texts and intent
 * extras are computed from BackendStandIn.store() rows rather than written out, so they follow the
 * seed data. Store changes are made before the screen that reads them is built.
 */
package com.oblaro.academiaanantu

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendStandIn
import com.oblaro.academiaanantu.Modules.Assignments.Assignment.AssignmentDetailActivity
import com.oblaro.academiaanantu.Modules.Assignments.Assignment.AssignmentDetailTempActivity
import com.oblaro.academiaanantu.Modules.Attendance.AttendanceDetailsActivity
import com.oblaro.academiaanantu.Modules.Dashboard.DashboardActivity
import com.oblaro.academiaanantu.Modules.Dashboard.VoiceAssistantActivity
import com.oblaro.academiaanantu.Modules.TimeTable.CourseWise.TimeTableCourseWiseDetailListActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class VoiceAssistantTest : StandInTest() {

    /** The dashboard's assistant button, once the VAConfiguration reply has come. */
    private fun assistantButton(): Pair<DashboardActivity, View> {
        signIn("standin-student-5001")
        val a = launch(DashboardActivity::class.java)
        // The block yields null until requests reports at least one rest/dropDown/findAll call.
        // That call only shows the request was sent, not that its reply was handled.
        await { requests("rest/dropDown/findAll").takeIf { it > 0 } }
        // Twenty rounds of await plus 10 ms sleeps, at least about 200 ms, give the reply time to
        // be handled before the button is read.
        repeat(20) { await { true }; Thread.sleep(10) }
        return a to a.findViewById(R.id.vaButton)
    }

    private fun assistant(): VoiceAssistantActivity {
        val (a, button) = assistantButton()
        button.performClick()
        // The assistant is launched from the intent the button click produced, so it receives
        // whatever extras the dashboard put in it.
        return launch(VoiceAssistantActivity::class.java, started(a, VoiceAssistantActivity::class.java))
    }

    /** Says [query] to the assistant and waits for the reply's rows of [id]. */
    private fun VoiceAssistantActivity.ask(query: String, id: Int): List<View> {
        findViewById<View>(R.id.fragment_aimybox_assistant_button).performClick()
        aimybox.recognize(query)
        val list = findViewById<RecyclerView>(R.id.fragment_aimybox_assistant_recycler)
        // ifEmpty turns "no matching views yet" into null, so the block yields null until at least
        // one view with the id appears in the laid-out list.
        return await { views(list.laidOut(), id).ifEmpty { null } }
    }

    /**
     * A depth-first walk. A view whose id matches is returned without searching its children, so
     * nested views with the same id under it are not collected.
     */
    private fun views(v: View, id: Int): List<View> = when {
        v.id == id -> listOf(v)
        v is android.view.ViewGroup -> (0 until v.childCount).flatMap { views(v.getChildAt(it), id) }
        else -> emptyList()
    }

    /**
     * The store value is read through Number, so any numeric type it holds compares as an Int. A
     * missing key fails the cast.
     */
    private fun Map<String, Any?>.int(key: String) = (this[key] as Number).toInt()

    /**
     * Every view found with the id must be a TextView, or the cast throws.
     */
    private fun texts(v: View, id: Int) = views(v, id).map { (it as TextView).text.toString() }

    @Test fun theButtonShowsByPermission_andOpensTheAssistantOnlyWhenConfigured() {
        val (a, button) = assistantButton()
        assertEquals(View.VISIBLE, button.visibility)
        button.performClick()
        // This only checks that the click asked for VoiceAssistantActivity; the activity is not
        // launched here.
        started(a, VoiceAssistantActivity::class.java)

        // Removing the AimyboxKey dropdown from the live store before a second dashboard is built
        // leaves that dashboard unconfigured for the assistant.
        BackendStandIn.store().list("dropDowns").removeIf { it["code"] == "AimyboxKey" }
        val (b, unconfigured) = assistantButton()
        unconfigured.performClick()
        await { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        // Without the key the click must show a dialog instead, and a null nextStartedActivity
        // confirms nothing was started.
        assertEquals(null, org.robolectric.Shadows.shadowOf(b).nextStartedActivity)
    }

    @Test fun attendanceRowsOpenTheirDetails() {
        val a = assistant()
        val rows = a.ask("What is my attendance?", R.id.llAttendance)
        val list = a.findViewById<RecyclerView>(R.id.fragment_aimybox_assistant_recycler)
        assertEquals("What is my attendance?", texts(list, R.id.tvText)[0])
        // The expected count comes from the store: student 5001's COURSE_LEVEL marks, narrowed to
        // the first mark's course variant. For example, 3 Present out of 4 marks gives "3/4".
        val marks = BackendStandIn.store().list("attendanceRecords").filter { it.int("studentId") == 5001 && it["attendanceType"] == "COURSE_LEVEL" }
        val first = marks.filter { it.int("courseVariantId") == marks[0].int("courseVariantId") }
        assertEquals("${first.count { it["attendanceStatus"] == "Present" }}/${first.size}", texts(list, R.id.tvClasses)[0])
        rows[0].performClick()
        val details = started(a, AttendanceDetailsActivity::class.java)
        // totalTillDate carries that variant's full mark count, the 4 in the example above.
        assertEquals(first.size, details.getIntExtra("totalTillDate", -1))
        assertEquals("COURSE_LEVEL", details.getStringExtra("attendanceType"))
    }

    @Test fun timeTableLinkOpensTheCoursesClasses() {
        val a = assistant()
        a.ask("Show my time table", R.id.tvButton)[0].performClick()
        // The first enrolment of 5001 that is not withdrawn is the course the link must open. It
        // is compared as a string because courseId travels as a String extra.
        val course = BackendStandIn.store().list("courseEnrollments").first { it.int("studentId") == 5001 && it["withdrawn"] == false }
        val tt = started(a, TimeTableCourseWiseDetailListActivity::class.java)
        assertEquals(course.int("courseId").toString(), tt.getStringExtra("courseId"))
    }

    @Test fun assignmentLinkOpensTheAssignment() {
        // one published next week and one of another program: the homework search doesn't return them
        val s = BackendStandIn.store()
        // This is a copy of assignment 21001 with a new id and a publish date 7 days ahead, that
        // is 7 × 86,400,000 ms.
        s.insert("homeworkAssignments", HashMap(s.byId("homeworkAssignments", 21001)).apply {
            put("id", 21005); put("name", "Next week's essay"); put("publishDate", System.currentTimeMillis() + 7 * 86_400_000L) })
        // Both assignments are mapped to student 5001 as Pending, so they would be listed if the
        // search did not filter them out.
        for (id in listOf(21004, 21005)) s.insert("groupHomeworkAssignments", mutableMapOf<String, Any>("homeworkAssignmentId" to id, "studentId" to 5001, "submissionStatus" to "Pending"))
        val a = assistant()
        val links = a.ask("Any assignments?", R.id.tvButton)
        // The links keep the reply's order, each name followed by its submission status in
        // brackets.
        assertEquals(listOf("Fractions worksheet (Pending)", "Book review (Submitted)", "Geometry practice (Pending)"), links.map { (it as TextView).text.toString() })
        links[0].performClick()
        val temp = started(a, AssignmentDetailTempActivity::class.java)
        // The first groupHomeworkAssignments row of 5001 in store order is the one the first link
        // must open.
        val id = BackendStandIn.store().list("groupHomeworkAssignments").first { it.int("studentId") == 5001 }.int("homeworkAssignmentId")
        assertEquals(id, temp.getIntExtra("assignmentId", 0))
        // The intermediate screen is launched from its own intent. It must in turn start
        // AssignmentDetailActivity with an Assignment_Dto of the same id in the assignment_list
        // extra.
        val t = launch(AssignmentDetailTempActivity::class.java, temp)
        assertEquals(id, (started(t, AssignmentDetailActivity::class.java).getSerializableExtra("assignment_list")
            as com.oblaro.academiaanantu.Modules.Assignments.Assignment.Models.Assignment_Dto).id)
    }

    @Test fun anyOtherQuestionGetsTheTextReply() {
        val a = assistant()
        val replies = a.ask("Hello there", R.id.tvText)
        // ask returns as soon as one tvText view appears, which is the echoed query. This wait
        // holds until the reply's tvText is there too, making two.
        await { replies.takeIf { texts(a.findViewById(R.id.fragment_aimybox_assistant_recycler), R.id.tvText).size == 2 } }
        assertEquals(listOf("Hello there", "I can tell you about your attendance, time table and assignments."),
            texts(a.findViewById<RecyclerView>(R.id.fragment_aimybox_assistant_recycler).laidOut(), R.id.tvText))
    }
}
