/*
 * Walks the student's My requests screens against BackendStandIn's fixtures, using the steps of
 * MyRequestScreens. It lists and refreshes requests, raises general, certificate, leave and hostel
 * leave requests, filters, opens follow-up and execution details, withdraws a request and backs
 * out of an add screen. Each test starts from myRequests, acts on the screen, waits for the reply
 * it expects and then checks both the screen and what the store recorded. That way the assertions
 * cover the request body the app built as well as its display. Tests edit store entries directly,
 * such as a status or a hostel check-in flag, to steer the screens.
 */
package com.oblaro.academiaanantu

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import backend.BackendStandIn
import com.google.android.material.navigation.NavigationView
import com.oblaro.academiaanantu.Modules.Dashboard.DashboardActivity
import com.oblaro.academiaanantu.Modules.MyRequest.Dialogs.MandatoryDocumentDialog
import com.oblaro.academiaanantu.Modules.MyRequest.Dialogs.VoluntaryDocumentDialog
import com.oblaro.academiaanantu.Modules.MyRequest.Main.MyRequestMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.nio.file.Paths
import java.util.Calendar
import com.oblaro.academiaanantu.Modules.MyRequest.Certificate.AddCertificateRequestActivity
import com.oblaro.academiaanantu.Modules.MyRequest.Filter.MyRequestFilterDialog
import com.oblaro.academiaanantu.Modules.MyRequest.Others.ExecutionActivity
import com.oblaro.academiaanantu.Modules.MyRequest.Others.FollowupActivity
import com.oblaro.academiaanantu.Modules.MyRequest.Others.HostelLeaveRequest.AddHostelLeaveRequestActivity
import com.oblaro.academiaanantu.Modules.MyRequest.Others.LeaveRequest.AddLeaveRequestActivity
import org.junit.Assert.assertFalse

class MyRequestTest : MyRequestScreens() {
    /**
     * The three codes are the student's own in the order the list shows them, and the same list is
     * saved under request_id_list.
     */
    @Test fun listOfMyRequestsAndPullToRefresh() {
        val a = myRequests()
        // Maya's, newest first; Leo's SR-2024-0022 is not hers
        assertEquals(listOf("SR-2024-0021", "SR-2024-0015", "SR-2024-0012"), codes(a))
        val leave = row(a, "SR-2024-0021")
        assertEquals("Leave request", leave.findViewById<TextView>(R.id.tvRequestType).text.toString())
        assertEquals("In progress", leave.findViewById<TextView>(R.id.tvRequestStatus).text.toString())
        assertEquals("05/11/2024", leave.findViewById<TextView>(R.id.tvRequestDate).text.toString())
        // the codes feed the filter's type-ahead
        assertEquals(listOf("SR-2024-0021", "SR-2024-0015", "SR-2024-0012"), prefs.getRequestIdList("request_id_list"))

        // The store entry with id 9101 backs the SR-2024-0012 row, so changing its status and
        // pulling to refresh shows that the list fetches again: that row must turn to Approved.
        BackendStandIn.store().list("serviceRequests").first { it["id"].toString() == "9101" }["status"] = "APPROVED"
        pull(a.findViewById(R.id.swipeContainer))
        await { row(a, "SR-2024-0012").findViewById<TextView>(R.id.tvRequestStatus).text.toString().takeIf { it == "Approved" } }
    }

