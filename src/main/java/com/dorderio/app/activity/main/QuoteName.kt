/*
 * Wraps an element's id in single quotes, without escaping quotes inside it.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement

object QuoteName : (EditorElement) -> String {
    override fun invoke(v: EditorElement): String = "'" + v.id + "'"
}
