/*
 * Tests the Google fonts screen with a family that the user's brand kit already holds. Before the
 * screen opens, the Lora family with a regular and an italic variant is posted to the brand kit's
 * font path. The test finds Lora's row, checks that its switch is on and clicks it. It then waits
 * for the cached brand kit fonts to empty and confirms that the server's list at the same path is
 * empty too.
 */
package com.dorderio.app.activity

import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.app.Dorderio
import com.dorderio.app.awaitUi
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.brandKitFonts
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.startBackendSignedIn
import com.dorderio.app.utilities.newJsonObject
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.pdf.R
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The Google fonts list: a family the brand kit has in full is switched on, and switching it off deletes its font. */
@RunWith(RobolectricTestRunner::class)
class GoogleFontsTest {
    @After
    fun tearDown() {
        // brandKitFonts is held on an enum constant, so it outlives the test; it is reset here so
        // the next test starts without this one's fonts.
        BrandKitContext.USER_ASSETS.brandKitFonts = null
        signOutAndStopBackend()
    }

    @Test
    fun switchingOffAFamilyOfTheBrandKitRemovesItsFont() {
        // runBlocking returns the brand kit font path, which is used again at the end to read the
        // server's list.
        val path = runBlocking {
            startBackendSignedIn("fonts")
            val variants = JSONArray().put(JSONObject().put("url", "http://localhost/lora.ttf").put("name", "regular"))
                .put(JSONObject().put("url", "http://localhost/lora-italic.ttf").put("name", "italic"))
            BrandKitAssetType.FONT.apiPath(false).also { path ->
                Dorderio.repository.request(path, newJsonObject().put("type", "fonts").put("data", JSONObject().put("family", "Lora").put("variants", variants)).toRequestBody())
            }
        }
        val screen = Robolectric.buildActivity(GoogleFontsActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rvFonts)
        // The list is expected to show three families.
        awaitUi { list.childCount == 3 }
        // Only rows that are laid out are searched; first throws if none of them is Lora.
        val lora = (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tvFontFamily).text == "Lora" }
        val switch = lora.findViewById<CompoundButton>(R.id.swFont)
        // The switch starts on because the brand kit already holds both of Lora's variants.
        assertTrue(switch.isChecked)

        switch.performClick()
        // Waits until the screen has emptied the brand kit font cache.
        awaitUi { BrandKitContext.USER_ASSETS.brandKitFonts?.isEmpty() == true }
        assertFalse(switch.isChecked)
        // A GET on the same path must return an empty array, showing the font was deleted on the
        // server and not only in the cache.
        assertEquals(0, runBlocking { Dorderio.repository.execute<JSONArray>(path).data!!.length() })
    }
}
