/*
 * Each test starts a signed-in backend and creates a design whose page 801 holds one 100x100 SVG
 * element with a red fill and a black stroke, then opens StickerViewEditorActivity on it. Changes
 * are made by calling the editor's colour and opacity listeners directly, or by posting pick
 * events. For saves, closeEditor writes the page and the test reads it back from the backend. For
 * undo, the sticker's own state and the editor's undoStack are checked. setUp stores designId for
 * openEditor to use.
 */
package com.dorderio.app.activity

import android.content.DialogInterface
import android.graphics.Color
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import androidx.core.os.bundleOf
import androidx.appcompat.app.AlertDialog
import com.dorderio.pdf.R
import org.robolectric.shadows.ShadowDialog
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.fragments.editor.StickerPicker
import com.dorderio.app.model.EditorElement
import com.dorderio.core.activity.ContainerActivity
import com.squareup.picasso.PicassoProvider
import com.dorderio.app.activity.main.ElementOpacityChange
import com.dorderio.app.activity.main.StickerViewEditorActivity
import com.dorderio.app.activity.main.StrokeColorListener
import com.dorderio.app.activity.main.VectorFillColorListener
import com.dorderio.app.awaitUi
import com.dorderio.app.model.Event
import com.dorderio.app.model.Media
import com.dorderio.app.widget.stickerView.DrawableSticker
import com.dorderio.app.createActiveCompany
import com.dorderio.app.createDesign
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.startBackendSignedIn
import com.dorderio.core.util.newIntentForClass
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The sticker editor: a design's page elements as stickers; a change is saved to the page, or undone. */
@RunWith(RobolectricTestRunner::class)
class StickerViewEditorTest {
    private var designId = 0L

    @Before
    fun setUp() = runBlocking {
        startBackendSignedIn("stickers")
        createActiveCompany()
        val element = JSONObject().put("id", "e1").put("size", JSONObject().put("width", 100).put("height", 100))
            .put("svg", "<svg xmlns='http://www.w3.org/2000/svg' viewBox='0 0 10 10'><path d='M0 0h10v10H0z' fill='#FF0000' stroke='#000000' stroke-width='1'/></svg>")
        designId = createDesign("Stickers", JSONArray().put(JSONObject().put("id", 801).put("width", 1080).put("height", 1080)
            .put("elements", JSONArray().put(element)))).getLong("id")
    }

    @After
    fun tearDown() = signOutAndStopBackend()

    private fun openEditor(): StickerViewEditorActivity {
        // The design id is passed as a string. awaitUi waits until the single page element has
        // become a sticker.
        val intent = RuntimeEnvironment.getApplication().newIntentForClass(StickerViewEditorActivity::class.java, "argProjectId" to designId.toString())
        return Robolectric.buildActivity(StickerViewEditorActivity::class.java, intent).setup().get()
            .also { editor -> awaitUi { editor.stickerView.stickers.size == 1 } }
    }

    @Test
    fun aRecolouredStickerIsSavedToThePage() {
        val editor = openEditor()
        val sticker = editor.stickerView.stickers[0]
        // The listener is built for the sticker and its editor element and then called at once
        // with Color.BLUE, as a colour picker would call it.
        StrokeColorListener(sticker, editor.toEditorElement(sticker)!!, editor) {}(Color.BLUE)
        editor.closeEditor()
        awaitUi { editor.isFinishing }

        // The page is read back by the design id and the page id 801 given in setUp.
        val page = runBlocking { Dorderio.repository.execute<JSONObject>("business/projects/$designId/pages/801").data!! }
        val saved = page.getJSONArray("elements").getJSONObject(0)
        // The stroke is written in hex with an explicit opacity, and the message argument prints
        // the whole SVG if the check fails.
        assertTrue(saved.getString("svg"), saved.getString("svg").contains("stroke='#0000FF' stroke-opacity='1.0'"))
        // The element keeps the id it was created with.
        assertEquals("e1", saved.getString("id"))
    }

