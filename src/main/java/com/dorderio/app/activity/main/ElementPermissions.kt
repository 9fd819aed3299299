/*
 * Builds a string by formatting msg with the first length args and returns whether the element
 * permits that string.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement

object ElementPermissions {
    @JvmStatic
    fun isPermitted(args: Array<Any?>, length: Int, msg: String, methods: String, element: EditorElement): Boolean {
        val s = String.format(msg, *args.copyOf(length))
        return element.permitted(s)
    }
}
