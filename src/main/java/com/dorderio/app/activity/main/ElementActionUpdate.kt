/*
 * Zero-argument callback that refreshes an action's resolved title, checked flag and subtitle,
 * then drops the parent from the activity's element map and removes the row at the stored
 * position.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.ElementAction

class ElementActionUpdate(
    private val parentItem: ElementAction?,
    private val item: ElementAction,
    private val activity: EditorActivity,
    private val position: Int,
) : Function0<Unit> {
    override fun invoke() {
        // The parent is refreshed when present; otherwise the item itself is.
        when (val src = parentItem ?: item) {
            is ElementAction -> {
                src.title = src.resolveTitle()
                src.checked = src.resolveChecked()
                src.subtitle = src.resolveSubtitle(activity)
            }
        }

        // Children are refreshed only when a parent exists; a null children list counts as empty.
        when (val src = parentItem) {
            is ElementAction -> {
                for (childItem in src.children ?: emptyList()) {
                    when (val child = childItem) {
                        is ElementAction -> {
                            child.title = child.resolveTitle()
                            child.checked = child.resolveChecked()
                            child.subtitle = child.resolveSubtitle(activity)
                        }
                    }
                }
            }
        }
        activity.elementMap.remove(parentItem)
        activity.removeItemAt(position)
    }

}
