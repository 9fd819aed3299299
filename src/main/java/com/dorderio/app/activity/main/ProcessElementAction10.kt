package com.dorderio.app.activity.main

internal class ProcessElementAction10(
    private val delete: ProcessElementAction8
): () -> Unit {
    override fun invoke() {
        confirmDelete()
    }

    /**
     * Passing true skips the web editor's delete action and records no change.
     */
    private fun confirmDelete() {
        delete.deleteElements(true)
    }
}
