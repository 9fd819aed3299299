package com.dorderio.app.activity

import android.Manifest
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.BaseColumns
import android.provider.MediaStore
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import com.dorderio.app.Screen
import com.dorderio.app.fragments.create.MediaPicker
import com.dorderio.app.model.Event
import com.squareup.picasso.PicassoProvider
import de.greenrobot.event.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PickerTest {
    /** The device's media store, holding one photo. */
    class PhotoStore : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
            MatrixCursor(arrayOf(BaseColumns._ID, MediaStore.MediaColumns.DATA)).apply {
                if (uri == MediaStore.Images.Media.EXTERNAL_CONTENT_URI) addRow(arrayOf<Any>(7L, "/sdcard/DCIM/beach.jpg"))
            }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    private val selected = mutableListOf<Event>()
    private val listener = object {
        @Suppress("unused")
        fun onEventMainThread(event: Event) {
            if (event.command == "cmdMediaSelected") selected += event
        }
    }

    @Before
    fun setUp() = EventBus.getDefault().register(listener)

    @After
    fun tearDown() = EventBus.getDefault().unregister(listener)

    @Test
    fun aPhotoOnTheDeviceIsListedAndPickingItHandsItsUriBack() {
        Robolectric.buildContentProvider(PhotoStore::class.java).create(MediaStore.AUTHORITY)
        Robolectric.buildContentProvider(PicassoProvider::class.java).create()
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

        val page = Screen.GALLERY_PICKER.create() as MediaPicker
        page.arguments = bundleOf("argMediaPickingFlow" to "CONVERT_IMAGE", "item" to "caller")
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (page.items.isNotEmpty()) return@repeat
            Thread.sleep(20)
        }

        assertEquals(listOf("/sdcard/DCIM/beach.jpg"), page.items.map { it.fileUrl })
        page.recyclerView.measure(0, 0)
        page.recyclerView.layout(0, 0, 600, 600)
        page.recyclerView.getChildAt(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val event = selected.single()
        assertEquals("content://media/external/images/media/7", event.media!!.url)
        assertEquals(MediaPickingFlow.CONVERT_IMAGE, event.flow)
        assertEquals("caller", event.target)
        assertTrue(host.isFinishing)
    }
}
