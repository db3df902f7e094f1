package com.oblaro.academiaanantu

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import backend.BackendStandIn
import com.oblaro.academiaanantu.Helpers.Enums.ClientType
import com.oblaro.academiaanantu.Modules.Dashboard.DashboardActivity
import com.oblaro.academiaanantu.Modules.ReRegistration.MainScreen.RegisterLaterActivity
import com.oblaro.academiaanantu.Modules.ReRegistration.MainScreen.RegistrationMainActivity
import com.oblaro.academiaanantu.Modules.ReRegistration.MainScreen.RegistrationStepsActivity
import com.oblaro.academiaanantu.Modules.ReRegistration.ReRegistrationActivity
import com.oblaro.academiaanantu.Utils.Flags
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

class ReRegistrationTest : StandInTest() {

    @Before fun velocity() { Flags.clientType = ClientType.VELOCITY }
    @After fun main() { Flags.clientType = ClientType.DEFAULT }

    /** The notice the dashboard opens for the parent: Maya's next year is open and pending. */
    private fun notice(): ReRegistrationActivity {
        signIn("standin-parent-7001")
        val d = launch(DashboardActivity::class.java)
        return launch(ReRegistrationActivity::class.java, started(d, ReRegistrationActivity::class.java))
    }

    private fun <T : Activity> next(a: Activity, cls: Class<T>): T = launch(cls, started(a, cls))

    /** Picks a spinner row as a touch does: the selection, then the layout pass that reports it. */
    private fun pick(a: Activity, spinner: Spinner, position: Int) {
        spinner.setSelection(position)
        a.window.decorView.run {
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1080, 20000)
        }
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    private fun row(spinner: Spinner, position: Int) = (spinner.adapter.getView(position, null, spinner) as TextView).text.toString()

    private fun confirm() = ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    private fun terms(student: Int) = BackendStandIn.store().list("registrationTerms").filter { (it["studentId"] as Number).toInt() == student }
    private fun registrations(term: String) = BackendStandIn.store().list("registrations").filter { (it["studentId"] as Number).toInt() == 5001 && it["term"] == term }

    /** Maya's registration screen with its lists loaded. */
    private fun question(): RegistrationMainActivity {
        val n = notice()
        n.findViewById<View>(R.id.completeRegistration).performClick()
        val q = next(n, RegistrationMainActivity::class.java)
        await { q.feePlanNameList }
        await { q.findViewById<Spinner>(R.id.spnFeedback).adapter }
        await { q.findViewById<Spinner>(R.id.spnSchool).adapter }
        return q
    }

    @Test fun noticeCompleteNowOrLater() {
        val n = notice()
        n.findViewById<View>(R.id.completeRegistration).performClick()
        started(n, RegistrationMainActivity::class.java)
        assertTrue(n.isFinishing)

        val later = notice()
        later.findViewById<View>(R.id.completeLater).performClick()
        val reminder = next(later, RegisterLaterActivity::class.java)
        assertEquals("You have to complete the registration before 30/06/2040", reminder.findViewById<TextView>(R.id.content).text.toString())
        reminder.findViewById<View>(R.id.completeRegistration).performClick()
        started(reminder, RegistrationMainActivity::class.java)

        val dismissed = next(notice().also { it.findViewById<View>(R.id.completeLater).performClick() }, RegisterLaterActivity::class.java)
        dismissed.findViewById<View>(R.id.completeLater).performClick()
        assertTrue(dismissed.isFinishing)
        assertEquals(null, shadowOf(dismissed).nextStartedActivity)
    }

    @Test fun notReturningWithAReason() {
        val q = question()
        q.findViewById<View>(R.id.rbNo).performClick()
        q.findViewById<View>(R.id.btnNext).performClick()
        assertEquals("Please select feedback", ShadowToast.getTextOfLatestToast())
        assertTrue(registrations("NEXT_PAYMENT_TERM").isEmpty())

        val reasons = q.findViewById<Spinner>(R.id.spnFeedback)
        assertEquals("Fees are too high", row(reasons, 2))
        pick(q, reasons, 2)
        q.findViewById<View>(R.id.btnNext).performClick()
        confirm()
        started(q, DashboardActivity::class.java)
        val saved = registrations("NEXT_PAYMENT_TERM")
        assertEquals(listOf(16001L, 16002L), saved.map { it["feePlanId"] })
        assertTrue(saved.all { it["parentFeedback"] == 17802L && it["whetherStudentContinueInNAY"] == false })
        assertEquals("No", terms(5001).first { it["paymentTermName"] == "NEXT_PAYMENT_TERM" }["returningToSchool"])
    }

    @Test fun transferringToAnotherSchool() {
        val q = question()
        q.findViewById<View>(R.id.rbTransfer).performClick()
        val schools = q.findViewById<Spinner>(R.id.spnSchool)
        assertEquals("Riverside North Campus", row(schools, 2))
        pick(q, schools, 2)
        q.findViewById<View>(R.id.btnNext).performClick()
        confirm()
        started(q, DashboardActivity::class.java)
        assertTrue(registrations("NEXT_PAYMENT_TERM").map { it["academyLocation"] } == listOf(102L, 102L))
        assertEquals("Transferring", terms(5001).first { it["paymentTermName"] == "NEXT_PAYMENT_TERM" }["returningToSchool"])
    }
}
