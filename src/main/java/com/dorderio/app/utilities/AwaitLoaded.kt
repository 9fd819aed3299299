package com.dorderio.app.utilities

import com.dorderio.app.activity.main.EditorActivity
import kotlinx.coroutines.delay

/** Suspends until the editor page has loaded. */
suspend fun EditorActivity.awaitLoaded() {
    while (!editorLoaded) delay(50)
}
