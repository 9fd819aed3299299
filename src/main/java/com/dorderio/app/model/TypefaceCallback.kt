/*
 * Receives the loaded typeface, which may be null, and schedules the sticker update in the
 * lifecycle scope of the activity found from the weakly held context.
 */
package com.dorderio.app.model

import android.content.Context
import android.graphics.Typeface

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.dorderio.core.base.findActivity
import com.dorderio.core.util.launchCoroutine

import java.lang.ref.WeakReference

internal class TypefaceCallback(
    private val weakRef: WeakReference<Context>,
    private val staticTarget: StickerElements.StaticTarget?,
    private val element: EditorElement,
    private val caller: Context,
    private val callback: (selectedColor: Int, originalColor: Int, copyingStyle: Boolean) -> Unit
) : (Typeface?) -> Unit {
    override fun invoke(typeface: Typeface?) {
        (weakRef.get()?.findActivity() as? LifecycleOwner)?.lifecycleScope?.let { scope ->
            scope.launchCoroutine {
                TypefaceStickerUpdater(typeface, weakRef, staticTarget, element, caller, callback).run()
            }
        }
    }
}
