/*
 * Applies the state at a list position: the field's tag gets the state code, and its text shows
 * the name and code.
 */
package com.dorderio.app.activity.main

import android.widget.EditText
import com.dorderio.core.base.formatString
import com.dorderio.pdf.R
import kotlin.jvm.functions.Function1

internal class OrderPrintAddressActivitySelectState(private val stateEntries: List<Map.Entry<String, String>>, private val textField: EditText, private val activity: OrderPrintAddressActivity) : Function1<Int, Unit> {
    override fun invoke(p1: Int) {
        stateEntries[p1].let { entry ->
            textField.tag = entry.key
            (activity.stateWatcher)?.let { watcher ->
                textField.removeTextChangedListener(watcher)
                textField.setText(formatString(R.string.s1_s2_in_brackets, entry.value, entry.key))
                textField.addTextChangedListener(watcher)
            }
        }
    }
}
