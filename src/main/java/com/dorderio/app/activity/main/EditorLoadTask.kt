/*
 * Acts as the gate shared by the user and font callbacks. Each call bumps the activity's loading
 * progress and opens the editor once all three loaded flags are set. It returns whether the editor
 * was opened.
 */
package com.dorderio.app.activity.main

import kotlin.jvm.internal.Ref

internal class EditorLoadTask(
        private val activity: EdgelessEditorActivity,
        private val loadedUser: Ref.BooleanRef,
        private val loadedUserFonts: Ref.BooleanRef,
        private val loadedCompanyFonts: Ref.BooleanRef,
        private val passedInUrl: String?
) : () -> Boolean {

    override fun invoke(): Boolean {
        // Locking on the activity makes the progress update and the three-flag check one atomic
        // step across concurrent callers.
        synchronized(activity) {
            // Progress grows by 2 per call, so three calls add 6 in total.
            activity.loadingProgress = activity.loadingProgress + 2

            activity.displayedProgress = activity.loadingProgress

            // The editor opens only once the user and both font sets are loaded
            return if (loadedUser.element && loadedUserFonts.element && loadedCompanyFonts.element) {
                activity.openEditor(passedInUrl)
                true
            } else
                false
        }
    }

}
