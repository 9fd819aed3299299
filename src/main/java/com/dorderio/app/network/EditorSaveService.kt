package com.dorderio.app.network

/** Saves the editor's changes in the background; a "CANCEL" intent stops it. */
abstract class EditorSaveService : NotificationService() {
    companion object {
        fun isRunning(): Boolean = EditorSaveService::class.java.name in runningServices
    }
}
