/*
 * Predicate that keeps map entries whose value has the same licenseId as the given item.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Licenseable

internal class SameLicenseFilter(private val licensedItem: Licenseable) : (Map.Entry<String, Licenseable>) -> Boolean {
    override fun invoke(entry: Map.Entry<String, Licenseable>) = entry.value.licenseId == licensedItem.licenseId
}
