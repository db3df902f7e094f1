/*
 * Drives each transfer, scholarship, school-leaving and withdrawal form end to end, from raising
 * it on the request list to reading back what was submitted. Every test follows the same order of
 * shared helpers from MyRequestScreens. First myRequests and raise open the form. The fields are
 * filled, and missing checks the message shown when one required field is left empty. Then
 * uploadMandatory attaches the required documents, and submitAndList submits and hands back a map
 * of the stored request. Expected values are compared as id strings through id, and the same picks
 * recur across tests: Grade 8 always comes back as 201, and Art as 620.
 */
package com.oblaro.academiaanantu

import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import backend.BackendStandIn
import com.oblaro.academiaanantu.Modules.MyRequest.Transfer.CourseTransfer.AddCourseTransferActivity
import com.oblaro.academiaanantu.Modules.MyRequest.Transfer.ProgramTransfer.AddProgramTransferActivity
import com.oblaro.academiaanantu.Modules.MyRequest.Transfer.ScholarshipRequest.AddScholarshipRequestActivity
import com.oblaro.academiaanantu.Modules.MyRequest.Transfer.SchoolLeaving.AddSchoolLeavingActivity
import com.oblaro.academiaanantu.Modules.MyRequest.Transfer.SectionTransfer.AddSectionTransferActivity
import com.oblaro.academiaanantu.Modules.MyRequest.Transfer.StudentTransfer.AddStudentTransferActivity
import com.oblaro.academiaanantu.Modules.MyRequest.Transfer.WithdrawCourse.AddWithdrawCourseActivity
import com.oblaro.academiaanantu.Modules.MyRequest.Transfer.WithdrawProgram.AddWithdrawProgramActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/** The transfer, scholarship, school-leaving and withdrawal requests, each raised from the request list. */
class MyRequestTransferTest : MyRequestScreens() {

    /**
     * Reduces a submitted value to its id as text, so fields sent either as nested objects or as
     * bare ids compare the same way. A map {id=620, value=Art} gives "620", and the number 620
     * gives "620" too. A map without an id entry falls back to the map's own toString.
     */
    private fun id(v: Any?) = (v as? Map<*, *>)?.get("id")?.toString() ?: v.toString()

    @Test fun courseTransfer() {
        val a = myRequests()
        val s = raise(a, "Course transfer", AddCourseTransferActivity::class.java)
        s.findViewById<EditText>(R.id.etRemark).setText("Art clashes with my sports practice")
        // Picking the "Select" entry, which heads the spinner lists, leaves the from-program
        // unset. That is the empty field the next check expects to be reported.
        s.findViewById<Spinner>(R.id.spnFromProgram).pick("Select")
        missing(s, "rest/courseTransferServiceRequest", "Please select " + keys.FROM_PROGRAM_KEY)
        s.findViewById<Spinner>(R.id.spnFromProgram).pick("Grade 8")
        s.findViewById<Spinner>(R.id.spnFromCourse).pick("Art")
        s.findViewById<Spinner>(R.id.spnToCourse).pick("Drama")
        uploadMandatory(s)
        val d = submitAndList(a, s, "rest/courseTransferServiceRequest")
        // Grade 8 and the Art and Drama picks come back as 201, 620 and 621, each unwrapped
        // through id.
        assertEquals(listOf("201", "620", "621"), listOf(d["programId"], d["fromCourseId"], d["toCourseId"]).map(::id))
    }

