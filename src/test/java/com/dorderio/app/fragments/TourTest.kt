/*
 * Tests three things: the brand tour's logos step, its fonts step, and the PDF tour on the landing
 * screen. The step tests run against the test backend and sign up a fresh user first. Each opens
 * its step in a bare toolbar host, taps a placeholder slot and checks which picker was started. It
 * then sends the picker's result as an app Event and polls until the slot shows its content. The
 * brand kit's content list on the backend tells under which placeholder type the pick was stored.
 * The landing test needs no sign-in.
 */
package com.dorderio.app.fragments

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dorderio.app.AppEnvironment
import com.dorderio.app.DialogScreen
import com.dorderio.app.Dorderio
import com.dorderio.app.LandingActivity
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.activity.PhotoPickerActivity
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.tour.PdfTour
import com.dorderio.app.activity.main.FontPickerActivity
import com.dorderio.app.fragments.tour.PlaceholderLogosSetup
import com.dorderio.app.fragments.tour.SetupPlaceholdersFonts
import com.dorderio.app.model.BrandKitFont
import com.dorderio.app.model.BrandKitFontSelection
import com.dorderio.app.model.brandKitFamilies
import com.dorderio.app.model.brandKitFonts
import com.dorderio.app.model.BrandKitLogo
import com.dorderio.app.model.Event
import com.dorderio.app.model.Media
import com.dorderio.app.network.MethodType
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.startBackendStandIn
import com.dorderio.app.utilities.newJsonObject
import com.dorderio.app.utilities.saveUserSession
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.pdf.R
import com.squareup.picasso.PicassoProvider
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The brand set-up tour's steps. */
@RunWith(RobolectricTestRunner::class)
class TourTest {
    /**
     * An empty ToolbarActivity, only there to host the dialog screens.
     */
    class Host : ToolbarActivity()

    @Before
    fun setUp() {
        // The system creates the image loader's provider from the manifest on a device.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        /**
         * The backend is started before any test signs up or builds an activity.
         */
        startBackendStandIn()
    }

    /**
     * Creates an account with an address made unique by nanoTime and stores the returned user as
     * the session; no credentials are appended, since none exist yet.
     */
    private fun signUp() = runBlocking {
        saveUserSession(Dorderio.repository.execute<JSONObject>(
            "business/users", newJsonObject().put("email", "tour${System.nanoTime()}@example.com").put("password", "secret").toRequestBody(),
            doNotAppendCredentials = true
        ).data!!)
    }

    @After
    fun tearDown() {
        signOutAndStopBackend()
    }

    /**
     * Builds a new host on each call, so a second call opens the step afresh in another activity;
     * idling gives the step its view.
     */
    private fun showLogosStep(): PlaceholderLogosSetup {
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        host.setTheme(R.style.AppTheme)
        val step = DialogScreen.SETUP_PLACEHOLDERS_LOGOS.create() as PlaceholderLogosSetup
        host.showDialogScreen(step)
        shadowOf(Looper.getMainLooper()).idle()
        return step
    }

    /**
     * Polls every 20 ms, idling the main looper in between, for up to 10 seconds; on timeout it
     * returns without failing, so only the assertions after it fail.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** A placeholder step keeps the logo picked for the tapped placeholder in the brand kit, and shows it when opened again. */
    @Test
    fun placeholderStepStoresThePickedLogoUnderTheTappedPlaceholder() {
        signUp()
        val step = showLogosStep()
        // In these slots, the child at index 1 turns GONE once the slot holds its asset; the waits
        // below rely on that.
        val slot = step.view!!.findViewById<ViewGroup>(R.id.bSecondary)
        slot.performClick()
        val picker = shadowOf(step.requireActivity()).nextStartedActivity
        assertEquals(PhotoPickerActivity::class.java.name, picker.component!!.className)
        // The picker is started for the library logo flow, named in its extras.
        assertEquals(MediaPickingFlow.LIBRARY_LOGO.name, picker.getStringExtra("argMediaPickingFlow"))

        // The picker hands back an SVG that is online already, so nothing is uploaded.
        val url = AppEnvironment.apiBaseUrl() + "uploads/logo.svg"
        // The result carries the step's own brand kit context, so it reaches this step.
        Event(
            "cmdMediaSelected",
            bk = step.brandKitContext,
            media = Media(Media.typeOnlineUrl).apply { this.url = url },
            mediaPickingFlow = MediaPickingFlow.LIBRARY_LOGO
        ).send()

        // The brand kit's contents path, with false passed as it stands in the other tests.
        val contentsPath = BrandKitAssetType.CONTENT.apiPath(false)
        fun contents() = runBlocking { Dorderio.repository.execute<JSONArray>(contentsPath, method = MethodType.GET).data }
        waitFor { slot.getChildAt(1).visibility == View.GONE }
        // A fresh user's kit has no other contents, so the first entry is the one just stored.
        val content = contents()!!.getJSONObject(0).getJSONObject("data")
        assertEquals("logo_secondary_colour", content.getString("type"))
        val logo = BrandKitLogo(content.getJSONObject("library_resource"))
        // The URL and the image type are compared together as one pair.
        assertEquals(url to 2, logo.url to logo.imageType)

        // Opened again, the step shows the stored logo in its place and none in the others.
        val again = showLogosStep()
        // Polls first and then asserts the same condition, so a timeout fails here.
        waitFor { again.view!!.findViewById<ViewGroup>(R.id.bSecondary).getChildAt(1).visibility == View.GONE }
        assertEquals(View.GONE, again.view!!.findViewById<ViewGroup>(R.id.bSecondary).getChildAt(1).visibility)
        // The primary slot still shows its child at index 1, so only the tapped slot got the logo.
        assertEquals(View.VISIBLE, again.view!!.findViewById<ViewGroup>(R.id.bPrimary).getChildAt(1).visibility)
    }

