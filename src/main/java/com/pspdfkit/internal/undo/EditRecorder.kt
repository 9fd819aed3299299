/*
 * Gathers edits only between startRecording and stopRecording, then reports the batch to the
 * listener as one edit and starts a new list.
 */
package com.pspdfkit.internal.undo

import com.pspdfkit.internal.undo.annotations.OnEditRecordedListener

public open class EditRecorder<T : Edit>(private val onEditRecordedListener: OnEditRecordedListener) {
    private var isRecording  = false
    private var edits   = mutableListOf<T>()

    public fun addEditToCurrentRecordingSession(edit: T) {    if (isRecording) edits.add(edit) }
    public fun getEdits(): MutableList<T>                   { return edits }
    public fun setEdits(newEdits: MutableList<T>)           { edits = newEdits }

    public open fun startRecording() { isRecording = true }

    public open fun stopRecording() {
        isRecording = false
        // An empty session reports nothing.
        if (edits.isEmpty()) return
        processEditsBeforeNotifyingListener()
        // A single edit is reported as is; several are grouped into one compound edit.
        onEditRecordedListener.onEditRecorded(if (edits.size == 1) edits.first() else CompoundEdit(edits))
        // A new list is assigned rather than clearing the one just passed to the listener.
        edits = mutableListOf()
    }

    /**
     * Subclass hook that runs only when edits are nonempty, before reporting.
     */
    public open fun processEditsBeforeNotifyingListener() {}
}
