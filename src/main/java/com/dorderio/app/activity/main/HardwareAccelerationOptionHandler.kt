/*
 * Routes a chosen option index to an editor operation: -1 opens a dialog for the
 * hardware-acceleration preference, 0 to 2 report an issue, run an editor action or edit the
 * selected item, and any other index does nothing. Toggling stores the preference first and then
 * switches the web view's layer type, so the saved value and the live view match.
 */
package com.dorderio.app.activity.main

import android.view.View
import android.webkit.WebView

import com.dorderio.pdf.R

import com.dorderio.app.utilities.contactAddress
import com.dorderio.core.base.runDelayed
import com.dorderio.core.base.prefs
import com.dorderio.core.util.put
import com.dorderio.app.utilities.readBoolean

import com.dorderio.core.base.string
import com.dorderio.core.base.format
import com.dorderio.core.base.context

class HardwareAccelerationOptionHandler(private val editor: EdgelessEditorActivity) {
    fun handleOptionSelected(which: Int) {
        context()
        when (which) {
            -1 -> {
                val title = string(com.dorderio.pdf.R.string.editor_hardware_acceleration)
                val subtitle = string(com.dorderio.pdf.R.string.help_slow_editor_or_glitches)
                val message = string(com.dorderio.pdf.R.string.your_device_hardware_may_cause_issues_in_the_editor_etc)
                context()
                // The toggle starts from the stored preference, which counts as enabled when the
                // key has never been written; the negative button reports under the
                // editor_performance tag.
                Dialogs.showToggleDialog(
                    editor, title, subtitle, "" + message,
                    prefs().readBoolean(com.dorderio.pdf.R.string.prefsKeyHardwareAcceleration, true),
                    {
                        positiveButton(android.R.string.ok) { }
                        negativeButton(format(com.dorderio.pdf.R.string.contact_s, contactAddress())) {
                            editor.reportIssue("editor_performance")
                        }
                    },
                    { enabled ->
                        prefs().put(string(com.dorderio.pdf.R.string.prefsKeyHardwareAcceleration), enabled)
                        // True selects the hardware layer, false the software layer.
                        editor.findViewById<WebView>(R.id.webView).setLayerType(
                            if (enabled) View.LAYER_TYPE_HARDWARE else View.LAYER_TYPE_SOFTWARE, null
                        )
                        // Redraw once the new layer type has been applied
                        runDelayed(100L) { editor.findViewById<WebView>(R.id.webView).invalidate() }
                    }
                )
            }
            0 -> editor.reportIssue()
            1 -> runEditorAction(editor)
            // A null selection compares unequal to true, so nothing happens without an editable
            // selected item.
            2 -> if (editor.selectedItem?.isEditable() == true) editor.editSelectedItem()
        }
    }
}
