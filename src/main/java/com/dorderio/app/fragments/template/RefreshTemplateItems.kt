/*
 * Passes the given items straight to updateItems on a TemplateSection.
 */
package com.dorderio.app.fragments.template

import com.dorderio.app.model.Item

private fun TemplateSection.refreshItems(items: List<Item>) {
    updateItems(items)
}
