package com.dorderio.app.activity.main

import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar

/** The editor's hint went away: the editor holds it no longer. */
class EditorHintCallback(private val editorLoaded: EditorLoadedAction) : BaseTransientBottomBar.BaseCallback<Snackbar>() {
    override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
        EdgelessEditorActivity.setHintSnackbar(editorLoaded.activity, null)
    }
}