    @Test
    fun aPickedVectorWithItsTermsAcceptedIsAddedAndSaved() {
        val editor = openEditor()
        // The viewBox is 20 wide and 10 high.
        val media = Media(Media.typeOnlineUrl).apply { mediaId = "m1"; svgString = "<svg viewBox = '0 0 20 10'><circle r='5' fill='#00FF00'/></svg>" }
        // The editor's hashCode, as a string, is the target that addresses the pick to this
        // editor.
        Event("cmdMediaSelected", media = media, target = editor.hashCode().toString()).send()
        // The vector's terms are accepted in the dialog the pick opens.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The terms checkbox has to be ticked before the positive button adds the vector.
        dialog.findViewById<CheckBox>(R.id.svgTermsCheck)!!.isChecked = true
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        awaitUi { editor.stickerView.stickers.size == 2 }
        val added = editor.stickerView.stickers[1] as DrawableSticker
        // The sticker's width comes from the viewBox width of 20. The fill is reported in ARGB
        // form, with FF alpha before the circle's 00FF00.
        assertEquals(20f, added.width)
        assertEquals("#FF00FF00", added.fillColor)

        editor.closeEditor()
        awaitUi { editor.isFinishing }
        val page = runBlocking { Dorderio.repository.execute<JSONObject>("business/projects/$designId/pages/801").data!! }
        // The saved page has the original element plus the added one.
        assertEquals(2, page.getJSONArray("elements").length())
    }

    /** A free stock sticker searched and tapped in the sticker picker opened for the editor (its licence accepted) is added and saved. */
    @Test
    fun aStickerPickedInTheStickerPickerIsAddedAndSaved() {
        // The sticker picker loads thumbnails through Picasso, which needs its provider created
        // first.
        Robolectric.buildContentProvider(PicassoProvider::class.java).create()
        val editor = openEditor()
        // The picker's host as the screen machinery starts it, with the opener's key as the screen's "item".
        val intent = Screen.STICKER_PICKER.asIntent.setClass(editor, ContainerActivity::class.java)
            .putExtra("item", bundleOf("item" to editor.hashCode().toString()))
        // The host activity builds the screen from the intent, and its current screen is the
        // sticker picker.
        val stickers = Robolectric.buildActivity(ContainerActivity::class.java, intent).setup().get().currentScreen() as StickerPicker
        awaitUi { stickers.view != null }
        // A search for "star" runs through the IME search action, as the keyboard's search key
        // would do it.
        stickers.requireView().findViewById<EditText>(R.id.etSearch).apply { setText("star") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // Waits until the results are exactly one element described as "Star badge".
        awaitUi { stickers.items.map { (it as EditorElement).description } == listOf("Star badge") }
        // Laid out so position 0 has a view holder to tap.
        stickers.recyclerView.apply { measure(0, 0); layout(0, 0, 600, 2000) }.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The vector's terms, then, are accepted.
        awaitUi { ShadowDialog.getLatestDialog().findViewById<CheckBox>(R.id.svgTermsCheck) != null }
        // This is the terms dialog, found by its checkbox, which is a different dialog from the
        // one confirmed just before.
        val terms = ShadowDialog.getLatestDialog() as AlertDialog
        terms.findViewById<CheckBox>(R.id.svgTermsCheck)!!.isChecked = true
        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        awaitUi { editor.stickerView.stickers.size == 2 }

        editor.closeEditor()
        awaitUi { editor.isFinishing }
        val page = runBlocking { Dorderio.repository.execute<JSONObject>("business/projects/$designId/pages/801").data!! }
        assertEquals(2, page.getJSONArray("elements").length())
    }

    @Test
    fun aPickedFillColourRecoloursTheStickerAndUndoTakesItBack() {
        val editor = openEditor()
        val sticker = editor.stickerView.stickers[0] as DrawableSticker
        val element = editor.toEditorElement(sticker)!!
        // The SVG and fill before the change are kept to compare after undo.
        val (svg, fill) = sticker.media.svgString to sticker.fillColor
        VectorFillColorListener(sticker, editor, element, {}, 0)(Color.BLUE)

        // The fill is rewritten in hex with an explicit opacity, and fillColor is kept as
        // "#0000FF" with no alpha prefix.
        assertTrue(sticker.media.svgString!!, sticker.media.svgString!!.contains("fill='#0000FF' fill-opacity='1.0'"))
        assertEquals("#0000FF", sticker.fillColor)
        // One colour change pushes exactly one undo entry.
        assertEquals(1, editor.undoStack.size)
        // Undo takes the colour back.
        editor.undo()
        // Undo restores both the SVG text and the fill colour.
        assertEquals(svg to fill, sticker.media.svgString to sticker.fillColor)
    }

    @Test
    fun undoTakesTheOpacityBack() {
        val editor = openEditor()
        val sticker = editor.stickerView.stickers[0]
        // An opacity of 50 gives alpha 128, since 50% of 255 is 127.5, which becomes 128.
        ElementOpacityChange(false, sticker, editor.toEditorElement(sticker)!!, editor) {}(50f, true)
        assertEquals(128, sticker.alpha)

        editor.undo()
        // Undo returns alpha to fully opaque (255) and leaves the undo stack empty.
        assertEquals(255, sticker.alpha)
        assertTrue(editor.undoStack.isEmpty())
    }
}
