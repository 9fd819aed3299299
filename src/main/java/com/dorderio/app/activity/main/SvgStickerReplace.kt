/*
 * Turns media into an asset carrying the SVG text and its viewBox size, then asks the editor to
 * add or replace a sticker. The sticker's colour attributes are filled in by SvgStickerModifier,
 * which also runs the optional modify step.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Media
import com.dorderio.app.model.Size
import com.dorderio.app.widget.stickerView.DrawableSticker
import com.dorderio.core.util.ActivityRef
import kotlinx.coroutines.CoroutineScope

fun CoroutineScope.svgStickerReplace(
  media: Media,
  viewBox: List<Float>,
  svg: String,
  activity: StickerViewEditorActivity,
  type: DrawableSticker.Type,
  stickerToReplace: DrawableSticker?,
  recordReplace: Boolean,
  modify: (suspend (DrawableSticker, ActivityRef<StickerViewEditorActivity>) -> Boolean)?
) {
  with(media) {
    this.type = Media.typeAsset
    // viewBox needs at least four entries, and the third and fourth are taken as width and height.
    size = Size(viewBox[2], viewBox[3])
    svgString = svg
  }

  val modifier = SvgStickerModifier(svg, modify, activity)
  activity.addOrReplaceSticker(
    media,
    type,
    true,
    stickerToReplace,
    recordReplace,
    { sticker, editorActivity -> modifier(sticker, editorActivity) }
  )
}
