package com.dorderio.app.fragments

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.dorderio.app.AppEnvironment
import com.dorderio.app.DialogScreen
import com.dorderio.app.Dorderio
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.tour.PlaceholderLogosSetup
import com.dorderio.app.model.BrandKitLogo
import com.dorderio.app.model.cachedContents
import com.dorderio.app.network.MethodType
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.startBackendStandIn
import com.dorderio.app.utilities.newJsonObject
import com.dorderio.app.utilities.saveUserSession
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.pdf.R
import com.squareup.picasso.PicassoProvider
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlaceholderAssetSetupTest {
    @After
    fun tearDown() = signOutAndStopBackend()

    /**
     * Polls for up to 10 seconds, sleeping 20 ms and idling the main looper on each pass; on
     * timeout it just returns, leaving the failure to the assertion after it.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** A second logo for the same placeholder updates its contents entry; the first one added it to the cached contents. */
    @Test
    fun aSecondPickUpdatesThePlaceholdersEntry() {
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        startBackendStandIn()
        runBlocking {
            // No session exists yet, so the sign-up request is sent with doNotAppendCredentials
            // and its answer is saved as the session.
            saveUserSession(Dorderio.repository.execute<JSONObject>(
                "business/users", newJsonObject().put("email", "assets${System.nanoTime()}@example.com").put("password", "secret").toRequestBody(),
                doNotAppendCredentials = true
            ).data!!)
        }
        val host = Robolectric.buildActivity(TourTest.Host::class.java).setup().get()
        host.setTheme(R.style.AppTheme)
        val step = DialogScreen.SETUP_PLACEHOLDERS_LOGOS.create() as PlaceholderLogosSetup
        host.showDialogScreen(step)
        shadowOf(Looper.getMainLooper()).idle()
        val slot = step.view!!.findViewById<ViewGroup>(R.id.bSecondary)
        val cached = cachedContents(step.brandKitContext)!!
        // Emptied so the wait below sees only the entry the first pick adds.
        cached.clear()

        step.setPlaceholderValue(BrandKitLogo().apply { url = AppEnvironment.apiBaseUrl() + "uploads/first.svg" }, "logo_secondary_colour")
        waitFor { cached.isNotEmpty() }
        // single() also fails if there is more than one entry.
        assertEquals("logo_secondary_colour", cached.single().contentKey)

        step.setPlaceholderValue(BrandKitLogo().apply { url = AppEnvironment.apiBaseUrl() + "uploads/second.svg" }, "logo_secondary_colour")
        val path = BrandKitAssetType.CONTENT.apiPath(false)
        fun contents() = runBlocking { Dorderio.repository.execute<JSONArray>(path, method = MethodType.GET).data!! }
        waitFor { contents().getJSONObject(0).getJSONObject("data").getJSONObject("library_resource").optString("url").endsWith("second.svg") }
        // One entry: the second pick updated it rather than adding another.
        assertEquals(1, contents().length())
        assertEquals(AppEnvironment.apiBaseUrl() + "uploads/second.svg", BrandKitLogo(contents().getJSONObject(0).getJSONObject("data").getJSONObject("library_resource")).url)
        assertEquals(View.GONE, slot.getChildAt(1).visibility)
    }
}