    @Test fun programTransfer() {
        val a = myRequests()
        val s = raise(a, "Program transfer", AddProgramTransferActivity::class.java)
        s.findViewById<EditText>(R.id.etRemark).setText("Moving to Grade 7's evening batch")
        s.findViewById<Spinner>(R.id.spnFromProgram).pick("Grade 8")
        // The to-program list appears only after a from-program is picked. The block stays null
        // while the spinner has no adapter, so the empty-field check below runs against a loaded
        // list.
        await { s.findViewById<Spinner>(R.id.spnToProgram).adapter }
        missing(s, "rest/programTransferServiceRequest", "Please select " + keys.TO_PROGRAM_KEY)
        s.findViewById<Spinner>(R.id.spnToProgram).pick("Grade 7")
        s.findViewById<Spinner>(R.id.spnBatch).pick("Grade 7 (2024-2025)")
        s.findViewById<Spinner>(R.id.spnSeatType).pick("Scholarship seat")
        uploadMandatory(s)
        val d = submitAndList(a, s, "rest/programTransferServiceRequest")
        // One id per pick: from Grade 8, to Grade 7, the Grade 7 batch and the scholarship seat
        // type.
        assertEquals(listOf("201", "202", "303", "26002"), listOf(d["fromProgramId"], d["toProgramId"], d["toBatchId"], d["toSeatTypeId"]).map(::id))
    }

    @Test fun scholarship() {
        val a = myRequests()
        val s = raise(a, "Scholarship request", AddScholarshipRequestActivity::class.java)
        s.findViewById<EditText>(R.id.etRemark).setText("Top of the class last term")
        await { s.findViewById<Spinner>(R.id.spnScholarshipName).adapter }
        missing(s, "rest/scholarshipServiceRequest", "Please select " + keys.SCHOLARSHIP_NAME_KEY)
        s.findViewById<Spinner>(R.id.spnScholarshipName).pick("Merit scholarship")
        // Choosing a scholarship fills in its amount on screen, and the same 500.00 must reach the
        // stored request as scholarshipAmount.
        assertEquals("500.00", s.findViewById<TextView>(R.id.tvAmount).text.toString())
        uploadMandatory(s)
        val d = submitAndList(a, s, "rest/scholarshipServiceRequest")
        assertEquals(listOf("27001", "500.00"), listOf(id(d["scholarshipId"]), d["scholarshipAmount"].toString()))
    }

    @Test fun schoolLeaving() {
        val a = myRequests()
        val s = raise(a, "School leaving", AddSchoolLeavingActivity::class.java)
        await { s.findViewById<Spinner>(R.id.spnProgram).adapter }
        // The first rule hit here is the free-text school name, so the message says enter rather
        // than select.
        missing(s, "rest/schoolLeavingServiceRequest", "Please enter " + keys.SCHOOL_LEAVING_TO_KEY)
        // The public-school radio decides leavingTo, which the assertion below expects as PUBLIC
        // SCHOOL.
        s.findViewById<View>(R.id.radioPublicSchool).performClick()
        s.findViewById<EditText>(R.id.etSchoolLeavingTo).setText("Hillside High")
        s.findViewById<Spinner>(R.id.spnReasonForLeaving).pick("Family relocation")
        s.findViewById<EditText>(R.id.etRemark).setText("We move to Hillside in spring")
        s.findViewById<Spinner>(R.id.spnProgram).pick("Grade 8")
        date(s.findViewById(R.id.tvDOT), 2025, 2, 31)
        s.findViewById<Spinner>(R.id.spnNoticeTerm).pick("Term 2 notice")
        date(s.findViewById(R.id.tvTermEndDate), 2025, 4, 31)
        uploadMandatory(s)
        uploadMandatory(s) // the same document again: still one
        val d = submitAndList(a, s, "rest/schoolLeavingServiceRequest")
        // Reason, program and notice term are unwrapped through id, while leavingTo and
        // schoolLeavingTo are compared as the plain strings the form sent.
        assertEquals(listOf("PUBLIC SCHOOL", "Hillside High", "14002", "201", "28002"),
            listOf(d["leavingTo"], d["schoolLeavingTo"], id(d["reasonForLeaving"]), id(d["programId"]), id(d["noticeTermId"])))
    }

    /** Switches the section-transfer screen's mode; it reloads the programs. */
    private fun mode(s: android.app.Activity, radio: Int) {
        // Every load of the student's programs calls this path, so its request count shows when a
        // reload has happened.
        val path = "rest/programBatchStudent/findAllProgramsByStudentId"
        // The block stays null until the first load has been made, and the count at that moment
        // becomes the baseline.
        val loads = await { requests(path).takeIf { it > 0 } }
        s.findViewById<View>(radio).performClick()
        // Only a count above the baseline shows that the radio click triggered a load of its own.
        await { requests(path).takeIf { it > loads } }
        settle(s)
    }

