package com.dorderio.app

import android.app.Activity
import androidx.test.core.app.ApplicationProvider
import com.dorderio.core.base.Config
import com.dorderio.core.base.startedActivityCount
import io.sentry.Sentry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** What the manifest's Application, Dorderio, starts and registers. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun theApplicationSetsUpTheScreensAndCrashReportingWithoutADsn() {
        assertTrue(ApplicationProvider.getApplicationContext<android.app.Application>() is Dorderio)
        assertEquals(Screen.values().toList(), Config.screens)
        // No setting gives a DSN here: Sentry stays off and sends nothing.
        assertFalse(Sentry.isEnabled())
    }

    @Test
    fun theSessionCallbacksFollowTheActivities() {
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        assertEquals(1, startedActivityCount)
        controller.pause().stop()
        assertEquals(0, startedActivityCount)
    }
}
