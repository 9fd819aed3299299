/*
 * Drives the AI image and logo screens against a real design editor and checks that each generated
 * picture ends up in the design or in the brand kit. Each test opens a host, shows the AI screen
 * with the arguments the photo picker would pass, and builds the screen's view models on the shown
 * handler. It then waits for a generated URL and triggers insertion. Placement in the editor is
 * seen only through the last JavaScript the editor's WebView evaluated, which placed() parses.
 */
package com.dorderio.app.feature.imageAi

import android.os.Bundle
import com.dorderio.app.Screen
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.activity.PhotoPickerActivity
import com.dorderio.app.fragments.library.BrandKitImages
import com.dorderio.app.awaitUi
import com.dorderio.app.createActiveCompany
import com.dorderio.app.goOnline
import com.dorderio.app.createDesign
import com.dorderio.app.activity.main.DesignEditorActivity
import com.dorderio.app.openDesignEditor
import com.dorderio.pdf.R
import android.webkit.WebView
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.startBackendSignedIn
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.multiplatform.feature.imageAi.vm.ImageAiGenerationViewModel
import com.dorderio.multiplatform.feature.imageAi.vm.ImageAiViewModel
import com.dorderio.multiplatform.feature.logoAi.vm.LogoAiViewModel
import com.squareup.picasso.PicassoProvider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The AI image and logo screens (the photo picker's ADD_AI page): images drawn by the stand-in from the words given, placed in the design open in the editor. */
@RunWith(RobolectricTestRunner::class)
class AiImageTest {
    /**
     * Order matters: the company is created after sign-in, and going online comes last so
     * generation requests are not refused while offline.
     */
    @Before
    fun setUp() = runBlocking {
        startBackendSignedIn("aiimage")
        createActiveCompany()
        goOnline()
    }

    @After
    fun tearDown() = signOutAndStopBackend()

    /** The page as the editor's photo picker would hand it its arguments (ADD_IMAGE, the editor as "item"). */
    private fun show(screen: Screen, editor: DesignEditorActivity): AiScreenHandler {
        val activity = Robolectric.buildActivity(ContainerActivity::class.java).setup().get()
        val handler = screen.create() as AiScreenHandler
        // Adds to any Bundle that create() already set instead of replacing it, so those arguments
        // survive next to the flow and the editor's hashCode.
        handler.arguments = (handler.arguments ?: Bundle()).apply {
            putString("argMediaPickingFlow", MediaPickingFlow.ADD_IMAGE.name); putString("item", editor.hashCode().toString())
        }
        activity.showFragment(handler)
        // Returns only once the view exists, because the view models built on the handler need a
        // created screen.
        awaitUi { handler.view != null }
        return handler
    }

    @Test
    fun anImageFromAPromptAndALogoFromACompanyNameArePlacedInTheOpenDesign() {
        // Creates a design named "Flyer" with one 1080x1080 page, reads the "id" the backend
        // returns, and opens the editor on it as a string.
        val editor = openDesignEditor(runBlocking { createDesign("Flyer", JSONArray().put(JSONObject().put("id", 701).put("width", 1080).put("height", 1080))) }.getLong("id").toString())
        // The editor's WebView is only read once the project has loaded, so the insert has
        // something to go into.
        awaitUi { editor.project != null }
        // The shadow WebView records lastEvaluatedJavascript, which is the only way the test
        // observes what the editor was told to place.
        val webView = shadowOf(editor.findViewById<WebView>(R.id.webView))
        val image = show(Screen.IMAGE_AI, editor)
        // Both view models take the same handler for their two constructor parameters.
        val form = ImageAiViewModel(image, image)
        form.generate()
        // Generating from the empty form must not switch it into its generation state.
        assertFalse(form.state.value.showGeneration)

        val generation = ImageAiGenerationViewModel(image, image)
        // The arguments are the prompt, a "256x256" size and a "vintage" style; the URL appears in
        // state once generation completes.
        generation.generate("a red bicycle on a hill", "256x256", "vintage")
        awaitUi { generation.state.value.url != null }
        generation.onInsertClick()
        awaitUi { placed(webView.lastEvaluatedJavascript) != null }
        assertEquals(generation.state.value.url, placed(webView.lastEvaluatedJavascript))

        val logoScreen = show(Screen.LOGO_AI, editor)
        val logo = LogoAiViewModel(logoScreen, logoScreen)
        logo.setIndustry("Bakery")
        logo.onBrandNameChanged("Acme Bread")
        logo.onAutoLogoToggled(true)
        logo.submit()
        // Waits for two things together: the logo URL exists, and the last placed image is that
        // same URL rather than the earlier bicycle image.
        awaitUi { logo.state.value.logoUrl != null && placed(webView.lastEvaluatedJavascript) == logo.state.value.logoUrl }
    }

    /**
     * Returns null for null or other scripts. For example, AppBridge.design.create("image",
     * {"src":"u"}) becomes {"src":"u"} after substringAfter(", ") and removeSuffix(")"), and
     * optString gives "u"; a JSON without "src" gives "".
     */
    private fun placed(js: String?) = js?.takeIf { it.startsWith("AppBridge.design.create(\"image\"") }?.let { JSONObject(it.substringAfter(", ").removeSuffix(")")).optString("src") }

    /** The brand kit images page's "try AI": the picker's AI page's image is added to the kit. */
    @Test
    fun anAiImageMadeFromTheBrandKitsImagesPageIsAddedToTheKit() {
        // The images page loads thumbnails through Picasso, so its provider is created by hand
        // first.
        Robolectric.buildContentProvider(PicassoProvider::class.java).create()
        val host = Robolectric.buildActivity(ContainerActivity::class.java).setup().get()
        val images = Screen.BRAND_KIT_IMAGES.create() as BrandKitImages
        // With this action the page starts the photo picker itself, and the test catches that
        // picker below.
        images.arguments = Bundle().apply { putString("argAction", "cmdTryAiImage") }
        host.showFragment(images)
        awaitUi { images.view != null && images.itemsLoaded && !images.refreshing }
        // Builds the picker from the exact Intent the host started, so it gets the same extras the
        // images page put in.
        val picker = Robolectric.buildActivity(PhotoPickerActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val page = picker.screens[0] as AiScreenHandler
        val generation = ImageAiGenerationViewModel(page, page)
        generation.generate("a lighthouse at night", "256x256", "vintage")
        awaitUi { generation.state.value.url != null }
        generation.onInsertClick()
        // The generated URL must show up among the kit's items, read from the images page that
        // started the flow.
        awaitUi { images.items.any { it.url == generation.state.value.url } }
    }
}
