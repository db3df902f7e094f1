/*
 * Robolectric tests that drive a parent's re-registration flow through the app's screens and check
 * view state, started intents, returned results and the records left in BackendStandIn's store.
 * Private helpers build each screen in order: `notice` opens the dashboard and then the notice it
 * starts, and `question` goes on to the main registration screen and waits for its lists. Later
 * screens are reached by reading the intent the previous activity started and launching that class
 * with it. Spinner picks are followed by a layout pass, because the screens react to a selection
 * only once it is reported.
 */
package com.oblaro.academiaanantu

import androidx.recyclerview.widget.RecyclerView
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import backend.BackendStandIn
import com.oblaro.academiaanantu.Helpers.AcademiaApp
import com.oblaro.academiaanantu.Helpers.Enums.ClientType
import com.oblaro.academiaanantu.Modules.Dashboard.DashboardActivity
import com.oblaro.academiaanantu.Modules.ReRegistration.FeePayer.RegistrationAddFeePayerActivity
import com.oblaro.academiaanantu.Modules.ReRegistration.MainScreen.Models.TCDocument_Dto
import com.oblaro.academiaanantu.Modules.ReRegistration.MainScreen.POPIActivity
import com.oblaro.academiaanantu.Modules.ReRegistration.MainScreen.RegisterLaterActivity
import com.oblaro.academiaanantu.Modules.ReRegistration.MainScreen.RegistrationMainActivity
import com.oblaro.academiaanantu.Modules.ReRegistration.MainScreen.RegistrationStepsActivity
import com.oblaro.academiaanantu.Modules.ReRegistration.MainScreen.TermAndConditionActivity
import com.oblaro.academiaanantu.Modules.ReRegistration.MedicalCondition.ReregistrationMedicalDetailsActivity
import com.oblaro.academiaanantu.Modules.ReRegistration.PaymentPlan.RegistrationPaymentPlanActivity
import com.oblaro.academiaanantu.Modules.ReRegistration.PaymentPlan.RegistrationUpdatePaymentPlanActivity
import com.oblaro.academiaanantu.Modules.ReRegistration.ReRegistrationActivity
import com.oblaro.academiaanantu.Utils.Flags
import java.io.File
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

class ReRegistrationTest : StandInTest() {

    /**
     * Flags.clientType is global state, so each test sets the client type first and the After
     * method puts DEFAULT back, keeping other test classes unaffected.
     */
    @Before fun velocity() { Flags.clientType = ClientType.VELOCITY }
    @After fun main() { Flags.clientType = ClientType.DEFAULT }

    /** The notice the dashboard opens for the parent: Maya's next year is open and pending. */
    private fun notice(): ReRegistrationActivity {
        signIn("standin-parent-7001")
        val d = launch(DashboardActivity::class.java)
        // The notice is launched with the very intent the dashboard started, so it gets the same
        // extras it would get in the app.
        return launch(ReRegistrationActivity::class.java, started(d, ReRegistrationActivity::class.java))
    }

    /**
     * Follows a hand-off: it takes the intent that activity `a` started for `cls` and launches
     * that class with it.
     */
    private fun <T : Activity> next(a: Activity, cls: Class<T>): T = launch(cls, started(a, cls))

