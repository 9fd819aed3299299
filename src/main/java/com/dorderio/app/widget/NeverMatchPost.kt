/*
 * Post filter that returns false for any item it is given.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.PostItem
import kotlin.jvm.functions.Function1

object NeverMatchPost : Function1<PostItem, Boolean> {
    override fun invoke(it: PostItem) = false
}