    @Test fun sectionTransferInBothModes() {
        val a = myRequests()
        val s = raise(a, "Section transfer", AddSectionTransferActivity::class.java)
        s.findViewById<EditText>(R.id.etRemark).setText("My friends are in 8-B")
        // In program-batch mode the from-section follows the picked program and is shown, not
        // chosen.
        mode(s, R.id.radioProgramBatch)
        s.findViewById<Spinner>(R.id.spnPBSProgram).pick("Grade 8")
        assertEquals("8-A", s.findViewById<TextView>(R.id.tvPBSFromSection).text.toString())
        assertEquals(listOf("Select", "8-B"), s.findViewById<Spinner>(R.id.spnPBSToSection).items()) // program sections only
        missing(s, "rest/sectionTransferServiceRequest", "Please select " + keys.TO_SECTION_KEY)
        s.findViewById<Spinner>(R.id.spnPBSToSection).pick("8-B")
        uploadMandatory(s)
        val pb = submitAndList(a, s, "rest/sectionTransferServiceRequest")
        // Both modes use one request path, and isTransferRelatedProgram tells them apart: true
        // here, false for the course mode below.
        assertEquals(listOf("true", "501", "504"), listOf(pb["isTransferRelatedProgram"].toString(), id(pb["fromSectionId"]), id(pb["toSectionId"])))

        // A fresh form, raised from the same list screen, for the course mode.
        val c = raise(a, "Section transfer", AddSectionTransferActivity::class.java)
        c.findViewById<EditText>(R.id.etRemark).setText("The other Mathematics group fits my timetable")
        mode(c, R.id.radioCourse)
        c.findViewById<Spinner>(R.id.spnCSProgram).pick("Grade 8")
        c.findViewById<Spinner>(R.id.spnCSCourse).pick("Mathematics")
        c.findViewById<Spinner>(R.id.spnCSToSection).pick("MATH8-2")
        assertEquals(listOf("Select", "MATH8-2"), c.findViewById<Spinner>(R.id.spnCSToSection).items()) // not the one the student is in
        uploadMandatory(c)
        val cs = submitAndList(a, c, "rest/sectionTransferServiceRequest")
        // Course mode adds the course variant id and moves between the course's own sections, 505
        // to 506, not the program sections above.
        assertEquals(listOf("false", "601", "505", "506"),
            listOf(cs["isTransferRelatedProgram"].toString(), id(cs["courseVariantId"]), id(cs["fromSectionId"]), id(cs["toSectionId"])))
    }

    @Test fun studentTransferFetchesTheFather() {
        val a = myRequests()
        val s = raise(a, "Student transfer", AddStudentTransferActivity::class.java)
        s.findViewById<EditText>(R.id.etRemark).setText("Closer to our new home")
        s.findViewById<Spinner>(R.id.spnReasonLeaving).pick("Family relocation")
        s.findViewById<Spinner>(R.id.spnFromProgram).pick("Grade 8")
        await { s.findViewById<Spinner>(R.id.spnToAcademyLocation).adapter }
        missing(s, "rest/studentTransferServiceRequest", "Please select " + keys.TO_ACADEMY_LOCATION_KEY)
        s.findViewById<Spinner>(R.id.spnToAcademyLocation).pick("Riverside North Campus")
        s.findViewById<Spinner>(R.id.spnToProgram).pick("Music Programme")
        s.findViewById<Spinner>(R.id.spnToBatch).pick("Music (2024-2025)")
        s.findViewById<Spinner>(R.id.spnToSeatType).pick("Regular")
        uploadMandatory(s)
        submitAndList(a, s, "rest/studentTransferServiceRequest").let { d ->
            assertEquals(listOf("102", "203", "304", "26004"), listOf(d["toALId"], d["toProgramId"], d["toBatchId"], d["toSeatType"]).map(::id))
        }
        // Exactly one father lookup is expected over the whole test, and the id it found must land
        // in the stored request as parentsId.
        assertEquals(1, requests("rest/parent/findFatherByUserId"))
        // The last stored service request is the one just submitted. If it has no parentsId, the
        // elvis gives "missing", and the assertion fails showing that word instead of null.
        assertEquals("7001", id(BackendStandIn.store().list("serviceRequests").last()["parentsId"] ?: "missing"))
    }

