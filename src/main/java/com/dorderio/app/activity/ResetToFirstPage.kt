/*
 * Reloads pages only when page zero is already selected.
 */
package com.dorderio.app.activity

suspend fun TemplateAutomationActivity.resetToFirstPage() {
    if (selectedPage == 0)
        reloadPages()
}
