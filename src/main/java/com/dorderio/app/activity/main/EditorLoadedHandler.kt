/*
 * Finishes the editor's load sequence by clearing loading flags and progress UI, bringing editor
 * state up to date and then running any save requested earlier. When the document is missing or
 * being replaced, the save waits until idle. At that point it runs if a document exists and the
 * activity is active, and otherwise shows a support toast. Otherwise the current page's modified
 * time is stamped and the save runs at once. markEdited is called again inside idle callbacks,
 * after the document state may have changed.
 */
package com.dorderio.app.activity.main

import android.widget.FrameLayout
import android.widget.ProgressBar

import com.dorderio.app.R
import com.dorderio.core.base.fadeOut
import com.dorderio.core.base.runDelayed
import com.dorderio.core.base.formatString
import com.dorderio.core.base.getString
import com.dorderio.core.util.toast


class EditorLoadedHandler(private val activity: EdgelessEditorActivity) : (Boolean) -> Unit {
    override fun invoke(wasEdited: Boolean) = onEditorLoaded(wasEdited)
    fun onEditorLoaded(wasEdited: Boolean) {
        activity.editorLoaded = true
        val wasLoadingPage = activity.loadingPage
        // This flag is cleared here; the check below uses its value from before.
        activity.loadingPage = false

        // A page load only clears the busy state; otherwise the progress overlay fades out, but
        // only when its bar is indeterminate.
        if (wasLoadingPage)
            activity.isBusy = false
        else if (activity.findViewById<ProgressBar>(R.id.progressBar).isIndeterminate)
            (activity.findViewById<FrameLayout>(R.id.flProgress)).fadeOut()

        if (!activity.isEditorReady())
            activity.updateEditorState(refresh = true)

        if (wasEdited)
            activity.markEdited()

        // editorLoaded stays true for three seconds after each load and is then reset.
        runDelayed(3000L) {
            activity.editorLoaded = false
        }

        if (activity.onLoadedJs != null)
            // The extra is removed so a later read of the intent no longer finds it.
            activity.intent.removeExtra("argOnEditorLoadedJsStringToRun")

        if (activity.pendingSave != null && activity.projectId != null) {
            if (activity.document == null || activity.isReplacingDocument()) {
                activity.showProgress(com.dorderio.pdf.R.string.loading)
                activity.runWhenIdle {
                    if (wasEdited)
                        activity.markEdited()

                    if (activity.isActive) {
                        if (activity.pendingSave != null) {
                            if (activity.document != null)
                                activity.performSave(activity.pendingSave!!, true)
                            else
                                activity.toast(
                                    formatString(
                                        com.dorderio.pdf.R.string.something_went_wrong_please_contact_s,
                                        getString(com.dorderio.pdf.R.string.support_at_app_com)
                                    )
                                )
                        }
                    }

                    // pendingSave is cleared in every case: after the save, after the toast, or
                    // when the activity was inactive.
                    activity.pendingSave = null
                }
            } else {
                activity.document?.let { document ->
                    if (activity.pageIndex in 1..document.pages.size)
                        document.pages[activity.pageIndex - 1].modified = System.currentTimeMillis() / 1000
                    activity.performSave(activity.pendingSave!!, true)
                }
            }
        } else if (activity.document == null || activity.isReplacingDocument()) {
            activity.runWhenIdle {
                if (wasEdited)
                    activity.markEdited()

                activity.isActive
            }
        }
    }
}
