package com.dorderio.app.utilities

import android.content.Context
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import com.dorderio.core.base.getBoolean
import com.dorderio.core.base.putBoolean
import com.dorderio.core.util.AlertBuilder
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.showCompat
import com.dorderio.pdf.R

/**
 * Shows [message] (and [title] unless empty) with a "do not show again" box; once the box is
 * ticked, the user preference [prefsKey] keeps the dialog from showing and null comes back.
 */
fun Context.showDoNotShowAgainDialog(
    prefsKey: String,
    title: String,
    message: String,
    init: AlertBuilder<AlertDialog>.() -> Unit
): AlertDialog? {
    if (userPrefs.getBoolean(prefsKey)) return null
    return alertCompat(message, title.takeIf { it.isNotEmpty() }) {
        init()
        setCustomView(CheckBox(ctx).apply {
            setText(R.string.do_not_show_again)
            setOnCheckedChangeListener { _, checked -> userPrefs.putBoolean(prefsKey, checked) }
        })
    }.showCompat()
}
