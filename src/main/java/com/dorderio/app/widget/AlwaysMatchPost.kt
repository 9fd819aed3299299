/*
 * Post filter that accepts every PostItem by returning true without inspecting it.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.PostItem
import kotlin.jvm.functions.Function1

object AlwaysMatchPost : Function1<PostItem, Boolean> {
    override fun invoke(it: PostItem) = true
}
