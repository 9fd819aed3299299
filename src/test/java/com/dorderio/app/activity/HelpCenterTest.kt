/*
 * Checks which URL the help screen's WebView loads. The local open function builds
 * HelpCenterActivity from an intent, idles the main looper and checks that the current screen is
 * HelpCenter. It then returns the WebView, whose shadow records the last URL loaded. With no
 * extras, the help URL is loaded; with a "text" extra, that page is loaded instead.
 */
package com.dorderio.app.activity

import android.content.Intent
import android.webkit.WebView
import com.dorderio.app.fragments.HelpCenter
import com.dorderio.app.utilities.Constants
import com.dorderio.pdf.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class HelpCenterTest {
    @Test
    fun theHelpCenterShowsTheHelpSiteOrThePageItIsOpenedOn() {
        fun open(intent: Intent): WebView {
            val activity = Robolectric.buildActivity(HelpCenterActivity::class.java, intent).setup().get()
            // The help screen is shown and loads its URL from posted main-thread work, so the
            // looper is idled before any check.
            ShadowLooper.idleMainLooper()
            assertTrue(activity.currentScreen() is HelpCenter)
            return activity.findViewById(R.id.webView)
        }
        val plain = Intent(androidx.test.core.app.ApplicationProvider.getApplicationContext(), HelpCenterActivity::class.java)
        assertEquals(Constants.helpUrl, shadowOf(open(plain)).lastLoadedUrl)
        // The activity's extras are the help screen's arguments.
        val page = Intent(plain).putExtra("text", Constants.helpUrl + "plans-billing")
        assertEquals(Constants.helpUrl + "plans-billing", shadowOf(open(page)).lastLoadedUrl)
    }
}
