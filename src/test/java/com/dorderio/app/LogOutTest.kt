package com.dorderio.app

import android.app.Activity
import android.os.Looper
import com.dorderio.app.utilities.LogOutFlow
import com.dorderio.app.utilities.currentUserToken
import com.dorderio.app.utilities.isSignedIn
import com.dorderio.app.utilities.logOut
import com.dorderio.app.utilities.saveUserSession
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LogOutTest {

    /** Runs the main looper until [done]; the log-out's work runs on the app's scope. */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    @Test
    fun logOutClearsTheSessionAndOpensTheLandingScreen() {
        saveUserSession(JSONObject().put("id", "42").put("credentials", JSONObject().put("token", "t").put("hash", "h")))
        assertTrue(isSignedIn)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        activity.logOut(LogOutFlow.ACTIVE)

        var started: android.content.Intent? = null
        waitFor { shadowOf(activity.application).nextStartedActivity?.also { started = it } != null }
        assertEquals(LandingActivity::class.java.name, started!!.component?.className)
        assertEquals(LogOutFlow.ACTIVE.ordinal, started!!.getIntExtra("argLogOutFlow", -1))
        assertFalse(isSignedIn)
        assertEquals(null, currentUserToken)
    }
}
