/*
 * Reports whether the given position is the order's currently selected page.
 */
package com.dorderio.app.fragments.editor

internal class PageOrderOnPageSelectCurrent(private val position: Int, private val order: PageOrder) : () -> Boolean {

    override fun invoke() = position == order.selectedPage
}
