package com.dorderio.app.activity.main

import org.json.JSONObject
import com.dorderio.core.util.toast

/**
 * Opens the template picker with the received template info; a null info shows a toast saying
 * templates could not be fetched.
 */
class TemplateInfoReceiver(private val activity: EdgelessEditorActivity) {
    fun onTemplateInfoReceived(info: JSONObject?) {
        info?.let {
            EdgelessEditorActivity.openTemplatePicker(activity, it)
        } ?: activity.toast(com.dorderio.pdf.R.string.could_not_fetch_templates)
    }
}
