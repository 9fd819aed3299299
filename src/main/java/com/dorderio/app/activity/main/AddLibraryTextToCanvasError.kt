/*
 * Routes a failure while adding library text to the owning activity's error handler.
 */
package com.dorderio.app.activity.main

class AddLibraryTextToCanvasError(
    private val addLibraryTextToCanvas: EdgelessEditorAddTextToCanvas
) {
    fun handleError(e: Throwable) {
        EdgelessEditorActivity.onError(addLibraryTextToCanvas.activity, e)
    }
}
