/*
 * Builds the sticker on the background dispatcher, applies the loaded typeface, and passes the
 * result with the original callback to StickerElements.handleConvertedSticker.
 */
package com.dorderio.app.model

import android.content.Context
import android.graphics.Typeface

import com.dorderio.core.util.backgroundDispatcher
import com.dorderio.core.util.withDispatcher

import java.lang.ref.WeakReference

internal class TypefaceStickerUpdater(
    private val typeface: Typeface?,
    private val weakRef: WeakReference<Context>,
    private val staticTarget: StickerElements.StaticTarget?,
    private val element: EditorElement,
    private val caller: Context,
    private val callback: (selectedColor: Int, originalColor: Int, copyingStyle: Boolean) -> Unit
) {
    suspend fun run() {
        // The sticker is built on the background dispatcher rather than on the calling context.
        val sticker = withDispatcher(backgroundDispatcher) {
            TextStickerFactory(staticTarget, element).create()
        }
        sticker?.setTypeface(typeface)

        // The context is checked again because it may have been collected while the sticker was
        // built; in that case the converted sticker is dropped.
        weakRef.get()?.let { act ->
            StickerElements.handleConvertedSticker(act, staticTarget, caller, element, callback, sticker)
        }
    }
}
