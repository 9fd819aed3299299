/*
 * Post filter that accepts every item unconditionally; the item is never read.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.PostItem
import kotlin.jvm.functions.Function1

object AlwaysMatchPostItem : Function1<PostItem, Boolean> {
    override fun invoke(it: PostItem) = true
}
