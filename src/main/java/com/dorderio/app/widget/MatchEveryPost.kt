/*
 * Post filter whose result is true for every item; nothing is checked.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.PostItem
import kotlin.jvm.functions.Function1

object MatchEveryPost : Function1<PostItem, Boolean> {
    override fun invoke(it: PostItem) = true
}
