/*
 * Forwards the refresh flag to fetchItems and does nothing else.
 */
package com.dorderio.app.fragments.template

private suspend fun GeneratedTemplates.fetchItemsRefresh(refresh: Boolean) { fetchItems(refresh) }
