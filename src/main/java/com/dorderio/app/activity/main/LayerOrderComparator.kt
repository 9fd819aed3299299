package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementType

/**
 * The order of the layers one preparation ([completion]) returns: backgrounds below every other
 * element; the others keep the page's order (the sort is stable).
 */
class LayerOrderComparator(private val completion: CheckForCompletion) : Comparator<EditorElement> {
    override fun compare(a: EditorElement, b: EditorElement): Int =
        (a.type == ElementType.background).compareTo(b.type == ElementType.background)
}
