/*
 * Applies stored text to an element only while it still matches the activity's current text, then
 * refreshes that element.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement

private class TextDelayedUpdate(
  private val element: EditorElement,
  private val activity: EdgelessEditorActivity,
  private val text: String
) {
  fun applyText() {
    if (text == activity.currentText) {
      element.text = text
      activity.updateText(element)
    }
  }
}
