/*
 * Tapping a root expands it, or collapses it when it is already expanded.
 */
package com.dorderio.app.fragments.create

class RootSelectListener(private val fo: FormatOrder) : (Int) -> Unit{
    override fun invoke(i: Int) {
        if (fo.expandedPosition == null || fo.expandedPosition != i)
            fo.expand(i)
        else
            fo.collapse(i)
    }
}
