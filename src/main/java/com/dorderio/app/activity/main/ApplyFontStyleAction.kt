package com.dorderio.app.activity.main

import android.webkit.WebView
import com.dorderio.app.R
import com.dorderio.app.model.ElementType


import com.dorderio.app.model.Event
import com.dorderio.app.model.FontSpec
import com.dorderio.app.model.EditorElement

import kotlin.jvm.internal.Ref

/**
 * An action to toggle the italic font style of the text element or the text inside the sticker element.
 *
 * @property [item] The layer to be updated.
 * @property [fontSpec] The font spec of the layer.
 * @property [activity] The editor activity.
 * @property [wasItalic] Whether the text was italic or not.
 * @property [error] Whether an error occurred or not.
 */
class ApplyFontStyleAction(
  private val item: EditorElement,
  private val fontSpec: FontSpec,
  private val activity: EdgelessEditorActivity,
  private val wasItalic: Boolean,
  private val error: Ref.BooleanRef

) {
  /**
   * Toggles italic: the editor gets 'italic' when the text was not italic, and null to clear it
   * otherwise. The style argument is stored on fontSpec as given.
   */
  fun applyFontStyle(style: String) {
    when (item.type) {
      ElementType.text ->
        activity.findViewById<WebView>(R.id.webView).setDesignWithName(item.id,
          "{'font': { 'style': ${if (!wasItalic) "'italic'" else "null"} }}"
        )
      // Text inside a sticker is addressed through the sticker id, with textKey selecting the text
      // entry.
      ElementType.textInsideSticker ->
        activity.findViewById<WebView>(R.id.webView).setDesignWithName(item.stickerId,
          "{'texts' : {${item.textKey} : {'font': { 'style': ${if (!wasItalic) "'italic'" else "null"} }}}}"
        )
      else -> {
      }
    }
    // Local state is updated for every type, even when nothing was sent to the editor.
    fontSpec.style = style
    item.textSettings?.italic = !wasItalic
    Event("cmdEditorElementUpdated", item).post(0L)
  }
}
