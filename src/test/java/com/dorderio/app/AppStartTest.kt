/*
 * Checks under Robolectric what the Dorderio application sets up at start: its screen list, crash
 * reporting left off without a DSN, a count of started activities, and a session whose id, start
 * and end are read through Session.awaitIdStartEnd. Session changes finish in the background, so
 * the session tests poll with awaitSession until the expected state appears. Activity lifecycles
 * are driven with Robolectric controllers, and the main looper is advanced by hand so delayed work
 * can run. The last activity test writes a local config file and loads it before resuming an
 * activity, which leads to the update screen.
 */
package com.dorderio.app

import android.app.Activity
import androidx.test.core.app.ApplicationProvider
import com.dorderio.app.utilities.Session
import com.dorderio.app.utilities.clearUserData
import com.dorderio.app.utilities.resetSession
import com.dorderio.app.utilities.saveUserSession
import com.dorderio.core.base.Config
import com.dorderio.core.base.startedActivityCount
import io.sentry.Sentry
import java.io.File
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** An activity of the app's own (its class is in com.dorderio). */
class AppActivity : Activity()

/** What the manifest's Application, Dorderio, starts and registers. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun theApplicationSetsUpTheScreensAndCrashReportingWithoutADsn() {
        assertTrue(ApplicationProvider.getApplicationContext<android.app.Application>() is Dorderio)
        // Config.screens must hold every Screen value in declaration order, because the two lists
        // are compared whole.
        assertEquals(Screen.values().toList(), Config.screens)
        // No setting gives a DSN here: Sentry stays off and sends nothing.
        assertFalse(Sentry.isEnabled())
    }

    @Test
    fun theSessionCallbacksFollowTheActivities() {
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        // setup takes the activity through create, start and resume, so exactly one activity
        // counts as started; stopping it brings the count back to zero.
        assertEquals(1, startedActivityCount)
        controller.pause().stop()
        assertEquals(0, startedActivityCount)
    }

    /** The session as it stands once [ready] holds (the session's steps run in the background). */
    private fun awaitSession(ready: (Triple<String, Long, Long>) -> Boolean): Triple<String, Long, Long> {
        // Up to 100 polls 50 ms apart, about five seconds, before the test gives up with an
        // AssertionError.
        repeat(100) {
            // runBlocking is needed because awaitIdStartEnd suspends; the triple is read as id,
            // start and end.
            val session = runBlocking { Session.awaitIdStartEnd() }
            if (ready(session)) return session
            Thread.sleep(50)
        }
        throw AssertionError("the session did not change")
    }

    @Test
    fun aSessionNamesItsUserAndIsReplacedAtLogOut() {
        val app = ApplicationProvider.getApplicationContext<Dorderio>()
        saveUserSession(JSONObject().put("id", "42").put("credentials", JSONObject().put("token", "t").put("hash", "h")))
        app.resetSession(restart = true)
        val (id, start, _) = awaitSession { it.first.startsWith("42-") }
        // A signed-in session id is the user id, a dash and the start value, so user 42 starting
        // at 1700 gives "42-1700".
        assertEquals("42-$start", id)

        clearUserData()
        app.resetSession(restart = true)
        val (guestId, guestStart, _) = awaitSession { !it.first.startsWith("42-") }
        // Parsing and reprinting the guest id returns it unchanged only if it is a UUID in
        // canonical lower-case form.
        assertEquals(guestId, UUID.fromString(guestId).toString())
        assertTrue(guestStart >= start)

        app.resetSession()
        // A plain reset stops the session: start drops to 0 and an end above 0 is recorded.
        awaitSession { it.second == 0L && it.third > 0 }
    }

    @Test
    fun theSessionStopsOnlyWhenNoActivityResumesWithinTheDelay() {
        // Coming to the foreground starts the session (the app's session tracker).
        val first = Robolectric.buildActivity(AppActivity::class.java).setup()
        val (id, _, _) = awaitSession { it.second > 0 }
        first.pause()
        Robolectric.buildActivity(AppActivity::class.java).setup()
        // Runs main-looper work due within 600 ms, so a stop scheduled after the pause gets its
        // chance to fire; because the second activity resumed in time, the same session id must
        // still be running.
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS)
        assertTrue(runBlocking { Session.awaitIdStartEnd() }.let { it.first == id && it.second > 0 })

        first.stop()
        // This time the first activity stops and the only other one pauses at once, so no activity
        // is resumed when the delay passes and the session must end.
        Robolectric.buildActivity(AppActivity::class.java).setup().pause()
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS)
        awaitSession { it.second == 0L && it.third > 0 }
    }

    @Test
    fun aResumedAppActivityOpensTheUpdateScreenBelowTheSupportedVersion() {
        val app = ApplicationProvider.getApplicationContext<Dorderio>()
        // Int.MAX_VALUE as the minimum supported version puts any installed version below it.
        File(app.filesDir, "config.json").writeText("""{"min_supported_version": ${Int.MAX_VALUE}}""")
        // The config is loaded into the repository before the activity is built, so the version
        // check made when it resumes sees the new minimum.
        runBlocking { Dorderio.configRepository.fetchLocal() }

        Robolectric.buildActivity(AppActivity::class.java).setup()
        assertEquals(ForceUpdateActivity::class.java.name, shadowOf(app).nextStartedActivity?.component?.className)
    }

    @Test
    fun aSessionStartedAfterAStopDoesNotBeginPaused() {
        val app = ApplicationProvider.getApplicationContext<Dorderio>()
        app.resetSession(restart = true)
        awaitSession { it.second > 0 }
        app.resetSession()
        awaitSession { it.second == 0L && it.third > 0 }

        app.resetSession(restart = true)
        // The new session runs: the end the stopped one left is gone.
        assertEquals(0L, awaitSession { it.second > 0 }.third)
    }
}
