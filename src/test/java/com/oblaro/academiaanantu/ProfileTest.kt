/*
 * Checks the profile area screen by screen, signed in with the student token or the parent token:
 * the header with its photo and refresh, personal and contact details, parents, medical
 * conditions, documents, fee payers and disciplinary records. Each test reaches its screen the way
 * a user would. It goes through the dashboard drawer, a profile card and any list row, clicking
 * each one and then launching the activity that click started. Records in BackendStandIn's store
 * are read to check what a save wrote, and edited to check that a refresh shows new data. Lists
 * are read as text rows built from their visible TextViews. Downloads are checked through the
 * viewer intent and the count of download requests per path.
 */
package com.oblaro.academiaanantu

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import backend.BackendStandIn
import com.google.android.material.navigation.NavigationView
import com.oblaro.academiaanantu.Manager.TranslationManager
import com.oblaro.academiaanantu.Modules.Dashboard.DashboardActivity
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.DisciplinaryAction.DisciplinaryActionMainActivity
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.DisciplinaryAction.IncidentNegativeActivity
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.DisciplinaryAction.IncidentPositiveActivity
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.DisciplinaryAction.MisconductDetailsActivity
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.DisciplinaryAction.NegativeIncidentDetailsActivity
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.DisciplinaryAction.PositiveIncidentDetailsActivity
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.Documents.DocumentUploadActivity
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.Documents.DocumentsActivity
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.FeePayers.AddFeePayerActivity
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.FeePayers.FeePayerDetailActivity
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.FeePayers.FeePayersActivity
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.MedicalConditions.MedicalConditionActivity
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.ParentDetails.ParentsDetailActivity
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.PersonalDetails.MyContactDetailsActivity
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.PersonalDetails.PersonalInformationActivity
import com.oblaro.academiaanantu.Modules.UserProfile.UserInfoActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.nio.file.Paths
import java.util.Base64

/**
 * Assertions pair what the screens show with the store records behind them, read through record
 * and BackendStandIn.store(), and with request counts per path.
 */
class ProfileTest : StandInTest() {

    /**
     * Tokens handed to signIn. The student token opens the student's own profile, and the parent
     * token opens the profile of an associated child.
     */
    private val student = "standin-student-5001"
    private val parent = "standin-parent-7001"
    /**
     * A getter, so every use builds a TranslationManager for the current app. Expected labels and
     * messages are built from its keys instead of literal text.
     */
    private val tr get() = TranslationManager(app)

    /** FileProvider keeps the folders of the first test that used it; each test has folders of its own. */
    @Before @After fun forgetFileProviderRoots() =
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()

    /**
     * Finds a store record by numeric id. first throws NoSuchElementException when nothing
     * matches, and a non-Number id fails the cast. The name change before a refresh writes into
     * the map this returns.
     */
    private fun record(name: String, id: Int) = BackendStandIn.store().list(name).first { (it["id"] as Number).toInt() == id }

