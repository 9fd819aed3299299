package com.dorderio.app.activity.main

import android.content.Context
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dorderio.core.util.AppCompatAlertBuilder

/** Dialogs of the editor screens. */
object Dialogs {
    /** [title] over a switch named [subtitle], set to [checked], and [message]; [buttons] adds the buttons, [onToggle] gets each change. */
    fun showToggleDialog(
        context: Context, title: String, subtitle: String, message: String, checked: Boolean,
        buttons: AppCompatAlertBuilder.() -> Unit, onToggle: (Boolean) -> Unit
    ): AlertDialog {
        val pad = (20 * context.resources.displayMetrics.density).toInt()
        val view = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad / 2, pad, 0)
            addView(Switch(context).apply { text = subtitle; isChecked = checked; setOnCheckedChangeListener { _, on -> onToggle(on) } })
            addView(TextView(context).apply { text = message })
        }
        return AppCompatAlertBuilder(context).apply { setTitle(title); setCustomView(view); buttons() }.show()
    }
}
