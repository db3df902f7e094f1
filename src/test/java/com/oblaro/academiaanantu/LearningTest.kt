/*
 * Robolectric tests for the student's learning screens: homework assignments with attachments and
 * submission, the session diary, the event tabs, and the drive albums with their documents,
 * hyperlinks and media. fromTile signs in, opens the dashboard and clicks a module tile by its
 * translated title; next and controller turn each started intent into a fully set-up activity, so
 * tests follow the app's own navigation. Data comes from BackendStandIn's store, which tests edit
 * directly to decide what a reload or pull-to-refresh should show, and requests() counts the
 * download calls a tap caused. Small helpers read row texts from ListViews and RecyclerViews and
 * send touches at grid rows.
 */
package com.oblaro.academiaanantu

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendStandIn
import com.oblaro.academiaanantu.Manager.TranslationManager
import com.oblaro.academiaanantu.Modules.Assignments.Assignment.AssignmentCourseActivity
import com.oblaro.academiaanantu.Modules.Assignments.Assignment.AssignmentCourseListActivity
import com.oblaro.academiaanantu.Modules.Assignments.Assignment.AssignmentDetailActivity
import com.oblaro.academiaanantu.Modules.Assignments.Assignment.AssignmentUploadActivity
import com.oblaro.academiaanantu.Modules.Assignments.SessionDiary.SessionDiaryCourseActivity
import com.oblaro.academiaanantu.Modules.Dashboard.DashboardActivity
import com.oblaro.academiaanantu.Modules.Event.EventsActivity
import com.oblaro.academiaanantu.Modules.Event.Fragments.EventOngoingFragment
import com.oblaro.academiaanantu.Modules.Event.Fragments.EventPastFragment
import com.oblaro.academiaanantu.Modules.Event.Fragments.EventUpcomingFragment
import androidx.fragment.app.FragmentActivity
import com.cipolat.superstateview.SuperStateView
import org.robolectric.shadows.ShadowEnvironment
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager
import com.oblaro.academiaanantu.Modules.AcademiaDrive.DriveMainActivity
import com.oblaro.academiaanantu.Modules.AcademiaDrive.DriveTabActivity
import com.oblaro.academiaanantu.Modules.AcademiaDrive.MediaViewActivity
import com.oblaro.academiaanantu.Modules.AcademiaDrive.Fragments.DriveDocumentFragment
import com.oblaro.academiaanantu.Modules.AcademiaDrive.Fragments.DriveHyperlinkFragment
import com.oblaro.academiaanantu.Modules.AcademiaDrive.Fragments.DriveMediaFragment
import java.time.Duration
import java.nio.file.Paths
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.io.File

class LearningTest : StandInTest() {

    /**
     * A new TranslationManager on every access; tile titles come from its keys, so the match
     * follows the app's own labels.
     */
    private val tr get() = TranslationManager(app)

    /** Signs the student in, clicks the dashboard tile titled [title] and returns the screen it opens. */
    private fun fromTile(title: String): Activity {
        signIn("standin-student-5001")
        val d = launch(DashboardActivity::class.java)
        val rv = d.findViewById<RecyclerView>(R.id.rvModules)
        // On each try the dashboard is laid out 20000 px tall so the tile grid binds every row at
        // once; the matching row is clicked only once the block finds one.
        await {
            d.layOut(20000)
            (0 until rv.childCount).map { rv.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(R.id.tvTitle).text == title }
        }.performClick()
        // The module screen is whatever intent the dashboard fired.
        return next(d)
    }

    /** A layout pass of the whole screen, as the next frame would do. */
    private fun Activity.layOut(height: Int = 1920) = window.decorView.run {
        // The width is always exactly 1080 px; the height defaults to 1920 unless a caller asks
        // for more.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, height)
    }

    /** The screen [a] started, built and shown. */
    @Suppress("UNCHECKED_CAST")
    private fun next(a: Activity): Activity = controller(await { shadowOf(a).nextStartedActivity }).get()

