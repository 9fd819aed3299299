package com.dorderio.app.model

import android.content.Context
import android.content.Intent
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import com.dorderio.app.utilities.launchIntent
import com.dorderio.core.base.resourceString
import com.dorderio.core.util.ActivityRef
import com.dorderio.pdf.R

/**
 * A null project removes the "editor" shortcut; otherwise the shortcut is added or updated under
 * that same id.
 */
suspend fun ActivityRef<VideoProject.Companion>.updateLauncherShortcut(project: VideoProject?, context: Context) {
    if (project != null) {
        val shortcut = ShortcutInfoCompat.Builder(context, "editor")
                .setIcon(IconCompat.createWithResource(context, R.drawable.ic_edit_accent_24dp))
        // The title becomes the short label only at 1 to 10 characters, so an empty or
        // 11-character title shows the edit string.
        val shortLabel = if (project.title.length in 1..10)
            project.title
        else
            resourceString(R.string.edit)
        shortcut.setShortLabel(shortLabel)
        val longLabel = project.title.takeIf { it.isNotEmpty() } ?: resourceString(R.string.edit)
        shortcut.setLongLabel(longLabel)
        val projectId = project.projectId()
        // If no launch intent is returned, the shortcut is neither added nor updated.
        launchIntent(context, "argProjectId" to projectId)?.run {
            action = Intent.ACTION_VIEW
            val built = shortcut.setIntent(this).build()
            val curShortcuts = ShortcutManagerCompat.getDynamicShortcuts(context)
            // Replace the existing editor shortcut if one is already registered
            val updated = curShortcuts.any { it.id == built.id }
            if (updated)
                ShortcutManagerCompat.updateShortcuts(context, listOf(built))
            else
                ShortcutManagerCompat.addDynamicShortcuts(context, listOf(built))
        }
    } else
        ShortcutManagerCompat.removeDynamicShortcuts(context, listOf("editor"))
}
