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
import android.net.Uri
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.oblaro.academiaanantu.Modules.ReRegistration.FeePayer.RegistrationAddFeePayerActivity
import com.oblaro.academiaanantu.Modules.ReRegistration.PaymentPlan.RegistrationPaymentPlanActivity
import org.json.JSONObject
import org.junit.After
import org.robolectric.Robolectric
import java.io.File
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

    /** Lays the screen out (spinners report their selection then) and idles until [check] holds. */
    private fun shown(a: Activity, check: () -> Boolean) = await {
        a.window.decorView.run {
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1080, 20000)
        }
        check().takeIf { it }
    }

    /** Picks a spinner row as a touch does: the selection, then the layout pass that reports it. */
    private fun pick(a: Activity, spinner: Spinner, position: Int) {
        spinner.setSelection(position)
        shown(a) { true }
    }

    private fun pick(a: Activity, spinner: Int, text: String) {
        val s = a.findViewById<Spinner>(spinner)
        shown(a) { s.adapter != null && (0 until s.count).any { row(s, it) == text } }
        pick(a, s, (0 until s.count).first { row(s, it) == text })
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** The screen [a] started for a result, of class [cls], shown. */
    private fun <T : Activity> forResult(a: Activity, cls: Class<T>): Pair<Intent, T> {
        val i = shadowOf(a).nextStartedActivityForResult.intent
        assertEquals(cls.name, i.component!!.className)
        return i to launch(cls, i)
    }

    /** [step] has finished: its result goes back to the steps screen, which then shows again. */
    private fun back(steps: org.robolectric.android.controller.ActivityController<RegistrationStepsActivity>, i: Intent, step: Activity) {
        assertTrue(step.isFinishing)
        steps.pause()
        shadowOf(steps.get()).receiveResult(i, shadowOf(step).resultCode, shadowOf(step).resultIntent)
        steps.resume()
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

    @Test fun returningChoosesAnOptionPerFeePlan() {
        val q = question()
        q.findViewById<View>(R.id.btnNext).performClick()
        val steps = Robolectric.buildActivity(RegistrationStepsActivity::class.java, started(q, RegistrationStepsActivity::class.java)).setup()
        val s = steps.get()
        assertEquals(listOf(true, false, false, false), listOf(R.id.ivAdd1, R.id.ivAdd2, R.id.ivAdd3, R.id.btnNext).map { s.findViewById<View>(it).isEnabled })

        s.findViewById<View>(R.id.ivAdd1).performClick()
        val (i, plan) = forResult(s, RegistrationPaymentPlanActivity::class.java)
        val list = plan.findViewById<RecyclerView>(R.id.recyclerView)
        shown(plan) { list.childCount == 2 }
        val rows = (0 until 2).map { list.getChildAt(it) }
        assertEquals(listOf("Tuition 2025-2026", "Transport 2025-2026 (Optional)"), rows.map { it.findViewById<TextView>(R.id.tvFeePlanName1).text.toString() })
        assertEquals(false, plan.findViewById<View>(R.id.btnNext).isEnabled) // the tuition plan needs an option
        pick(plan, rows[0].findViewById(R.id.spnFeePlanRule1), 2)
        pick(plan, rows[1].findViewById(R.id.spnFeePlanRule1), 1)
        assertEquals("USD 12600", rows[0].findViewById<TextView>(R.id.tvAmount1).text.toString())
        assertEquals(View.GONE, rows[1].findViewById<View>(R.id.llTotalAmount1).visibility) // "Not Required"
        plan.findViewById<View>(R.id.btnNext).performClick()
        back(steps, i, plan)
        assertEquals(hashMapOf(16001 to 16102, 16002 to 16104), s.paymentPlanList)
        assertEquals(listOf(View.VISIBLE, true, false), listOf(s.findViewById<View>(R.id.ivCompleted1).visibility, s.findViewById<View>(R.id.ivAdd2).isEnabled, s.findViewById<View>(R.id.ivAdd3).isEnabled))

        s.findViewById<View>(R.id.ivAdd2).performClick()
        assertEquals("", forResult(s, RegistrationAddFeePayerActivity::class.java).first.getStringExtra("Fee_Payer"))
    }

    @Test fun feePayerPrefilledOrNewWithItsDocument() {
        signIn("standin-parent-7001")
        val a = launch(RegistrationAddFeePayerActivity::class.java, Intent(app, RegistrationAddFeePayerActivity::class.java).putExtra("Fee_Payer", ""))
        shown(a) { (a.findViewById<Spinner>(R.id.spnCity).selectedItem?.toString()) == "Riverside" }
        assertEquals(listOf("Robert Mendez", "5550150", "Mr", "United States", "New York", "EFT"),
            listOf(text(a, R.id.etPayerName), text(a, R.id.etMobileNumber)) +
                listOf(R.id.spnTitle, R.id.spnCountry, R.id.spnRegion, R.id.spnPaymentMode).map { a.findViewById<Spinner>(it).selectedItem.toString() })
        assertEquals(View.GONE, a.findViewById<View>(R.id.llDebit).visibility)

        a.findViewById<EditText>(R.id.etPayerName).setText("")
        a.findViewById<View>(R.id.btnNext).performClick()
        assertEquals("Please enter fee payer name", ShadowToast.getTextOfLatestToast())

        a.findViewById<EditText>(R.id.etPayerName).setText("Elena Mendez")
        pick(a, R.id.spnTitle, "Mrs")
        pick(a, R.id.spnRegion, "California")
        pick(a, R.id.spnCity, "San Diego")
        pick(a, R.id.spnPaymentMode, "Debit Order")
        pick(a, R.id.spnDebitOrderDate, "15th of the month")
        pick(a, R.id.spnBankName, "First Riverside Bank")
        pick(a, R.id.spnBranchCode, "FRB-014 North")
        val doc = File(app.cacheDir, "bank_mandate.txt").apply { writeText("Debit order mandate") }
        a.findViewById<View>(R.id.btnBrowse1).performClick()
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(doc)))
        assertEquals("bank_mandate.txt", text(a, R.id.tvDocument1))
        a.findViewById<View>(R.id.btnNext).performClick()
        await { shadowOf(a).resultIntent }
        val payer = JSONObject(shadowOf(a).resultIntent.getStringExtra("Fee_Payer")!!)
        assertEquals(listOf("Elena Mendez", 17102, 17302, 17403, "Debit Order", 17502, 17601, 17702),
            listOf(payer["payerName"], payer.getJSONObject("salutation")["id"], payer.getJSONObject("countryRegion")["id"], payer.getJSONObject("city")["id"],
                payer["paymentMode"], payer.getJSONObject("debitOrderDate")["id"], payer.getJSONObject("bank")["id"], payer.getJSONObject("branchCode")["id"]))
        val stored = BackendStandIn.store().find("files", "path", payer.getString("documentPath1"))!!
        assertEquals("Debit order mandate", String(java.util.Base64.getDecoder().decode(stored["base64"] as String)))
    }
}
