/*
 * Exercises the app's import helpers under Robolectric: copying a picked content URI into app
 * storage, naming a copy from a provider's display name, building the gallery and camera intents,
 * rejecting a copy shorter than its expected size, keeping an existing file whose bytes differ,
 * and downloading a link from a local HTTP server. Content URIs are served by registering byte
 * streams on the shadow content resolver, and the Gallery provider answers the metadata query.
 * Each test then checks where the resulting file landed and what bytes it holds.
 */
package com.dorderio.core

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import android.provider.OpenableColumns
import androidx.test.core.app.ApplicationProvider
import com.dorderio.core.util.ImageProvider
import com.dorderio.core.util.writeStreamToFile
import com.dorderio.core.util.fileFromStreamCopy
import com.dorderio.core.util.fileFrom
import com.dorderio.app.waitFor
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlin.jvm.internal.Ref
import androidx.documentfile.provider.DocumentFile
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class MediaTest {
    /**
     * Robolectric's application; its filesDir and cacheDir are the roots every test writes under,
     * and its content resolver is the one the helpers read from.
     */
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun pickedContentUriIsCopiedIntoAppFile() = runBlocking {
        // 300 bytes counting up from 0 and wrapping to negative values past 127, so a truncated or
        // reordered copy cannot still equal the source.
        val bytes = ByteArray(300) { it.toByte() }
        val uri = Uri.parse("content://media.test/picked/photo.jpg")
        // Only the stream is registered here, with no provider for this authority, so the test
        // checks just that the copy lands under filesDir, not what it is named.
        shadowOf(app.contentResolver).registerInputStream(uri, ByteArrayInputStream(bytes))

        // A null result fails the test here through the !!.
        val result = ImageProvider.fromUri(uri, app)!!

        assertTrue(result.file.path.startsWith(app.filesDir.path))
        assertArrayEquals(bytes, result.file.readBytes())
        // The returned uri points at the copy, not at the original content URI.
        assertEquals(Uri.fromFile(result.file), result.uri)
    }

    /** A gallery app's provider, naming its photo by a path within its own folders. */
    class Gallery : ContentProvider() {
        override fun onCreate() = true
        /**
         * Builds a one-row cursor in the projection's order, mapping each requested column through
         * a map where DISPLAY_NAME carries a folder part and SIZE is 300, equal to the test's byte
         * count; any other column gets null. The projection must be non-null.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
            MatrixCursor(projection).apply { addRow(projection!!.map { mapOf(OpenableColumns.DISPLAY_NAME to "Camera/photo.jpg", OpenableColumns.SIZE to 300)[it] }) }
        /**
         * Only query matters to the tests; the remaining overrides answer null or 0 rows.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    @Test
    fun pickedContentNamedWithAFolderIsCopiedStraightIntoTheImagesFolder() = runBlocking {
        // Registers Gallery under the gallery.test authority so the resolver's query for the URI
        // below reaches it; the bytes themselves still come from the registered stream.
        Robolectric.buildContentProvider(Gallery::class.java).create("gallery.test")
        val bytes = ByteArray(300) { it.toByte() }
        val uri = Uri.parse("content://gallery.test/images/12")
        shadowOf(app.contentResolver).registerInputStream(uri, ByteArrayInputStream(bytes))

        val result = ImageProvider.fromUri(uri, app)!!

        // The folder part of the display name is expected to be dropped, so the file lands at
        // filesDir/images/photo.jpg with no Camera subfolder.
        assertEquals(File(File(app.filesDir, "images"), "photo.jpg"), result.file)
        assertArrayEquals(bytes, result.file.readBytes())
    }

    @Test
    fun galleryAndCameraIntents() {
        val gallery = ImageProvider.galleryIntent()
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.action)
        assertEquals("image/*", gallery.type)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, ImageProvider.cameraIntent().action)
    }

    @Test
    fun shortCopyOfKnownSizeFailsAndLeavesNoFile() = runBlocking {
        // Copy target; it must not exist after a failed copy.
        val target = File(app.filesDir, "short.bin")
        val doc = DocumentFile.fromFile(File(app.filesDir, "unused"))
        var failed = false
        try {
            // Ten bytes are supplied against an expected size of 50 (the last argument), so the
            // copy comes up 40 bytes short and is expected to throw IOException and remove the
            // partial target.
            writeStreamToFile(ByteArrayInputStream(ByteArray(10)), target, Uri.fromFile(target), doc, 50)
        } catch (e: IOException) {
            failed = true
        }
        assertTrue(failed)
        assertFalse(target.exists())

        // Without a document (the size the stream gives) a short copy fails alike.
        failed = false
        try {
            writeStreamToFile(ByteArrayInputStream(ByteArray(10)), target, Uri.fromFile(target), null, 50)
        } catch (e: IOException) {
            failed = true
        }
        assertTrue("A short copy without a document did not fail", failed)
        assertFalse(target.exists())
    }

    @Test
    fun differingCopyInTheWayGoesToNumberedSubfolder() = runBlocking {
        // The folder holds a five-byte a.pdf that sits where the incoming eight-byte copy would
        // go.
        val folder = File(app.filesDir, "content").apply { mkdirs() }
        val old = File(folder, "a.pdf").apply { writeBytes(ByteArray(5)) }
        // The helper takes the destination as a Ref it can reassign; it starts at the existing
        // file.
        val file = Ref.ObjectRef<File>().apply { element = old }
        // The bytes differ from the old file (eight 1s against five 0s), so the copy is expected
        // in numbered subfolder 1 instead of replacing a.pdf; the second result is ignored.
        val (copy, _) = fileFromStreamCopy(ByteArrayInputStream(ByteArray(8) { 1 }), null, false, file, folder,
            "a.pdf", Uri.fromFile(old), Ref.ObjectRef<String?>())
        assertEquals(File(File(folder, "1"), "a.pdf"), copy)
        assertEquals(8, copy.length())
        // The existing file keeps its five bytes.
        assertEquals(5, old.length())
    }

    @Test
    fun linkNamedWithAFolderIsDownloadedStraightIntoItsFolder() {
        // Port 0 lets the system choose a free port, which is read back through
        // server.address.port.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Every path answers 200 with a declared length of 3, followed by those three bytes.
        server.createContext("/") { exchange -> exchange.sendResponseHeaders(200, 3); exchange.responseBody.use { it.write(byteArrayOf(1, 2, 3)) } }
        server.start()
        try {
            val folder = File(app.cacheDir, "links")
            // %2F is an encoded slash, so the last path segment decodes to docs/report.pdf; the
            // test expects only report.pdf to be used, directly under folder.
            val uri = Uri.parse("http://127.0.0.1:${server.address.port}/files/docs%2Freport.pdf")
            // fileFrom runs on Dispatchers.IO while waitFor polls for completion; await then only
            // collects the finished result.
            val result = CoroutineScope(Dispatchers.IO).async { app.fileFrom(null, uri, folder, onDownload = {}) }
            waitFor { result.isCompleted }
            assertEquals(File(folder, "report.pdf"), runBlocking { result.await() }.first)
        } finally {
            // Stopping with a delay of 0 frees the port even when an assertion above fails.
            server.stop(0)
        }
    }
}
