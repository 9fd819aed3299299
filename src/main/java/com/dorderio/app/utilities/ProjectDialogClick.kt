package com.dorderio.app.utilities

import android.content.SharedPreferences
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.model.Project
import com.dorderio.core.activity.ToolbarActivity
import kotlin.jvm.internal.Ref

/**
 * A button [v] of [project]'s dialog was clicked: the first click only ([checked] marks it) closes
 * [dialog], keeps a ticked [dontShowAgain] under [prefsKey], and the positive button opens the project.
 */
fun handleProjectDialogClick(
    dontShowAgain: Ref.BooleanRef, dialog: AlertDialog, prefs: SharedPreferences, checked: Ref.BooleanRef,
    activity: ToolbarActivity, project: Project, prefsKey: String, v: View?
) {
    if (checked.element) return
    checked.element = true
    if (dontShowAgain.element) prefs.edit().putBoolean(prefsKey, true).apply()
    dialog.dismiss()
    if (v?.id == android.R.id.button1) activity.openProject(project, "Project dialog")
}
