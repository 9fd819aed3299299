/*
 * Finishes editing a number field by filling an empty field with a formatted zero when
 * defaultToZero is set.
 */
package com.dorderio.app.fragments.library

import com.dorderio.app.widget.EditTextWithOnBack
import com.dorderio.core.base.formatNumber
import com.dorderio.core.util.textString

internal class BrandKitElementsDoOnChange1(
  private val defaultToZero: Boolean,
  private val et: EditTextWithOnBack
) : Function0<Unit> {
  override fun invoke() {
    if (defaultToZero && et.textString.isEmpty())
      et.setText(formatNumber(0))

    // Posted, so focus clears after the current event is handled.
    et.post { et.clearFocus() }
  }
}
