/*
 * Checks two backend-driven jobs under Robolectric; a local backend is started before each test
 * and stopped after it. The upload test writes a 5000-byte file and runs EditorUploader on it. It
 * waits on EventBus for the upload's outcome, then downloads the resulting URL and compares the
 * bytes. The link test creates an account, an active company and a design through the app's
 * repository. It then opens RedirectActivity on an editor link and checks the started screen and
 * its argument.
 */
package com.dorderio.app

import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.Event
import com.dorderio.app.model.Media
import com.dorderio.app.network.EditorUploader
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.app.utilities.newJsonObject
import com.dorderio.app.utilities.saveUserSession
import com.dorderio.app.utilities.setActiveCompany
import com.dorderio.app.utilities.toRequestBody
import de.greenrobot.event.EventBus
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Jobs that rest on what the backend serves: brand kit uploads and editor links. */
@RunWith(RobolectricTestRunner::class)
class StandInTest {
    @Before
    fun setUp() {
        startBackendStandIn()
    }

    @After
    fun tearDown() {
        signOutAndStopBackend()
    }

    /**
     * This private awaitUi hides the shared one. It passes a null step, so each round runs only
     * what is already due without moving the looper clock. It does not assert, so a timeout
     * surfaces only through the test's own assertions.
     */
    private fun awaitUi(done: () -> Boolean) = runMainLooperUntil(null, done)

    @Test
    fun aBrandKitImageIsUploadedAndServedBackFromItsUrl() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // toByte() keeps the low 8 bits, so the 5000 bytes repeat a 256-value pattern that a
        // truncated or shifted copy would not match.
        val bytes = ByteArray(5000) { it.toByte() }
        val file = File(activity.filesDir, "logo.png").apply { writeBytes(bytes) }
        val uploaded = mutableListOf<Media>()
        val listener = object {
            @Suppress("unused")
            fun onEventMainThread(event: Event) {
                // A cancelled upload is recorded too, so the wait ends on either outcome; the
                // assertions afterwards decide which one happened.
                if (event.command == "cmdPhotoUploaded" || event.command == "cmdPhotoUploadCancelled") uploaded.add(event.media!!)
            }
        }
        EventBus.getDefault().register(listener)
        val media = Media(Media.TYPE_LOCAL).apply { fileUrl = file.path }
        EditorUploader(activity, listOf(media), EditorUploader.PhotoResizingLogic.Original, null, MediaPickingFlow.ADD_IMAGE, BrandKitContext.USER_ASSETS).upload()
        awaitUi { uploaded.isNotEmpty() }
        // Unregistering before the assertions keeps the listener from staying on the shared
        // default bus after this test.
        EventBus.getDefault().unregister(listener)

        assertEquals(Media.typeOnlineUrl, uploaded.single().type)
        // A fresh client fetches the URL the upload produced, and the served body must equal the
        // written bytes exactly.
        val served = OkHttpClient().newCall(Request.Builder().url(uploaded.single().url!!).build()).execute().use { it.body!!.bytes() }
        assertArrayEquals(bytes, served)
    }

    @Test
    fun anEditorLinkOpensTheDesignInTheEditor() {
        // Each step feeds the next: the saved session authorises the company request, and the
        // company's id forms the designs path.
        val design = runBlocking {
            val account = Dorderio.repository.execute<JSONObject>("business/users", newJsonObject().put("email", "eve@example.com").put("password", "secret").toRequestBody()).data!!
            saveUserSession(account)
            val company = Dorderio.repository.execute<JSONObject>("brand/companies", newJsonObject().put("name", "Acme").toRequestBody()).data!!
            setActiveCompany(company)
            Dorderio.repository.execute<JSONObject>("brand/companies/${company.getLong("id")}/designs", newJsonObject().put("title", "Poster").toRequestBody()).data!!
        }
        // A link that starts the session goes straight to its screen (DeepLinkHandler); a plain public-site link in a
        // workspace of its own domain is refused by the PDF app.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/editor/?id=${design.getLong("id")}")).putExtra("argStartSession", true)
        val activity = Robolectric.buildActivity(RedirectActivity::class.java, link).setup().get()
        var opened: Intent? = null
        // nextStartedActivity removes the intent from the queue, so the first non-null one is kept
        // in opened.
        awaitUi { shadowOf(activity).nextStartedActivity?.also { opened = it } != null }

        assertEquals("com.dorderio.app.activity.main.DesignEditorActivity", opened!!.component!!.className)
        // The design id arrives as a string extra, so the Long id is compared in its string form.
        assertEquals(design.getLong("id").toString(), opened!!.getStringExtra(RedirectTarget.EXTRA_ARGUMENT))
    }
}
