/*
 * Exercises two services. The push test hands FirebaseMessagingService a bundle with
 * pinpoint.notification title and body keys and expects exactly one notification that carries
 * them. The download test first saves a session and uploads a PDF through the server's signed
 * upload route. It then starts DownloadAndOpenFileService for that URL and reads the
 * DownloadManager request the service queued. setUp starts the backend, the server address is
 * later read from AppEnvironment.SERVER_PROPERTY, and tearDown signs out and stops it.
 */
package com.dorderio.app.network

import android.app.DownloadManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import androidx.test.core.app.ApplicationProvider
import com.dorderio.app.AppEnvironment
import com.dorderio.app.awaitUi
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.startBackendStandIn
import com.dorderio.app.utilities.getUserPreferences
import com.dorderio.app.utilities.saveUserSession
import com.google.firebase.messaging.RemoteMessage
import java.time.Instant
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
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

/** A push shown as a notification (FirebaseMessagingService), and a file fetched by DownloadAndOpenFileService. */
@RunWith(RobolectricTestRunner::class)
class PushAndDownloadTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() = startBackendStandIn()

    @After
    fun tearDown() = signOutAndStopBackend()

    @Test
    fun pinpointPushIsShownAsNotification() {
        // Only the title and body keys are checked. The other three are routing fields of a
        // received message.
        val payload = Bundle().apply {
            putString("from", "sender")
            putString("google.to", "device")
            putString("google.message_id", "m1")
            putString("pinpoint.notification.title", "Your design is ready")
            putString("pinpoint.notification.body", "Open it now")
        }
        // onMessageReceived is called directly on the created service, with no real delivery
        // involved.
        Robolectric.buildService(FirebaseMessagingService::class.java).create().get().onMessageReceived(RemoteMessage(payload))

        // single() fails if the service posted no notification or more than one.
        val shown = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Your design is ready", shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Open it now", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
    }

    @Test
    fun downloadedFileKeepsItsExtensionAndLeadsToItsRequest() {
        // A session is saved before the service starts, so the download runs as a signed-in user.
        saveUserSession(JSONObject().put("id", "7").put("credentials", JSONObject().put("token", "t0k").put("hash", "h4sh")))
        val url = upload(System.getProperty(AppEnvironment.SERVER_PROPERTY)!!, "scan.pdf")
        Robolectric.buildService(DownloadAndOpenFileService::class.java, DownloadAndOpenFileService.createIntent(context, url, "report"))
            .create().startCommand(0, 1)

        val prefs = getUserPreferences()
        // The wait ends once the key prefsKeyShareAfterDownload_ plus the URL exists in the user's
        // preferences.
        awaitUi { prefs.contains("prefsKeyShareAfterDownload_$url") }
        // The only other entry whose value is the URL carries the download id after its last
        // underscore. For a key ending in _12, the id is 12. single() requires exactly one such
        // entry.
        val id = prefs.all.entries.single { it.key != "prefsKeyShareAfterDownload_$url" && it.value == url }.key.substringAfterLast('_').toLong()
        // The shadow DownloadManager keeps queued requests by id, and a second shadow exposes the
        // request's title.
        val request = shadowOf(shadowOf(context.getSystemService(DownloadManager::class.java)).getRequest(id))
        // The extension comes from the URL's file name, while the base name is the title the
        // intent was given.
        assertEquals("report.pdf", request.title.toString())
    }

    /** Uploads a small PDF named [name] as the app's signed uploads do, and gives its URL. */
    private fun upload(server: String, name: String): String {
        // Every call in this helper uses one plain client and reads the full response body as a
        // string.
        val http = OkHttpClient()
        fun post(url: String, body: RequestBody) = http.newCall(Request.Builder().url(url).post(body).build()).execute().use { it.body!!.string() }
        // The policy expires ten minutes ahead and names the key and the PDF content type as its
        // conditions.
        val policy = JSONObject().put("expiration", Instant.now().plusSeconds(600).toString())
            .put("conditions", JSONArray().put(JSONObject().put("key", name)).put(JSONObject().put("Content-Type", "application/pdf")))
        // The server returns the signed policy and its signature, and both go back with the file.
        val signed = JSONObject(post(server + "upload", policy.toString().toRequestBody("application/json".toMediaType())))
        // The form repeats the key and content type named in the policy, next to the policy, the
        // signature and the file itself.
        post(server + "uploads/pdfs", MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("key", name).addFormDataPart("Content-Type", "application/pdf")
            .addFormDataPart("policy", signed.getString("policy")).addFormDataPart("signature", signed.getString("signature"))
            .addFormDataPart("file", name, "%PDF-1.4".toRequestBody("application/pdf".toMediaType())).build())
        // The uploaded file is served under uploads/pdfs/ followed by its name.
        return server + "uploads/pdfs/" + name
    }
}
