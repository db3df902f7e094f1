/*
 * Provides the shared steps for the My requests tests. myRequests signs the student in, opens the
 * list from the dashboard drawer and keeps its ActivityController, so tests can pause and resume
 * the list to make it reload. The helpers play the user's part on these screens, each waiting on
 * the view or on BackendStandIn's request counts before going on. A screen opened by another is
 * built from the intent that screen started, and its result goes back through receiveResult with
 * that same intent, so each open step must come before its result step. submitted reads the last
 * stored service request, to check what a submit sent.
 */
package com.oblaro.academiaanantu

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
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

/** Maya's way into My requests, and the steps its screens share. */
abstract class MyRequestScreens : StandInTest() {
    /**
     * Set by myRequests and read by submitAndList and by tests calling pause().resume(); reading
     * it before myRequests throws, because it is lateinit.
     */
    protected lateinit var screen: ActivityController<MyRequestMainActivity>

    /** Maya signs in and opens My requests from the dashboard's drawer; the list has loaded. */
    protected fun myRequests(): MyRequestMainActivity {
        signIn("standin-student-5001")
        val d = launch(DashboardActivity::class.java)
        // performIdentifierAction runs the drawer's My requests item as a tap would; the list
        // screen is then built from the intent that started returns for the dashboard.
        d.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.myRequest, 0)
        screen = Robolectric.buildActivity(MyRequestMainActivity::class.java, started(d, MyRequestMainActivity::class.java)).setup()
        val a = screen.get()
        // codes is empty until rows are laid out, and ifEmpty turns that into null, so await waits
        // for at least one row.
        await { codes(a).ifEmpty { null } }
        return a
    }

    /**
     * Only the children a RecyclerView has laid out exist as views, so codes and row see the
     * visible rows, not the whole adapter.
     */
    protected fun list(a: Activity) = a.findViewById<RecyclerView>(R.id.recyclerView).laidOut()

    protected fun codes(a: Activity) = list(a).let { l -> (0 until l.childCount).map { l.getChildAt(it).findViewById<TextView>(R.id.tvRequestCode).text.toString() } }

    /**
     * first throws when no visible row shows the code, which fails the calling test.
     */
    protected fun row(a: Activity, code: String) = list(a).let { l -> (0 until l.childCount).map { l.getChildAt(it) }
        .first { it.findViewById<TextView>(R.id.tvRequestCode).text.toString() == code } }

    protected fun toast() = ShadowToast.getTextOfLatestToast()

    /** Picks the item shown as [text] once the spinner holds it; the next layout pass tells the screen, as a tap does. */
    protected fun Spinner.pick(text: String) {
        // An item matches either by the adapter item's toString or by the first TextView text in
        // its rendered view, so both plain strings and custom row layouts can be picked.
        val pos = await { adapter?.let { ad -> (0 until ad.count).firstOrNull { ad.getItem(it).toString() == text || shown(ad.getView(it, null, this)) == text } } }
        setSelection(pos)
        // After the fixed 1080 by 1920 layout pass, idle runs on the main looper whatever the
        // selection change posted.
        rootView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rootView.layout(0, 0, 1080, 1920)
        idle()
    }

    /** The items the spinner shows, once it has an adapter. */
    protected fun Spinner.items() = await { adapter }.let { ad -> (0 until ad.count).map { shown(ad.getView(it, null, this)) } }

    /**
     * Returns the text of the first TextView found depth-first in child order, or null when there
     * is none.
     */
    private fun shown(v: View): String? = if (v is TextView) v.text.toString() else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { shown(g.getChildAt(it)) } }

    /** Uploads a file for mandatory document [row] of the add screen's [rows] (by default its one). */
    protected fun uploadMandatory(s: Activity, row: Int = 0, rows: Int = 1) {
        // Waits until the mandatory list holds exactly the given number of rows before tapping
        // one, so a list that is still loading is not clicked.
        val mandatory = await { s.findViewById<ListView>(R.id.lvMandatory).takeIf { it.adapter?.count == rows } }
        upload(s, MandatoryDocumentDialog::class.java, { mandatory.performItemClick(mandatory.adapter.getView(row, null, mandatory), row, 0) })
    }

    /** Submits the add screen [s]: the stand-in has stored the request, and the list, back in front, shows it; returns the request's detail. */
    protected fun submitAndList(a: MyRequestMainActivity, s: Activity, path: String): Map<*, *> {
        // Waits for the add screen to finish, then reads the stored request; the !! fails the test
        // unless the last one went to path. Pausing and resuming the list makes it reload until
        // the new code shows.
        s.findViewById<View>(R.id.btnSubmit).performClick()
        await { s.isFinishing.takeIf { it } }
        val stored = submitted(path)!!
        screen.pause().resume()
        await { codes(a).firstOrNull { it == stored["code"] } }
        return stored["detail"] as Map<*, *>
    }

    /** Submits [s] with a field left empty: the screen's message, and nothing sent to [path]. */
    protected fun missing(s: Activity, path: String, message: String) {
        // The toast is asserted without waiting, so the screen has to show it during the tap
        // itself; the request count for path must stay zero.
        s.findViewById<View>(R.id.btnSubmit).performClick()
        assertEquals(message, toast())
        assertEquals(0, requests(path))
    }

    /**
     * A new TranslationManager on each read, giving the labels the tests compare against.
     */
    protected val keys get() = com.oblaro.academiaanantu.Manager.TranslationManager(app)

    /**
     * Runs the tasks that are due now on the main looper.
     */
    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets the replies in flight arrive, then lays the screen out, as its next frame does. */
    protected fun settle(a: Activity) {
        // The fixed 300 ms pause gives replies on other threads time to post back before idle runs
        // them; the layout pass that follows creates the views that the new data needs.
        Thread.sleep(300)
        idle()
        val root = a.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        idle()
    }

    /** Raises a request of the type shown as [type] through the list's raise-a-request choice; returns the add screen. */
    protected fun <T : Activity> raise(a: MyRequestMainActivity, type: String, cls: Class<T>): T {
        // The raise button opens an AlertDialog listing request types; the wait needs it to be
        // showing with at least one item. The item whose text equals type is tapped (first throws
        // if none does), and the add screen is launched from the intent that tap started.
        a.findViewById<View>(R.id.btnRaiseRequest).performClick()
        val dialog = await { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing && it.listView != null && it.listView.adapter.count > 0 } }
        val pos = (0 until dialog.listView.adapter.count).first { dialog.listView.adapter.getItem(it).toString() == type }
        dialog.listView.performItemClick(dialog.listView.adapter.getView(pos, null, dialog.listView), pos, 0)
        return launch(cls, started(a, cls))
    }

    /** Uploads [file] (by default a PDF letter) through the document dialog that [open] starts on [a], and hands its result back. */
    protected fun upload(a: Activity, dialog: Class<out Activity>, open: () -> Unit, name: String? = null,
                         file: File = File(app.cacheDir, "letter.pdf").apply { writeText("%PDF-1.4 letter") }) {
        open()
        // The dialog screen is built from the intent that a started, and the same intent goes to
        // receiveResult at the end, so the result matches its request.
        val intent = started(a, dialog)
        val d = launch(dialog, intent)
        name?.let { d.findViewById<EditText>(R.id.etDocName).setText(it) }
        d.findViewById<View>(R.id.btnBrowse).performClick()
        val pick = shadowOf(d).nextStartedActivityForResult
        // The picker from the browse button gets RESULT_OK with the file's Uri as its data.
        shadowOf(d).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        d.findViewById<View>(R.id.btnOk).performClick()
        await { d.isFinishing.takeIf { it } }
        // Hands the dialog's own result code and data back to a, completing the round trip of an
        // activity started for a result.
        shadowOf(a).receiveResult(intent, shadowOf(d).resultCode, shadowOf(d).resultIntent)
    }

    /** Sets the date in the date picker that a tap on [view] opens; returns the picker. */
    protected fun date(view: View, y: Int, m: Int, d: Int): DatePickerDialog {
        view.performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // m is zero-based as in Calendar, so m = 9 means October.
        picker.updateDate(y, m, d)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        return picker
    }

    /** Sets the time in the time picker that a tap on [view] opens; returns what [view] then shows. */
    protected fun time(view: TextView, h: Int, m: Int): String {
        view.performClick()
        val picker = ShadowDialog.getLatestDialog() as TimePickerDialog
        // h is on the 24-hour clock, and the returned text is in the screen's own format; for
        // example, 14 and 30 give 02:30 PM in the leave test.
        picker.updateTime(h, m)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        return view.text.toString()
    }

    /** Opens the filter, resets it, lets [choose] fill it, applies and hands the result to the list; returns the list's codes. */
    protected fun filter(a: MyRequestMainActivity, choose: (MyRequestFilterDialog) -> Unit): List<String> {
        // types is the count of requestTypeByGroup calls before opening, so the waits below can
        // tell when the dialog's own load (types + 1) and the reset's reload (types + 2) have
        // arrived.
        val types = requests("rest/requestTypeResource/requestTypeByGroup")
        a.findViewById<View>(R.id.btnFilter).performClick()
        val intent = started(a, MyRequestFilterDialog::class.java)
        val f = launch(MyRequestFilterDialog::class.java, intent)
        await { requests("rest/requestTypeResource/requestTypeByGroup").takeIf { it >= types + 1 } }
        settle(f)
        f.findViewById<View>(R.id.btnReset).performClick()
        await { requests("rest/requestTypeResource/requestTypeByGroup").takeIf { it >= types + 2 } } // the reset's reload
        settle(f)
        // Both spinners are set back to Select after the reset, so choose starts with no status
        // and no type.
        f.findViewById<Spinner>(R.id.spnRequestStatus).pick("Select")
        f.findViewById<Spinner>(R.id.spnRequestType).pick("Select")
        choose(f)
        f.findViewById<View>(R.id.btnApply).performClick()
        // When apply leaves the dialog open, as it does after a validation message, nothing is
        // handed back and an empty list is returned.
        if (!f.isFinishing) return emptyList()
        // The current adapter is remembered, so the wait can tell when the list has installed a
        // new one for the filtered reply.
        val shown = list(a).adapter
        shadowOf(a).receiveResult(intent, shadowOf(f).resultCode, shadowOf(f).resultIntent)
        await { list(a).adapter.takeIf { it !== shown } } // the reload's rows
        return codes(a)
    }

    /**
     * Keeps the last serviceRequests entry only if its path matches, so an earlier request to the
     * same path is never returned.
     */
    protected fun submitted(path: String) = BackendStandIn.store().list("serviceRequests").last().takeIf { it["path"] == path }
}
