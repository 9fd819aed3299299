/*
 * Builds the intent for the crop screen of a drawable sticker's media; the scope argument is
 * unused. Builder options are set before sizing, then the crop window starts at the sticker's crop
 * rectangle and the action's rotation is applied.
 */
package com.dorderio.app.activity.main

import android.content.Intent
import com.dorderio.app.model.ElementAction
import com.dorderio.app.utilities.CropImageActivity
import com.dorderio.app.widget.stickerView.DrawableSticker
import com.dorderio.app.widget.stickerView.Sticker
import com.dorderio.core.util.fileToUri
import com.dorderio.core.util.stringToUri
import com.theartofdev.edmodo.cropper.CropImage
import kotlinx.coroutines.CoroutineScope
import java.io.File

class BuildCropIntent(
    private val selectedSticker: Sticker,
    private val item: ElementAction,
    private val activity: StickerViewEditorActivity
) : suspend (CoroutineScope) -> Intent {
    override suspend fun invoke(scope: CoroutineScope): Intent {
        // The cast throws ClassCastException when the sticker is not a DrawableSticker, so callers
        // must pass only drawable stickers.
        val selectedDrawableSticker = selectedSticker as DrawableSticker

        // The local file is used only if its path exists; otherwise the thumbnail URL is parsed,
        // and cropUri is null when both are missing.
        val cropUri = (
                selectedDrawableSticker.media.fileUrl?.let {
                    File(it).takeIf { it.exists() }?.fileToUri()
                } ?: selectedDrawableSticker.media.thumbUrl?.stringToUri())

        val builder = CropImage.activity(cropUri)
        // options written directly on the builder's CropImageOptions
        builder.b.K0 = false
        builder.b.b1 = false
        builder.b.Z = true
        val sizedBuilder = builder
            .F(1, 1)
            .E(1, 1)
            .setRequestedSize(
                selectedDrawableSticker.media.size.width().toInt(),
                selectedDrawableSticker.media.size.height().toInt()
            )
        sizedBuilder.setInitialCropWindowRectangle(selectedDrawableSticker.cropRect)
        sizedBuilder.b.V1 = item.rotation
        return sizedBuilder.getIntent(activity, CropImageActivity::class.java)
    }
}
