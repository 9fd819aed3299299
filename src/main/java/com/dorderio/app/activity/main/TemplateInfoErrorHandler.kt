/*
 * Forwards a template info failure to the activity's static error handler.
 */
package com.dorderio.app.activity.main

class TemplateInfoErrorHandler(private val activity: EdgelessEditorActivity) {
    fun showTemplateInfoError(it: Throwable) {
        EdgelessEditorActivity.handleTemplateInfoError(activity, it)
    }
}
