package com.dorderio.app.fragments.create

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.AppEnvironment
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.clearUserSession
import com.dorderio.app.utilities.newJsonObject
import com.dorderio.app.utilities.saveUserSession
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.backend.BackendStandIn
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.fragment.ScreenFragment
import com.squareup.picasso.PicassoProvider
import java.time.Duration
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The IMAGES tab's stock photo page, under the app and the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class OnlineTest {
    @Before
    fun setUp() = runBlocking {
        Robolectric.buildContentProvider(PicassoProvider::class.java).create()
        System.setProperty(AppEnvironment.SERVER_PROPERTY, BackendStandIn.start(port = 0))
        val email = "stock${System.nanoTime()}@example.com"
        Dorderio.repository.request("business/users", newJsonObject().put("email", email).put("password", "secret").toRequestBody())
        saveUserSession(Dorderio.userRepository.login(null, null, null, null, "", email, "secret").data!!)
    }

    @After
    fun tearDown() {
        clearUserSession()
        BackendStandIn.stop()
        System.clearProperty(AppEnvironment.SERVER_PROPERTY)
    }

    /** Runs the main looper (its clock 50 ms a step) until [done] or 10 s have passed. */
    private fun awaitUi(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        assertTrue(done())
    }

    private fun kitImages() = runBlocking { Dorderio.repository.execute<JSONArray>(BrandKitAssetType.IMAGE.apiPath(false)).data!! }

    private fun pick(photos: OnlinePhotoPicker, position: Int) {
        photos.recyclerView.apply {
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
        awaitUi { discover.childFragmentManager.fragments.any { it is OnlinePhotoPicker && it.visibleToUser } }
        val photos = discover.childFragmentManager.fragments.filterIsInstance<OnlinePhotoPicker>().first { it.visibleToUser }

        Event("cmdNewSearchString", "beach", number = 1).post()
        val found = runBlocking { Dorderio.repository.execute<JSONArray>("business/marketplace/search/Image?query=beach").data!! }
        val expected = (0 until found.length()).map { found.getJSONObject(it).getString("description") }
        awaitUi { photos.items.map { it.description } == expected }
        assertEquals(listOf("oneoff", "free"), photos.items.map { it.model })

        // A paid photo's licence is refused: nothing is added.
        pick(photos, 0)
        awaitUi { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(0, kitImages().length())

        pick(photos, 1)
        awaitUi { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val images = kitImages()
        assertEquals(1, images.length())
        assertEquals("Waves on a rocky beach", images.getJSONObject(0).getJSONObject("data").getString("name"))
    }
}
