/*
 * Checks that UpdateLauncherShortcut keeps one dynamic launcher shortcut for the last edited
 * design. Given a design id, it publishes an "editor" shortcut whose intent redirects to the
 * editor with that id. Given a null id, it removes the dynamic shortcuts.
 */
package com.dorderio.app.model

import androidx.core.content.pm.ShortcutManagerCompat
import androidx.test.core.app.ApplicationProvider
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.core.util.ActivityRef
import com.dorderio.core.util.fromJson
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ModelMoreTest {
    /**
     * This is a getter, so each use asks ApplicationProvider for the current test's Application.
     */
    private val context get() = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Test
    fun launcherShortcutOpensTheLastEditedDesignAndGoesWithIt() = runBlocking {
        val project = """{"encoded_id":"d42","title":"Flyer"}""".fromJson<Project>()!!
        UpdateLauncherShortcut("d42", context, "Flyer", project).invoke(ActivityRef(Project))

        val shortcut = ShortcutManagerCompat.getDynamicShortcuts(context).single()
        assertEquals("editor", shortcut.id)
        assertEquals("Flyer", shortcut.shortLabel)
        val intent = shortcut.intent
        // The redirect target travels by ordinal under "index". The -1 default keeps a missing
        // extra from matching any target.
        assertEquals(RedirectTarget.OPEN_EDITOR.ordinal, intent.getIntExtra("index", -1))
        assertEquals("d42", intent.getStringExtra("item"))

        UpdateLauncherShortcut(null, context, "", null).invoke(ActivityRef(Project))
        assertTrue(ShortcutManagerCompat.getDynamicShortcuts(context).isEmpty())
    }
}
