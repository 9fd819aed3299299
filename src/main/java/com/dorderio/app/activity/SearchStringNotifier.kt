package com.dorderio.app.activity

import com.dorderio.app.model.Event
import com.dorderio.core.util.stringValue

fun TemplateAutomationActivity.notifySearchString(query: String) {
    // Only broadcast when the field still holds this query and it differs from the last one searched
    if (searchEditText()?.stringValue() == query && query != lastSearchQuery)
        // The event carries this activity's hash code and the selected screen's page, or null when
        // no screen is at that index.
        Event("cmdNewSearchString", query, hashCode(), obj = screens[selectedPage]?.page()).post()
}
