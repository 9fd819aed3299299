/*
 * Parses a JSON array of layers, loads it through the editor activity, and gathers the distinct
 * nonzero fill colors and visible stroke colors of each layer and its direct children. When some
 * element has an image URL, the page WebView is drawn into a bitmap on a background task and a
 * palette supplies further colors. Otherwise the collected colors are sent at once in a
 * cmdShowColors event. The nested helpers share the colors list and the generateFromCanvas flag,
 * so collection must finish before either branch reads them.
 */
package com.dorderio.app.activity.main

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.palette.graphics.Palette
import android.webkit.WebView

import java.util.ArrayList

import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.Event
import com.dorderio.core.util.runAsync
import com.dorderio.core.base.colorFromResource
import com.dorderio.core.base.parseHexColor

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

import org.json.JSONArray

class OnJsonLoaded(private val activity: EdgelessEditorActivity) : (String) -> Unit {
    override fun invoke(s: String) {
        EdgelessEditorActivity.loadLayers(
            activity,
            EdgelessEditorActivity.parseLayers(activity, JSONArray(s), false)
        ) { layers ->
            val colors = ArrayList<Int>()
            // Set by collectColors when any element has a non-empty image URL; it decides which
            // branch runs below.
            var generateFromCanvas = false

            fun addParsedColor(hex: String) {
                val color = parseHexColor(hex)

                // Unparsable and zero colors are skipped and duplicates are kept out, so each
                // color appears once, in first-seen order.
                if (color != null && color != 0 && color !in colors)
                    colors += color
            }

            fun collectColors(element: EditorElement) {
                (element.fillColor)?.let {
                    if (it.isNotEmpty())
                        addParsedColor(it)
                }

                // A stroke color counts only when the stroke width is positive and the opacity is
                // present and above zero.
                if (!element.strokeColor.isNullOrEmpty() && element.strokeWidth > 0f) {
                    val strokeOpacity = element.strokeOpacity
                    if (strokeOpacity != null && strokeOpacity > 0)
                        addParsedColor(element.strokeColor!!)
                }

                if (element.imageUrl?.isEmpty() == false)
                    generateFromCanvas = true
            }

            fun extractColors(it: AnkoAsyncContext<WebView>) {
                val bitmap = it.weakRef.get()?.run {
                    Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                }
                val canvas = bitmap?.let { Canvas(it) }
                // The weak reference is read again at each step, so if it is cleared, the
                // remaining steps are skipped.
                it.weakRef.get()?.run { layout(left, top, right, bottom) }
                if (canvas != null)
                    it.weakRef.get()?.draw(canvas)

                val backgroundColor = colorFromResource(com.dorderio.pdf.R.color.editor_background)

                if (bitmap != null && canvas != null) {
                    val palette = Palette.from(bitmap).run {
                        resizeBitmapArea(-1)
                        // Fewer palette colors are requested as more are already collected, with a
                        // floor of 25: 10 collected gives 40, and 30 collected gives 25.
                        val extractedMax = Math.max(25, 50 - colors.size)
                        maximumColorCount(extractedMax)
                        // Drops the editor background color and already collected colors, so the
                        // palette adds only new ones.
                        addFilter { rgb, _ -> rgb != backgroundColor && rgb !in colors }
                        generate()
                    }

                    /**
                     * The colors of the palette's swatches, with the named swatches first.
                     */
                    val extractedColors = ArrayList<Int>().apply {
                        palette.vibrantSwatch?.let { add(it.rgb) }
                        palette.lightVibrantSwatch?.let { add(it.rgb) }
                        palette.darkVibrantSwatch?.let { add(it.rgb) }
                        palette.mutedSwatch?.let { add(it.rgb) }
                        palette.lightMutedSwatch?.let { add(it.rgb) }
                        palette.darkMutedSwatch?.let { add(it.rgb) }
                        palette.swatches.asSequence()
                            .sortedByDescending { it.population }
                            .filterNot { it.rgb in this }
                            .forEach { add(it.rgb) }
                    }

                    // The event is sent on the UI thread, with the collected colors as list and
                    // the palette colors as list2.
                    it.uiThread { _ ->
                        Event("cmdShowColors", list = colors, list2 = extractedColors).send(0L)
                    }
                }
            }

            for (layer in layers) {
                collectColors(layer)
                layer.children?.forEach(::collectColors)
            }

            if (generateFromCanvas) {
                // Colors of image elements can only be taken from the rendered page
                activity.findViewById<WebView>(com.dorderio.pdf.R.id.webView)?.let { page ->
                    page.runAsync(::extractColors)
                }
            } else {
                Event("cmdShowColors", colors).send(0L)
            }
        }
    }
}
