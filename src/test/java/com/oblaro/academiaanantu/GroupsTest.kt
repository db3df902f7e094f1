/*
 * Robolectric tests that walk the Groups area from the dashboard tile down to the committee and
 * community screens, checking what each screen shows against records in BackendStandIn's store.
 * Each test starts from groups(), clicks a view, and passes the started activity to next(), so
 * every screen is reached through the intents the app itself fires. Tests change data by writing
 * into the store's lists, and they read the same maps back after a screen submits, because the
 * screens' saves land in those shared records. communities() bundles the My community screen with
 * its two tab lists for the last three tests.
 */
package com.oblaro.academiaanantu

import android.app.Activity
import android.app.Dialog
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import backend.BackendStandIn
import com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Groups.GroupActivity
import com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Groups.MyCommittees.AcademyLocationActivity
import com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Groups.MyCommittees.MyCommitteeDetailActivity
import com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Groups.MyCommittees.MyCommitteesListActivity
import com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Groups.MyCommittees.ParticipantsActivity
import com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Groups.MyCommunities.AddCommunityActivity
import com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Groups.MyCommunities.CommunityDetailsActivity
import com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Groups.MyCommunities.EditCommunityActivity
import com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Groups.MyCommunities.MyCommunitiesActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Groups, from the dashboard's tile: committees and community memberships. */
class GroupsTest : TileScreensTest() {

    /**
     * Goes through the dashboard tile each time it is called, so a test can edit the store and
     * then open a second Groups screen that reflects the edit.
     */
    fun groups(): GroupActivity = next(tile("Groups"), GroupActivity::class.java).get()

    /**
     * The live list of membership maps in the store; after a submit, tests find the written or
     * changed record here by its remark or id.
     */
    fun memberships() = BackendStandIn.store().list("personCommunities")

    /**
     * The first half runs with the committee feature granted, and the second half with it taken
     * away.
     */
    @Test fun groupsOffersCommunityAndCommitteesByPermission() {
        val g = groups()
        // Both entries are offered, so the empty placeholder stays hidden.
        assertEquals(View.VISIBLE, g.findViewById<View>(R.id.llMyCommunity).visibility)
        assertEquals(View.GONE, g.findViewById<View>(R.id.layoutEmpty).visibility)
        // Each entry must start its own list screen; started() checks the intent fired from g.
        g.findViewById<View>(R.id.llMyCommittees).performClick()
        started(g, MyCommitteesListActivity::class.java)
        g.findViewById<View>(R.id.llMyCommunity).performClick()
        started(g, MyCommunitiesActivity::class.java)

        // without the committees permission only My community is offered
        BackendStandIn.store().list("featurePrivileges").first { it["userId"] == 5001L }["featureIds"] = listOf(10249, 10211)
        // The privilege change is checked on h, a Groups screen built after the store edit, not on
        // g.
        val h = groups()
        assertEquals(View.GONE, h.findViewById<View>(R.id.llMyCommittees).visibility)
        assertEquals(View.VISIBLE, h.findViewById<View>(R.id.llMyCommunity).visibility)
    }

