/*
 * Drives the brand kit videos page inside a container activity with a signed-in backend session,
 * then checks that an add command raises a dialog whose negative button starts the video picker
 * with the same brand kit context. Setup signs in before each test and teardown signs out and
 * stops the backend afterwards.
 */
package com.dorderio.app.fragments.library

import android.content.DialogInterface
import android.os.Bundle
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.Screen
import com.dorderio.app.activity.VideoPickerActivity
import com.dorderio.app.awaitUi
import com.dorderio.app.model.Event
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.startBackendSignedIn
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.fragment.ScreenFragment
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The brand kit's videos page, under the app and the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class BrandKitVideosTest {
    /**
     * The suspend sign-in runs inside runBlocking so the session exists before any page is
     * created.
     */
    @Before
    fun setUp() = runBlocking { startBackendSignedIn("videos") }

    @After
    fun tearDown() = signOutAndStopBackend()

    /** An add request from the brand assets, without the maker's apps, asks first; its Add video opens the video picker for the kit. */
    @Test
    fun anAddRequestAsksThenOpensTheVideoPicker() {
        val page = Screen.BRAND_KIT_VIDEOS.create() as BrandKitVideos
        page.arguments = Bundle().apply { putInt("argBrandKitContext", BrandKitContext.MANAGE_USER_ASSETS.ordinal) }
        val activity = Robolectric.buildActivity(ContainerActivity::class.java).setup().get()
        activity.showFragment(page as ScreenFragment)
        // Waits for the view and for loading to finish, so the command below reaches a page that
        // is no longer refreshing.
        awaitUi { page.view != null && page.itemsLoaded && !page.refreshing }

        Event("cmdAddVideo", Screen.BRAND_KIT_VIDEOS.ordinal).send()
        awaitUi { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Drains queued main-looper work so the activity start from the click is recorded before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(VideoPickerActivity::class.java.name, started.component?.className)
        // The -1 default makes a missing extra fail, since an ordinal is never negative.
        assertEquals(BrandKitContext.MANAGE_USER_ASSETS.ordinal, started.getIntExtra("argBrandKitContext", -1))
    }
}
