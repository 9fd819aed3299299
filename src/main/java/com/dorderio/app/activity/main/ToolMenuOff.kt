/*
 * Turns the editor's tool menu off by updating toolMenuOn to false.
 */
package com.dorderio.app.activity.main

import kotlinx.coroutines.flow.update

private class ToolMenuOff(private val editorActivity: EditorActivity) : (() -> Unit) {
    override fun invoke() {
        editorActivity.toolMenuOn.update { false }
    }
}
