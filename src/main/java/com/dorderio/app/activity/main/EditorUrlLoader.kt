/*
 * Deferred action that loads the editor, with an optional URL supplied at construction.
 */
package com.dorderio.app.activity.main

internal class EditorUrlLoader(
    private val activity: DesignEditorActivity,
    private val passedInUrl: String?
) : () -> Unit {
    override fun invoke() = activity.loadEditor(passedInUrl)
}
