package com.dorderio.app.activity

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.app.Dorderio
import com.dorderio.app.activity.main.MainActivity
import com.dorderio.app.activity.main.NotificationsActivity
import com.dorderio.app.RedirectActivity
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Event
import com.dorderio.app.runMainLooperUntil
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.startBackendStandIn
import com.dorderio.app.utilities.clearUserSession
import com.dorderio.app.utilities.isPremium
import com.dorderio.app.utilities.newJsonObject
import com.dorderio.app.utilities.saveUserSession
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.pdf.R
import com.squareup.picasso.PicassoProvider
import de.greenrobot.event.EventBus
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The screens of plans, credits, print orders, scheduling and the notification centre. */
@RunWith(RobolectricTestRunner::class)
class ActivitiesTest {
    @Before
    fun setUp() {
        startBackendStandIn()
        Robolectric.buildContentProvider(PicassoProvider::class.java).create()
    }

    @After
    fun tearDown() {
        signOutAndStopBackend()
    }

    /**
     * clearUserSession runs first so the new session replaces whoever was signed in, which lets
     * openInvitation switch between the two accounts.
     */
    private fun signIn(email: String) = runBlocking {
        clearUserSession()
        saveUserSession(Dorderio.userRepository.login(null, null, null, null, "", email, "secret").data!!)
    }

    private fun signUp(): String = "u${System.nanoTime()}@example.com".also { email ->
        runBlocking { Dorderio.repository.request("business/users", newJsonObject().put("email", email).put("password", "secret").toRequestBody()) }
    }

    /**
     * Returns whatever runMainLooperUntil returns, so callers check their condition again
     * themselves.
     */
    private fun awaitUi(done: () -> Boolean) = runMainLooperUntil(null, done)

