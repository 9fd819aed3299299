/*
 * Applies the modification to an image request only while the fragment is still reachable and
 * active.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.app.model.ProjectPage
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.util.isActive
import com.squareup.picasso.RequestCreator
import java.lang.ref.WeakReference

private class PageOrderOnPageSelectPreview(
    private val fragmentRef: WeakReference<PageOrder>,
    private val modification: Recycler<ProjectPage>.(RequestCreator) -> Unit
) : (RequestCreator, Boolean) -> Unit {

    override fun invoke(it: RequestCreator, loaded: Boolean) {
        // The weak reference does not keep the fragment alive; a cleared reference skips the call.
        fragmentRef.get()?.takeIf { fragment -> fragment.isActive }?.modification(it)
    }
}
