/*
 * Reports whether polling should continue: true only while the notification service still wants
 * pings for the URL and the request hasn't been cancelled.
 */
package com.dorderio.app.network

class KeepPingingCheck(
    private val downloadService: DownloadProjectService,
    private val notificationService: NotificationService,
    private val url: String,
    private val requestId: String
) {
    suspend fun check() = with(downloadService) {
        notificationService.shouldKeepPinging(url)
    } && !downloadService.isCancelled(requestId)
}
