package com.dorderio.core.util

import android.widget.TextView

/** Runs [action] when the keyboard's action key (Done, Go, ...) is pressed in this field. */
fun TextView.onImeAction(action: () -> Unit) = setOnEditorActionListener { _, _, _ ->
    action()
    true
}
