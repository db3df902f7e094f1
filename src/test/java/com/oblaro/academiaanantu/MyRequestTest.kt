package com.oblaro.academiaanantu

import android.app.Activity
import android.content.Intent
import android.net.Uri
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

class MyRequestTest : StandInTest() {
    private lateinit var screen: ActivityController<MyRequestMainActivity>

    /** Maya signs in and opens My requests from the dashboard's drawer; the list has loaded. */
    private fun myRequests(): MyRequestMainActivity {
        signIn("standin-student-5001")
        val d = launch(DashboardActivity::class.java)
        d.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.myRequest, 0)
        screen = Robolectric.buildActivity(MyRequestMainActivity::class.java, started(d, MyRequestMainActivity::class.java)).setup()
        val a = screen.get()
        await { codes(a).ifEmpty { null } }
        return a
    }

    private fun list(a: Activity) = a.findViewById<RecyclerView>(R.id.recyclerView).laidOut()

    private fun codes(a: Activity) = list(a).let { l -> (0 until l.childCount).map { l.getChildAt(it).findViewById<TextView>(R.id.tvRequestCode).text.toString() } }

    private fun row(a: Activity, code: String) = list(a).let { l -> (0 until l.childCount).map { l.getChildAt(it) }
        .first { it.findViewById<TextView>(R.id.tvRequestCode).text.toString() == code } }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    /** Picks the item shown as [text] once the spinner holds it, as a tap on it does. */
    private fun Spinner.pick(text: String) {
        val pos = await { adapter?.let { ad -> (0 until ad.count).firstOrNull { ad.getItem(it).toString() == text } } }
        setSelection(pos)
        onItemSelectedListener!!.onItemSelected(this, null, pos, pos.toLong())
    }

    /** Raises a request of the type shown as [type] through the list's raise-a-request choice; returns the add screen. */
    private fun <T : Activity> raise(a: MyRequestMainActivity, type: String, cls: Class<T>): T {
        a.findViewById<View>(R.id.btnRaiseRequest).performClick()
        val dialog = await { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing && it.listView != null && it.listView.adapter.count > 0 } }
        val pos = (0 until dialog.listView.adapter.count).first { dialog.listView.adapter.getItem(it).toString() == type }
        dialog.listView.performItemClick(dialog.listView.adapter.getView(pos, null, dialog.listView), pos, 0)
        return launch(cls, started(a, cls))
    }

    /** Uploads a file through the document dialog that [open] starts on [a], and hands its result back. */
    private fun upload(a: Activity, dialog: Class<out Activity>, open: () -> Unit, name: String? = null) {
        open()
        val intent = started(a, dialog)
        val d = launch(dialog, intent)
        name?.let { d.findViewById<EditText>(R.id.etDocName).setText(it) }
        d.findViewById<View>(R.id.btnBrowse).performClick()
        val pick = shadowOf(d).nextStartedActivityForResult
        val file = File(app.cacheDir, "letter.pdf").apply { writeText("%PDF-1.4 letter") }
        shadowOf(d).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        d.findViewById<View>(R.id.btnOk).performClick()
        await { d.isFinishing.takeIf { it } }
        shadowOf(a).receiveResult(intent, shadowOf(d).resultCode, shadowOf(d).resultIntent)
    }

    private fun submitted(path: String) = BackendStandIn.store().list("serviceRequests").last().takeIf { it["path"] == path }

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

        BackendStandIn.store().list("serviceRequests").first { it["id"] == 9101L || it["id"].toString() == "9101" }["status"] = "APPROVED"
        pull(a.findViewById(R.id.swipeContainer))
        await { row(a, "SR-2024-0012").findViewById<TextView>(R.id.tvRequestStatus).text.toString().takeIf { it == "Approved" } }
    }

    @Test fun generalRequestWithMandatoryAndVoluntaryDocuments() {
        val a = myRequests()
        val g = raise(a, "General request", com.oblaro.academiaanantu.Modules.MyRequest.General.AddGeneralRequestActivity::class.java)
        await { g.findViewById<TextView>(R.id.tvRequesterName).text.toString().ifEmpty { null } }
        g.findViewById<Spinner>(R.id.spnRequestCategory).pick("Academics")
        g.findViewById<Spinner>(R.id.spnRequestType).pick("Re-evaluation")
        val mandatory = await { g.findViewById<ListView>(R.id.lvMandatory).takeIf { it.adapter?.count == 1 } }
        assertEquals("Anna Kowalski", g.findViewById<TextView>(R.id.tvRequestAssignedTo).text.toString())

        // the requester popup
        g.findViewById<View>(R.id.rlRequesterDetails).performClick()
        val popup = ShadowDialog.getLatestDialog()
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
        upload(g, VoluntaryDocumentDialog::class.java, { g.findViewById<View>(R.id.ivAdd).performClick() }, "Marks card")
        assertEquals(1, g.findViewById<ListView>(R.id.lvVoluntary).adapter.count)
        g.findViewById<View>(R.id.btnSubmit).performClick()
        await { g.isFinishing.takeIf { it } }
        assertEquals("General request submitted successfully", toast())

        val stored = submitted("rest/freeFormServiceRequest")!!
        assertEquals("Please re-check my Mathematics paper", stored["remarks"])
        assertEquals(1, (stored["documents"] as List<*>).size)
        assertEquals("Marks card", ((stored["voluntaryDocuments"] as List<*>)[0] as Map<*, *>)["name"])
        // back on the list, which reloads and shows it
        screen.pause().resume()
        await { codes(a).firstOrNull { it == stored["code"] } }
    }
}
