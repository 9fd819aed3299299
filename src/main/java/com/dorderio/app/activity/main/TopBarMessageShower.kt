/*
 * Shows a top bar action's message as a toast, passing the held ComposeView to the toast helper.
 */
package com.dorderio.app.activity.main

import androidx.compose.ui.platform.ComposeView
import com.dorderio.app.ui.compose.editor.EditorTopBarAction
import com.dorderio.core.util.toast

internal class TopBarMessageShower(private val view: ComposeView) : (EditorTopBarAction) -> Unit {
    override operator fun invoke(it: EditorTopBarAction) {
        showMessage(it)
    }

    fun showMessage(it: EditorTopBarAction) {
        toast(view, it.message)
    }
}
