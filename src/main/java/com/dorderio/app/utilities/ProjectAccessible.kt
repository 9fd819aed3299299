/*
 * Suspending shortcut that checks PDF access for a project by passing it to Project.canAccessPdf.
 */
package com.dorderio.app.utilities

import android.content.SharedPreferences
import com.dorderio.app.model.Project
import com.dorderio.core.activity.ToolbarActivity

suspend fun projectAccessible(project: Project, activity: ToolbarActivity, userPrefs: SharedPreferences) =
    Project.canAccessPdf(project, activity, userPrefs)