    /**
     * Goes through the general request screen in order. The requester name loads, category and
     * then type are picked, and the assignee and mandatory list fill in. Then come the validation
     * messages, the uploads and the check of the stored body.
     */
    @Test fun generalRequestWithMandatoryAndVoluntaryDocuments() {
        val a = myRequests()
        val g = raise(a, "General request", com.oblaro.academiaanantu.Modules.MyRequest.General.AddGeneralRequestActivity::class.java)
        // The requester name comes from a reply, so a non-empty name is the sign that the screen
        // is ready for the spinner picks.
        await { g.findViewById<TextView>(R.id.tvRequesterName).text.toString().ifEmpty { null } }
        g.findViewById<Spinner>(R.id.spnRequestCategory).pick("Academics")
        g.findViewById<Spinner>(R.id.spnRequestType).pick("Re-evaluation")
        val mandatory = await { g.findViewById<ListView>(R.id.lvMandatory).takeIf { it.adapter?.count == 1 } }
        assertEquals("Anna Kowalski", g.findViewById<TextView>(R.id.tvRequestAssignedTo).text.toString())

        // the requester popup
        g.findViewById<View>(R.id.rlRequesterDetails).performClick()
        val popup = ShadowDialog.getLatestDialog()
        // The popup shows the name followed by the admission number in brackets, with no space
        // before the bracket.
        assertEquals("Maya Mendez(ADM-2022-0143)", popup.findViewById<TextView>(R.id.tvRequesterName).text.toString())
        assertEquals("Grade 8", popup.findViewById<TextView>(R.id.tvProgram).text.toString())
        popup.findViewById<View>(R.id.ivClose).performClick()

        // no remark, then no mandatory document: the screen's messages, nothing sent
        g.findViewById<View>(R.id.btnSubmit).performClick()
        assertEquals("Please enter Request Reason/Remark", toast())
        g.findViewById<EditText>(R.id.etRemark).setText("Please re-check my Mathematics paper")
        g.findViewById<View>(R.id.btnSubmit).performClick()
        assertEquals("Please upload all mandatory documents", toast())
        assertEquals(0, requests("rest/freeFormServiceRequest"))

        upload(g, MandatoryDocumentDialog::class.java, { mandatory.performItemClick(mandatory.adapter.getView(0, null, mandatory), 0, 0) })
        // A voluntary document keeps the name passed to upload, and each one adds a row to
        // lvVoluntary.
        upload(g, VoluntaryDocumentDialog::class.java, { g.findViewById<View>(R.id.ivAdd).performClick() }, "Marks card")
        assertEquals(1, g.findViewById<ListView>(R.id.lvVoluntary).adapter.count)
        // a photo is compressed before it goes up
        val photo = File(app.cacheDir, "paper.jpg").also { javax.imageio.ImageIO.write(java.awt.image.BufferedImage(8, 8, 1), "jpg", it) }
        upload(g, VoluntaryDocumentDialog::class.java, { g.findViewById<View>(R.id.ivAdd).performClick() }, "Photo of the paper", photo)
        assertEquals(2, g.findViewById<ListView>(R.id.lvVoluntary).adapter.count)
        g.findViewById<View>(R.id.btnSubmit).performClick()
        await { g.isFinishing.takeIf { it } }
        assertEquals("General request submitted successfully", toast())

        // The stored body holds one mandatory document and the two voluntary ones in upload order,
        // each under its given name.
        val stored = submitted("rest/freeFormServiceRequest")!!
        assertEquals("Please re-check my Mathematics paper", stored["remarks"])
        assertEquals(1, (stored["documents"] as List<*>).size)
        assertEquals("Marks card", ((stored["voluntaryDocuments"] as List<*>)[0] as Map<*, *>)["name"])
        assertEquals("Photo of the paper", ((stored["voluntaryDocuments"] as List<*>)[1] as Map<*, *>)["name"])
        // back on the list, which reloads and shows it
        screen.pause().resume()
        await { codes(a).firstOrNull { it == stored["code"] } }
    }

