package com.dorderio.app.utilities

import android.app.Activity
import com.dorderio.app.Dorderio
import com.dorderio.app.model.Event
import com.dorderio.app.model.LayoutFormat
import com.dorderio.app.model.Project
import com.dorderio.app.model.Size
import com.dorderio.core.util.toast
import com.dorderio.pdf.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/** The formats of [formats] of exactly [size] in [unit] (no unit counts as px). */
fun matchingFormats(size: Size, unit: String?, formats: List<LayoutFormat>): List<LayoutFormat> =
    formats.filter { it.width == size.width && it.height == size.height && (it.unit ?: "px") == (unit?.ifEmpty { null } ?: "px") }

/**
 * Makes a copy of [project] at [width] × [height] [unit] on the backend: its pages as the server holds
 * them, each at the new size, in the format [formatId] (0 for a custom size). The copy then opens in
 * the editor and the lists refresh. It runs on past the screen that asked for it.
 */
fun resizeDesign(activity: Activity, project: Project, pageNumber: Int, width: Float, height: Float, unit: String, formatId: Long) {
    GlobalScope.launch(Dispatchers.Main) {
        val pages = Dorderio.repository.execute<JSONArray>("business/projects/${project.designId()}/pages")
        val resized = JSONArray()
        pages.data?.let { for (i in 0 until it.length()) resized.put(it.getJSONObject(i).put("width", width).put("height", height).put("unit", unit)) }
        val copy = JSONObject(project.toJson()).put("pages", resized)
        if (formatId != 0L) copy.put("format", formatId)
        else copy.put("custom_format", JSONObject().put("width", width).put("height", height).put("unit", unit))
        listOf("id", "encoded_id", "company", "owner", "created_at", "updated_at", "thumbnail", "file_path", "width", "height").forEach { copy.remove(it) }
        val companyId = project.companyId?.toString() ?: getActiveCompanyIdBase()
        val response = if (pages.success) Dorderio.repository.execute<JSONObject>("brand/companies/%s/designs".format(companyId), copy.toRequestBody()) else null
        val newId = response?.takeIf { it.success }?.data?.optString("id")
        if (newId.isNullOrEmpty()) {
            toast(activity, activity.getString(R.string.something_went_wrong))
            return@launch
        }
        Event("cmdRefreshProjects", folderId = project.folderId).post()
        openProjectInEditor(activity, newId)
    }
}
