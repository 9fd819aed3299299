/*
 * Offsets the drop-down upward by the field's height, so the list opens over the field itself.
 */
package com.dorderio.app.activity.main

import android.widget.AutoCompleteTextView
import kotlin.jvm.functions.Function1

internal object OrderPrintAddressActivityDropDownOverField : Function1<AutoCompleteTextView, Unit> {
    override fun invoke(receiver: AutoCompleteTextView) {
        receiver.dropDownVerticalOffset = -receiver.height
    }
}