    @Test fun withdrawFromCourses() {
        // This runs before the screen opens, so the setting with id 18012 already holds two
        // document rules when it is read. The later calls uploadMandatory(s, 0, 2) and
        // uploadMandatory(s, 1, 2) rely on it.
        @Suppress("UNCHECKED_CAST") // a second mandatory document
        (BackendStandIn.store().list("serviceRequestSettings").first { it["id"].toString() == "18012" }["documentRules"] as MutableList<Any?>)
            .add(mutableMapOf("documentType" to mutableMapOf("id" to 19005, "value" to "Course advisor note")))
        val a = myRequests()
        val s = raise(a, "Withdraw from courses", AddWithdrawCourseActivity::class.java)
        s.findViewById<EditText>(R.id.etRemark).setText("Too many courses this term")
        s.findViewById<Spinner>(R.id.spnProgram).pick("Grade 8")
        // Science, withdrawn already, is not offered
        assertEquals("Mathematics,English,Art", await { s.courseList?.ifEmpty { null } }!!.joinToString(","))
        // No course is ticked yet, so the course rule is the one reported.
        missing(s, "rest/courseWithdrawalServiceRequest", "Please select " + keys.COURSE_KEY)
        s.findViewById<View>(R.id.tvCourse).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val list = dialog.findViewById<ListView>(R.id.lvDisabilities)!!
        // Rows 1 and 2 of the dialog are English and Art, following the offered order Mathematics,
        // English, Art. Each row view is built through the adapter, and its checkbox is clicked.
        listOf(1, 2).forEach { list.adapter.getView(it, null, list).findViewById<android.widget.CheckBox>(R.id.cbCourse).performClick() }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The chosen names reach tvCourse once the dialog is confirmed, and the block stays null
        // while that text is empty.
        assertEquals("English,Art", await { s.findViewById<TextView>(R.id.tvCourse).text.toString().ifEmpty { null } })
        // only the second uploaded, then removed: submit asks for the documents
        uploadMandatory(s, 1, 2)
        val mandatory = s.findViewById<ListView>(R.id.lvMandatory)
        // Cancelling row 1 of the mandatory list leaves both document rules unmet.
        mandatory.adapter.getView(1, null, mandatory).findViewById<View>(R.id.ivCancel).performClick()
        missing(s, "rest/courseWithdrawalServiceRequest", "Please upload all mandatory documents")
        uploadMandatory(s, 0, 2)
        uploadMandatory(s, 1, 2)
        val d = submitAndList(a, s, "rest/courseWithdrawalServiceRequest")
        // English and Art give 602 and 620 in list order. 620 is the same Art id the
        // course-transfer test sends.
        assertEquals(listOf("602", "620"), (d["coursesId"] as List<*>).map(::id))
    }

    @Test fun withdrawFromProgram() {
        val a = myRequests()
        val s = raise(a, "Withdraw from program", AddWithdrawProgramActivity::class.java)
        s.findViewById<EditText>(R.id.etRemark).setText("Leaving after this year")
        await { s.findViewById<Spinner>(R.id.spnProgramEnrolledFor).adapter }
        missing(s, "rest/programWithdrawalServiceRequest", "Please select " + keys.PROGRAM_ENROLLED_FOR_KEY)
        s.findViewById<Spinner>(R.id.spnProgramEnrolledFor).pick("Grade 8")
        uploadMandatory(s)
        // The enrolled program is sent under the key program, again as Grade 8's 201.
        assertEquals("201", id(submitAndList(a, s, "rest/programWithdrawalServiceRequest")["program"]))
    }
}
