/*
 * A predicate that matches an EditorElement whose id equals the constructor's id.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement

internal class ElementIdMatcher(private val id: String) : (EditorElement) -> Boolean {
    override fun invoke(element: EditorElement): Boolean = element.id == id
}
