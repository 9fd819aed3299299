/*
 * Applies an MLS result event to the activity behind an ActivityRef, reading the reference again
 * at each step so that a cleared reference skips the remaining calls. The images are always stored
 * and shown. Everything else runs only when the result carries a code that differs from the
 * current one.
 */
package com.dorderio.app.activity

import androidx.core.util.forEach
import com.dorderio.app.model.Event
import com.dorderio.app.model.MlsResult
import com.dorderio.core.util.ActivityRef
import com.dorderio.core.util.args
import com.dorderio.core.util.withUi
import com.dorderio.core.base.gson

internal class MlsResultHandler(private val event: Event) {
    suspend operator fun invoke(scope: ActivityRef<TemplateAutomationActivity>) {
        val result = event.data as MlsResult
        // An empty item list becomes null, so screens have the argument removed instead of
        // receiving an empty JSON list.
        val converted = result.items.takeIf { it.isNotEmpty() }

        scope.ref.get()?.setMlsImages(converted)
        withUi(scope, mlsImagesUiBlock())

        if (result.code != scope.ref.get()?.currentMlsCode) {
            scope.ref.get()?.setMlsCode(result.code)
            scope.ref.get()?.setMlsLabel(result.name)
            scope.ref.get()?.applyMlsResult(result)

            scope.ref.get()?.let { activity ->
                // Hand the MLS images to every screen, or clear them when there are none
                activity.screens?.forEach { _, frag ->
                    if (converted != null)
                        frag.args.putString("argMlsImages", gson.toJson(converted, MlsResultListTypeToken().type))
                    else
                        frag.args.remove("argMlsImages")
                }
            }

            withUi(scope, mlsCleanupUiBlock())
        }
    }
}
