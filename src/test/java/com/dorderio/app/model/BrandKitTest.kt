/*
 * Covers the brand kit model. Served JSON entries are mapped to items by type name through
 * BrandKitAssetType. BrandKitContext files added items by folder. Images and videos derive their
 * URLs. ParseBrandKitLogo returns null for an entry it cannot read. tearDown clears the shared
 * USER_ASSETS logo map, whose contents would otherwise carry over into the next test.
 */
package com.dorderio.app.model

import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.network.ParseBrandKitLogo
import kotlinx.coroutines.MainScope
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Plain Application until com.dorderio.app.Dorderio is in the build
@RunWith(RobolectricTestRunner::class)
class BrandKitTest {
    /**
     * Three entries: a logo, a palette given by the plural key "palettes", and a sticker whose
     * type maps to no asset type.
     */
    private val served = JSONArray(
        """[{"id":3,"type":"LOGO","folder":0,"data":{"name":"Main","source":"http://localhost/logo.png","width":200,"height":100}},
            {"id":4,"type":"palettes","data":{"name":"Brand","colors":[{"id":5,"type":"COLOR","data":{"color":"#112233"}}]}},
            {"id":6,"type":"STICKER","data":{}}]"""
    )

    /**
     * mapNotNull drops entries whose type fromTypeName doesn't know. The sticker therefore yields
     * no item, and the list has two items.
     */
    private fun items() = (0 until served.length()).mapNotNull {
        val jo = served.getJSONObject(it)
        BrandKitAssetType.fromTypeName(jo.getString("type"))?.toBrandKitItem(jo, false)
    }

    @After
    fun tearDown() = BrandKitContext.USER_ASSETS.logosMap.clear()

    @Test
    fun servedBrandKitBecomesTheItemsShown() {
        val items = items()
        assertEquals(2, items.size)
        val logo = items[0] as BrandKitLogo
        assertEquals("Main", logo.name)
        assertEquals("http://localhost/logo.png", logo.url)
        // The width and height from data become a Size of floats.
        assertEquals(Size(200f, 100f), logo.size)
        val palette = items[1] as BrandKitPalette
        assertEquals(listOf("#112233"), palette.colors.map { it.color })
        // Each colour carries the id of its palette, 4, not its own id, 5.
        assertEquals(4L, palette.colors[0].paletteId)
        // What the client sends back reads as the same item
        assertEquals("http://localhost/logo.png", BrandKitLogo(logo.joWithId).url)
    }

    @Test
    fun typeFromNameOrPathKey() {
        // Lower-case, upper-case and plural path keys all resolve to a type, and an unknown name
        // gives null.
        assertEquals(BrandKitAssetType.LOGO, BrandKitAssetType.fromTypeName("logo"))
        assertEquals(BrandKitAssetType.LOGO, BrandKitAssetType.fromTypeName("logos"))
        assertEquals(BrandKitAssetType.FONT, BrandKitAssetType.fromTypeName("FONT"))
        assertNull(BrandKitAssetType.fromTypeName("sticker"))
    }

    @Test
    fun addedItemsGoToTheirFolderOnce() {
        val context = BrandKitContext.USER_ASSETS
        val logo = items()[0]
        context.addItems(listOf(logo), saveToCache = true)
        assertTrue(context.logosMap.isEmpty()) // no list cached for the folder: nothing to add to
        context.logosMap[0L] = mutableListOf()
        // With an empty list now cached for folder 0, adding the same logo twice stores it only
        // once, under the logo's folder 0.
        context.addItems(listOf(logo, logo), saveToCache = true)
        assertEquals(listOf(3L), context.logosMap[0L]!!.map { it.id })
    }

    @Test
    fun imageAndVideoUrls() {
        val image = BrandKitImage(JSONObject("""{"id":8,"type":"IMAGE","data":{"name":"a","source":"http://localhost/media/original/a.png","type":2}}"""))
        assertEquals(BrandKitImage.Type.BACKGROUND, image.imageType)
        // The thumbnail and preview URLs replace the original path segment with thumb and mobile.
        assertEquals("http://localhost/media/thumb/a.png", image.getThumbnailUrl(null))
        assertEquals("http://localhost/media/mobile/a.png", image.getPreviewUrl(null))
        val video = BrandKitVideo(JSONObject("""{"id":9,"type":"VIDEO","data":{"source":"dQw4w9WgXcQ"}}"""))
        assertEquals("https://www.youtu.be/dQw4w9WgXcQ", video.url)
        // Once externalSource holds a value the model rejects, url reads null.
        video.externalSource = "bad"
        assertNull(video.url)
    }

    @Test
    fun clonedImageKeepsItsFields() {
        // The clone keeps id, folder, name, source and image type. Folder 2 comes from the
        // top-level folder field.
        val clone = BrandKitImage(JSONObject("""{"id":8,"type":"IMAGE","folder":2,"data":{"name":"a","source":"http://localhost/a.png","type":2}}""")).clone()
        assertEquals(listOf(8L, 2L), listOf(clone.id, clone.folderId))
        assertEquals(listOf("a", "http://localhost/a.png"), listOf(clone.name, clone.source))
        assertEquals(BrandKitImage.Type.BACKGROUND, clone.imageType)
    }

    @Test
    fun unreadableItemIsSkipped() {
        // A logo entry without data parses to null, so callers can skip it.
        assertNull(ParseBrandKitLogo(MainScope())(JSONObject("""{"id":7,"type":"LOGO"}""")))
    }
}
