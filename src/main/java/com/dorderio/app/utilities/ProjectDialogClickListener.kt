/*
 * Forwards a view click to handleProjectDialogClick, together with the dialog, preferences, flag
 * holders, activity, project and preference key captured at construction.
 */
package com.dorderio.app.utilities

import android.content.SharedPreferences
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.model.Project
import com.dorderio.core.activity.ToolbarActivity
import kotlin.jvm.internal.Ref

class ProjectDialogClickListener(
    val dontShowAgain: Ref.BooleanRef,
    val dialog: AlertDialog,
    val prefs: SharedPreferences,
    val checked: Ref.BooleanRef,
    val activity: ToolbarActivity,
    val project: Project,
    val prefsKey: String
) : View.OnClickListener {
    /**
     * Because the flags are held in Ref holders, the handler reads values set after this listener
     * was built. The clicked view is passed on and may be null.
     */
    override fun onClick(v: View?) {
        handleProjectDialogClick(dontShowAgain, dialog, prefs, checked, activity, project, prefsKey, v)
    }
}