    /**
     * Measures and lays out the list at 1080 by 1920 so its view holders exist; without this
     * layout findViewHolderForAdapterPosition would return null and the !! would throw, as it also
     * does for a position that is not laid out.
     */
    private fun RecyclerView.row(position: Int): View {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Signs up an invitee, invites them to a new workspace and opens their notifications as them. */
    private fun openInvitation(): Pair<Long, NotificationsActivity> {
        // The invitee is only signed up, while a second new account signs in and will own the
        // company.
        val invitee = signUp()
        signIn(signUp())
        val companyId = runBlocking {
            val company = Dorderio.repository.execute<JSONObject>("brand/companies", newJsonObject().put("name", "Acme").toRequestBody()).data!!
            val details = JSONArray().put(JSONObject().put("type", "email").put("content", invitee))
            // The membership body carries one detail of type email holding the invitee's address.
            Dorderio.repository.execute<JSONObject>("brand/companies/${company.getLong("id")}/memberships", newJsonObject().put("details", details).toRequestBody())
            company.getLong("id")
        }
        signIn(invitee)
        val activity = Robolectric.buildActivity(NotificationsActivity::class.java).setup().get()
        // Notifications load asynchronously, so the wait lasts until at least one item is listed.
        awaitUi { activity.items.isNotEmpty() }
        return companyId to activity
    }

    /**
     * Reads brand/companies as whoever is signed in, which after openInvitation is the invitee.
     */
    private fun companies() = runBlocking { Dorderio.repository.execute<JSONArray>("brand/companies").data!! }

    @Test
    fun aWorkspaceInvitationIsListedAndAcceptingItJoinsTheWorkspace() {
        val (companyId, activity) = openInvitation()
        assertEquals(1, activity.items.size)
        // Accept on the first row is expected to take the invitee's company list from none to
        // exactly the inviting company.
        activity.recyclerView.row(0).findViewById<View>(R.id.bAccept).performClick()
        awaitUi { companies().length() == 1 }

        assertEquals(companyId, companies().getJSONObject(0).getLong("id"))
    }

    @Test
    fun decliningAWorkspaceInvitationRemovesItAndJoinsNothing() {
        val (_, activity) = openInvitation()
        // Decline is expected to empty the list, show the empty text and leave the invitee with no
        // companies.
        activity.recyclerView.row(0).findViewById<View>(R.id.bDecline).performClick()
        awaitUi { activity.items.isEmpty() }

        assertEquals(activity.getString(R.string.you_have_no_notifications_yet), activity.findViewById<TextView>(R.id.tvEmpty).text.toString())
        assertEquals(0, companies().length())
    }

    @Test
    fun aDiscountCampaignLinkOpensTheOfferWhichStaysUnpaidWithoutAStorePurchase() {
        signIn(signUp())
        val opened = mutableListOf<Intent>()
        // EventBus finds the subscriber through its onEventMainThread name, so nothing calls it
        // directly; only cmdEditorCloseAndGo events whose data is an Intent are kept.
        val listener = object {
            @Suppress("unused")
            fun onEventMainThread(event: Event) {
                if (event.command == "cmdEditorCloseAndGo") (event.data as? Intent)?.let(opened::add)
            }
        }
        EventBus.getDefault().register(listener)
        // The link's query asks for an upgrade with the discount_monthly flow and a reason, which
        // RedirectActivity turns into the event caught above.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/pricing/?upgrade&flow=discount_monthly&reason=spring"))
        Robolectric.buildActivity(RedirectActivity::class.java, link).setup()
        awaitUi { opened.isNotEmpty() }
        // Unregistered as soon as the intent arrived, so the subscriber stops collecting events
        // once it is no longer needed.
        EventBus.getDefault().unregister(listener)
        assertEquals(UpgradeOfferActivity::class.java.name, opened.single().component!!.className)

        val activity = Robolectric.buildActivity(UpgradeOfferActivity::class.java, opened.single()).setup().get()
        assertEquals(activity.getString(R.string.monthly_discount_offer), activity.findViewById<TextView>(R.id.tvOffer).text.toString())
        activity.findViewById<View>(R.id.bUpgrade).performClick()
        val unavailable = activity.getString(R.string.purchase_unavailable)
        val shown = { ShadowDialog.getShownDialogs().any { it.isShowing && it.findViewById<TextView>(android.R.id.message)?.text?.toString() == unavailable } }
        // Without a store purchase, Upgrade is expected to show a dialog whose message equals
        // purchase_unavailable exactly.
        awaitUi(shown)

        assertTrue(shown())
        // Neither the app's premium state nor the offer screen may count as unlocked after the
        // failed purchase.
        assertFalse(isPremium())
        assertFalse(activity.isUnlocked)
    }

    @Test
    fun aSignInLinkOfASignedInUserReopensTheAppOnItsMainScreen() {
        signIn(signUp())
        // The login link of a user who is already signed in leads to AppReopenActivity, which is
        // read right after setup without waiting.
        val redirect = Robolectric.buildActivity(RedirectActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/?post_load=login"))).setup().get()
        val reopen = shadowOf(redirect).nextStartedActivity
        assertEquals(AppReopenActivity::class.java.name, reopen.component!!.className)

        val activity = Robolectric.buildActivity(AppReopenActivity::class.java, reopen).setup().get()
        val main = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // The main screen is started with FLAG_ACTIVITY_CLEAR_TOP, checked with a bitwise and, and
        // the reopen screen finishes itself.
        assertTrue(main.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aWorkspaceNotificationOfACompanyTheUserLeftSaysSo() {
        signIn(signUp())
        // An empty companies cache means company 42 isn't among the user's, so the screen shows
        // the formatted "no longer a part of" message.
        Cache.companies = emptyList()
        val activity = Robolectric.buildActivity(AppReopenActivity::class.java, Intent().putExtra("argCompanyId", 42L)).setup().get()
        val message = activity.getString(R.string.you_are_no_longer_a_part_of_s, "42")
        val shown = { ShadowDialog.getShownDialogs().any { it.isShowing && it.findViewById<TextView>(android.R.id.message)?.text?.toString() == message } }
        awaitUi(shown)
        assertTrue(shown())
        // Only the notice is shown: no activity is started for a company the user no longer has.
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun theMoreAppsLinkListsThePublishersOtherAppsAndSendsToTheStore() {
        signIn(signUp())
        val opened = mutableListOf<Intent>()
        val listener = object {
            @Suppress("unused")
            fun onEventMainThread(event: Event) {
                if (event.command == "cmdEditorCloseAndGo") (event.data as? Intent)?.let(opened::add)
            }
        }
        EventBus.getDefault().register(listener)
        Robolectric.buildActivity(RedirectActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/ads"))).setup()
        awaitUi { opened.isNotEmpty() }
        EventBus.getDefault().unregister(listener)
        assertEquals(MoreAppsActivity::class.java.name, opened.single().component!!.className)

        val activity = Robolectric.buildActivity(MoreAppsActivity::class.java, opened.single()).setup().get()
        // The app list is the first child of the container's first child; its children alternate
        // between a title and a button.
        val list = (activity.findViewById<android.view.ViewGroup>(R.id.container).getChildAt(0) as android.view.ViewGroup).getChildAt(0) as android.view.ViewGroup
        // Buttons are filtered out, and the remaining children are read as titles.
        val titles = (0 until list.childCount).map { list.getChildAt(it) }.filter { it !is android.widget.Button }.map { (it as TextView).text.toString() }
        assertTrue("WeBrand" in titles)
        assertFalse("PDF Editor" in titles)
        // With a title and then its button for each app, the k-th title sits at child 2k and its
        // button at 2k+1; for example title index 0 gives button child 1.
        val weBrand = list.getChildAt(titles.indexOf("WeBrand") * 2 + 1) as TextView
        assertEquals(activity.getString(R.string.get_the_app), weBrand.text.toString())
        weBrand.performClick()
        // The click is expected to open a store details URI for the app with a more_apps referrer.
        assertEquals("market://details?id=com.dorderio.webrand&referrer=utm_source%3Dmore_apps", shadowOf(activity).nextStartedActivity.data.toString())
    }
}
