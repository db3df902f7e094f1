/*
 * Resets the app flags before each test, opens a dashboard tile as student standin-student-5001,
 * and reads row texts from RecyclerViews. It also drives date pickers and spinners, idling the
 * main looper after each input so queued main-thread work runs before the test checks the screen.
 */
package com.oblaro.academiaanantu

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.oblaro.academiaanantu.Helpers.AcademiaApp
import com.oblaro.academiaanantu.Modules.Dashboard.DashboardActivity
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** Screens of the Groups and Services tiles: the helpers their tests share. */
abstract class TileScreensTest : StandInTest() {

    /** The flags the forms leave for the list screens start clear, as in a fresh app. */
    @Before fun clearFlags() {
        AcademiaApp.IS_UPDATE = false
        AcademiaApp.DATA_UPDATE = -1
    }

    /** The screen [a] started last, built and shown, once it is of class [cls]. */
    fun <T : Activity> next(a: Activity, cls: Class<T>): ActivityController<T> =
        Robolectric.buildActivity(cls, started(a, cls)).setup()

    /** The dashboard of the signed-in student, with its tile [title] clicked. */
    fun tile(title: String): DashboardActivity {
        signIn("standin-student-5001")
        val d = launch(DashboardActivity::class.java)
        val rv = d.findViewById<RecyclerView>(R.id.rvModules)
        // A tile is found by its tvTitle text. The block yields null while no laid-out child has
        // that title, for example before the adapter has filled the list.
        val tile = await { (0 until rv.laidOut().childCount).map { rv.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.tvTitle).text == title } }
        tile.performClick()
        return d
    }

    /**
     * Reads only the children the RecyclerView has laid out, so rows scrolled out of view are
     * missing from the list. The id picks which TextView of each row is read, tvTitle by default.
     */
    fun rows(rv: RecyclerView, id: Int = R.id.tvTitle): List<String> =
        (0 until rv.laidOut().childCount).map { rv.getChildAt(it).findViewById<TextView>(id).text.toString() }

    /**
     * The block yields null until the rows equal expected in both content and order, so ["A","B"]
     * does not match ["B","A"].
     */
    fun awaitRows(rv: RecyclerView, expected: List<String>, id: Int = R.id.tvTitle) = await { rows(rv, id).takeIf { it == expected } }

    fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    fun text(d: Dialog, id: Int) = d.findViewById<TextView>(id).text.toString()

    /** Picks a date in the date picker that [field] opens. */
    fun pickDate(field: View, year: Int, month: Int, day: Int) {
        field.performClick()
        // The field's click must have shown a DatePickerDialog. If the latest dialog is of another
        // kind, the cast throws ClassCastException.
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // The month is zero-based, as in DatePicker, so 0 stands for January.
        picker.updateDate(year, month, day)
        // Pressing the positive button delivers the date to the dialog's listener; updateDate
        // alone does not.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    fun select(spinner: Spinner, label: String) {
        // Each adapter item is inflated with getView and matched on its android.R.id.text1 text.
        // first throws NoSuchElementException when no item carries the label.
        val pos = (0 until spinner.adapter.count).first { spinner.adapter.getView(it, null, spinner).findViewById<TextView>(android.R.id.text1).text == label }
        spinner.setSelection(pos)
        // Idling lets queued main-thread work, such as the selection listener, run before the test
        // goes on.
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }
}
