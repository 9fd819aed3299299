/*
 * Signs in under the "stickers" name, shows the sticker picker in a bare ContainerActivity,
 * submits a search and waits for the listed elements. This class has no setUp, so the test creates
 * Picasso's provider itself before anything loads, and tearDown signs out and stops the backend.
 */
package com.dorderio.app.fragments.editor

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.dorderio.app.Screen
import com.dorderio.app.awaitUi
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
class StickerPickerTest {
    @After
    fun tearDown() = signOutAndStopBackend()

    /** A search in the sticker picker lists the marketplace's matching elements. */
    @Test
    fun aSearchListsTheMarketplaceMatches() {
        Robolectric.buildContentProvider(PicassoProvider::class.java).create()
        runBlocking { startBackendSignedIn("stickers") }
        val stickers = Screen.STICKER_PICKER.create() as StickerPicker
        Robolectric.buildActivity(ContainerActivity::class.java).setup().get().showFragment(stickers)
        awaitUi { stickers.view != null }
        // Setting the text alone does not search; the IME search action submits it. The list must
        // then hold exactly the one matching description.
        stickers.requireView().findViewById<EditText>(R.id.etSearch).apply { setText("ribbon") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        awaitUi { stickers.items.map { (it as EditorElement).description } == listOf("Ribbon banner") }
    }
}
