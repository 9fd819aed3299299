/*
 * Opens the pull-out page order screen for the current project and does nothing when there is no
 * project. The fragment gets the project as JSON, the current page, the preview URL and the
 * restrictions, plus the template when one is set. It is shown without a back stack entry, the
 * bottom bar is switched to the pages action, and a nested-scroll lock event is sent.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.Screen
import com.dorderio.app.model.Event
import com.dorderio.app.ui.compose.editor.EditorBottomBarAction
import com.dorderio.core.util.args
import com.dorderio.core.util.toJsonString
import kotlinx.coroutines.flow.update
import com.dorderio.core.util.withArgs

internal object OpenPullOutPageOrder : (DesignEditorActivity) -> Unit {
    override fun invoke(activity: DesignEditorActivity) {
        // The fragment is created before the project check, so it is built even when nothing is
        // shown.
        val fragment = Screen.PULL_OUT_PAGE_ORDER.create()

        with(activity) {
            project?.let { project ->
                fragment.withArgs(
                    *arrayOf(
                        "argProject" to project.toJson(),
                        "argEditorCurrentPage" to currentPage,
                        "argPreviewUrl" to previewUrl,
                        "argRestrictions" to restrictions.toString()
                    )
                )

                template?.let {
                    // The template goes straight into the fragment's argument bundle after
                    // withArgs has filled it.
                    fragment.args.putString("argRestrictedTemplate", it.toJsonString())
                }

                showFragment(fragment, addToBackStack = false)

                selectedBottomBarAction.update { EditorBottomBarAction.PAGES }

                Event("cmdToggleNestedScrollingLock", arg0 = true).send(200L)
            }
        }
    }
}
