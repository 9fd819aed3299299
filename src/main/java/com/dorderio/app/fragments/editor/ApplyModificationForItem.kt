/*
 * Turns a three-argument image callback into a Recycler extension that also passes whether the
 * given item's id is currently in the receiver's pageIds.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.app.model.ProjectPage
import com.dorderio.core.base.recycler.Recycler
import com.squareup.picasso.RequestCreator

fun applyModificationForItem(
    modification: (recycler: Recycler<ProjectPage>, it: RequestCreator, current: Boolean) -> Unit,
    item: ProjectPage
): (Recycler<ProjectPage>.(RequestCreator) -> Unit) {
    // The receiver is cast to PageOrder, so calling this on any other Recycler throws
    // ClassCastException.
    return fun Recycler<ProjectPage>.(it) = modification(
        this,
        it,
        with(this as PageOrder) { item.id in pageIds }
    )
}
