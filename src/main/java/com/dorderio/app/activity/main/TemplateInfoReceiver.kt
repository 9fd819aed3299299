package com.dorderio.app.activity.main

import lib.shared.core.utilities.Output
import org.json.JSONObject

class TemplateInfoReceiver(private val activity: EdgelessEditorActivity) {
    fun onTemplateInfoReceived(info: JSONObject?) {
        // Null info means nothing was fetched, so the user gets a toast instead.
        info?.let {
            EdgelessEditorActivity.openTemplatePicker(activity, it)
        } ?: Output.toast(activity, com.dorderio.pdf.R.string.could_not_fetch_templates)
    }
}
