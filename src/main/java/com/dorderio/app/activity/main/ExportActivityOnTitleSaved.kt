/*
 * Builds a suspend callback for a title-save response. On code 200 it stores, caches and confirms
 * the new title; any other code shows an error.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.cacheProject
import com.dorderio.app.network.ApiResponse
import com.dorderio.app.utilities.showError
import com.dorderio.core.util.toast
import com.dorderio.pdf.R

import org.json.JSONObject

fun ExportActivity.onTitleSaved(title: String): suspend (ApiResponse<JSONObject>) -> Unit = { r ->
    if (r.code == 200) {
        // Only a 200 reply changes project.title, so the later titleView update shows the old
        // title after a failure.
        project.title = title
        cacheProject(project)
        toast(R.string.finished)
    } else {
        showError()
    }

    refresh()
    titleView?.text = project.title

    onSaved?.invoke()
    onSaved = null
}
