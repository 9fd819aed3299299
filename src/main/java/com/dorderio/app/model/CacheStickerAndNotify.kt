/*
 * Builds a suspend lambda that renders a sticker into a PNG on the IO dispatcher. The file is
 * named after the hash of the element's JSON. The lambda then passes that file, or null if no file
 * exists, to the callback on the main dispatcher with the caller as receiver.
 */
package com.dorderio.app.model

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import com.dorderio.app.widget.stickerView.Sticker
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.ioDispatcher
import com.dorderio.core.util.mainDispatcher
import com.dorderio.core.util.withDispatcher
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.withContext

fun <T : Context> cacheStickerAndNotify(
    element: EditorElement,
    staticTarget: StickerElements.StaticTarget,
    callback: suspend T.(File?) -> Unit,
    caller: T
): suspend T.(sticker: Sticker?) -> Unit = { sticker ->
    element.id = ""

    val cache = withDispatcher(ioDispatcher) {
        // The JSON string's hash names the file, so elements with identical JSON share one cached
        // PNG.
        val elementJson = with(StickerElements) { element.json }.toString()

        // Fully qualified so that the app's cache dir is used rather than the receiver context's
        File(com.dorderio.core.base.cacheDir, "${elementJson.hashCode()}.png").let { file ->
            if (sticker != null) {
                // The bitmap size comes from the static target, not from the sticker itself.
                Bitmap.createBitmap(staticTarget.width, staticTarget.height, Bitmap.Config.ARGB_8888).run {
                    try {
                        val canvas = Canvas(this)
                        sticker.draw(canvas)

                        FileOutputStream(file).use { compress(Bitmap.CompressFormat.PNG, 100, it) }
                    } finally {
                        // Recycling in finally frees the pixel memory even when drawing or writing
                        // throws.
                        recycle()
                    }
                }
            }

            // With a null sticker, a PNG written earlier for the same JSON is still returned.
            if (!file.exists()) {
                ErrorReporter.report("Unable to get bitmap for element $elementJson")
                null
            } else file
        }
    }

    withContext(mainDispatcher) {
        callback(caller, cache)
    }

    Unit
}