    /**
     * Loads the class named in the intent's component and runs setup() with the intent itself, so
     * its extras reach the screen; the !! throws for an intent without a component.
     */
    @Suppress("UNCHECKED_CAST")
    private fun controller(i: Intent) =
        Robolectric.buildActivity(Class.forName(i.component!!.className) as Class<Activity>, i).setup()

    /**
     * The row view is built from the adapter rather than taken from the screen, so a click works
     * even on rows that are not laid out.
     */
    private fun ListView.click(position: Int) = performItemClick(adapter.getView(position, null, this), position, 0)

    /**
     * ifEmpty turns an empty adapter into null, so await keeps trying until rows arrive; text1 is
     * read unless another view id is given.
     */
    private fun ListView.texts(view: Int = android.R.id.text1) = await {
        (0 until (adapter?.count ?: 0)).map { adapter.getView(it, null, this).findViewById<TextView>(view).text.toString() }.ifEmpty { null }
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Ids are compared as Int through Number, so a record matches whether its id was stored as Int
     * or Long.
     */
    private fun record(collection: String, id: Int) = BackendStandIn.store().list(collection).first { (it["id"] as Number).toInt() == id }

    /** Assignments tile, homework row of the hub: the course list. */
    private fun homework(): Activity {
        // Hub row 0 opens homework; row 1 opens the session diary.
        val hub = fromTile(tr.ASSIGNMENT_KEY)
        hub.findViewById<ListView>(R.id.lvHub).click(0)
        return next(hub)
    }

    /** The detail of assignment [row] of [course] in the homework course list. */
    private fun detail(course: Int, row: Int): ActivityController<Activity> {
        val courses = homework()
        // texts() waits for the courses first, so click does not hit an empty adapter.
        courses.findViewById<ListView>(R.id.lvList).apply { texts(); click(course) }
        val list = next(courses)
        list.findViewById<ListView>(R.id.lvHub).click(row)
        // Returned as a controller so tests can pause and resume the detail to make it reload.
        return controller(started(list, AssignmentDetailActivity::class.java))
    }

    @Test fun assignmentsCoursesThenACoursesAssignments() {
        val courses = homework()
        assertTrue(courses is AssignmentCourseActivity)
        val list = courses.findViewById<ListView>(R.id.lvList)
        assertEquals(listOf("English", "Mathematics"), list.texts())
        // Position 1 is Mathematics, the second of the two courses.
        list.click(1)
        val assignments = next(courses)
        assertTrue(assignments is AssignmentCourseListActivity)
        assertEquals(listOf("Fractions worksheet", "Geometry practice"), assignments.findViewById<ListView>(R.id.lvHub).texts())
    }

    @Test fun assignmentDetailAndItsAttachment() {
        // Course 1, Mathematics, row 0, the fractions worksheet.
        val d = detail(1, 0).get()
        assertEquals("Fractions worksheet", d.text(R.id.tvAssignmentName))
        assertEquals("Anna Kowalski", d.text(R.id.tvFacultyName))
        // Description and status arrive after the screen opens, so both are awaited.
        await { d.text(R.id.tvDescription).takeIf { it.startsWith("Solve the ten fraction problems") } }
        await { d.text(R.id.tvCourseStatus).takeIf { it == "Pending" } }
        assertTrue(d.findViewById<Button>(R.id.btnSubmit).isEnabled)
        val docs = d.findViewById<ListView>(R.id.attachmentsListView)
        assertEquals(listOf("Fractions_Worksheet.txt", "Fractions_Answer_Sheet.txt"), docs.texts(R.id.tvAttachment))
        // Each attachment tap must download exactly once, counted by its document id.
        val viewer = openAttachment(d, docs)
        assertEquals("text/plain", viewer.type)
        assertEquals("Fractions_Worksheet.txt", viewer.data!!.lastPathSegment) // the downloaded file, its capitals kept
        assertEquals(1, requests("rest/documents/downloadFile/21901"))
        assertEquals("text/plain", openAttachment(d, docs, 1).type)
        assertEquals(1, requests("rest/documents/downloadFile/21905"))

        // handed in on paper and past due: no submit button, and the screen says why
        val geometry = detail(1, 1).get()
        // The message is shown only once loading ends, so the test waits until it is visible.
        val message = await { geometry.findViewById<TextView>(R.id.tvSubmitMsg).takeIf { it.visibility == View.VISIBLE } }
        assertEquals(app.getString(R.string.you_cannot_submit_this_assignment), message.text.toString())
        assertEquals(View.GONE, geometry.findViewById<Button>(R.id.btnSubmit).visibility)
    }

    /** Clicks submit on the detail, chooses [file] on the upload screen and sends it. */
    private fun submit(detail: Activity, file: File?) {
        // The button starts disabled until the assignment's status is known, so the click waits
        // until it is enabled.
        val submit = detail.findViewById<Button>(R.id.btnSubmit)
        await { submit.takeIf { it.isEnabled } }.performClick()
        val upload = controller(started(detail, AssignmentUploadActivity::class.java)).get()
        // Without a file the test checks the upload screen's toast and stops there.
        if (file == null) {
            upload.findViewById<Button>(R.id.btnSubmit).performClick()
            assertEquals(app.getString(R.string.please_select_a_document), ShadowToast.getTextOfLatestToast())
            return
        }
        upload.findViewById<Button>(R.id.btnBrowse).performClick()
        // Browse starts a picker for a result; the test answers it below with the file's URI, as
        // if the user had chosen it.
        val pick = shadowOf(upload).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        shadowOf(upload).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        assertEquals(file.name, upload.text(R.id.tvAttachment))
        upload.findViewById<Button>(R.id.btnSubmit).performClick()
        // The upload screen finishes after a successful send, which is what the wait watches for.
        await { upload.takeIf { it.isFinishing } }
    }

    @Test fun submitAndResubmitAnAssignment() {
        // The answer file is written to the cache dir, and its text is checked again once stored.
        val work = File(app.cacheDir, "fractions_answers.txt").apply { writeText("1. 11/12  2. 7/24  3. 3/2") }
        val c = detail(1, 0)
        // An empty upload is tried first, then the real file on the same detail.
        submit(c.get(), null)
        submit(c.get(), work)
        val stored = record("groupHomeworkAssignments", 21101)
        assertEquals("Submitted", stored["submissionStatus"])
        // The single stored document points at a files record whose base64 content must decode
        // back to the written text.
        val path = ((stored["documents"] as List<*>).single() as Map<*, *>)["path"]
        assertEquals("1. 11/12  2. 7/24  3. 3/2", String(java.util.Base64.getDecoder().decode(
            BackendStandIn.store().find("files", "path", path)["base64"] as String)))
        // A reload shows the new status and turns the submit button off.
        c.pause().resume()
        await { c.get().text(R.id.tvCourseStatus).takeIf { it == "Submitted" } }
        assertFalse(c.get().findViewById<Button>(R.id.btnSubmit).isEnabled)
        assertEquals(app.getString(R.string.you_have_already_submitted_this_assignment), c.get().text(R.id.tvSubmitMsg))

        // the book review was submitted and its resubmission window is open
        val review = detail(0, 0)
        // The same upload flow on an already submitted assignment stores ReSubmitted.
        submit(review.get(), work)
        assertEquals("ReSubmitted", record("groupHomeworkAssignments", 21102)["submissionStatus"])
        review.pause().resume()
        await { review.get().text(R.id.tvCourseStatus).takeIf { it == "ReSubmitted" } }
    }

    @Test fun sessionDiaryCoursesEntriesAndADocument() {
        val hub = fromTile(tr.ASSIGNMENT_KEY)
        hub.findViewById<ListView>(R.id.lvHub).click(1)
        val courses = next(hub)
        assertTrue(courses is SessionDiaryCourseActivity)
        val list = courses.findViewById<ListView>(R.id.lvList)
        assertEquals(listOf("English", "Mathematics"), list.texts())
        list.click(1)
        val diary = next(courses).findViewById<ListView>(R.id.lvHub)
        // Diary rows mix entries and their attachments; the indented row is an entry's document.
        assertEquals(listOf("13/01/2025  #1  Adding fractions with unlike denominators", "    Unlike_Denominators_Notes.txt",
            "14/01/2025  #2  Multiplying fractions"), diary.texts())
        // An external storage root is set before a document tap, which opens a chooser for the
        // file.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/storage/emulated/0"))
        // Row 1 is the attachment row, not an entry.
        diary.click(1)
        val viewer = chooser(diary.context as Activity)
        assertEquals("text/plain", viewer.type)
        // The diary document is downloaded once.
        assertEquals(1, requests("rest/documents/downloadFile/21903"))
    }

    /**
     * The list is laid out on each try; ifEmpty makes await retry until rows are bound.
     */
    private fun RecyclerView.texts(id: Int) = await {
        laidOut()
        (0 until childCount).map { getChildAt(it).findViewById<TextView>(id).text.toString() }.ifEmpty { null }
    }

    @Test fun eventsOngoingPastAndUpcomingTabs() {
        val now = System.currentTimeMillis()
        // The event spans one day (86_400_000 ms) either side of now, so it counts as ongoing
        // whatever time the test runs.
        record("events", 23003).apply { put("start", now - 86_400_000L); put("end", now + 86_400_000L) }
        val a = fromTile(tr.EVENT_KEY) as FragmentActivity
        assertTrue(a is EventsActivity)
        val tabs = a.supportFragmentManager.fragments
        // Each tab is found by fragment type; binding!! requires that its view was created.
        val ongoing = tabs.filterIsInstance<EventOngoingFragment>().single().binding!!.includeRV
        val past = tabs.filterIsInstance<EventPastFragment>().single().binding!!.includeRV
        val upcoming = tabs.filterIsInstance<EventUpcomingFragment>().single().binding!!.includeRV
        assertEquals(listOf("Winter reading month"), ongoing.recyclerView.texts(R.id.tvTitle))
        assertEquals(listOf("Science Fair 2025", "Term 2 parent-teacher meeting"), past.recyclerView.texts(R.id.tvTitle))
        // Upcoming rows use tvEventName where the other tabs use tvTitle.
        assertEquals(listOf("Debate", "Open Day", "Winter Concert"), upcoming.recyclerView.texts(R.id.tvEventName))

        // the reading month is over: the ongoing tab is empty after a pull
        record("events", 23003).apply { put("start", now - 3 * 86_400_000L); put("end", now - 2 * 86_400_000L) }
        // After the pull the ongoing tab has no event, so its empty state view appears.
        pull(ongoing.swipeContainer)
        await { ongoing.superStateView.takeIf { it.visibility == View.VISIBLE } }
        assertEquals("No Ongoing Event are Scheduled", ongoing.superStateView.titleText)
        // The same event now ended two days ago, so the past tab lists it first and grows to three
        // rows.
        pull(past.swipeContainer)
        assertEquals(listOf("Winter reading month", "Science Fair 2025", "Term 2 parent-teacher meeting"),
            await { past.recyclerView.texts(R.id.tvTitle).takeIf { it.size == 3 } })
    }

    /** A finger on row [position] of the grid: a tap, or a press held past the long-press time. */
    private fun RecyclerView.touch(position: Int, long: Boolean = false) {
        // Rows are taken after a layout pass; the point sits 5 px inside the row's top-left
        // corner.
        val row = laidOut().getChildAt(position)
        val (x, y) = row.left + 5f to row.top + 5f
        // DOWN and UP share the same downTime, so the two events read as one gesture.
        val down = SystemClock.uptimeMillis()
        dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        // Idling the main looper for a second lets the pending long-press run before UP arrives.
        if (long) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0))
    }

    @Test fun driveAlbumsAndTheirDocumentsHyperlinksAndMedia() {
        record("galleryImages", 24104)["addHyperlink"] = "www.example.org" // no scheme: no app opens it
        val main = fromTile(tr.ACADEMIA_DRIVE_KEY)
        assertTrue(main is DriveMainActivity)
        val albums = main.findViewById<ListView>(R.id.lvList)
        // Albums are listed in the store's order; row 0 is Sports Day 2025.
        assertEquals(listOf("Sports Day 2025", "Science Fair 2025"), albums.texts())
        albums.click(0)
        val tab = controller(started(main, DriveTabActivity::class.java)).get() as FragmentActivity
        // The tab fragments attach later, so the screen is laid out each try until the media
        // fragment exists.
        val tabs = await { tab.layOut(); tab.supportFragmentManager.fragments.takeIf { f -> f.any { it is DriveMediaFragment } } }
        val docs = tabs.filterIsInstance<DriveDocumentFragment>().single().binding!!.includeRV.recyclerView
        val links = tabs.filterIsInstance<DriveHyperlinkFragment>().single().binding!!.includeRV.recyclerView
        val media = tabs.filterIsInstance<DriveMediaFragment>().single().binding!!.includeRV.recyclerView
        assertEquals(listOf("sports_day_results.txt"), docs.texts(R.id.tvFileName))
        assertEquals(listOf("Race videos", "House points table"), links.texts(R.id.tvFileName))
        assertEquals(listOf("relay_race", "medal_ceremony"), media.texts(R.id.tvFileName))

        // An external storage root is needed before a document tap opens its chooser.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/storage/emulated/0"))
        docs.touch(0)
        assertEquals("text/plain", chooser(tab).type)
        // The document is fetched from the gallery uploads path once.
        assertEquals(1, requests("resources/images/uploads/gallery/24001/sports_day_results.txt"))

        // Row 1's link is started as an ACTION_VIEW intent carrying the row's address.
        links.touch(1)
        assertEquals(Uri.parse("https://portal.school.example/sports-day/points"), started(tab) { it.action == Intent.ACTION_VIEW }.data)

        // A long press on media opens a chooser for the image, while a plain tap opens the viewer.
        media.touch(0, long = true)
        assertEquals("image/jpeg", chooser(tab).type)
        media.touch(0)
        val viewer = controller(started(tab, MediaViewActivity::class.java)).get() as MediaViewActivity
        assertEquals("relay_race", viewer.supportActionBar!!.title)
        // Paging the viewer retitles the action bar with the shown item's name.
        viewer.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        assertEquals("medal_ceremony", viewer.supportActionBar!!.title)
        // The second image loads only when its page is shown, so the request count is awaited.
        await { requests("resources/images/uploads/gallery/24001/medal_ceremony.png").takeIf { it > 0 } }

        // Robolectric now throws when startActivity gets an intent that nothing handles, so the
        // tap below proves the link is never started.
        shadowOf(app).checkActivities(true)
        links.touch(0) // the link without a scheme opens nothing, and does not crash
    }

    @Test fun pullToRefreshReloadsTheDriveListsAndTheCourses() {
        // Album 24002 is removed before the screen opens, so only one album shows.
        BackendStandIn.store().list("galleries").removeIf { (it["id"] as Number).toInt() == 24002 }
        val main = fromTile(tr.ACADEMIA_DRIVE_KEY)
        val albums = main.findViewById<ListView>(R.id.lvList)
        assertEquals(listOf("Sports Day 2025"), albums.texts())
        // After reset the pull brings the removed album back, which proves the list reloads.
        BackendStandIn.reset()
        pull(main.findViewById(R.id.swipeContainer))
        await { albums.texts().takeIf { it.size == 2 } }
        albums.click(0)
        val tab = controller(started(main, DriveTabActivity::class.java)).get() as FragmentActivity
        val tabs = await { tab.layOut(); tab.supportFragmentManager.fragments.takeIf { f -> f.any { it is DriveMediaFragment } } }
        val media = tabs.filterIsInstance<DriveMediaFragment>().single().binding!!.includeRV
        val docs = tabs.filterIsInstance<DriveDocumentFragment>().single().binding!!.includeRV
        val links = tabs.filterIsInstance<DriveHyperlinkFragment>().single().binding!!.includeRV
        assertEquals(listOf("relay_race", "medal_ceremony"), media.recyclerView.texts(R.id.tvFileName))
        // A jpg and a pdf are added to album 24001; the jpg lands in the media tab and the pdf in
        // documents.
        for ((name, type) in listOf("team_photo" to "jpg", "rules" to "pdf")) BackendStandIn.store().insert("galleryImages",
            mutableMapOf<String, Any>("galleryId" to 24001, "imageName" to name, "fileType" to type, "path" to "/gallery/24001/$name.$type"))
        // 24104 is the Race videos link, so only House points table remains after the pull.
        BackendStandIn.store().list("galleryImages").removeIf { (it["id"] as Number).toInt() == 24104 }
        // A files record gives the new pdf its content type for the download.
        BackendStandIn.store().insert("files", mutableMapOf<String, Any>("path" to "/gallery/24001/rules.pdf",
            "contentType" to "application/pdf", "base64" to "JVBERi0xLjQK"))
        pull(media.swipeContainer)
        // The media list grows to three once the new jpg arrives.
        await { media.recyclerView.texts(R.id.tvFileName).takeIf { it.size == 3 } }
        pull(docs.swipeContainer)
        // documents only (no hyperlink rows), and a tap on the row that the refresh added opens it, once
        assertEquals(listOf("sports_day_results.txt", "rules.pdf"), await { docs.recyclerView.texts(R.id.tvFileName).takeIf { "rules.pdf" in it } })
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/storage/emulated/0"))
        // Row 1 is the pdf added by the refresh.
        docs.recyclerView.touch(1)
        assertEquals("application/pdf", chooser(tab).type)
        assertEquals(1, requests("resources/images/uploads/gallery/24001/rules.pdf"))
        // Media row 2 is team_photo, added by the refresh.
        media.recyclerView.touch(2)
        assertEquals("team_photo", (controller(started(tab, MediaViewActivity::class.java)).get() as MediaViewActivity).supportActionBar!!.title)
        pull(links.swipeContainer)
        assertEquals(listOf("House points table"), await { links.recyclerView.texts(R.id.tvFileName).takeIf { it.size == 1 } })
        links.recyclerView.touch(0)
        assertEquals(Uri.parse("https://portal.school.example/sports-day/points"), started(tab) { it.action == Intent.ACTION_VIEW }.data)

        // the homework and session diary courses reload too
        for (row in 0..1) {
            val hub = fromTile(tr.ASSIGNMENT_KEY)
            hub.findViewById<ListView>(R.id.lvHub).click(row)
            val courses = next(hub)
            val list = courses.findViewById<ListView>(R.id.lvList)
            assertEquals(2, list.texts().size)
            // Every record of course 602 is dropped, after which only Mathematics remains in the
            // list.
            BackendStandIn.store().list(if (row == 0) "homeworkAssignments" else "sessionDiaries").removeIf { (it["courseId"] as Number).toInt() == 602 }
            pull(courses.findViewById(R.id.swipeContainer))
            assertEquals(listOf("Mathematics"), await { list.texts().takeIf { it.size == 1 } })
        }
    }
}
