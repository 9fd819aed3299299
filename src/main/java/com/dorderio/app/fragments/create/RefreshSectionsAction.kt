/*
 * A callback that refreshes the held overview's sections each time it is invoked.
 */
package com.dorderio.app.fragments.create

class RefreshSectionsAction(private val overview: TemplatesOverview) : () -> Unit {
    override fun invoke() = overview.refreshSections()
}
