package com.dorderio.app.utilities

import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.appodeal.ads.Appodeal
import com.dorderio.app.fragments.tour.CreditReward
import com.dorderio.core.base.prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The rewarded-video screen: a finished video's credits are stored and the reward dialog shows them. */
@RunWith(RobolectricTestRunner::class)
class RewardedVideoTest {
    @Test
    fun finishedVideoAddsItsCreditsAndShowsTheReward() {
        val intent = Intent(ApplicationProvider.getApplicationContext(), RewardedVideoActivity::class.java)
            .putExtra("item", AdPlacement.DOWNLOAD_FROM_EXPORT_OPTIONS.name).putExtra("text", "Export")
        val activity = Robolectric.buildActivity(RewardedVideoActivity::class.java, intent).setup().get()
        // No ad network here: nothing is shown, and the screen waits for the ad's callbacks.
        assertFalse(activity.isFinishing)

        Appodeal.rewardedVideoCallbacks!!.onRewardedVideoFinished(5.0, "credits")
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(5, prefs().getInt("prefsKeyCreditReward", 0))
        val dialog = activity.supportFragmentManager.findFragmentByTag(AdPlacement.DOWNLOAD_FROM_EXPORT_OPTIONS.name)
        assertTrue(dialog is CreditReward)
    }
}
