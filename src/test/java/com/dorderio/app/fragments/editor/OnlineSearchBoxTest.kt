/*
 * Checks the search field of the online elements page inside the discover images screen. Once the
 * page lists two vectors, a search for "ribbon" must narrow them to one, and the clear button must
 * bring both back. The image provider and the signed-in backend are set up inside the test rather
 * than in a setUp method, while tearDown still signs out and stops the backend.
 */
package com.dorderio.app.fragments.editor

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.dorderio.app.Screen
import com.dorderio.app.awaitUi
import com.dorderio.app.fragments.library.DiscoverImages
import com.dorderio.app.model.EditorElement
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.startBackendSignedIn
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.pdf.R
import com.squareup.picasso.PicassoProvider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OnlineSearchBoxTest {
    @After
    fun tearDown() = signOutAndStopBackend()

    /** The Elements page's search field narrows the marketplace's vectors; its clear button lists them all again. */
    @Test
    fun aSearchNarrowsTheVectorsAndClearListsThemAll() {
        Robolectric.buildContentProvider(PicassoProvider::class.java).create()
        runBlocking { startBackendSignedIn("search") }
        val discover = Screen.IMAGES.create() as DiscoverImages
        Robolectric.buildActivity(ContainerActivity::class.java).setup().get().showFragment(discover)
        awaitUi { discover.view != null }
        // The page is chosen by the position looked up from its Screen value, so the test does not
        // hard-code the page order.
        discover.selectPage(discover.getPositionOf(Screen.ONLINE_ELEMENT_PICKER))
        // The page lives in the discover screen's child fragment manager, so it is looked up there
        // once its view exists.
        awaitUi { discover.childFragmentManager.fragments.any { it is OnlineElementPicker && it.view != null } }
        val elements = discover.childFragmentManager.fragments.filterIsInstance<OnlineElementPicker>().first()
        // Items are cast to EditorElement to read their descriptions, and each check compares the
        // whole ordered list.
        fun shown() = elements.items.map { (it as EditorElement).description }
        awaitUi { shown() == listOf("Star badge", "Ribbon banner") }

        // After setText, an IME search action is sent on the field; this is what starts the search
        // in this test.
        elements.requireView().findViewById<EditText>(R.id.etSearch).apply { setText("ribbon") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        awaitUi { shown() == listOf("Ribbon banner") }

        // The clear button must restore the full, unfiltered list in its original order.
        elements.requireView().findViewById<android.view.View>(R.id.bClearSearch).performClick()
        awaitUi { shown() == listOf("Star badge", "Ribbon banner") }
    }
}
