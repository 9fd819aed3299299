package com.dorderio.app.activity

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import android.content.DialogInterface
import com.dorderio.app.activity.main.MainActivity
import com.dorderio.app.activity.main.SettingsActivity
import com.dorderio.app.runMainLooperUntil
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.startBackendStandIn
import com.dorderio.app.utilities.setActiveCompany
import org.json.JSONObject
import com.dorderio.app.activity.main.TeamActivity
import com.dorderio.app.fragments.Team
import com.dorderio.core.base.preferences
import com.dorderio.app.utilities.saveUserSession
import com.dorderio.app.utilities.userPreferences
import com.dorderio.app.Dorderio
import com.dorderio.app.activity.main.LoginActivity
import com.dorderio.app.utilities.newJsonObject
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.backend.BackendStandIn
import com.dorderio.pdf.R
import kotlinx.coroutines.runBlocking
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

/** Password reset, settings, help, team, print orders and scheduled posts. */
@RunWith(RobolectricTestRunner::class)
class ActivitiesMoreTest {
    @Before
    fun setUp() {
        startBackendStandIn()
    }

    @After
    fun tearDown() {
        signOutAndStopBackend()
    }

    /**
     * The nanoTime suffix makes each call's address different, so several sign-ups in one test
     * don't collide; the server's answer is ignored and the address is returned.
     */
    private fun signUp(): String = "u${System.nanoTime()}@example.com".also { email ->
        runBlocking { Dorderio.repository.request("business/users", newJsonObject().put("email", email).put("password", "secret").toRequestBody()) }
    }

    /**
     * Evaluating done once more after runMainLooperUntil lets callers pass the result straight to
     * assertTrue.
     */
    private fun awaitUi(done: () -> Boolean): Boolean {
        runMainLooperUntil(null, done)
        return done()
    }

    /**
     * Matches with contains rather than equality, and a dialog with no message view gives null,
     * which the == true check turns into false.
     */
    private fun dialogShowing(text: String) = ShadowDialog.getShownDialogs().any {
        it.isShowing && it.findViewById<TextView>(android.R.id.message)?.text?.toString()?.contains(text) == true
    }

    /**
     * Each call without an argument signs up a new user; login gets four nulls and an empty string
     * before the address, and data!! throws if the login returned no data.
     */
    private fun signIn(email: String = signUp()) =
        runBlocking { saveUserSession(Dorderio.userRepository.login(null, null, null, null, "", email, "secret").data!!) }

    @Test
    fun theTeamScreenListsTheWorkspaceAndRecordsTheFirstVisitOnTheServer() {
        signIn()
        val activity = Robolectric.buildActivity(TeamActivity::class.java).setup().get()
        assertTrue(awaitUi { activity.currentScreen() is Team })
        // The seen_pages set falls back to empty when absent, so the wait lasts until
        // "manage_users" has been recorded.
        assertTrue(awaitUi { "manage_users" in preferences().getStringSet("seen_pages", emptySet())!! })
        assertEquals(activity.getString(R.string.team_up), activity.title)
    }

    @Test
    fun anExpiredWorkspaceIsNoticedOnOpeningTheAppAndOffersTheUpgrade() {
        signIn()
        val company = runBlocking {
            // The company is created already expired and unlicensed, with an expiry in the past.
            val body = newJsonObject().put("name", "Acme").put("expired", true).put("is_licensed", false).put("expires_at", "2020-01-01T00:00:00Z")
            Dorderio.repository.execute<JSONObject>("brand/companies", body.toRequestBody()).data!!
        }
        // Setting it as the active company before MainActivity is built is what lets its launch
        // run into the expiry notice.
        setActiveCompany(company)

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(awaitUi { dialogShowing(activity.getString(R.string.you_have_no_active_subscriptions)) })
        val notice = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.upgrade), notice.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling the looper lets the click's activity start be processed before the started
        // intents are read.
        shadowOf(Looper.getMainLooper()).idle()
        // generateSequence drains every started intent until nextStartedActivity returns null,
        // because other activities may have been started before the upgrade screen.
        val started = generateSequence { shadowOf(activity).nextStartedActivity }.toList()
        assertTrue(started.any { it.component?.className == UpgradeActivity::class.java.name && it.getStringExtra("argReason") == "Use after expiry" })
    }

    @Test
    fun forgotPasswordSendsTheResetEmailForAKnownAddressAndQuestionsAnUnknownOne() {
        val email = signUp()
        val context = RuntimeEnvironment.getApplication()
        // Opening LoginActivity with FORGOT_PASSWORD and the known address under "item" shows the
        // sent-email dialog without any typing.
        val reset = Intent(context, LoginActivity::class.java).putExtra("item", email).putExtra("FORGOT_PASSWORD", true)
        Robolectric.buildActivity(LoginActivity::class.java, reset).setup()
        assertTrue(awaitUi { dialogShowing(context.getString(R.string.we_have_sent_an_email_to_your_specified_address_etc)) })

        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // A fresh nanoTime address was never signed up, so the forgot-password button is expected
        // to ask whether the address was typed correctly.
        login.findViewById<EditText>(R.id.etEmail).setText("nobody${System.nanoTime()}@example.com")
        login.findViewById<View>(R.id.bForgotPassword).performClick()
        assertTrue(awaitUi { dialogShowing(context.getString(R.string.have_your_entered_your_email_correctly_q)) })
    }

    @Test
    fun deletingTheAccountWithAStoreSubscriptionOffersTheStoresSubscriptionManagement() {
        signIn()
        // commit writes the one order id synchronously, so it is stored before the settings screen
        // reads it.
        userPreferences.edit().putStringSet("prefsKeyOrderIds", setOf("GPA.1234")).commit()
        BackendStandIn.stop()

        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // The delete-account preference opens a confirmation whose positive button starts the
        // deletion.
        activity.findPreference(R.string.key_delete_account)!!.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(awaitUi { dialogShowing(activity.getString(R.string.cancel_your_subscriptions_in_the_store_first)) })
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // After the notice's positive button, the started intent is expected to be a VIEW whose
        // data mentions subscriptions.
        shadowOf(Looper.getMainLooper()).idle()
        val store = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertTrue(store.dataString!!.contains("subscriptions"))
    }
}
