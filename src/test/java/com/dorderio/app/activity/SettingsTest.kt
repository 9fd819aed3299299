package com.dorderio.app.activity

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.app.AppEnvironment
import com.dorderio.app.RequestSession
import com.dorderio.app.activity.main.EditProfileActivity
import com.dorderio.app.activity.main.SettingsActivity
import com.dorderio.app.model.Country
import com.dorderio.app.model.Event
import com.dorderio.app.startBackendStandIn
import com.dorderio.app.waitFor
import com.dorderio.app.widget.CountryPicker
import com.dorderio.app.utilities.clearUserSession
import com.dorderio.app.utilities.currentUserHash
import com.dorderio.app.utilities.saveUserSession
import com.dorderio.backend.BackendStandIn
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    /** The settings' preference list, laid out. */
    private fun preferenceList(activity: SettingsActivity) =
        activity.findViewById<RecyclerView>(androidx.preference.R.id.recycler_view).apply {
            // The preference rows exist only after measure and layout. The 2000 px height leaves
            // room for all five rows the first test expects.
            measure(0, 0)
            layout(0, 0, 1000, 2000)
        }

    @Test
    fun settingsShowTheirOptionsAndOpenTheProfile() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val list = preferenceList(activity)
        // childCount counts only the rows laid out, and each row's title is read from
        // android.R.id.title.
        val titles = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(android.R.id.title).text.toString() }
        assertEquals(listOf("Edit profile", "Upload original", "Email preferences", "Deactivate profile", "Delete account"), titles)

        // Row 0 is "Edit profile".
        list.getChildAt(0).performClick()
        assertEquals(EditProfileActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    private val http = OkHttpClient()

    /**
     * Runs the call synchronously, closes the response through use and parses the body as a JSON
     * object. A non-JSON body throws.
     */
    private fun call(request: Request.Builder) = http.newCall(request.build()).execute().use { JSONObject(it.body!!.string()) }

    /** Signs "Ann Lee" up on the backend stand-in. */
    private fun signUp(): JSONObject {
        startBackendStandIn()
        val details = JSONArray().put(JSONObject().put("type", "first_name").put("content", "Ann"))
            .put(JSONObject().put("type", "last_name").put("content", "Lee"))
        // System.nanoTime makes each email unique, so repeated sign-ups in one run create separate
        // users. The response is saved as the session.
        return call(Request.Builder().url(AppEnvironment.apiBaseUrl() + "business/users").post(
            JSONObject().put("email", "ann${System.nanoTime()}@example.com").put("password", "secret").put("details", details)
                .toString().toRequestBody("application/json".toMediaType())
        )).also { saveUserSession(it) }
    }

    /** Opens the profile of a new user once it is loaded. */
    private fun openLoadedProfile(): EditProfileActivity {
        signUp()
        val activity = Robolectric.buildActivity(EditProfileActivity::class.java).setup().get()
        // The save button being enabled is the signal that the profile has loaded.
        waitFor { activity.saveButton.isEnabled }
        assertEquals("Ann", activity.firstNameField.text.toString())
        return activity
    }

    @After
    fun signOut() {
        clearUserSession()
        BackendStandIn.stop()
    }

    @Test
    fun emailPreferencesOpenTheUsersPageInTheApp() {
        val user = signUp()
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // Row 2 is "Email preferences".
        preferenceList(activity).getChildAt(2).performClick()

        var started: android.content.Intent? = null
        // nextStartedActivity removes the intent it returns, so the first non-null one is kept in
        // started instead of being read again.
        waitFor { shadowOf(activity).nextStartedActivity?.also { started = it } != null }
        assertEquals(WebContainerActivity::class.java.name, started!!.component?.className)
        // The URL joins the base URL, "email-preferences", the user's email_token and email, then
        // "?app=1", and is passed in the "text" extra.
        assertEquals(
            AppEnvironment.baseUrl + "email-preferences/${user.getString("email_token")}/${user.getString("email")}?app=1",
            started!!.getStringExtra("text")
        )
    }

    @Test
    fun editingTheProfileSavesItOnTheServer() {
        val activity = openLoadedProfile()
        activity.firstNameField.setText("Anna")
        activity.saveButton.performClick()
        waitFor { activity.isFinishing }

        // Reads the user back with a cookie made from the session token and currentUserHash. The
        // nickname joins the saved first name and the last name.
        val me = call(Request.Builder().url(AppEnvironment.apiBaseUrl() + "business/users/me")
            .header("Cookie", "user_token=${RequestSession.token()}; user_hash=$currentUserHash"))
        assertEquals("Anna Lee", me.getString("nickname"))
    }

    @Test
    fun aProfileThatCannotBeSavedStaysOpenWithTheError() {
        val activity = openLoadedProfile()
        BackendStandIn.stop()
        activity.saveButton.performClick()
        // Collects the message text of every dialog that is still showing.
        fun messages() = ShadowDialog.getShownDialogs().filter { it.isShowing }
            .mapNotNull { it.findViewById<TextView>(android.R.id.message)?.text?.toString() }
        // Waits for the error dialog; the activity must not finish.
        waitFor { "Could not update your profile" in messages() }
        assertFalse(activity.isFinishing)
    }

    @Test
    fun aCountryPickedForTheProfileIsSavedAndShownWhenItOpensAgain() {
        val activity = openLoadedProfile()
        activity.countryButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.fragments.any { it is CountryPicker })
        // Posts the picker's selection event directly instead of tapping inside the picker.
        Event("cmdCountrySelected", Country("CH", "Switzerland")).send()
        shadowOf(Looper.getMainLooper()).idle()
        activity.saveButton.performClick()
        waitFor { activity.isFinishing }

        // A new activity loads the profile from the server again, so the country shown comes from
        // the saved data.
        val again = Robolectric.buildActivity(EditProfileActivity::class.java).setup().get()
        waitFor { again.saveButton.isEnabled }
        assertEquals(Country.nameOf("CH"), again.countryField.text.toString())
    }
}
