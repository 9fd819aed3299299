package com.dorderio.app.activity.main

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TimePicker
import androidx.appcompat.app.AlertDialog
import com.android.billingclient.api.Purchase
import com.dorderio.app.Dorderio
import com.dorderio.app.DrawerItem
import com.dorderio.app.fragments.Schedule
import com.dorderio.app.model.SchedulePost
import com.dorderio.app.utilities.App
import com.dorderio.app.activity.UpgradeActivity
import com.dorderio.app.awaitUi
import com.dorderio.app.createActiveCompany
import com.dorderio.app.createDesign
import com.dorderio.app.fragments.ExportOptions
import com.dorderio.app.fragments.NetworkPicker
import com.dorderio.app.OAuth2RedirectActivity
import com.dorderio.app.signUpAndSignIn
import com.dorderio.backend.BackendStandIn
import com.dorderio.app.model.Project
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.startBackendSignedIn
import com.dorderio.app.utilities.newJsonObject
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.app.widget.ScheduledTimes
import com.dorderio.pdf.R
import com.dorderio.stubs.PlayBillingStandIn
import com.squareup.picasso.PicassoProvider
import java.util.Calendar
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Scheduling a design's page from the export options (SchedulePostActivity), a business plan's feature. */
@RunWith(RobolectricTestRunner::class)
class ScheduleTest {
    @Before
    fun setUp() = runBlocking {
        // Picasso's content provider is created before the screens that load images open.
        Robolectric.buildContentProvider(PicassoProvider::class.java).create()
        startBackendSignedIn("sched")
    }

    @After
    fun tearDown() {
        // Clears fake purchases so a plan bought in one test cannot reach the next.
        PlayBillingStandIn.setTestPurchases(emptyList())
        signOutAndStopBackend()
    }

    /** The store sells the account a plan, which the stand-in validates: its workspaces are on a business plan. */
    private fun buyPlan() = runBlocking {
        val token = "token-${System.nanoTime()}"
        PlayBillingStandIn.setTestPurchases(listOf(Purchase(JSONObject().put("orderId", "GPA.${System.nanoTime()}")
            .put("productId", "com.dorderio.pro.monthly.3").put("purchaseToken", token).put("purchaseTime", System.currentTimeMillis())
            .put("purchaseState", 0).toString(), "")))
        Dorderio.repository.execute<JSONObject>("payment/gateway/google-wallet/process",
            newJsonObject().put("subscription_id", "com.dorderio.pro.monthly.3").put("purchase_token", token).toRequestBody())
    }

