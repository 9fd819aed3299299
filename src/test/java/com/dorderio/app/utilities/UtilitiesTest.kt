/*
 * Robolectric tests of the app-wide session, guest, company and premium flags, of the server
 * address chosen from a system property or a stored override, of redirect intents, and of this
 * build's feature switches. Tests that sign in go through saveUserSession and end with
 * clearUserSession. The flags they read are kept in preferences, so a session left behind would
 * carry into later checks. The server property is cleared before and after each test, so only a
 * test that sets it sees a custom address.
 */
package com.dorderio.app.utilities

import com.dorderio.app.startBackendStandIn
import com.dorderio.core.base.appContext
import com.dorderio.app.AppEnvironment
import com.dorderio.app.BottomTab
import com.dorderio.app.RequestSession
import com.dorderio.app.Screen
import com.dorderio.backend.BackendStandIn
import com.dorderio.core.base.Page
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UtilitiesTest {
    @Before
    fun setUp() {
        // Clearing the property here makes baseUrl fall back to the stored override or the
        // default, not to an address left by an earlier test.
        System.clearProperty(AppEnvironment.SERVER_PROPERTY)
    }

    @After
    fun tearDown() = System.clearProperty(AppEnvironment.SERVER_PROPERTY).let { }

    /**
     * Builds the user shape the session code reads: an id plus a credentials object holding a
     * token and a hash. The tests expect these back as currentUserId and RequestSession.token().
     */
    private fun signIn() = saveUserSession(
        JSONObject().put("id", "42").put("credentials", JSONObject().put("token", "t0k").put("hash", "h4sh"))
    )

    @Test
    fun signedInSessionIsStoredAndReadBack() {
        // This check holds only because every test that signs in clears the session before it
        // ends.
        assertFalse(isSignedIn)
        signIn()
        assertTrue(isSignedIn)
        assertEquals("42", currentUserId)
        assertEquals("t0k", RequestSession.token())
        // The same stored token also serves as AppEnvironment.sessionId.
        assertEquals("t0k", AppEnvironment.sessionId)
        clearUserSession()
        assertFalse(isSignedIn)
        assertNull(RequestSession.token())
    }

    @Test
    fun signUpAgainstTheServerOfTheSettingKeepsTheSession() {
        startBackendStandIn()
        try {
            val http = OkHttpClient()
            val signUp = Request.Builder().url(AppEnvironment.apiBaseUrl() + "business/users")
                .post(newJsonObject().put("email", "una@example.com").put("password", "secret").toRequestBody()).build()
            // The sign-up response body is used as is for the user object that saveUserSession
            // expects.
            val user = http.newCall(signUp).execute().use { JSONObject(it.body!!.string()) }
            saveUserSession(user)
            assertTrue(isSignedIn)
            val me = Request.Builder().url(RequestSession.baseUrl() + "business/users/me")
                .header("Cookie", "user_token=${RequestSession.token()}; user_hash=$currentUserHash").build()
            http.newCall(me).execute().use {
                assertEquals(200, it.code)
                assertEquals(currentUserId, JSONObject(it.body!!.string()).get("id").toString())
            }
        } finally {
            // This runs even when an assertion fails, so neither the session nor the backend leaks
            // into other tests.
            clearUserSession()
            BackendStandIn.stop()
        }
    }

    @Test
    fun guestModeLastsUntilSignIn() {
        setGuestMode(true)
        assertTrue(isGuestMode)
        signIn()
        // Signing in ends guest mode.
        assertFalse(isGuestMode)
        clearUserSession()
        // Once the session is cleared, no guest session is left either.
        assertFalse(hasGuestSession())
    }

    @Test
    fun companyFlowNeedsSignedInUserAndActiveCompany() {
        setActiveCompany(JSONObject().put("id", 7).put("name", "Acme"))
        // An active company alone is not enough, because isCompanyFlow also needs a signed-in
        // user.
        assertFalse(isCompanyFlow)
        signIn()
        assertTrue(isCompanyFlow)
        // With company 7 active, the base id is the company's id. Once the company is cleared
        // below, it falls back to the user id, 42.
        assertEquals("7", getActiveCompanyIdBase())
        assertEquals("Acme", getActiveCompany()?.name)
        // The BRAND_ASSETS tab becomes available in the company flow.
        assertTrue(BottomTab.BRAND_ASSETS.isAvailable())
        setActiveCompany(null)
        assertFalse(isCompanyFlow)
        assertEquals("42", getActiveCompanyIdBase())
        clearUserSession()
    }

    @Test
    fun premiumOnlyWhileThePlanHasNotExpired() {
        // At this point no subscription expiry and no active company are stored.
        assertFalse(isPremium())
        // An expiry one second in the past leaves the PDF tools locked, while one a minute ahead
        // unlocks them.
        userPrefs.edit().putLong("prefsKeySubscriptionExpiration", System.currentTimeMillis() - 1000).commit()
        assertFalse(isPdfUnlocked())
        userPrefs.edit().putLong("prefsKeySubscriptionExpiration", System.currentTimeMillis() + 60_000).commit()
        assertTrue(isPdfUnlocked())
        // The expiry is removed so that the premium checks below depend on the company alone.
        userPrefs.edit().remove("prefsKeySubscriptionExpiration").commit()
        signIn()
        // A company with has_pro and expired set to true does not count as premium. The same
        // company without expired does.
        setActiveCompany(JSONObject().put("id", 7).put("has_pro", true).put("expired", true))
        assertFalse(isPremium())
        setActiveCompany(JSONObject().put("id", 7).put("has_pro", true))
        assertTrue(isPremium())
        clearUserSession()
    }

    @Test
    fun baseUrlComesFromTheSetting() {
        // The address is given without a trailing slash and comes back with one. The API host, the
        // websocket address and the terms address are all built from it.
        System.setProperty(AppEnvironment.SERVER_PROPERTY, "http://127.0.0.1:9123")
        assertEquals("http://127.0.0.1:9123/", AppEnvironment.baseUrl)
        assertEquals("http://127.0.0.1:9123/", RequestSession.baseUrl())
        assertEquals("http://127.0.0.1:9123/", AppEnvironment.apiHost())
        // The http scheme becomes ws, and ws is appended after the slash.
        assertEquals("ws://127.0.0.1:9123/ws", AppEnvironment.wsUrl)
        assertEquals("http://127.0.0.1:9123/legal/terms/", Constants.termsUrl)
    }

    @Test
    fun storedEnvironmentOverrideIsUsedWhenNoSettingIsGiven() {
        // The override is stored without a trailing slash and read back with one.
        appPreferences.edit().putString(AppEnvironment.OVERRIDE_KEY, "http://localhost:7000").commit()
        assertEquals("http://localhost:7000/", AppEnvironment.baseUrl)
        // Once the system property is set, it wins over the stored override.
        System.setProperty(AppEnvironment.SERVER_PROPERTY, "http://127.0.0.1:9123/")
        assertEquals("http://127.0.0.1:9123/", AppEnvironment.baseUrl)
        // The override is removed so that later tests see none.
        appPreferences.edit().remove(AppEnvironment.OVERRIDE_KEY).commit()
    }

    @Test
    fun redirectIntentCarriesTargetArgumentAndAction() {
        // Builds an intent for RedirectActivity that carries the target, an argument and an action
        // as extras.
        val intent = RedirectTarget.OPEN_FOLDER.intent(appContext, "projects:12", "auto_create")
        assertEquals("com.dorderio.app.RedirectActivity", intent.component?.className)
        // The target travels as its index into values(). A missing extra would give -1 and make
        // this lookup throw.
        assertEquals(RedirectTarget.OPEN_FOLDER, RedirectTarget.values()[intent.getIntExtra(RedirectTarget.EXTRA_INDEX, -1)])
        assertEquals("projects:12", intent.getStringExtra(RedirectTarget.EXTRA_ARGUMENT))
        assertEquals("auto_create", intent.getStringExtra(RedirectTarget.EXTRA_ACTION))
        // redirectArgs yields no argument string for this intent, so the argument is read only
        // from its own extra.
        assertNull(intent.redirectArgs()?.getString(RedirectTarget.EXTRA_ARGUMENT))
        // A Media argument is carried as JSON text in the argument extra, with isPng among its
        // fields.
        val media = RedirectTarget.ADD_TO_VIDEO.intent(appContext, RedirectTarget.Media(listOf("/a.png"), "image", true, isPng = true))
        assertTrue(JSONObject(media.getStringExtra(RedirectTarget.EXTRA_ARGUMENT)!!).getBoolean("isPng"))
    }

    @Test
    fun thisBuildIsThePdfApp() {
        // In this build the PDF editor, annotator and converter are on, and the video editor and
        // background remover are off.
        assertTrue(isPdfEditor)
        assertTrue(hasAnnotator)
        assertFalse(isMicroApp)
        assertFalse(isDorderio)
        assertTrue(hasPdfEditor() && hasConverter())
        assertFalse(hasVideoEditor() || hasBackgroundRemover())
        // MORE is the default bottom tab in this build.
        assertEquals(BottomTab.MORE, BottomTab.defaultTab())
        // A screen's intent carries its ordinal under Page.EXTRA_SCREEN.
        assertEquals(Screen.USER_PDFS.ordinal, Screen.USER_PDFS.asIntent.getIntExtra(Page.EXTRA_SCREEN, -1))
    }
}
