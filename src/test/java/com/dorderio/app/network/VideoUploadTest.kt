package com.dorderio.app.network

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.media.MediaMetadataRetriever
import androidx.test.core.app.ApplicationProvider
import com.dorderio.app.Dorderio
import com.dorderio.app.awaitUi
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.VideoProject
import com.dorderio.app.model.uploadVideo
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.startBackendSignedIn
import com.dorderio.pdf.R
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VideoUploadTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() = runBlocking { startBackendSignedIn("video") }

    @After
    fun tearDown() = signOutAndStopBackend()

    /** A clip on the device of [seconds], 1280x720, as the platform's media reader gives it. */
    private fun clip(name: String, seconds: Int): File = File(context.filesDir, name).apply {
        writeBytes(ByteArray(2048) { it.toByte() })
        val source = DataSource.toDataSource(path)
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "${seconds * 1000}")
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280")
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720")
    }

    /** Uploads [file] to the user's brand kit videos as the app starts it, and runs the service it starts. */
    private fun upload(file: File): VideoUploadService {
        runBlocking { context.uploadVideo(file.path, BrandKitContext.USER_ASSETS, false, VideoProject()) }
        val started: Intent = shadowOf(context as android.app.Application).nextStartedService
        assertEquals(VideoUploadService::class.java.name, started.component!!.className)
        return Robolectric.buildService(VideoUploadService::class.java, started).create().startCommand(0, 1).get()
    }

    private fun videos() = runBlocking { Dorderio.repository.execute<JSONArray>(BrandKitAssetType.VIDEO.apiPath(false)).data }

    private fun notificationTexts() = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications
        .map { shadowOf(it).contentText?.toString() }

    /** A video from the device is uploaded and becomes a video of the user's brand kit, with a "Finished" notification. */
    @Test
    fun aVideoIsUploadedToTheBrandKit() {
        val service = upload(clip("clip.mp4", 5))

        awaitUi { videos()?.length() == 1 }
        val data = videos()!!.getJSONObject(0).getJSONObject("data")
        assertEquals("clip.mp4", data.getString("name"))
        // The file the brand kit names is the uploaded copy the storage serves
        assertTrue(data.getString("file").contains("storage/"))
        awaitUi { context.getString(R.string.finished) in notificationTexts() }
        service.onDestroy()
    }

    /** A video longer than the limit is refused: the failure says the limit, and nothing is stored. */
    @Test
    fun aTooLongVideoIsRefused() {
        val service = upload(clip("long.mp4", 61))

        val limit = context.getString(R.string.videos_are_limited_to_no_longer_than_d_seconds, 60)
        awaitUi { limit in notificationTexts() }
        assertEquals(0, videos()!!.length())
        service.onDestroy()
    }
}
