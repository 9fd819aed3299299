package com.dorderio.app.utilities

import android.content.Context
import android.content.SharedPreferences
import com.dorderio.app.model.Project
import com.dorderio.app.model.cacheProject
import com.dorderio.core.base.gson

/** The PDF [project] joins the user's PDFs (first, once) under its name, and is cached. */
fun rememberProject(context: Context, userPrefs: SharedPreferences, project: Project) {
    val stored = runCatching { gson().fromJson<List<String>>(userPrefs.getString("prefsKeyPdfUrls", "[]"), StringListTypeToken().type) }.getOrNull().orEmpty()
    val editor = userPrefs.edit()
    project.name?.let { editor.putString("prefsKeyNameForUrl_${project.id}", it) }
    savePdfUrlsEditor(editor, listOf(project.id) + (stored - project.id)).apply()
    context.cacheProject(project)
}
