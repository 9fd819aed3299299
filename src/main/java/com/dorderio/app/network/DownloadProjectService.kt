package com.dorderio.app.network

/** Downloads a project's files; [active] while a download is under way. */
abstract class DownloadProjectService : NotificationService() {
    companion object {
        @Volatile
        var active = false
            private set

        fun setActive(active: Boolean) {
            this.active = active
        }
    }
}
