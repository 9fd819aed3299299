/*
 * Post filter that keeps only items that are not hidden and are available.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.PostItem
import kotlin.jvm.functions.Function1

object IsVisiblePost : Function1<PostItem, Boolean> {
    override fun invoke(it: PostItem) = !it.isHidden() && it.isAvailable()
}
