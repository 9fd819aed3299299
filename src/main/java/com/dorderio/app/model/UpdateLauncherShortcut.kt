/*
 * Keeps one dynamic launcher shortcut with the id "editor" in step with the current project,
 * either through a class that takes an optional id and Project, or through an extension that takes
 * an optional VideoProject. Each path removes that shortcut when nothing is open. Otherwise it
 * builds a shortcut with an edit icon, two labels and an ACTION_VIEW intent. It then updates the
 * registered shortcut with that id, or adds one if no shortcut with that id exists.
 */
package com.dorderio.app.model

import android.content.Context
import android.content.Intent
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import com.dorderio.app.PdfRedirectActivity
import com.dorderio.app.RedirectActivity
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.app.utilities.launchIntent
import com.dorderio.core.base.resourceString
import com.dorderio.core.util.ActivityRef
import com.dorderio.core.util.fileToUri
import com.dorderio.core.util.newIntentForClass
import com.dorderio.pdf.R
import java.io.File

class UpdateLauncherShortcut(
    private val projectId: String?,
    private val context: Context,
    private val title: String,
    private val project: Project?
) {
    suspend fun invoke(ref: ActivityRef<Project.Companion>) {
        // A null id removes the editor shortcut even when a project is passed, so the id alone
        // decides between removal and registration.
        if (projectId == null)
            ShortcutManagerCompat.removeDynamicShortcuts(
                context, listOf("editor")
            )
        else {
            // PDF projects open PdfRedirectActivity with the local file as data; other projects go
            // to RedirectActivity with the OPEN_EDITOR ordinal and the id, plus the project as
            // JSON when one is given.
            val intent = if (project?.isPdf == true)
                context.newIntentForClass(PdfRedirectActivity::class.java)
                    .setData(File(project.localFilePath()).fileToUri())
            else if (project != null)
                context.newIntentForClass(
                    RedirectActivity::class.java, "index" to RedirectTarget.OPEN_EDITOR.ordinal,
                    "item" to projectId, "argProject" to project.toJsonString()
                )
            else
                context.newIntentForClass(
                    RedirectActivity::class.java, "index" to RedirectTarget.OPEN_EDITOR.ordinal,
                    "item" to projectId
                )

            // The short label falls back to the generic edit label when the title is empty or longer than 10 characters
            val dynamicShortcut = ShortcutInfoCompat.Builder(context, "editor")
                .setIcon(IconCompat.createWithResource(context, R.drawable.ic_edit_accent_24dp))
                .setShortLabel(title.takeIf { it.isNotEmpty() && it.length <= 10 } ?: resourceString(R.string.edit))
                .setLongLabel(title.ifEmpty { resourceString(R.string.edit) })
                .setIntent(intent.setAction(Intent.ACTION_VIEW))
                .build()

            val alreadyInShortcuts = ShortcutManagerCompat.getDynamicShortcuts(context).any {
                it.id == dynamicShortcut.id
            }

            // Because the id is always "editor", at most one such shortcut exists, and it is
            // replaced in place rather than added a second time.
            if (alreadyInShortcuts)
                ShortcutManagerCompat.updateShortcuts(
                    context, listOf(
                        dynamicShortcut
                    )
                )
            else
                ShortcutManagerCompat.addDynamicShortcuts(
                    context, listOf(
                        dynamicShortcut
                    )
                )
        }
    }
}

/**
 * Here the project's null check, not an id, decides between removing the shortcut and registering
 * it.
 */
suspend fun ActivityRef<VideoProject.Companion>.updateLauncherShortcut(project: VideoProject?, context: Context) {
    if (project != null) {
        val shortcut = ShortcutInfoCompat.Builder(context, "editor")
                .setIcon(IconCompat.createWithResource(context, R.drawable.ic_edit_accent_24dp))
        // A title of 1 to 10 characters is used as is; an empty title or an 11-character one gets
        // the generic edit label.
        val shortLabel = if (project.title.length in 1..10)
            project.title
        else
            resourceString(R.string.edit)
        shortcut.setShortLabel(shortLabel)
        // Any non-empty title becomes the long label, whatever its length; only an empty title
        // falls back to the edit label.
        val longLabel = project.title.takeIf { it.isNotEmpty() } ?: resourceString(R.string.edit)
        shortcut.setLongLabel(longLabel)
        val projectId = project.projectId
        // If launchIntent returns null, the run block is skipped, so nothing is built or
        // registered and any existing shortcut stays as it was.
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
