/*
 * Robolectric tests for the Services hub reached from the dashboard tile, run against the records
 * held in BackendStandIn's store. The helpers open the hub, tap one of its rows by label, and load
 * My Services with both of its lists. Each test then clicks through the screens, waiting on
 * asynchronous loads with await and awaitRows. It checks both the text shown on screen and the
 * records the screens wrote to the store.
 */
package com.oblaro.academiaanantu

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import backend.BackendStandIn
import com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Services.HostelDetails.HostelDetailsActivity
import com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Services.HostelDetails.HostelDetailsListActivity
import com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Services.MyServices.AddServiceActivity
import com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Services.MyServices.EditServiceActivity
import com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Services.MyServices.MyServicesActivity
import com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Services.MyServices.ServiceDetailActivity
import com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Services.ServiceActivity
import com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Services.TransportDetails.TransportDetailActivity
import com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Services.TransportDetails.TransportListActivity
import com.oblaro.academiaanantu.Utils.ProjectUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.nio.file.Paths

/** Services, from the dashboard's tile: my services, hostel and transport. */
class ServicesTest : TileScreensTest() {

    /**
     * Taps the dashboard's Services tile and returns the ServiceActivity it starts.
     */
    fun hub(): ServiceActivity = next(tile("Services"), ServiceActivity::class.java).get()

    /**
     * Reads every adapter item of the hub list in order, so tests compare exactly the rows the hub
     * offers.
     */
    fun hubRows(h: ServiceActivity) = h.findViewById<ListView>(R.id.lvHub).run { (0 until adapter.count).map { adapter.getItem(it) } }

    /** Opens the hub's row [label]. */
    fun <T : android.app.Activity> open(label: String, cls: Class<T>): ActivityController<T> {
        val h = hub()
        val list = h.findViewById<ListView>(R.id.lvHub)
        // indexOf gives -1 when the hub does not offer the label, so a missing row fails at the
        // click below.
        val pos = hubRows(h).indexOf(label)
        // performItemClick with a view from the adapter runs the hub's item listener as a real tap
        // would.
        list.performItemClick(list.adapter.getView(pos, null, list), pos, 0)
        return next(h, cls)
    }

    /** My services, with its current and past lists once loaded. */
    fun services(): Triple<ActivityController<MyServicesActivity>, RecyclerView, RecyclerView> {
        val c = open("My Services", MyServicesActivity::class.java)
        // Fragments come back in the order they were added: index 0 holds the current services and
        // index 1 the past ones, as the waits below show.
        val lists = c.get().supportFragmentManager.fragments.map { it.requireView().findViewById<RecyclerView>(R.id.recyclerView) }
        // Both lists are waited on so that later clicks land on loaded rows.
        awaitRows(lists[0], listOf("School Bus", "Lunch Programme"), R.id.tvServiceName)
        awaitRows(lists[1], listOf("Hostel Boarding", "School Bus"), R.id.tvServiceName)
        return Triple(c, lists[0], lists[1])
    }

    /**
     * Records that the add and edit screens write.
     */
    fun opted() = BackendStandIn.store().list("personServicesOpted")

    @Test fun hubOffersItsScreensByPermission() {
        assertEquals(listOf("My Services", "Hostel Details", "Transport Details"), hubRows(hub()))
        // Narrowing the features granted to user 5001 to two ids leaves only Transport Details,
        // since hub() builds the hub again from the tile.
        BackendStandIn.store().list("featurePrivileges").first { it["userId"] == 5001L }["featureIds"] = listOf(10248, 10256)
        assertEquals(listOf("Transport Details"), hubRows(hub()))
    }

