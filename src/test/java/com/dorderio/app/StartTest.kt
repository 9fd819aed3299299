package com.dorderio.app

import android.content.Intent
import android.os.Looper
import com.dorderio.app.activity.main.LoginActivity
import com.dorderio.app.activity.main.MainActivity
import com.dorderio.app.utilities.clearUserSession
import com.dorderio.app.utilities.isSignedIn
import com.dorderio.app.utilities.newJsonObject
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.app.utilities.userPrefs
import com.dorderio.backend.BackendStandIn
import com.dorderio.core.base.putBool
import com.dorderio.core.util.hashed
import com.dorderio.pdf.R
import okhttp3.OkHttpClient
import okhttp3.Request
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

/** The email sign-in of the start screens, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Before
    fun setUp() {
        System.setProperty(AppEnvironment.SERVER_PROPERTY, BackendStandIn.start(port = 0))
        // The account, as the sign-up sends it: the password hashed on the device.
        val signUp = Request.Builder().url(AppEnvironment.apiBaseUrl() + "business/users")
            .post(newJsonObject().put("email", "bo@example.com").put("password", hashed("secret")).toRequestBody()).build()
        OkHttpClient().newCall(signUp).execute().close()
    }

    @After
    fun tearDown() {
        clearUserSession()
        BackendStandIn.stop()
        System.clearProperty(AppEnvironment.SERVER_PROPERTY)
    }

    private fun logIn(email: String, password: String): LoginActivity {
        val activity = Robolectric.buildActivity(LoginActivity::class.java, Intent().putExtra("item", email)).setup().get()
        activity.etPassword.setText(password)
        activity.loginButton.performClick()
        // The request runs in the background; its answer comes back on the main thread.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (activity.isFinishing || activity.etEmail.error != null || activity.etPassword.error != null) return activity
            Thread.sleep(25)
        }
        return activity
    }

    @Test
    fun emailSignInSavesTheSessionAndOpensTheApp() {
        userPrefs.putBool("prefsKeySeenUpgradeScreen", true)
        val activity = logIn("bo@example.com", "secret")
        assertTrue(isSignedIn)
        assertTrue(activity.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun anUnknownEmailIsMarkedOnItsField() {
        val activity = logIn("nobody@example.com", "secret")
        assertFalse(isSignedIn)
        assertEquals(activity.getString(R.string.email_not_found), activity.etEmail.error?.toString())
        assertTrue(activity.loginButton.isEnabled)
    }
}
