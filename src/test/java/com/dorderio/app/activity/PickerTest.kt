/*
 * Runs the photo, video and audio pickers under Robolectric against fake media-store providers and
 * a shadowed package manager and content resolver. It checks the "cmdMediaSelected" events the
 * pickers post on the default EventBus. setUp creates the Picasso provider and registers the
 * listener before any picker opens, and tearDown unregisters it so one test's picks never reach
 * the next test's list. Each test opens a picker through open() and lets its off-main-thread
 * loading finish with idleUntil. It then taps the first row with tapFirst and checks the single
 * captured event and that the picker activity is finishing.
 */
package com.dorderio.app.activity

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.drawable.PictureDrawable
import android.net.Uri
import android.os.Looper
import android.provider.BaseColumns
import android.provider.MediaStore
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.dorderio.app.Screen
import com.dorderio.app.fragments.create.MediaPicker
import com.dorderio.app.fragments.create.PhotoPicker
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.app.model.Event
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.dorderio.pdf.R
import com.squareup.picasso.PicassoProvider
import de.greenrobot.event.EventBus
import java.io.ByteArrayInputStream
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The media pickers as their callers open them: what they list and what a pick hands back. */
@RunWith(RobolectricTestRunner::class)
class PickerTest {
    /** The device's media store, holding one photo. */
    open class PhotoStore : ContentProvider() {
        /**
         * Returning true lets buildContentProvider(...).create(authority) register this provider
         * under the given authority.
         */
        override fun onCreate() = true
        /**
         * Every query gets a cursor with an _ID and a DATA column, but only the external images
         * URI gets a row, so any other media query sees an empty list.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
            MatrixCursor(arrayOf(BaseColumns._ID, MediaStore.MediaColumns.DATA)).apply {
                if (uri == MediaStore.Images.Media.EXTERNAL_CONTENT_URI) addRow(arrayOf<Any>(7L, "/sdcard/DCIM/beach.jpg"))
            }
        /**
         * Writes are no-ops: insert gives no URI and delete and update report zero rows.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    /** The media store holding one SVG image of unknown size. */
    class SvgStore : PhotoStore() {
        /**
         * Builds its columns from whatever projection the caller asks for and adds one three-value
         * row (file path, 0, 0). A projection of any other length makes MatrixCursor.addRow throw.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
            MatrixCursor(projection).apply { addRow(arrayOf<Any>(svg.path, 0, 0)) }
        /**
         * Kept in the companion so the test, which writes the SVG text, and the provider instance,
         * which reports its path, use the same temp file.
         */
        companion object { val svg: File = File.createTempFile("logo", ".svg") }
    }

    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Collects only events whose command is "cmdMediaSelected"; the listener filters out all
     * others.
     */
    private val selected = mutableListOf<Event>()
    private val listener = object {
        // EventBus finds onEventMainThread by its name through reflection and delivers on the main
        // thread, so events only land in selected after the main looper is idled.
        @Suppress("unused")
        fun onEventMainThread(event: Event) {
            if (event.command == "cmdMediaSelected") selected += event
        }
    }

    @Before
    fun setUp() {
        // Creating PicassoProvider gives Picasso its context, so the pickers can load thumbnails
        // through it.
        Robolectric.buildContentProvider(PicassoProvider::class.java).create()
        EventBus.getDefault().register(listener)
    }

    @After
    fun tearDown() = EventBus.getDefault().unregister(listener)

    /**
     * Each pair becomes a String extra. setup() drives the activity through create, start and
     * resume, so its screens exist when it is returned.
     */
    private fun <A : Activity> open(type: Class<A>, vararg extras: Pair<String, String>): A =
        Robolectric.buildActivity(type, Intent(app, type).apply { extras.forEach { putExtra(it.first, it.second) } }).setup().get()

    /** Lets the pages load (off the main thread) until [done]. */
    private fun idleUntil(done: () -> Boolean) {
        // At most 100 rounds of idling plus a 20 ms sleep, about two seconds. On timeout it
        // returns silently and leaves the failure to the assertion that follows.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
    }

