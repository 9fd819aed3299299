/*
 * Works like applyModificationForItem. It returns a Recycler extension whose current flag is true
 * when item.id is among the pageIds of the receiver, cast to PageOrder.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.app.model.ProjectPage
import com.dorderio.core.base.recycler.Recycler
import com.squareup.picasso.RequestCreator

fun applyModificationToItem(
    modification: (recycler: Recycler<ProjectPage>, it: RequestCreator, current: Boolean) -> Unit,
    item: ProjectPage
): (Recycler<ProjectPage>.(RequestCreator) -> Unit) {
    return fun Recycler<ProjectPage>.(it) = modification(this, it, with(this as PageOrder) { item.id in pageIds })
}
