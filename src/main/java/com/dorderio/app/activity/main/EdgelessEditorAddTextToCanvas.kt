/*
 * Builds a JSON description of a new text object from a brand kit text entry and asks the editor
 * WebView to create it. The content, a fitted size and a centred position come from the entry and
 * the canvas size, and the font and spacing values come from the entry's text settings. The JSON
 * is passed to createDesignObjectAndDo together with a success callback and a failure callback.
 */
package com.dorderio.app.activity.main

import android.webkit.WebView
import com.dorderio.pdf.R
import com.dorderio.app.model.Size
import com.dorderio.app.model.BrandKitText
import com.dorderio.app.utilities.fontWeight
import com.dorderio.core.base.ResourceUtils
import org.json.JSONObject
import com.dorderio.app.utilities.aspectFit
import com.dorderio.core.util.debug

class EdgelessEditorAddTextToCanvas(val activity: EdgelessEditorActivity, private val brandKitText: BrandKitText) {
    fun addTextToCanvas(
        canvasSize: Size
    ) {
        // Uses the label first, then the text, then the localized untitled string; a null or blank
        // value falls through to the next choice.
        val textContent = brandKitText.label.takeUnless { it.isNullOrBlank() }
            ?: brandKitText.text.takeUnless { it.isNullOrBlank() }
            ?: ResourceUtils.string(com.dorderio.pdf.R.string.untitled)

        // A 100 by 15 reference box is passed to aspectFit with the canvas size and 0.65, and the
        // result sets both the object's size and its centring.
        val fittedSize = (Size(100f, 15f)).aspectFit(canvasSize, 0.65f)
        debug("aspectFitSize: $fittedSize")

        with (brandKitText.textSettings) {
            val fontProps = JSONObject().apply {
                put("size", fontSize)
                put("family", font.family.name)
                // In org.json, putting a null value removes the key, so the style key is only
                // present for italic fonts; decoration below works the same way for underline.
                put("style", if (font.isItalic) "italic" else null)
                put("weight", fontWeight(font.weight))
            }
            val sizeProps = JSONObject().apply {
                put("width", fittedSize.width)
                put("height", fittedSize.height)
            }
            val positionProps = JSONObject().apply {
                // Centres the box. For example, a 1000-wide canvas and a 650-wide box give x =
                // (1000 - 650) / 2 = 175.
                put("x", (canvasSize.width - fittedSize.width) / 2f)
                put("y", (canvasSize.height - fittedSize.height) / 2f)
            }
            val styleProps = JSONObject().apply {
                put("word", wordSpacing)
                put("line", lineSpacing)
                put("letter", letterSpacing)
            }
            val textProps = JSONObject().apply {
                put("content", textContent)
                put("font", fontProps)
                put("size", sizeProps)
                put("position", positionProps)
                put("decoration", if (underline) "underline" else null)
            }

            val brandKitTextId = brandKitText.id

            val webView = activity.findViewById<WebView>(R.id.webView)
            val json = textProps.toString()
            // The spacing values are not part of the JSON that is sent; only the failure callback
            // receives them, along with the entry id.
            webView.createDesignObjectAndDo("text", json, action = AddTextToCanvasSuccess(this@EdgelessEditorAddTextToCanvas), onError = AddTextToCanvasFailure(this@EdgelessEditorAddTextToCanvas, styleProps, brandKitTextId))
        }
    }
}