    /** Lays the screen out (spinners report their selection then) and idles until [check] holds. */
    private fun shown(a: Activity, check: () -> Boolean) = await {
        a.window.decorView.run {
            // The exact 1080 by 20000 size is large enough that every RecyclerView row and form
            // field gets laid out, so checks can reach views far down the screen.
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1080, 20000)
        }
        // `takeIf` turns a false check into null, so `await` keeps idling and laying out again
        // until the check holds.
        check().takeIf { it }
    }

    /** Picks a spinner row as a touch does: the selection, then the layout pass that reports it. */
    private fun pick(a: Activity, spinner: Spinner, position: Int) {
        spinner.setSelection(position)
        // A check of `true` ends after a single layout pass, which is all a selection needs to be
        // reported.
        shown(a) { true }
    }

    private fun pick(a: Activity, spinner: Int, text: String) {
        val s = a.findViewById<Spinner>(spinner)
        // Spinner contents may arrive after the screen opens or after an earlier pick, so this
        // waits until the adapter exists and holds a row with the wanted text.
        shown(a) { s.adapter != null && (0 until s.count).any { row(s, it) == text } }
        // If several rows share the text, the first of them is chosen.
        pick(a, s, (0 until s.count).first { row(s, it) == text })
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** The screen [a] started for a result, of class [cls], shown. */
    private fun <T : Activity> forResult(a: Activity, cls: Class<T>): Pair<Intent, T> {
        // `nextStartedActivityForResult` takes the oldest pending started-for-result activity off
        // the shadow's queue, so each call consumes one.
        val i = shadowOf(a).nextStartedActivityForResult.intent
        assertEquals(cls.name, i.component!!.className)
        // The intent is returned with the screen so that `back` can hand it to `receiveResult` as
        // the request.
        return i to launch(cls, i)
    }

    /** [step] has finished: its result goes back to the steps screen, which then shows again. */
    private fun back(steps: ActivityController<RegistrationStepsActivity>, i: Intent, step: Activity) {
        // The step must have called finish. Otherwise its result code and intent would not be
        // final.
        assertTrue(step.isFinishing)
        // The steps screen is paused, given the result and then resumed, which is the order in
        // which a returning result arrives before the screen shows again.
        steps.pause()
        shadowOf(steps.get()).receiveResult(i, shadowOf(step).resultCode, shadowOf(step).resultIntent)
        steps.resume()
    }

    /**
     * Builds a fresh row view from the adapter and reads its text. This assumes each row is a
     * TextView; any other row view throws ClassCastException.
     */
    private fun row(spinner: Spinner, position: Int) = (spinner.adapter.getView(position, null, spinner) as TextView).text.toString()

    /**
     * Presses the positive button of the alert dialog shown most recently. Tests call it right
     * after the click that opens the confirmation.
     */
    private fun confirm() = ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    /**
     * Store ids are read as Number and converted because a record may hold them as Int or as Long.
     */
    private fun terms(student: Int) = BackendStandIn.store().list("registrationTerms").filter { (it["studentId"] as Number).toInt() == student }
    /**
     * The student id 5001 is fixed here, so only that student's registrations for the given term
     * are counted.
     */
    private fun registrations(term: String) = BackendStandIn.store().list("registrations").filter { (it["studentId"] as Number).toInt() == 5001 && it["term"] == term }

    /** Maya's registration screen with its lists loaded. */
    private fun question(): RegistrationMainActivity {
        val n = notice()
        n.findViewById<View>(R.id.completeRegistration).performClick()
        val q = next(n, RegistrationMainActivity::class.java)
        // Each await waits for a list that fills after the screen opens. Tests read fee plans and
        // spinner rows straight away and would fail on an empty adapter.
        await { q.feePlanNameList }
        await { q.findViewById<Spinner>(R.id.spnFeedback).adapter }
        await { q.findViewById<Spinner>(R.id.spnSchool).adapter }
        return q
    }

    /**
     * Covers three outcomes: completing now finishes the notice, the reminder's complete button
     * opens the main screen, and its later button just finishes.
     */
    @Test fun noticeCompleteNowOrLater() {
        val n = notice()
        n.findViewById<View>(R.id.completeRegistration).performClick()
        started(n, RegistrationMainActivity::class.java)
        assertTrue(n.isFinishing)

        // A new notice is opened because the first one has already finished.
        val later = notice()
        later.findViewById<View>(R.id.completeLater).performClick()
        val reminder = next(later, RegisterLaterActivity::class.java)
        // the next term's newRegisteredStudentEndDate, 30/06/2040 (UTC), in the device's zone
        val end = java.text.SimpleDateFormat("dd/MM/yyyy", java.util.Locale.ENGLISH).format(java.util.Date(2224627200000))
        assertEquals("You have to complete the registration before $end", text(reminder, R.id.content))
        reminder.findViewById<View>(R.id.completeRegistration).performClick()
        started(reminder, RegistrationMainActivity::class.java)

        val dismissed = next(notice().also { it.findViewById<View>(R.id.completeLater).performClick() }, RegisterLaterActivity::class.java)
        dismissed.findViewById<View>(R.id.completeLater).performClick()
        assertTrue(dismissed.isFinishing)
        // Dismissing the reminder must not start any screen.
        assertEquals(null, shadowOf(dismissed).nextStartedActivity)
    }

    /**
     * The check of the saved registrations before a reason is picked shows that a failed
     * validation writes nothing.
     */
    @Test fun notReturningWithAReason() {
        val q = question()
        q.findViewById<View>(R.id.rbNo).performClick()
        q.findViewById<View>(R.id.btnNext).performClick()
        assertEquals("Please select feedback", ShadowToast.getTextOfLatestToast())
        assertTrue(registrations("NEXT_PAYMENT_TERM").isEmpty())

        val reasons = q.findViewById<Spinner>(R.id.spnFeedback)
        assertEquals("Fees are too high", row(reasons, 2))
        // The reason is picked by position, after the check above that row 2 holds that text.
        pick(q, reasons, 2)
        q.findViewById<View>(R.id.btnNext).performClick()
        confirm()
        started(q, DashboardActivity::class.java)
        val saved = registrations("NEXT_PAYMENT_TERM")
        // One registration is saved per fee plan of the next year, here the plans 16001 and 16002
        // in that order.
        assertEquals(listOf(16001L, 16002L), saved.map { it["feePlanId"] })
        // Both records carry the picked reason by its id, 17802, together with the flag saying the
        // student does not continue.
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
        // Both fee plans record the picked school's location id, 102.
        assertTrue(registrations("NEXT_PAYMENT_TERM").map { it["academyLocation"] } == listOf(102L, 102L))
        assertEquals("Transferring", terms(5001).first { it["paymentTermName"] == "NEXT_PAYMENT_TERM" }["returningToSchool"])
    }

    @Test fun returningChoosesAnOptionPerFeePlan() {
        val q = question()
        q.findViewById<View>(R.id.btnNext).performClick()
        // `buildActivity(...).setup()` keeps an ActivityController, which `back` and `recreate`
        // need to pause, resume and rebuild the steps screen.
        val steps = Robolectric.buildActivity(RegistrationStepsActivity::class.java, started(q, RegistrationStepsActivity::class.java)).setup()
        val s = steps.get()
        // At first only the first step is open. Later steps and the final Next are enabled only as
        // earlier steps finish.
        assertEquals(listOf(true, false, false, false), listOf(R.id.ivAdd1, R.id.ivAdd2, R.id.ivAdd3, R.id.btnNext).map { s.findViewById<View>(it).isEnabled })

        s.findViewById<View>(R.id.ivAdd1).performClick()
        val (i, plan) = forResult(s, RegistrationPaymentPlanActivity::class.java)
        val list = plan.findViewById<RecyclerView>(R.id.recyclerView)
        // Waits until both fee plan rows are laid out, because the plans load after the screen
        // opens.
        shown(plan) { list.childCount == 2 }
        val rows = (0 until 2).map { list.getChildAt(it) }
        assertEquals(listOf("Tuition 2025-2026", "Transport 2025-2026 (Optional)"), rows.map { it.findViewById<TextView>(R.id.tvFeePlanName1).text.toString() })
        assertEquals(false, plan.findViewById<View>(R.id.btnNext).isEnabled) // the tuition plan needs an option
        // Tuition option 2 gives the 12600 total checked below, and transport option 1 is the one
        // that hides the total.
        pick(plan, rows[0].findViewById(R.id.spnFeePlanRule1), 2)
        pick(plan, rows[1].findViewById(R.id.spnFeePlanRule1), 1)
        assertEquals("USD 12600", rows[0].findViewById<TextView>(R.id.tvAmount1).text.toString())
        assertEquals(View.GONE, rows[1].findViewById<View>(R.id.llTotalAmount1).visibility) // "Not Required"
        plan.findViewById<View>(R.id.btnNext).performClick()
        back(steps, i, plan)
        // The steps screen keeps the choices as fee plan id to fee rule id: 16001 to 16102 and
        // 16002 to 16104.
        assertEquals(hashMapOf(16001 to 16102, 16002 to 16104), s.paymentPlanList)
        // Finishing step one marks it done and opens step two, while step three stays locked.
        assertEquals(listOf(View.VISIBLE, true, false), listOf(s.findViewById<View>(R.id.ivCompleted1).visibility, s.findViewById<View>(R.id.ivAdd2).isEnabled, s.findViewById<View>(R.id.ivAdd3).isEnabled))

        // turned: the step stays done and its plans are kept
        val r = steps.recreate().get()
        assertEquals(listOf(View.VISIBLE, true), listOf(r.findViewById<View>(R.id.ivCompleted1).visibility, r.findViewById<View>(R.id.ivAdd2).isEnabled))
        assertEquals(hashMapOf(16001 to 16102, 16002 to 16104), r.paymentPlanList)

        r.findViewById<View>(R.id.ivAdd2).performClick()
        // No fee payer has been chosen yet, so the payer step is sent an empty string.
        assertEquals("", forResult(r, RegistrationAddFeePayerActivity::class.java).first.getStringExtra("Fee_Payer"))
    }

    @Test fun feePayerPrefilledOrNewWithItsDocument() {
        signIn("standin-parent-7001")
        val a = launch(RegistrationAddFeePayerActivity::class.java, Intent(app, RegistrationAddFeePayerActivity::class.java).putExtra("Fee_Payer", ""))
        // The city spinner is the last to fill, after country and region, so waiting for it means
        // the whole form is prefilled.
        shown(a) { (a.findViewById<Spinner>(R.id.spnCity).selectedItem?.toString()) == "New York City" }
        assertEquals(listOf("Robert Mendez", "5550150", "Mr", "United States", "New York", "EFT"),
            listOf(text(a, R.id.etPayerName), text(a, R.id.etMobileNumber)) +
                listOf(R.id.spnTitle, R.id.spnCountry, R.id.spnRegion, R.id.spnPaymentMode).map { a.findViewById<Spinner>(it).selectedItem.toString() })
        // The debit order fields stay hidden while the payment mode is EFT.
        assertEquals(View.GONE, a.findViewById<View>(R.id.llDebit).visibility)

        a.findViewById<EditText>(R.id.etPayerName).setText("")
        a.findViewById<View>(R.id.btnNext).performClick()
        assertEquals("Please enter fee payer name", ShadowToast.getTextOfLatestToast())

        a.findViewById<EditText>(R.id.etPayerName).setText("Elena Mendez")
        // Each pick waits until its own list holds the row, which covers city after region and
        // branch code after bank.
        pick(a, R.id.spnTitle, "Mrs")
        pick(a, R.id.spnRegion, "California")
        pick(a, R.id.spnCity, "San Diego")
        pick(a, R.id.spnPaymentMode, "Debit Order")
        pick(a, R.id.spnDebitOrderDate, "15th of the month")
        pick(a, R.id.spnBankName, "First Riverside Bank")
        pick(a, R.id.spnBranchCode, "FRB-014 North")
        val doc = File(app.cacheDir, "bank_mandate.txt").apply { writeText("Debit order mandate") }
        a.findViewById<View>(R.id.btnBrowse1).performClick()
        // Answers the file chooser by replaying the intent it was started with, together with a
        // file Uri for the cached document.
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(doc)))
        assertEquals("bank_mandate.txt", text(a, R.id.tvDocument1))
        a.findViewById<View>(R.id.btnNext).performClick()
        // The result is set only after saving finishes, so the test waits for it.
        await { shadowOf(a).resultIntent }
        val payer = JSONObject(shadowOf(a).resultIntent.getStringExtra("Fee_Payer")!!)
        // Apart from the name and payment mode, the payer JSON holds the ids of the picked title,
        // region, city, debit date, bank and branch.
        assertEquals(listOf("Elena Mendez", 2, 17302, 17403, "Debit Order", 2, 17601, 17702),
            listOf(payer["payerName"], payer.getJSONObject("salutation")["id"], payer.getJSONObject("countryRegion")["id"], payer.getJSONObject("city")["id"],
                payer["paymentMode"], payer.getJSONObject("debitOrderDate")["id"], payer.getJSONObject("bank")["id"], payer.getJSONObject("branchCode")["id"]))
        val stored = BackendStandIn.store().find("files", "path", payer.getString("documentPath1"))!!
        // The stored file holds the picked document's contents as Base64.
        assertEquals("Debit order mandate", String(java.util.Base64.getDecoder().decode(stored["base64"] as String)))
    }

    @Test fun medicalDetailsShownEditedOrSkipped() {
        signIn("standin-parent-7001")
        // Every run opens the screen with an empty Medical_Details extra and waits for the country
        // codes, the last list to load.
        fun medical() = launch(ReregistrationMedicalDetailsActivity::class.java,
            Intent(app, ReregistrationMedicalDetailsActivity::class.java).putExtra("Medical_Details", "")).also { m ->
            shown(m) { m.findViewById<Spinner>(R.id.spnCountryCode).adapter != null }
        }
        val skipped = medical()
        // The stored details prefill the form, including the attachment's name.
        assertEquals(listOf("Riverside Health", "Family Plus", "Robert Mendez", "RH-448120", "01/01/2027", "02", "Dr. Alice Grant", "2125550111", "medical_aid_card.pdf"),
            listOf(R.id.etScheme, R.id.etOption, R.id.etPrincipleMember, R.id.etMembershipNumber, R.id.tvValidTill, R.id.etChildDependentCode,
                R.id.etName, R.id.etContactNumber, R.id.tvAttachment).map { text(skipped, it) })
        assertEquals("O+", skipped.findViewById<Spinner>(R.id.spnBloodType).selectedItem)
        skipped.findViewById<View>(R.id.btnSkip).performClick()
        val kept = JSONObject(shadowOf(skipped).resultIntent.getStringExtra("Medical_Details")!!)
        // Skipping returns the stored details as they were, with validTill still in epoch
        // milliseconds and the document path unchanged.
        assertEquals(listOf("Family Plus", 1798804800000L, "/medical/3001/medical_aid_card.pdf"),
            listOf(kept["option"], kept["validTill"], kept.getJSONObject("medicalAidDocument")["path"]))
        assertTrue(AcademiaApp.IS_MEDICAL_DETAILS_DONE)

        val edited = medical()
        edited.findViewById<EditText>(R.id.etOption).setText("Family Basic")
        // Removing the attachment is what makes the next Next fail with the choose-document toast.
        edited.findViewById<View>(R.id.ivCancel).performClick()
        edited.findViewById<View>(R.id.btnNext).performClick()
        assertEquals("Please choose document", ShadowToast.getTextOfLatestToast())
        val card = File(app.cacheDir, "new_card.txt").apply { writeText("Medical aid card 2025") }
        edited.findViewById<View>(R.id.btnBrowse).performClick()
        shadowOf(edited).receiveResult(shadowOf(edited).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(card)))
        // The attached file is shown under a .zip name instead of the picked text file's name.
        assertEquals("new_card.zip", text(edited, R.id.tvAttachment))
        edited.findViewById<View>(R.id.btnNext).performClick()
        await { shadowOf(edited).resultIntent }
        val details = JSONObject(shadowOf(edited).resultIntent.getStringExtra("Medical_Details")!!)
        // After editing, validTill is sent as a yyyy-MM-dd string, not the millisecond value that
        // skipping keeps.
        assertEquals(listOf("Family Basic", "2027-01-01", "O+"), listOf(details["option"], details["validTill"], details["bloodType"]))
        val path = details.getJSONObject("medicalAidDocument").getString("path")
        // Only the prefix and the file name are checked, since the path has a segment between
        // them.
        assertTrue(path, path.startsWith("/temp/5001/") && path.endsWith("/new_card.zip"))
        assertTrue(BackendStandIn.store().find("files", "path", path) != null)
    }

    @Test fun photoConsentGivenOrRefused() {
        signIn("standin-parent-7001")
        val i = Intent(app, POPIActivity::class.java).putExtra("Payment_Plan", hashMapOf(16001 to 16101))
            .putExtra("Fee_Payer", "{}").putExtra("Medical_Details", "{}")
        val given = launch(POPIActivity::class.java, i)
        given.findViewById<View>(R.id.btnNext).performClick()
        val yes = started(given, TermAndConditionActivity::class.java)
        // Each default passed to getBooleanExtra is the opposite of the expected value, so a
        // missing extra fails the check.
        assertEquals(listOf(true, true), listOf(yes.getBooleanExtra("isNewsLetters", false), yes.getBooleanExtra("isSocialMedia", false)))

        val refused = launch(POPIActivity::class.java, i)
        refused.findViewById<View>(R.id.radioNo1).performClick()
        refused.findViewById<View>(R.id.radioNo2).performClick()
        refused.findViewById<View>(R.id.btnNext).performClick()
        val no = started(refused, TermAndConditionActivity::class.java)
        assertEquals(listOf(false, false), listOf(no.getBooleanExtra("isNewsLetters", true), no.getBooleanExtra("isSocialMedia", true)))
        // The payment plan map passes through this screen unchanged.
        assertEquals(hashMapOf(16001 to 16101), no.getSerializableExtra("Payment_Plan"))
    }

    @Test fun termsDocumentsConfirmationsAndComplete() {
        question() // the fee plans of Maya's next year are known now
        // The payer keeps the existing id 16401, so completing updates that stored payer and does
        // not add a new one.
        val payer = JSONObject().put("id", 16401).put("payerType", "Person").put("payerName", "Robert J. Mendez").put("person", JSONObject().put("id", 3001))
        // `insert` returns the new record, and its path is what the medical details point to as a
        // freshly uploaded card.
        val card = BackendStandIn.store().insert("files", mutableMapOf<String, Any>("path" to "/temp/5001/1/card.pdf", "name" to "card.pdf", "base64" to "JVBERi0xLjQK"))["path"]
        val medical = JSONObject().put("scheme", "Riverside Health").put("option", "Family Basic").put("validTill", "2027-01-01").put("person", JSONObject().put("id", 3001))
            .put("principleMember", "").put("documentId", "").put("medicalAidDocument", JSONObject().put("path", card))
        val i = Intent(app, TermAndConditionActivity::class.java).putExtra("Payment_Plan", hashMapOf(16001 to 16102, 16002 to 16104))
            .putExtra("Fee_Payer", payer.toString()).putExtra("Medical_Details", medical.toString())
            .putExtra("isNewsLetters", false).putExtra("isSocialMedia", true)
        val t = launch(TermAndConditionActivity::class.java, i)
        val docs = t.findViewById<ListView>(R.id.lvDocumentWithText)
        await { docs.adapter }
        assertEquals(listOf("Fee Policy 2025-2026", "Terms and Conditions"), (0 until docs.adapter.count).map { (docs.adapter.getItem(it) as TCDocument_Dto).documentName })
        assertEquals("text/plain", openAttachment(t, docs).type)
        // Opening the attachment must make exactly one download request for that document.
        assertEquals(1, requests("rest/documents/downloadFile/12103"))

        val complete = t.findViewById<View>(R.id.btnComplete)
        t.findViewById<View>(R.id.cb1).performClick()
        t.findViewById<View>(R.id.cb2).performClick()
        // All three boxes must be ticked before Complete is enabled.
        assertEquals(false, complete.isEnabled) // the fee payer box is not ticked
        t.findViewById<View>(R.id.cb3).performClick()
        complete.performClick()
        confirm()
        started(t, DashboardActivity::class.java)
        val saved = registrations("NEXT_PAYMENT_TERM")
        // Compared as a set because the order of the saved records is not checked.
        assertEquals(setOf(16001L to 16102L, 16002L to 16104L), saved.map { it["feePlanId"] to it["feeRuleId"] }.toSet())
        // The photo flag follows the isNewsLetters extra, which is false here.
        assertTrue(saved.all { it["whetherAllowedPhotoForYearBookAndNewsletter"] == false && it["whetherStudentContinueInNAY"] == true })
        assertEquals(listOf("Completed", "Yes"), terms(5001).first { it["paymentTermName"] == "NEXT_PAYMENT_TERM" }.let { listOf(it["registrationStatus"], it["returningToSchool"]) })
        assertEquals("Robert J. Mendez", BackendStandIn.store().byId("feePayers", 16401)!!["payerName"])
        val stored = BackendStandIn.store().find("medicalDetails", "personId", 3001)!!
        assertEquals(listOf("Family Basic", "Robert Mendez"), listOf(stored["option"], stored["principleMember"])) // blanks keep what was stored
        assertEquals(BackendStandIn.store().find("attachments", "path", card)!!["id"], stored["documentId"]) // the new card is a document

        // Submitting the same choices again must end with the already-submitted toast and leave
        // the two records untouched.
        val again = launch(TermAndConditionActivity::class.java, i)
        listOf(R.id.cb1, R.id.cb2, R.id.cb3, R.id.btnComplete).forEach { again.findViewById<View>(it).performClick() }
        confirm()
        // The toast comes after the submit call returns, so the test waits for that exact text.
        await { ShadowToast.getTextOfLatestToast()?.takeIf { it == again.getString(R.string.already_submitted) } }
        assertEquals(2, registrations("NEXT_PAYMENT_TERM").size)
    }

    @Test fun registeredPlansShownAndAnOptionChanged() {
        // Maya's next year registered as a submit leaves it: termly tuition, no transport
        val store = BackendStandIn.store()
        // The term is marked completed and returning, which makes the dashboard offer the update
        // screen instead of the notice.
        terms(5001).first { it["paymentTermName"] == "NEXT_PAYMENT_TERM" }.putAll(mapOf("registrationStatus" to "Completed", "returningToSchool" to "Yes"))
        for ((plan, rule) in listOf(16001 to 16102, 16002 to 16104)) {
            // The ids are stored as Int here, which is why the lookups below compare feePlanId
            // with Int literals.
            store.insert("registrations", mutableMapOf<String, Any>("studentId" to 5001, "term" to "NEXT_PAYMENT_TERM", "feePlanId" to plan, "feeRuleId" to rule))
        }
        signIn("standin-parent-7001")
        val d = launch(DashboardActivity::class.java)
        val rv = d.findViewById<RecyclerView>(R.id.rvModules)
        // Waits until the dashboard's first module row is the re-registration one before clicking
        // it.
        shown(d) { rv.childCount > 0 && rv.getChildAt(0).findViewById<TextView>(R.id.tvTitle).text == "Re-registration" }
        rv.getChildAt(0).performClick()
        val next = next(d, RegistrationUpdatePaymentPlanActivity::class.java)
        val list = next.findViewById<RecyclerView>(R.id.recyclerView)
        shown(next) { list.childCount == 2 }
        assertEquals(listOf("Termly", "Not Required"), (0 until 2).map { list.getChildAt(it).findViewById<TextView>(R.id.tvFeeRuleName1).text.toString() })
        // Tapping a rule name reveals that row's spinner, which fills with rules after the tap.
        list.getChildAt(0).findViewById<View>(R.id.tvFeeRuleName1).performClick()
        val tuition = list.getChildAt(0).findViewById<Spinner>(R.id.spnFeePlanRule1)
        shown(next) { tuition.visibility == View.VISIBLE }
        list.getChildAt(1).findViewById<View>(R.id.tvFeeRuleName1).performClick()
        val rules = list.getChildAt(1).findViewById<Spinner>(R.id.spnFeePlanRule1)
        shown(next) { rules.visibility == View.VISIBLE }
        pick(next, rules, 1)
        pick(next, tuition, 2) // monthly, picked after the transport rules came
        next.findViewById<View>(R.id.btnNext).performClick()
        await { next.takeIf { it.isFinishing } }
        assertEquals(next.getString(R.string.payment_plan_updated), ShadowToast.getTextOfLatestToast())
        // Transport moved from 16104 to 16105 and tuition from 16102 to 16103. feeRuleId is read
        // as Number because its stored type may differ.
        assertEquals(16105L, registrations("NEXT_PAYMENT_TERM").first { it["feePlanId"] == 16002 }["feeRuleId"].let { (it as Number).toLong() })
        assertEquals(16103L, registrations("NEXT_PAYMENT_TERM").first { it["feePlanId"] == 16001 }["feeRuleId"].let { (it as Number).toLong() })

        // the current year, whose changes have closed: shown only
        val current = launch(RegistrationUpdatePaymentPlanActivity::class.java, Intent(app, RegistrationUpdatePaymentPlanActivity::class.java)
            .putExtra("Type", "Current").putExtra("succeedingProgramBatchSeatTypeID", 81).putExtra("programBatchSeatTypeID", 71)
            .putExtra("isRegistrationUpdateAvailable", false))
        val rows = current.findViewById<RecyclerView>(R.id.recyclerView)
        shown(current) { rows.childCount == 2 }
        assertEquals(listOf("Tuition 2024-2025" to "Termly", "Transport 2024-2025 (Optional)" to "Not Required"), (0 until 2).map {
            rows.getChildAt(it).run { findViewById<TextView>(R.id.tvFeePlanName1).text.toString() to findViewById<TextView>(R.id.tvFeeRuleName1).text.toString() } })
        // With no updates allowed, Next is hidden, which leaves no way to submit a change.
        assertEquals(View.INVISIBLE, current.findViewById<View>(R.id.btnNext).visibility)
    }
}
