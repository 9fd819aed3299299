/*
 * Back listener that drops focus from the wrapped edit field and ignores the reported text.
 */
package com.dorderio.app.fragments.library

import com.dorderio.app.widget.EditTextWithOnBack

class ClearFocusOnCommit(private val back: EditTextWithOnBack) : EditTextWithOnBack.OnBackListener {
  override fun onBack(ctrl: EditTextWithOnBack, text: String) {
    back.clearFocus()
  }
}
