package com.dorderio.core.util

import android.content.Context
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

/** A list dialog titled [title] with [items]; a tap hands [onClick] the item's index. Shown with showDialog(). */
fun Context.selector(title: CharSequence?, items: List<CharSequence>, onClick: (Int) -> Unit): AlertBuilder<AlertDialog> =
    AppCompatAlertBuilder(this).apply {
        if (title != null) setTitle(title)
        setItems(items) { _, _, index -> onClick(index) }
    }

fun Fragment.selector(title: CharSequence?, items: List<CharSequence>, onClick: (Int) -> Unit): AlertBuilder<AlertDialog>? =
    context?.selector(title, items, onClick)
