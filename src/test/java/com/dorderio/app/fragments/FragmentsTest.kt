/*
 * Covers several screens against a freshly signed-up account with an active company: the QR code
 * screen, team invitations and design sharing, followers, follow requests, and friend search.
 * Screens are shown in a ContainerActivity and driven through their views, and results are awaited
 * with awaitUi. Some tests sign up further accounts with signUpAndSignIn, which switches the
 * current user, so the order of those calls decides who acts.
 */
package com.dorderio.app.fragments

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.awaitUi
import com.dorderio.app.Dorderio
import com.dorderio.app.createActiveCompany
import com.dorderio.app.createDesign
import com.dorderio.app.signUpAndSignIn
import com.dorderio.app.utilities.currentUserId
import okhttp3.FormBody
import com.dorderio.core.util.withArgs
import org.json.JSONArray
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.startBackendSignedIn
import com.google.android.material.textfield.TextInputLayout
import com.squareup.picasso.PicassoProvider
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.app.Screen
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.pdf.R
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class FragmentsTest {
    @Before
    fun setUp() = runBlocking {
        // Robolectric starts no manifest provider; the app's Picasso comes from this one.
        Robolectric.buildContentProvider(PicassoProvider::class.java).create()
        // The stand-in keeps its accounts for the whole run: each test signs up anew.
        startBackendSignedIn("ann")
        createActiveCompany()
    }

    @After
    fun tearDown() {
        signOutAndStopBackend()
    }

    /**
     * Collects the tvEmail text of laid-out rows; rows without tvEmail, such as the invite header,
     * are skipped by listOfNotNull.
     */
    private fun RecyclerView.texts(): List<String> = (0 until childCount).flatMap { i ->
        listOfNotNull(getChildAt(i).findViewById<TextView?>(R.id.tvEmail)?.text?.toString())
    }

    /** Shows [screen] in a ContainerActivity and returns it once its view exists. */
    private fun <F : androidx.fragment.app.Fragment> show(screen: F): Pair<ContainerActivity, F> {
        val activity = Robolectric.buildActivity(ContainerActivity::class.java).setup().get()
        // The cast throws if the fragment is not a ScreenFragment.
        activity.showFragment(screen as com.dorderio.core.fragment.ScreenFragment)
        awaitUi { screen.view != null }
        return activity to screen
    }

    /**
     * Sets the text of the EditText inside the TextInputLayout with that id.
     */
    private fun QrCode.type(fieldId: Int, text: String) =
        requireView().findViewById<TextInputLayout>(fieldId).editText!!.setText(text)

    @Test
    fun qrCodePreviewsALinkAndHandsOnItsCode() {
        val (activity, qr) = show(Screen.QR_CODE.create() as QrCode)
        var created: String? = null
        // The created QR code comes back as a fragment result with its JSON under "json".
        activity.supportFragmentManager.setFragmentResultListener(QrCode.RESULT_KEY, activity) { _, result -> created = result.getString("json") }

        qr.type(R.id.tilUrl, "not a link")
        awaitUi { qr.requireView().findViewById<TextInputLayout>(R.id.tilUrl).error != null }
        // A text that is not a link shows a field error and keeps submit disabled.
        assertTrue(!qr.submitButton.isEnabled)

        qr.type(R.id.tilUrl, "https://example.com/menu")
        awaitUi { qr.webView.visibility == View.VISIBLE && qr.submitButton.isEnabled }
        // A valid link shows the WebView preview, whose data is SVG markup.
        assertTrue(qr.viewModel.state.value.previewData.startsWith("<svg"))
        qr.submitButton.performClick()
        awaitUi { created != null }
        // The handed-on JSON carries the typed link as "data".
        assertEquals("https://example.com/menu", JSONObject(created!!).getString("data"))
    }

    @Test
    fun aContactCardQrCodeIsGatedWithoutAPlan() {
        val (activity, qr) = show(Screen.QR_CODE.create() as QrCode)
        var created: String? = null
        activity.supportFragmentManager.setFragmentResultListener(QrCode.RESULT_KEY, activity) { _, result -> created = result.getString("json") }

        qr.requireView().findViewById<View>(R.id.bModeContactCard).performClick()
        qr.type(R.id.tilFirstName, "Ann")
        awaitUi { qr.submitButton.isEnabled }
        qr.submitButton.performClick()
        // Without a plan the contact card shows the gate panel instead of handing on a result, so
        // created stays null.
        awaitUi { qr.gatePanel.visibility == View.VISIBLE }
        assertEquals(null, created)
    }

    @Test
    fun teamInvitesByEmailListsTheInvitationAndRemovesIt() {
        val activity = Robolectric.buildActivity(ContainerActivity::class.java).setup().get()
        val team = Screen.TEAM.create() as Team
        activity.showFragment(team)
        awaitUi { team.view != null && team.itemsLoaded && !team.refreshing }
        val list = team.recyclerView()
        // The only item at first is the header row that holds the email field and invite button.
        assertEquals(1, team.items.size)

        list.getChildAt(0).findViewById<EditText>(R.id.etEmail).setText("bob@example.com")
        list.getChildAt(0).findViewById<View>(R.id.bInvite).performClick()
        // The invite succeeded once its email appears in a laid-out row.
        awaitUi { list.texts().contains("bob@example.com") }
        assertEquals(2, team.items.size)

        val row = (0 until list.childCount).map(list::getChildAt).first { it.findViewById<TextView?>(R.id.tvEmail)?.text == "bob@example.com" }
        row.findViewById<View>(R.id.bRemove).performClick()
        // Idling lets the remove confirmation dialog appear before its positive button is pressed.
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        awaitUi { team.items.size == 1 }
        // Back to just the header, and the address is gone from the rows.
        assertTrue("bob@example.com" !in list.texts())
    }

    @Test
    fun invitingAKnownEmailAgainStillCountsAsDone() {
        val (_, team) = show(Screen.TEAM.create() as Team)
        awaitUi { team.itemsLoaded && !team.refreshing }
        val header = team.recyclerView().getChildAt(0)
        val etEmail = header.findViewById<EditText>(R.id.etEmail)
        // The first invitation is created (201), the repeated one conflicts (409): both clear the field.
        repeat(2) {
            etEmail.setText("bob@example.com, cy@example.com")
            header.findViewById<View>(R.id.bInvite).performClick()
            // Each round waits for the field to clear and the progress to hide, so the second
            // round starts only after the first finished.
            awaitUi { etEmail.text.isEmpty() && header.findViewById<View>(R.id.progress).visibility == View.GONE }
        }
        // Header plus the two invited addresses: the repeated invite did not add duplicates.
        awaitUi { team.items.size == 3 }
    }

    @Test
    fun teamUpSharesTheDesignWithAMemberAndTakesItBack() {
        val design = runBlocking { createDesign("Flyer") }
        // Opening Team with a design turns each member row into a share checkbox for it.
        val (_, team) = show((Screen.TEAM.create() as Team).withArgs("argProject" to design.toString()))
        // Two children: the header and one member row at index 1.
        awaitUi { team.itemsLoaded && !team.refreshing && team.recyclerView().childCount == 2 }
        val box = team.recyclerView().getChildAt(1).findViewById<CheckBox>(R.id.cbShare)
        assertTrue(box.visibility == View.VISIBLE && !box.isChecked)
        // Counts the design's permissions on the backend through the screen's own URL.
        fun shared() = runBlocking { Dorderio.repository.execute<JSONArray>(team.permissionsUrl(team.project!!)).data!!.length() }

        box.performClick()
        // The screen's copy of the project and the backend must both show one permission, then
        // none after the second click.
        awaitUi { team.project!!.teamPermissions?.size == 1 }
        assertEquals(1, shared())
        box.performClick()
        awaitUi { team.project!!.teamPermissions?.isEmpty() == true }
        assertEquals(0, shared())
    }

    @Test
    fun followersListTellsTheUserNobodyFollowsThemYet() {
        val intent = android.content.Intent(Dorderio.application, com.dorderio.app.activity.main.FollowersActivity::class.java)
            .putExtra("argUserId", currentUserId).putExtra("argFollowersOrFollowing", "friends/getfollowersforapp/")
        val followers = Robolectric.buildActivity(com.dorderio.app.activity.main.FollowersActivity::class.java, intent).setup().get()
        awaitUi { followers.adapter != null }
        // A new account has no followers, so the empty view shows the no-followers text.
        assertEquals(followers.getString(R.string.you_have_no_followers_yet), followers.emptyView.text.toString())
    }

    @Test
    fun aPendingFollowRequestIsRevokedFromTheProfile() {
        // Keeps the first account's id before signUpAndSignIn switches the current user.
        val ann = currentUserId!!.toLong()
        runBlocking {
            signUpAndSignIn("bo${System.nanoTime()}@example.com")
            // The new account sends a follow to the first account and views its profile below.
            Dorderio.repository.execute<JSONObject>("friends/follow", FormBody.Builder().add("user_id", ann.toString()).build())
        }
        val (_, profile) = show((Screen.FRIEND_PROJECTS.create() as FriendProjects).withArgs("argUserId" to ann))
        // State 2 is what the follow button shows while the request is pending; revoking returns
        // it to 0.
        awaitUi { profile.friendshipState() == 2 }
        profile.requireView().findViewById<View>(R.id.bFollow).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        awaitUi { profile.friendshipState() == 0 }
    }

    @Test
    fun findFriendsSearchesTheAppsUsers() {
        // The nanoTime suffix makes the search term match only the account signed up here.
        val cy = "cy${System.nanoTime()}"
        runBlocking { signUpAndSignIn("$cy@example.com") }
        val cyId = currentUserId!!
        // A second account signs in after it, so the search runs as someone other than the account
        // searched for.
        runBlocking { signUpAndSignIn("dee${System.nanoTime()}@example.com") }
        val connect = Robolectric.buildActivity(ConnectActivity::class.java).setup().get()
        val options = connect.findViewById<ListView>(R.id.lvLocalContacts)
        // The first entry of the options list starts the app-user search; the wait lets its
        // loading finish.
        options.performItemClick(null, 0, 0)
        awaitUi { connect.progressBar.visibility == View.GONE }
        connect.findViewById<EditText>(R.id.inputSearchFindFriends).setText(cy)
        // The results must be exactly the searched account, matched by identifier.
        awaitUi { connect.adapter.items.map { it.identifier } == listOf(cyId) }
    }
}
