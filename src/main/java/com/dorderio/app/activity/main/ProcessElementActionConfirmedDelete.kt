/*
 * Runs the shared delete path with confirmed set to true, which skips the delete design command
 * and does not record the changes.
 */
package com.dorderio.app.activity.main

internal class ProcessElementActionConfirmedDelete(
    private val delete: ProcessElementActionDelete
): () -> Unit {
    override fun invoke() {
        confirmDelete()
    }

    private fun confirmDelete() {
        delete.deleteElements(true)
    }
}
