/*
 * Recomputes the title, checked state and subtitle of an element action row and of its children.
 * It then removes the parent from the activity's item list and notifies the row at the stored
 * position.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.ElementAction

internal class ProcessElementActionRefreshRow(
    private val activity: EdgelessEditorActivity,
    private val parentItem: ElementAction?,
    private val item: ElementAction,
    private val position: Int
) : () -> Unit {
    override fun invoke() {
        removeItemAndRefresh()
    }

    private fun removeItemAndRefresh() {
        (parentItem ?: item).apply {
            title = resolveTitle()
            checked = resolveChecked()
            subtitle = resolveSubtitle(activity)
        }
        parentItem?.children?.forEach {
            it.apply {
                title = resolveTitle()
                checked = resolveChecked()
                subtitle = resolveSubtitle(activity)
            }
        }

        activity.elementItems.remove(parentItem)
        activity.notifyElementChanged(position)
    }
}
