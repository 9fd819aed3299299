/*
 * Builds a snapshot state list from the given elements and remembers it across recompositions and
 * saved-state restoration through rememberSaveable. A list saver stores it as a plain list and
 * turns the restored list back into a state list.
 */
package com.pspdfkit.internal.ui.dialog.signatures.composables.util

import androidx.compose.runtime.Composable
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.toMutableStateList

/**
 * Creates and remembers an [SnapshotStateList] containing the provided [elements]. Only supports
 * types that can be saved via `Bundle.put...()` methods.
 */
@Composable
fun <T : Any> rememberMutableStateListOf(
    vararg elements: T,
    key: String? = null,
): SnapshotStateList<T> {
    // Only the first element is checked, so an empty list is saved unchecked and later elements
    // are assumed to be savable too; a failing check throws IllegalStateException.
    val saver = listSaver<SnapshotStateList<T>, T>(
        save = { sourceList ->
            sourceList.takeIf { it.isNotEmpty() }?.first()?.let { firstValue ->
                check(canBeSaved(firstValue)) {
                    "${firstValue::class} cannot be saved. By default only types which can be " +
                            "stored in the Bundle class can be saved."
                }
            }
            sourceList.toList()
        },
        restore = { it.toMutableStateList() },
    )
    // The initializer runs only when nothing was saved; a non-null key names the saved entry
    // instead of the call position.
    return rememberSaveable(saver = saver, key = key) {
        elements.asList().toMutableStateList()
    }
}