    /** My profile, opened from the dashboard's drawer once the grants are stored. */
    private fun profile(token: String): UserInfoActivity {
        signIn(token)
        val d = launch(DashboardActivity::class.java)
        // The block stays null while the stored module permission list is empty, so the drawer
        // item is triggered only after the dashboard has saved the grants.
        await { prefs.getModulePermissionList("module_permission").ifEmpty { null } }
        d.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.myProfile, 0)
        // The drawer action only starts the profile screen; the intent it started is then launched
        // so the test holds that activity.
        return launch(UserInfoActivity::class.java, started(d, UserInfoActivity::class.java))
    }

    /** Clicks [view] on [a] and shows the screen of class [cls] it starts. */
    private fun <T : Activity> open(a: Activity, view: View, cls: Class<T>): T {
        view.performClick()
        return launch(cls, started(a, cls))
    }

    /** Opens the profile card [card] of [token]'s profile. */
    private fun <T : Activity> section(token: String, card: Int, cls: Class<T>): T {
        val a = profile(token)
        return open(a, a.findViewById(card), cls)
    }

    /** The rows of [a]'s list once it shows some, each as its visible lines joined by " | ". */
    private fun rows(a: Activity, ids: List<Int> = listOf(R.id.tvTitle, R.id.tvSubTitle, R.id.tvDetails)): List<String> {
        val rv = a.findViewById<RecyclerView>(R.id.recyclerView)
        // laidOut runs on every pass, so rows bound after the data arrives are measured before
        // they are read, and only current children count. Hidden views are dropped: a title
        // Allergy, a visible description and a gone details line read "Allergy | Peanut allergy;
        // ...". An empty list gives null, so the wait goes on.
        return await {
            rv.laidOut()
            (0 until rv.childCount).map { i ->
                ids.mapNotNull { rv.getChildAt(i).findViewById<TextView>(it) }
                    .filter { it.visibility == View.VISIBLE }.joinToString(" | ") { it.text.trim() }
            }.ifEmpty { null }
        }
    }

    /** Taps row [row] of [a]'s list, as [viewer] below. */
    private fun viewer(a: Activity, row: Int): Intent = viewer(a, a.findViewById<RecyclerView>(R.id.recyclerView).laidOut().getChildAt(row))

    /** Taps [view] on [a] and returns the viewer intent handed to the chooser once the file is downloaded. */
    private fun viewer(a: Activity, view: View): Intent {
        // Fixed before the tap, so the download the click triggers resolves external storage to
        // this path.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/storage/emulated/0"))
        view.performClick()
        return chooser(a)
    }

    /** Selects item [i] of [a]'s spinner [id] and lays the screen out, so its listener runs. */
    private fun select(a: Activity, id: Int, i: Int) {
        a.findViewById<Spinner>(id).setSelection(i)
        layout(a)
    }

    private fun layout(a: Activity) {
        a.window.decorView.run {
            // Measures and lays out the whole window at an exact 1080 by 1920. Spinners report a
            // new selection, and pagers build their pages, during layout.
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1080, 1920)
        }
        // Then runs what was posted to the main looper, including callbacks queued during that
        // layout.
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    /** Taps [browse] on [a] and gives back a file named [name], as the system picker would. */
    private fun attach(a: Activity, browse: Int, name: String) {
        // The file's text is a PDF header followed by its name, so a stored upload can be decoded
        // and compared later, as the fee payer's attachment is.
        val file = File(app.cacheDir, name).apply { writeText("%PDF-1.4 $name") }
        a.findViewById<View>(browse).performClick()
        // The browse tap must have started an activity for a result. That intent is answered with
        // RESULT_OK and the file's Uri, as a system picker would answer.
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /**
     * Only the latest toast counts, so the wait ends when that toast shows exactly the given text;
     * a matching toast followed by another one does not end it.
     */
    private fun toast(text: String) = await { ShadowToast.getTextOfLatestToast()?.takeIf { it == text } }

    /** The profile photo once it shows a loaded image (not the placeholder) other than [not]. */
    private fun photo(a: UserInfoActivity, not: Any? = null) = await {
        (a.binding.ivProfile.drawable as? BitmapDrawable)?.takeIf { it !== not && shadowOf(it).createdFromResId != R.drawable.icon_user }
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    @Test fun header_andPullToRefreshThroughTheLoginChain() {
        val a = profile(student)
        assertEquals("Maya Rose Mendez", text(a, R.id.tvStudentName))
        assertEquals(tr.STD_ID_KEY + " : S1001", text(a, R.id.tvStudentId))
        assertEquals("maya.mendez@riverside.example", text(a, R.id.tvEmailId))
        // Waits for a loaded bitmap rather than the icon_user placeholder; the bitmap itself is
        // not needed here.
        photo(a)
        // a student's refresh asks for a token again: the licence check refuses it
        a.binding.swipeContainer.isRefreshing = true
        // The refreshing flag is set first, as a real pull would leave it.
        pull(a.binding.swipeContainer)
        // The error appears in a dialog, found through its errorMessageTextView once that dialog
        // exists.
        val message = await { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.errorMessageTextView) }
        assertEquals(tr.SERVER_ERROR_MESSAGE_KEY, message.text.toString())
        // Exactly one token request: the refused attempt is not repeated.
        assertEquals(1, requests("oauth/token"))

        // a parent's refresh reloads the child's details
        val b = profile(parent)
        // The child's first name is changed in the store before the parent's refresh. The header
        // can then show the new name only if the refresh reads the record again.
        record("persons", 3001)["firstName"] = "Mia"
        pull(b.binding.swipeContainer)
        await { text(b, R.id.tvStudentName).takeIf { it == "Mia Rose Mendez" } }
        // Opening the profile alone would leave this count at one, so a higher count shows the
        // pull loaded the associated students again.
        assertTrue(requests("rest/parent/findAssociatedStudents") > 1)
    }

    /** Taps the photo's edit icon, picks [option] in the app's bottom sheet and returns what it launched. */
    private fun photoOption(a: UserInfoActivity, option: Int): Intent {
        // The edit icon opens the app's bottom sheet. The option is clicked in the latest dialog,
        // and the activity it started for a result is returned so the test can answer it.
        a.binding.ivTakePicture.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(option).performClick()
        return shadowOf(a).nextStartedActivityForResult.intent
    }

    /**
     * A missing photoPath reads as "null", so the check after removal tells an empty path from an
     * absent one.
     */
    private fun photoPath() = record("persons", 3001)["photoPath"].toString()

    @Test fun changeThePhotoFromGalleryOrCamera_andRemoveIt() {
        val a = profile(student)
        // The first loaded bitmap, kept so the later wait can insist on a different one.
        val before = photo(a)
        // the first tap asks for the permissions; once they are granted the options show
        a.binding.ivTakePicture.performClick()
        // The permissions the screen asked for are granted on the application, then delivered to
        // onRequestPermissionsResult by hand, all as PERMISSION_GRANTED.
        val asked = shadowOf(a).lastRequestedPermission.requestedPermissions
        shadowOf(app).grantPermissions(*asked)
        a.onRequestPermissionsResult(100, asked, IntArray(asked.size) { PackageManager.PERMISSION_GRANTED })
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // The bytes stored as file 1002 serve as the image for both the gallery pick and the
        // camera shot.
        val png = Base64.getDecoder().decode(record("files", 1002)["base64"].toString())
        val picked = File(app.cacheDir, "beach.png").apply { writeBytes(png) }
        val gallery = photoOption(a, R.id.tvGallery)
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.action)
        // Answers the gallery's GET_CONTENT with the file's Uri, as a picker would.
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        await { ShadowToast.getTextOfLatestToast()?.takeIf { it == a.getString(R.string.profile_photo_uploaded_successfully) } }
        // The upload is saved under the person's folder with the picked name: /persons/3001/ plus
        // beach.png.
        assertEquals("/persons/3001/beach.png", photoPath())
        // The preferences keep the same path and the image as base64. Newlines are stripped from
        // the preference copy before it is compared with the stored base64.
        assertEquals(photoPath(), prefs.userImageURLFromKey)
        val stored = BackendStandIn.store().find("files", "path", photoPath())
        assertEquals(prefs.userImageLongFromKey.replace("\n", ""), stored["base64"])
        // Passing before makes the wait end only once the header shows a new bitmap, not the
        // original one.
        photo(a, before)

        val camera = photoOption(a, R.id.tvCamera)
        a.cameraFile!!.writeBytes(png) // what the camera app writes into EXTRA_OUTPUT
        // The camera returns an empty result intent, so the screen relies on cameraFile, written
        // just above.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, Intent())
        // The new path takes the name of the file the screen chose for the camera, so it is read
        // from cameraFile instead of being fixed.
        await { photoPath().takeIf { it == "/persons/3001/" + a.cameraFile!!.name } }

        photoOption(a, R.id.tvRemove)
        await { ShadowToast.getTextOfLatestToast()?.takeIf { it == "Profile photo removed successfully!" } }
        // Removal empties both the stored path and the cached base64, and the header falls back to
        // the icon_user drawable.
        assertEquals("", photoPath())
        assertEquals("", prefs.userImageLongFromKey)
        await { a.binding.ivProfile.drawable?.takeIf { shadowOf(it).createdFromResId == R.drawable.icon_user } }
    }

    @Test fun personalInformation() {
        val a = section(student, R.id.cardPersonalDetails, PersonalInformationActivity::class.java)
        // Rows use the default title, subtitle and details views. The mobile and phone numbers
        // show the country code, a space and the number.
        assertEquals(listOf("Name | Maya Rose Mendez", tr.STD_ID_KEY + " | S1001", "Date of Birth | 14/03/2011", "Gender | Female",
            tr.BLOOD_TYPE_KEY + " | O+", tr.EMAILID_KEY + " | maya.mendez@riverside.example", tr.MOBILE_NUMBER_KEY + " | 1 5550101",
            tr.PHONE_NUMBER_KEY + " | 1 5550199"), rows(a))
    }

    @Test fun contactDetails_saveAndReopen_orTheScreensMessage() {
        val info = section(student, R.id.cardPersonalDetails, PersonalInformationActivity::class.java)
        val form = open(info, info.binding.btnEditContact, MyContactDetailsActivity::class.java)
        val email = form.findViewById<EditText>(R.id.etEmailId)
        // The form fills its values after opening, so the email is read once it is no longer
        // empty.
        assertEquals("maya.mendez@riverside.example", await { email.text.toString().ifEmpty { null } })
        await { form.findViewById<Spinner>(R.id.spnANCountryCode).adapter }
        email.setText("maya@mail")
        form.findViewById<View>(R.id.btnSubmit).performClick()
        assertEquals("Please enter valid " + tr.EMAILID_KEY, ShadowToast.getTextOfLatestToast())
        // The badly formed address is refused on the device: a toast, and no request to the
        // student endpoint.
        assertEquals(0, requests("rest/student"))

        email.setText("maya.m@mail.example")
        form.findViewById<EditText>(R.id.etPhoneNumber).setText("5550123")
        form.findViewById<EditText>(R.id.etMobileNumber).setText("5550456")
        form.findViewById<View>(R.id.btnSubmit).performClick()
        toast(form.getString(R.string.student_contact_information_submitted_successfully))
        // A successful save closes the form.
        assertTrue(form.isFinishing)
        val person = record("persons", 3001)
        // The country code stays 1, the one loaded with the record, since no code was picked.
        assertEquals(listOf("maya.m@mail.example", "5550123", "5550456", "1"),
            listOf(person["emailId"], person["phoneNo"], person["mobileNumber"], person["mobileCountryCode"]))

        // Reopened from the same personal-information screen. The wait shows the saved email is
        // loaded back from the store.
        val again = open(info, info.binding.btnEditContact, MyContactDetailsActivity::class.java)
        await { again.findViewById<EditText>(R.id.etEmailId).text.toString().takeIf { it == "maya.m@mail.example" } }
        assertEquals("5550123", again.findViewById<EditText>(R.id.etPhoneNumber).text.toString())
        assertEquals("5550456", again.findViewById<EditText>(R.id.etMobileNumber).text.toString())
    }

    @Test fun parents_fatherMotherThenOthers() {
        val a = section(student, R.id.cardParentsDetails, ParentsDetailActivity::class.java)
        // Father first, mother second, other relatives after, each with the relationship as
        // subtitle. The mother's subtitle also marks the emergency contact.
        assertEquals(listOf("Robert Mendez | Father | robert.mendez@mail.example  5550150",
            "Elena Mendez | Mother (emergency contact) | elena.mendez@mail.example  5550151",
            "Clara Ortiz | Aunt | clara.ortiz@mail.example  5550160"), rows(a))
    }

    @Test fun medicalConditions_listAndAdd() {
        val a = section(student, R.id.cardMedicalCondition, MedicalConditionActivity::class.java)
        assertEquals(listOf("Allergy | Peanut allergy; carries an adrenaline pen.", "Asthma | Mild asthma; inhaler before sports."), rows(a))
        a.binding.ivAdd.performClick()
        val dialog = await { ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog }
        // Index 2 of the condition types is expected to be Diabetes, as the new row shows.
        dialog.findViewById<Spinner>(R.id.spnConditionType)!!.setSelection(2)
        dialog.findViewById<EditText>(R.id.etDescription)!!.setText("Type 1; insulin at lunch.")
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        toast(a.getString(R.string.medical_condition_added))
        // The new condition is appended as the third row once the list reloads.
        await { rows(a).takeIf { it.size == 3 } }
        assertEquals("Diabetes | Type 1; insulin at lunch.", rows(a)[2])
        // Saved against person 3001, the same person whose photo and contact details the other
        // tests change.
        assertEquals(3001, (BackendStandIn.store().list("medicalHistories").last()["personId"] as Number).toInt())
    }

    @Test fun documents_listDownloadAndUpload() {
        val a = section(student, R.id.cardDocuments, DocumentsActivity::class.java)
        // Details show only where present: the verified document carries a remark, and the
        // submitted one has none.
        assertEquals(listOf("Vaccination record | SUBMITTED  11/09/2024",
            "Birth Certificate | VERIFIED  02/09/2024 | Original seen at the office."), rows(a))
        // Row 1 is the birth certificate, and tapping it downloads file 16201 exactly once before
        // a PDF reaches the viewer.
        assertEquals("application/pdf", viewer(a, 1).type)
        assertEquals(1, requests("rest/documents/downloadFile/16201"))

        // a predefined type; without a file the screen says so
        var form = open(a, a.findViewById(R.id.ivAdd), DocumentUploadActivity::class.java)
        // Four document types must be loaded before one is selected. Index 2 becomes the Transfer
        // Certificate row seen after the refresh.
        await { form.findViewById<Spinner>(R.id.spnDocumentType).adapter?.takeIf { it.count == 4 } }
        select(form, R.id.spnDocumentType, 2)
        form.findViewById<View>(R.id.btnSubmit).performClick()
        // A type without a file is refused by a toast.
        assertEquals("Please Select a Document", ShadowToast.getTextOfLatestToast())
        attach(form, R.id.btnBrowse, "transfer.pdf")
        form.findViewById<View>(R.id.btnSubmit).performClick()
        toast(form.getString(R.string.document_uploaded_successfully))
        // The newest attachment record is this upload. Unlike the fee payer document below, it
        // does not hold the raw text attach wrote.
        val stored = BackendStandIn.store().list("attachments").last()
        assertTrue(String(Base64.getDecoder().decode(stored["base64"].toString())).startsWith("PK")) // the zipped file

        // another type, with its name
        form = open(a, a.findViewById(R.id.ivAdd), DocumentUploadActivity::class.java)
        // Others switches to a free-text type, named instead of picked.
        form.findViewById<View>(R.id.radioOthers).performClick()
        form.findViewById<EditText>(R.id.etDocumentType).setText("Library card")
        attach(form, R.id.btnBrowse, "library.pdf")
        form.findViewById<View>(R.id.btnSubmit).performClick()
        // This time the wait is on the form finishing, and the toast is read afterwards.
        await { form.takeIf { it.isFinishing } }
        assertEquals(form.getString(R.string.document_uploaded_successfully), ShadowToast.getTextOfLatestToast())

        pull(a.findViewById(R.id.swipeContainer))
        // Four rows after the refresh, newest first, the same date order the two original rows
        // already follow.
        val shown = await { rows(a).takeIf { it.size == 4 } }
        assertTrue(shown[0], shown[0].startsWith("Library card | SUBMITTED"))
        assertTrue(shown[1], shown[1].startsWith("Transfer Certificate | SUBMITTED"))
    }

    /**
     * Waits until the spinner's adapter holds exactly count entries, which marks that its data has
     * arrived.
     */
    private fun spinnerCount(a: Activity, id: Int, count: Int) = await { a.findViewById<Spinner>(id).adapter?.takeIf { it.count == count } }

    @Test fun feePayers_listDetailDocumentAndAdd() {
        // Fee payer rows use their own views, so rows gets this list instead of the default.
        val payerRow = listOf(R.id.tvName, R.id.tvFeePayerType, R.id.tvMobileNumber, R.id.tvEmail)
        val a = section(student, R.id.cardFeePayer, FeePayersActivity::class.java)
        assertEquals(listOf("Mendez Logistics LLC | Company | 1 5550300 | accounts@mendezlogistics.example",
            "Mr Robert Mendez | Person | 1 5550150 | robert.mendez@mail.example"), rows(a, payerRow))

        // Row 0, the company payer, opens its detail screen.
        val detail = open(a, a.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0), FeePayerDetailActivity::class.java)
        assertEquals(listOf("Mendez Logistics LLC", "accounts@mendezlogistics.example", "1 5550301", "200 Port Road, Newark, New Jersey, United States", "No"),
            listOf(R.id.tvFeePayerName, R.id.tvEmailId, R.id.tvWorkTelephone, R.id.tvAddress, R.id.tvCheckCredit).map { text(detail, it).trim() })
        // The attachment's name arrives after the screen opens, hence the wait.
        await { text(detail, R.id.tvAttachment).takeIf { it == "Company_Registration.txt" } }
        // The company document is downloaded once and offered to the viewer as plain text.
        assertEquals("text/plain", viewer(detail, detail.findViewById<View>(R.id.llDocument)).type)
        assertEquals(1, requests("rest/documents/downloadFile/16212"))

        val form = open(a, a.findViewById(R.id.ivAdd), AddFeePayerActivity::class.java)
        spinnerCount(form, R.id.spnTitle, 4)
        spinnerCount(form, R.id.spnCountry, 5)
        spinnerCount(form, R.id.spnBankName, 5)
        select(form, R.id.spnTitle, 1)
        select(form, R.id.spnCountry, 1)
        // Each dependent spinner is waited for after its parent is chosen: regions after a
        // country, cities after a region, debit order dates after the payment mode and branches
        // after a bank.
        spinnerCount(form, R.id.spnRegion, 4)
        select(form, R.id.spnRegion, 1)
        spinnerCount(form, R.id.spnCity, 4)
        select(form, R.id.spnCity, 2)
        // Payment mode index 1 is saved as the text Debit Order, not as an id.
        select(form, R.id.spnPaymentMode, 1)
        spinnerCount(form, R.id.spnDebitOrderDate, 3)
        select(form, R.id.spnDebitOrderDate, 2)
        select(form, R.id.spnBankName, 2)
        spinnerCount(form, R.id.spnBranchCode, 2)
        select(form, R.id.spnBranchCode, 1)
        form.findViewById<EditText>(R.id.etMobileNumber).setText("5550151")
        form.findViewById<EditText>(R.id.etEmailHome).setText("elena.mendez@mail.example")
        form.findViewById<EditText>(R.id.etAddress).setText("14 Elm Street")
        form.findViewById<EditText>(R.id.etAccountNumber).setText("778899001")
        form.findViewById<View>(R.id.btnSubmit).performClick()
        // Everything but the payer name is filled in, so the name rule is the one reported.
        assertEquals("Please enter " + tr.FEE_PAYER_NAME_KEY, ShadowToast.getTextOfLatestToast())

        form.findViewById<EditText>(R.id.etPayerName).setText("Elena Mendez")
        attach(form, R.id.btnBrowse, "elena_id.pdf")
        form.findViewById<View>(R.id.btnSubmit).performClick()
        await { form.takeIf { it.isFinishing } }
        val saved = BackendStandIn.store().list("feePayers").last()
        // Spinner positions are not ids. Title index 1 is saved as salutationId 2 and branch index
        // 1 as bankBranchId 3, while country and region index 1 both give id 1.
        assertEquals(listOf("3001", "2", "1", "1", "2", "2", "3", "2", "Debit Order", "778899001"),
            listOf("personId", "salutationId", "countryId", "countryRegionId", "cityId", "bankId", "bankBranchId", "debitOrderDateId",
                "paymentMode", "accountNumber").map { saved[it].toString() })
        // single requires exactly one document id and fails on none or several.
        val document = BackendStandIn.store().byId("attachments", (saved["documentIds"] as List<*>).single())
        // This attachment holds the file as attach wrote it, so it decodes back to that text.
        assertEquals("%PDF-1.4 elena_id.pdf", String(Base64.getDecoder().decode(document["base64"].toString())))
        pull(a.findViewById(R.id.swipeContainer))
        await { rows(a, payerRow).takeIf { it.size == 3 } }
        // The new payer comes first, with title index 1 shown as Mrs before the name.
        assertEquals("Mrs Elena Mendez | Person | 1 5550151 | elena.mendez@mail.example", rows(a, payerRow)[0])
    }

    /** Opens row 0 of [a]'s list as screen [cls] and its first document; returns the details screen. */
    private fun <T : Activity> detailWithDocument(a: Activity, cls: Class<T>, documentId: Int): T {
        // laidOut makes sure row 0 exists as a child before it is clicked.
        val d = open(a, a.findViewById<RecyclerView>(R.id.recyclerView).laidOut().getChildAt(0), cls)
        // Opening the lvDocument list must hand a text/plain file to the viewer after exactly one
        // download of the given document id.
        assertEquals("text/plain", openAttachment(d, d.findViewById(R.id.lvDocument)).type)
        assertEquals(1, requests("rest/documents/downloadFile/$documentId"))
        return d
    }

    @Test fun disciplinary_misconductsAndIncidents() {
        val a = section(student, R.id.cardDisciplinaryAction, DisciplinaryActionMainActivity::class.java)
        assertEquals(listOf("Misconducts", "Incidents"), (0..1).map { a.binding.tabLayout.getTabAt(it)!!.text.toString() })
        // Lays out the pager so the misconduct page is created and its list can be read.
        layout(a)
        assertEquals(listOf("Late to class | 13/11/2024 | After-school detention",
            "Mobile phone in class | 08/10/2024 | Phone held until the end of the day"), rows(a))
        val misconduct = detailWithDocument(a, MisconductDetailsActivity::class.java, 16221)
        // The reporter shows as a code and a name joined by a slash.
        assertEquals("F8001/Anna Kowalski", text(misconduct, R.id.tvReporterName))

        // Page 1 holds the negative and positive cards, and it is built on the layout that
        // follows.
        a.binding.viewPager.currentItem = 1
        layout(a)
        val negative = open(a, a.findViewById(R.id.cardNegative), IncidentNegativeActivity::class.java)
        assertEquals(listOf("Damage to property | 28/10/2024 | Broke a microscope slide set in the science lab.",
            "Uniform | 19/09/2024 | Came without the school blazer."), rows(negative))
        detailWithDocument(negative, NegativeIncidentDetailsActivity::class.java, 16222)

        // The positive list is also opened from the main screen's incidents page.
        val positive = open(a, a.findViewById(R.id.cardPositive), IncidentPositiveActivity::class.java)
        assertEquals(listOf("Science Fair - First Place | Competition | 01/12/2024", "Community | Service | 19/10/2024"), rows(positive))
        val award = detailWithDocument(positive, PositiveIncidentDetailsActivity::class.java, 16223)
        // Positive incidents add a rating, shown on their detail screen.
        assertEquals("Outstanding", text(award, R.id.tvRating))
    }
}
