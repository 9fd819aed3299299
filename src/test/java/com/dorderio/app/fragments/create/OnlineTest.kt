/*
 * Tests the stock photo page of the IMAGES tab. A search event fills the visible OnlinePhotoPicker
 * with the results the backend returns for that query. Picking a row goes through pick, which lays
 * out the list, clicks the row and accepts a licence dialog if one is showing. The first test
 * checks that a paid photo adds nothing to the brand kit and a confirmed free one is added. The
 * second test checks that a result without a marketplace block is still listed.
 */
package com.dorderio.app.fragments.create

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.awaitUi
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.model.Event
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.startBackendSignedIn
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.fragment.ScreenFragment
import com.squareup.picasso.PicassoProvider
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The IMAGES tab's stock photo page, under the app and the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class OnlineTest {
    @Before
    fun setUp() = runBlocking {
        Robolectric.buildContentProvider(PicassoProvider::class.java).create()
        startBackendSignedIn("stock")
    }

    @After
    fun tearDown() {
        signOutAndStopBackend()
    }

    /**
     * Reads the brand kit's images from the backend.
     */
    private fun kitImages() = runBlocking { Dorderio.repository.execute<JSONArray>(BrandKitAssetType.IMAGE.apiPath(false)).data!! }

    private fun pick(photos: OnlinePhotoPicker, position: Int) {
        photos.recyclerView.apply {
            // Measures and lays out the list at 1080×1920, so view holders exist for the positions
            // clicked.
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1080, 1920)
        }.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The stock licence is shown the first time only.
        (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }?.getButton(DialogInterface.BUTTON_POSITIVE)?.performClick()
    }

    @Test
    fun thePhotoPageListsTheSearchResultsAndOnlyAPickedFreePhotoIsAddedToTheKit() {
        val discover = Screen.IMAGES.create()
        Robolectric.buildActivity(ContainerActivity::class.java).setup().get().showFragment(discover)
        // Waits for a child OnlinePhotoPicker that is visible to the user; the line after takes
        // the first such one.
        awaitUi { discover.childFragmentManager.fragments.any { it is OnlinePhotoPicker && it.visibleToUser } }
        val photos = discover.childFragmentManager.fragments.filterIsInstance<OnlinePhotoPicker>().first { it.visibleToUser }

        Event("cmdNewSearchString", "beach", number = 1).post()
        // The expected order comes from the same query on the backend, so no descriptions are
        // written into the test.
        val found = runBlocking { Dorderio.repository.execute<JSONArray>("business/marketplace/search/Image?query=beach").data!! }
        val expected = (0 until found.length()).map { found.getJSONObject(it).getString("description") }
        awaitUi { photos.items.map { it.description } == expected }
        // Row 0 is a paid "oneoff" photo and row 1 a "free" one; the picks below rely on this
        // order.
        assertEquals(listOf("oneoff", "free"), photos.items.map { it.model })

        // A paid photo's licence is refused: nothing is added.
        pick(photos, 0)
        // A toast shows the refusal; the kit must still be empty.
        awaitUi { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(0, kitImages().length())

        pick(photos, 1)
        // Picking the free photo brings up a dialog that must be confirmed before anything is
        // added.
        awaitUi { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val images = kitImages()
        assertEquals(1, images.length())
        // The kit image takes its name from the photo's description.
        assertEquals("Waves on a rocky beach", images.getJSONObject(0).getJSONObject("data").getString("name"))
    }

    @Test
    fun aSearchResultWithoutAMarketplaceBlockIsListed() {
        val discover = Screen.IMAGES.create()
        Robolectric.buildActivity(ContainerActivity::class.java).setup().get().showFragment(discover)
        awaitUi { discover.childFragmentManager.fragments.any { it is OnlinePhotoPicker && it.visibleToUser } }
        val photos = discover.childFragmentManager.fragments.filterIsInstance<OnlinePhotoPicker>().first { it.visibleToUser }

        Event("cmdNewSearchString", "harbour", number = 1).post()
        // The result shows up even though it has no marketplace block.
        awaitUi { photos.items.map { it.description } == listOf("Boats in a harbour") }
    }
}