    /**
     * Each filter call starts from a reset dialog, so the filters below do not build on each
     * other, and the last one checks that the earlier dates were cleared.
     */
    @Test fun filterByRequestIdStatusTypeAndDatesThenReset() {
        val a = myRequests()
        assertEquals(listOf("SR-2024-0015"), filter(a) { f ->
            val id = f.findViewById<AutoCompleteTextView>(R.id.atvRequestId)
            // The prefix matches two codes; taking the first suggestion narrows the list to that
            // one request.
            id.setText("SR-2024-001")
            await { id.adapter.count.takeIf { it == 2 } } // the type-ahead offers SR-2024-0015 and SR-2024-0012
            id.setText(id.adapter.getItem(0).toString())
        })
        assertEquals(listOf("SR-2024-0012"), filter(a) { it.findViewById<Spinner>(R.id.spnRequestStatus).pick("Pending") })
        assertEquals(listOf("SR-2024-0021"), filter(a) { it.findViewById<Spinner>(R.id.spnRequestType).pick("Leave request") })
        // only a from date: the screen's message, the filter stays open
        assertEquals(emptyList<String>(), filter(a) { date(it.findViewById(R.id.tvFromDate), 2024, 9, 1) })
        // filter returned an empty list because the dialog stayed open, and the toast names the
        // missing end date.
        assertEquals("Please enter till date", toast())
        assertEquals(listOf("SR-2024-0015"), filter(a) {
            // Month 9 is October, so the range from 1 to 31 October holds only SR-2024-0015.
            date(it.findViewById(R.id.tvFromDate), 2024, 9, 1)
            date(it.findViewById(R.id.tvToDate), 2024, 9, 31)
        })
        // reset clears what the last filter set
        assertEquals(listOf("SR-2024-0021", "SR-2024-0015", "SR-2024-0012"), filter(a) {
            assertEquals("", it.findViewById<TextView>(R.id.tvFromDate).text.toString())
        })
    }

    /**
     * The Community category loads the communities the student belongs to. After a community and a
     * certificate type are picked, the duplicate choice shows the copy counter, and two plus taps
     * bring it to 2.
     */
    @Test fun communityCertificateRequestOfDuplicateCopies() {
        val a = myRequests()
        val c = raise(a, "Certificate request", AddCertificateRequestActivity::class.java)
        c.findViewById<Spinner>(R.id.spnCertificateCategory).pick("Community")
        assertEquals(listOf("Select", "Robotics Club", "Debate Society"), c.findViewById<Spinner>(R.id.spnCommunityCertificate).items()) // the student's, opted in
        c.findViewById<Spinner>(R.id.spnCommunityCertificate).pick("Debate Society")
        c.findViewById<Spinner>(R.id.spnCertificateType).pick("Community Certificate")
        // Waits until the certificate settings have been requested before copies are chosen.
        await { requests("rest/certificateServiceRequestSettingResource/findCertificatesRequestSetting").takeIf { it > 0 } }
        c.findViewById<View>(R.id.radioDuplicate).performClick()
        assertEquals(View.VISIBLE, c.findViewById<View>(R.id.llCounter).visibility)
        c.findViewById<View>(R.id.ivPlus).performClick()
        c.findViewById<View>(R.id.ivPlus).performClick()
        c.findViewById<EditText>(R.id.etRemark).setText("For the visa application")
        // Waiting for the assignee text makes sure the last reply has arrived before submit.
        await { c.findViewById<TextView>(R.id.tvRequestAssignedTo).text.toString().takeIf { it == "Anna Kowalski" } }
        c.findViewById<View>(R.id.btnSubmit).performClick()
        await { c.isFinishing.takeIf { it } }
        val detail = submitted("rest/certificateServiceRequest")!!["detail"] as Map<*, *>
        // The detail records the category, the certificate id, isOriginal as false for a
        // duplicate, copies as the string 2 and the community id. Ids go through Number.toLong, so
        // any numeric type the store holds compares equal.
        assertEquals(listOf("COMMUNITY", 17105L, false, "2", 16202L), listOf(detail["certificateCategory"], (detail["certificateId"] as Number).toLong(),
            detail["isOriginal"], detail["copies"], (detail["communityId"] as Number).toLong()))
    }