    /** Opens a new design's export screen and picks Schedule in its options: the activity that starts. */
    private fun pickSchedule(): Intent {
        val design = runBlocking {
            // A company is made first, then a design with one page, id 3, whose content is a bare
            // SVG.
            createActiveCompany()
            createDesign("Sale", JSONArray().put(JSONObject().put("id", 3).put("content", "<svg/>")))
        }
        // ExportActivity receives the project as JSON, parsed back from the created design through
        // Project.
        val export = Robolectric.buildActivity(ExportActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), ExportActivity::class.java).putExtra("argProject", Project.fromJson(design.toString())!!.toJson())).setup().get()
        // ExportOptions is added after the activity starts, so the test waits for it. single()
        // fails if none or several are present.
        awaitUi { export.supportFragmentManager.fragments.any { it is ExportOptions } }
        export.supportFragmentManager.fragments.filterIsInstance<ExportOptions>().single().handleItemSelected(ExportOptions.MainAction.SCHEDULE)
        // This is the activity the Schedule choice started: the schedule screen after buyPlan,
        // UpgradeActivity otherwise.
        return shadowOf(export).nextStartedActivity
    }

    @Test
    fun aBusinessPlanSchedulesThePageToAPickedTargetAtAPickedTime() {
        buyPlan()
        val schedule = Robolectric.buildActivity(SchedulePostActivity::class.java, pickSchedule()).setup().get()

        // The targets: the picker lists the Instagram reminder; the tapped one comes back.
        schedule.findViewById<View>(R.id.bAccounts)!!.performClick()
        // The targets button starts the picker for a result. The test builds the picker from that
        // same intent and hands its result back to the schedule screen itself.
        val forTargets = shadowOf(schedule).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(SocialTargetPickerActivity::class.java, forTargets.intent).setup().get()
        awaitUi { picker.recyclerView.childCount == 1 }
        // Tapping row 0 selects the only target. finish then lets the picker's result intent be
        // read and delivered with RESULT_OK.
        picker.onItemClick(picker.recyclerView.getChildAt(0), 0)
        picker.finish()
        shadowOf(schedule).receiveResult(forTargets.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        // One row in the schedule screen shows the chosen target arrived.
        awaitUi { schedule.recyclerView.childCount == 1 }

        // A time: tomorrow at noon, picked in the date-time dialog.
        val times = schedule.supportFragmentManager.fragments.filterIsInstance<ScheduledTimes>().single()
        times.requireView().findViewById<View>(R.id.bAdd).performClick()
        // The dialog appears asynchronously, so the test waits for it before reading its pickers.
        awaitUi { ShadowDialog.getLatestDialog() is AlertDialog }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Tomorrow keeps the time in the future whatever the clock says. A run on 31 December
        // picks 1 January of the next year, because Calendar.add rolls the year.
        val tomorrow = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 1) }
        // DatePicker takes a zero-based month, as Calendar.MONTH gives it, so the value passes
        // straight through.
        dialog.findViewById<DatePicker>(R.id.datePicker)!!.updateDate(tomorrow[Calendar.YEAR], tomorrow[Calendar.MONTH], tomorrow[Calendar.DAY_OF_MONTH])
        dialog.findViewById<TimePicker>(R.id.timePicker)!!.apply { hour = 12; minute = 0 }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Accepting the dialog adds one Calendar to the screen's times, whose hour must be the 12
        // set above.
        awaitUi { schedule.times.size == 1 }
        assertEquals(12, schedule.times[0][Calendar.HOUR_OF_DAY])

        schedule.findViewById<EditText>(R.id.etCaption)!!.setText("Summer sale")
        // Scheduling finishes the screen and shows the finished string as a toast, and the test
        // checks both.
        schedule.findViewById<View>(R.id.bSchedule)!!.performClick()
        awaitUi { schedule.isFinishing }
        assertEquals(schedule.getString(R.string.finished), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun withoutABusinessPlanScheduleOpensTheUpgrade() {
        assertEquals(UpgradeActivity::class.java.name, pickSchedule().component?.className)
    }

    @Test
    fun myPostsListsAPostScheduledFromADesignAndDeletesIt() {
        buyPlan()
        val schedule = Robolectric.buildActivity(SchedulePostActivity::class.java, pickSchedule()).setup().get()
        // Targets and times are filled directly, skipping the pickers. schedule runs inside
        // runBlocking, so the post exists before MainActivity opens.
        schedule.targets += SchedulePost(App.INSTAGRAM, "me", "Me")
        schedule.times += Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 1) }
        runBlocking { schedule.schedule("Summer sale", "", "") }

        val main = Robolectric.buildActivity(MainActivity::class.java).setup(android.os.Bundle()).get()
        // The drawer's Schedule item brings up the Schedule fragment that lists the account's
        // posts.
        main.onItemSelected(DrawerItem.SCHEDULE)
        val posts = main.supportFragmentManager.fragments.filterIsInstance<Schedule>().single()
        // The view check comes first, so the list is read only once the fragment has its view.
        awaitUi { posts.view != null && posts.recyclerView.childCount == 1 }
        assertEquals("Summer sale", posts.recyclerView.getChildAt(0).findViewById<android.widget.TextView>(R.id.tvCaption).text.toString())

        // Delete asks for confirmation, and the positive button removes the post.
        posts.recyclerView.getChildAt(0).findViewById<View>(R.id.bDelete).performClick()
        awaitUi { ShadowDialog.getLatestDialog() is AlertDialog }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The screen's own list must empty, and the backend must hold no posts afterwards.
        awaitUi { posts.items.isEmpty() }
        assertTrue(runBlocking { Dorderio.repository.execute<JSONArray>("schedulepost/getposts").data!!.length() == 0 })
    }

    @Test
    fun theScreenOpenedOnAScheduledPostDeletesIt() {
        buyPlan()
        // The intent is kept so a second screen can be opened from it with the post added.
        val intent = pickSchedule()
        val first = Robolectric.buildActivity(SchedulePostActivity::class.java, intent).setup().get()
        first.targets += SchedulePost(App.INSTAGRAM, "me", "Me")
        first.times += Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 1) }
        runBlocking { first.schedule("Summer sale", "", "") }
        // The backend's first post, just scheduled by the first screen, is what the second screen
        // opens on.
        val posted = runBlocking { Dorderio.repository.execute<JSONArray>("schedulepost/getposts").data!!.getJSONObject(0) }
        // Intent(intent) copies the export intent's extras and adds argPost, so the screen has a
        // post to delete.
        val screen = Robolectric.buildActivity(SchedulePostActivity::class.java, Intent(intent).putExtra("argPost", posted.toString())).setup().get()
        // PostDeletedCallback is expected to finish the screen once the backend has deleted the
        // post.
        screen.deletePost(screen.post!!, PostDeletedCallback(screen))
        awaitUi { screen.isFinishing }
        assertTrue(runBlocking { Dorderio.repository.execute<JSONArray>("schedulepost/getposts").data!!.length() == 0 })
    }

    @Test
    fun aLinkedInCompanyPageIsTakenOffTheTargetsBeforeScheduling() {
        buyPlan()
        val schedule = Robolectric.buildActivity(SchedulePostActivity::class.java, pickSchedule()).setup().get()
        // A LinkedIn target flagged isPage, with a time set, is enough to reach the alert.
        schedule.targets += SchedulePost(App.LINKEDIN, "acme", "Acme", isPage = true)
        schedule.times += Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 1) }
        // Scheduling with a LinkedIn page among the targets shows the alert instead of posting.
        schedule.findViewById<View>(R.id.bSchedule)!!.performClick()
        // LinkedInBlockedAlert: Remove takes the page off.
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        awaitUi { schedule.targets.isEmpty() }
        assertTrue(schedule.targets.isEmpty())
    }

    @Test
    fun pinterestConnectedThroughItsSignInBecomesASelectedTarget() {
        val email = "pin${System.nanoTime()}@example.com"
        runBlocking { signUpAndSignIn(email) }
        // The picker starts with no extras and adds its NetworkPicker after it starts.
        val picker = Robolectric.buildActivity(SocialTargetPickerActivity::class.java).setup().get()
        awaitUi { picker.supportFragmentManager.fragments.any { it is NetworkPicker } }
        // The picker's view is read as a ViewGroup of network rows. The row whose name equals
        // Pinterest's title is clicked, and single() fails unless exactly one matches.
        val networks = picker.supportFragmentManager.fragments.filterIsInstance<NetworkPicker>().single().requireView() as android.view.ViewGroup
        (0 until networks.childCount).map { networks.getChildAt(it) }
            .single { it.findViewById<android.widget.TextView>(R.id.tvName).text == App.PINTEREST.title }.performClick()

        // Pinterest's sign-in page: the user signs in there, and its redirect brings the code and the state back.
        awaitUi { shadowOf(picker).peekNextStartedActivity() != null }
        // The state from the started sign-in URL must come back unchanged, so it is taken from
        // that intent's data.
        val state = shadowOf(picker).nextStartedActivity.data!!.getQueryParameter("state")
        val code = BackendStandIn.authorizePinterest(email)
        // Opening the redirect activity with the code and state stands in for Pinterest's redirect
        // to the app.
        Robolectric.buildActivity(OAuth2RedirectActivity::class.java,
            Intent(Intent.ACTION_VIEW, android.net.Uri.parse("pdk://oauth?code=$code&state=$state"))).setup()
        awaitUi { picker.itemList.any { it.app == App.PINTEREST } }
        // The new Pinterest target must be in the list and already selected.
        assertTrue(picker.isItemSelected(picker.itemList.indexOfFirst { it.app == App.PINTEREST }))
    }
}