    @Test fun myServicesCurrentPastAndDetails() {
        val (c, current, _) = services()
        // Row 0 of the current list is School Bus, as services() waited for.
        current.getChildAt(0).performClick()
        val d = next(c.get(), ServiceDetailActivity::class.java).get()
        // The amount is shown as the stored double's text, hence "500.0".
        assertEquals(listOf("School Bus", "Bus Fee 2024-2025", "Term 1", "500.0", "Pick-up at Elm Street"),
            listOf(R.id.tvServiceName, R.id.tvFeePlan, R.id.tvFeePlanStage, R.id.tvAmount, R.id.tvRemark).map { text(d, it) })
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.ivEdit).visibility)
    }

    @Test fun optIntoAService() {
        val (c, current, _) = services()
        c.get().supportFragmentManager.fragments[0].requireView().findViewById<View>(R.id.ivAdd).performClick()
        val add = next(c.get(), AddServiceActivity::class.java).get()
        val service = add.findViewById<Spinner>(R.id.spnServiceName)
        // Submits only after the service spinner holds its 4 entries, so the empty-choice toast
        // comes from validation and not from a list still loading.
        await { service.adapter?.takeIf { it.count == 4 } }
        add.findViewById<View>(R.id.btnSubmit).performClick()
        assertEquals("Please select Service Name", ShadowToast.getTextOfLatestToast())

        select(service, "School Bus")
        // Each spinner fills only after the one before it is chosen, so the loop waits for more
        // than one entry before selecting.
        for ((id, label) in listOf(R.id.spnFeePlan to "Bus Fee 2024-2025", R.id.spnFeePlanRule to "Termly", R.id.spnFeePlanStage to "Term 2")) {
            val spinner = add.findViewById<Spinner>(id)
            await { spinner.adapter?.takeIf { it.count > 1 } }
            select(spinner, label)
        }
        val amount = add.findViewById<EditText>(R.id.etAmountToBePaid)
        // The amount comes from the chosen stage, Term 2, whose fee is 450.0.
        await { amount.text.toString().takeIf { it == "450.0" } }
        // Months count from 0, so this is 1 Dec 2024. That overlaps the existing School Bus record
        // and gives the duplicate toast.
        pickDate(add.findViewById(R.id.tvStartDate), 2024, 11, 1) // while the Term 1 bus runs
        pickDate(add.findViewById(R.id.tvEndDate), 2025, 3, 30)
        add.findViewById<EditText>(R.id.etRemark).setText("Term 2 bus")
        add.findViewById<View>(R.id.btnSubmit).performClick()
        await { ShadowToast.getTextOfLatestToast().takeIf { it == add.getString(R.string.duplicate_record) } }

        // 6 Jan 2025 clears the overlap. The stored fromDate 1736121600000 is 6 Jan 2025 at 00:00
        // UTC, and tillDate 1745971200000 is 30 Apr 2025 at 00:00 UTC, the end day picked above.
        pickDate(add.findViewById(R.id.tvStartDate), 2025, 0, 6)
        add.findViewById<View>(R.id.btnSubmit).performClick()
        await { ShadowToast.getTextOfLatestToast().takeIf { it == "Service added successfully!" } }
        val o = opted().first { it["remarks"] == "Term 2 bus" }
        assertEquals(listOf(16401L, 16501L, 16702L, 1736121600000L, 1745971200000L, 450.0, true),
            listOf(o["serviceId"], o["feePlanId"], o["feePlanRuleStageId"], o["fromDate"], o["tillDate"], o["amountToBePaid"], o["isOpted"]))
        // Pausing and resuming reloads the lists, and the new record appears as a second School
        // Bus row.
        c.pause().resume()
        awaitRows(current, listOf("School Bus", "Lunch Programme", "School Bus"), R.id.tvServiceName)
    }

    @Test fun editAnOptedServiceAndOptOut() {
        val (c, current, past) = services()
        current.getChildAt(0).performClick()
        val d = next(c.get(), ServiceDetailActivity::class.java).get()
        d.findViewById<View>(R.id.ivEdit).performClick()
        val edit = next(d, EditServiceActivity::class.java).get()
        val amount = edit.findViewById<EditText>(R.id.etAmountToBePaid)
        // The edit screen first loads the stored choices down to the stage, so the amount reads
        // 500.0 before any change.
        await { amount.text.toString().takeIf { it == "500.0" } } // the stored choices, loaded down to the stage
        select(edit.findViewById(R.id.spnFeePlanStage), "Term 2")
        await { amount.text.toString().takeIf { it == "450.0" } }
        edit.findViewById<CheckBox>(R.id.cbOptOut).isChecked = true
        edit.findViewById<EditText>(R.id.etRemark).setText("Walks to school now")
        edit.findViewById<View>(R.id.btnSubmit).performClick()
        await { ShadowToast.getTextOfLatestToast().takeIf { it == "Service updated successfully!" } }
        // 16801 is the edited record. Its version reads 1 after this single update.
        val o = opted().first { it["id"] == 16801L }
        assertEquals(listOf(false, 16702L, 450.0, "Walks to school now", 1L),
            listOf(o["isOpted"], o["feePlanRuleStageId"], o["amountToBePaid"], o["remarks"], o["version"]))
        c.pause().resume()
        // After opting out, the screen opens on tab 1, the past list.
        assertEquals(1, c.get().findViewById<ViewPager>(R.id.viewPager).currentItem) // opted out: the past tab
        awaitRows(current, listOf("Lunch Programme"), R.id.tvServiceName)
        // The opted-out School Bus moves from the current list to the end of the past list.
        awaitRows(past, listOf("School Bus", "Hostel Boarding", "School Bus"), R.id.tvServiceName)
    }

    @Test fun hostelHistoryDetailsAndDocument() {
        val list = open("Hostel Details", HostelDetailsListActivity::class.java).get()
        val rv = list.findViewById<RecyclerView>(R.id.recyclerView)
        awaitRows(rv, listOf("North House", "South House"), R.id.tvHostelName)
        rv.getChildAt(0).performClick()
        val h = next(list, HostelDetailsActivity::class.java).get()
        assertEquals(listOf("H-N/North House", "B1/Oak Block", "204", "Checked In", "-"),
            listOf(R.id.tvHostelCode, R.id.tvBuildingCode, R.id.tvRoomNo, R.id.tvStatus, R.id.tvCheckOutDate).map { text(h, it) })
        assertEquals("01/09/2024", text(h, R.id.tvCheckinDate))
        await { text(h, R.id.tvAttachment).takeIf { it == "Hostel allotment letter" } }

        // Sets the external storage root that the environment reports before the attachment is
        // tapped.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/storage/emulated/0"))
        h.findViewById<View>(R.id.rlAttachment).performClick()
        // The tap ends in a chooser whose intent views the downloaded file as a PDF.
        val viewer = chooser(h)
        assertEquals("application/pdf", viewer.type)
        // Exactly one download request is made for the attachment.
        assertEquals(1, requests("rest/documents/downloadFile/d8f3a1c7e2"))
    }

    @Test fun transportRoutesAndARoutesDetails() {
        val list = open("Transport Details", TransportListActivity::class.java).get()
        val rv = list.findViewById<RecyclerView>(R.id.recyclerView)
        awaitRows(rv, listOf("Elm Street - Main Campus", "Main Campus - Elm Street"), R.id.tvRouteName)
        rv.getChildAt(0).performClick()
        val t = next(list, TransportDetailActivity::class.java).get()
        // The expected times go through the same formatter the app uses, so the check holds under
        // whatever time format and time zone are in effect.
        assertEquals(listOf("Morning Route A", "Elm Street", "RV-1024", "12.5", "Tom Alvarez",
            ProjectUtils.getAcademiaFormatLongTime(1725261300000, app), ProjectUtils.getAcademiaFormatLongTime(1725264300000, app)),
            listOf(R.id.tvServiceRouteName, R.id.tvServiceRouteStop, R.id.tvVehicleNumber, R.id.tvDistanceCovered,
                R.id.tvResponsiblePerson, R.id.tvStartTime, R.id.tvEndTime).map { text(t, it) })
    }
}
