package com.dorderio.app.activity.main

import android.webkit.WebView
import com.dorderio.app.R
import com.dorderio.app.model.ElementType


import com.dorderio.app.model.Event
import com.dorderio.app.model.ElementAction
import com.dorderio.app.model.FontSpec
import com.dorderio.app.model.EditorElement

import kotlin.jvm.internal.Ref

/**
 * An action to toggle the bold weight of the text element or the text inside the sticker element.
 *
 * @property [item] The layer to be updated.
 * @property [wasBold] Whether the text was bold or not.
 * @property [fontSpec] The font spec of the layer.
 * @property [activity] The editor activity.
 * @property [elementItem] The item being processed.
 * @property [error] Whether an error occurred or not.
 */
class ApplyBoldWeightAction(
  private val item: EditorElement,
  private val wasBold: Boolean,
  private val fontSpec: FontSpec,
  private val activity: EdgelessEditorActivity,
  private val elementItem: ElementAction?,
  private val error: Ref.BooleanRef

) {
  /**
   * Toggles bold: the editor gets 'bold' when the text was not bold, and null to clear it
   * otherwise.
   */
  fun applyBoldWeight() {
    when (item.type) {
      ElementType.text ->
        activity.findViewById<WebView>(R.id.webView).setDesignWithName(item.id,
          "{'font': { 'weight': ${if (!wasBold) "'bold'" else "null"} }}"
        )
      // Text inside a sticker is addressed through the sticker id, with textKey selecting the text
      // entry.
      ElementType.textInsideSticker ->
        activity.findViewById<WebView>(R.id.webView).setDesignWithName(item.stickerId,
          "{'texts' : {${item.textKey} : {'font': { 'weight': ${if (!wasBold) "'bold'" else "null"} }}}}"
        )
      else -> {
      }
    }

    // The style is picked from the family at weight 700 when turning bold on and 400 when turning
    // it off, keeping the spec's slant.
    fontSpec.style = fontSpec.fontFamily.styleFor(if (wasBold) 400 else 700, fontSpec.isItalic)
    item.textSettings?.bold = !wasBold

    // The update command is posted for every type, including those that sent nothing to the
    // editor.
    Event("cmdEditorElementUpdated", item).post(0L)
  }
}
