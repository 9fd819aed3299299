package com.dorderio.app.fragments.library

import com.dorderio.app.model.BrandKitField

suspend fun BrandKitElementsWithPlaceholders<*>.FieldsViewHolder.updateFields(placeholders: BrandKitElementsWithPlaceholders<*>, allKeys: List<String>) {

    setLoading(true)

    // A null map means the fetch failed, so loading is cleared and no field is bound. The screen
    // refreshes only while still active.
    val map = placeholders.repository.fetchBrandKitFields(allKeys, placeholders.brandKitContext) ?: run {
        setLoading(false)

        if (placeholders.active)
            placeholders.refresh()

        return
    }

    // Fields with a non-empty value that passes the current filter, plus the fields the repository knows of, in enum order
    val userFields = (withUserDetails(true).filterValues { it.firstOrNull()?.isNotEmpty() == true && (placeholders.searchQuery.isEmpty() || placeholders.matchesSearchQuery(it.first())) }.keys + map.keys).let { keys ->
        BrandKitField.values().filter { f -> keys.contains(f.key()) }
    }.map { it.parentField ?: it }.toSet().toList()

    // Assign the fields to the field views one by one
    var i = 0
    // Each field view takes the next field in order, and views left over once the list runs out
    // are bound to null.
    fieldViews().iterator().forEach { entry ->
        bindField(entry.key, userFields.getOrNull(i++).also {
            entry.setValue(it)
        })
    }

    setLoading(false)
}