    @Test fun leaveRequestWithDatesTimesAndType() {
        val a = myRequests()
        val l = raise(a, "Leave request", AddLeaveRequestActivity::class.java)
        // A start date seven days ahead stays in the future whatever day the test runs.
        val next = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 7) }
        date(l.findViewById(R.id.tvFromDate), next.get(Calendar.YEAR), next.get(Calendar.MONTH), next.get(Calendar.DAY_OF_MONTH))
        // the end can't be before the start: the to-date picker begins at the from date
        val ymd = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ENGLISH)
        val to = date(l.findViewById(R.id.tvToDate), next.get(Calendar.YEAR), next.get(Calendar.MONTH), next.get(Calendar.DAY_OF_MONTH) + 2)
        // Compared as yyyy-MM-dd strings, so the time of day in the picker's minDate does not
        // matter.
        assertEquals(ymd.format(next.time), ymd.format(to.datePicker.minDate))
        // afternoon times on the 12-hour clock
        assertEquals("02:30 PM", time(l.findViewById(R.id.tvFromTime), 14, 30))
        assertEquals("05:15 PM", time(l.findViewById(R.id.tvToTime), 17, 15))
        l.findViewById<Spinner>(R.id.spnLeaveType).pick("Sick leave")
        l.findViewById<EditText>(R.id.etRemark).setText("Fever")
        val mandatory = await { l.findViewById<ListView>(R.id.lvMandatory).takeIf { it.adapter?.count == 1 } }
        upload(l, MandatoryDocumentDialog::class.java, { mandatory.performItemClick(mandatory.adapter.getView(0, null, mandatory), 0, 0) })
        l.findViewById<View>(R.id.btnSubmit).performClick()
        await { l.isFinishing.takeIf { it } }
        val detail = submitted("rest/leaveServiceRequest")!!["detail"] as Map<*, *>
        // The leave type is stored as an object whose id must match the Sick leave entry.
        assertEquals(21001L, ((detail["studentLeaveType"] as Map<*, *>)["id"] as Number).toLong())
        // fromTime and toTime are stored as the date followed by the 12-hour time; for example, a
        // fromDate of D gives D 02:30 PM.
        assertEquals(listOf("${detail["fromDate"]} 02:30 PM", "${detail["toDate"]} 05:15 PM"), listOf(detail["fromTime"], detail["toTime"]))
    }

    /**
     * With checkedIn false on the student's allotment, choosing Hostel leave request gives the
     * not-checked-in toast. After it is set back to true, the same choice opens the add screen,
     * filled with the hostel and room from that allotment.
     */
    @Test fun hostelLeaveOnlyWhenCheckedIn() {
        val a = myRequests()
        val room = BackendStandIn.store().list("hostelRoomAllotments").first { it["studentId"].toString() == "5001" }
        room["checkedIn"] = false
        a.findViewById<View>(R.id.btnRaiseRequest).performClick()
        val dialog = await { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }
        val pos = (0 until dialog.listView.adapter.count).first { dialog.listView.adapter.getItem(it).toString() == "Hostel leave request" }
        dialog.listView.performItemClick(dialog.listView.adapter.getView(pos, null, dialog.listView), pos, 0)
        assertEquals(a.getString(R.string.not_checked_in_hostel), await { toast() })

        room["checkedIn"] = true
        val h = raise(a, "Hostel leave request", AddHostelLeaveRequestActivity::class.java)
        assertEquals("Riverside Girls Hostel", await { h.findViewById<TextView>(R.id.tvHostelName).text.toString().ifEmpty { null } })
        assertEquals("A-104", h.findViewById<TextView>(R.id.tvRoomNumber).text.toString())
        h.findViewById<EditText>(R.id.etRemark).setText("Weekend at home")
        // The leave type lookup must have been sent before submit.
        await { requests("rest/studentLeaveType/findByLeaveType").takeIf { it > 0 } }
        h.findViewById<View>(R.id.btnSubmit).performClick()
        await { h.isFinishing.takeIf { it } }
        // The body carries the allotment's id, compared as a string so that any numeric type
        // matches.
        assertEquals("22001", (submitted("rest/hostelLeaveRequest")!!["detail"] as Map<*, *>)["hostelRoomAllotmentId"].toString())
    }

    /**
     * The follow-up screen opens from the row's button with the request's code and status. Its
     * history holds two entries, the first showing remark, author and planned date in dd/MM/yyyy.
     */
    @Test fun followUpHistory() {
        val a = myRequests()
        row(a, "SR-2024-0021").findViewById<View>(R.id.btnFollowUp).performClick()
        val f = launch(FollowupActivity::class.java, started(a, FollowupActivity::class.java))
        assertEquals("Request ID: SR-2024-0021", f.findViewById<TextView>(R.id.tvRequestId).text.toString())
        assertEquals("In progress", f.findViewById<TextView>(R.id.tvRequestStatus).text.toString())
        val list = f.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(2, await { list.adapter?.itemCount })
        val first = list.laidOut().getChildAt(0)
        assertEquals("Asked the class teacher", first.findViewById<TextView>(R.id.tvRemarks).text.toString())
        assertEquals("By: Anna Kowalski", first.findViewById<TextView>(R.id.tvUser).text.toString())
        assertEquals("Planned: 06/11/2024", first.findViewById<TextView>(R.id.tvPlanned).text.toString())
    }

    @Test fun executionDetailsAndCertificateDownload() {
        val a = myRequests()
        // only the executed request offers its execution details
        assertEquals(View.GONE, row(a, "SR-2024-0012").findViewById<View>(R.id.btnExecution).visibility)
        // The execution screen of a closed request shows its mode, closure reason and date, and
        // its remark field is disabled.
        row(a, "SR-2024-0015").findViewById<View>(R.id.btnExecution).performClick()
        val e = launch(ExecutionActivity::class.java, started(a, ExecutionActivity::class.java))
        val mode = e.findViewById<Spinner>(R.id.spnModeSubmission)
        await { requests("rest/closureReason/findAll").takeIf { it > 0 } }
        val closure = await { e.findViewById<Spinner>(R.id.spnClosureReason).takeIf { it.adapter != null } }
        assertEquals("In person", mode.selectedItem.toString())
        assertEquals("Certificate issued", closure.selectedItem.toString())
        assertEquals("11/10/2024", e.findViewById<TextView>(R.id.tvDate).text.toString())
        assertFalse(e.findViewById<View>(R.id.etRemark).isEnabled) // closed

        // The external storage directory is set before the download. The chosen certificate then
        // goes to the viewer chooser as a PDF whose file name ends in _certificate.pdf after the
        // certificate id.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/storage/emulated/0"))
        e.findViewById<View>(R.id.btnPrint).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<Spinner>(R.id.spnCertificateName).pick("Character Certificate")
        dialog.findViewById<View>(R.id.btnDownload).performClick()
        val viewer = chooser(e)
        assertEquals("application/pdf", viewer.type)
        assertTrue(viewer.data.toString().endsWith("17102_certificate.pdf"))
    }

    /**
     * A closed request has no withdraw button. Confirming the withdrawal of an open one turns both
     * the row and the stored status to withdrawn.
     */
    @Test fun withdrawARequest() {
        val a = myRequests()
        assertEquals(View.GONE, row(a, "SR-2024-0015").findViewById<View>(R.id.btnWithdraw).visibility) // closed
        row(a, "SR-2024-0012").findViewById<View>(R.id.btnWithdraw).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        await { row(a, "SR-2024-0012").findViewById<TextView>(R.id.tvRequestStatus).text.toString().takeIf { it == "Withdrawn" } }
        assertEquals("WITHDRAWN", BackendStandIn.store().list("serviceRequests").first { it["id"].toString() == "9101" }["status"])
    }

    /**
     * Back asks for confirmation first: the negative button keeps the add screen open, while a
     * second back followed by the positive button finishes it.
     */
    @Test fun backOnAnAddScreenAsksFirst() {
        val a = myRequests()
        val l = raise(a, "Leave request", AddLeaveRequestActivity::class.java)
        l.onBackPressed()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // idle runs any work the negative button posted, so isFinishing is checked only after that
        // work has had its chance to act.
        idle()
        assertFalse(l.isFinishing)
        l.onBackPressed()
        val confirm = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(l.getString(R.string.confirmation_message), shadowOf(confirm).message.toString())
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        await { l.isFinishing.takeIf { it } }
    }
}