    /**
     * Without a measure and a 600x600 layout the RecyclerView binds no children and getChildAt(0)
     * would be null. The final idle runs the click's posted work and the event delivery.
     */
    private fun RecyclerView.tapFirst() {
        measure(0, 0)
        layout(0, 0, 600, 600)
        getChildAt(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun thePhotoPickerDrawsAnSvgPhotoFromItsFileOnceParsed() {
        // Written before the provider is registered, so the file holds a parseable 10x20 SVG
        // whenever the picker reads it.
        SvgStore.svg.writeText("""<svg xmlns="http://www.w3.org/2000/svg" width="10" height="20"><rect width="10" height="20"/></svg>""")
        // Registered under MediaStore.AUTHORITY so media queries through the content resolver
        // reach this provider.
        Robolectric.buildContentProvider(SvgStore::class.java).create(MediaStore.AUTHORITY)
        // With the permission granted, the picker queries the store instead of asking for it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        // Created from the Screen entry and shown in a plain ContainerActivity, so no picker
        // activity or flow extras are involved.
        val picker = Screen.PHOTO_PICKER.create() as PhotoPicker
        open(ContainerActivity::class.java).showFragment(picker)
        idleUntil { picker.items.isNotEmpty() }
        // Laid out so that adapter position 0 has a view holder to look at.
        picker.recyclerView.apply { measure(0, 0); layout(0, 0, 600, 600) }

        // The SVG is parsed asynchronously, so this polls until the row's image turns into a
        // PictureDrawable.
        idleUntil { (picker.recyclerView.findViewHolderForAdapterPosition(0) as? PhotoPicker.ViewHolder)?.ivImage?.drawable is PictureDrawable }
        assertTrue((picker.recyclerView.findViewHolderForAdapterPosition(0) as PhotoPicker.ViewHolder).ivImage.drawable is PictureDrawable)
    }

    @Test
    fun aPhotoOnTheDeviceIsListedAndPickingItHandsItsUriBackToTheCaller() {
        Robolectric.buildContentProvider(PhotoStore::class.java).create(MediaStore.AUTHORITY)
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)

        // The flow is passed by its enum name as a string, and the "item" extra comes back as the
        // event's target.
        val picker = open(PhotoPickerActivity::class.java, "argMediaPickingFlow" to "CONVERT_IMAGE", "item" to "caller")
        // Page 0 of the picker is the gallery.
        val gallery = picker.screens[0] as MediaPicker
        idleUntil { gallery.items.isNotEmpty() }

        assertEquals(listOf("/sdcard/DCIM/beach.jpg"), gallery.items.map { it.fileUrl })
        gallery.recyclerView.tapFirst()

        // single() also fails if the tap posted more than one event.
        val event = selected.single()
        // The handed-back URL is built from the row's _ID (7), not from its DATA path.
        assertEquals("content://media/external/images/media/7", event.media!!.url)
        assertEquals(MediaPickingFlow.CONVERT_IMAGE, event.flow)
        assertEquals("caller", event.target)
        assertTrue(picker.isFinishing)
    }

    @Test
    fun withoutLeaveToReadPhotosTheGalleryAsksOnceAndThenSaysWhatItNeeds() {
        val picker = open(PhotoPickerActivity::class.java, "argMediaPickingFlow" to "ADD_IMAGE")
        val gallery = picker.screens[0] as MediaPicker
        // No permission is granted in this test, so the gallery asks. Polling waits until the
        // shadow records that request.
        idleUntil { shadowOf(picker).lastRequestedPermission != null }

        val asked = shadowOf(picker).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_MEDIA_IMAGES), asked.requestedPermissions.toList())
        // The denial is fed back under the same request code, so the gallery treats it as the
        // answer to its own request.
        picker.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        shadowOf(Looper.getMainLooper()).idle()

        // After a denial the empty view shows photos_permission_not_granted, formatted with the
        // full app name.
        assertEquals(picker.getString(R.string.photos_permission_not_granted, picker.getString(R.string.app_name_full)), gallery.tvEmpty.text.toString())
        gallery.onRefresh()
        // The same recorded request object means the refresh did not ask a second time.
        assertSame(asked, shadowOf(picker).lastRequestedPermission)
    }

    @Test
    fun aLibraryVideoPickWithoutSavedProjectsOffersGalleryAndMoreAndAnExtraOpensOnMore() {
        // "item" set to ADD_EXTRA makes the picker open on the "more" page.
        val picker = open(VideoPickerActivity::class.java, "argMediaPickingFlow" to "LIBRARY_VIDEO", "item" to "ADD_EXTRA")

        // There are only two pages, the device videos and the media sources.
        assertEquals(listOf(Screen.DEVICE_VIDEO_PICKER, Screen.MEDIA_SOURCE_PICKER), picker.pages)
        // Index 1 is the MEDIA_SOURCE_PICKER page, the second entry of pages.
        assertEquals(1, picker.viewPager.currentItem)
        assertEquals(MediaPickingFlow.LIBRARY_VIDEO, picker.flow)
    }

    @Test
    fun soundFromAnotherAppIsCopiedInAndHandedBack() {
        // The shadow package manager returns the given resolve info only for an intent equal to
        // this one, so the "more" page lists the fake app only if it queries with this same
        // action, category and type.
        val source = Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("audio/*")
        shadowOf(app.packageManager).addResolveInfoForIntent(source, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "org.example.sounds"; name = "org.example.sounds.Pick" }
        })
        val picked = Uri.parse("content://org.example.sounds/tracks/bell.ogg")
        // The picked URI yields 64 bytes (0 to 63), so a local file of length 64 shows the content
        // was copied in full.
        shadowOf(app.contentResolver).registerInputStream(picked, ByteArrayInputStream(ByteArray(64) { it.toByte() }))

        val picker = open(AudioPickerActivity::class.java, "argMediaPickingFlow" to "AUDIO")
        // Switching to page 1 and idling creates the "more" page and starts its load.
        picker.viewPager.currentItem = 1
        shadowOf(Looper.getMainLooper()).idle()
        val more = picker.screens[1] as RecyclerScreenFragment<*>
        idleUntil { more.items.isNotEmpty() }
        more.recyclerView.tapFirst()

        // Tapping the listed app starts an activity for result, aimed at the fake app's package.
        val request = shadowOf(picker).nextStartedActivityForResult
        assertEquals("org.example.sounds", request.intent.component!!.packageName)
        // Delivers RESULT_OK with the picked URI as data to the picker's result handling.
        shadowOf(picker).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(picked))
        // The copy happens off the main thread, so this polls until the event arrives.
        idleUntil { selected.isNotEmpty() }

        val media = selected.single().media!!
        // The event keeps the original content URI as url, while fileUrl points to the local copy.
        assertEquals(picked.toString(), media.url)
        assertEquals(64L, File(media.fileUrl!!).length())
        assertEquals(MediaPickingFlow.AUDIO, selected.single().flow)
        assertTrue(picker.isFinishing)
    }
}