    @Test fun committeesDetailLocationsAndParticipants() {
        val g = groups()
        g.findViewById<View>(R.id.llMyCommittees).performClick()
        // The committee list is read from the screen that the click on g started.
        val list = next(g, MyCommitteesListActivity::class.java).get()
        val rv = list.findViewById<RecyclerView>(R.id.recyclerView)
        awaitRows(rv, listOf("Student Council", "Eco Club Committee")) // the past committee is left out
        // Row 0 is Student Council, the first row awaited above.
        rv.getChildAt(0).performClick()

        val detail = next(list, MyCommitteeDetailActivity::class.java).get()
        assertEquals("Student Council", text(detail, R.id.tvCommitteeName))
        // The counts load after the screen opens, so the test waits for tvCount2; "(2)" and "(3)"
        // match the two campuses and three participants checked below.
        await { text(detail, R.id.tvCount2).takeIf { it == "(3)" } }
        assertEquals("(2)", text(detail, R.id.tvCount))
        detail.findViewById<View>(R.id.rlCommitteeDetails).performClick()
        // The details row opens a dialog, not a screen, so the latest shown dialog is read for the
        // code, coordinator and description.
        val pop = ShadowDialog.getLatestDialog()
        assertEquals(listOf("SC-01", "Anna Kowalski", "Represents the students to the school leadership."),
            listOf(text(pop, R.id.tvCommitteeCode), text(pop, R.id.tvCommitteeCoordinator), text(pop, R.id.tvDescription)))
        // The dialog is closed before the next row is clicked.
        pop.findViewById<View>(R.id.ivClose).performClick()

        detail.findViewById<View>(R.id.rlAcademyLocation).performClick()
        // The locations screen is taken from the intents that detail fired.
        val places = next(detail, AcademyLocationActivity::class.java).get().findViewById<RecyclerView>(R.id.recyclerView)
        awaitRows(places, listOf("Riverside Main Campus", "Riverside North Campus"))

        detail.findViewById<View>(R.id.rlParticipants).performClick()
        val people = next(detail, ParticipantsActivity::class.java).get()
        val prv = people.findViewById<RecyclerView>(R.id.recyclerView)
        awaitRows(prv, listOf("Maya Rose Mendez", "Anna Kowalski", "Leo Mendez"))
        val swipe = people.findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
        // The spinner is set running first, so the wait below ends only once the reload turns it
        // off.
        swipe.isRefreshing = true
        pull(swipe) // after a reload, one tap opens one detail
        await { swipe.takeIf { !it.isRefreshing } }
        awaitRows(prv, listOf("Maya Rose Mendez", "Anna Kowalski", "Leo Mendez"))
        // Row 1 is Anna Kowalski, whose details are asserted below.
        val row = prv.getChildAt(1)
        // A real DOWN then UP pair sent through the RecyclerView, 5 px inside the row, so the tap
        // goes through the list's own touch handling rather than performClick.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            prv.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, row.x + 5, row.y + 5, 0))
        }
        // Earlier dialogs may still be the latest, so the wait keeps trying until the latest one
        // has a tvUserType view, which marks the participant info dialog.
        val info = await { ShadowDialog.getLatestDialog()?.takeIf { it.findViewById<View>(R.id.tvUserType) != null } }
        assertEquals(listOf("Anna Kowalski", "FACULTY", "Coordinator", "Chairs the meetings"),
            listOf(text(info, R.id.titleTextView), text(info, R.id.tvUserType), text(info, R.id.tvDesignation), text(info, R.id.tvResponsibilities)))
        // All shown dialogs are counted, so a second info dialog opened by the same tap would fail
        // here.
        assertEquals(1, ShadowDialog.getShownDialogs().count { it.findViewById<View>(R.id.tvUserType) != null })
    }

    /** My community opened from the Groups screen; its current and past lists once loaded. */
    fun communities(): Triple<ActivityController<MyCommunitiesActivity>, RecyclerView, RecyclerView> {
        // Each call opens a new Groups screen first.
        val g = groups()
        g.findViewById<View>(R.id.llMyCommunity).performClick()
        val c = next(g, MyCommunitiesActivity::class.java)
        // Maps every fragment of the My community screen to its list; requireView throws if a
        // fragment has no view yet. Index 0 holds the current memberships and index 1 the past
        // ones, as the tests' rows show.
        val lists = c.get().supportFragmentManager.fragments.map { it.requireView().findViewById<RecyclerView>(R.id.recyclerView) }
        // The controller is returned as well, so tests can pause and resume the screen to make it
        // reload.
        return Triple(c, lists[0], lists[1])
    }

    @Test fun communitiesCurrentPastAndDetails() {
        // The controller is kept for paging; the two lists are read directly.
        val (c, current, past) = communities()
        awaitRows(current, listOf("Robotics Club", "Debate Society"))
        awaitRows(past, listOf("Choir", "Chess Club"))
        // The pager is moved to the past tab before a past row is tapped.
        c.get().findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        past.getChildAt(0).performClick()
        val d = next(c.get(), CommunityDetailsActivity::class.java).get()
        // A past membership shows its remark from the store.
        assertEquals(listOf("Choir", "Left after Grade 7"), listOf(text(d, R.id.tvCommunityName), text(d, R.id.tvRemark)))
        assertEquals(View.INVISIBLE, d.findViewById<View>(R.id.ivEdit).visibility) // past ones are not edited
    }

    /**
     * A failed submit is tried first, then a valid one whose saved record is checked field by
     * field.
     */
    @Test fun joinACommunity() {
        val (c, current, _) = communities()
        awaitRows(current, listOf("Robotics Club", "Debate Society"))
        c.get().findViewById<View>(R.id.ivAdd).performClick()
        val add = next(c.get(), AddCommunityActivity::class.java).get()
        val spinner = add.findViewById<Spinner>(R.id.spnCommunityName)
        // The spinner is filled after the screen opens, so the test waits until the adapter holds
        // six entries.
        await { spinner.adapter?.takeIf { it.count == 6 } }
        add.findViewById<View>(R.id.btnSubmit).performClick()
        // With no community chosen, submit gives only a toast.
        assertEquals("Please select Community Name", ShadowToast.getTextOfLatestToast())

        select(spinner, "Chess Club")
        // The join date is set through the date picker bound to tvDOJ.
        pickDate(add.findViewById(R.id.tvDOJ), 2025, 0, 13)
        add.findViewById<EditText>(R.id.etRemark).setText("Plays on Fridays")
        add.findViewById<View>(R.id.btnSubmit).performClick()
        // The save is asynchronous, so the test waits for the success toast.
        await { ShadowToast.getTextOfLatestToast().takeIf { it == "Community added successfully!" } }
        // The remark is unique to this test, so it picks out the new record.
        val joined = memberships().first { it["remark"] == "Plays on Fridays" }
        // The record holds the chosen community's id, the picked joining date in milliseconds,
        // isOpted true and personId 3001.
        assertEquals(listOf(16204L, 1736726400000L, true, 3001L),
            listOf(joined["communityId"], joined["joiningDate"], joined["isOpted"], joined["personId"]))
        // The pause/resume cycle is what brings the new membership into the current list, as its
        // third row.
        c.pause().resume()
        awaitRows(current, listOf("Robotics Club", "Debate Society", "Chess Club"))
    }

    @Test fun editAMembershipAndOptOut() {
        val (c, current, past) = communities()
        awaitRows(current, listOf("Robotics Club", "Debate Society"))
        // Row 0 is Robotics Club, the membership that is opted out below.
        current.getChildAt(0).performClick()
        val d = next(c.get(), CommunityDetailsActivity::class.java).get()
        // The edit icon is available for current memberships, unlike the past one in the earlier
        // test.
        d.findViewById<View>(R.id.ivEdit).performClick()
        val edit = next(d, EditCommunityActivity::class.java).get()
        // The test waits for the spinner's adapter before changing the form.
        await { edit.findViewById<Spinner>(R.id.spnCommunityName).adapter }
        // Opting out makes the exit date required, so this first submit gets only a toast.
        edit.findViewById<CheckBox>(R.id.cbOptOut).isChecked = true
        edit.findViewById<View>(R.id.btnSubmit).performClick()
        assertEquals("Please select Date of Exit", ShadowToast.getTextOfLatestToast())

        pickDate(edit.findViewById(R.id.tvDOE), 2025, 2, 31)
        edit.findViewById<EditText>(R.id.etRemark).setText("Moved to the chess club")
        edit.findViewById<View>(R.id.btnSubmit).performClick()
        // This is the same map that the screen's save updates, so the wait below watches it
        // change.
        val m = memberships().first { it["id"] == 16301L }
        await { m.takeIf { it["isOpted"] == false } }
        // Exit date, new remark, unchanged community id, and version 1 after this single update.
        assertEquals(listOf(16201L, 1743379200000L, "Moved to the chess club", 1L),
            listOf(m["communityId"], m["exitDate"], m["remark"], m["version"]))
        await { ShadowToast.getTextOfLatestToast().takeIf { it == "Community Updated successfully!" } } // the screen's own reply
        // After a reload Robotics Club leaves the current list and heads the past list, ahead of
        // Choir and Chess Club.
        c.pause().resume()
        awaitRows(current, listOf("Debate Society"))
        awaitRows(past, listOf("Robotics Club", "Choir", "Chess Club"))
    }
}