    /** The fonts step stores the font picked for the tapped placeholder: a brand kit font is pointed at, not added again. */
    @Test
    fun fontsStepStoresThePickedFontUnderTheTappedPlaceholder() {
        signUp()
        val fontsPath = BrandKitAssetType.FONT.apiPath(false)
        val kitFont = BrandKitFont("Roboto").apply { variants.add(BrandKitFont.FontVariant(AppEnvironment.apiBaseUrl() + "uploads/roboto.ttf")) }
        // Stores a Roboto font in the kit first; the reply holds the font's server id.
        val stored = runBlocking { Dorderio.repository.execute<JSONObject>(fontsPath, kitFont.toJson().toRequestBody()).data!! }

        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        host.setTheme(R.style.AppTheme)
        val step = DialogScreen.SETUP_PLACEHOLDERS_FONTS.create() as SetupPlaceholdersFonts
        // The kit's font is set on the context before the step is shown.
        step.brandKitContext.brandKitFonts = mutableListOf(BrandKitFont(stored))
        host.showDialogScreen(step)
        shadowOf(Looper.getMainLooper()).idle()

        val slot = step.view!!.findViewById<ViewGroup>(R.id.bTertiary)
        slot.performClick()
        // Tapping a font slot starts the font picker.
        assertEquals(FontPickerActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)

        // The picker hands back the kit's family in its regular style.
        Event("cmdFontSelected", data = BrandKitFontSelection(step.brandKitContext.brandKitFamilies!!.single(), "Regular")).send()
        waitFor { slot.getChildAt(1).visibility == View.GONE }
        // The slot's child at index 2 shows the picked family's name.
        assertEquals("Roboto", (slot.getChildAt(2) as TextView).text.toString())
        val contents = runBlocking { Dorderio.repository.execute<JSONArray>(BrandKitAssetType.CONTENT.apiPath(false), method = MethodType.GET).data!! }
        val content = contents.getJSONObject(0).getJSONObject("data")
        assertEquals("font_tertiary", content.getString("type"))
        // The content links to the stored font by its id.
        assertEquals(stored.getLong("id"), content.getJSONObject("library_resource").getLong("id"))
        // No second copy of the font was added to the brand kit.
        assertEquals(1, runBlocking { Dorderio.repository.execute<JSONArray>(fontsPath, method = MethodType.GET).data!!.length() })
    }

    /** The launcher shows the PDF tour above the sign-in choices; a Pro unlock retitles it and drops the plan's disclaimer. */
    @Test
    fun landingShowsThePdfTour() {
        // The landing screen is built with no one signed in.
        val landing = Robolectric.buildActivity(LandingActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // Exactly one PdfTour fragment must be on the landing screen.
        val tour = landing.supportFragmentManager.fragments.filterIsInstance<PdfTour>().single()
        val title = tour.requireView().findViewById<TextView>(R.id.tvTitle)
        assertEquals(landing.getString(R.string.tour_pdf_title), title.text.toString())
        // Signed out, the PDF terms are not asked for yet.
        assertEquals(View.GONE, tour.requireView().findViewById<View>(R.id.cbTerms).visibility)

        // No idling follows, so the retitle and the hidden disclaimer must happen while the event
        // is sent.
        Event("cmdNotifyProUnlocked").send()
        assertEquals(landing.getString(R.string.annotate_and_sign_or_edit_everything_in_your_documents), title.text.toString())
        assertEquals(View.GONE, tour.requireView().findViewById<View>(R.id.tvDisclaimer).visibility)
    }
}
